/*
 * Parses small XML documents with FeedParser.parseFeed, each with a numeric feed id. The result is
 * cast to the model class the test expects for that id, and a field or two are checked. Every test
 * builds a new FeedParser, and xml() wraps each body in a UTF-8 declaration and a <data> root. The
 * last two tests check that trailing whitespace inside an activity keeps its last field's text,
 * and that goods nested in a showtime are attached to it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.calrevex.xml.model.HotActFeed;
import com.calrevex.xml.model.HotActListFeed;
import com.calrevex.xml.model.HotMovieFeed;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.MovieNewsFeed;
import com.calrevex.xml.model.MovieVideoListFeed;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.OrderShareFeed;
import com.calrevex.xml.model.PayCardFeed;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.PlayFeed;
import com.calrevex.xml.model.PlayItemFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One parse per FeedParser id whose handler was missing, into the model its callers cast to, and
 * the fields that the activity and showtime parsers lost.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParserHandlersTest {

	/**
	 * The body is encoded as UTF-8 to match the declaration, so the Chinese text in the date test
	 * parses intact.
	 */
	private static InputStream xml(String body) throws Exception {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><data>" + body + "</data>")
				.getBytes("UTF-8"));
	}

	@Test
	public void hotMovies() throws Exception {
		// The second movie has only an id, yet the count is 2, so partial elements still add an
		// entry. The tags moviename, actors and gcedition fill movieName, actor and edition.
		HotMovieFeed feed = (HotMovieFeed) new FeedParser().parseFeed(1, xml(
				"<movie><movieid>12</movieid><moviename>A B</moviename><actors>X</actors>"
						+ "<gcedition>3D</gcedition></movie><movie><movieid>13</movieid></movie>"));
		assertEquals(2, feed.getHotMovieCount());
		assertEquals("A B", feed.getHotMovie(0).movieName);
		assertEquals("X", feed.getHotMovie(0).actor);
		assertEquals("3D", feed.getHotMovie(0).edition);
	}

	@Test
	public void statisticForId4() throws Exception {
		// Id 4 gives a StatisticFeed whose result keeps the text "1" as a string.
		StatisticFeed feed = (StatisticFeed) new FeedParser().parseFeed(4, xml("<result>1</result>"));
		assertEquals("1", feed.getStatistic().result);
	}

	@Test
	public void openDates() throws Exception {
		// The date text is kept exactly as written, including the full-width brackets.
		OpenDateFeed feed = (OpenDateFeed) new FeedParser().parseFeed(13,
				xml("<opendate>2013-05-20（周一）</opendate><opendate>2013-05-21</opendate>"));
		assertEquals(2, feed.getOpenDateCount());
		assertEquals("2013-05-20（周一）", feed.getOpenDate(0).opendate);
	}

	@Test
	public void moviesForId17() throws Exception {
		// Id 17 gives a MovieFeed; length stays the string "120".
		MovieFeed feed = (MovieFeed) new FeedParser().parseFeed(17,
				xml("<movie><movieid>7</movieid><moviename>M</moviename><length>120</length></movie>"));
		assertEquals(1, feed.getMovieCount());
		assertEquals("7", feed.getMovie(0).movieid);
		assertEquals("120", feed.getMovie(0).length);
	}

	@Test
	public void payParams() throws Exception {
		// getPayValue(PayFeed.SIGN) finds the paramvalue whose paramname is "sign"; tradeno is
		// read outside <pay>.
		PayFeed feed = (PayFeed) new FeedParser().parseFeed(24, xml("<tradeno>T1</tradeno><pay><payurl>u</payurl>"
				+ "<param><paramname>sign</paramname><paramvalue>S</paramvalue></param></pay>"));
		assertEquals("T1", feed.tradeNo);
		assertEquals("S", feed.getPayValue(PayFeed.SIGN));
	}

	@Test
	public void payCards() throws Exception {
		// The <discountAmont> tag fills discountAmount.
		PayCardFeed feed = (PayCardFeed) new FeedParser().parseFeed(25, xml("<card><cardno>C9</cardno>"
				+ "<discountid>D</discountid><discountAmont>5</discountAmont></card>"));
		assertEquals("C9", feed.getPayCardList().get(0).cardNo);
		assertEquals("5", feed.getPayCardList().get(0).discountAmount);
	}

	@Test
	public void videos() throws Exception {
		// Id 46 lists videos; videoid and img map to fields of the same names.
		MovieVideoListFeed feed = (MovieVideoListFeed) new FeedParser().parseFeed(46,
				xml("<video><videoid>V</videoid><img>i.jpg</img></video>"));
		assertEquals("V", feed.getmvList().get(0).videoid);
		assertEquals("i.jpg", feed.getmvList().get(0).img);
	}

	@Test
	public void news() throws Exception {
		// Id 50 gives news items, read through getCount and getItem.
		MovieNewsFeed feed = (MovieNewsFeed) new FeedParser().parseFeed(50,
				xml("<news><id>N1</id><title>Big news</title></news>"));
		assertEquals(1, feed.getCount());
		assertEquals("Big news", feed.getItem(0).title);
	}

	@Test
	public void orderShares() throws Exception {
		// Id 56 gives order shares, with msgtype and link kept as written.
		OrderShareFeed feed = (OrderShareFeed) new FeedParser().parseFeed(56,
				xml("<share><msgtype>sms</msgtype><link>L</link></share>"));
		assertEquals("sms", feed.orderShares.get(0).msgtype);
		assertEquals("L", feed.orderShares.get(0).link);
	}

	@Test
	public void theLastFieldOfAnActivityKeepsItsOwnText() throws Exception {
		// The newline and spaces after the last field must not replace its text, so isJoin stays
		// "1". The list form below keeps signtype the same way.
		HotActFeed one = (HotActFeed) new FeedParser().parseFeed(48,
				xml("<activity><activityid>5</activityid><isJoin>1</isJoin>\n  </activity>"));
		assertEquals("1", one.getHotAct().isJoin);
		HotActListFeed list = (HotActListFeed) new FeedParser().parseFeed(47,
				xml("<activity><activityid>5</activityid><signtype>A</signtype>\n  </activity>"));
		assertEquals("A", list.getHotMovie(0).hotActSignType);
	}

	@Test
	public void theGoodsOfAShowtimeAreKeptOnIt() throws Exception {
		// The goods element sits inside the playItem.
		String goods = "<goods><goodsid>G1</goodsid><goodsname>Popcorn</goodsname><maxbuy>2</maxbuy></goods>";
		PlayFeed plays = (PlayFeed) new FeedParser().parseFeed(12,
				xml("<playItemList><playItem><mpid>P1</mpid>" + goods + "</playItem></playItemList>"));
		// In the list form (id 12), the goods are attached to the play they appeared in.
		assertEquals("Popcorn", plays.getPlay(0).goodsFeed.getItem(0).goodsName);
		PlayItemFeed one = (PlayItemFeed) new FeedParser().parseFeed(49,
				xml("<playItem><id>P1</id>" + goods + "</playItem>"));
		// The single-showtime form (id 49) keeps them too.
		assertEquals("G1", one.getPlayItem().goodsFeed.getItem(0).goodsId);
	}
}
