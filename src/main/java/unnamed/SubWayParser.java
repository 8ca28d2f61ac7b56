/*
 * SAX handler that builds a SubWayFeed of SubWay items, each with an id and a name. A subway start
 * tag creates the item, and subwayid and subwayname start tags choose which field the buffered
 * text fills at their end tag. The subway end tag adds the item to the feed. Tag names match
 * regardless of case.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.SubWay;
import com.calrevex.xml.model.SubWayFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SubWayParser extends FeedHandler {
	
	private SubWayFeed subWayFeed;

	private SubWay subWay;

	private StringBuffer text;

	private final int subWayIdTag = 1;

	private final int subWayNameTag = 2;

	private int currentElement = 0;

	
	@Override
	public Feed getFeed() {
		return subWayFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		subWayFeed = new SubWayFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if ("subwayid".equalsIgnoreCase(localName)) {
			currentElement = subWayIdTag;
		} else if ("subwayname".equalsIgnoreCase(localName)) {
			currentElement = subWayNameTag;
		} else if ("subway".equalsIgnoreCase(localName)) {
			// Leaves currentElement unchanged; only the child tags select a field.
			subWay = new SubWay();
		} else {
			currentElement = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The buffer is reset at each element start, so every chunk of a value that SAX splits
		// into several characters() calls is kept.
		if (text == null) {
			// text is null until the first start tag, so this covers a characters call before any
			// startElement.
			text = new StringBuffer();
		}
		String str = new String(ch, start, length);
		text.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The item is added before the switch. The subwayid and subwayname end tags reset the
		// state to 0, so the subway end tag itself stores no field after them.
		if ("subway".equalsIgnoreCase(localName)) {
			subWayFeed.addItem(subWay);
		}
		switch (currentElement) {
		case subWayIdTag:
			// Needs a prior subway start tag; the value goes to whatever object that tag created.
			subWay.subWayId = StringUtils.trimAllWhitespace(text.toString());
			currentElement = 0;
			break;
		case subWayNameTag:
			subWay.subWayName = StringUtils.trimAllWhitespace(text.toString());
			currentElement = 0;
			break;

		default:
			break;
		}
	}

}
