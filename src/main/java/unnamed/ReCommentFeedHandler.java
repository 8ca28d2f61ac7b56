/*
 * Reads a SAX XML stream of reply entries into a ReCommentFeed. Each recomment element starts a
 * new ReComment, and its child elements fill the body, member, nickname, logo, time, origin and
 * comment-id fields. The ReComment is added to the feed when the recomment element closes. Tag
 * names must match exactly, including case.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.ReComment;
import com.calrevex.xml.model.ReCommentFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 回复列表
 * 
 */
public class ReCommentFeedHandler extends FeedHandler {
	private ReComment reComment;

	private ReCommentFeed reCommentFeed;

	private StringBuffer text;

	/**
	 * Set from the most recent element start; the field cases in endElement do not reset it, only
	 * the next startElement changes it.
	 */
	private int state = 0;// 状态机

	private final int bodyTag = 1;

	private final int memberIdTag = 2;

	private final int nicknameTag = 3;

	private final int logoTag = 4;

	private final int addTimeTag = 5;

	private final int addressTag = 6;

	private final int commentIdTag = 7;

	private final int commentBodyTag = 8;

	private final int reCommentIdTag = 9;

	@Override
	public Feed getFeed() {
		return reCommentFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		// These objects exist before any reCommentList or recomment element, so early fields have
		// somewhere to go.
		reComment = new ReComment();
		reCommentFeed = new ReCommentFeed();
	}

	// 开始解析到一个元素
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text = new StringBuffer();

		// A reCommentList start replaces the feed, dropping any items added before it.
		if ("reCommentList".equals(localName)) {
			reCommentFeed = new ReCommentFeed();
		} else if ("recomment".equals(localName)) {
			reComment = new ReComment();
		} else if ("body".equals(localName)) {
			state = bodyTag;
		} else if ("memberid".equals(localName)) {
			state = memberIdTag;
		} else if ("nickname".equals(localName)) {
			state = nicknameTag;
		} else if ("logo".equals(localName)) {
			state = logoTag;
		} else if ("addtime".equals(localName)) {
			state = addTimeTag;
		} else if ("address".equals(localName)) {
			state = addressTag;
		} else if ("commentid".equals(localName)) {
			state = commentIdTag;
		} else if ("commentbody".equals(localName)) {
			state = commentBodyTag;
		} else if ("recommentid".equals(localName)) {
			state = reCommentIdTag;
		} else {
			state = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	// 用来标志当前的结束元素的
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing a recomment adds the object and skips the switch, so no field is overwritten
		// with the text left at the end of the entry.
		if ("recomment".equals(localName)) {
			reCommentFeed.addItem(reComment);
		} else {
			switch (state) {
			case bodyTag:
				// The body is not trimmed like the other fields; it goes through
				// StringUtils.stripEnd with a null argument.
				reComment.body = StringUtils.stripEnd(text.toString(), null);
				break;
			case memberIdTag:
				reComment.memberid = text.toString().trim();
				break;
			case nicknameTag:
				reComment.nickname = text.toString().trim();
				break;
			case logoTag:
				reComment.logo = text.toString().trim();
				break;
			case addTimeTag:
				reComment.addtime = text.toString().trim();
				break;
			case addressTag:
				// The address element fills the comefrom field.
				reComment.comefrom = text.toString().trim();
				break;
			case commentIdTag:
				reComment.commentid = text.toString().trim();
				break;
			case commentBodyTag:
				reComment.commentbody = text.toString().trim();
				break;
			case reCommentIdTag:
				reComment.recommentid = text.toString().trim();
				break;
			default:
				state = 0;
			}
		}
	}
}
