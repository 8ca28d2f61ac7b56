/*
 * Parses a movie list from SAX events into a FutureMovieFeed of FutureMovie items. startElement
 * replaces the text buffer and maps each known tag name to a state constant, and characters
 * appends text. endElement stores the text, passed through StringUtils.replaceWhiteSpace, into the
 * matching FutureMovie field and resets state. When a movie element closes, fillShowInfo derives
 * display strings from the fields already read, and then the movie is added. The type, language,
 * length, director, actors, edition and date tags therefore have to appear inside the movie
 * element. startDocument creates the feed and has to run before any other event.
 */
package unnamed;

import com.calrevex.util.DateUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.FutureMovie;
import com.calrevex.xml.model.FutureMovieFeed;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 即将上映影片列表xml解析
 * @className unnamed.FutureMovieFeedHandler
 */
public class FutureMovieFeedHandler extends FeedHandler {

	private FutureMovieFeed movieFeed;
	private FutureMovie movie;
	private StringBuffer text;
	private final int movieIdTag = 1;
	private final int movieNameTag = 2;
	private final int logoTag = 3;
	private final int generalMarkTag = 4;
	private final int directorTag = 5;
	private final int actorsTag = 6;
	private final int lengthTag = 7;
	private final int releaseDateTag = 8;
	private final int clickTimesTag = 9;
	private final int presellTag = 10;
	private final int videoIdTag = 11;
	private final int mpiTag = 12;
	private final int opiTag = 13;
	private final int typeTag = 14;
	private final int languageTag = 15;
	private final int editionTag = 16;
	private final int playDateTag = 17;
	private final int mpiCountTag = 18;
	private final int opiCountTag = 19;

	private int state = 0;

	@Override
	public Feed getFeed() {
		return getMovieFeed();
	}

	public FutureMovieFeed getMovieFeed() {
		return movieFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length);
		text.append(value);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	/**
	 * Fills showFlag, showDate, showEdition and showActors from parsed fields, then trims stray
	 * slashes. For example, an empty director with actors "A" gives "/A" and then "A"; if both are
	 * empty, "/" becomes "".
	 */
	private void fillShowInfo() {

		movie.showFlag = MovieAppUtil.GetMoiveEdition(movie.edition);
		// playdate wins, and releasedate is used only when playdate is still 0 (never set or
		// blank). If both are 0 the date formatted is the epoch.
		String date = DateUtil.format(
				new Date(movie.playdate == 0 ? movie.releasedate
						: movie.playdate), "MM月dd日");
		movie.showDate = date + "上映";
		String edition = movie.type + "/" + movie.language + "/"
				+ Utils.formatMovieLength(movie.length);
		String actor = movie.director + "/" + movie.actors;
		// Collapses an empty middle part. An empty type and language give "//X", which becomes
		// "/X" here and "X" after the leading slash is removed.
		edition = edition.replace("//", "/");
		if (edition.startsWith("/"))
			edition = edition.substring(1);
		if (edition.endsWith("/"))
			edition = edition.substring(0, edition.length() - 1);
		movie.showEdition = edition;
		if (actor.startsWith("/"))
			actor = actor.substring(1);
		if (actor.endsWith("/"))
			actor = actor.substring(0, actor.length() - 1);
		movie.showActors = actor;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Closing movie completes the display fields and adds the movie, and the switch is skipped
		// for that element.
		if (localName.equals("movie")) {
			fillShowInfo();
			movieFeed.addItem(movie);
		} else
			switch (state) {
			case movieIdTag:
				movie.id = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case movieNameTag:
				movie.movieName = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case logoTag:
				movie.logo = StringUtils.replaceWhiteSpace(text.toString());
				// One logo yields two image URLs: logo2list gets the home-page argument and logo
				// gets the gallery argument, each followed by &r=c. logo2list must be built before
				// logo is reassigned, otherwise it would carry both arguments.
				String logo2list = movie.logo
						+ ImageParamUtils.getHomePageMovieArg() + "&r=c";
				movie.logo = movie.logo + ImageParamUtils.getGalleryPicArg()
						+ "&r=c";
				movie.logo2list = logo2list;
				state = 0;
				break;

			case generalMarkTag:
				movie.generalMark = StringUtils
						.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case directorTag:
				movie.director = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case actorsTag:
				movie.actors = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case lengthTag:
				movie.length = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case releaseDateTag:
				String date = StringUtils.replaceWhiteSpace(text.toString());
				// A blank date is skipped so the field stays 0, which fillShowInfo treats as
				// absent. A non-blank value is parsed with the pattern yyyy-MM-dd HH:mm:ss and
				// stored as epoch milliseconds.
				if (StringUtils.isNotBlank(date)) {
					Date movieReleasedate = DateUtil.parseDate(date,
							"yyyy-MM-dd HH:mm:ss");
					movie.releasedate = movieReleasedate.getTime();
				}
				state = 0;
				break;

			case clickTimesTag:
				movie.clicktimes = StringUtils.replaceWhiteSpace(text
						.toString());
				state = 0;
				break;

			case presellTag:
				movie.presell = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case videoIdTag:
				movie.videoid = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case mpiTag:
				movie.mpi = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case opiTag:
				movie.opi = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case typeTag:
				movie.type = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case languageTag:
				movie.language = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case editionTag:
				movie.edition = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case playDateTag:
				String playdate = StringUtils
						.replaceWhiteSpace(text.toString());
				// Same handling as releasedate; a non-zero playdate then replaces releasedate in
				// showDate.
				if (StringUtils.isNotBlank(playdate)) {
					Date moviePlaydate = DateUtil.parseDate(playdate,
							"yyyy-MM-dd HH:mm:ss");
					movie.playdate = moviePlaydate.getTime();
				}
				state = 0;
				break;

			case mpiCountTag:
				movie.mpicount = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			case opiCountTag:
				movie.opicount = StringUtils.replaceWhiteSpace(text.toString());
				state = 0;
				break;

			// Container closes and unknown tags only reset state.
			default:
				state = 0;
				break;

			}
	}

