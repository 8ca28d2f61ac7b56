/*
 * Builds a CinemaDetailFeed holding one CinemaDetail from a SAX parse of a cinema detail XML
 * response. startElement clears the shared text buffer and records in currentTag which known
 * element has opened, characters appends element text to that buffer, and endElement writes the
 * buffered text into the field that currentTag selects. startDocument must run before any element
 * so that feed and cinemaDetail exist. The JSON text of otherinfo is unpacked into several extra
 * CinemaDetail fields, and getFeed hands back the result once parsing ends.
 */
package unnamed;

import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.CinemaDetail;
import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.Feed;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CinemaDetailHandler extends FeedHandler {
	/**
	 * Replaced at every start tag, so it holds only the text read since the most recent opening
	 * tag, including whitespace that follows a closing tag.
	 */
	private StringBuffer textBuffer;
	private CinemaDetail cinemaDetail;
	private CinemaDetailFeed feed;
	/**
	 * Code of the last recognised element that opened, with 0 meaning none; it is not cleared when
	 * a field element closes, only by the next startElement.
	 */
	private int currentTag = 0;
	/**
	 * Codes run 1 to 21 for cinema fields and 30 and 31 for feed-level values; they only need to
	 * be distinct for the switch in endElement.
	 */
	private final int cinemaIdTag = 1;
	private final int cinemaNameTag = 2;
	private final int scoreTag = 3;
	private final int addressTag = 4;
	private final int pointXTag = 5;
	private final int pointYTag = 6;
	private final int bookingTag = 7;
	private final int transportTag = 8;
	private final int featureTag = 9;
	private final int logoTag = 10;
	private final int contactPhoneTag = 11;
	private final int isCollectTag = 12;
	private final int otherInfoTag = 13;
	private final int cinemaPictureTag = 14;
	private final int diaryIdTag = 15;
	private final int lineNameTag = 16;
	private final int stationNameTag = 17;
	private final int exitNumberTag = 18;
	private final int isRefundTag = 19;
	private final int characteristicTag = 20;
	private final int popcornTag = 21;
	private final int errorTag = 30;
	private final int codeTag = 31;

	/**
	 * Returns null on a fresh handler until startDocument has run.
	 */
	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		// startDocument creates fresh objects for each document, so a second parse with the same
		// handler does not add to the first result.
		feed = new CinemaDetailFeed();
		cinemaDetail = new CinemaDetail();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so the chunks are joined in the
		// buffer rather than assigned directly.
		String s = new String(ch, start, length);
		textBuffer.append(s);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Each closing cinema tag passes the current object to setCinemaDetail.
		if ("cinema".equals(localName)) {
			feed.setCinemaDetail(cinemaDetail);
		} else {
			// Any other end tag reuses currentTag, which may still be set from the last field. For
			// example, if the end tag of a wrapper follows directly after the address element
			// closes, the address case runs again on the address text plus the whitespace read
			// after it.
			switch (currentTag) {
			case cinemaIdTag:
				cinemaDetail.cinemaId = StringUtils.trimForFront(textBuffer.toString());
				break;
			case cinemaNameTag:
				cinemaDetail.cinemaName = StringUtils.trimForFront(textBuffer.toString());
				break;
			case scoreTag:
				cinemaDetail.score = StringUtils.trimForFront(textBuffer.toString());
				break;
			case addressTag:
				cinemaDetail.address = textBuffer.toString().trim();
				break;
			case pointXTag:
				// The text is trimmed and passed through null2Zero before parsing; parseDouble
				// throws NumberFormatException out of endElement for text that is still not a
				// number.
				cinemaDetail.pointX = Double.parseDouble(StringUtils.null2Zero(textBuffer.toString().trim()));
				break;
			case pointYTag:
				cinemaDetail.pointY = Double.parseDouble(StringUtils.null2Zero(textBuffer.toString().trim()));
				break;
			case bookingTag:
				cinemaDetail.booking = StringUtils.trimForFront(textBuffer.toString());
				break;
			case transportTag:
				cinemaDetail.transport = textBuffer.toString().trim();
				break;
			case featureTag:
				// feature keeps its text untrimmed, with leading and trailing whitespace included.
				cinemaDetail.feature = textBuffer.toString();
				break;
			case logoTag:
				// The cinema logo argument from ImageParamUtils is appended after whitespace has
				// been stripped from the path.
				cinemaDetail.logo = StringUtils.trimAllWhitespace(textBuffer.toString()) + ImageParamUtils.getCinemaLogoArg();
				break;
			case contactPhoneTag:
				cinemaDetail.contactphone = StringUtils.trimForFront(textBuffer.toString());
				break;
			case isCollectTag:
				cinemaDetail.iscollect = StringUtils.trimForFront(textBuffer.toString());
				break;
			case otherInfoTag:
				// otherinfo carries a JSON object whose keys fill several fields at once.
				parseOtherInfo(textBuffer.toString());
				break;
			case diaryIdTag:
				cinemaDetail.diaryid = textBuffer.toString().trim();
				break;
			case lineNameTag:
				cinemaDetail.linename = textBuffer.toString().trim();
				break;
			case stationNameTag:
				cinemaDetail.stationname = textBuffer.toString().trim();
				break;
			case exitNumberTag:
				cinemaDetail.exitnumber = textBuffer.toString().trim();
				break;
			case isRefundTag:
				cinemaDetail.isrefund = textBuffer.toString().trim();
				break;
			case characteristicTag:
				cinemaDetail.characteristic = textBuffer.toString().trim();
				break;
			case popcornTag:
				cinemaDetail.popcorn = textBuffer.toString().trim();
				break;
			case cinemaPictureTag:
				cinemaDetail.cinema_img = StringUtils.trimForFront(textBuffer.toString());
				break;
			// error and code are stored on the feed, not on cinemaDetail, so they are kept even
			// when no cinema element appears.
			case errorTag:
				((CinemaDetailFeed) feed).error = textBuffer.toString().trim();
				break;
			case codeTag:
				((CinemaDetailFeed) feed).code = textBuffer.toString().trim();
				break;
			// Reached only when currentTag is 0, because every non-zero code that startElement
			// sets has its own case.
			default:
				currentTag = 0;
			}
		}
	}

	// otherinfo 内容为 JSON 对象
	private void parseOtherInfo(String otherInfo) {
		// Each key is copied only when present, so an absent key leaves its field as it was. A
		// JSONException from parsing or from a getString call is printed and swallowed: fields set
		// before it keep their values and the remaining keys are skipped. For example, text that
		// does not start as a JSON object fails in the constructor and sets nothing.
		try {
			JSONObject jo = new JSONObject(otherInfo);
			// park, visacard, 3D and food are read with optString; the remaining keys are read
			// with getString.
			if (jo.has("park")) {
				cinemaDetail.stop_car_detail = jo.optString("park");
			}
			if (jo.has("visacard")) {
				cinemaDetail.unionpay_detail = jo.optString("visacard");
			}
			if (jo.has("3D")) {
				cinemaDetail.glasses_3d_money = jo.optString("3D");
			}
			if (jo.has("food"))
				cinemaDetail.food = jo.optString("food");
			if (jo.has("imax")) {
				cinemaDetail.imax = jo.getString("imax");
			}
			if (jo.has("child")) {
				cinemaDetail.child = jo.getString("child");
			}
			if (jo.has("restregion")) {
				cinemaDetail.restregion = jo.getString("restregion");
			}
			if (jo.has("pairseat")) {
				cinemaDetail.pairseat = jo.getString("pairseat");
			}
			if (jo.has("sale")) {
				cinemaDetail.sale = jo.getString("sale");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names up to cinemapicture are matched case-sensitively and those from diaryid on ignoring
	 * case; any other name, wrappers included, sets currentTag to 0.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Resetting the buffer here keeps text read before this tag, such as whitespace between
		// elements, out of this element's value.
		textBuffer = new StringBuffer();
		if ("cinema".equals(localName)) {
			// Each cinema start tag creates a new CinemaDetail that replaces the one made in
			// startDocument.
			cinemaDetail = new CinemaDetail();
		} else if ("cinemaid".equals(localName)) {
			currentTag = cinemaIdTag;
		} else if ("cinemaname".equals(localName)) {
			currentTag = cinemaNameTag;
		} else if ("generalmark".equals(localName)) {
			currentTag = scoreTag;
		} else if ("address".equals(localName)) {
			currentTag = addressTag;
		} else if ("pointx".equals(localName)) {
			currentTag = pointXTag;
		} else if ("pointy".equals(localName)) {
			currentTag = pointYTag;
		} else if ("booking".equals(localName)) {
			currentTag = bookingTag;
		} else if ("transport".equals(localName)) {
			currentTag = transportTag;
		} else if ("logo".equals(localName)) {
			currentTag = logoTag;
		} else if ("feature".equals(localName)) {
			currentTag = featureTag;
		} else if ("contactphone".equals(localName)) {
			currentTag = contactPhoneTag;
		} else if ("iscollect".equals(localName)) {
			currentTag = isCollectTag;
		} else if ("otherinfo".equals(localName)) {
			currentTag = otherInfoTag;
		} else if ("cinemapicture".equals(localName)) {
			currentTag = cinemaPictureTag;
		} else if ("diaryid".equalsIgnoreCase(localName)) {
			currentTag = diaryIdTag;
		} else if ("error".equalsIgnoreCase(localName)) {
			currentTag = errorTag;
		} else if ("code".equalsIgnoreCase(localName)) {
			currentTag = codeTag;
		} else if ("isrefund".equalsIgnoreCase(localName)) {
			currentTag = isRefundTag;
		} else if ("characteristic".equalsIgnoreCase(localName)) {
			currentTag = characteristicTag;
		} else if ("linename".equalsIgnoreCase(localName)) {
			currentTag = lineNameTag;
		} else if ("stationname".equalsIgnoreCase(localName)) {
			currentTag = stationNameTag;
		} else if ("exitnumber".equalsIgnoreCase(localName)) {
			currentTag = exitNumberTag;
		} else if ("popcorn".equalsIgnoreCase(localName)) {
			currentTag = popcornTag;
		} else {
			currentTag = 0;
		}

	}

}
