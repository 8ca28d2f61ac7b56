/*
 * Parses an advert list response into an AdvertListFeed using SAX callbacks matched
 * case-insensitively on the local name. An advertList start creates the feed's list, each advert
 * start creates an Advert, and the advert end tag appends that Advert to the list. Leaf elements
 * inside an advert fill the current Advert, while code and error go to the feed itself. Each
 * callback first passes through to FeedHandler, then uses tagId and the shared text buffer to
 * decide where the closing element's text is written.
 */
package unnamed;

import com.calrevex.xml.model.Advert;
import com.calrevex.xml.model.AdvertListFeed;
import com.calrevex.xml.model.Feed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdvertListParser extends FeedHandler {

	/**
	 * Object getFeed returns; it is created fresh in startDocument, so each parse starts empty.
	 */
	private AdvertListFeed advertListFeed;
	private StringBuffer text;
	/**
	 * Advert being filled; it is replaced at every advert start tag, so the object already
	 * appended keeps its values.
	 */
	private Advert advert;
    
    
    /**
     * Ids are used only in endElement's switch; advertListTag and advertTag have no case there, so
     * those end tags write no field.
     */
    private int tagId = 0;//标签id
    private final int codeTag = 1;// 状态码（成功/失败）
    private final int errorTag = 2;// 失败时的错误信息
    private final int advertListTag = 3; //广告列表标签
    private final int advertTag = 4; //广告标签
    private final int advLogoTag = 5; //广告logo标签
    private final int linkTag = 6; //广告连接标签
    private final int titleTag = 7; //广告标题
    private final int relateIdTag = 8; //相关id
    private final int summaryTag = 9; //广告简述
    private final int activityIdTag = 10; //活动ID
    private final int shareFriendTag = 11; //是否允许和好友分享
    
   
    
    
    @Override
    public Feed getFeed(){
        return this.advertListFeed;
    }
    
    @Override
    public void startDocument() throws SAXException {
    	super.startDocument();
    	this.advertListFeed = new AdvertListFeed();
     }
    
    @Override
    public void startElement(String uri, 
            				 String localName, 
            				 String qName, 
            				 Attributes attributes) 
            				 throws SAXException {
    	super.startElement(uri, localName, qName,attributes);
    
    	// The buffer restarts at each start tag, so the value read at an end tag is the text after
    	// the latest start tag.
    	text = new StringBuffer();
    	if("advertList".equalsIgnoreCase(localName)){
           
    		// Each advertList start replaces the list, so a second advertList element discards the
    		// adverts collected before it.
    		this.advertListFeed.advertList = new ArrayList<Advert>();
               this.tagId = advertListTag;
              
           }else if("advert".equalsIgnoreCase(localName)){
	  			
	  			this.advert = new Advert();
	  			this.tagId = advertTag;
           
           }else if("advlogo".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = advLogoTag;
           }else if("link".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = linkTag;
           }else if("title".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = titleTag;
           }else if("relateid".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = relateIdTag;
           }else if("summary".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = summaryTag;
           }else if("activityid".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = activityIdTag;
         }else if("sharefriend".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = shareFriendTag;
         }else if ("code".equalsIgnoreCase(localName)){
               
               this.tagId = codeTag;
           } else if ("error".equalsIgnoreCase(localName)){//错误原因
               
               this.tagId = errorTag;
           } else{ 
               this.tagId = 0; 
           }  
    }
    
    @Override
    public void characters(char[] ch,int start,int length) throws SAXException {
    	super.characters(ch,start,length);
        String chunk = new String(ch,start,length);
        text.append(chunk);
    }
    
    @Override
    public void endElement(String uri, 
    					   String localName, 
    					   String qName) 
    					   throws SAXException {
    	super.endElement(uri, localName, qName);
    
       
        // Appending is decided by name before the switch runs; the switch then sees advertTag or
        // 0, and neither has a case.
        if("advert".equalsIgnoreCase(localName)){
	          
        	this.advertListFeed.advertList.add(advert);
	          	
         }
    	
        
        // Every case resets tagId to 0, so the end tag of an enclosing element that follows cannot
        // write the same text a second time.
        switch (tagId){
	        // code and error are stored on the feed after String.trim removes leading and trailing
	        // whitespace.
	        case codeTag:
	        	((AdvertListFeed) this.advertListFeed).code = text.toString().trim();
	            this.tagId = 0;
	            break;
	        case errorTag:
	        	((AdvertListFeed) this.advertListFeed).error = text.toString().trim();
	            this.tagId = 0;
	            break;
	        // The remaining cases fill the current Advert; relateid goes to relatedId and
	        // sharefriend goes to canShare.
	        case advLogoTag:
	        	this.advert.advLogo = text.toString().trim();
	            this.tagId = 0;
	            break;
	        case linkTag:
	        	this.advert.link = text.toString().trim();
	        	this.tagId = 0;
	            break;
	        case titleTag:
	        	this.advert.title = text.toString().trim();
	        	this.tagId = 0;
	            break;
	        case relateIdTag:
	        	this.advert.relatedId = text.toString().trim();
	        	this.tagId = 0;
	            break;
	        case summaryTag:
	        	this.advert.summary = text.toString().trim();
	        	this.tagId = 0;
	            break;
	        case activityIdTag:
	        	this.advert.activityId = text.toString().trim();
	        	this.tagId = 0;
	            break;
	        case shareFriendTag:
	        	this.advert.canShare = text.toString().trim();
	        	this.tagId = 0;
	            break;
        }
 
    }
    
    @Override
    public void endDocument() throws SAXException{
        // Adds nothing beyond FeedHandler's own end-of-document handling.
        super.endDocument();
       
    }
}
