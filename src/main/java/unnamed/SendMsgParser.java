/*
 * SAX handler that reads the text of result and msg elements into a SendMsgModel, which getFeed
 * returns. startDocument creates the model, and startElement clears the buffer and picks the
 * target from the local name. characters appends text, and endElement stores it trimmed through
 * the model's setters.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.SendMsgModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SendMsgParser extends FeedHandler {
	private SendMsgModel sendMsgModel;// feed

	private StringBuffer text;
	
	private int currentElement;
	
	/**
	 * This equals currentElement's default of 0, but startElement assigns the state before any
	 * endElement reads it.
	 */
	private final int resultTag = 0;
	
	private final int msgTag = 1;

	@Override
	public Feed getFeed() {
		return sendMsgModel;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		sendMsgModel = new SendMsgModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if(localName.equals("result")){
			currentElement = resultTag;
		}else if(localName.equals("msg")){
			currentElement = msgTag;
		}else{
			currentElement = -1;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		text.append(str);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// currentElement is not cleared after storing. An enclosing end tag with no start tag in
		// between sets the same trimmed text again.
		switch (currentElement) {
		case resultTag:
			sendMsgModel.setResult(text.toString().trim());
			break;
		case msgTag:
			sendMsgModel.setMsg(text.toString().trim());	
			break;
		default:
			currentElement = -1;
			break;
		}
	}

}
