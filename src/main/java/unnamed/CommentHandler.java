/*
 * Turns a SAX parse of a comment list into a CommentFeed of Comment objects, along with the feed's
 * code and error. startDocument creates the feed, and each comment start tag makes a new Comment.
 * startElement clears the text buffer and sets currentTag from the element name, and endElement
 * converts the buffered text for that tag and stores it. A closing comment tag adds the Comment to
 * the feed. Text handling differs by field: bodies keep leading whitespace, addtime becomes
 * milliseconds, flowernum becomes an Integer, and headpic gets an image argument appended.
 */
package unnamed;

import com.calrevex.util.DateUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentHandler extends FeedHandler {
	private CommentFeed feed;
	private Comment comment;
	private final int commentIdTag = 1;// 影评ID
	private final int bodyTag = 2;// 影评内容
	private final int memberIdTag = 3;// 用户id
	private final int nicknameTag = 4;// 用户昵称
	private final int tagTag = 5;// 标识
	private final int relateIdTag = 6;// 关联id
	private final int transferIdTag = 7;// 转移影评id
	private final int transferNicknameTag = 8;// 转移影评用户呢称
	private final int transferMemberIdTag = 9;// 转移影评用户
	private final int transferBodyTag = 10;
	private final int transferLogoTag = 11;// 转移影评用户头像路径
	private final int headPicTag = 12;// 当前影评用户头像路径
	private final int fromFlagTag = 13;// 来源标识
	private final int isBuyTag = 14;// 是否购票
	private final int addTimeTag = 15;// 添加时间
	private final int replyCountTag = 16;// 评论数
	private final int transferCountTag = 17;// 转移次数
	private final int pictureTag = 18;// 图片路径
	private final int transferPictureTag = 19;// 原影评图片路径
	private final int pointXTag = 20;
	private final int pointYTag = 21;
	private final int smallPictureTag = 22;
	private final int transferSmallPictureTag = 23;
	private final int middlePictureTag = 24;
	private final int transferMiddlePictureTag = 25;
	private final int codeTag = 26;
	private final int errorTag = 27;
	private final int generalMarkTag = 28;
	private final int flowerNumTag = 29;
	/**
	 * Set by startElement; endElement leaves it unchanged in every case except flowernum and the
	 * default, which clear it.
	 */
	private int currentTag = 0;
	/**
	 * Replaced at every start tag, so the instance created here is discarded at the first one.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);
		textBuffer.append(s);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each closing comment tag adds the Comment created at the matching start tag, even if
		// none of its fields appeared.
		if (localName.equals("comment")) {
			feed.addComment(comment);

		} else {
			// 除 flowernum 外，各字段处理后直接返回，不重置 currentTag
			switch (currentTag) {
			case commentIdTag:
				comment.commentid = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case bodyTag:
				// 只去掉末尾空白
				comment.body = StringUtils.stripEnd(textBuffer.toString(), null);
				return;
			case memberIdTag:
				comment.memberid = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case nicknameTag:
				comment.nickname = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case tagTag:
				comment.tag = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case relateIdTag:
				comment.relateid = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferIdTag:
				comment.transferid = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferNicknameTag:
				comment.transfernickname = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferMemberIdTag:
				comment.transfermemberid = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferBodyTag:
				// 同原影评
				comment.transferbody = StringUtils.stripEnd(textBuffer.toString(), null);
				return;
			case transferLogoTag:
				comment.transferlogo = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case headPicTag:
				// headpic fills the logo field, with the argument from getWalaLogoArg appended to
				// the cleaned path.
				comment.logo = StringUtils.replaceWhiteSpace(textBuffer.toString())
						+ ImageParamUtils.getWalaLogoArg();
				return;
			case fromFlagTag:
				// fromflag text is stored in the address field.
				comment.address = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case isBuyTag:
				comment.isbuy = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case addTimeTag:
				// Blank text leaves addtime unchanged. Otherwise the text is read with the pattern
				// yyyy-MM-dd HH:mm:ss and stored as milliseconds since the epoch through
				// Date.getTime.
				String addTimeStr = StringUtils.replaceWhiteSpace(textBuffer.toString());
				if (StringUtils.isNotBlank(addTimeStr)) {
					Date date = DateUtil.parseDate(addTimeStr, "yyyy-MM-dd HH:mm:ss");
					comment.addtime = date.getTime();
				}
				return;
			case replyCountTag:
				comment.replycount = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferCountTag:
				comment.transfercount = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case pictureTag:
				comment.picture = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case transferPictureTag:
				comment.transferpicture = StringUtils.replaceWhiteSpace(textBuffer.toString());
				return;
			case pointXTag:
				comment.pointx = textBuffer.toString().trim();
				return;
			case pointYTag:
				comment.pointy = textBuffer.toString().trim();
				return;
			case smallPictureTag:
				comment.smallpicture = textBuffer.toString().trim();
				return;
			case transferSmallPictureTag:
				// Both the field and the element name matched in startElement are spelled
				// tansfersmallpicture, so the XML must use that spelling.
				comment.tansfersmallpicture = textBuffer.toString().trim();
				return;
			case middlePictureTag:
				comment.middlepicture = textBuffer.toString().trim();
				return;
			case transferMiddlePictureTag:
				comment.transfermiddlepicture = textBuffer.toString().trim();
				return;
			// code and error are stored on the feed rather than on the current comment.
			case codeTag:
				((CommentFeed) feed).code = textBuffer.toString().trim();
				return;
			case errorTag:
				((CommentFeed) feed).error = textBuffer.toString().trim();
				return;
			case generalMarkTag:
				comment.generalmark = textBuffer.toString().trim();
				return;
			case flowerNumTag:
				// The text is trimmed and passed through replaceWhiteSpace, and blank text leaves
				// flowernum unchanged. Otherwise Integer.valueOf parses it and throws
				// NumberFormatException for anything that is not an integer: "12" gives 12, while
				// "1.5" throws.
				String flowerNumStr = StringUtils.replaceWhiteSpace(textBuffer.toString().trim());
				if (StringUtils.isNotBlank(flowerNumStr)) {
					comment.flowernum = Integer.valueOf(flowerNumStr);
				}
				break;
			default:
				break;
			}
			// Reached only from flowernum and the default case, since every other case returns
			// first.
			currentTag = 0;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// A Comment exists before any comment start tag, so fields that appear outside a comment
		// element write into this object.
		comment = new Comment();
		feed = new CommentFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		textBuffer = new StringBuffer();
		// data and every unlisted name set currentTag to 0; all names here are matched
		// case-sensitively.
		if ("data".equals(localName)) {
			this.currentTag = 0; 
		} else if ("comment".equals(localName)) {
			this.comment = new Comment();
		} else if ("commentid".equals(localName)) { 
			this.currentTag = commentIdTag;
		} else if ("body".equals(localName)) {
			this.currentTag = bodyTag;
		} else if ("memberid".equals(localName)) {
			this.currentTag = memberIdTag;
		} else if ("nickname".equals(localName)) {
			this.currentTag = nicknameTag;
		} else if ("tag".equals(localName)) {
			this.currentTag = tagTag;
		} else if ("relatedid".equals(localName)) {
			this.currentTag = relateIdTag; 
		} else if ("transferid".equals(localName)) {
			this.currentTag = transferIdTag;
		} else if ("transfermemberid".equals(localName)) {
			this.currentTag = transferMemberIdTag;
		} else if ("transferbody".equals(localName)) {
			this.currentTag = transferBodyTag;
		} else if ("transfernickname".equals(localName)) {
			this.currentTag = transferNicknameTag;
		} else if ("transferlogo".equals(localName)) {
			this.currentTag = transferLogoTag;
		} else if ("transferpicture".equals(localName)) {
			this.currentTag = transferPictureTag;
		} else if ("headpic".equals(localName)) {
			this.currentTag = headPicTag;
		} else if ("fromflag".equals(localName)) {
			this.currentTag = fromFlagTag;
		} else if ("isbuy".equals(localName)) {
			this.currentTag = isBuyTag;
		} else if ("addtime".equals(localName)) {
			this.currentTag = addTimeTag;
		} else if ("picture".equals(localName)) {
			this.currentTag = pictureTag;
		} else if ("replycount".equals(localName)) {
			this.currentTag = replyCountTag;
		} else if ("transfercount".equals(localName)) {
			this.currentTag = transferCountTag;
		} else if ("pointx".equals(localName)) {
			currentTag = pointXTag;
		} else if ("pointy".equals(localName)) {
			currentTag = pointYTag;
		} else if ("smallpicture".equals(localName)) {
			currentTag = smallPictureTag;
		} else if ("tansfersmallpicture".equals(localName)) {
			currentTag = transferSmallPictureTag;
		} else if ("middlepicture".equals(localName)) {
			currentTag = middlePictureTag;
		} else if ("transfermiddlepicture".equals(localName)) {
			currentTag = transferMiddlePictureTag;
		} else if ("code".equals(localName)) {
			currentTag = codeTag;
		} else if ("error".equals(localName)) {
			currentTag = errorTag;
		} else if ("generalmark".equals(localName)) {
			currentTag = generalMarkTag;
		} else if ("flowernum".equals(localName)) {
			currentTag = flowerNumTag;
		} else {
			currentTag = 0;
		}
	}
}
