/*
 * Builds one MovieFeed from SAX events. startDocument makes the feed, each element start clears
 * the text buffer and a movie start opens a new Movie, and endElement stores the trimmed text. A
 * closing movie appends the open Movie and clears it; code and error go to the feed; other tags
 * fill Movie fields, and releasedate becomes milliseconds.
 */
package unnamed;

import com.calrevex.util.DateUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieFeed;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Plain movie lists (movies of a cinema, my movies, movies with plays, movie lookups): each
 * <movie> becomes a Movie, its child elements named like Movie's fields in lower case.
 */
public class MovieFeedHandler extends FeedHandler {

	private MovieFeed feed;
	private Movie movie;
	/**
	 * Text of the current element, appended chunk by chunk in characters.
	 */
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new MovieFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared on every start, so an element with children ends with only the text after its
		// last child; the Movie fields are leaf elements.
		text = new StringBuffer();
		if ("movie".equals(localName)) {
			movie = new Movie();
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
		if ("movie".equals(localName)) {
			feed.addItem(movie);
			movie = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if (movie == null) {
			return;
		} else if ("movieid".equals(localName)) {
			movie.movieid = value;
		} else if ("moviename".equals(localName)) {
			// Tags are lower case but some fields are camel case: moviename fills movieName,
			// generalmark fills generalMark.
			movie.movieName = value;
		} else if ("generalmark".equals(localName)) {
			movie.generalMark = value;
		} else if ("director".equals(localName)) {
			movie.director = value;
		} else if ("actors".equals(localName)) {
			movie.actors = value;
		} else if ("length".equals(localName)) {
			movie.length = value;
		} else if ("logo".equals(localName)) {
			movie.logo = value;
		} else if ("boughtcount".equals(localName)) {
			movie.boughtcount = value;
		} else if ("gcedition".equals(localName)) {
			movie.gcedition = value;
		} else if ("highlight".equals(localName)) {
			movie.highlight = value;
		} else if ("playtimes".equals(localName)) {
			movie.playtimes = value;
		} else if ("language".equals(localName)) {
			movie.language = value;
		} else if ("state".equals(localName)) {
			movie.state = value;
		} else if ("type".equals(localName)) {
			movie.type = value;
		} else if ("rank".equals(localName)) {
			movie.rank = value;
		} else if ("releasedate".equals(localName)) {
			// A blank date keeps 0; otherwise it must read "yyyy-MM-dd HH:mm:ss".
			if (StringUtils.isNotBlank(value)) {
				Date date = DateUtil.parseDate(value, "yyyy-MM-dd HH:mm:ss");
				// Stored as milliseconds since the epoch.
				movie.releasedate = date.getTime();
			}
		}
	}
}
