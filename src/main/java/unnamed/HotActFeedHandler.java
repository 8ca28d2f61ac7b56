/*
 * Parses a feed that describes one activity into a HotActFeed. startDocument creates the feed, and
 * each activity start tag creates a new HotAct. startElement matches the local name without regard
 * to case, chooses a state and clears the text buffer; characters appends text to the buffer.
 * endElement copies the buffer into the HotAct field the state selects. When an activity element
 * closes, the HotAct is passed to the feed with setHotAct.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.HotActFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotActFeedHandler extends FeedHandler{
	private HotActFeed hotActFeed;
	private HotAct hotAct;
	private StringBuffer textBuffer;
	
	/**
	 * Distinct constants that endElement uses as case labels; 0 means no field is being read.
	 */
	private final int activityIdState = 3;
	private final int titleState = 4;		
	private final int contentState = 5;
	private final int addressState = 6;
	private final int logoState = 7;
	private final int clickedTimesState = 8;
	private final int collectedTimesState = 9;
	private final int memberCountState = 10;
	private final int startDateState = 11;
	private final int startTimeState = 12;
	private final int endDateState = 13;
	private final int endTimeState = 14;
	private final int fromTimeState = 15;
	private final int dueTimeState = 16;
	private final int signTypeState = 17;
	private final int isPayState = 18;
	private final int isJoinState = 19;
	
	/**
	 * Written by startElement and read by endElement.
	 */
	private int state = 0;
	
	@Override 
	public Feed getFeed() {
		return hotActFeed;
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
		hotActFeed = new HotActFeed();
	}
	 
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// Clear the text buffer
		textBuffer = new StringBuffer();
		// The activity start tag creates the HotAct but does not change the state. Field elements
		// must lie inside an activity element, because hotAct is null before the first one.
		if ("activity".equalsIgnoreCase(localName)) {
			hotAct = new HotAct();
		} else if ("activityid".equalsIgnoreCase(localName)) {
			state = activityIdState;
		} else if ("title".equalsIgnoreCase(localName)) {
			state = titleState;
		} else if ("content".equalsIgnoreCase(localName)) {
			state = contentState;
		} else if ("startdate".equalsIgnoreCase(localName)) {
			state = startDateState;
		} else if ("starttime".equalsIgnoreCase(localName)) {
			state = startTimeState;
		} else if ("enddate".equalsIgnoreCase(localName)) {
			state = endDateState;
		} else if ("endtime".equalsIgnoreCase(localName)) {
			state = endTimeState;
		} else if ("address".equalsIgnoreCase(localName)) {
			state = addressState;
		} else if ("clickedtimes".equalsIgnoreCase(localName)) {
			state = clickedTimesState;
		} else if ("logo".equalsIgnoreCase(localName)) {
			state = logoState;
		} else if ("fromtime".equalsIgnoreCase(localName)) {
			state = fromTimeState;
		} else if ("duetime".equalsIgnoreCase(localName)) {
			state = dueTimeState;
		} else if ("collectedtimes".equalsIgnoreCase(localName)) {
			state = collectedTimesState;
		} else if ("membercount".equalsIgnoreCase(localName)) {
			state = memberCountState;
		} else if ("signtype".equalsIgnoreCase(localName)) {
			state = signTypeState;
		} else if ("ispay".equalsIgnoreCase(localName)) {
			state = isPayState;
		} else if ("isJoin".equalsIgnoreCase(localName)) {
			state = isJoinState;
		} else {
			state = 0;
		}
	}
	
	/**
	 * Text can arrive in several pieces, so the pieces are appended to the buffer and handled only
	 * at the end tag.
	 */
	public void characters(char[] chars, int start, int length)
		throws SAXException {
		
		String text = new String(chars, start, length);
		textBuffer.append(text);
	}
	
	
	
	public void endElement(String uri, String localName, String qName) 
		throws SAXException {
		
		// State is reset before the switch, so the activity end tag does not also write the buffer
		// into the field read last. If there are two activity elements, setHotAct is called twice,
		// once with each HotAct.
		if ("activity".equalsIgnoreCase(localName)) {
			hotActFeed.setHotAct(hotAct);
			state = 0;
		}
		
		// There is no default case, so states without a case, including 0, store nothing.
		switch (state) {
			case activityIdState:
				// The id, title, address, logo and count fields go through
				// StringUtils.trimAllWhitespace. Content, the dates and times, sign type, isPay
				// and isJoin store the buffer exactly as received, including any newlines or
				// indentation around the text.
				hotAct.hotActId= StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case titleState:
				hotAct.hotActTitle = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case contentState:
				hotAct.hotActContent = textBuffer.toString();
				break;
			case addressState:
				hotAct.hotActAddress =StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case logoState:
				hotAct.setHotActLogo(StringUtils.trimAllWhitespace(textBuffer.toString()));
				break;
			case clickedTimesState:
				hotAct.hotActClickedTimes = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case collectedTimesState:
				hotAct.hotActCollectedTimes = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case memberCountState:
				hotAct.hotActMemberCount = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case startDateState:
				hotAct.hotActStartDate= textBuffer.toString();
				// Of the fields, only the start date resets state; the others leave it set until
				// the next start tag.
				state = 0;
				break;
			case startTimeState:
				hotAct.hotActStartTime = textBuffer.toString();
				break;
			case endDateState:
				hotAct.hotActEndDate= textBuffer.toString();
				break;
			case endTimeState:
				hotAct.hotActEndTime = textBuffer.toString();
				break;
			case fromTimeState:
				hotAct.hotActFromTime = textBuffer.toString();
				break;
			case dueTimeState:
				hotAct.hotActDueTime= textBuffer.toString();
				break;	
			case signTypeState:
				hotAct.hotActSignType = textBuffer.toString();
				break;
				
			case isPayState:
				hotAct.isPay = textBuffer.toString();
				break;
			case isJoinState:
				hotAct.isJoin = textBuffer.toString();
				break;
				
		}
	}
}
