/*
 * Covers the replacement server's area, cinema, movie, advert, login, upgrade and seat-order
 * methods, and parses each reply with the app's own SAX handlers. post sends a form the way the
 * app does and is shared with ContentApiTest and ShopApiTest. parse runs a handler over a reply
 * and returns the feed the handler built. Every request goes to the shared server from
 * StubServer.startShared, so state such as locked seats carries over between calls. The seat test
 * therefore cancels its order to release the lock.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.CityFeed;
import com.calrevex.xml.model.CountyFeed;
import com.calrevex.xml.model.FutureMovieFeed;
import com.calrevex.xml.model.HotActListFeed;
import com.calrevex.xml.model.LoginFeed;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.SubWayFeed;
import com.calrevex.xml.model.UpGrade;
import com.calrevex.xml.model.AdvertListFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.SeatInfoFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdvertListParser;
import unnamed.CinemaListHandler;
import unnamed.CityListHandler;
import unnamed.CountyFeedHandler;
import unnamed.FeedHandler;
import unnamed.FutureMovieFeedHandler;
import unnamed.HotActListFeedHandler;
import unnamed.LoginFeedHandler;
import unnamed.MemberHandler;
import unnamed.ModelXmlParser;
import unnamed.SeatInfoFeedParser;
import unnamed.SubWayParser;
import unnamed.TicketOrderHandler;

/** The start and main-tab methods of the replacement server, read by the app's own handlers. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StubServerTest {

    /** Posts form params the way the app does, to an API path that does not match the method. */
    static InputStream post(String method, String... kv) throws Exception {
        // The method name gets the app's common namespace prefix and is sent as a form field.
        // Values are URL-encoded in UTF-8; keys are not encoded.
        StringBuilder body = new StringBuilder("method=com.calrevex.mobile." + method);
        // kv holds alternating keys and values; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        URL url = new URL(StubServer.startShared().baseUrl() + "/api2/mobile/cinemaDetail.xhtml");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // setDoOutput must come before getOutputStream for a body to be sent. Closing the stream
        // ends the body before getInputStream reads the reply.
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream os = c.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();
        // The caller reads the returned stream; an HTTP error status makes getInputStream throw an
        // IOException instead.
        return c.getInputStream();
    }

    static <T> T parse(FeedHandler handler, InputStream in) throws Exception {
        SAXParserFactory f = SAXParserFactory.newInstance();
        // Namespace-aware parsing passes the handlers local names as well as qualified names.
        f.setNamespaceAware(true);
        f.newSAXParser().parse(in, handler);
        // The handler builds its feed while parsing, and the unchecked cast lets the caller assign
        // that feed to its own feed type.
        return (T) handler.getFeed();
    }

    @Test
    public void areaListsFollowTheCity() throws Exception {
        // showHot Y adds hot cities to the open city list, grouped first under a hot-cities
        // province.
        CityFeed cities = parse(new CityListHandler(), post("area.getOpenCitys", "showHot", "Y"));
        assertEquals("热门城市", cities.getCity(0).provincename);
        assertEquals(5, cities.getCityCount()); // 2 hot + 3 cities
        CountyFeed counties = parse(new CountyFeedHandler(), post("area.countyList", "citycode", "110000"));
        assertEquals(2, counties.getCountyCount());
        assertEquals("朝阳", counties.getCounty(0).briefName);
        SubWayFeed subways = parse(new SubWayParser(), post("area.subwayList", "citycode", "310000"));
        assertEquals(2, subways.getSubWayList().size());
        // An unknown city code gives an error code in the feed rather than an empty list.
        CountyFeed unknown = parse(new CountyFeedHandler(), post("area.countyList", "citycode", "999999"));
        assertEquals("4005", unknown.code);
    }

    @Test
    public void cinemasFilteredBySubwayAndSortedByDistance() throws Exception {
        CinemaFeed feed = parse(new CinemaListHandler(), post("cinema.cinemaList", "citycode", "310000",
                "type", "subway", "subwayid", "2", "orderField", "distance", "pointx", "121.53", "pointy", "31.23"));
        assertEquals(2, feed.getCinemaCount());
        assertEquals("102", feed.getCinema(0).cinemaId);
        // Restricting the list to movie 1003 leaves the one cinema that shows it.
        CinemaFeed showing = parse(new CinemaListHandler(), post("cinema.cinemaList", "citycode", "310000",
                "type", "all", "movieid", "1003", "from", "0", "maxnum", "10"));
        assertEquals(1, showing.getCinemaCount());
    }

    @Test
    public void comingMoviesArePaged() throws Exception {
        FutureMovieFeed all = parse(new FutureMovieFeedHandler(), post("movie.futureMovieList", "citycode", "310000"));
        assertEquals(2, all.getFutureMovieCount());
        // A from value of 1 skips the first of the two coming movies, which leaves 1005.
        FutureMovieFeed second = parse(new FutureMovieFeedHandler(),
                post("movie.futureMovieList", "citycode", "310000", "from", "1", "maxnum", "5"));
        assertEquals(1, second.getFutureMovieCount());
        assertEquals("1005", second.getFutureMovie(0).id);
    }

    @Test
    public void advertsAndActivitiesOfTheCity() throws Exception {
        AdvertListFeed ads = parse(new AdvertListParser(), post("phoneAdver.indexAdvertList", "citycode", "110000"));
        assertEquals(2, ads.advertList.size()); // Beijing's own and the one for every city
        HotActListFeed acts = parse(new HotActListFeedHandler(), post("activity.movieAweekActivityList",
                "citycode", "310000", "tag", "cinema", "relatedid", "1001", "from", "0", "maxnum", "10"));
        assertEquals(1, acts.mHotActList.size());
        assertEquals("8001", acts.mHotActList.get(0).hotActId);
    }

    @Test
    public void loginGivesMemberEncodeForMemberInfo() throws Exception {
        LoginFeed login = parse(new LoginFeedHandler(),
                post("login.unicomvac.login", "username", "13800000001", "password", "123456"));
        String encode = login.getLogin().memberEncode;
        // The member code is 32 characters long and identifies the member in memberInfo; an
        // unknown code gives 4003 instead.
        assertEquals(32, encode.length());
        Member m = parse(new MemberHandler(), post("member.unicomvac.memberInfo", "memberEncode", encode));
        assertEquals("5001", m.memberId);
        assertEquals("1200", m.pointValue);
        Member none = parse(new MemberHandler(), post("member.unicomvac.memberInfo", "memberEncode", "nobody"));
        assertEquals("4003", none.code);
    }

    @Test
    public void wrongPasswordGivesTheErrorShown() throws Exception {
        // A wrong password gives code 4001, together with the message text the app shows.
        LoginFeed feed = parse(new LoginFeedHandler(),
                post("login.login", "username", "13800000001", "password", "wrong"));
        assertEquals("4001", feed.code);
        assertEquals("用户名或密码错误", feed.error);
    }

    @Test
    public void upgradeRecordPointsAtTheDownload() throws Exception {
        UpGrade up = ModelXmlParser.parseObject(UpGrade.class, UpGrade.getParserPropertyMap(), "data",
                post("app.upGrade", "tag", "cinema"));
        assertEquals("31", up.versionCode);
        // The URL in the upgrade record must answer 200 with a non-empty body.
        HttpURLConnection c = (HttpURLConnection) new URL(up.upGradeUrl).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentLength() > 0);
    }

    @Test
    public void orderLocksSeatsUntilCancelled() throws Exception {
        LoginFeed login = parse(new LoginFeedHandler(),
                post("login.login", "username", "li@example.com", "password", "abcdef"));
        String encode = login.getLogin().memberEncode;
        // Seats 2:3 and 2:4 are locked on play 9002. Asking again for 2:4 fails with 4009, and the
        // seat map shows both seats as LK in the row at index 1.
        TicketOrderFeed order = parse(new TicketOrderHandler(), post("order.addTicketOrder",
                "memberEncode", encode, "mpid", "9002", "seatLabel", "2:3,2:4"));
        assertEquals(9002L, order.mpid);
        TicketOrderFeed taken = parse(new TicketOrderHandler(), post("order.addTicketOrder",
                "memberEncode", encode, "mpid", "9002", "seatLabel", "2:4"));
        assertEquals("4009", taken.code);
        SeatInfoFeed seats = parse(new SeatInfoFeedParser(), post("playItem.opiSeatInfo", "mpid", "9002"));
        assertEquals("1,2,LK,LK,5,6,7,8", seats.getOpiSeatInfo(1).columns);
        com.calrevex.xml.model.BalancePayFeed poor = parse(new unnamed.BalancePayParser(), post(
                "order.confirmBalancePay", "memberEncode", encode, "tradeNo", order.tradeno, "payPass", "abcdef"));
        assertEquals("new", poor.status); // balance 0: unpaid, the rest is due by another method
        // Cancelling gives no error code and releases the locked seats, which the row's columns
        // show again as 3 and 4.
        Feed cancelled = ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", post(
                "order.cancelOrder", "memberEncode", encode, "tradeNo", order.tradeno, "orderid", ""));
        assertEquals(null, cancelled.code);
        seats = parse(new SeatInfoFeedParser(), post("playItem.opiSeatInfo", "mpid", "9002"));
        assertEquals("1,2,3,4,5,6,7,8", seats.getOpiSeatInfo(1).columns);
    }
}
