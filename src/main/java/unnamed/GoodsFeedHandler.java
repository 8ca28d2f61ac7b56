/*
 * Builds a GoodsFeed from SAX events, with one Goods for each goods element. startDocument creates
 * the feed. startElement clears the text buffer and picks a state from the element's local name.
 * characters collects text. endElement either adds the finished Goods to the feed or stores the
 * trimmed buffer in the field that the state selects.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoodsFeedHandler extends FeedHandler{
	private GoodsFeed goodsFeed;
	private Goods goods;
	private StringBuffer textBuffer;
	
	/**
	 * These values only need to be distinct. Because they are final and set from constants,
	 * endElement can use them as case labels.
	 */
	private final int goodsState = 21;
	private final int goodsIdState = 22;
	private final int goodsNameState = 23;
	private final int summaryState = 24;		
	private final int logoState = 25;
	private final int descriptionState = 26;
	private final int oriPriceState = 27;
	private final int unitPriceState = 28;
	private final int maxBuyState = 29;
	private final int relatedIdState = 30; 
	private final int formInputState = 31;
	
	/**
	 * Written by startElement and read by endElement; 0 means no field is being read.
	 */
	private int state = 0;
	
	@Override 
	public Feed getFeed() {
		
		return goodsFeed;
	}
	
	public void startDocument() throws SAXException {
		goodsFeed = new GoodsFeed();
	}
	 
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// Clear the text buffer
		textBuffer = new StringBuffer();
		
		// Names are matched case-sensitively, so formInput keeps its capital I. Field elements
		// must lie inside a goods element, because only a goods start tag creates the Goods they
		// fill.
		if ("goods".equals(localName)) {
			state = goodsState;
			goods = new Goods();
		} else if ("goodsid".equals(localName)) {
			state = goodsIdState;
		} else if ("goodsname".equals(localName)) {
			state = goodsNameState;
		} else if ("summary".equals(localName)) {
			state = summaryState;
		} else if ("logo".equals(localName)) {
			state = logoState;
		} else if ("description".equals(localName)) {
			state = descriptionState;
		} else if ("oriprice".equals(localName)) {
			state = oriPriceState;
		} else if ("price".equals(localName)) {
			state = unitPriceState;
		} else if ("maxbuy".equals(localName)) {
			state = maxBuyState;
		} else if ("relatedid".equals(localName)) {
			state = relatedIdState;
		} else if ("formInput".equals(localName)) {
			state = formInputState;
		} else {
			state = 0;
		}
	}
	
	/**
	 * SAX may split one element's text across several calls, so each piece is appended to the
	 * buffer.
	 */
	public void characters(char[] chars, int start, int length)
		throws SAXException {
		
		String text = new String(chars, start, length);
		textBuffer.append(text);
	}
	
	public void endElement(String uri, String localName, String qName) 
		throws SAXException {
		
		if ("goods".equals(localName)) {
			goodsFeed.addItem(goods);
		} else {
			// State is not cleared after a field is stored. An end tag reached with no start tag
			// in between therefore stores the buffer, which now also holds the text after the
			// field, into that field again.
			switch (state) {
				case goodsIdState:
					goods.goodsId = textBuffer.toString().trim();
					break;
				case goodsNameState:
					goods.goodsName = textBuffer.toString().trim();
					break;
				case summaryState:
					goods.shortName = textBuffer.toString().trim();
					break;
				case logoState:
					goods.logo = textBuffer.toString().trim();
					break;
				case descriptionState:
					goods.description = textBuffer.toString().trim();
					break;
				case oriPriceState:
					goods.oriPrice = textBuffer.toString().trim();
					break;
				case unitPriceState:
					goods.unitPrice = textBuffer.toString().trim();
					break;
				case maxBuyState:
					goods.maxBuy = textBuffer.toString().trim();
					break;
				case relatedIdState:
					goods.relatedid = textBuffer.toString().trim();
					break;
				case formInputState:
					goods.formInput = textBuffer.toString().trim();
					break;
				// States without a field, such as 0 for unknown elements, store nothing.
				default:
					state = 0;
			}
		}
	}
}
