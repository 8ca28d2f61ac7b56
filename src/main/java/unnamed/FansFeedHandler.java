/*
 * Builds a FansFeed of Fans entries, each with member id, nickname, logo and area. startElement
 * clears the text buffer and sets state from the tag. A fansList element replaces the feed, and a
 * fans element starts a new Fans. endElement trims the collected text into the field that state
 * names, or adds the current Fans to the feed when a fans element closes.
 */
package unnamed;

import com.calrevex.xml.model.Fans;
import com.calrevex.xml.model.FansFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 粉丝列表xml解析
 * @className unnamed.FansFeedHandler
 */
public class FansFeedHandler extends FeedHandler {
	private Fans fans;
	private FansFeed fansFeed;
	private StringBuffer text;
	private int state = 0;
	private final int memberidTag = 1;
	private final int nicknameTag = 2;
	private final int logoTag = 3;
	private final int areaTag = 4;

	public Feed getFeed() {
		return fansFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		fans = new Fans();
		fansFeed = new FansFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("fansList".equals(localName)) {
			// An opening fansList replaces the feed made in startDocument, so items added before
			// it are dropped.
			fansFeed = new FansFeed();
		} else if ("fans".equals(localName)) {
			// A new Fans for each entry keeps field values from carrying over between entries.
			fans = new Fans();
		} else if ("memberid".equals(localName)) {
			state = memberidTag;
		} else if ("nickname".equals(localName)) {
			state = nicknameTag;
		} else if ("logo".equals(localName)) {
			state = logoTag;
		} else if ("area".equals(localName)) {
			state = areaTag;
		} else
			state = 0;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing fans adds the current entry; every other closing tag falls through to the field
		// switch.
		if ("fans".equals(localName)) {
			fansFeed.addItem(fans);
		} else
			switch (state) {
			case memberidTag:
				fans.memberid = text.toString().trim();
				break;
			case nicknameTag:
				fans.nickname = text.toString().trim();
				break;
			case logoTag:
				fans.logo = text.toString().trim();
				break;
			case areaTag:
				fans.area = text.toString().trim();
				break;
			default:
				state = 0;
				break;
			}

	}
}
