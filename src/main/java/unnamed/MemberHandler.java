/*
 * Fills a single Member from a SAX response, and getFeed returns that Member as the feed result.
 * startDocument creates the Member, and startElement matches the element name, ignoring case, to a
 * state code and clears textBuffer. characters appends text, and endElement stores the buffer in
 * the Member field for that state. Every value is kept as a string after
 * StringUtils.trimAllWhitespace, with no number parsing. birthday, sign, memberEncode and realname
 * are recognised, but their text is discarded.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Because getFeed returns member directly, Member must be a Feed subtype for this to compile.
 */
public class MemberHandler extends FeedHandler {
    private Member member;
	/**
	 * Replaced at each element start and again after each stored field.
	 */
	private StringBuffer textBuffer;
    private final int MEMBER_ID_TAG = 1;
    private final int NICKNAME_TAG = 2;
    private final int EMAIL_TAG = 3;
    private final int MOBILE_TAG = 4;
    private final int BALANCE_TAG = 5;
    private final int BANK_CHARGE_TAG = 6;
    private final int WABI_TAG = 7;
    private final int CODE_TAG = 8;
    private final int ERROR_TAG = 9;
    private final int COLL_MOVIE_COUNT_TAG = 10;
    private final int COLL_CINEMA_COUNT_TAG = 11;
    private final int BIRTHDAY_TAG = 12;
    private final int SEX_TAG = 13;
    private final int POINT_VALUE_TAG = 14;
    private final int SIGN_TAG = 15;
    private final int HEAD_PIC_TAG = 16;
    private final int MEMBER_ENCODE_TAG = 17;
    private final int ACCOUNT_INTEGRITY_TAG = 18;
    private final int REAL_NAME_TAG = 19;
    private final int POSITION_TAG = 20;
    private final int IS_COLLECT_TAG = 21;
    
    /**
     * 0 means the current text is not stored; 1 to 21 map to the constants above, one per
     * recognised element.
     */
    private int currentState = 0;
	@Override
	public Feed getFeed() {
		return member;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// The FeedHandler callback runs first in each override, before this handler's own work.
		super.startDocument();
		// A new Member is made for each document, so a second parse with this handler starts from
		// a fresh object.
		member = new Member();
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		textBuffer = new StringBuffer();
		// Matching ignores case, so memberId, MEMBERID and memberid all select MEMBER_ID_TAG.
		if("memberid".equalsIgnoreCase(localName)) {
			currentState = MEMBER_ID_TAG;
		} else if ("nickname".equalsIgnoreCase(localName)) {
			currentState = NICKNAME_TAG;
		} else if ("email".equalsIgnoreCase(localName)) {
			currentState = EMAIL_TAG;
		}else if ("mobile".equalsIgnoreCase(localName)) {
			currentState = MOBILE_TAG;
		} else if ("banlance".equalsIgnoreCase(localName)) {
			currentState = BALANCE_TAG;
		} else if ("bankcharge".equalsIgnoreCase(localName)) {
			currentState = BANK_CHARGE_TAG;
		} else if ("wabi".equalsIgnoreCase(localName)) {
			currentState = WABI_TAG;
		} else if ("code".equalsIgnoreCase(localName)) {
			currentState = CODE_TAG;
		} else if ("error".equalsIgnoreCase(localName)) {
			currentState = ERROR_TAG;
		} else if ("collMovieCount".equalsIgnoreCase(localName)) {
			currentState = COLL_MOVIE_COUNT_TAG;
		} else if ("collCinemaCount".equalsIgnoreCase(localName)) {
			currentState = COLL_CINEMA_COUNT_TAG;
		} else if ("birthday".equalsIgnoreCase(localName)) {
			currentState = BIRTHDAY_TAG;
		}else if ("sex".equalsIgnoreCase(localName)) {
			currentState = SEX_TAG;
		} else if ("pointvalue".equalsIgnoreCase(localName)) {
			currentState = POINT_VALUE_TAG;
		} else if ("sign".equalsIgnoreCase(localName)) {
			currentState = SIGN_TAG;
		} else if ("headpic".equalsIgnoreCase(localName)) {
			currentState = HEAD_PIC_TAG;
		} else if ("memberEncode".equalsIgnoreCase(localName)) {
			currentState = MEMBER_ENCODE_TAG;
		} else if ("accountintegrity".equalsIgnoreCase(localName)) {
			currentState = ACCOUNT_INTEGRITY_TAG;
		} else if ("realname".equalsIgnoreCase(localName)) {
			currentState = REAL_NAME_TAG;
		} else if ("position".equalsIgnoreCase(localName)) {
			currentState = POSITION_TAG;
		} else if("iscollect".equalsIgnoreCase(localName)){
			currentState = IS_COLLECT_TAG;
		} else {
			// Unlisted elements, including any wrapping element, select 0, so their end tag stores
			// nothing.
			currentState = 0;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
        String data = new String(ch, start, length);
        // Text can arrive in several chunks for one element, so it is appended.
        textBuffer.append(data);
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
		// There is no default case: each value currentState can hold has a case, and 0 does
		// nothing.
		switch(currentState) {
			case 0:
				break;
			case MEMBER_ID_TAG:
				member.memberId = StringUtils.trimAllWhitespace(textBuffer.toString());
				// Resetting state and buffer after storing means the enclosing element's end tag
				// finds state 0 and leaves the field as written.
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case NICKNAME_TAG:
				member.nickName = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case EMAIL_TAG:
				member.email = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case MOBILE_TAG:
				member.mobile = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case BALANCE_TAG:
				member.banlance = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case BANK_CHARGE_TAG:
				member.bankcharge = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case WABI_TAG:
				member.wabi = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case CODE_TAG:
				member.code = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case ERROR_TAG:
				member.error = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case COLL_MOVIE_COUNT_TAG:
				member.collMovieCount = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case COLL_CINEMA_COUNT_TAG:
				member.collCinemaCount = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			// birthday text is read and then dropped; no Member field is set, and the same holds
			// for sign, memberEncode and realname below.
			case BIRTHDAY_TAG:
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case SEX_TAG:
				member.sex = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case POINT_VALUE_TAG:
				member.pointValue = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case SIGN_TAG:
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case HEAD_PIC_TAG:
				member.headpic = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case MEMBER_ENCODE_TAG:
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case ACCOUNT_INTEGRITY_TAG:
				member.accountintegrity = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case REAL_NAME_TAG:
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case POSITION_TAG:
				member.position = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
			case IS_COLLECT_TAG:
				// The iscollect element fills member.isTreasure.
				member.isTreasure = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentState = 0;
				textBuffer = new StringBuffer();
				break;
		}
	}
	
}
