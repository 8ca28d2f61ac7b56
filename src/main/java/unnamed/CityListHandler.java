/*
 * Builds a CityFeed of City objects from a SAX parse of a city list grouped by province. Text is
 * gathered from each start tag to its end tag and copied into the field chosen by currentTag. Each
 * City is added when its city element closes and is tagged with the province name read most
 * recently.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.City;
import com.calrevex.xml.model.CityFeed;
import com.calrevex.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityListHandler extends FeedHandler {
	private StringBuffer textBuffer;
	private CityFeed feed;
	private City city;
	/**
	 * Province from the last provincename element that closed; it carries over to every following
	 * city until the next one. For example, provincename A, then two city elements, then
	 * provincename B and one city gives A, A, B.
	 */
	private String provinceName;
	private int currentTag = 0;// 当前tag标识
	private final int provinceNameTag = 3;
	private final int cityCodeTag = 4;
	private final int cityNameTag = 5;
	private final int shortNameTag = 6;

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		// city is replaced at each city start tag, so this object only receives fields read before
		// the first city element.
		city = new City();
		feed = new CityFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		textBuffer = new StringBuffer();
		if ("provincename".equals(localName)) {
			currentTag = provinceNameTag;
		} else if ("city".equals(localName)) {
			city = new City();
		} else if ("cityname".equals(localName)) {
			currentTag = cityNameTag;
		} else if ("citycode".equals(localName)) {
			currentTag = cityCodeTag;
		} else if ("shortname".equals(localName)) {
			currentTag = shortNameTag;
		} else {
			currentTag = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);
		textBuffer.append(s);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("city".equals(localName)) {
			// On a fresh handler, a city that closes before any provincename gets null here.
			city.provincename = provinceName;
			feed.addItem(city);
		} else {
			switch (currentTag) {
			case provinceNameTag:
				provinceName = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case cityNameTag:
				city.cityname = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case cityCodeTag:
				city.citycode = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			case shortNameTag:
				city.shortname = StringUtils.trimAllWhitespace(textBuffer.toString());
				break;
			default:
				currentTag = 0;
			}
		}
	}

}
