/*
 * Parses a balance payment response into a single BalancePayFeed with no item list; each
 * recognised element, matched case-insensitively, sets one string field on the feed. Each callback
 * first passes through to FeedHandler. startElement then resets the text buffer and stores the
 * matched tag id, characters appends the text, and endElement writes the buffer through
 * StringUtils.trimAllWhitespace and clears the id. startDocument has to run before the other
 * callbacks, because it creates the feed they write to.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.BalancePayFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 余额支付解析
 */
public class BalancePayParser extends FeedHandler{
    /**
     * Ids 1 to 8 only need to differ from each other, and 0 marks an element whose text is
     * ignored.
     */
    private final int tradeNoTag = 1; //交易单号标签
    private final int statusTag = 2; //交易状态标签
    private final int discountAmountTag = 3; //优惠金额标签
    private final int totalAmountTag = 4; //总金额标签
    private final int dueTag = 5; //金额标签
    private final int chargeFeeTag = 6;//手续费标签
    private final int codeTag = 7; //返回代码标签
    private final int errorTag = 8; //错误信息标签
    
    /**
     * Shared by startElement and endElement; every matched case resets it to 0, so a parent's end
     * tag cannot write the child's text again.
     */
    private int tagId = 0; //当前解析位置标签记录
    private StringBuffer text;
    private BalancePayFeed balancePayFeed;

    @Override
    public Feed getFeed() {
        return balancePayFeed;
    }
    
    public void startDocument() throws SAXException{
        super.startDocument();
        // A new feed per document means values from an earlier parse are not carried over when the
        // handler is reused.
        this.balancePayFeed = new BalancePayFeed();
    }
    
    public void startElement (String uri, 
                              String localName, 
                              String qName, 
                              Attributes attributes) 
                              throws SAXException     {
        super.startElement(uri, localName, qName,attributes);
        // The buffer restarts at every start tag, so each stored value covers only the text after
        // the latest start tag.
        this.text = new StringBuffer();
        
        // Matching ignores case, so TradeNo, tradeNo and tradeno all select tradeNoTag.
        if("tradeno".equalsIgnoreCase(localName)){//交易单号
            this.tagId = tradeNoTag;
        }else if("status".equalsIgnoreCase(localName)){//交易状态
            this.tagId = statusTag;
        }else if("discountAmount".equalsIgnoreCase(localName)){//交易优惠金额
            this.tagId = discountAmountTag;
        }else if("totalAmount".equalsIgnoreCase(localName)){//交易总金额
            this.tagId = totalAmountTag;
        }else if("due".equalsIgnoreCase(localName)){//应付金额
            this.tagId = dueTag;
        }else if("chargefee".equalsIgnoreCase(localName)){//手续费
            this.tagId = chargeFeeTag;
        }else if ("code".equalsIgnoreCase(localName)){
           this.tagId = codeTag;
        } else if ("error".equalsIgnoreCase(localName)){//错误原因
            this.tagId = errorTag;
        } else{ 
            this.tagId = 0; 
        }  
    }
    
    public void characters(char[] ch,int start,int length) throws SAXException{
       // SAX can deliver one text node in several calls, so the chunks are appended.
       super.characters(ch,start,length);
       String chunk = new String(ch,start,length);
       text.append(chunk);
    }
    
    public void endElement (String uri, 
                            String localName, 
                            String qName) 
                            throws SAXException     {
        super.endElement(uri, localName, qName);
        
        // There is no default case, so an id of 0 leaves the feed and tagId unchanged.
        switch (this.tagId){
        case tradeNoTag:
            balancePayFeed.tradeNo = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case statusTag:
            balancePayFeed.status = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case discountAmountTag:
            balancePayFeed.discountAmount = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case totalAmountTag:
            balancePayFeed.totalAmount = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case dueTag:
            balancePayFeed.due = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case chargeFeeTag:
            balancePayFeed.chargefee = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case codeTag:
            ((BalancePayFeed) this.balancePayFeed).code = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        case errorTag:
            ((BalancePayFeed) this.balancePayFeed).error = StringUtils.trimAllWhitespace(text.toString());
            this.tagId = 0;
            break;
        }
     
    }
}