	@Override
	public void startDocument() throws SAXException {
		movieFeed = new FutureMovieFeed();
		movie = new FutureMovie();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		text = new StringBuffer();

		// The root data element resets state without starting a movie.
		if ("data".equals(localName)) {
			state = 0;
		} else if ("movie".equals(localName)) {
			// A new FutureMovie for each movie element keeps fields from one movie out of the
			// next.
			movie = new FutureMovie();

		} else if ("movieid".equals(localName)) {
			state = movieIdTag;
		} else if ("moviename".equals(localName)) {
			state = movieNameTag;
		} else if ("generalmark".equals(localName)) {
			state = generalMarkTag;
		} else if ("logo".equals(localName)) {
			state = logoTag;
		} else if ("director".equals(localName)) {
			state = directorTag;
		} else if ("actors".equals(localName)) {
			state = actorsTag;
		} else if ("length".equals(localName)) {
			state = lengthTag;
		} else if ("releasedate".equals(localName)) {
			state = releaseDateTag;
		} else if ("clickedtimes".equals(localName)) {
			state = clickTimesTag;
		} else if ("presell".equals(localName)) {
			state = presellTag;
		} else if ("videoid".equals(localName)) {
			state = videoIdTag;
		} else if ("mpi".equals(localName)) {
			state = mpiTag;
		} else if ("opi".equals(localName)) {
			state = opiTag;
		} else if ("type".equals(localName)) {
			state = typeTag;
		} else if ("language".equals(localName)) {
			state = languageTag;
		} else if ("gcedition".equals(localName)) {
			state = editionTag;
		} else if ("playdate".equals(localName)) {
			state = playDateTag;
		} else if ("mpicount".equals(localName)) {
			state = mpiCountTag;
		} else if ("opicount".equals(localName)) {
			state = opiCountTag;
		} else {
			state = 0;
		}
	}
}
