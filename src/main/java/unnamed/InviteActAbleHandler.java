package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.IsInviteActAble;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler that fills one IsInviteActAble from result, title, rules and remainnumber elements.
 */
public class InviteActAbleHandler extends FeedHandler{
	private IsInviteActAble inviteActAble;
	private StringBuffer textBuffer;
	/**
	 * These are plain fields, not constants; -1 means no known element is open.
	 */
	private int resultState=0;
	private int titleState=1;
	private int rulesState=2;
	private int remainNumberState=3;
	private int state =-1;
	/**
	 * Returns the feed populated while parsing.
	 * @return The parsed {@link IsInviteActAble}
	 */
	@Override
	public Feed getFeed() {
		return inviteActAble;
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
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// Super is called before buffering so the base class sees the same characters.
		super.characters(chars, start, length);
		
		String text = new String(chars, start, length);
		textBuffer.append(text);
	}
	
	/**
	 * SAX callback when the end of the element is located.
	 * <p>
	 * This implementation trims the stored element data and sets it on the feed when the
	 * element matches the current state.
	 * <p>
	 * @see #characters(char[], int, int)
	 * 
	 * @param uri: The namespace URI
	 * @param localName: The name with the namespace stripped off
	 * @param qName: The qualified name with a possible namespace prefix
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Requiring both the tag name and the matching state means a field is stored only when its
		// own element closes, not on a parent's end tag.
		if(localName.equals("result")&&state==resultState){
			inviteActAble.setResult(textBuffer.toString().trim());
		}else if(localName.equals("title")&&state==titleState){
			inviteActAble.setTitle(textBuffer.toString().trim());
		}else if(localName.equals("rules")&&state==rulesState){
			inviteActAble.setRules(textBuffer.toString().trim());
		}else if(localName.equals("remainnumber")&&state==remainNumberState){
			inviteActAble.setRemainnumber(textBuffer.toString().trim());
			
		}else{
			// Any other end tag, including a parent element, clears the state so no later end tag
			// can store stale text.
			state=-1;
		}
	}
	
	/**
	 * SAX callback when the parsing of the document starts.
	 * 
	 * @throws SAXException: If any SAX error is encountered
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new result object per document; getFeed before startDocument returns null.
		inviteActAble=new IsInviteActAble();
	}
	
	/**
	 * SAX callback when the beginning of an element has been encountered.
	 * <p>
	 * The implementation of this method stores the element name and prepares to record the run of
	 * character data.
	 * <p>
	 * 
	 * @param uri: The namespace URI
	 * @param localName:The name with the namespace stripped off
	 * @param qName: The qualified name with a possible namespace prefix
	 * @param attributes: The set of attributes associated with the element
	 * @see #characters(char[], int, int)
	 * @see #endElement(String, String, String)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Clear the container for string data
		textBuffer = new StringBuffer();
		
		if (localName.equals("result")) { 
			state=resultState;
		}else if (localName.equals("title")) {
			state=titleState;
		}else if (localName.equals("rules")) {
			state=rulesState;
		}else if (localName.equals("remainnumber")) {
			state=remainNumberState;
		}else{
			state=-1;
		}
	}

}
