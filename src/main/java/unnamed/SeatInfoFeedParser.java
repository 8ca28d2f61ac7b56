/*
 * SAX handler that builds a SeatInfoFeed of show, seat-row and optional goods data from XML.
 * startElement clears the text buffer and maps the element's local name to an int state.
 * characters then gathers the text, and endElement stores it trimmed into the field that state
 * selects. Each row gets a fresh SeatInfo, which is added to the feed at its end tag. Elements
 * inside optionalGoodsList fill Goods objects, which collect in a GoodsFeed attached to the feed
 * when the list closes. startDocument must run first so that seatInfoFeed and currentSeatInfo
 * exist.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.LoveSeat;
import com.calrevex.xml.model.SeatInfo;
import com.calrevex.xml.model.SeatInfoFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SeatInfoFeedParser extends FeedHandler{

	/**
	 * Created at each optionalGoodsList start tag, and only filled while inOptionalGoods is true.
	 */
	private GoodsFeed goodsFeed;
	
	private Goods currentGoods;
	
	private SeatInfoFeed seatInfoFeed;
	
	private SeatInfo currentSeatInfo;

	/**
	 * States serve as switch case labels, so they must stay final with constant initializers and
	 * be pairwise distinct; 0 means nothing to store. States 1 to 16 set feed or row fields and
	 * reset the state to 0 after storing.
	 */
	private final int mpIdState = 1;
	
	private final int lineNumState = 2;
	
	private final int rankNumState = 3;
	
	private final int costPriceState = 4;
	
	private final int gewaPriceState = 5;
	
	private final int rowNumState = 6;
	
	private final int rowIdState = 7;
	
	private final int columnsState = 8;
	
	private final int languageState = 9;
	
	private final int editionState = 10;
	
	private final int roomNameState = 11;
	
	private final int playTimeState = 12;
	
	private final int cardTypeState = 13;
	
	private final int remarkState = 14;
	
	private final int codeState = 15;
	
	private final int errorState = 16;
	
	/**
	 * States 17 to 24 fill feed fields outside optionalGoodsList. Unlike 1 to 16, they are not
	 * reset after storing and stay set until the next start tag.
	 */
	private final int goodsNameTagState = 17;
	
	private final int shortNameTagState = 18;
	
	private final int descriptionTagState = 19;
	
	private final int unitPriceTagState = 20;
	
	private final int rateInfoState = 21;
	
	private final int loveSeatListState = 22;
	
	private final int seatState = 23;
	
	private final int serviceFeeState = 24;
	
	/**
	 * Feed-level identity states, with cacheSeatState below in the same group. The values only
	 * need to be distinct, so the gap after 24 has no effect.
	 */
	private final int cinemaIdState = 50;
	
	private final int cinemaNameState = 51;

	private final int movieNameState = 52;
	
	private final int movieIdState = 53;

	/**
	 * States 31 to 40 are chosen only inside optionalGoodsList and write to currentGoods.
	 */
	private final int goodsState = 31;
	
	private final int goodsIdState = 32;
	
	private final int goodsNameState = 33;
	
	private final int shortNameState = 34;
	
	private final int logoState = 35;
	
	private final int goodsDescriptionState = 36;
	
	private final int oriPriceState = 37;
	
	private final int goodsUnitPriceState = 38;
	
	private final int maxBuyState = 39;
	
	private final int summaryState = 40;
	
	private final int cacheSeatState = 60;
	
	/**
	 * True from the optionalGoodsList start tag to its end tag. It decides whether goodsname,
	 * shortname, description and unitprice fill the current Goods or the feed. It also decides
	 * whether goods, goodsid, logo, oriprice, maxbuy and summary are read at all.
	 */
	private boolean inOptionalGoods = false;

	// 状态
	private int currentState = 0;
	// 临时缓存
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return seatInfoFeed;
	}

	/**
	 * SAX may split one element's text over several calls. Appending keeps every chunk until the
	 * next startElement clears the buffer.
	 */
	public void characters(char[] arg0, int arg1, int arg2) throws SAXException {
		String str = new String(arg0, arg1, arg2);
		text.append(str);
	}

	public void endDocument() throws SAXException {
	}

	/**
	 * arg1 is the local name. The row, goods and optionalGoodsList checks test the closing tag
	 * itself, so they act whatever state is current.
	 */
	public void endElement(String arg0, String arg1, String arg2)
			throws SAXException {
		if (arg1.equals("row")) {
			seatInfoFeed.addItem(currentSeatInfo);
		}
		if( arg1.equals("goods") && inOptionalGoods){
			goodsFeed.addItem(currentGoods);
		}
		// Closing optionalGoodsList attaches the collected goods and skips the state switch for
		// this tag.
		if( arg1.equals("optionalGoodsList")){
			((SeatInfoFeed)seatInfoFeed).optionalGoods = goodsFeed;
			inOptionalGoods = false;
		}else{
			switch (currentState) {
			// Numeric states pass the trimmed text through StringUtils.null2Zero before parsing.
			// Text that is still not a number makes parseLong or parseInt throw
			// NumberFormatException out of the parse.
			case mpIdState:
				((SeatInfoFeed) seatInfoFeed).mpId = Long.parseLong(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case lineNumState:
				((SeatInfoFeed) seatInfoFeed).lineNum = Integer.parseInt(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case rankNumState:
				((SeatInfoFeed) seatInfoFeed).rankNum = Integer.parseInt(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case costPriceState:
				((SeatInfoFeed) seatInfoFeed).costPrice = Integer.parseInt(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case gewaPriceState:
				((SeatInfoFeed) seatInfoFeed).gewaPrice = Integer.parseInt(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case rowNumState:
				currentSeatInfo.rowNum = Integer.parseInt(StringUtils.null2Zero(text.toString().trim()));
				currentState = 0;
				break;
			case rowIdState:
				currentSeatInfo.rowId = text.toString().trim();
				currentState = 0;
				break;
			case columnsState:
				currentSeatInfo.columns = text.toString().trim();
				currentState = 0;
				break;
			case languageState:
				((SeatInfoFeed) seatInfoFeed).language = text.toString().trim();
				currentState = 0;
				break;
			case editionState:
				((SeatInfoFeed) seatInfoFeed).edition = text.toString().trim();
				currentState = 0;
				break;
			case roomNameState:
				((SeatInfoFeed) seatInfoFeed).roomname = text.toString().trim();
				currentState = 0;
				break;
			case playTimeState:
				((SeatInfoFeed) seatInfoFeed).playtime = text.toString().trim();
				currentState = 0;
				break;
			case cardTypeState:
				((SeatInfoFeed) seatInfoFeed).cardType = text.toString().trim();
				currentState = 0;
				break;
			case remarkState:
				((SeatInfoFeed) seatInfoFeed).remark = text.toString().trim();
				currentState = 0;
				break;
			case codeState:
				((SeatInfoFeed) seatInfoFeed).code = text.toString().trim();
				currentState = 0;
				break;
			case errorState:
				((SeatInfoFeed) seatInfoFeed).error = text.toString().trim();
				currentState = 0;	
				break;
			// From here on, cases keep currentState. If an enclosing element closes with no start
			// tag in between, the buffer is stored again; it still holds the child's text plus
			// trailing whitespace, which trim removes.
			case goodsNameTagState:
				((SeatInfoFeed) seatInfoFeed).goodsname = text.toString().trim();
				break;
			case shortNameTagState:
				((SeatInfoFeed) seatInfoFeed).shortname = text.toString().trim();
				break;
			case descriptionTagState:
				((SeatInfoFeed) seatInfoFeed).description = text.toString().trim();
				break;
			case unitPriceTagState:
				((SeatInfoFeed) seatInfoFeed).unitprice = text.toString().trim();
				break;
			case rateInfoState:
				((SeatInfoFeed) seatInfoFeed).rateinfo = text.toString().trim();
				break;
			// Writes into the LoveSeat created at the loveSeatList start tag, so seat must come
			// after loveSeatList.
			case seatState:
				((SeatInfoFeed) seatInfoFeed).loveSeat.seat = text.toString().trim();
				break;
			case serviceFeeState:
				((SeatInfoFeed) seatInfoFeed).servicefee = text.toString().trim();
				break;
			
			/**
			 * 选座备选商品
			 */
			case goodsState:
				goodsFeed.addItem(currentGoods);
				break;
			case goodsIdState:
				// Writes to the currentGoods created at the goods start tag; that object exists
				// only once a goods element has started inside the list.
				currentGoods.goodsId = text.toString().trim();
				break;
			case goodsNameState:
				currentGoods.goodsName = text.toString().trim();
				break;
			case shortNameState:
				currentGoods.shortName = text.toString().trim();
				break;
			case logoState:
				currentGoods.logo = text.toString().trim();
				break;
			case goodsDescriptionState:
				currentGoods.description = text.toString().trim();
				break;
			case oriPriceState:
				currentGoods.oriPrice = text.toString().trim();
				break;
			case goodsUnitPriceState:
				currentGoods.unitPrice = text.toString().trim();
				break;
			case maxBuyState:
				currentGoods.maxBuy = text.toString().trim();
				break;
			case summaryState:
				currentGoods.summary = text.toString().trim();
				break;
			// Cinema, movie and cacheseat values go straight to the feed whether or not
			// inOptionalGoods is set.
			case cinemaIdState:
				seatInfoFeed.cinemaid = text.toString().trim();
				break;
			case cinemaNameState:
				seatInfoFeed.cinemaname = text.toString().trim();
				break;
			case movieNameState:
				seatInfoFeed.moviename = text.toString().trim();
				break;
			case movieIdState:
				seatInfoFeed.movieid = text.toString().trim();
				break;
			case cacheSeatState:
				seatInfoFeed.cacheseat = text.toString().trim();
				break;
			// Unmatched states, including 0 and loveSeatListState, store nothing.
			default:
				currentState = 0;
				break;
			}
		}
	}

	/**
	 * Gives each parse a new feed and a first SeatInfo, so a row field read before any row tag
	 * still has an object to fill.
	 */
	public void startDocument() throws SAXException {
		seatInfoFeed = new SeatInfoFeed();
		currentSeatInfo = new SeatInfo();
	}

	public void startElement(String arg0, String arg1, String arg2,
			Attributes arg3) throws SAXException {
		// Clearing here means endElement sees only text after the latest start tag, which for a
		// leaf element is its own value.
		text = new StringBuffer();
		if (arg1.equals("data")) {
			currentState = 0;
		} else if (arg1.equals("row")) {
			// A new SeatInfo per row keeps rows already added to the feed from being overwritten.
			currentSeatInfo = new SeatInfo();
		} else if (arg1.equals("mpid")) {
			currentState = mpIdState;
		} else if (arg1.equals("linenum")) {
			currentState = lineNumState;
		} else if (arg1.equals("ranknum")) {
			currentState = rankNumState;
		} else if (arg1.equals("costprice")) {
			currentState = costPriceState;
		} else if (arg1.equals("gewaprice")) {
			currentState = gewaPriceState;
		} else if (arg1.equals("rownum")) {
			currentState = rowNumState;
		} else if (arg1.equals("rowid")) {
			currentState = rowIdState;
		} else if (arg1.equals("columns")) {
			currentState = columnsState;
		} else if (arg1.equals("language")) {
			currentState = languageState;
		} else if (arg1.equals("edition")) {
			currentState = editionState;
		} else if (arg1.equals("roomname")) {
			currentState = roomNameState;
		} else if (arg1.equals("playtime")) {
			currentState = playTimeState;
		} else if ("cardtype".equalsIgnoreCase(arg1)) {
			currentState = cardTypeState;
		} else if ("remark".equalsIgnoreCase(arg1)) {
			currentState = remarkState;
		} else if ("code".equalsIgnoreCase(arg1)) {
			currentState = codeState;
		} else if ("error".equalsIgnoreCase(arg1)) {
			currentState = errorState;
		} else if ( "rateinfo".equalsIgnoreCase(arg1)) {
			currentState = rateInfoState;
		} else if ( "loveSeatList".equalsIgnoreCase(arg1)) {
			// Each loveSeatList replaces the feed's LoveSeat with a new one for later seat values.
			currentState = loveSeatListState;
			((SeatInfoFeed) seatInfoFeed).loveSeat = new LoveSeat();
		} else if ("seat".equalsIgnoreCase(arg1)) {
			currentState = seatState;
		} else if ("servicefee".equalsIgnoreCase(arg1)) {
			currentState = serviceFeeState;
			
			/**
			 * 选座备选商品
			 */
		} else if ("optionalGoodsList".equals(arg1) ) {
			// Starts a fresh GoodsFeed for this list, which replaces optionalGoods when the list
			// closes.
			goodsFeed = new GoodsFeed();
			inOptionalGoods = true;
		} else if( "goods".equals(arg1)) {
			// Outside optionalGoodsList, a goods element maps to state 0 and creates no Goods.
			if(inOptionalGoods){
				currentState = goodsState;
				currentGoods = new Goods();
			}else{
				currentState = 0;
			}
		} else if( "goodsid".equals(arg1)) {
			if(inOptionalGoods){
				currentState = goodsIdState;
			}else{
				currentState = 0;
			}
		} else if( "goodsname".equals(arg1)) {
			// This tag name means different things in two places: inside the goods list it fills
			// currentGoods, outside it fills the feed-level field.
			if(inOptionalGoods){
				currentState = goodsNameState;
			}else{
				currentState = goodsNameTagState;
			}
		} else if( "shortname".equals(arg1)) {
			if(inOptionalGoods){
				currentState = shortNameState;
			}else{
				currentState = shortNameTagState;
			}
		} else if( "logo".equals(arg1)) {
			if(inOptionalGoods){
				currentState = logoState;
			}else{
				currentState = 0;
			}
		} else if( "description".equals(arg1)) {
			if(inOptionalGoods){
				currentState = goodsDescriptionState;
			}else{
				currentState = descriptionTagState;
			}
		} else if( "oriprice".equals(arg1)) {
			if(inOptionalGoods){
				currentState = oriPriceState;
			}else{
				currentState = 0;
			}
		} else if( "unitprice".equals(arg1)) {
			if(inOptionalGoods){
				currentState = goodsUnitPriceState;
			}else{
				currentState = unitPriceTagState;
			}
		} else if( "maxbuy".equals(arg1)) {
			if(inOptionalGoods){
				currentState = maxBuyState;
			}else{
				currentState = 0;
			}
		} else if( "summary".equals(arg1)) {
			if(inOptionalGoods){
				currentState = summaryState;
			}else{
				currentState = 0;
			}
		} else if("cinemaid".equals(arg1)){
			currentState = cinemaIdState;
		}else if ("cinemaname".equals(arg1)){
			currentState = cinemaNameState;
		} else if("cacheseat".equals(arg1)){
			currentState = cacheSeatState;
		} else if("moviename".equals(arg1)){
			currentState = movieNameState;
		} else if("movieid".equals(arg1)){
			currentState = movieIdState;
		} else {
			// Any other element clears the state, so its end tag stores nothing.
			currentState = 0;
		}
	}

}
