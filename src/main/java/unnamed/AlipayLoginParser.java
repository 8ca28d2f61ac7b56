/*
 * Reads the dataString, code and error elements of a login response into one AlipayLoginFeed.
 * startElement picks a numeric tagId, characters buffers the text, and endElement stores the text
 * in the chosen field.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.AlipayLoginFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlipayLoginParser extends FeedHandler {
    private int tagId;
    private StringBuffer text;
    /**
     * Created once with the handler rather than in startDocument, so a second parse with the same
     * instance writes into the same feed.
     */
    private AlipayLoginFeed alipayLoginFeed = new AlipayLoginFeed();
    
    @Override
    public Feed getFeed(){
        return this.alipayLoginFeed;
    }


    public void characters(char[] ch, int start, int length)
			throws SAXException {
    	String chunk = new String(ch,start,length);
        text.append(chunk);
	}

    public void endDocument() throws SAXException {
    
	}


    public void endElement(String uri, String localName, String qName)
			throws SAXException {
    	// tagId is not cleared after a write, so an enclosing end tag that follows stores the
    	// buffer into the same field again.
    	switch (this.tagId){
        case 1:
            this.alipayLoginFeed.loginArg = StringUtils.trimAllWhitespace(text.toString());
            break;
        case 2:
        	((AlipayLoginFeed) this.alipayLoginFeed).code = StringUtils.trimAllWhitespace(text.toString());
            break;
        case 3:
            ((AlipayLoginFeed) this.alipayLoginFeed).error = StringUtils.trimAllWhitespace(text.toString());
            break;
        default:
            this.tagId = 0;
            break;
    	}

	}


    public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
    	// The buffer is replaced before any tag check, so even ignored elements discard the text
    	// collected so far.
    	this.text = new StringBuffer();
        if("dataString".equals(localName)){
            this.tagId = 1;
        } else if ("code".equals(localName)){
            this.tagId = 2;
        } else if ("error".equals(localName)){
            this.tagId = 3;
        } else {
            this.tagId = 0;
        }

	}


}
