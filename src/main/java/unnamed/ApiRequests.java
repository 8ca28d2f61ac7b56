/*
 * Wraps a set of remote calls as background tasks. Each public static method builds one inner task
 * against the shared outer instance, attaches the caller's listener, and executes the task with
 * its inputs packed, in a fixed order, into a string array. Each task's request method reads those
 * strings by position into a parameter map with a method name. It passes the map through
 * CommHttpClientUtil.ParserParamsAPI2 and sends it to one of three ApiUrls endpoints. The response
 * stream is parsed inside a callback into the inherited feed field, and request returns a success
 * or failure code depending on whether a feed is present afterwards.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.GoodsOrder;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.PlayFeed;
import com.calrevex.xml.model.ReturnFeed;
import com.calrevex.xml.model.SeatInfoFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Extends BaseApi; the first four tasks below take their starting parameter map from its
 * buildParams.
 */
public class ApiRequests extends BaseApi {

    /**
     * Holds the single outer instance that every inner task is created against; it stays null
     * until getInstance is first called.
     */
    private static ApiRequests instance = null;

    private ApiRequests() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls, so the
     * tasks share one enclosing ApiRequests.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            instance = new ApiRequests();
        }
        return instance;
    }

    /**
     * 获取最近的票房排名影片列表
     */
    public static void fetchLastDayRankMovies(ApiTask.TaskListener mTaskListener, int maxNum,
                                              String citycode) {
        // The task classes are non-static inner classes, so they must be created through an outer
        // instance with the qualified new, and getInstance supplies it.
        ApiRequests.RankMovieListTask rankMovieListTask = getInstance().new RankMovieListTask();
        rankMovieListTask.setListener(mTaskListener);
        // The array order is the contract with request, which reads args[0] as the count and
        // args[1] as the city code. The expression "" + maxNum turns, for example, 20 into "20"
        // because the tasks only take strings.
        rankMovieListTask.execute(new String[]{"" + maxNum, citycode});
    }
    
    /**
     * 获取大餐票列表
     */
    public static void fetchMealList(ApiTask.TaskListener mTaskListener, String cinemaId) {
        ApiRequests.MealListTask mealListTask = getInstance().new MealListTask();
        mealListTask.setListener(mTaskListener);
        // A one-element array; MealListTask reads only args[0] as the cinema id.
        mealListTask.execute(new String[]{cinemaId});
    }
    
    /**
     * 提单购买套餐票
     */
    public static void submitGoodsOrder(ApiTask.TaskListener mTaskListener, String goodsId,
            String quantity, String mobile, String memberEncode) {
    	ApiRequests.SubmitGoodsOrderTask submitGoodsOrderTask = getInstance().new SubmitGoodsOrderTask();
    	submitGoodsOrderTask.setListener(mTaskListener);
    	// The order here is goodsId, quantity, mobile, memberEncode. SubmitGoodsOrderTask reads
    	// mobile from args[2] and memberEncode from args[3], so reordering this array sends values
    	// under the wrong keys.
    	submitGoodsOrderTask.execute(new String[]{goodsId, quantity, mobile, memberEncode});
    }
    
    /**
     * Requests one order by trade number and encoded member; the task parses the reply into a
     * GoodsOrder.
     */
    public static void fetchOrderDetail(ApiTask.TaskListener mTaskListener, String tradeNo, String memberEncode) {
    	ApiRequests.OrderDetailTask orderDetailTask = getInstance().new OrderDetailTask();
    	orderDetailTask.setListener(mTaskListener);
    	orderDetailTask.execute(new String[]{tradeNo, memberEncode});
    }
    
    /**
     * Asks for the seat information of one play item id; the task adds its own key and encryptCode
     * rather than a member value.
     */
    public static void fetchSeatInfo(ApiTask.TaskListener mTaskListener, String mpid) {
    	ApiRequests.SeatInfoTask seatInfoTask = getInstance().new SeatInfoTask();
    	seatInfoTask.setListener(mTaskListener);
    	seatInfoTask.execute(new String[]{mpid});
    }
    
    /**
     * Deletes the order with the given trade number for the encoded member; the reply is parsed as
     * a ReturnFeed.
     */
    public static void deleteOrder(ApiTask.TaskListener mTaskListener, String tradeNo,
            String memberEncode) {
    	ApiRequests.DeleteOrderTask deleteOrderTask = getInstance().new DeleteOrderTask();
    	deleteOrderTask.setListener(mTaskListener);
    	deleteOrderTask.execute(new String[]{tradeNo, memberEncode});
    }
    
    /**
     * Fetches movies with their play items for one cinema and play date, in that array order.
     */
    public static void fetchMovieAndMpiList(ApiTask.TaskListener mTaskListener, String cinemaId,
            String playdate) {
    	ApiRequests.MovieAndMpiListTask movieAndMpiListTask = 
    			getInstance().new MovieAndMpiListTask();
    	movieAndMpiListTask.setListener(mTaskListener);
    	movieAndMpiListTask.execute(new String[]{cinemaId, playdate});
    }
    
    /**
     * The array order is movieId, cinemaId, playdate. The task also keeps the movie id and date to
     * write onto the parsed result.
     */
    public static void fetchMidnightPlayList(ApiTask.TaskListener mTaskListener, String movieId, 
            String cinemaId, String playdate) {
    	ApiRequests.MidnightPlayListTask midnightPlayListTask = 
    			getInstance().new MidnightPlayListTask();
    	midnightPlayListTask.setListener(mTaskListener);
    	midnightPlayListTask.execute(new String[]{movieId, cinemaId, playdate});
    }
    
    /**
     * Fetches the detail of one play item with the member's encoded value; it uses the same parser
     * code as fetchSeatInfo.
     */
    public static void fetchSeatDetail(ApiTask.TaskListener mTaskListener, String mpid,
    		String memberEncode) {
    	ApiRequests.SeatDetailTask seatDetailTask = getInstance().new SeatDetailTask();
    	seatDetailTask.setListener(mTaskListener);
    	seatDetailTask.execute(new String[]{mpid, memberEncode});
    }
    
    /**
     * PushMovie is sent as the string "1" when true and "0" when false, so true ends up as
     * pushstatus=1 in the request.
     */
    public static void registerDeviceToken(ApiTask.TaskListener mTaskListener, String deviceToken,
            String deviceid, boolean PushMovie) {
    	ApiRequests.RegisterDeviceTokenTask registerDeviceTokenTask =
    			getInstance().new RegisterDeviceTokenTask();
    	registerDeviceTokenTask.setListener(mTaskListener);
    	registerDeviceTokenTask.execute(new String[]{deviceToken, deviceid, PushMovie ?"1" : "0"});
    }
    
    
    /** 最近的票房排名影片列表 */
    class RankMovieListTask extends ApiTask {
        private RankMovieListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The static method passed a String[], so the Object[] here is that array and the cast
            // holds. An array of any other type would fail here with ClassCastException.
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // Starts from buildParams, so the common fields from BaseApi are sent along with this
            // call's own keys.
            HashMap<String, String> params = buildParams();
            params.put("maxnum", args[0]);
            params.put("citycode", args[1]);
            params.put("method", "com.calrevex.mobile.movie.lastDayRankMovieList");
            // The map returned by ParserParamsAPI2 replaces the one built above, and only that
            // returned map is sent. The cast assumes it is a HashMap.
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                // The callback assigns the inherited feed field. The null check below reads it
                // after makeHTTPRequest returns, so a null stream or a parse that yields null ends
                // as failureCode.
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                        	// Parser code 17 is also used by MovieAndMpiListTask, and both cast
                        	// the result to MovieFeed.
                        	feed = (MovieFeed)
                                    (new FeedParser()).parseFeed(17, inputStream);
                        }
                    }
                }, 1);

            } catch (IOException e) {
                // A transport error is logged and turned into failureCode, so request never
                // propagates the IOException.
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            }
            return successCode;
        }
    }
    
    
    
    /** 获取大餐票列表 */
    class MealListTask extends ApiTask {
        private MealListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // Same flow as RankMovieListTask, with the cinema id as the only call-specific value.
            HashMap<String, String> params = buildParams();
            params.put("cinemaid", args[0]);
            params.put("method", "com.calrevex.mobile.goods.getMealListByCinemaid");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // The result is only cast to the base Feed type, so whatever subtype
                            // parser code 51 returns is kept as it is.
                            feed = (com.calrevex.xml.model.Feed)
                                    (new FeedParser()).parseFeed(51, inputStream);
                        }
                    }
                }, 1);

            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            }
            return successCode;
        }
    }
    
    /** 提单购买套餐票 */
    class SubmitGoodsOrderTask extends ApiTask {
        private SubmitGoodsOrderTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // Keys are filled from fixed positions: args[0] goodsid, args[1] quantity, args[2]
            // mobile, args[3] memberEncode.
            HashMap<String, String> params = buildParams();
            params.put("goodsid", args[0]);
            params.put("quantity", args[1]);
            params.put("memberEncode", args[3]);
            params.put("mobile", args[2]);
            params.put("method", "com.calrevex.mobile.goods.addGoodsOrder");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // The parsed result is stored without any cast, unlike the other
                            // parser-code tasks.
                            feed = (new FeedParser()).parseFeed(16, inputStream);
                        }
                    }
                }, 1);

            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            }
            return successCode;
        }
    }
    
    /** 查询用户的订单 */
    class OrderDetailTask extends ApiTask {
        private OrderDetailTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            HashMap<String, String> params = buildParams();
            // args[0] is the trade number and args[1] the encoded member, matching
            // fetchOrderDetail's array.
            params.put("tradeNo", args[0]);
            params.put("memberEncode", args[1]);
            params.put("method", "com.calrevex.mobile.order.orderDetail");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // Unlike the parser-code tasks, this maps the XML onto a GoodsOrder
                            // through its property map, starting from the "goodsOrder" element.
                            feed = (com.calrevex.xml.model.Feed)
                                    (ModelXmlParser.parseObject(GoodsOrder.class,
                                            GoodsOrder.getParserPropertyMap(), 
                                            "goodsOrder", inputStream));
                        }
                    }
                }, 1);

            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            }
            return successCode;
        }
    }
    
    /** 获取座位信息 */
    class SeatInfoTask extends ApiTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // Starts from an empty map instead of buildParams and adds key, encryptCode and
            // version itself, so it does not depend on BaseApi's common fields.
            HashMap params = new HashMap();
            params.put("key", "YOUR_APP_KEY");
            // encryptCode is the MD5 of the mpid followed by the key and secret strings. For mpid
            // "123" the hashed text is "123YOUR_APP_KEYYOUR_APP_SECRET", so the mpid sent below
            // must be the same string that was hashed.
            params.put("encryptCode", StringUtils.md5(args[0]
                    + "YOUR_APP_KEY" + "YOUR_APP_SECRET"));
            params.put("version", "1.0");
            params.put("mpid", args[0]);
            params.put("method", "com.calrevex.mobile.playItem.opiSeatInfo");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.opiSeatInfoUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            FeedParser parser = new FeedParser();
                            feed = (com.calrevex.xml.model.SeatInfoFeed)
                            		parser.parseFeed(14, inputStream);
                        }
                    }
                }, 1);
                // Throwing here routes a missing feed into the same catch as a transport error, so
                // both end as -2.
                if (feed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // From this task on, request returns the literal -2 on failure and 1 on success,
                // instead of the inherited failureCode and successCode.
                return -2;
            }
            return 1;
        }
    }
    
    /** 根据tradeno删除订单 */
    class DeleteOrderTask extends ApiTask {
        private DeleteOrderTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // Starts from an empty map, so nothing from buildParams goes out with this call.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tradeNo", args[0]);
            params.put("memberEncode", args[1]);
            params.put("method", "com.calrevex.mobile.order.deleteOrder");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                // Sent to ticketOrderDetailUrl, while the order detail query above goes to
                // cinemaDetailUrl.
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // The reply is read from its "data" element into a ReturnFeed through
                            // that class's property map.
                            feed = (com.calrevex.xml.model.Feed)
                                    (ModelXmlParser.parseObject(ReturnFeed.class,
                                            ReturnFeed.getParserPropertyMap(), "data", inputStream));
                        }
                    }
                }, 1);
                if (feed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }
    }
    
    /** 获取影片的放映信息 */
    class MovieAndMpiListTask extends ApiTask {
        private MovieAndMpiListTask() {
        }
    	
        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // A fresh map again, filled with args[0] as the cinema id and args[1] as the play
            // date.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cinemaid", args[0]);
            params.put("playdate", args[1]);
            params.put("method", "com.calrevex.mobile.movie.getMovieAndMpiList");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // Uses the same parser code 17 as the rank list, so the listener
                            // receives a MovieFeed in both cases.
                            feed = (com.calrevex.xml.model.MovieFeed)
                                    (new FeedParser()).parseFeed(17, inputStream);
                        }
                    }
                }, 1);
                if (feed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }
    }
    
    /** 获取场次详情 */
    class SeatDetailTask extends ApiTask {
        private SeatDetailTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            // args[0] is the play item id and args[1] the encoded member, as packed by
            // fetchSeatDetail.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mpid", args[0]);
            params.put("memberEncode", args[1]);
            params.put("method", "com.calrevex.mobile.playItem.opiDetail");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                // Shares opiSeatInfoUrl with SeatInfoTask but sends memberEncode instead of the
                // key and encryptCode fields.
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.opiSeatInfoUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                        	FeedParser feedParser = new FeedParser();
                            // Parser code 14 matches SeatInfoTask, so both produce a SeatInfoFeed.
                            feed = (SeatInfoFeed) feedParser.parseFeed(14, inputStream);
                        }
                    }
                }, 1);
                if (feed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 1;
        }
    }
    
    /** 获取深夜场电影 */
    class MidnightPlayListTask extends ApiTask {
    	/**
    	 * Copies of the query's movie id and play date. They are set in request and written onto
    	 * the parsed feed once it exists.
    	 */
    	private String movieId;
    	private String playDate;

        private MidnightPlayListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("movieid", args[0]);
            params.put("cinemaid", args[1]);
            params.put("playdate", args[2]);
            // Stored before the call because they are needed after parsing, when the feed is
            // tagged with them.
            movieId = args[0];
            playDate = args[2];
            params.put("method", "com.calrevex.mobile.playItem.midnightOpiList");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                        	
                            // Parser code 12 yields a PlayFeed, which the later setters depend on
                            // through their casts.
                            feed = (PlayFeed)
                                    (new FeedParser()).parseFeed(12, inputStream);
                        }
                    }
                }, 1);
                // This check must come before the setters below, which would throw
                // NullPointerException on a null feed.
                if (feed == null) {
                    throw new IOException();
                }
                ((PlayFeed)feed).setMovieId(movieId);
                ((PlayFeed)feed).setPlayDate(playDate);
            } catch (IOException e) {
                e.printStackTrace();
                // A transport error, a null feed and a null stream all end here as -2, and in
                // those cases the movie id and date are not written.
                return -2;
            }
            return 1;
        }
    }
    
    /** 注册device token */
    class RegisterDeviceTokenTask extends ApiTask {
        private RegisterDeviceTokenTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The fixed tag and apptype values go with every registration; args[2] holds the "1"
            // or "0" produced by registerDeviceToken.
            params.put("tag", "ANDROID");
            params.put("apptype", "cinema");
            params.put("devicetoken", args[0]);
            params.put("deviceid", args[1]);
            params.put("pushstatus", args[2]);
            params.put("method", "com.calrevex.mobile.app.addDeviceToken");
            // As in the other tasks, only the map returned here is sent to opiSeatInfoUrl.
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.opiSeatInfoUrl, params,
                        null, new CommHttpClientUtil.OnResponseReceivedListener() {

                    @Override
                    public void onResponseReceived(InputStream inputStream, int code) {
                        if (inputStream != null) {
                            // Parsed with parser code 4 into a StatisticFeed; request only checks
                            // whether that feed is null, not its content.
                            feed = (StatisticFeed)
                                    (new FeedParser()).parseFeed(4, inputStream);
                        }
                    }
                }, 1);
                if (feed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            // Returns 1 whenever a feed was parsed, whatever the reply says.
            return 1;
        }
    }
}
