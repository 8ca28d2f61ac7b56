/*
 * SAX handler that builds a coupon feed. Each coupon element yields a UnicomCoupon whose child
 * fields are filled from text passed through StringUtils.trimAllWhitespace, and the coupon is
 * added to the feed when it closes. There is no startDocument override. The feed is created at a
 * title element, or at code or error if none exists yet. A feed therefore survives into a later
 * parse unless a title appears.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.UnicomCoupon;
import com.calrevex.xml.model.UnicomCouponFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UnicomCouponHandler extends FeedHandler {
	private UnicomCoupon coupon;
	private UnicomCouponFeed couponFeed;
	private StringBuffer text;
	private int tag = 0;
	private final int idTag = 1;
	private final int contentTag = 2;
	private final int content2Tag = 3;
	private final int remarkTag = 4;
	private final int titleTag = 5;
	private final int receiveTag = 6;

	@Override
	public Feed getFeed() {
		return couponFeed;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing a coupon adds the current object and skips the switch. couponFeed must already
		// exist by then, so a title, code or error element has to open before the first coupon
		// closes.
		if ("coupon".equals(localName)) {
			couponFeed.add(coupon);
		} else {
			switch (tag) {
			case -1:
				// code
				couponFeed.code = StringUtils.trimAllWhitespace(text
						.toString());
				tag = 0;
				break;
			case -2:
				// error
				couponFeed.error = StringUtils.trimAllWhitespace(text
						.toString());
				tag = 0;
				break;
			case idTag:// id
				coupon.id = StringUtils.trimAllWhitespace(text.toString());
				break;
			case contentTag:// content
				coupon.content = StringUtils.trimAllWhitespace(text.toString());
				break;
			case content2Tag:// content2
				coupon.discontent = StringUtils.trimAllWhitespace(text
						.toString());
				break;
			case remarkTag:// remark
				coupon.remark = StringUtils.trimAllWhitespace(text.toString());
				break;
			case titleTag:// title
				couponFeed.setTitile(StringUtils.trimAllWhitespace(text
						.toString()));
				break;
			case receiveTag:
				coupon.receive = StringUtils.trimAllWhitespace(text.toString());
				break;
			default:
				tag = 0;
				break;

			}

		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("title".equals(localName)) {// 标题
			tag = titleTag;
			// Each title starts a new feed, discarding any coupons, code and error collected
			// before it.
			couponFeed = new UnicomCouponFeed();
		} else if ("coupon".equals(localName)) {
			// 一个coupon标签
			coupon = new UnicomCoupon();
		} else if ("id".equals(localName)) {// id
			tag = idTag;
		} else if ("content".equals(localName)) {// content
			tag = contentTag;
		} else if ("receive".equals(localName)) {
			tag = receiveTag;
		} else if ("content2".equals(localName)) {// content2
			tag = content2Tag;
		} else if ("remark".equals(localName)) {// remark
			tag = remarkTag;
		} else if ("code".equals(localName)) {
			if (couponFeed == null) {
				couponFeed = new UnicomCouponFeed();
			}
			tag = -1;
		} else if ("error".equals(localName)) {
			if (couponFeed == null) {
				couponFeed = new UnicomCouponFeed();
			}
			tag = -2;
		} else {
			tag = 0;
		}

	}

}
