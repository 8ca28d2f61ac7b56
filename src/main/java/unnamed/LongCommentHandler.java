/*
 * Turns a SAX stream of diary entries into a LongCommentFeed of LongComment objects. startDocument
 * creates the feed. Each diary start creates a fresh comment, and each diary end appends that
 * comment to the feed. In between, startElement maps the element name to a field code in
 * currentField and clears textBuffer, characters collects text, and endElement copies the
 * collected text into the matching comment field. The callbacks share currentField and textBuffer,
 * so they rely on the parser calling them in document order.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.LongComment;
import com.calrevex.xml.model.LongCommentFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LongCommentHandler extends FeedHandler {
	private LongCommentFeed feed;
	private LongComment currentComment;
	private final int DIARY_ID_TAG = 2;
	private final int SUBJECT_TAG = 3;
	private final int CONTENT_TAG = 4;
	private final int ADD_TIME_TAG = 5;
	private final int MEMBER_ID_TAG = 6;
	private final int MEMBER_NAME_TAG = 7;
	private final int HEAD_PIC_TAG = 8;
	private final int FLOWER_NUM_TAG = 9;
	private final int POOH_NUM_TAG = 10;
	private final int IS_BUY_TAG = 11;
	private final int SUMMARY_TAG = 12;
	private final int NICKNAME_TAG = 13;

    /**
     * Set by startElement and read by endElement; 0 selects the default branch, which stores
     * nothing.
     */
    private int currentField = 0;
    /**
     * Holds only the text received since the last start tag, because startElement replaces it on
     * every element.
     */
    private StringBuffer textBuffer = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
		// A parser may split one element's text over several calls, so the pieces are appended
		// rather than assigned.
		String data = new String(arg0, arg1, arg2);
        textBuffer.append(data);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Closing diary adds the comment as it stands; fields whose elements never appeared keep
		// LongComment's initial values.
		if (localName.equals("diary")) {
			feed.addComment(currentComment);
		} else {
			switch(currentField) {
				case DIARY_ID_TAG:
					currentComment.commentId = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case SUBJECT_TAG:
					currentComment.subject = StringUtils.stripEnd(textBuffer.toString(), null);
					break;
				case CONTENT_TAG:
					currentComment.content = StringUtils.stripEnd(textBuffer.toString(), null);
					break;
				case ADD_TIME_TAG:
					currentComment.addTime = textBuffer.toString();
					break;
				case MEMBER_ID_TAG:
					currentComment.memberId = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case MEMBER_NAME_TAG:
					currentComment.memberName = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case HEAD_PIC_TAG:
					currentComment.headPic = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case FLOWER_NUM_TAG:
					String flowerNumStr = StringUtils.replaceWhiteSpace(textBuffer.toString());
					// Blank text leaves flowerNum untouched; text that Integer.valueOf cannot
					// read, such as "1a", throws NumberFormatException out of endElement.
					if (StringUtils.isNotBlank(flowerNumStr)) {
						currentComment.flowerNum = Integer.valueOf(flowerNumStr);
					}
					break;
				case POOH_NUM_TAG:
					currentComment.poohNum = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case IS_BUY_TAG:
					currentComment.isbuy = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case SUMMARY_TAG:
					currentComment.summary = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				case NICKNAME_TAG:
					currentComment.nickname = StringUtils.replaceWhiteSpace(textBuffer.toString());
					break;
				default:
					currentField = 0;
					break;
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// A comment is created here as well as at each diary start, so currentComment is never
		// null when a field element ends.
		currentComment = new LongComment();
		feed = new LongCommentFeed();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
        textBuffer = new StringBuffer();
        // data and diaryList carry no value of their own, so they select code 0.
        if ("data".equals(localName) 
        		|| "diaryList".equals(localName)) {
            currentField = 0;
        } else if ("diary".equals(localName)) {
            // diary leaves currentField as it was; only the comment object is replaced.
            currentComment = new LongComment();
        } else if("diaryid".equals(localName)){
        	currentField = DIARY_ID_TAG;
        } else if ("subject".equals(localName)) {
            currentField = SUBJECT_TAG;
        } else if ("content".equals(localName)) {
            currentField = CONTENT_TAG;
        } else if ("addtime".equals(localName)) {
            currentField = ADD_TIME_TAG;
        } else if ("memberid".equals(localName)) {
            currentField = MEMBER_ID_TAG;
        } else if ("membername".equals(localName)) {
            currentField = MEMBER_NAME_TAG;
        } else if ("headpic".equals(localName)) {
            currentField = HEAD_PIC_TAG;
        } else if ("flowernum".equals(localName)) {
            currentField = FLOWER_NUM_TAG;
        } else if ("poohnum".equals(localName)) {
            currentField = POOH_NUM_TAG;
        } else if ("isbuy".equals(localName)) {
            currentField = IS_BUY_TAG;
        } else if ("summary".equals(localName)) {
            currentField = SUMMARY_TAG;
        } else if ("nickname".equals(localName)) {
            currentField = NICKNAME_TAG;
        } else {
            // Unknown element names select 0, so their text is discarded when they end.
            currentField = 0;
        }
	}

}
