/*
 * SAX handler that reads the respCode and respDesc elements, matched case-insensitively, into the
 * result feed. startDocument creates the feed, startElement opens a fresh buffer and picks a tag,
 * and characters appends. endElement stores the buffer through StringUtils.trimAllWhitespace. Each
 * callback first calls the FeedHandler version.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.UnionPayResultFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UnionPayResultHandler extends FeedHandler {
	private UnionPayResultFeed resultFeed;
	private StringBuffer text;
	private final int respDescTag = 1;
	private final int respCodeTag = 2;
	private int tag = 0;

	@Override
	public Feed getFeed() {
		return resultFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		resultFeed = new UnionPayResultFeed();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The buffer collects every chunk of an element's text and is reset at each start element.
		if (text == null) {
			text = new StringBuffer();
		}
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if ("respCode".equalsIgnoreCase(localName)) {
			tag = respCodeTag;
		} else if ("respDesc".equalsIgnoreCase(localName)) {
			tag = respDescTag;
		} else {
			tag = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		switch (tag) {
		case respCodeTag:
			resultFeed.respCode = StringUtils
					.trimAllWhitespace(text.toString());
			// Resetting the tag after each store keeps an enclosing end tag from overwriting the
			// field with the same buffer.
			tag = 0;
			break;
		case respDescTag:
			resultFeed.respDesc = StringUtils
					.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		}

	}
}
