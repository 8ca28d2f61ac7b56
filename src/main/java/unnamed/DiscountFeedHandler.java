/*
 * Builds a DiscountFeed from a SAX parse: a list of Discount items, a single PointDiscount and a
 * card-discount value. startElement replaces the text buffer and matches tag names
 * case-insensitively to set a field state. endElement writes the collected text to that field and
 * clears state for each known field. The flags inPointDiscount and inCardDiscount record whether
 * parsing is inside a pointdiscount or carddiscount element. They decide whether shared tags such
 * as id, title or isenable go to the PointDiscount, to the feed or to the current Discount.
 * startDocument must come before any element event because it creates all three objects.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Discount;
import com.calrevex.xml.model.DiscountFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.PointDiscount;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 优惠券列表xml解析
 * @className unnamed.DiscountFeedHandler
 */
public class DiscountFeedHandler extends FeedHandler {
	
	private Discount discount;
	private PointDiscount pointDiscount;
	private DiscountFeed discountFeed;
	
	private StringBuffer text;

	private final int idTag = 1;
	private final int descriptionTag = 2;
	private final int isenableTag = 3;
	private final int discountTag = 5;
	private final int titleTag = 6;
	private final int usedDiscountIdTag = 7;
	private final int cancelableTag = 8;
	private final int pointDiscountTag = 9;
	private final int minpointTag = 10;
	private final int maxpointTag = 11;
	private int state = 0;
	/**
	 * True between the opening and closing pointdiscount tags; while it is set, id, description,
	 * title, usedDiscountId, cancelable and isenable fill pointDiscount instead of discount.
	 */
	boolean inPointDiscount=false;
	/**
	 * True between the opening and closing carddiscount tags; only isenable looks at it, and it
	 * routes that value to the feed.
	 */
	boolean inCardDiscount=false;

	public Feed getFeed() {
		return discountFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		discount = new Discount();
		pointDiscount = new PointDiscount();
		discountFeed = new DiscountFeed();
		inPointDiscount=false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer for each element means a field receives only the text that follows its
		// own opening tag.
		text = new StringBuffer();

		if ("discount".equalsIgnoreCase(localName)) {
			discount = new Discount();
			state = discountTag;
		} else if("pointdiscount".equalsIgnoreCase(localName)){
			pointDiscount = new PointDiscount();
			state = pointDiscountTag;
			inPointDiscount=true;
		} else if("carddiscount".equalsIgnoreCase(localName)){
			inCardDiscount=true;
		}else if ("id".equalsIgnoreCase(localName)) {
			state = idTag;
		} else if ("description".equalsIgnoreCase(localName)) {
			state = descriptionTag;
		} else if ("isenable".equalsIgnoreCase(localName)) {
			state = isenableTag;
		} else if ("title".equalsIgnoreCase(localName)) {
			state = titleTag;
		} else if ("usedDiscountId".equalsIgnoreCase(localName)) {
			state = usedDiscountIdTag;
		} else if ("cancelable".equalsIgnoreCase(localName)) {
			state = cancelableTag;
		} else if ("minpoint".equalsIgnoreCase(localName)) {
			state = minpointTag;
		} else if ("maxpoint".equalsIgnoreCase(localName)) {
			state = maxpointTag;
		}else {
			state = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);

		text.append(value);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// These are three separate ifs, not else-ifs, and the switch below still runs when a
		// container closes. By then state is normally 0 from the last child's close, so no field
		// is overwritten.
		if ("discount".equalsIgnoreCase(localName)) {
			discountFeed.addItem(discount);
		}if("pointDiscount".equalsIgnoreCase(localName)){
			discountFeed.setPointDiscount(pointDiscount);
			inPointDiscount=false;
		}if("carddiscount".equalsIgnoreCase(localName)){
			inCardDiscount=false;
		}
		switch (state) {
		case idTag:
			if(inPointDiscount){
				pointDiscount.setId(StringUtils.trimAllWhitespace(text.toString()));
			}else{
				discount.setId(StringUtils.trimAllWhitespace(text.toString()));
			}
			state = 0;
			break;

		case descriptionTag:
			if(inPointDiscount){
				pointDiscount.setDescription(text.toString().trim());
			}else{
				discount.setDescription(text.toString().trim());
			}
			state = 0;
			break;
		case isenableTag:
			// The card-discount check comes first, so inside carddiscount the value goes to the
			// feed even if inPointDiscount is also set.
			if(inCardDiscount){
				discountFeed.setCardDiscount(StringUtils.trimAllWhitespace(text.toString()));
			}else if(inPointDiscount){
				pointDiscount.setIsenable(StringUtils.trimAllWhitespace(text.toString()));
			}else{
				discount.setIsenable(StringUtils.trimAllWhitespace(text.toString()));
			}
			state = 0;
			break;
		case titleTag:
			if(inPointDiscount){
				pointDiscount.setTitle(text.toString().trim());
			}else{
				discount.setTitle(text.toString().trim());
			}
			state = 0;
			break;
		case usedDiscountIdTag:
			if(inPointDiscount){
				pointDiscount.setUseDiscountId(StringUtils.trimAllWhitespace(text.toString()));
			}else{
				discount.usedDiscountId = StringUtils.trimAllWhitespace(text
						.toString());
			}
			state = 0;
			break;
		case cancelableTag:
			if(inPointDiscount){
				pointDiscount.setCancelable(StringUtils.trimAllWhitespace(text.toString()));
			}else{
				discount.setCancelable(StringUtils.trimAllWhitespace(text
						.toString()));
			}
			state = 0;
			break;
		// minpoint and maxpoint belong only to PointDiscount, so they are written there whatever
		// the flags say.
		case minpointTag:
			pointDiscount.setMinpoint(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		case maxpointTag:
			pointDiscount.setMaxpoint(StringUtils.trimAllWhitespace(text.toString()));
			state = 0;
			break;
		// Container closes and unknown tags leave state unchanged; the next startElement sets it
		// again.
		default:
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}
}
