/*
 * Builds an AdvertDetailFeed from advert-detail XML through SAX callbacks. The ad's own title,
 * logo, start and end time, address, type and content are set on the feed, while each opi element
 * becomes a MovieOpi added to the feed as an item. startElement clears the text buffer and records
 * in tagId which field the element carries, characters collects the text, and endElement writes
 * the buffer to the matching setter. startDocument must run before the other callbacks, because it
 * creates both objects the rest write to.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.AdvertDetailFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieOpi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 广告详情Xml解析类
 */
public class AdvertDetailParser extends FeedHandler {

	 /**
	  * The MovieOpi currently being filled; it is replaced at each opi start tag, so items already
	  * added keep their values.
	  */
	 private MovieOpi  advertDetailFeed;
	 /**
	  * The object getFeed returns; it holds the ad-level fields and the list of MovieOpi items.
	  */
	 private AdvertDetailFeed advertDetailFeed2;
   /**
    * Text of the current element; it is recreated at every start tag, so it holds only the
    * characters seen since the latest start tag.
    */
   private StringBuffer text;
    
    
    /**
     * Selects the setter used in endElement, with 0 meaning none. It is not reset after a field is
     * written, so the end tag of an enclosing element that follows writes the buffer to the same
     * setter again.
     */
    private int tagId = 0;
    
   
    /**
     * Tag ids 3 to 18 only need to be distinct for the switch in endElement; ids 3 to 9 go to the
     * feed and 10 to 18 go to the current MovieOpi.
     */
    private final int titleTag = 3;
    private final int logoTag = 4;
    private final int startTimeTag = 5;
    private final int endTimeTag = 6;
    private final int addressTag = 7;
    
    private final int typeTag = 8;
    private final int contentTag = 9;
    private final int mpIdTag = 10;
    private final int movieIdTag = 11;
    private final int movieNameTag = 12;
    private final int cinemaIdTag = 13;
    private final int cinemaNameTag = 14;
    private final int playTimeTag = 15;
    private final int cinemaAddressTag = 16;
    private final int priceTag = 17;
    private final int gewaPriceTag = 18;
    
   
   /**
    * Element that opens and closes one MovieOpi item; it is matched case-sensitively against the
    * SAX local name.
    */
   private final String opiTagName = "opi";     
    
    @Override
    public Feed getFeed(){
        return this.advertDetailFeed2;
    }
    
    @Override
    public void startDocument() throws SAXException {
        // Creates a MovieOpi before any opi tag, so fields met before the first opi start still
        // have a target; that object is dropped when an opi start tag replaces it.
        this.advertDetailFeed = new MovieOpi();
        this.advertDetailFeed2 = new AdvertDetailFeed();
     }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Resetting here means the value read at an end tag starts at the latest start tag seen.
        text = new StringBuffer();
           // An opi start leaves tagId unchanged, because endElement handles opi by its name and
           // not by tagId.
           if(opiTagName.equals(localName)){
               //遇到新的opi标签就新建一个MovieOpi对象，再通过后续标签来设置这个对象的属性值
               advertDetailFeed = new MovieOpi();
           }else if ("title".equals(localName)){ 
               this.tagId = titleTag;
           } else if ("logo".equals(localName)){
               this.tagId = logoTag;
           } else if ("starttime".equals(localName)){
               this.tagId = startTimeTag;
           } else if ("endtime".equals(localName)){
               this.tagId = endTimeTag;
           } else if ("address".equals(localName)){
               this.tagId = addressTag;
           } else if ("type".equals(localName)){
               this.tagId = typeTag;
           }else if ("content".equals(localName)){
               this.tagId = contentTag;
           }else if ("movieid".equals(localName)){
               this.tagId = movieIdTag;
           }else if ("moviename".equals(localName)){
               this.tagId = movieNameTag;
           }else if ("cinemaid".equals(localName)){
               this.tagId = cinemaIdTag;
           }else if ("cinemaname".equals(localName)){
               this.tagId = cinemaNameTag;
           }else if ("playtime".equals(localName)){
               this.tagId = playTimeTag;
           }else if ("cinemaaddress".equals(localName)){
               this.tagId = cinemaAddressTag;
           }else if ("price".equals(localName)){
               this.tagId = priceTag;
           }else if ("gewaprice".equals(localName)){
               this.tagId = gewaPriceTag;
           }else if ("mpid".equals(localName)){
               this.tagId = this.mpIdTag;
           }
          else{ 
               // Unknown elements clear tagId, so their own end tag writes nothing.
               this.tagId = 0; 
           }  
    }
    
    @Override
    public void characters(char[] ch,int start,int length) throws SAXException {
        // SAX may split one text node over several calls, so chunks are appended rather than
        // assigned.
        String chunk = new String(ch,start,length);
        text.append(chunk);
    }
    
    @Override
    public void endElement(String uri,String localName,String qName) throws SAXException {     
       
        if(opiTagName.equals(localName)){
        	// Adds the MovieOpi filled since the last opi start; the next opi start creates a new
        	// one for later items.
        	advertDetailFeed2.addItem(advertDetailFeed);
        }else{ 
        	
        	// Ids 3 to 9 write to the feed itself and ids 10 to 18 to the current MovieOpi.
        	switch (tagId){
        		case titleTag:
        			this.advertDetailFeed2.setAD_TITLE(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case logoTag:
        			this.advertDetailFeed2.setAD_LOGO(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case startTimeTag:
        			// Start time, end time and play time are stored as read, without the
        			// trimAllWhitespace step applied to the other fields.
        			this.advertDetailFeed2.setAD_STARTTIME(text.toString());
        			break;
        		case endTimeTag:
        			this.advertDetailFeed2.setAD_ENDTIME(text.toString());
        			break;
        		case addressTag:
        			this.advertDetailFeed2.setAD_ADDRESS(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case typeTag:
        			this.advertDetailFeed2.setAD_TYPE(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case contentTag:
        			this.advertDetailFeed2.setAD_CONTENT(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case mpIdTag:
        			advertDetailFeed.setOpiMpId(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case movieIdTag:
        			advertDetailFeed.setOpiMovieId(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case movieNameTag:
        			advertDetailFeed.setOpiMovieName(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case cinemaIdTag:
        			advertDetailFeed.setOpiCinemaId(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case cinemaNameTag:
        			advertDetailFeed.setOpiCinemaName(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case playTimeTag:
        			advertDetailFeed.setOpiPlayTime(text.toString());
        			break;
        		case cinemaAddressTag:
        			advertDetailFeed.setOpiCinemaAddress(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case priceTag:
        			advertDetailFeed.setOpiPrice(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		case gewaPriceTag:
        			advertDetailFeed.setOpiPriceCalrevex(StringUtils.trimAllWhitespace(text.toString()));
        			break;
        		// Reached only with tagId 0, since every other id set in startElement has its own
        		// case.
        		default:
        			this.tagId = 0;
					break;
        	}
        	
        	
		}
    }
}
