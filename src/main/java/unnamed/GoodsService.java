/*
 * Fetches the goods list for an activity, the pay information for one goods item, and places a
 * goods order, each as a background task reporting to an ApiTask.TaskListener. The static entry
 * points make a new task tied to the single GoodsService instance, attach the listener and execute
 * it with strings. Each request() adds its fields and method name to the buildParams map,
 * processes it with ParserParamsAPI2, sends it to ApiUrls.commentListUrl and parses the reply into
 * feed: a GoodsFeed for the two reads, a StatisticFeed for the order.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GoodsService extends BaseApi {
    private static GoodsService instance;

    private GoodsService() {
    }

    /**
     * Created on the first call and kept for later ones; the inner task classes are constructed
     * through it.
     */
    public static GoodsService getInstance() {
        if (instance == null) {
            instance = new GoodsService();
        }

        return instance;
    }

    /**
     * 获得商品列表
     */
    public static void getActivityGoodsList(ApiTask.TaskListener listener, String activityId) {
        // Each call builds its own task, so feed starts null and one request's result cannot carry
        // over into another.
        ActivityGoodsListTask task = getInstance().new ActivityGoodsListTask();
        task.setListener(listener);
        task.execute(activityId);
    }

    /**
     * 商品pay信息
     */
    public static void getGoodsPayInfo(ApiTask.TaskListener listener, String goodsId) {
        GoodsPayInfoTask task = getInstance().new GoodsPayInfoTask();
        task.setListener(listener);
        task.execute(goodsId);
    }

    /**
     * 添加商品订单
     */
    public static void addGoodsOrder(ApiTask.TaskListener listener, String goodsId, String quantity, String realName, String mobile, String address) {
        AddGoodsOrderTask task = getInstance().new AddGoodsOrderTask();
        task.setListener(listener);
        // The order is fixed by AddGoodsOrderTask.request, which reads goodsId to address as
        // params[0] to params[4]; a quantity of 2 travels as the string "2".
        task.execute(goodsId, quantity, realName, mobile, address);
    }

    class ActivityGoodsListTask extends ApiTask {

        private ActivityGoodsListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            // The single execute argument, so params has length 1 here.
            mParams.put("activityid", params[0]);
            mParams.put("method", "com.calrevex.mobile.goods.getActivityGoodsList");
            // After this line mParams refers to the map ParserParamsAPI2 returns, cast back to
            // HashMap; that map is what the request sends.
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                // An IOException from the send is printed and turned into failureCode, which
                // handleResult reports as onFailure.
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.commentListUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // The parsed result is cast to GoodsFeed; handleResult later
                                    // treats a non-blank code on it as an error and passes its
                                    // error text to onError.
                                    feed = (GoodsFeed) parser.parseFeed(51, is);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            // A feed that was parsed but carries an error code still returns successCode here; the
            // split into onSuccess and onError happens in handleResult.
            if (feed == null) {
                return failureCode;
            } else {
                return successCode;
            }
        }

    }

    class GoodsPayInfoTask extends ApiTask {

        private GoodsPayInfoTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            mParams.put("goodsid", params[0]);
            mParams.put("method", "com.calrevex.mobile.goods.payActivityGoodsInfo");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.commentListUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // The pay-information reply goes through the same parser
                                    // argument and GoodsFeed cast as the activity listing.
                                    feed = (GoodsFeed) parser.parseFeed(51, is);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            } else {
                return successCode;
            }
        }

    }

    class AddGoodsOrderTask extends ApiTask {

        private AddGoodsOrderTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            mParams.put("goodsid", params[0]);
            // quantity, realname, mobile and address are copied from params[1] to params[4] as
            // plain strings.
            mParams.put("quantity", params[1]);
            mParams.put("realname", params[2]);
            mParams.put("mobile", params[3]);
            mParams.put("address", params[4]);
            mParams.put("method", "com.calrevex.mobile.goods.addActivityGoodsOrder");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.commentListUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // Unlike the two reads, the order reply is parsed into a
                                    // StatisticFeed, and any non-null feed it yields counts as
                                    // successCode.
                                    feed = (StatisticFeed) parser.parseFeed(4, is);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            if (feed == null) {
                return failureCode;
            } else {
                return successCode;
            }
        }

    }

}
