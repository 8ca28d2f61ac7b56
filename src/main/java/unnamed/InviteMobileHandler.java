/*
 * Collects phone numbers and a result code into an InviteMobileModel. startElement sets state to 0
 * for mobile, to stateTag (-1) for code and to -11 for anything else. endElement adds the trimmed
 * text of each mobile element to the model's tel list and stores code, and any other close sets
 * state back to -11. Each override calls the DefaultHandler method it replaces before doing its
 * own work.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.InviteMobileModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 邀请手机号xml解析
 * @className unnamed.InviteMobileHandler
 */
public class InviteMobileHandler extends FeedHandler {

	@Override
	public Feed getFeed() {
		return inviteModel;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		text.append(value);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// State and tag name must both match, so a mobile close counts only if no other element
		// opened inside it since its start.
		if (state == rootDepth && localName.equals("mobile")) {
			inviteModel.getTelList().add(text.toString().trim());
		} else if (state == stateTag && localName.equals("code")) {
			inviteModel.code = text.toString().trim();
		} else {
			state = -11;
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		inviteModel = new InviteMobileModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if (localName.equals("mobile")) {
			state = 0;
		} else if (localName.equals("code")) {
			state = stateTag;
		} else
			state = -11;
	}

	private InviteMobileModel inviteModel;
	private StringBuffer text;
	private final int rootDepth = 0;
	private final int stateTag = -1;
	/**
	 * -11 marks that no tracked field is being read.
	 */
	private int state = -11;

}
