/*
 * Builds a PayFeed from a payment response through SAX callbacks. startDocument makes the feed,
 * and startElement empties the text buffer and opens a Pay or PayParam. characters collects text,
 * and endElement stores the trimmed text on whichever object is still open. The pay and param
 * fields carry the parse state between callbacks, so one handler reads one document at a time.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Pay;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.PayParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Payment request of an order (m:order.selectPayMethod): each <pay> holds a <payurl> and
 * <param> entries of <paramname>/<paramvalue>, read into a Pay with its PayParams; the order
 * totals (tradeno, totalamount, discountamount, due, requestmethod) go on the PayFeed.
 */
public class PayCardFeedHandler extends FeedHandler {

	private PayFeed feed;
	private Pay pay;
	private PayParam param;
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new PayFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is emptied at every opening tag, so a value holds only the text seen since
		// the latest start tag.
		text = new StringBuffer();
		if ("pay".equals(localName)) {
			pay = new Pay();
			// The list is created here so that endElement can add each finished param without a
			// null check.
			pay.setPayParams(new ArrayList<PayParam>());
		} else if ("param".equals(localName)) {
			param = new PayParam();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = text.toString().trim();
		if ("pay".equals(localName)) {
			feed.addItem(pay);
			pay = null;
		} else if ("param".equals(localName)) {
			// A param that closes outside any pay is dropped, and param is cleared in either case.
			if (pay != null) {
				pay.getPayParams().add(param);
			}
			param = null;
		} else if (param != null && "paramname".equals(localName)) {
			param.setParamName(value);
		} else if (param != null && "paramvalue".equals(localName)) {
			param.setParamValue(value);
		} else if (pay != null && "payurl".equals(localName)) {
			pay.setPayUrl(value);
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if ("tradeno".equalsIgnoreCase(localName)) {
			feed.tradeNo = value;
		} else if ("totalamount".equalsIgnoreCase(localName)) {
			feed.totalAmout = value;
		} else if ("discountamount".equalsIgnoreCase(localName)) {
			feed.discountAmount = value;
		} else if ("due".equals(localName)) {
			feed.due = value;
		} else if ("requestmethod".equalsIgnoreCase(localName)) {
			feed.requestMethod = value;
		}
	}
}
