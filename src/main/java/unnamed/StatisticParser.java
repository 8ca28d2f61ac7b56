/*
 * SAX handler that fills a StatisticFeed from XML. Code and error text go to the feed. Result and
 * msg text go to a Statistic, which is handed to the feed when each result element ends.
 * startElement resets the buffer and sets an int state from the local name, characters appends,
 * and endElement stores by that state before checking the closing tag name.
 */
package unnamed;

import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Statistic;
import com.calrevex.xml.model.StatisticFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatisticParser extends FeedHandler {
	private Statistic statistic;

	private StatisticFeed statisticFeed;

	/**
	 * -1 marks code, -2 error, 1 result, 2 msg and 0 nothing to store.
	 */
	private int currentElement = 0;

	private final int resultTag = 1;

	private final int msgTag = 2;
	
	private StringBuffer text = new StringBuffer();
	public StatisticParser() {
	}

	public void startDocument() throws SAXException {
		statistic = new Statistic();
		statisticFeed = new StatisticFeed();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("result".equals(localName)) {
			// Each result element starts a new Statistic, so every object passed to setStatistic
			// is separate.
			statistic = new Statistic();
			currentElement = resultTag;
		} else if ("code".equals(localName)) {
			currentElement = -1;
		} else if ("error".equals(localName)) {
			currentElement = -2;
		} else if ("msg".equals(localName)) {
			currentElement = msgTag;
		} else {
			currentElement = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		text.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (currentElement) {
		case -2:
			// Code and error reset the state to 0 after storing. Result and msg keep it, so an
			// enclosing end tag with no start tag in between stores their text again.
			statisticFeed.error = StringUtils.trimForFront(text.toString());
			currentElement = 0;
			break;
		case -1:
			statisticFeed.code = StringUtils.trimForFront(text.toString());
			currentElement = 0;
			break;
		case resultTag:
			statistic.result = text.toString().trim();
			break;
		// A msg outside any result writes to the Statistic from startDocument or from the last
		// result.
		case msgTag:
			statistic.msg = text.toString().trim();
			break;
		default:
			currentElement = 0;
			break;
		}
		// Runs after the switch, so the result text is already on statistic when it reaches the
		// feed.
		if ("result".equals(localName)) {
			statisticFeed.setStatistic(statistic);
		}
	}

	@Override
	public Feed getFeed() {
		return statisticFeed;
	}

}
