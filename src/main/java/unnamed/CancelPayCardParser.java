/*
 * Parses a cancel-card-payment response into a CancelPayCardFeed whose items are CancelPayCard
 * objects. A data element, matched case-insensitively like all other tags here, starts a new
 * CancelPayCard. Its card number, name, type, usage and amount children fill that card, and the
 * data end tag adds the card to the feed. code and error are stored on the feed itself. Each
 * callback first passes to FeedHandler; then startElement resets the text buffer and sets tagId,
 * characters appends the text, and endElement writes the buffer through
 * StringUtils.trimAllWhitespace and clears tagId.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.CancelPayCard;
import com.calrevex.xml.model.CancelPayCardFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 取消刷卡支付
 */
public class CancelPayCardParser extends FeedHandler {
	private CancelPayCardFeed cancelPayCardFeed;
	/**
	 * Card being filled; a new one is created at each data start tag, so cards already added are
	 * not overwritten.
	 */
	private CancelPayCard cancelPayCard;
    private StringBuffer text;
    
    /**
     * 0 means the current element's text is ignored; the other ids only need to be distinct for
     * the switch in endElement.
     */
    private int tagId = 0;//标签id
   
    private final int cardNoTag = 1;//卡号标签
    private final int nameTag = 2;//卡名称标签
    private final int cardTypeTag = 3;//卡类型标签
    private final int usageTag = 4;//使用说明标签
    private final int discountAmountTag = 6;//优惠金额
    private final int totalAmountTag = 7;//总金额
    private final int dueTag = 8;//金额
    
    private final int codeTag = 9;//状态码（成功/失败）
    private final int errorTag = 10;//失败时的错误信息
    
    
    @Override
    public Feed getFeed(){
        return this.cancelPayCardFeed;
    }
    

    public void startDocument() throws SAXException {
    	super.startDocument();
       // A fresh feed per document keeps items from an earlier parse out of this one.
       this.cancelPayCardFeed = new CancelPayCardFeed();
    }
    
    public void startElement(String uri, 
                             String localName, 
                             String qName, 
                             Attributes attributes) 
                             throws SAXException {
    	super.startElement(uri, localName, qName, attributes);
    	this.text = new StringBuffer();
    	// The children of data write into this object, so it has to exist before they close.
    	if("data".equalsIgnoreCase(localName)){
    		this.cancelPayCard = new CancelPayCard();
           	
           }else if("cardno".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = cardNoTag;
           }else if("name".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = nameTag;
           }else if("cardtype".equalsIgnoreCase(localName)){ 			
	  			this.tagId = cardTypeTag;                 
           }else if("usage".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = usageTag;
           }else if("discountAmount".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = discountAmountTag;
           }else if("totalAmount".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = totalAmountTag;
           }else if("due".equalsIgnoreCase(localName)){
	  			
	  			this.tagId = dueTag;
           }else if ("code".equalsIgnoreCase(localName)){
              
               this.tagId = codeTag;
          } else if ("error".equalsIgnoreCase(localName)){//错误原因
              
               this.tagId = errorTag;
          } else{ 
               this.tagId = 0; 
           }  
    }
    
    public void characters(char[] ch,int start,int length) throws SAXException {
    	super.characters(ch, start, length);
       String chunk = new String(ch,start,length);
       // Appending handles text that arrives in several chunks.
       this.text.append(chunk);
    }
    
    public void endElement (String uri, 
                            String localName, 
                            String qName) 
                            throws SAXException     {     
    	super.endElement(uri, localName, qName);
    	// The card is added by name before the switch runs; for a data end, the switch normally
    	// finds tagId already reset to 0.
    	if("data".equalsIgnoreCase(localName)){
        		this.cancelPayCardFeed.addItem(cancelPayCard);               
           }
       
    	 // Each case resets tagId, so the end tag of an enclosing element does not store the same
    	 // text twice; card fields go to the current card, while code and error go to the feed.
    	 switch (tagId){
            case cardNoTag:
            	cancelPayCard.cardNo = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case nameTag:
            	cancelPayCard.name = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case cardTypeTag:
            	cancelPayCard.cardType = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case usageTag:
            	cancelPayCard.usage = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case discountAmountTag:
            	cancelPayCard.discountAmount = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case totalAmountTag:
            	cancelPayCard.totalAmount = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case dueTag:
            	cancelPayCard.due = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case codeTag:
            	((CancelPayCardFeed) this.cancelPayCardFeed).code = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
            case errorTag:
            	((CancelPayCardFeed) this.cancelPayCardFeed).error = StringUtils.trimAllWhitespace(text.toString());
                this.tagId = 0;
                break;
           
           }
    }
}
