/*
 * Turns each opendate element into an OpenDate that holds its trimmed text. Each one is added to
 * the OpenDateFeed made in startDocument, and code and error are stored on the feed itself.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.OpenDate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Open dates of a play list (m:playItem.openDateList): the text of each <opendate> becomes an
 * OpenDate.
 */
public class PayResultFeedHandler extends FeedHandler {

	private OpenDateFeed feed;
	private OpenDate item;
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new OpenDateFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is reset at each tag, so a date holds only its own text.
		text = new StringBuffer();
		if ("opendate".equals(localName)) {
			item = new OpenDate();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = text.toString().trim();
		if ("opendate".equals(localName)) {
			// item comes from the matching start tag, which arrives before this end tag in a
			// well-formed document.
			item.opendate = value;
			feed.addItem(item);
			item = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		}
	}
}
