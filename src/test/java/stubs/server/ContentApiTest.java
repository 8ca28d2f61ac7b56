/*
 * Calls the replacement server's content methods over HTTP and reads each reply with the app's
 * FeedParser, chosen by a numeric feed id. The tests check movie, comment, collection, showtime,
 * activity and complaint data. Several tests log in first and pass the returned member code to
 * methods that need a member. Some tests check that the server keeps state between calls, such as
 * a comment's replies and flowers or a collection that has been cancelled. The last test also
 * reads the trailer and geocoder paths of the same shared server directly by URL.
 */
package stubs.server;

import static stubs.server.StubServerTest.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrevex.xml.model.AdvertDetailFeed;
import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.LongCommentFeed;
import com.calrevex.xml.model.MarkFeed;
import com.calrevex.xml.model.MovieDetailFeed;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.MovieVideoListFeed;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.PlayFeed;
import com.calrevex.xml.model.ReCommentFeed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.TicketHelperFeed;
import com.calrevex.xml.model.YoukuVideoFeed;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FeedParser;
import unnamed.ModelXmlParser;

/** The content methods of the replacement server, read by the app's own parsers (FeedParser ids, ModelXmlParser). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ContentApiTest {

    /**
     * Posts the method with its key/value pairs through StubServerTest.post and lets FeedParser
     * build the feed for the given id. The unchecked cast lets each caller assign the result to
     * the feed type it expects, so a wrong id fails only as a ClassCastException at that
     * assignment.
     */
    static <T> T feed(int id, String method, String... kv) throws Exception {
        return (T) new FeedParser().parseFeed(id, post(method, kv));
    }

    /**
     * Logs in as the account the comment and collection tests act as, and returns the member code
     * they send as memberEncode.
     */
    static String login() throws Exception {
        return ShopApiTest.login("13800000002", "abcdef");
    }

    @Test
    public void movieDetailMarksAndCinemaMovies() throws Exception {
        MovieDetailFeed detail = feed(2, "movie.movieDetail", "movieid", "1001", "citycode", "310000");
        assertEquals("星河归途", detail.getMovieDetail().movieName);
        assertEquals(3, detail.getMovieDetail().pictureList.size());
        assertEquals("1", detail.getMovieDetail().isbook);
        MarkFeed marks = feed(52, "movie.getMovieMarkDetail", "movieid", "1001");
        assertEquals(5, marks.getMarkList().size());
        MovieFeed atCinema = feed(17, "movie.getMovieByCinemaid", "cinemaid", "102", "from", "0");
        assertEquals(2, atCinema.getMovieList().size());
        // An unknown movie id gives no list; the feed carries an error code instead.
        MovieVideoListFeed unknown = feed(46, "movie.videoList", "movieid", "999", "from", "0", "maxnum", "5");
        assertEquals("4101", unknown.code);
    }

    @Test
    public void walaRepliesAndFlowersAreKept() throws Exception {
        String me = login();
        // A body of a single space is refused with an error code before the real comment is added.
        StatisticFeed empty = feed(4, "comment.commentAdd", "memberEncode", me, "tag", "cinema", "relatedid", "102", "body", " ");
        assertEquals("4104", empty.code);
        StatisticFeed added = feed(4, "comment.commentAdd", "memberEncode", me, "tag", "cinema", "relatedid", "102",
                "body", "音效很好", "markvalue", "9");
        // The result of a successful commentAdd carries the new comment's id. The list must show
        // that comment first, and the reply and flower calls use the id.
        String id = added.getStatistic().result;
        CommentFeed list = feed(6, "comment.commentList", "tag", "cinema", "relatedid", "102", "from", "0", "maxnum", "5");
        assertEquals(id, list.getItem(0).commentid);
        feed(4, "comment.reCommentAdd", "memberEncode", me, "commentid", id, "replyid", "", "body", "补充: 停车方便");
        ReCommentFeed replies = feed(15, "comment.replyCommentList", "commentid", id, "from", "0", "maxnum", "5");
        assertEquals("补充: 停车方便", replies.getReComment(0).body);
        StatisticFeed flower = feed(4, "comment.addFlower", "memberEncode", me, "commentid", id);
        assertEquals("success", flower.getStatistic().result);
        // A second flower from the same member is refused, and a flower with no memberEncode at
        // all gets a different error code.
        StatisticFeed again = feed(4, "comment.addFlower", "memberEncode", me, "commentid", id);
        assertEquals("4105", again.code);
        StatisticFeed guest = feed(4, "comment.addFlower", "commentid", id);
        assertEquals("4003", guest.code);
    }

    @Test
    public void collectionsFollowTheMember() throws Exception {
        String me = login();
        StatisticFeed add = feed(4, "member.addCollection", "memberEncode", me, "tag", "cinema", "relatedid", "102");
        assertEquals("success", add.getStatistic().result);
        StatisticFeed is = feed(4, "member.isCollection", "memberEncode", me, "tag", "cinema", "relatedid", "102");
        assertEquals("1", is.getStatistic().result);
        // The cinema just collected must head the member's own cinema list.
        CinemaFeed mine = feed(7, "cinema.cinemaListByMy", "memberEncode", me, "from", "0", "maxnum", "10", "citycode", "310000");
        assertEquals("102", mine.getCinema(0).cinemaId);
        feed(4, "member.cancelCollection", "memberEncode", me, "tag", "cinema", "relatedid", "102");
        // Cancelling a collection that is already cancelled gives an error code, so cancellation
        // depends on the current state.
        StatisticFeed twice = feed(4, "member.cancelCollection", "memberEncode", me, "tag", "cinema", "relatedid", "102");
        assertEquals("4106", twice.code);
    }

    @Test
    public void diariesShowtimesAndCinemaDetail() throws Exception {
        LongCommentFeed diaries = feed(44, "diary.movieDiaryList", "mid", "1001", "from", "0");
        assertEquals("3502", diaries.getCommentList().get(0).commentId); // newest first
        // The second open date (index 1) is passed to the midnight showtimes query, which for this
        // cinema and movie holds one play at 00:40.
        OpenDateFeed days = feed(13, "playItem.openDateList", "cinemaid", "101", "movieid", "1001", "citycode", "310000");
        PlayFeed midnight = feed(12, "playItem.midnightOpiList", "movieid", "1001", "cinemaid", "101",
                "playdate", days.getOpenDate(1).opendate);
        assertEquals(1, midnight.getPlayCount());
        assertEquals("00:40", midnight.getPlayList().get(0).playtime);
        CinemaDetailFeed cinema = feed(11, "cinema.cinemaDetail", "cinemaid", "101", "citycode", "310000");
        // The ticket help is fetched by the diary id that the cinema detail points to, which ties
        // the two methods' data together.
        TicketHelperFeed help = feed(36, "cinema.ticketHelp", "diaryid", cinema.getCinemaDetail().diaryid);
        assertTrue(help.content.startsWith("取票机"));
    }

    @Test
    public void activitiesComplaintsTrailerAndGeocoder() throws Exception {
        AdvertDetailFeed act = feed(37, "phoneActivity.phoneActivityDetail", "citycode", "310000", "activityid", "8501");
        assertEquals("9001", act.getOpi(0).getOpiMpId());
        // A complaint with an empty body is read as a plain Feed rooted at the data element, and
        // is refused with the same code as the blank comment.
        Feed bad = (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data",
                post("app.addComplain", "email", "a@b.cn", "body", ""));
        assertEquals("4104", bad.code);
        // startShared returns the server that post uses, so the trailer and geocoder paths are
        // reached on the same base URL without the method form.
        String base = StubServer.startShared().baseUrl();
        YoukuVideoFeed video = (YoukuVideoFeed) new FeedParser().parseFeed(20, new URL(base + "/video?vid=v1003").openStream());
        assertEquals("success", video.getYoukuVideo().status);
        assertTrue(video.getYoukuVideo().youkuVideoMp4.getUrl().endsWith("trailer-v1003.mp4"));
        // The \A delimiter makes Scanner return the whole stream as one token.
        String json = new Scanner(new URL(base + "/geocoder?location=31.23,121.47&output=json").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        assertEquals("上海市", new JSONObject(json).getJSONObject("result").getJSONObject("addressComponent").getString("city"));
    }
}
