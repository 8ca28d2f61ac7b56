/*
 * Builds a PlayFeed from SAX events for a list of play items, where each play item can carry
 * goods. startElement empties the text buffer and sets state to the leaf field being read.
 * characters appends text to that buffer. endElement trims the buffer and stores it in the current
 * Play or Goods, chosen by state. Ending a playItem adds the current Play to the feed, and ending
 * a goods element attaches a feed holding the current Goods to that Play; getFeed returns the
 * result after parsing.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 场次和商品信息
 * 
 */
public class PlayFeedHandler extends FeedHandler {
	/**
	 * Holds the characters seen since the most recent start tag; it is replaced at each start tag
	 * and never at an end tag, so a leaf's end tag reads exactly its own content plus any
	 * whitespace that trim() then drops.
	 */
	private StringBuffer text;

	private Play play;

	private PlayFeed playFeed;

	private GoodsFeed goodsFeed;

	private Goods goods;

	/**
	 * Picks which field endElement writes, with 0 meaning none; it keeps its value across end tags
	 * and changes only at a listed start tag or in the switch default.
	 */
	private int state = 0;// 状态机

	/**
	 * These codes must stay final with constant initializers because endElement uses them as
	 * switch case labels, which require compile-time constants, and they must be distinct or the
	 * switch will not compile.
	 */
	private final int mpidTag = 1;

	private final int playTimeTag = 2;

	private final int languageTag = 3;

	private final int roomNameTag = 4;

	private final int priceTag = 5;

	private final int gewaPriceTag = 6;

	private final int remarkTag = 7;

	private final int seatStatusTag = 8;

	private final int editionTag = 9;

	private final int cinemaNameTag = 10;

	private final int movieNameTag = 11;

	private final int playWeekTag = 12;

	private final int playDateTag = 13;

	private final int ticketStatusTag = 14;

	private final int lengthTag = 15;

	private final int guestTag = 16;

	private final int roomTypeTag = 17;

	private final int openTypeTag = 18;

	private final int signTypeTag = 19;

	private final int seatAmountStatusTag = 20;

	/**
	 * No switch case uses goodsTag, because a goods end tag is handled before the switch is
	 * reached.
	 */
	private final int goodsTag = 21;

	private final int goodsIdTag = 22;

	private final int goodsNameTag = 23;

	private final int shortNameTag = 24;

	private final int logoTag = 25;

	private final int descriptionTag = 26;

	private final int oriPriceTag = 27;

	private final int unitPriceTag = 28;

	private final int maxBuyTag = 29;

	@Override
	public Feed getFeed() {
		return playFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		// New objects for each document keep a reused handler from carrying items over; this Play
		// only receives leaf tags that come before any playItem.
		play = new Play();
		playFeed = new PlayFeed();
	}

	// 开始解析到一个元素
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text = new StringBuffer();
		// Matching uses localName, which SAX fills only when namespace processing is on, and is
		// case-sensitive, so seatStatus and seatstatus are different tags.
		if ("playItemList".equals(localName)) {
			playFeed = new PlayFeed();
		} else if ("playItem".equals(localName)) {
			// Leaf tags that follow write into this Play until the next playItem start.
			play = new Play();
		} else if ("mpid".equals(localName)) {
			state = mpidTag;
		} else if ("playtime".equals(localName)) {
			state = playTimeTag;
		} else if ("language".equals(localName)) {
			state = languageTag;
		} else if ("roomname".equals(localName)) {
			state = roomNameTag;
		} else if ("price".equals(localName)) {
			state = priceTag;
		} else if ("gewaprice".equals(localName)) {
			state = gewaPriceTag;
		} else if ("ramark".equals(localName)) {
			state = remarkTag;
		} else if ("seatStatus".equals(localName)) {
			state = seatStatusTag;
		} else if ("edittion".equals(localName)) {
			state = editionTag;
		} else if ("length".equals(localName)) {
			state = lengthTag;
		} else if ("roomtype".equals(localName)) {
			state = roomTypeTag;
		} else if ("opentype".equals(localName)) {
			state = openTypeTag;
		} else if ("signtype".equals(localName)) {
			state = signTypeTag;
		} else if ("goods".equals(localName)) {
			// Each goods start tag creates a new GoodsFeed and a new Goods, and the goods leaf
			// tags after it fill that Goods.
			state = goodsTag;
			goodsFeed = new GoodsFeed();
			goods = new Goods();
		} else if ("goodsid".equals(localName)) {
			state = goodsIdTag;
		} else if ("goodsname".equals(localName)) {
			state = goodsNameTag;
		} else if ("shotname".equals(localName)) {
			state = shortNameTag;
		} else if ("logo".equals(localName)) {
			state = logoTag;
		} else if ("description".equals(localName)) {
			state = descriptionTag;
		} else if ("oriprice".equals(localName)) {
			state = oriPriceTag;
		} else if ("unitprice".equals(localName)) {
			state = unitPriceTag;
		} else if ("maxbuy".equals(localName)) {
			state = maxBuyTag;
		} else if ("cinemaname".equals(localName)) {
			state = cinemaNameTag;
		} else if ("moviename".equals(localName)) {
			state = movieNameTag;
		} else if ("playweek".equals(localName)) {
			state = playWeekTag;
		} else if ("playdate".equals(localName)) {
			state = playDateTag;
		} else if ("ticketstatus".equals(localName)) {
			state = ticketStatusTag;
		} else if ("guest".equals(localName)) {
			state = guestTag;
		} else if ("seatAmountStatus".equals(localName)) {
			state = seatAmountStatusTag;
		} else {
			// Any unlisted element sets state to 0, so its own end tag stores nothing.
			state = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so chunks are appended; "Cinema 1"
		// arriving as "Cine" and "ma 1" is still stored whole.
		String value = new String(ch, start, length);
		text.append(value);
	}

