/*
 * Collects Cinema objects from a SAX parse of a cinema list XML response into a CinemaFeed,
 * together with the feed's code and error. startElement resets the text buffer, creates the feed
 * on cinemaList and a new Cinema on each cinema element, and records the opened field in
 * currentTag. characters appends text, and endElement copies that text into the matching field,
 * adding the Cinema to the feed when cinema closes. With no startDocument override, feed exists
 * only after cinemaList, code or error has opened, and getFeed returns null on a fresh handler
 * until then.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CinemaListHandler extends FeedHandler {
	private StringBuffer textBuffer;
	private Cinema cinema;
	private CinemaFeed feed;
	/**
	 * Stays set after a field closes, except after code and error, so a later end tag that opens
	 * no field of its own reruns the last field's case.
	 */
	private int currentTag = 0;
	private final int cinemaIdTag = 1;
	private final int cinemaNameTag = 2;
	private final int scoreTag = 3;
	private final int addressTag = 4;
	private final int pointXTag = 5;
	private final int pointYTag = 6;
	private final int bookingTag = 7;
	private final int transportTag = 8;
	/**
	 * There is no code 9; the values only need to be distinct for the switch.
	 */
	private final int logoTag = 10;
	private final int clickedTimesTag = 11;
	private final int codeTag = 12;
	private final int errorTag = 13;
	private final int playItemCountTag = 14;
	private final int priceInfoTag = 15;
	private final int playMovieCountTag = 16;
	private final int hasBeenToTag = 17;
	private final int popcornTag = 18;
	private final int countDesTag = 19;

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);		
		textBuffer.append(s);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("cinema".equals(localName)) {
			// Adds the Cinema built since the matching cinema start tag; a field with no element
			// in the XML keeps the value a new Cinema has.
			feed.addItem(cinema);
		} else {
			switch (currentTag) {
			case cinemaIdTag:
				cinema.cinemaId = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case cinemaNameTag:
				cinema.cinemaName = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case scoreTag:
				cinema.score = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case addressTag:
				cinema.address = textBuffer.toString().trim();
				break;
			case pointXTag:
				// The text is trimmed and passed through null2Zero; parseDouble throws
				// NumberFormatException out of endElement for text that is still not numeric.
				cinema.pointX = Double.parseDouble(StringUtils.null2Zero(textBuffer.toString().trim()));
				break;
			case pointYTag:
				cinema.pointY = Double.parseDouble(StringUtils.null2Zero(textBuffer.toString().trim()));
				break;
			case bookingTag:
				cinema.booking = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case transportTag:
				cinema.transport = textBuffer.toString().trim();
				break;
			case logoTag:
				cinema.logo = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case clickedTimesTag:
				cinema.clickedtimes = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case codeTag:
				((CinemaFeed) feed).code = StringUtils.trimAllWhitespace(textBuffer.toString());
				// Clearing currentTag here stops a later end tag that opens no field of its own
				// from running this case again.
				currentTag = 0;
				break;
			case errorTag:
				((CinemaFeed) feed).error = StringUtils.trimAllWhitespace(textBuffer.toString());
				currentTag = 0;
				break;
			case playItemCountTag:
				cinema.playitemcount = textBuffer.toString().trim();
				break;
			case priceInfoTag:
				cinema.priceinfo = textBuffer.toString().trim();
				break;
			case playMovieCountTag:
				cinema.playmoviecount = textBuffer.toString().trim();
				break;
			case hasBeenToTag:
				cinema.hasBeenTo = textBuffer.toString().trim();
				break;
			case popcornTag:
				cinema.popcorn = textBuffer.toString().trim();
				break;
			case countDesTag:
				cinema.countdes = textBuffer.toString().trim();
				break;
			// Reached only when currentTag is 0, since every code set in startElement has a case.
			default:
				currentTag = 0;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		textBuffer = new StringBuffer();
		// A cinemaList start replaces any feed made earlier, so a code or error stored before it
		// is dropped.
		if ("cinemaList".equals(localName)) {
			feed = new CinemaFeed();
		} else if ("cinema".equals(localName)) {
			cinema = new Cinema();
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
		} else if ("clickedtimes".equals(localName)) {
			currentTag = clickedTimesTag;
		} else if ("code".equals(localName)) {
			// Creating the feed on demand lets code and error be stored when no cinemaList element
			// has opened before them.
			if (feed == null) {
				feed = new CinemaFeed();
			}
			currentTag = codeTag;
		} else if ("error".equals(localName)) {
			if (feed == null) {
				feed = new CinemaFeed();
			}
			currentTag = errorTag;
		} else if ("priceinfo".equalsIgnoreCase(localName)) {
			currentTag = priceInfoTag;
		} else if ("playitemcount".equalsIgnoreCase(localName)) {
			currentTag = playItemCountTag;
		} else if ("playmoviecount".equalsIgnoreCase(localName)) {
			currentTag = playMovieCountTag;
		} else if ("myCinema".equalsIgnoreCase(localName)) {
			currentTag = hasBeenToTag;
		} else if ("popcorn".equalsIgnoreCase(localName)) {
			currentTag = popcornTag;
		} else if ("countdes".equalsIgnoreCase(localName)) {
			currentTag = countDesTag;
		} else {
			currentTag = 0;
		}

	}

}
