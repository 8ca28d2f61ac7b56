/*
 * Reads a discount cancellation response into one CancelDiscountFeed, storing the text of the
 * result, code and error elements in the feed fields of the same names; the element names are
 * matched case-insensitively. Each callback first goes to FeedHandler. startElement then resets
 * the buffer and picks a tag id, characters appends the text, and endElement stores the buffer
 * through trimAllWhitespace and clears the id.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.CancelDiscountFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelDiscountParser extends FeedHandler {
    private final int resultTag = 1; //取消优惠券标签
    private final int codeTag = 2; //返回代码标签
    private final int errorTag = 3; //错误信息
    
    /**
     * Reset to 0 after every stored value, so a later end tag of an enclosing element, such as the
     * root, writes nothing.
     */
    private int tagId = 0; //当前解析位置标签记录
    private StringBuffer text;
    private CancelDiscountFeed cancelDiscountFeed;

    @Override
    public Feed getFeed() {
        return cancelDiscountFeed;
    }
    
    
    public void startDocument() throws SAXException{
        super.startDocument();
        // Each document gets a new feed, so getFeed after a second parse does not show values from
        // the first.
        this.cancelDiscountFeed = new CancelDiscountFeed();
    }
    
    public void startElement (String uri, 
                              String localName, 
                              String qName, 
                              Attributes attributes) 
                              throws SAXException     {
        super.startElement(uri, localName, qName,attributes);
        // The buffer is replaced at every start tag, including unrecognised ones, so only the text
        // after the latest start tag is kept.
        this.text = new StringBuffer();
        
        if("result".equalsIgnoreCase(localName)){
            this.tagId = resultTag;
        }else if ("code".equalsIgnoreCase(localName)){
           this.tagId = codeTag;
        } else if ("error".equalsIgnoreCase(localName)){//错误原因
            this.tagId = errorTag;
        } else{ 
            this.tagId = 0; 
        }  
    }
    
    public void characters(char[] ch,int start,int length) throws SAXException{
       super.characters(ch,start,length);
       // Chunks are appended because SAX may split the text of one element across several calls.
       String chunk = new String(ch,start,length);
       text.append(chunk);
    }
    
    public void endElement (String uri, 
                            String localName, 
                            String qName) 
                            throws SAXException     {
        super.endElement(uri, localName, qName);
        
        // With no default case, tag id 0 falls through the switch and nothing is stored.
        switch (this.tagId){
        case resultTag:
            this.cancelDiscountFeed.result = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case codeTag:
        	this.cancelDiscountFeed.code = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case errorTag:
        	this.cancelDiscountFeed.error = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        }
     
    }
}
