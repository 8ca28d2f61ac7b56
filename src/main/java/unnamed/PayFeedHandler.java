/*
 * Collects share entries into an OrderShareFeed through SAX callbacks. startDocument makes the
 * feed, and a share start tag opens an OrderShare. The matching end tag adds that share to the
 * feed and clears it. Child fields are copied only while a share is open, and code and error go to
 * the feed wherever they appear.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.OrderShareFeed;
import com.calrevex.xml.model.OrderShare;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Share texts of a paid order (m:order.spOrderShare): each <share> with msgtype, title, content,
 * logo, shortlink and link becomes an OrderShare.
 */
public class PayFeedHandler extends FeedHandler {

	private OrderShareFeed feed;
	private OrderShare item;
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new OrderShareFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer at each start tag keeps each field's value to its own text.
		text = new StringBuffer();
		if ("share".equals(localName)) {
			item = new OrderShare();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Whitespace around the text, such as indentation, is trimmed off.
		String value = text.toString().trim();
		if ("share".equals(localName)) {
			feed.add(item);
			item = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if (item != null && "msgtype".equals(localName)) {
			item.msgtype = value;
		} else if (item != null && "title".equals(localName)) {
			item.title = value;
		} else if (item != null && "content".equals(localName)) {
			item.content = value;
		} else if (item != null && "logo".equals(localName)) {
			item.logo = value;
		} else if (item != null && "shortlink".equals(localName)) {
			item.shortlink = value;
		} else if (item != null && "link".equals(localName)) {
			item.link = value;
		}
	}
}
