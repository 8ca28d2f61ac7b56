/*
 * SAX handler that collects one ticket order's fields into a TicketOrderFeed. startDocument
 * replaces the feed, and startElement opens a fresh text buffer for every element and maps its
 * local name to an int tag. characters appends to that buffer, and endElement stores the buffer
 * into the field the tag selects. Numeric fields go through StringUtils.null2Zero and then
 * Integer.parseInt or Long.parseLong, so non-numeric text throws NumberFormatException out of the
 * parse. getFeed and getOrderFeed return null before the first startDocument.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.TicketOrderFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TicketOrderHandler extends FeedHandler {

	private StringBuffer text;
	/**
	 * Tag 0 ignores an element's text, -1 marks code, and the positive constants select order
	 * fields.
	 */
	private int tag = 0;
	private final int mpidTag = 1;
	private final int resultTag = 2;
	private final int mobileTag = 3;
	private final int unitpriceTag = 4;
	private final int quantityTag = 5;
	private final int discountTag = 6;
	private final int amountTag = 7;
	private final int validtimeTag = 8;
	private final int movienameTag = 9;
	private final int cinemanameTag = 10;
	private final int playtimeTag = 11;
	private final int seatTag = 12;
	private final int payurlTag = 13;
	private final int errorTag = 14;

	private final int goodsnameTag = 17;
	private final int shortnameTag = 18;
	private final int descriptionTag = 19;
	private final int goodsunitpriceTag = 20;
	private final int rateinfoTag = 21;
	private final int itemfeeTag = 22;
	private TicketOrderFeed orderFeed = null;

	@Override
	public Feed getFeed() {
		return this.getOrderFeed();
	}

	public TicketOrderHandler() {

	}

	/**
	 * @return the orderFeed
	 */
	public TicketOrderFeed getOrderFeed() {
		return orderFeed;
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
		// Tags 1 to 14 are not cleared after storing, so an enclosing end tag rewrites the same
		// field from the same buffer. For <order><amount>12</amount>\n</order>, the </order> still
		// sees tag 7 with buffer "12\n" and sets amount again from "12".
		switch (tag) {
		case -1:
			// code
			orderFeed.code = StringUtils.replaceWhiteSpace(text.toString());
			tag = 0;
			break;
		case -2:
			// error
			orderFeed.error = StringUtils.replaceWhiteSpace(text.toString());
			tag = 0;
			break;
		case mpidTag:
			// mpid is a long; its trimmed text passes through null2Zero before parsing, and text
			// that is not a whole number throws NumberFormatException.
			orderFeed.mpid = Long.parseLong(StringUtils
					.null2Zero(text.toString().trim()));
			break;
		case resultTag:
			// The result element carries the trade number.
			orderFeed.tradeno = text.toString().trim();
			break;
		case mobileTag:
			orderFeed.mobile = text.toString().trim();
			break;
		case unitpriceTag:
			orderFeed.unitprice = Integer.parseInt(StringUtils
					.null2Zero(text.toString().trim()));
			break;
		case quantityTag:
			orderFeed.quantity = Integer.parseInt(StringUtils
					.null2Zero(text.toString().trim()));
			break;
		case discountTag:
			orderFeed.discount = Integer.parseInt(StringUtils
					.null2Zero(text.toString().trim()));
			break;
		case amountTag:
			orderFeed.amount = Integer.parseInt(StringUtils.null2Zero(text
					.toString().trim()));
			break;
		case validtimeTag:
			orderFeed.validtime = text.toString().trim();
			break;
		case movienameTag:
			orderFeed.moviename = text.toString().trim();
			break;
		case cinemanameTag:
			orderFeed.cinemaname = text.toString().trim();
			break;
		case playtimeTag:
			orderFeed.playtime = text.toString().trim();
			break;
		case seatTag:
			orderFeed.seat = text.toString().trim();
			break;
		case payurlTag:
			orderFeed.payurl = text.toString().trim();
			break;
		case errorTag:
			orderFeed.error = text.toString().trim();
			break;
		case goodsnameTag:
			orderFeed.goodsname = text.toString().trim();
			// The goods fields from goodsname onward reset the tag after storing, unlike the order
			// fields above.
			tag = 0;
			break;
		case shortnameTag:
			orderFeed.shortname = text.toString().trim();
			tag = 0;
			break;
		case descriptionTag:
			orderFeed.description = text.toString().trim();
			tag = 0;
			break;
		case goodsunitpriceTag:
			orderFeed.goodsunitprice = text.toString().trim();
			tag = 0;
			break;
		case 21:
			orderFeed.rateinfo = text.toString().trim();
			tag = 0;
			break;
		case itemfeeTag:
			orderFeed.itemfee = text.toString().trim();
			tag = 0;
			break;
		}

	}

	@Override
	public void startDocument() throws SAXException {
		this.orderFeed = new TicketOrderFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		// The branches up to code compare names case-sensitively with equals; those from goodsname
		// on use equalsIgnoreCase.
		if (localName.equals("mpid")) {
			tag = mpidTag;

		} else if (localName.equals("result")) {
			tag = resultTag;

		} else if (localName.equals("mobile")) {
			tag = mobileTag;
		} else if (localName.equals("unitprice")) {
			tag = unitpriceTag;
		} else if (localName.equals("quantity")) {
			tag = quantityTag;
		} else if (localName.equals("discount")) {
			tag = discountTag;
		} else if (localName.equals("amount")) {
			tag = amountTag;
		} else if (localName.equals("validtime")) {
			tag = validtimeTag;
		} else if (localName.equals("moviename")) {
			tag = movienameTag;
		} else if (localName.equals("cinemaname")) {
			tag = cinemanameTag;
		} else if (localName.equals("playtime")) {
			tag = playtimeTag;
		} else if (localName.equals("seat")) {
			tag = seatTag;
		} else if (localName.equals("payurl")) {
			tag = payurlTag;
		}  else if (localName.equals("error")) {
			tag = errorTag;
		}   else if ("code".equals(localName)) {
			tag = -1;
		} else if ("error".equals(localName)) {
			tag = -2;
		}else if ("goodsname".equalsIgnoreCase(localName)) {
			tag = goodsnameTag;
		} else if ("shortname".equalsIgnoreCase(localName)) {
			tag = shortnameTag;
		} else if ("description".equalsIgnoreCase(localName)) {
			tag = descriptionTag;
		} else if ("unitprice".equalsIgnoreCase(localName)) {
			tag = goodsunitpriceTag;
		} else if ("rateinfo".equalsIgnoreCase(localName)) {
			tag = 21;
		} else if ("itemfee".equalsIgnoreCase(localName)) {
			tag = itemfeeTag;
		}else {
			// Any other element sets tag 0, so its end tag stores nothing.
			tag = 0;
		}
	}

}
