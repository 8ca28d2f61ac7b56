/*
 * Shows the showtimes of one movie at one cinema, one open date at a time, and lets the user pick
 * a showing and go on to seat selection. At startup the movie and cinema come from the launching
 * intent. OpenDateTask then fetches the open dates, initDateIndicator fills the date strip and
 * picks the starting date, and loadMovieList either reuses a cached PlayFeed or runs PlayListTask.
 * After that task succeeds, getMiddleNightPlays adds any midnight showings. Feeds are cached per
 * date in loadedList, the selected date is kept in playOpendate, and each async result is checked
 * against playOpendate so that a late reply for another date does not change the list. Choosing a
 * showing calls onPrepareData and then onSuccess, which opens a seat screen, possibly after a
 * login round trip through onActivityResult.
 */
package com.calrevex.movie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.adapter.MoviePlayAdapter;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.cinema.ListViewScrollHelper;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.ScrollIndicator;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.UnicomMemberActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.OpenDate;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.MoviePlayHandler;
import unnamed.MoviePlayRunnable;
import unnamed.PlayDao;

/**
 * 排片列表
 * 
 * @file MoviePlayActivity
 */
public class MoviePlayActivity extends BaseActivity implements
                MoviePlayAdapter.PlayActionListener, ListViewScrollHelper.OnStateChanged,
                ScrollIndicator.OnIndicatorItemClickListener {
        /**
         * Empty-state view for a date with no plays. It is hidden again when a date is tapped or
         * when midnight plays arrive for the selected date.
         */
        private View nullTxtView;

        /**
         * Spinner shown when a date is tapped and hidden as soon as a PlayListTask finishes,
         * whether it succeeded or failed.
         */
        private View progressCenter;

        private LinearLayout dateLoadingView;

        /**
         * Local store for the plays of one date. It is cleared at startup and rewritten in
         * onPrepareData just before a chosen play is passed on.
         */
        private PlayDao playService;
        private TextView topTitle;

        private TextView nameText;

        private TextView addressText;

        private View bgLine;

        private View bgHead;

        private ListView playListView;

        private ImageLoader imageLoader;

        private ImageView gpsBtn;

        private LinearLayout addressLayout;

        /**
         * 右上角按钮
         */
        private ImageView shareImg;
        /**
         * Container of the share button. It stays invisible until initDateIndicator shows it, and
         * its click offers sharing only when no load is running and the current feed has at least
         * one play.
         */
        private View shareLayout;
        /**
         * Cinema passed by the launcher. When it is null the screen was opened with plain string
         * extras, and then the address click, the share URL and the chat share text are all turned
         * off.
         */
        private Cinema cinemaModel;

        private String movieId, movieLogo, movieScore, movieName,
                    movieLength;

        private String cinemaId, cinemaName, address;

        /**
         * Date asked for by the launcher. initDateIndicator starts on the first open date equal to
         * it after trimming, and otherwise on the first date.
         */
        private String intentPlayDate;

        private String playDate;

        /**
         * Selected open date, taken from opendate by index. It keys loadedList and goes into
         * requests, share text and the seat-screen intent, and async results whose date differs
         * from it are not shown.
         */
        private String playOpendate = "";

        private String playEdittion = "";

        private String playLanguage = "";
        private String[] language = new String[] {};
        private String[] edittion = new String[] {};
        /**
         * Open dates from the last OpenDateTask, with full-width parentheses changed to ASCII
         * ones. Index i matches item i of the date strip.
         */
        private String[] opendate = new String[] {};

        /**
         * Play feeds per open date, filled by PlayListTask and by midnight plays. A hit in
         * loadMovieList means no request is made.
         */
        private HashMap<String, PlayFeed> loadedList = new HashMap<String, PlayFeed>();
        /**
         * 日期栏
         */
        private ScrollIndicator dateIndicator;

        private HorizontalScrollView scrollLayout;

        /**
         * Index into opendate of the selected date. onItemClick sets it, and initDateIndicator
         * sets it or resets it to 0.
         */
        private int opendateIndex = 0;

        private MoviePlayAdapter playAdapter;

        private boolean firstInitSp = true;
        private boolean firstInitDateSp = true;

        private String citycode;

        private PlayFeed mPlayFeed;
        private OpenDateFeed mOpenDateFeed;
        private LayoutInflater mInflater;

        // 选中场次参数
        private String mpid;
        private String playtime;
        private String gewaPrice;
        private String playRoom;
        private boolean isFromWD;

        private Intent intent;

        private HashMap<String, String> noDataCache = new HashMap<String, String>();

        /**
         * Horizontal offset returned by initWithArgs for the start date. The strip scrolls there
         * once, after the first successful play load for the selected date.
         */
        private int scrollOffset = 0;

        /**
         * Ensures the initial strip scroll in PlayListTask happens only once.
         */
        private boolean firstScroll = true;
        
        /**
         * True from the start of a PlayListTask until its onPostExecute. While it is true the
         * share click shows a toast instead of sharing.
         */
        private boolean playLoading = true;

        /**
         * Dialog codes passed to showDialog when a task fails. reDo handles the same codes by
         * starting the matching task again.
         */
        private static final int RELOAD_DATE = 12;
        private static final int RELOAD_PLAYLIST = 13;
        public static final int SELECTCINEMA_REQUEST_CODE = 1;
        public static final int LOGIN_REQUEST_CODE = 2;
        public static final int SHARE_DIALOG = 3;

        /**
         * Start time in milliseconds of the last PlayListTask started by loadMovieList, which
         * drops calls made within 500 ms of it. onCreate sets it one second in the past so the
         * first load is never dropped.
         */
        private long TimerForGetMoviePlayList;

        /**
         * Posted by scheduleDismissOnScreenControls 500 ms after a date tap. A newer tap removes a
         * pending post first, so only the last tap in a burst runs it.
         */
        private Runnable mDismissOnScreenControlRunner = new MoviePlayRunnable(
                        this);

        /**
         * Handler that receives the what = 100 message loadMovieList sends for a cached date, and
         * the delayed runnable above.
         */
        private Handler mHandler = new MoviePlayHandler(this);

        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Order matters here: findViews must come first because initData writes the text
                // views and may hide views, and initData starts OpenDateTask, whose result uses
                // the date strip and the list.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.movie_play_layout_large);

                imageLoader = ImageLoader.getInstance(getApplicationContext());
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                playService = new PlayDao(this);
                this.TimerForGetMoviePlayList = System.currentTimeMillis() - 1000;
                findViews();
                initData();
                initViews();
                enableShakeListener();
        }

        /**
         * Looks up the views used later. The share button is set hidden here and is only shown by
         * initDateIndicator once dates exist.
         */
        private void findViews() {
                topTitle = (TextView) findViewById(R.id.movie_top_title);

                nameText = (TextView) findViewById(R.id.movie_play_name);
                addressText = (TextView) findViewById(R.id.movie_play_address);
                gpsBtn = (ImageView) findViewById(R.id.movie_play_gps);
                addressLayout = (LinearLayout) findViewById(R.id.cinema_intro_address_layout);
                bgLine = findViewById(R.id.movie_play_line_bg);
                bgHead = findViewById(R.id.movie_play_line_head_bg);

                playListView = (ListView) findViewById(R.id.movie_play_list);
                scrollLayout = (HorizontalScrollView) findViewById(R.id.movie_play_inditator_layout);
                dateLoadingView = (LinearLayout) findViewById(R.id.movie_play_date_loading);
                dateIndicator = (ScrollIndicator) findViewById(R.id.movie_play_inditator);
                nullTxtView = findViewById(R.id.movie_noplays_view_center);
                progressCenter = findViewById(R.id.progress_view_center);
                shareLayout = findViewById(R.id.movie_top_home_layout);
                shareImg = (ImageView) findViewById(R.id.movie_top_home);
                shareImg.setImageResource(R.drawable.icon_share);
                shareImg.setVisibility(View.GONE);
                shareLayout.setVisibility(View.INVISIBLE);
                shareLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Sharing needs a finished load and a current feed with plays.
                                // getPlayFeed is the most recently loaded feed.
                                if(!playLoading&&getPlayFeed(MoviePlayActivity.this)!=null&&getPlayFeed(MoviePlayActivity.this).getPlayCount()!=0)
                                        showShareModule(true, true, true, false);
                                else
                                        showToast("当日没有场次可以分享");
                        }
                });
        }

        /**
         * Reads the movie and cinema from the intent, fills the header texts, clears stored plays
         * and starts OpenDateTask. Two sets of extra keys are supported, chosen by whether a
         * serialized Cinema is present.
         */
        private void initData() {
                citycode = (String) getAppSession().get("city_code");
                intent = getIntent();
                cinemaModel = (Cinema) intent.getSerializableExtra("cinemaModel");
                if (cinemaModel != null) {
                        this.intentPlayDate = intent.getStringExtra("playDate");
                        this.movieId = intent.getStringExtra("movieId");
                        this.movieLogo = intent.getStringExtra("movieLogo");
                        this.movieScore = intent.getStringExtra("generalMark");
                        this.movieName = intent.getStringExtra("movieName");
                        this.movieLength = intent.getStringExtra("length");
                        this.cinemaId = cinemaModel.cinemaId;
                        this.cinemaName = cinemaModel.cinemaName;
                        this.address = cinemaModel.address;
                } else {// 多种来源
                        this.intentPlayDate = intent.getStringExtra("date");
                        this.movieId = intent.getStringExtra("movieid");
                        this.movieName = intent.getStringExtra("moviename");

                        this.cinemaId = intent.getStringExtra("cinemaid");
                        this.cinemaName = intent.getStringExtra("cinemaname");
                        this.address = intent.getStringExtra("cinemaaddress");
                        this.movieLength = intent.getStringExtra("movielength");
                        shareLayout.setVisibility(View.INVISIBLE);
                }
                
                // For users who are not VIP members, the hidden member view is shown and opens
                // UnicomMemberActivity. Its result code 100001 is handled in onActivityResult
                // whatever the request code.
                if (!Utils.isLoginForvip(mthis)) {
                        findViewById(R.id.be_liantong).setVisibility(View.VISIBLE);
                        findViewById(R.id.be_liantong).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent(mthis, UnicomMemberActivity.class);
                                        startActivityForResult(intent, SELECTCINEMA_REQUEST_CODE);
                                }
                        });
                }
                
                nameText.setText(cinemaName);
                topTitle.setText(movieName);
                addressText.setText(address);
                // Any non-blank detailIconGone extra hides the GPS icon, and that also makes the
                // address click in initViews do nothing.
                if (StringUtils.isNotBlank(intent.getStringExtra("detailIconGone"))) {
                        gpsBtn.setVisibility(View.GONE);
                }

                // Drops plays stored by an earlier visit before new dates load, and resets the
                // date strip.
                playService.clear();
                dateIndicator.initialize();
                // 查询开放日期
                new OpenDateTask().execute();

        }

        /**
         * Wires the address row to the cinema detail screen when a Cinema was passed. Without one,
         * the share button is removed entirely.
         */
        private void initViews() {
                if (cinemaModel != null) {
                        addressLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The detail screen opens only while the GPS icon is
                                        // visible, so hiding the icon also disables this link.
                                        if (gpsBtn.getVisibility() == View.VISIBLE) {
                                                Intent intent = new Intent(MoviePlayActivity.this, CinemaDetailActivity.class);
                                                intent.putExtra("cinemaModel", cinemaModel);
                                                intent.putExtra("topTitle", cinemaModel.cinemaName);
                                                intent.putExtra("flag", 1);
                                                startActivity(intent);
                                        }
                                }
                        });
                } else
                        shareLayout.setVisibility(View.GONE);

                // A transparent selector means a tapped row shows no highlight.
                playListView.setSelector(R.color.transparent);
        }

        // 制造开放日期栏
        private void initDateIndicator(OpenDateFeed feed) {
                shareLayout.setVisibility(View.VISIBLE);
                String[] dates = new String[feed.getOpenDateList().size()];
                boolean hasOpenDate = StringUtils.isNotBlank(intentPlayDate);
                for (int i = 0; i < feed.getOpenDateList().size(); i++) {
                        dates[i] = ((OpenDate) feed.getOpenDateList().get(i)).opendate.replace("）", ")").replace("（", "(");
                        if (hasOpenDate) {
                                if (intentPlayDate.trim().equals(dates[i].trim())) {// 如果有参数，并且和开放日期匹配，就定位到参数日期
                                        opendateIndex = i;
                                        hasOpenDate = false;
                                }
                        }
                }
                // The strip shows the converted labels, while playOpendate keeps the raw date
                // string that the requests and the cache use.
                String[] openDate = TimeHelper.convertFormatMix(dates);

                // Falls back to the first date when the index is past the end of opendate.
                if (opendateIndex > opendate.length - 1) {
                        opendateIndex = 0;
                }
                scrollOffset = dateIndicator.initWithArgs(openDate, opendateIndex);
                dateIndicator.setOnIndicatorItemClickListener(this);
                playOpendate = opendate[opendateIndex];
                loadMovieList();
        }

        /**
         * Shows the plays for playOpendate. A date not in the cache starts PlayListTask unless one
         * was started in the last 500 ms. A cached date with plays posts message 100 to mHandler
         * after 100 ms. A cached date without plays shows the empty view and hides the spinner.
         */
        private void loadMovieList() {
                if (loadedList.get(this.playOpendate) == null) {
                        Utils.Log(TAG, "GetMoviePlayListTask exec");
                        if (System.currentTimeMillis() - this.TimerForGetMoviePlayList > 500) {
                                this.TimerForGetMoviePlayList = System.currentTimeMillis();
                                new PlayListTask().execute(this.playOpendate);
                        }
                } else {
                        Utils.Log(TAG, "playOpendate:" + this.playOpendate);
                        if (loadedList.get(this.playOpendate) != null && loadedList.get(this.playOpendate).getPlayList() != null && loadedList.get(this.playOpendate).getPlayList().size() != 0) {
                                Message msg = new Message();
                                msg.what = 100;
                                mHandler.sendMessageDelayed(msg, 100);
                        }else{
                                nullTxtView.setVisibility(View.VISIBLE);
                                progressCenter.setVisibility(View.GONE);
                        }
                }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean exec = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exec = true;
                        finish();
                } else {
                        exec = super.onKeyDown(keyCode, event);
                }
                return exec;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                // Result code 10 from the login screen continues into onSuccess with the play
                // saved by onPrepareData. Result code 10 from the share dialog opens sharing.
                if (requestCode == LOGIN_REQUEST_CODE) {
                        if (resultCode == 10) {
                                onSuccess();
                        }
                } else if (requestCode == SHARE_DIALOG) {
                        if (resultCode == 10) {
                                showShareModule(true, true, true, false);
                        }
                }

                // Result 100001 is checked for every request code. The member view is shown or
                // hidden again by VIP state, and the adapter is told to redraw its rows.
                if (resultCode == 100001) {
                        if (!Utils.isLoginForvip(mthis)&&findViewById(R.id.be_liantong)!=null) {
                                findViewById(R.id.be_liantong).setVisibility(View.VISIBLE);
                                findViewById(R.id.be_liantong).setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(mthis, UnicomMemberActivity.class);
                                                startActivityForResult(intent, SELECTCINEMA_REQUEST_CODE);
                                        }
                                });
                        }else{
                                findViewById(R.id.be_liantong).setVisibility(View.GONE);
                        }
                        if (playAdapter != null) {
                                playAdapter.notifyDataSetChanged();
                        }
                }

        }

        @Override
        protected void reDo(int what) {
                switch (what) {
                case LOGIN_REQUEST_CODE:
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, what);
                        break;
                case RELOAD_DATE:
                        new OpenDateTask().execute();
                        break;
                case RELOAD_PLAYLIST:
                        if (StringUtils.isNotBlank(this.playOpendate)) {
                                new PlayListTask().execute(this.playOpendate);
                        }
                        break;
                default:
                        break;
                }
        }

        /**
         * 获取午夜场次并合并到列表
         */
        private void getMiddleNightPlays(String movie, final String date) {

                ApiRequests.fetchMidnightPlayList(new ApiTask.TaskListener() {

                        @Override
                        public void onError(String message) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(Feed feed) {

                                PlayFeed midFeed = (PlayFeed) feed;

                                // Applied only when the reply names a movie, the date is still the
                                // selected one and it holds at least one play. Otherwise a late or
                                // empty reply changes nothing.
                                if (StringUtils.isNotBlank(midFeed.movieid) && date.equalsIgnoreCase(getPlayOpendate(MoviePlayActivity.this))&&midFeed.getPlayCount()!=0) {
                                        if (nullTxtView.getVisibility() == View.VISIBLE) {
                                                nullTxtView.setVisibility(View.GONE);
                                                bgHead.setVisibility(View.GONE);
                                        }
                                        PlayFeed dayFeed = (PlayFeed) getLoadedList(MoviePlayActivity.this).get(date);
                                        if (getPlayAdapter(MoviePlayActivity.this) != null) {
                                                // If the day already has plays, the midnight ones
                                                // are merged into the adapter. Otherwise the
                                                // midnight feed becomes the day's feed, is cached
                                                // under the date and replaces the adapter list.
                                                if (dayFeed != null && dayFeed.getPlayList() != null && dayFeed.getPlayList().size() > 0) {
                                                        getPlayAdapter(MoviePlayActivity.this).mergeList(midFeed.getPlayList());
                                                } else {
                                                        setPlayFeed(MoviePlayActivity.this, midFeed);
                                                        getPlayFeed(MoviePlayActivity.this).setPlayDate(date);
                                                        getLoadedList(MoviePlayActivity.this).put(date, getPlayFeed(MoviePlayActivity.this));
                                                        getPlayAdapter(MoviePlayActivity.this).setmList(getPlayFeed(MoviePlayActivity.this).getPlayList());
                                                }
                                                getPlayAdapter(MoviePlayActivity.this).setPlayArgs(getMovieId(MoviePlayActivity.this), date);
                                                getPlayAdapter(MoviePlayActivity.this).notifyDataSetChanged();
                                        } else {
                                                // No adapter exists yet, for example when the day
                                                // was empty: the midnight feed is cached and a new
                                                // adapter is built and attached, the same way
                                                // PlayListTask does it.
                                                setPlayFeed(MoviePlayActivity.this, midFeed);
                                                getPlayFeed(MoviePlayActivity.this).setPlayDate(date);
                                                getLoadedList(MoviePlayActivity.this).put(date, getPlayFeed(MoviePlayActivity.this));
                                                setPlayAdapter(MoviePlayActivity.this, new MoviePlayAdapter(MoviePlayActivity.this, getPlayFeed(MoviePlayActivity.this).getPlayList(), getMovieLength(MoviePlayActivity.this)));
                                                getPlayAdapter(MoviePlayActivity.this).setPlayArgs(getMovieId(MoviePlayActivity.this), date);
                                                getPlayAdapter(MoviePlayActivity.this).setClickListener(MoviePlayActivity.this);
                                                getPlayListView(MoviePlayActivity.this).setAdapter(getPlayAdapter(MoviePlayActivity.this));
                                        }
                                        getPlayListView(MoviePlayActivity.this).setVisibility(View.VISIBLE);
                                }
                                
                        }

                        @Override
                        public void onFailure() {
                        }

                }, movie, this.cinemaId, date);

        }

        /**
         * 日期被选中
         */
        @Override
        public void onItemClick(int index, int offset) {
                // Updates the selection and hides the list behind the spinner. No request starts
                // in this method; scheduleDismissOnScreenControls posts the runnable, and repeated
                // taps within 500 ms leave only the last one pending.
                this.progressCenter.setVisibility(View.VISIBLE);
                this.nullTxtView.setVisibility(View.GONE);
                this.playListView.setVisibility(View.INVISIBLE);
                opendateIndex = index;
                playOpendate = opendate[opendateIndex];
                // The offset comes from the indicator and keeps the tapped item in view.
                scrollLayout.smoothScrollTo(offset, 0);
                scheduleDismissOnScreenControls();
        }

        /**
         * Fetches the plays for the date given as the first parameter. It then caches the feed
         * and, if that date is still selected, shows it. playDate and loadedFeed carry the request
         * date and the parsed result from the worker thread to onPostExecute.
         */
        class PlayListTask extends AsyncTask<String, String, Integer> {
                private String playDate;
                private PlayFeed loadedFeed;

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        playLoading  = true;
                }

                @Override
                protected Integer doInBackground(String... params) {
                        // The parameters are cinema, movie, date, city, a method name and
                        // versions. The map is replaced by whatever ParserParamsAPI2 returns
                        // before it is sent.
                        HashMap<String, String> urlParams = new HashMap<String, String>();
                        urlParams.put("key", "YOUR_APP_KEY");
                        urlParams.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
                        urlParams.put("cinemaid", cinemaId);
                        urlParams.put("movieid", getMovieId(MoviePlayActivity.this));
                        String date = params[0];
                        urlParams.put("playdate", date);
                        playDate = date;
                        urlParams.put("citycode", citycode);
                        urlParams.put("method", "com.calrevex.mobile.playItem.curMpiList");
                        urlParams.put("version", "1.0");
                        urlParams.put("appVersion", (String) getAppSession().get("version"));
                        urlParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(urlParams);

                        try {
                                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.curMpiListUrl, urlParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                                        @Override
                                        public void onResponseReceived(InputStream data, int method) {
                                                if (data != null) {
                                                        FeedParser parser = new FeedParser();
                                                        loadedFeed = (PlayFeed) parser.parseFeed(12, data);
                                                }
                                        }
                                }, 1);
                                // The response callback fills this task's feed. If no feed is set
                                // once the request returns, this counts as a failure and the task
                                // returns -2.
                                if (loadedFeed == null) {
                                        throw new IOException();
                                }

                        } catch (IOException e) {
                                e.printStackTrace();
                                // -002 and 001 are octal literals equal to -2 and 1. onPostExecute
                                // compares against these same literals.
                                return -002;
                        }
                        return 001;
                }

                @Override
                protected void onPostExecute(Integer result) {
                        // Cleared first so sharing is allowed again even when the load failed.
                        playLoading  = false;
                        super.onPostExecute(result);
                        getProgressCenter(MoviePlayActivity.this).setVisibility(View.GONE);
                        if (result == -002) {
                                // The retry dialog appears only if the failed date is still
                                // selected, so a failure for a date the user has left stays
                                // silent.
                                if (playDate.equalsIgnoreCase(getPlayOpendate(MoviePlayActivity.this))) {
                                        showDialog(RELOAD_PLAYLIST);
                                        Utils.Log(TAG, "GetMoviePlayListTask failure!");
                                }
                        } else if (result == 001) {
                                Utils.Log(TAG, "GetMoviePlayListTask success!");
                                // The feed is cached under its own date even if the user has moved
                                // on, so returning to that date uses loadedList with no new
                                // request.
                                setPlayFeed(MoviePlayActivity.this, loadedFeed);
                                getPlayFeed(MoviePlayActivity.this).setPlayDate(playDate);
                                getLoadedList(MoviePlayActivity.this).put(playDate, getPlayFeed(MoviePlayActivity.this));
                                if (playDate.equalsIgnoreCase(getPlayOpendate(MoviePlayActivity.this))) {// 做校验
                                        if (getPlayFeed(MoviePlayActivity.this).getPlayList() != null && getPlayFeed(MoviePlayActivity.this).getPlayList().size() > 0) {
                                                // The first load with plays creates and attaches the
                                                // adapter. Later loads swap the adapter's list and
                                                // date and move the list back to the top.
                                                if (getPlayAdapter(MoviePlayActivity.this) == null) {
                                                        setPlayAdapter(MoviePlayActivity.this, new MoviePlayAdapter(MoviePlayActivity.this, getPlayFeed(MoviePlayActivity.this).getPlayList(), getMovieLength(MoviePlayActivity.this)));
                                                        getPlayAdapter(MoviePlayActivity.this).setPlayArgs(getMovieId(MoviePlayActivity.this), playDate);
                                                        getPlayAdapter(MoviePlayActivity.this).setClickListener(MoviePlayActivity.this);
                                                        getPlayListView(MoviePlayActivity.this).setAdapter(getPlayAdapter(MoviePlayActivity.this));
                                                } else {// 切换日期
                                                        getPlayAdapter(MoviePlayActivity.this).setmList(getPlayFeed(MoviePlayActivity.this).getPlayList());
                                                        getPlayAdapter(MoviePlayActivity.this).setPlayArgs(getMovieId(MoviePlayActivity.this), playDate);
                                                        getPlayAdapter(MoviePlayActivity.this).notifyDataSetChanged();
                                                        getPlayListView(MoviePlayActivity.this).setSelection(0);
                                                }
                                                bgHead.setVisibility(View.GONE);
                                                getProgressCenter(MoviePlayActivity.this).setVisibility(View.GONE);
                                                getPlayListView(MoviePlayActivity.this).setVisibility(View.VISIBLE);
                                                // Midnight plays are fetched only after the adapter
                                                // holds the day's plays, so they can be merged into
                                                // it.
                                                getMiddleNightPlays(getMovieId(MoviePlayActivity.this), playDate);
                                        } else if (getPlayFeed(MoviePlayActivity.this).getPlayList() != null && getPlayFeed(MoviePlayActivity.this).getPlayList().size() == 0) {
                                                if (!playDate.equalsIgnoreCase(getPlayOpendate(MoviePlayActivity.this))) {
                                                        return;
                                                }
                                                bgHead.setVisibility(View.GONE);
                                                bgLine.setVisibility(View.GONE);
                                                getProgressCenter(MoviePlayActivity.this).setVisibility(View.GONE);
                                                nullTxtView.setVisibility(View.VISIBLE);
                                                // An empty day also asks for midnight plays, and if
                                                // any exist they replace the empty view.
                                                getMiddleNightPlays(getMovieId(MoviePlayActivity.this), playDate);
                                        }
                                        // The first successful load for the selected date scrolls
                                        // the strip to the start date's offset, then firstScroll
                                        // stops it from happening again.
                                        if (firstScroll) {
                                                if (scrollOffset != 0) {
                                                        scrollLayout.smoothScrollTo(scrollOffset, 0);
                                                }
                                                firstScroll = false;
                                        }
                                }

                        }
                }

        }

        /**
         * Fetches the movie's open dates at this cinema into mOpenDateFeed, then fills opendate
         * and builds the strip. A failure shows the RELOAD_DATE dialog, whose retry runs this task
         * again.
         */
        class OpenDateTask extends AsyncTask<Void, String, Integer> {

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                        HashMap<String, String> urlParams = new HashMap<String, String>();
                        urlParams.put("key", "YOUR_APP_KEY");
                        urlParams.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
                        urlParams.put("cinemaid", cinemaId);
                        urlParams.put("movieid", getMovieId(MoviePlayActivity.this));
                        urlParams.put("citycode", citycode);
                        urlParams.put("method", "com.calrevex.mobile.playItem.openDateList");
                        urlParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(urlParams);

                        try {
                                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.openDateListUrl, urlParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                                        @Override
                                        public void onResponseReceived(InputStream data, int method) {
                                                if (data != null) {
                                                        FeedParser parser = new FeedParser();
                                                        mOpenDateFeed = (OpenDateFeed) parser.parseFeed(13, data);
                                                }
                                        }
                                }, 1);
                                if (mOpenDateFeed == null) {
                                        throw new IOException();
                                }
                        } catch (IOException e) {
                                e.printStackTrace();
                                return -002;
                        }
                        return 001;
                }

                @Override
                protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == -002) {

                                Utils.Log(TAG, "GetOpenDateTask failure!");
                                showDialog(RELOAD_DATE);

                        } else if (result == 001) {
                                Utils.Log(TAG,
                                                "GetOpenDateTask success!"
                                                                + mOpenDateFeed.getOpenDateList()
                                                                                .size());
                                // A missing or empty date list leaves the strip unset and loads no
                                // plays.
                                if (mOpenDateFeed.getOpenDateList() != null && mOpenDateFeed.getOpenDateList().size() > 0) {
                                        opendate = new String[mOpenDateFeed.getOpenDateList().size()];
                                        for (int i = 0; i < mOpenDateFeed.getOpenDateList().size(); i++) {
                                                // Same parenthesis change as in initDateIndicator,
                                                // so the two arrays line up index for index.
                                                opendate[i] = mOpenDateFeed.getOpenDate(i).opendate.replace("）", ")").replace("（", "(");
                                        }
                                        initDateIndicator(mOpenDateFeed);
                                }
                        }

                }

        }

        /**
         * Removing before posting means repeated calls within 500 ms leave only one pending run,
         * 500 ms after the last call.
         */
        private void scheduleDismissOnScreenControls() {
                mHandler.removeCallbacks(mDismissOnScreenControlRunner);
                mHandler.postDelayed(mDismissOnScreenControlRunner, 500);
        }

        /**
         * Shows the login prompt dialog under the given code. reDo maps LOGIN_REQUEST_CODE to
         * starting LoginActivity.
         */
        private void showLoginDialog(int code) {
                showDialog(code, "提示", "登录后,可以快速选座购票!");
        }

        /**
         * Share text with the movie, the cinema and the raw selected date string.
         */
        @Override
        public String getShareContent() {
                return "我在『影讯通 @ 电影』看到#"+movieName+"# #"+cinemaName+"#"+playOpendate+"放映场次，你也下载试试，还可以查影讯、随时随地选座购票http://m.movieshare.example/download";
        }

        @Override
        public String getName() {
                return movieName;
        }

        @Override
        public String getScore() {
                return movieScore;
        }

        @Override
        public String getShareSms() {
                return "";
        }

        /**
         * The most recently loaded or merged feed. PlayListTask sets it on success even for a date
         * that is no longer selected.
         */
        @Override
        public Feed getFeed() {
                return mPlayFeed;
        }

        @Override
        public String getExtra() {
                // Movie, selected date and cinema joined with "==".
                return movieName + "==" + this.playOpendate + "==" + cinemaName;
        }

        @Override
        public String getWXName() {
                return "《"+movieName+"》排片";
        }

        /**
         * With a Cinema passed in, this is the cinema plus the play times when the current feed
         * has plays, and the cinema plus its address otherwise. Without a Cinema it is empty.
         */
        @Override
        public String getWXShareContent() {
                if (cinemaModel != null) {
                        if (mPlayFeed != null&&mPlayFeed.getPlayCount() != 0) {
                                return "影院:" + cinemaName + "\n排片:" + getPlayString(); 
                        }else{
                                return "影院:" + cinemaName + "\n地址:" + cinemaModel.address;
                        }
                } else {
                        return "";
                }
        }
        
        /**
         * Joins the play times with "|" and breaks the line after the second time and then after
         * every third. For six times t0 to t5 the result is "t0|t1|", then "t2|t3|t4|", then "t5".
         * k turns to 1 after the first break and switches to the every-third rule.
         */
        private String getPlayString(){
                String result = "";
                if (mPlayFeed != null&&mPlayFeed.getPlayCount() > 0) {
                        int count = mPlayFeed.getPlayCount();
                        StringBuffer sb = new StringBuffer();
                        int k = 0;
                        for (int i = 0; i < count; i++) {
                                sb.append(mPlayFeed.getPlay(i).playtime);
                                if (i != count - 1) {
                                        sb.append("|");
                                        if (k == 0) {
                                                if ((i + 1) % 2 == 0) {
                                                        sb.append("\n");
                                                        k++;
                                                }
                                        } else {
                                                if ((i - 1) % 3 == 0) {
                                                        sb.append("\n");
                                                }
                                        }

                                }

                        }
                        result = sb.toString();
                }
                return result;
        }

        @Override
        public String getShareImg() {
                return null;
        }
        
        /**
         * Loads the movie logo through the image loader and passes it through
         * ImageParamUtils.parsePic.
         */
        @Override
        public Bitmap getBitmap() {
                return ImageParamUtils.parsePic(imageLoader.getBitmap(this, movieLogo));
        }
        
        @Override
        public String getUrl() {
                // Only built when a Cinema was passed. The query uses the same keys that the
                // lower-case branch of initData reads, with the selected date as date.
                if (cinemaModel != null) {
                        return "http://m.movieshare.example/touch/share/movieplay.xhtml?movieid="+movieId+"&moviename="+movieName+"&cinemaid="+cinemaId+"&cinemaname="+cinemaName+"&cinemaaddress="+cinemaModel.address+"&date="+playOpendate+"&movielength="+movieLength;
                } else {
                        return "";
                }
        }

        @Override
        public boolean onCheckLogin() {
                return isLogin();
        }

        @Override
        public boolean onClickEnabled(String movieId, String playOpenDate) {
                return playOpendate.equalsIgnoreCase(playOpenDate);
        }

        @Override
        public void onPrepareData(Play play) {
                // Must run before onSuccess. It stores the current feed's plays under the selected
                // date, caches the feed in the app, and keeps the chosen play's id, time, price,
                // room and source for the seat screen.
                playService.clear();
                playService.insertAll(mPlayFeed.getPlayList(), playOpendate);
                app.cacheGoodsFeeds(mPlayFeed);
                this.mpid = play.id;
                this.playtime = play.playtime;
                this.gewaPrice = play.gewaprice;
                this.playRoom = play.playroom;
                this.isFromWD = play.isFromWD();
        }

        @Override
        public void onShowError() {
                showToast("请等待数据刷新");
        }

        @Override
        public void onShowLoginDialog() {
                showLoginDialog(LOGIN_REQUEST_CODE);
        }

        @Override
        public void onShowNoBuy() {
                showToast(R.string.no_buy);
        }

        @Override
        public void onSuccess() {
                // Plays marked isFromWD go to SeatWapActivity with only the id and title. Others
                // go to SelectSeatActivity with the full details saved by onPrepareData.
                if (isFromWD) {
                        Intent intent = new Intent(this, SeatWapActivity.class);
                        intent.putExtra("mpid", mpid);
                        intent.putExtra("title", this.movieName);
                        startActivity(intent);
                } else {
                        Intent intent = new Intent(this, SelectSeatActivity.class);
                        intent.putExtra("mpid", mpid);
                        intent.putExtra("playroom", playRoom);// 影厅
                        intent.putExtra("playtime", playtime);// 场次时间
                        intent.putExtra("cinemaName", cinemaName);
                        intent.putExtra("address", address);
                        intent.putExtra("movieName", movieName);
                        // The seat screen gets both the converted day and the raw date. If the
                        // conversion yields nothing, a toast is shown and no screen opens.
                        String[] opendateDays = TimeHelper.convertFormat(new String[] { playOpendate });
                        if (opendateDays != null && opendateDays.length != 0) {
                                intent.putExtra("opendate", opendateDays[0]);
                                intent.putExtra("playOpendate", playOpendate);
                                intent.putExtra("gewaPrice", gewaPrice);
                                intent.putExtra("length", movieLength);
                                intent.putExtra("generalMark", movieScore);
                                startActivity(intent);
                        } else {
                                showToast("数据错误，重新加载试试");
                        }
                }
        }
        @Override
        public void showHeader() {
                // Scroll-state callback that shows the cinema address row. The visibility check
                // avoids setting a state that is already there.
                if(addressLayout.getVisibility()!=View.VISIBLE)
                        addressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideHeader() {
                // Scroll-state callback that removes the address row from the layout.
                if(addressLayout.getVisibility()!=View.GONE){
                        addressLayout.setVisibility(View.GONE);
                }
        }

        /**
         * Static getters and setters over private fields. The tasks and listener callbacks in this
         * file call them with MoviePlayActivity.this.
         */
        public static MoviePlayAdapter setPlayAdapter(MoviePlayActivity context, MoviePlayAdapter playAdapter) {
                context.playAdapter = playAdapter;
                return playAdapter;
        }
        public static PlayFeed setPlayFeed(MoviePlayActivity context, PlayFeed playFeed) {
                context.mPlayFeed = playFeed;
                return playFeed;
        }
        public static PlayFeed getPlayFeed(MoviePlayActivity context) {
                return context.mPlayFeed;
        }
        public static String getMovieId(MoviePlayActivity context) {
                return context.movieId;
        }
        public static View getProgressCenter(MoviePlayActivity context) {
                return context.progressCenter;
        }
        public static String getPlayOpendate(MoviePlayActivity context) {
                return context.playOpendate;
        }
        /**
         * Returns the raw map, so callers cast values to PlayFeed, as getMiddleNightPlays does.
         */
        public static HashMap getLoadedList(MoviePlayActivity context) {
                return context.loadedList;
        }

        public static MoviePlayAdapter getPlayAdapter(MoviePlayActivity context) {
                return context.playAdapter;
        }

        public static String getMovieLength(MoviePlayActivity context) {
                return context.movieLength;
        }

        public static ListView getPlayListView(MoviePlayActivity context) {
                return context.playListView;
        }
        
        /**
         * Static entry into loadMovieList for a given instance, with the same cache and 500 ms
         * rules.
         */
        public static void reloadMovieList(MoviePlayActivity context){
                context.loadMovieList();
        }
}
