/*
 * Parses a list of activities into a HotActListFeed. startDocument creates the feed, and each
 * activity start tag creates a new HotAct. startElement matches the local name without regard to
 * case, chooses a state and clears the text buffer; characters appends text to the buffer.
 * endElement copies the buffer into the field the state selects. When an activity element closes,
 * the HotAct is added to the list.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.HotActListFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotActListFeedHandler extends FeedHandler {
	private HotActListFeed hotActListFeed;
	private HotAct hotAct;
	private StringBuffer textBuffer;
	
	private final int firstState = 1;
	private final int secondState = 2;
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
	
	private int state = 0;
	
	@Override 
	public Feed getFeed() {
		return hotActListFeed;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		hotActListFeed = new HotActListFeed();
	}
	 
	@Override
	public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
		textBuffer = new StringBuffer();
		// Field elements must lie inside an activity element, because hotAct is null before the
		// first one. The activity start tag does not change the state.
		if ("activity".equalsIgnoreCase(localName)) {
			hotAct = new HotAct();
		} else if ("activityid".equalsIgnoreCase(localName)) {
			state = activityIdState;
		} else if ("title".equalsIgnoreCase(localName)) {
			state = titleState;
		} else if ("contentdetail".equalsIgnoreCase(localName)) {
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
		} else {
			state = 0;
		}
	}
	
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		// Text can arrive in several pieces, so the pieces are appended to the buffer.
		String text = new String(chars, start, length);
		textBuffer.append(text);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) 
		throws SAXException {
		
		// Each activity end tag adds the current HotAct, which is a separate object because each
		// activity start created a new one. State is reset first, so this end tag writes nothing
		// into a field.
		if ("activity".equalsIgnoreCase(localName)) {
			hotActListFeed.addItem(hotAct);
			state = 0;
		}
		
		// States without a case, including 0, store nothing.
		switch (state) {
			case activityIdState:
				// Some fields pass through StringUtils.trimAllWhitespace; the content, date, time
				// and sign-type fields keep the buffer as received.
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
				// Only the start date clears state here. After any other field, an end tag with no
				// start tag in between stores the buffer again into that same field.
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
		}
	}
}
