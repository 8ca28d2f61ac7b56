/*
 * SAX handler that builds a UseCardFeed holding one UseCard per data element, with names matched
 * case-insensitively. startDocument creates the feed, and startElement opens a fresh buffer and
 * either starts a new card or picks a field tag. characters appends, and endElement stores the
 * text through StringUtils.trimAllWhitespace into the card, or into the feed for error and code.
 * Every branch of the switch resets the tag, so an enclosing end tag never rewrites a field.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.UseCard;
import com.calrevex.xml.model.UseCardFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UseCardHandler extends FeedHandler {
	private UseCardFeed useCardFeed;
	private UseCard useCard;
	private StringBuffer text;
	private int tag = 0;
	private final int cardnoTag = 1;
	private final int nameTag = 2;
	private final int cardtypeTag = 3;
	private final int usageTag = 4;
	private final int discountidTag = 5;
	private final int discountAmountTag = 6;
	private final int totalAmountTag = 7;
	private final int dueTag = 8;
	private final int errorTag = 9;
	private final int codeTag = 10;

	@Override
	public Feed getFeed() {
		return useCardFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		useCardFeed = new UseCardFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuffer();
		if ("data".equalsIgnoreCase(localName)) {
			// A data start does not touch tag. Card fields must sit inside a data element, since
			// useCard is null before the first one opens. Each later data start replaces the card
			// that was already added.
			useCard = new UseCard();
		} else if ("cardno".equalsIgnoreCase(localName)) {
			tag = cardnoTag;
		} else if ("name".equalsIgnoreCase(localName)) {
			tag = nameTag;
		} else if ("cardtype".equalsIgnoreCase(localName)) {
			tag = cardtypeTag;
		} else if ("usage".equalsIgnoreCase(localName)) {
			tag = usageTag;
		} else if ("discountid".equalsIgnoreCase(localName)) {
			tag = discountidTag;
		} else if ("discountAmount".equalsIgnoreCase(localName)) {
			tag = discountAmountTag;
		} else if ("totalAmount".equalsIgnoreCase(localName)) {
			tag = totalAmountTag;
		} else if ("due".equalsIgnoreCase(localName)) {
			tag = dueTag;
		} else if ("error".equalsIgnoreCase(localName)) {
			tag = errorTag;
		} else if ("code".equalsIgnoreCase(localName)) {
			tag = codeTag;
		} else {
			tag = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The card is added when data closes, before the switch runs. By then tag is 0, because
		// the last field's end tag reset it, so the switch takes the default branch. For
		// <data><cardno>7</cardno></data>, cardno sets tag 1, its end stores cardNo and clears the
		// tag, and </data> adds the card.
		if ("data".equalsIgnoreCase(localName)) {
			useCardFeed.addItem(useCard);
		}
		switch (tag) {
		case cardnoTag:
			useCard.cardNo = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case nameTag:
			useCard.name = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case cardtypeTag:
			useCard.cardType = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case usageTag:
			useCard.usage = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case discountidTag:
			useCard.discountId = StringUtils
					.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case discountAmountTag:
			useCard.discountAmount = StringUtils
					.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case totalAmountTag:
			useCard.totalAmount = StringUtils
					.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case dueTag:
			useCard.due = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case errorTag:
			// error and code belong to the feed, so they may appear outside any data element.
			useCardFeed.error = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		case codeTag:
			useCardFeed.code = StringUtils.trimAllWhitespace(text.toString());
			tag = 0;
			break;
		default:
			tag = 0;
			break;
		}

	}

}
