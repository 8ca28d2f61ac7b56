/*
 * SAX handler that fills a TicketHelperFeed with the trimmed text of result, error and code
 * elements, matched case-insensitively. startDocument creates the feed and startElement picks a
 * tag, opening a fresh buffer only for those three names. characters appends each chunk, and
 * endElement copies the buffer into the matching field.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.TicketHelperFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TicketHelperHandler extends FeedHandler {
	TicketHelperFeed feed;
	private StringBuffer text;
	private final int resultTag = 1;
	private final int errorTag = 2;
	private final int codeTag = 3;
	private int tag = 0;

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		feed = new TicketHelperFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("result".equalsIgnoreCase(localName)) {
			tag = resultTag;
			text = new StringBuffer();
		} else if ("error".equalsIgnoreCase(localName)) {
			text = new StringBuffer();
			tag = errorTag;
		} else if ("code".equalsIgnoreCase(localName)) {
			text = new StringBuffer();
			tag = codeTag;
		} else
			tag = 0;

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The buffer exists only after a result, error or code element has opened, so text before
		// that is dropped. Other element names leave the buffer in place, so their text keeps
		// appending to it.
		if(null != text){
			String value = new String(ch, start, length);
			text.append(value);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("result".equalsIgnoreCase(localName)) {
			feed.content = text.toString().trim();
		}
		// result keeps its tag after storing, so any end tag reached before the next start tag
		// stores content again from the same buffer, trimmed.
		switch (tag) {
		case resultTag:
			feed.content = text.toString().trim();
			break;
		case errorTag:
			feed.error = text.toString().trim();
			tag = 0;
			break;
		case codeTag:
			feed.code = text.toString().trim();
			tag = 0;
			break;

		default:
			break;
		}
	}
}
