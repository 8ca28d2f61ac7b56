package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.JoinInivteActFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that reads membercounts and registercounts into a JoinInivteActFeed.
 */
public class JoinInviteActHandler extends FeedHandler{
	private JoinInivteActFeed joinInviteActFeed;
	private StringBuffer textBuffer;
	/**
	 * state starts at 0, equal to memberCountsState, but it is always set by startElement before
	 * any endElement can read it.
	 */
	private int state;
	/**
	 * 0 is a real state here, so the "no element" marker is -1, not 0.
	 */
	private final int memberCountsState=0;
	private final int registerCountsState=1;
	/**
	 * Returns the feed populated while parsing.
	 * 
	 * @return The parsed {@link JoinInivteActFeed}
	 */
	@Override
	public Feed getFeed() {
		return joinInviteActFeed;
	}
	/**
	 * SAX callback when the parsing of the document starts.
	 * 
	 * @throws SAXException: If any SAX error is encountered
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		joinInviteActFeed=new JoinInivteActFeed();
	}
	/**
	 * SAX callback when the beginning of an element has been encountered.
	 * <p>
	 * The implementation of this method stores the element name and prepares to record the run of
	 * character data.
	 * 
	 * @param uri:The namespace URI
	 * @param localName:The name with the namespace stripped off
	 * @param qName: The qualified name with a possible namespace prefix
	 * @param attributes: The set of attributes associated with the element
	 * @throws SAXException: If any SAX errors occur
	 * @see #characters(char[], int, int)
	 * @see #endElement(String, String, String)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Clear the container for string data
		textBuffer = new StringBuffer();
		
		// Determine the current element being parsed
		if (localName.equals("membercounts")) {
			state=memberCountsState;
		} else if (localName.equals("registercounts")) {
			state=registerCountsState;
		} else {
			state=-1;
		}
	}
	
	/**
	 * SAX callback that receives the character data for the current element.
	 * <p>
	 * This implementation stores the data so that it can be processed at the end of
	 * the element in endElement().
	 * 
	 * @param chars: The character array
	 * @param start: The start offset within the array
	 * @param length: The number of characters to use from the array
	 * @throws SAXException: If any SAX errors occur
	 * @see #endElement(String, String, String)
	 */
	@Override
	public void characters(char[] chars, int start, int length)	throws SAXException {
		String s=new String(chars,start,length);
		textBuffer.append(s);
	}
	
	/**
	 * SAX callback when the end of the document is located. This is invoked after all elements and
	 * data have been processed.
	 * 
	 * @throws SAXException: If any SAX errors occur
	 */
	@Override
	public void endDocument() throws SAXException {
		// Adds nothing beyond the base behaviour.
		super.endDocument();
	}
	public void endElement(String uri, String localName, String qName)
											throws SAXException {
		super.endElement(uri, localName, qName);
		// State is not cleared after storing, so the end tag of an enclosing element right after
		// membercounts overwrites the count with that element's text.
		switch (state) {
			case memberCountsState:
				joinInviteActFeed.setMembercounts(textBuffer.toString().trim());
				break;
			case registerCountsState:
				joinInviteActFeed.setRegistercounts(textBuffer.toString().trim());
				break;
			default:
				state=-1;
				break;
		}
	}
}
