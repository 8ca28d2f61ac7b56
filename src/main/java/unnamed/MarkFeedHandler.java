/*
 * Builds a MarkFeed from a SAX stream: each mark element becomes a Mark appended to the feed's
 * mark list, and code and error elements fill the feed's own fields. startElement picks a state
 * code for the element and clears textBuffer, characters accumulates text, and endElement writes
 * the trimmed text according to that state. Numeric fields are converted with Integer.valueOf.
 * Each callback first calls the FeedHandler version, and element names are matched ignoring case.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Mark;
import com.calrevex.xml.model.MarkFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MarkFeedHandler extends FeedHandler{
    private MarkFeed feed;
    private StringBuffer textBuffer;
    /**
     * 0 means nothing to store, -1 and -2 stand for code and error, and 1 to 8 for the constants
     * below.
     */
    private int currentState = 0;
    
    private final int MARK_TAG = 1;
    private final int PERCENT_TAG = 2;
    private final int POINT_Y_TAG = 3;
    private final int POINT_N_TAG = 4;
    private final int NAME_TAG = 5;
    private final int VALUE_TAG = 6;
    private final int PERCEN_Y_TAG = 7;
    private final int PERCEN_N_TAG = 8;

    private Mark currentMark;

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		feed = new MarkFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		textBuffer = new StringBuffer();
		if("mark".equalsIgnoreCase(localName)) {
			// A new Mark is made for each mark element, so field elements write into the mark that
			// is open.
			currentMark = new Mark();
			currentState = MARK_TAG;
		} else if ("percent".equalsIgnoreCase(localName)) {
			currentState = PERCENT_TAG;
		} else if ("pointY".equalsIgnoreCase(localName)) {
			currentState = POINT_Y_TAG;
		} else if ("pointN".equalsIgnoreCase(localName)) {
			currentState = POINT_N_TAG;
		} else if ("name".equalsIgnoreCase(localName)) {
			currentState = NAME_TAG;
		} else if ("value".equalsIgnoreCase(localName)) {
			currentState = VALUE_TAG;
		} else if ("percenY".equalsIgnoreCase(localName)) {
			currentState = PERCEN_Y_TAG;
		} else if ("percenN".equalsIgnoreCase(localName)) {
			currentState = PERCEN_N_TAG;
		}else if ("code".equalsIgnoreCase(localName)) {
			currentState = -1;
		} else if ("error".equalsIgnoreCase(localName)) {
			currentState = -2;
		} else {
			currentState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
        String data = new String(ch, start, length);
        textBuffer.append(data);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// The mark is appended when its element closes, after its child fields have been written.
		if("mark".equalsIgnoreCase(localName)) {
			feed.getMarkList().add(currentMark);
		}
		
		// -1 marks the code element, -2 the error element
		switch(currentState) {
			// These states write nothing, so text lying directly inside mark is dropped.
			case MARK_TAG:
			case 0:
				break;
			case -1:
				((MarkFeed)feed).code = textBuffer.toString().trim();
				// Resetting to 0 after each write means a later end tag, such as the enclosing
				// mark, falls into case 0 and cannot overwrite the value.
				currentState = 0;
				break;
			case -2:
				((MarkFeed)feed).error = textBuffer.toString().trim();
				currentState = 0;
				break;
			case NAME_TAG:
				currentMark.name = textBuffer.toString().trim();
				currentState = 0;
				break;
			case PERCENT_TAG:
				String percent = textBuffer.toString().trim();
				// Blank text leaves percent unset; for example " 75 " trims to "75" and stores 75,
				// while "7.5" makes Integer.valueOf throw NumberFormatException.
				if(StringUtils.isNotBlank(percent)) {
					currentMark.percent = Integer.valueOf(percent);
				}
				currentState = 0;
				break;
			case PERCEN_N_TAG:
				String perentNStr = textBuffer.toString().trim();
				// The same blank check and parsing apply to each of the numeric fields below.
				if (StringUtils.isNotBlank(perentNStr)) {
					currentMark.perentN = Integer.valueOf(perentNStr);
				}
				currentState = 0;
				break;
			case PERCEN_Y_TAG:
				String perentYStr = textBuffer.toString().trim();
				if (StringUtils.isNotBlank(perentYStr)) {
					currentMark.perentY = Integer.valueOf(perentYStr);
				}
				currentState = 0;
				break;
			case POINT_N_TAG:
				String pointNStr = textBuffer.toString().trim();
				if (StringUtils.isNotBlank(pointNStr)) {
					currentMark.pointN = Integer.valueOf(pointNStr);
				}
				currentState = 0;
				break;
			case POINT_Y_TAG:
				String pointYStr = textBuffer.toString().trim();
				if (StringUtils.isNotBlank(pointYStr)) {
					currentMark.pointY = Integer.valueOf(pointYStr);
				}
				currentState = 0;
				break;
			case VALUE_TAG:
				String valueStr = textBuffer.toString().trim();
				if (StringUtils.isNotBlank(valueStr)) {
					currentMark.value = Integer.valueOf(valueStr);
				}
				currentState = 0;
				break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	
}