	// 用来标志当前的结束元素的
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// playItem and goods are checked before state because state still holds the last leaf read
		// inside them; after <price>40</price></playItem> it is still priceTag.
		if ("playItem".equals(localName)) {
			playFeed.addItem(play);
		} else if ("goods".equals(localName)) {
			goodsFeed.addItem(goods);
			// This assignment runs at every goods end, so when a playItem has several goods the
			// Play ends up holding the feed of the last one.
			play.goodsFeed = goodsFeed;
		} else {
			switch (state) {
			case mpidTag:
				// Every case trims surrounding whitespace, so <mpid> 12 </mpid> stores "12".
				play.id = text.toString().trim();
				break;
			case playTimeTag:
				play.playtime = text.toString().trim();
				break;
			case languageTag:
				play.language = text.toString().trim();
				break;
			case roomNameTag:
				play.playroom = text.toString().trim();
				break;
			case priceTag:
				play.price = text.toString().trim();
				break;
			case gewaPriceTag:
				play.gewaprice = text.toString().trim();
				break;
			case remarkTag:
				play.remark = text.toString().trim();
				break;
			case seatStatusTag:
				play.seatStatus = text.toString().trim();
				break;
			case editionTag:
				play.edittion = text.toString().trim();
				break;
			case cinemaNameTag:
				play.cineamName = text.toString().trim();
				break;
			case movieNameTag:
				play.movieName = text.toString().trim();
				break;
			case playWeekTag:
				play.playweek = text.toString().trim();
				break;
			case playDateTag:
				play.playdate = text.toString().trim();
				break;
			case ticketStatusTag:
				play.ticketstatus = text.toString().trim();
				break;
			case lengthTag:
				play.playlength = text.toString().trim();
				break;
			case guestTag:
				play.playguest = text.toString().trim();
				break;
			case seatAmountStatusTag:
				play.seatAmountStatus = text.toString().trim();
				break;
			case roomTypeTag:
				play.roomType = text.toString().trim();
				break;
			case openTypeTag:
				play.opentype = text.toString().trim();
				break;
			case signTypeTag:
				play.signtype = text.toString().trim();
				break;
			case goodsIdTag:
				goods.goodsId = text.toString().trim();
				break;
			case goodsNameTag:
				goods.goodsName = text.toString().trim();
				break;
			case shortNameTag:
				goods.shortName = text.toString().trim();
				break;
			case logoTag:
				goods.logo = text.toString().trim();
				break;
			case descriptionTag:
				goods.description = text.toString().trim();
				break;
			case oriPriceTag:
				goods.oriPrice = text.toString().trim();
				break;
			case unitPriceTag:
				goods.unitPrice = text.toString().trim();
				break;
			case maxBuyTag:
				goods.maxBuy = text.toString().trim();
				break;
			default:
				// Any state without a case, goodsTag included, stores nothing and resets to 0.
				state = 0;
			}
		}
	}
}
