/*
 * Parses a SAX XML stream returned by a red-pack claim into a RedPackGetFeed. Overall status, tips
 * and point info go straight onto the feed. Each pointType element starts a RedPackInfo that
 * collects its name and value, and it is added to the feed when the element closes. Tag names are
 * compared with equals, so case must match.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.RedPackGetFeed;
import com.calrevex.xml.model.RedPackInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * 领取红包：结果
 */
public class RedPackGetFeedHandler extends FeedHandler {
	private RedPackInfo redPackInfo;
	private RedPackGetFeed redPackGetFeed;
	private StringBuffer text;
	private int state = 0;// 状态机

	private final int pointTypeState = 4;
	private final int pointStatusState = 5;
	private final int tipsState = 6;
	private final int pointInfoState = 7;
	private final int redPackNameState = 8;
	private final int redPackValueState = 9;

	/**
	 * The element names below are matched case-sensitively, and pointType keeps its capital T.
	 */
	private String pointTypeTag = "pointType";
	private String pointStatusTag = "pointstatus";
	private String tipsTag = "tips";
	private String pointInfoTag = "pointinfo";
	private String nameTag = "name";
	private String valueTag = "value";

	@Override
	public Feed getFeed() {
		return redPackGetFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		// Created up front so that name or value before the first pointType writes into an object
		// rather than null.
		redPackInfo = new RedPackInfo();
		redPackGetFeed = new RedPackGetFeed();
	}

	// 开始解析到一个元素
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text = new StringBuffer();

		// A pointType start only opens a new RedPackInfo and leaves state as it was.
		if (pointTypeTag.equals(localName)) {
			redPackInfo = new RedPackInfo();
		} else if (pointStatusTag.equals(localName)) {
			state = pointStatusState;
		} else if (tipsTag.equals(localName)) {
			state = tipsState;
		} else if (pointInfoTag.equals(localName)) {
			state = pointInfoState;
		} else if (nameTag.equals(localName)) {
			state = redPackNameState;
		} else if (valueTag.equals(localName)) {
			state = redPackValueState;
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
		// The info is added when pointType closes, and the switch is skipped so no field takes
		// that element's trailing text.
		if (pointTypeTag.equals(localName)) {
			redPackGetFeed.addItem(redPackInfo);
		} else {
			switch (state) {
			case pointStatusState:
				// Only tab characters are removed; spaces and newlines stay. For example
				// "\t\tok\n" is stored as "ok\n".
				redPackGetFeed.setPointStatus(text.toString().replaceAll("\t", ""));
				break;
			case tipsState:
				redPackGetFeed.setTips(text.toString().replaceAll("\t", ""));
				break;
			case pointInfoState:
				redPackGetFeed.setPointinfo(text.toString().replaceAll("\t", ""));
				break;
			case redPackNameState:
				redPackInfo.setRedPackName(text.toString().replaceAll("\t", ""));
				break;
			case redPackValueState:
				redPackInfo.setRedPackValue(text.toString().replaceAll("\t", ""));
				break;
			default:
				state = 0;
			}
		}
	}
}
