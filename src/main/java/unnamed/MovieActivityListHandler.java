/*
 * Parses a SAX response into a MovieActivityListFeed whose mActList holds one MovieActivity per
 * phoneActivity element, along with the feed's code and error strings. startElement sets a state
 * and clears textBuffer, characters appends text, and endElement stores the trimmed text in the
 * open activity or in the feed. The list is created when phoneActivityList starts, before its
 * activities are added.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieActivity;
import com.calrevex.xml.model.MovieActivityListFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MovieActivityListHandler extends FeedHandler {
    private MovieActivityListFeed feed;
    private StringBuffer textBuffer;
    private int currentState = 0;
    
    private final int CODE_TAG = 1;
    private final int ERROR_TAG = 2;
    
    private final int PHONE_ACTIVITY_LIST_TAG = 3;
    private final int PHONE_ACTIVITY_TAG = 4;
    private final int LOGO_TAG = 5;
    
    private final int TITLE_TAG = 7;
    private final int ID_TAG = 8;
    private final int SUMMARY_TAG=9;
    
    private MovieActivity currentActivity;
	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		feed = new MovieActivityListFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		textBuffer = new StringBuffer();
		
		if ("phoneActivityList".equalsIgnoreCase(localName)) {
			// A fresh list is created at each phoneActivityList start, so a second such element
			// would replace the activities already collected.
			feed.mActList = new ArrayList<MovieActivity>();
			currentState = PHONE_ACTIVITY_LIST_TAG;
		} else if ("phoneActivity".equalsIgnoreCase(localName)) {
			// Each phoneActivity start replaces currentActivity; the end tags of its children then
			// write its fields.
			currentActivity = new MovieActivity();
			currentState = PHONE_ACTIVITY_TAG;
		} else if ("id".equalsIgnoreCase(localName)) {
			currentState = ID_TAG;
		} else if ("title".equalsIgnoreCase(localName)) {
			currentState = TITLE_TAG;
		} else if("logo".equalsIgnoreCase(localName)) {
			currentState = LOGO_TAG;
		} else if ("summary".equalsIgnoreCase(localName)) {
			currentState = SUMMARY_TAG;
		} 
		
		else if ("code".equalsIgnoreCase(localName)) {
			currentState = CODE_TAG;
		} else if ("error".equalsIgnoreCase(localName)) {
			currentState = ERROR_TAG;
		} else {
			// Unknown elements select 0, so their text is dropped.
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
		
		// The activity is added as it closes, before the switch. The switch then finds either 0,
		// left by the last child, or PHONE_ACTIVITY_TAG, which has no case, so nothing more is
		// written.
		if("phoneActivity".equalsIgnoreCase(localName)) {
			feed.mActList.add(currentActivity);
		}
		switch(currentState) {
			case 0:
				break;
			case CODE_TAG:
				((MovieActivityListFeed)feed).code = textBuffer.toString().trim();
				currentState = 0;
				break;
			case ERROR_TAG:
				((MovieActivityListFeed)feed).error = textBuffer.toString().trim();
				currentState = 0;
				break;
			case LOGO_TAG:
				// The logo element fills advLogo, and id fills relatedId.
				currentActivity.advLogo = textBuffer.toString().trim();
				currentState = 0;
				break;
			case ID_TAG:
				currentActivity.relatedId = textBuffer.toString().trim();
				currentState = 0;
				break;
				
			case TITLE_TAG:
				currentActivity.title = textBuffer.toString().trim();
				currentState = 0;
				break;
			case SUMMARY_TAG:
				currentActivity.summary = textBuffer.toString().trim();
				currentState = 0;
				break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	
}
