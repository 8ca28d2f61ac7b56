/*
 * Builds a PayMethodFeed from a SAX XML stream of pay methods and order fields. startElement
 * clears the text buffer and sets a numeric state for the element it recognises. characters
 * collects that element's text, and endElement uses the state to decide which field receives it.
 * Order-level values such as trade number, amounts, status, code and error go straight onto the
 * feed. Each paymethod element becomes a new PayMethod that is added to the feed when it closes,
 * and each subpaymethod inside it is added to the current PayMethod when it closes.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.PayMethod;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.SubPayMethod;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * xml版本支付方式
 */
public class PayMethodFeedHandler extends FeedHandler {
	/**
	 * The sub pay method being filled; it is replaced at each subpaymethod start and attached to
	 * payMethod at its end.
	 */
	private SubPayMethod subPayMethod;

	private PayMethod payMethod;

	private PayMethodFeed payMethodFeed;

	/**
	 * Text of the most recently opened element; startElement replaces it, so for an element with
	 * children it holds only the text after the last child started.
	 */
	private StringBuffer text;

	/**
	 * Holds one of the tag constants below, or 0 when the current element's text should be
	 * ignored; endElement switches on the same numbers.
	 */
	private int state = 0;// 状态机
	
	private final int payNameTag = 1;
	private final int payAliasTag = 2;
	private final int payMethodTag = 3;
	private final int tradeNoTag = 4;
	private final int discountAmountTag = 5;
	private final int totalAmountTag = 6;
	private final int dueTag = 7;
	private final int statusTag = 8;
	private final int payDescTag = 9;
	private final int subPayMethodTag = 10;
	private final int subPayNameTag = 11;
	private final int subPayAliasTag = 12;
	private final int codeTag = 14;
	private final int errorTag = 15;
	private final int aliMemberTag = 16;
	private final int iconFlagTag = 17;

	@Override
	public Feed getFeed() {
		return payMethodFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Creating all three objects here means fields or sub pay methods that arrive before any
		// paymethod element have an object to write into.
		subPayMethod = new SubPayMethod();
		payMethod = new PayMethod();
		payMethodFeed = new PayMethodFeed();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one element's text over several characters calls, so pieces are appended
		// rather than assigned.
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		text = new StringBuffer();
		// Matching uses the SAX local name, ignoring case, so "PayMethod" and "paymethod" select
		// the same state; SAX reports an empty local name when namespace processing is off.
		if ("paymethod".equalsIgnoreCase(localName)) {
			state = payMethodTag;
			payMethod = new PayMethod();
		} else if ("subpaymethod".equalsIgnoreCase(localName)) {
			state = subPayMethodTag;
			subPayMethod = new SubPayMethod();
		} else if ("alimember".equalsIgnoreCase(localName)) {
			state = aliMemberTag;
		} else if ("payname".equalsIgnoreCase(localName)) {
			state = payNameTag;
		} else if ("payalias".equalsIgnoreCase(localName)) {
			state = payAliasTag;
		} else if ("iconflag".equalsIgnoreCase(localName)) {
			state = iconFlagTag;

		} else if ("tradeno".equalsIgnoreCase(localName)) {
			state = tradeNoTag;
		} else if ("discountAmount".equalsIgnoreCase(localName)) {
			state = discountAmountTag;
		} else if ("totalAmount".equalsIgnoreCase(localName)) {
			state = totalAmountTag;
		} else if ("due".equalsIgnoreCase(localName)) {
			state = dueTag;
		} else if ("status".equalsIgnoreCase(localName)) {
			state = statusTag;
		} else if ("paydesc".equalsIgnoreCase(localName)) {
			state = payDescTag;
		} else if ("subpaymethod".equalsIgnoreCase(localName)) {
			state = subPayMethodTag;
		} else if ("subpayname".equalsIgnoreCase(localName)) {
			state = subPayNameTag;
		} else if ("subpayalias".equalsIgnoreCase(localName)) {
			state = subPayAliasTag;
		} else if ("code".equalsIgnoreCase(localName)) {
			state = codeTag;
		} else if ("error".equalsIgnoreCase(localName)) {
			state = errorTag;
		} else {
			state = 0;
		}

	}

	// 用来标志当前的结束元素的
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A PayMethod is added to the feed only when its closing tag is seen, after all its
		// children have filled it.
		if ("paymethod".equalsIgnoreCase(localName)) {
			payMethodFeed.addItem(payMethod);
		}

		// The sub pay method goes to whatever payMethod is current, so it must be nested inside a
		// paymethod element to land in the right one.
		if ("subpaymethod".equalsIgnoreCase(localName)) {
			payMethod.addItem(subPayMethod);
		}
		
		// Each field case resets state to 0 so that a following container end tag, such as
		// paymethod, does not write its leftover whitespace text over the field.
		switch (state) {
		case 1:
			payMethod.setPayName(text.toString().trim());
			state = 0;
			break;
		case 2:
			payMethod.setPayAlias(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		// The container states 3 and 10 store nothing and keep their state.
		case 3:
			break;
		case 4:
			payMethodFeed.tradeNo = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 5:
			payMethodFeed.discountAmount = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 6:
			payMethodFeed.totalAmout = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 7:
			payMethodFeed.due = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 8:
			payMethodFeed.status = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 9:
			payMethod.setPayDesc(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case 10:
			break;
		case 11:
			subPayMethod.setSubPayname(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case 12:
			subPayMethod.setSubPayalias(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case 14:
			payMethodFeed.code = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 15:
			// The error text is stored exactly as received, without the whitespace trimming used
			// for the other fields.
			payMethodFeed.error = text.toString();
			state = 0;
			break;
		case 16:
			payMethodFeed.alimember = StringUtils.trimAllWhitespace(text.toString());
			state = 0;
			break;
		case 17:
			// Any non-empty flag on any pay method sets the feed-wide iconflag to true, and
			// nothing later sets it back; for example flags "1", "", "" leave it true. The raw
			// flag is still stored on each PayMethod.
			String iconFlag = StringUtils.trimAllWhitespace(text.toString());
			if(StringUtils.isNotEmpty(iconFlag)){
				payMethodFeed.iconflag = true;
			}

			payMethod.setIconFlag(iconFlag);
			state = 0;
			break;
		default:
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
