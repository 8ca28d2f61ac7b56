/*
 * Turns an app-info XML response into an AppInfoFeed of AppInfo items through SAX callbacks. Each
 * appinfo element starts a new AppInfo, and its end tag adds that item to the feed. The name,
 * logo, appsize, appversion, appurl and appdesc children set fields on the current item.
 * startElement records the target field in tagId and resets the text buffer, characters collects
 * the text, and endElement applies the buffer through StringUtils.trimAllWhitespace. startDocument
 * must run first, because it creates the item and the feed.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.AppInfo;
import com.calrevex.xml.model.AppInfoFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppInfoParser extends FeedHandler {

	/**
	 * Item currently being filled; a new one is made at each appinfo start, so items already added
	 * are not changed by later elements.
	 */
	private AppInfo appInfo;
	private AppInfoFeed appInfoFeed;
	
    private StringBuffer text;
    
    /**
     * Selects the AppInfo setter used in endElement. It keeps its value after a write, so the end
     * tag of an enclosing element other than appinfo writes the buffer to the same setter again.
     */
    private int tagId = 0;//标签id
    private final int iconTag = 3;
    private final int nameTag = 4;
    private final int sizeTag = 5;
    private final int urlTag = 6;
    private final int versionTag = 7;
    private final int descTag = 8;
   
    /**
     * Names are compared case-sensitively with the SAX local name; logo maps to iconTag and appurl
     * maps to urlTag.
     */
    private String appInfoTagName = "appinfo";
    private String appUrlTagName = "appurl";
    private String nameTagName = "name";
    private String logoTagName = "logo";
    private String appSizeTagName = "appsize";
    private String appVersionTagName = "appversion";
    private String appDescTagName = "appdesc";
    
    
    
    @Override
    public Feed getFeed(){
        return this.appInfoFeed;
    }
    
    @Override
    public void startDocument() throws SAXException {
    	
       // An AppInfo exists from the start, so children that appear before any appinfo element
       // still have a target; that object is replaced at the first appinfo start tag.
       this.appInfo = new AppInfo();
       this.appInfoFeed = new AppInfoFeed();
    }
    
    @Override
    public void startElement(String uri, 
                             String localName, 
                             String qName, 
                             Attributes attributes) 
                             throws SAXException {
    	this.text = new StringBuffer();
    	// appinfo leaves tagId as it was, because its end tag is handled by name in endElement.
    	if(appInfoTagName.equals(localName)){
    		this.appInfo =new AppInfo();
           	
           }else if(appUrlTagName.equals(localName)){
	  			
	  			this.tagId = urlTag;
           }
	  		   else if(nameTagName.equals(localName)){
  			
  			this.tagId = nameTag;
                  
           }else if(logoTagName.equals(localName)){
  			
  			this.tagId = iconTag;
           }else if(appSizeTagName.equals(localName)){
  			
  			this.tagId = sizeTag;
       }else if(appVersionTagName.equals(localName)){
  			
  			this.tagId = versionTag;
       }else if(appDescTagName.equals(localName)){
  			
  			this.tagId = descTag;
   }
          else{ 
               this.tagId = 0; 
           }  
    }
    
    @Override
    public void characters(char[] ch,int start,int length) throws SAXException {
    
        // Text can arrive in several chunks for one element, so each chunk is appended to the
        // buffer.
        String chunk = new String(ch,start,length);
        this.text.append(chunk);
    }
    
    @Override
    public void endElement(String uri, 
                           String localName, 
                           String qName) 
                           throws SAXException {     
       
    	if(appInfoTagName.equals(localName)){
    		// Adds the current item by reference; the next appinfo start allocates a new AppInfo,
    		// so each added item stays distinct.
    		this.appInfoFeed.addItem(appInfo);
               
           }else{ 
        	   
        	   switch (this.tagId){
               
               case nameTag:
            	   this.appInfo.setAppName(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               case iconTag:
                   this.appInfo.setAppIcon(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               case sizeTag:
                   this.appInfo.setAppSize(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               case versionTag:
            	   this.appInfo.setAppVersion(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               case urlTag:
                   this.appInfo.setAppURL(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               case descTag:
                   this.appInfo.setAppdesc(StringUtils.trimAllWhitespace(text.toString()));
                   break;
               default:
                   // Reached only for tagId 0, because every nonzero id set in startElement has
                   // its own case.
                   this.tagId = 0;
                   break;
               }
           
        }
    }
}
