/*
 * Builds a CollectFeed of Collect entries, each holding a member id, nickname, logo and area, from
 * a SAX parse. Text is buffered from each start tag to its end tag, the matching field is set from
 * the trimmed text, and the Collect is added to the feed when its collect element closes.
 */
package unnamed;

import com.calrevex.xml.model.Collect;
import com.calrevex.xml.model.CollectFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CollectListHandler extends FeedHandler {
	private StringBuffer textBuffer;
	private Collect collect;
	private CollectFeed feed;
	private int currentTag = 0;
	private final int memberIdTag = 1;
	private final int nicknameTag = 2;
	private final int logoTag = 3;
	private final int areaTag = 4;

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		collect = new Collect();
		feed = new CollectFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		textBuffer = new StringBuffer();
		if ("collectList".equals(localName)) {
			// A collectList start replaces the feed made in startDocument, dropping any entries
			// added to it earlier.
			feed = new CollectFeed();
		} else if ("collect".equals(localName)) {
			collect = new Collect();
		} else if ("memberid".equals(localName)) {
			currentTag = memberIdTag;
		} else if ("nickname".equals(localName)) {
			currentTag = nicknameTag;
		} else if ("logo".equals(localName)) {
			currentTag = logoTag;
		} else if ("area".equals(localName)) {
			currentTag = areaTag;
		} else {
			currentTag = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);		
		textBuffer.append(s);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("collect".equals(localName)) {
			// Each addItem passes the object created at the latest collect start tag.
			feed.addItem(collect);
		} else {
			// currentTag stays set after a field closes, so an end tag that opened no field of its
			// own reruns the last field's case on the text read since that field opened.
			switch (currentTag) {
			case memberIdTag:
				collect.memberid = textBuffer.toString().trim();
				break;
			case nicknameTag:
				collect.nickname = textBuffer.toString().trim();
				break;
			case logoTag:
				collect.logo = textBuffer.toString().trim();
				break;
			case areaTag:
				collect.area = textBuffer.toString().trim();
				break;
			default:
				currentTag = 0;
			}
		}
	}
}
