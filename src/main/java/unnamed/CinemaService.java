/*
 * Fetches the cinema list and one cinema's details through background tasks that report to an
 * ApiTask.TaskListener. Each static entry point makes a fresh task bound to the shared instance,
 * sets its listener and executes it with strings in a fixed order. On the worker thread, request()
 * merges those strings into the buildParams map, passes it through ParserParamsAPI2, sends it and
 * parses any reply into feed. ApiTask's handleResult then turns the returned code into listener
 * calls.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.CinemaFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CinemaService extends BaseApi {

    private static CinemaService instance;

    private CinemaService() {
    }

    /**
     * Created on the first call and reused afterwards; the inner task classes are built through it
     * and reach buildParams through it.
     */
    public static CinemaService getInstance() {
        if (instance == null) {
            instance = new CinemaService();
        }

        return instance;
    }

    /**
     * 影院列表
     */
    public static void getCinemaList(ApiTask.TaskListener listener, int from, int maxNum, String cityCode) {
        // A new task per call, since an AsyncTask can be executed only once.
        CinemaListTask task = getInstance().new CinemaListTask();
        task.setListener(listener);
        // The order here must match the indexes read in CinemaListTask.request; for example from 0
        // and maxNum 20 arrive as params[0] "0" and params[1] "20", and cityCode as params[2].
        task.execute(String.valueOf(from), String.valueOf(maxNum), cityCode);
    }

    /**
     * 影院详情
     */
    public static void getCinemaDetail(ApiTask.TaskListener listener, String cinemaId, String cityCode) {
        CinemaDetailTask task = getInstance().new CinemaDetailTask();
        task.setListener(listener);
        task.execute(cinemaId, cityCode);
    }

    class CinemaListTask extends ApiTask {

        private CinemaListTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            mParams.put("from", params[0]);
            mParams.put("maxnum", params[1]);
            mParams.put("citycode", params[2]);
            mParams.put("method", "com.calrevex.mobile.cinema.cinemaListByMy");
            // From here on mParams is the map ParserParamsAPI2 returns, and that map is the one
            // handed to makeHTTPRequest.
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(null, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                // A null stream leaves feed null, which the check after the
                                // request turns into failureCode.
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    feed = (CinemaFeed) parser.parseFeed(7, is);
                                }
                            }
                        }, 1);
            } catch (IOException e) {
                e.printStackTrace();
                return failureCode;
            }
            // feed is read as soon as makeHTTPRequest returns, so a reply counts only if the
            // listener has set it by then; null is reported through onFailure.
            if (feed == null) {
                return failureCode;
            } else {
                return successCode;
            }
        }

    }

    class CinemaDetailTask extends ApiTask {

        private CinemaDetailTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return request((String[]) params);
        }

        @Override
        protected Integer request(String... params) {
            HashMap<String, String> mParams = buildParams();
            // params[0] is the cinemaId and params[1] the cityCode, in the order getCinemaDetail
            // passes them to execute.
            mParams.put("cinemaid", params[0]);
            mParams.put("citycode", params[1]);
            mParams.put("method", "com.calrevex.mobile.cinema.cinemaDetail");
            mParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(mParams);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, mParams, null,
                        new CommHttpClientUtil.OnResponseReceivedListener() {
                            @Override
                            public void onResponseReceived(InputStream is, int status) {
                                if (is != null) {
                                    FeedParser parser = new FeedParser();
                                    feed = (CinemaDetailFeed) parser.parseFeed(11, is);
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
