/*
 * Builds one MovieVideoListFeed from SAX events. startDocument makes the feed, each element start
 * clears the text buffer and a video start opens a new MovieVideo, and endElement stores the
 * trimmed text. A closing video appends the item and clears it, and code and error fill the feed.
 */
package unnamed;

import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieVideoListFeed;
import com.calrevex.xml.model.MovieVideo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Trailers of a movie (m:movie.videoList): each <video> with videoid, movieid and img (its
 * still) becomes a MovieVideo.
 */
public class MovieTicketFeedHandler extends FeedHandler {

	private MovieVideoListFeed feed;
	private MovieVideo item;
	/**
	 * Text of the current element; characters may deliver it in several chunks, so they are
	 * appended.
	 */
	private StringBuffer text = new StringBuffer();

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new MovieVideoListFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text = new StringBuffer();
		if ("video".equals(localName)) {
			item = new MovieVideo();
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
		if ("video".equals(localName)) {
			feed.addItem(item);
			item = null;
		} else if ("code".equals(localName)) {
			feed.code = value;
		} else if ("error".equals(localName)) {
			feed.error = value;
		} else if (item != null && "videoid".equals(localName)) {
			item.videoid = value;
		} else if (item != null && "movieid".equals(localName)) {
			item.movieid = value;
		} else if (item != null && "img".equals(localName)) {
			item.img = value;
		}
	}
}
