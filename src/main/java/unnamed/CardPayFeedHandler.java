/*
 * Builds one PayCardFeed from SAX events. startDocument makes a fresh feed, each element start
 * clears the text buffer and a card start opens a new PayCard, and endElement stores the trimmed
 * text. A closing card appends the open card and clears it, so card fields met outside a card are
 * dropped by the null checks.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.PayCardFeed;
import com.calrevex.xml.model.PayCard;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Cards and vouchers usable for an order (m:order.memberPayCardList): each <card> becomes a
 * PayCard. Tags are those of PayCardFeed.getParserPropertyMap.
 */
public class CardPayFeedHandler extends FeedHandler {

	private PayCardFeed feed;
	private PayCard item;
	/**
	 * Text of the element being read; characters may arrive in several chunks, so they are
	 * appended until the element ends.
	 */
	private StringBuffer text = new StringBuffer();

	/**
	 * Null until a parse has reached startDocument.
	 */
	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new PayCardFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("card".equals(localName)) {
			item = new PayCard();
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
		// code and error are tested before the card fields, so a child of a card with either name
		// sets the feed, not the card.
		if ("card".equals(localName)) {
			feed.addItem(item);
			item = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if (item != null && "cardno".equals(localName)) {
			item.cardNo = value;
		} else if (item != null && "name".equals(localName)) {
			item.name = value;
		} else if (item != null && "cardtype".equals(localName)) {
			item.cardType = value;
		} else if (item != null && "usage".equals(localName)) {
			item.usage = value;
		} else if (item != null && "discountid".equals(localName)) {
			item.discountId = value;
		} else if (item != null && "discountAmont".equals(localName)) {
			item.discountAmount = value;
		} else if (item != null && "timefrom".equals(localName)) {
			item.timefrom = value;
		} else if (item != null && "timeto".equals(localName)) {
			item.timeto = value;
		} else if (item != null && "amout".equals(localName)) {
			item.amout = value;
		}
	}
}
