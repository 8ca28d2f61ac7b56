/*
 * Builds one HotMovieFeed from SAX events. startDocument makes the feed, each element start clears
 * the text buffer and a movie start opens a new HotMovie, and endElement stores the trimmed text.
 * A closing movie appends the item and clears it; code and error go to the feed; other tags fill
 * HotMovie fields, some under other names such as actors into actor.
 */
package unnamed;

import com.calrevex.util.DateUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.HotMovie;
import com.calrevex.xml.model.HotMovieFeed;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Movies now showing (m:movie.getCurHotMovies): each <movie> becomes a HotMovie. Like the
 * upcoming list, the logo gets the gallery image parameters and logo2list the list ones, and
 * gcedition fills edition.
 */
public class MovieListHandler extends FeedHandler {

	private HotMovieFeed feed;
	private HotMovie movie;
	/**
	 * Text of the current element, appended chunk by chunk in characters and cleared at each
	 * element start.
	 */
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new HotMovieFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("movie".equals(localName)) {
			movie = new HotMovie();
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
			// Field tags outside an open movie are ignored.
			return;
		} else if ("movieid".equals(localName)) {
			movie.movieId = value;
		} else if ("moviename".equals(localName)) {
			movie.movieName = value;
		} else if ("generalmark".equals(localName)) {
			movie.generalMark = value;
		} else if ("logo".equals(localName)) {
			// The list image is built from the raw logo before the gallery parameters are added.
			movie.logo2list = value + ImageParamUtils.getHomePageMovieArg() + "&r=c";
			// Both values are built from the same raw text: logo "a.jpg" gives logo2list "a.jpg"
			// plus the home page argument plus "&r=c", and logo "a.jpg" plus the gallery argument
			// plus "&r=c".
			movie.logo = value + ImageParamUtils.getGalleryPicArg() + "&r=c";
		} else if ("director".equals(localName)) {
			movie.director = value;
		} else if ("actors".equals(localName)) {
			movie.actor = value;
		} else if ("gcedition".equals(localName)) {
			movie.edition = value;
		} else if ("highlight".equals(localName)) {
			movie.highlight = value;
		} else if ("countdes".equals(localName)) {
			movie.countdes = value;
		} else if ("boughtcount".equals(localName)) {
			movie.boughtcount = value;
		} else if ("diffRelease".equalsIgnoreCase(localName)) {
			// Matched ignoring case, unlike every other tag here, so diffrelease or DIFFRELEASE
			// also fill this field.
			movie.diffRelease = value;
		} else if ("presell".equals(localName)) {
			movie.presell = value;
		} else if ("videoid".equals(localName)) {
			movie.videoid = value;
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
