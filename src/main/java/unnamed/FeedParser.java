/*
 * Parses XML responses into Feed objects with one SAX parser built in the constructor. A caller
 * passes a numeric feed type and either a stream or a string; parseFeed stores the type,
 * createHandler maps it to a new FeedHandler subclass, the parser drives that handler's callbacks
 * and the handler's feed is returned. feedType and handler are instance fields replaced on every
 * call, and createHandler reads feedType, so it has to be set first. Parse errors are printed and
 * swallowed instead of being thrown to the caller.
 */
package unnamed;

import com.calrevex.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FeedParser {
    private SAXParserFactory saxFactory;
    /**
     * Null when construction failed; every parse call on this instance uses it.
     */
    private SAXParser saxParser;
    private int feedType;//标识feed的类型
    /**
     * Handler of the latest parse; each parseFeed call replaces it.
     */
    private FeedHandler handler;

    /**
     * If factory or parser creation fails, the error is printed and saxParser stays null.
     */
    public FeedParser() {
        try {
            saxFactory = SAXParserFactory.newInstance();
            // Handlers such as ADImageFeedHandler match on localName, which a SAX parser fills in
            // reliably only when it is namespace aware.
            saxFactory.setNamespaceAware(true);
            // Turning off external entities and external DTD loading keeps parsing to the supplied
            // document, so the parser does not resolve or fetch outside resources named in it.
            disableFeature(saxFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(saxFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(saxFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            saxParser = saxFactory.newSAXParser();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one feature to false. A factory that does not recognise or support the feature throws,
     * which is printed and ignored so the remaining setup and parser creation still run.
     */
    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse the feed from the given InputStream with the handler chosen by the feedType.
     *
     * @param feedType selects the handler used for parsing.
     * @param is       The InputStream holding the xml.
     * @return the feed according to the feedType.
     */
    public Feed parseFeed(int feedType, InputStream is) {
        // Must be stored before createHandler, which reads this field instead of taking a
        // parameter.
        this.feedType = feedType;
        handler = createHandler();
        try {
            // Any exception, including a runtime one, is printed and swallowed, so the caller gets
            // whatever the handler built before the failure. For ADImageFeedHandler that is null
            // if startDocument never ran, or else a partly filled feed.
            saxParser.parse(is, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler.getFeed();

    }

    /**
     * Parse the feed according by using the String of xml.
     *
     * @param feedType selects the handler used for parsing.
     * @param xml      The String of xml.
     * @return the feed according to the feedType.
     */
    public Feed parseFeed(int feedType, String xml) {
        this.feedType = feedType;
        handler = createHandler();
        // Wrapping the string in a StringReader hands the parser characters directly, so no byte
        // encoding is detected or applied.
        StringReader reader = new StringReader(xml);
        InputSource source = new InputSource(reader);
        try {
            // Only SAXException and IOException are caught here; a runtime exception thrown by a
            // handler reaches the caller, unlike in the stream overload.
            saxParser.parse(source, handler);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns this call's handler's feed even after a caught error.
        return handler.getFeed();
    }

    /**
     * Create a corresponding FeedHandler according to the feedType.
     *
     * @return a handler, or null for an unknown feedType
     */
    private FeedHandler createHandler() {
        // Maps the type codes 1 to 57 one-to-one onto handler classes; any other value, such as 0
        // or 58, leaves feedHandler null. Example: parseFeed(3, xml) builds an ADImageFeedHandler,
        // so getFeed returns an ADImageFeed.
        FeedHandler feedHandler = null;
        switch (feedType) {
            case 1:
                feedHandler = new MovieListHandler();
                break;
            case 2:
                feedHandler = new MovieDetailHandler2();
                break;
            case 3:
                feedHandler = new ADImageFeedHandler();
                break;
            case 4:
                feedHandler = new StatisticParser();
                break;
            case 5:
                feedHandler = new CityListHandler();
                break;
            case 6:
                feedHandler = new CommentHandler();
                break;
            case 7:
                feedHandler = new CinemaListHandler();
                break;
            case 8:
                feedHandler = new CountyFeedHandler();
                break;
            case 9:
                feedHandler = new FutureMovieFeedHandler();
                break;
            case 10:
                feedHandler = new LoginFeedHandler();
                break;
            case 11:
                feedHandler = new CinemaDetailHandler();
                break;
            case 12:
                feedHandler = new PlayFeedHandler();
                break;
            case 13:
                feedHandler = new PayResultFeedHandler();
                break;
            case 14:
                feedHandler = new SeatInfoFeedParser();
                break;
            case 15:
                feedHandler = new ReCommentFeedHandler();
                break;
            case 16:
                feedHandler = new TicketOrderHandler();
                break;
            case 17:
                feedHandler = new MovieFeedHandler();
                break;
            case 18:
                feedHandler = new CollectListHandler();
                break;
            case 19:
                feedHandler = new FansFeedHandler();
                break;
            case 20:
                feedHandler = new YoukuVideoHandler();
                break;
            case 21:
                feedHandler = new UpGradeHandler();
                break;
            case 22:
                feedHandler = new PayMethodFeedHandler();
                break;
            case 23:
                feedHandler = new DiscountFeedHandler();
                break;
            case 24:
                feedHandler = new PayCardFeedHandler();
                break;
            case 25:
                feedHandler = new CardPayFeedHandler();
                break;
            case 26:
                feedHandler = new UseCardHandler();
                break;
            case 27:
                feedHandler = new CancelPayCardParser();
                break;
            case 28:
                feedHandler = new BalancePayParser();
                break;
            case 29:
                feedHandler = new MemberHandler();
                break;
            case 30:
                feedHandler = new UnionPayResultHandler();
                break;
            case 31:
                feedHandler = new SubWayParser();
                break;
            //手机商家优惠取消成功回馈
            case 32:
                feedHandler = new CancelDiscountParser();
                break;
            //手机广告列表
            case 33:
                feedHandler = new AdvertListParser();
                break;
            case 34:
                feedHandler = new AppInfoParser();
                break;
            case 35:
                feedHandler = new RedPackGetFeedHandler();
                break;
            case 36:
                feedHandler = new TicketHelperHandler();
                break;
            case 37:
                feedHandler = new AdvertDetailParser();
                break;
            case 38:
                feedHandler = new MovieActivityListHandler();
                break;
            case 39:
                feedHandler = new JoinInviteActHandler();
                break;
            case 40:
                feedHandler = new SendMsgParser();
                break;
            case 41:
                feedHandler = new InviteMobileHandler();
                break;
            case 42:
                feedHandler = new SysMsgParser();
                break;
            case 43:
                feedHandler = new InviteActAbleHandler();
                break;
            case 44:
                feedHandler = new LongCommentHandler();
                break;
            case 45:
                feedHandler = new PictureListFeedHandler();
                break;
            case 46:
                feedHandler = new MovieTicketFeedHandler();
                break;
            //热门话题
            case 47:
                feedHandler = new HotActListFeedHandler();
                break;
            //热门话题详情
            case 48:
                feedHandler = new HotActFeedHandler();
                break;
            case 49:
                feedHandler = new PlayItemFeedHandler();
                break;
            //全部商品
            case 50:
                feedHandler = new GoodsListFeedHandler();
                break;
            case 51:
                feedHandler = new GoodsFeedHandler();
                break;
            case 52:
                feedHandler = new MarkFeedHandler();
                break;
            case 53:
                feedHandler = new AlipayLoginParser();
                break;
            case 54:
                feedHandler = new WeiboAuthHandler();
                break;
            case 55:
                feedHandler = new TencentPayBankParser();
                break;
            case 56:
                feedHandler = new PayFeedHandler();
                break;
            case 57:
                feedHandler = new UnicomCouponHandler();
                break;
            default:
                break;
        }
        return feedHandler;
    }
}
