/*
 * Builds one MovieNewsFeed from SAX events. startDocument makes the feed, each element start
 * clears the text buffer and a news start opens a new MovieNews, and endElement puts the trimmed
 * text into the feed or the open item. A closing news appends the item and clears it, so later
 * field tags with no open news are ignored.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieNewsFeed;
import com.calrevex.xml.model.MovieNews;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Movie news list (m:news.newsList) and news detail: each <news> becomes a MovieNews, its child
 * elements named like its fields.
 */
public class GoodsListFeedHandler extends FeedHandler {

	private MovieNewsFeed feed;
	private MovieNews item;
	/**
	 * Collects every chunk passed to characters, since one text node can be split across several
	 * calls.
	 */
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new MovieNewsFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared on every start, so an element with children ends holding only the text after its
		// last child; the item fields here are leaf elements.
		text = new StringBuffer();
		if ("news".equals(localName)) {
			item = new MovieNews();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = text.toString().trim();
		// code and error come first, so they reach the feed even inside a news element and never
		// fill an item field.
		if ("news".equals(localName)) {
			feed.addItem(item);
			item = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if (item != null && "id".equals(localName)) {
			item.id = value;
		} else if (item != null && "logo".equals(localName)) {
			item.logo = value;
		} else if (item != null && "smalllogo".equals(localName)) {
			item.smalllogo = value;
		} else if (item != null && "title".equals(localName)) {
			item.title = value;
		} else if (item != null && "summary".equals(localName)) {
			item.summary = value;
		} else if (item != null && "category".equals(localName)) {
			item.category = value;
		} else if (item != null && "addtime".equals(localName)) {
			item.addtime = value;
		} else if (item != null && "content".equals(localName)) {
			item.content = value;
		} else if (item != null && "tag".equals(localName)) {
			item.tag = value;
		} else if (item != null && "relatedid".equals(localName)) {
			item.relatedid = value;
		} else if (item != null && "categoryid".equals(localName)) {
			item.categoryid = value;
		} else if (item != null && "newslabel".equals(localName)) {
			item.newslabel = value;
		} else if (item != null && "author".equals(localName)) {
			item.author = value;
		} else if (item != null && "citycode".equals(localName)) {
			item.citycode = value;
		} else if (item != null && "clickedtimes".equals(localName)) {
			item.clickedtimes = value;
		} else if (item != null && "linksource".equals(localName)) {
			item.linksource = value;
		}
	}
}
