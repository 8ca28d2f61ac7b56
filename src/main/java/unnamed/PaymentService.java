/*
 * Requests a picture list, a list of bank types for a trade number, and a signature from the
 * getRsaSign method, each as a background task that reports to an ApiTask.TaskListener. The static
 * methods build a new task tied to the single PaymentService instance, set the listener and
 * execute it with strings in a fixed order. Each request() starts from buildParams, adds its
 * fields and method name, runs the map through ParserParamsAPI2, sends it to
 * ApiUrls.movieDetailUrl and parses any reply into feed, whose presence decides successCode or
 * failureCode.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.PictureListFeed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.TencentPayBankTypeFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PaymentService extends BaseApi {

    private static PaymentService instance;

    private PaymentService() {
    }

    /**
     * Created on the first call and reused; the task classes are inner classes and need this
     * instance to be built.
     */
    public static PaymentService getInstance() {
        if (instance == null) {
            instance = new PaymentService();
        }

        return instance;
    }

    /**
     * 获得图片列表
     */
    public static void getPictureList(ApiTask.TaskListener listener, String tag,
                                      String relatedId, int from, int maxNum) {
        PictureListTask task = getInstance().new PictureListTask();
        task.setListener(listener);
        // tag and relatedId become params[0] and params[1]; from and maxNum are turned into
        // strings and read back as params[2] and params[3], so from 10 and maxNum 5 send from "10"
        // and maxnum "5".
        task.execute(tag, relatedId, String.valueOf(from), String.valueOf(maxNum));
    }

    /**
     * 获得银行卡类型
     */
    public static void getTencentPayBankList(ApiTask.TaskListener listener, String tradeNo) {
        PayBankListTask task = getInstance().new PayBankListTask();
        task.setListener(listener);
        // tradeNo is the only argument and is sent under the key tradeNo.
        task.execute(tradeNo);
    }

    /**
     * 获得sign
     */
    public static void getRsaSign(ApiTask.TaskListener listener, String payMethod, String oriStr) {
        RsaSignTask task = getInstance().new RsaSignTask();
        task.setListener(listener);
        // payMethod goes in as params[0] and oriStr as params[1]; the task URL-encodes oriStr
        // itself before adding it to the parameters.
        task.execute(payMethod, oriStr);
    }

    class PictureListTask extends ApiTask {

        private PictureListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            mParams.put("tag", params[0]);
            mParams.put("relatedid", params[1]);
            mParams.put("from", params[2]);
            mParams.put("maxnum", params[3]);
            mParams.put("method", "com.calrevex.mobile.picture.pictureList");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDetailUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // The picture reply is parsed into a PictureListFeed, selected
                                    // by the number given to parseFeed.
                                    feed = (PictureListFeed) parser.parseFeed(45, is);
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

    class PayBankListTask extends ApiTask {

        private PayBankListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            mParams.put("tradeNo", params[0]);
            mParams.put("method", "com.calrevex.mobile.order.tentPayPaybankList");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDetailUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // Bank types come back as a TencentPayBankTypeFeed; any
                                    // non-null feed returns successCode and handleResult then
                                    // checks its code.
                                    feed = (TencentPayBankTypeFeed) parser.parseFeed(55, is);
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

    class RsaSignTask extends ApiTask {

        private RsaSignTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            // Starts with a default so the put below has a value even when encoding throws.
            String oriStr = "";
            try {
                // oriStr is URL-encoded as UTF-8 before it joins the map, so for example "a b&c"
                // is stored as "a+b%26c" and only then passed through ParserParamsAPI2.
                oriStr = URLEncoder.encode(params[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If the charset is rejected the stack trace is printed and the request still goes
                // ahead with the default value.
                e.printStackTrace();
            }
            mParams.put("payMethod", params[0]);
            mParams.put("oristr", oriStr);
            mParams.put("method", "com.calrevex.mobile.order.getRsaSign");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDetailUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    // The signature reply is parsed into a StatisticFeed, the same
                                    // type the goods order task uses.
                                    feed = (StatisticFeed) parser.parseFeed(4, is);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            // A null feed means no reply was parsed by the time makeHTTPRequest returned, and
            // becomes failureCode.
            if (feed == null) {
                return failureCode;
            } else {
                return successCode;
            }
        }

    }

}
