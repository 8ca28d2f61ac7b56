/*
 * SAX handler that turns a response into an ADImageFeed. startDocument creates the feed, and
 * startElement resets the text buffer and picks a parse state from the element's local name.
 * characters appends text, and endElement passes the buffered text through
 * StringUtils.replaceWhiteSpace into the feed's code or error, or into the current ADImage's
 * imgsrc. When a result element closes, that image is attached to the feed, which getFeed returns
 * once parsing ends.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.ADImage;
import com.calrevex.xml.model.ADImageFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ADImageFeedHandler extends FeedHandler {
    private ADImageFeed feed;
    private ADImage adImage;
    /**
     * Parse state: 0 means outside anything tracked, 1 is inside a result before any child has
     * closed, 2 follows the close of that first child, -1 is inside code and -2 is inside error.
     */
    private int parseState = 0;

    private final int feedType = 1;

    private StringBuffer textBuffer;

    public ADImageFeedHandler() {
        textBuffer = new StringBuffer();
    }


    @Override
    public void startDocument() throws SAXException {
        feed = new ADImageFeed();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A fresh buffer per start tag means endElement sees only the text written since the most
        // recent opening tag, not the whole subtree.
        textBuffer = new StringBuffer();
        if ("data".equals(localName)) {
            parseState = 0;
        } else if ("result".equals(localName)) {
            parseState = 1;
            adImage = new ADImage();
        } else if ("code".equals(localName)) {
            parseState = -1;
        } else if ("error".equals(localName)) {
            parseState = -2;
        } else if (parseState != 1) {
            parseState = 0;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String tmp = new String(ch, start, length);
        textBuffer.append(tmp);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Example: for <result><img>a.png</img></result>, state becomes 1, the img end stores
        // a.png and moves to 2, and so imgsrc is kept here. A result holding only direct text is
        // still in state 1 and takes that text.
        if ("result".equals(localName)) {
            if (parseState == 1) {
                adImage.imgsrc = StringUtils.replaceWhiteSpace(textBuffer.toString());
            }
            parseState = 0;
            feed.setADImage(adImage);
        } else {
            switch (parseState) {
                case -2:
                    feed.error = StringUtils.replaceWhiteSpace(textBuffer.toString());
                    parseState = 0;
                    break;
                case -1:
                    feed.code = StringUtils.replaceWhiteSpace(textBuffer.toString());
                    parseState = 0;
                    break;
                case 1:
                    adImage.imgsrc = StringUtils.replaceWhiteSpace(textBuffer.toString());
                    parseState = 2;
                    break;
                case 0:
                default:
                    parseState = 0;
                    break;
            }
        }

    }

    @Override
    public Feed getFeed() {
        return feed;
    }

}
