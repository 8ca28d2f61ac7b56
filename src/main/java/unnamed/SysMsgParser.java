/*
 * SAX handler that builds a SysMsgFeed, holding a list of SysMsg entries (id, body, read flag, add
 * time) and the response code. A list start tag creates the list, and each msg start tag creates a
 * SysMsg that its end tag appends. Leaf tags set an int state; endElement stores the text by it
 * and then clears it. Body text accumulates in a buffer made at its start tag, while other
 * elements keep only the latest chunk.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.SysMsg;
import com.calrevex.xml.model.SysMsgFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SysMsgParser extends FeedHandler {

	private SysMsgFeed sysMsgFeed;

	private SysMsg sysMsg;

	private StringBuffer text;

	private final int codeTag = 1;

	private final int errorTag = 2;

	private final int listTag = 3;

	private final int msgTag = 4;

	private final int idTag = 5;

	private final int bodyTag = 6;

	private final int isReadTag = 7;

	private final int addTimeTag = 8;

	private int currentElement = 0;

	@Override
	public Feed getFeed() {
		return sysMsgFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		sysMsgFeed = new SysMsgFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("list".equalsIgnoreCase(localName)) {
			currentElement = listTag;
			sysMsgFeed.sysMsgList = new ArrayList<SysMsg>();
		} else if ("msg".equalsIgnoreCase(localName)) {
			currentElement = msgTag;
			sysMsg = new SysMsg();
		} else if ("id".equalsIgnoreCase(localName)) {
			currentElement = idTag;
		} else if ("body".equalsIgnoreCase(localName)) {
			text = new StringBuffer();
			currentElement = bodyTag;
		} else if ("isread".equalsIgnoreCase(localName)) {
			currentElement = isReadTag;
		} else if ("addtime".equalsIgnoreCase(localName)) {
			currentElement = addTimeTag;
		} else if ("error".equalsIgnoreCase(localName)) {
			currentElement = errorTag;
		} else if ("code".equalsIgnoreCase(localName)) {
			currentElement = codeTag;
		} else {
			currentElement = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Outside body, each call replaces the buffer, so a value split over several calls keeps
		// only its last chunk. Inside body, the chunks accumulate.
		if (this.currentElement != bodyTag) {
			text = new StringBuffer();
		}
		String str = new String(ch, start, length);
		text.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Appending needs the list start tag to have run, since that is where sysMsgList is
		// created.
		if ("msg".equals(localName)) {
			sysMsgFeed.sysMsgList.add(sysMsg);
		} else if ("body".equals(localName)) {
			// Body is stored by the closing tag name from its accumulated buffer rather than
			// through the switch.
			sysMsg.body = text.toString().trim();
		}
		switch (currentElement) {
		case codeTag:
			((SysMsgFeed) sysMsgFeed).code = text.toString().trim();
			break;
		case errorTag:
			((SysMsgFeed) sysMsgFeed).code = text.toString().trim();
			break;
		case idTag:
			sysMsg.id = text.toString().trim();
			break;
		case isReadTag:
			sysMsg.isread = text.toString().trim();
			break;
		case addTimeTag:
			sysMsg.addtime = text.toString().trim();
			break;
		}
		// Clearing after every end tag stops a parent's end tag from storing its last child's text
		// again.
		currentElement = 0;
	}

}
