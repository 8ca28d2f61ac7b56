/*
 * Shows one cinema's schedule: a poster gallery of the movies it plays, a date strip for the
 * selected movie, and the list of plays for that movie and date, from which the user moves on to
 * seat selection. Movies come from an app-session cache or from FeatureMovieTask. Selecting a
 * poster schedules a delayed load, OpenDateTask fetches the dates for each movie, and PlayListTask
 * fetches the plays for a movie and date, after which fetchPlayFeed adds midnight plays. Results
 * are kept in maps keyed by movie or by "movieId-date". Date and play results are checked against
 * the current movieId and playDate before they touch the views, so a late response for an earlier
 * choice leaves the screen alone. onPrepareData stores the chosen play, and onSuccess reads it to
 * open a seat screen.
 */
package com.calrevex.cinema;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.adapter.MoviePlayAdapter;
import com.calrevex.cache.CinemaPlayMovieListCache;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.SeatWapActivity;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.DateUtil;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.PosterGallery;
import com.calrevex.view.ScoreView;
import com.calrevex.view.ScrollIndicator;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.UnicomMemberActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.CinemaPlayHandler;
import unnamed.CinemaPlayLoadTask;
import unnamed.CinemaRefreshTask;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.PlayDao;

public class CinemaIntroActivity extends BaseActivity implements MoviePlayAdapter.OnPlayItemListener,
        ListViewScrollHelper.OnStateChanged,
        ScrollIndicator.OnIndicatorItemClickListener {
    /**
     * Request code for LoginActivity; onActivityResult pairs it with
     * LoginActivity.LOGIN_SUCCESS_CODE to resume the purchase through onSuccess.
     */
    public static final int LOGIN_REQUEST_CODE = 2;
    /**
     * Dialog id shown when a play-list request fails for the still-selected movie and date; reDo
     * handles the same number, 3, by re-running PlayListTask.
     */
    public static final int SHARE_DIALOG = 3;
    /**
     * Display dates for the current movie, in the order the open-date feed returned them;
     * selectedDateIndex indexes into it and playDate holds the selected entry.
     */
    private String[] dateList;
    private String gewaPrice;
    private String playtime;
    private String playid;
    private String playroom;
    private String movieLength;
    /**
     * Identifies the cinema in every request made here and is the key of the session movie cache.
     */
    private String cinemaId;

    private MoviePlayAdapter playAdapter;
    private PlayFeed playFeed;
    private View playLineHeadBg, playLineBg;
    private View hiddenLayout;
    private ListView playListView;
    private LinearLayout movieLayout;
    private TextView titleText;
    private TextView movieNameText;
    private ScoreView scoreView;
    private PosterGallery posterGallery;
    private ImageLoader imageLoader;
    private ImageView homeImage, editionImage, hiddenImage;
    private String cityCode;
    private Cinema cinema;
    private ScrollIndicator dateIndicator;
    private LinearLayout dateLoadingLayout;
    private LayoutInflater inflater;
    private Intent intent;
    private HorizontalScrollView indicatorScroll;
    private View noPlaysView;
    private MovieFeed movieFeed;
    /**
     * movieId and generalMark are set by the gallery selection, and movieId may also be preset
     * from the intent so that bindMovieGallery can start on that movie.
     */
    private String movieName, movieLogo, cinemaName, movieId, generalMark;
    private PlayDao playDataHelper;
    /**
     * Sent with pageSize as the FeatureMovieTask arguments; only the first argument goes into the
     * request, as "from".
     */
    private int startIndex = 0;
    private MovieGalleryAdapter movieAdapter;
    private String cinemaLogo;
    private int pageSize = 30;
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Set by onPrepareData from the chosen play; onSuccess uses it to choose SeatWapActivity over
     * SelectSeatActivity.
     */
    private boolean fromWd;
    private OpenDateFeed openDateFeed;
    /**
     * Hour of day, 0 to 23, from which selectDateIndex moves the default date past today.
     */
    private final int lateHour = 22;
    private View movieHeaderLayout;
    private View noMovieView;
    /**
     * Posted runnables and message 100 from loadPlays are all delivered through this handler, so
     * removeCallbacks in schedulePlayLoad and scheduleRefresh can cancel pending work.
     */
    private Handler handler = new CinemaPlayHandler(this);
    private View progressView;
    /**
     * Posted 500 ms after a gallery selection, and reposted by schedulePlayLoad.
     */
    private Runnable loadPlayRunnable = new CinemaRefreshTask(this);
    /**
     * Posted 500 ms after a date tap, and reposted by scheduleRefresh.
     */
    private Runnable refreshPlayRunnable = new CinemaPlayLoadTask(this);
    private int selectedDateIndex = 0;
    /**
     * Date string of the current selection; together with movieId it decides whether an async
     * result is still wanted.
     */
    private String playDate;
    /**
     * Open dates per movie. A key mapped to null records a movie with no dates, so loadPlayDates
     * shows the empty state without asking the server again.
     */
    private HashMap<String, String[]> datesByMovie = new HashMap<String, String[]>();
    /**
     * Play feeds keyed "movieId-date", for example "42-d" for movie 42 on date d; loadPlays reuses
     * an entry instead of starting a new PlayListTask.
     */
    private HashMap<String, PlayFeed> playFeedCache = new HashMap<String, PlayFeed>();
    /**
     * Used as a set of "movieId-date" keys that returned an empty play list; the values are always
     * null and only containsKey is read.
     */
    private HashMap<String, String> emptyPlayKeys = new HashMap<String, String>();
    private View homeLayout;
    /**
     * Date passed in the intent; when it is not blank, OpenDateTask selects the matching entry
     * instead of using the late-hour rule.
     */
    private String initialDate;
    /**
     * Only onKeyDown reads this, to close the dialog and the activity together on Back.
     */
    private AlertDialog dialog;
    private String cinemaAddress;

    /**
     * Order matters: initViews must run before initIntentData, which may hide homeLayout, and both
     * before setupContent, which needs cinemaId and the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        setContentView(com.calrevex.unicom.R.layout.cinema_play_layout_large);
        inflater = LayoutInflater.from(this);
        playDataHelper = new PlayDao(this);
        initViews();
        initIntentData();
        setupContent();
        // 设置摇一摇监听
        enableShakeListener();
    }

    /**
     * Looks up all views, sizes the hidden poster placeholder from the screen, and wires the share
     * button, which stays hidden until bindMovieGallery finds movies.
     */
    private void initViews() {
        titleText = (TextView) findViewById(com.calrevex.unicom.R.id.movie_top_title);
        movieNameText = (TextView) findViewById(com.calrevex.unicom.R.id.cinema_movie_name);
        scoreView = (ScoreView) findViewById(com.calrevex.unicom.R.id.cinema_movie_score);
        movieLayout = (LinearLayout) findViewById(com.calrevex.unicom.R.id.cinema_movie_layout);
        playListView = (ListView) findViewById(com.calrevex.unicom.R.id.cinema_play_list);
        posterGallery = (PosterGallery) findViewById(com.calrevex.unicom.R.id.cinema_movies_container);
        dateIndicator = (ScrollIndicator) findViewById(com.calrevex.unicom.R.id.cinema_play_inditator);
        dateLoadingLayout = (LinearLayout) findViewById(com.calrevex.unicom.R.id.cinema_play_date_loading);
        progressView = findViewById(com.calrevex.unicom.R.id.progress_view_center);
        noPlaysView = findViewById(com.calrevex.unicom.R.id.cinema_noplays_view_center);
        indicatorScroll = (HorizontalScrollView) findViewById(com.calrevex.unicom.R.id.cinema_play_inditator_layout); // 日期标尺
        editionImage = (ImageView) findViewById(com.calrevex.unicom.R.id.cinema_movie_edtion);
        hiddenLayout = findViewById(com.calrevex.unicom.R.id.cinema_movies_hiden_ll);
        hiddenImage = (ImageView) findViewById(com.calrevex.unicom.R.id.cinema_movies_hiden_img);
        playLineBg = findViewById(com.calrevex.unicom.R.id.cinema_play_line_bg);
        playLineHeadBg = findViewById(com.calrevex.unicom.R.id.cinema_play_line_head_bg);
        movieHeaderLayout = findViewById(com.calrevex.unicom.R.id.cinema_movies_header_ll);
        noMovieView = findViewById(com.calrevex.unicom.R.id.cinema_movies_null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hiddenImage.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Tall screens scale the placeholder from the height at a 3:4 ratio; for example, a height
        // of 1280 gives width 1280*3/16 = 240 and height 1280/4 = 320. Other screens use fixed
        // sizes.
        if (screenHeight > 900) {
            params.width = screenHeight * 3 / 16;
            params.height = screenHeight / 4;
        } else if (Constant.largeScreen) {
            params.width = 120;
            params.height = 160;
        } else {
            params.width = 75;
            params.height = 100;
        }
        hiddenImage.setLayoutParams(params);
        hiddenLayout.setVisibility(View.INVISIBLE);

        homeLayout = findViewById(com.calrevex.unicom.R.id.movie_top_home_layout);
        homeImage = (ImageView) findViewById(com.calrevex.unicom.R.id.movie_top_home);
        homeImage.setImageResource(com.calrevex.unicom.R.drawable.icon_share);
        homeImage.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        homeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareModule(true, true, true, false);

            }
        });
    }

    /**
     * Accepts two launch forms: a serialized Cinema in "cinemaModel", or separate "cinemaid",
     * "cinemaname", "date" and "movieid" extras. Only the second form presets initialDate and
     * movieId.
     */
    private void initIntentData() {
        cityCode = (String) getAppSession().get("city_code");
        intent = getIntent();
        cinema = (Cinema) intent.getSerializableExtra("cinemaModel");
        cinemaLogo = intent.getStringExtra("cinemaLogo");
        if (cinema != null) {
            cinemaId = cinema.cinemaId;
            cinemaName = cinema.cinemaName;
        } else {
            cinemaId = intent.getStringExtra("cinemaid");
            cinemaName = intent.getStringExtra("cinemaname");
            initialDate = intent.getStringExtra("date");
            movieId = intent.getStringExtra("movieid");
            homeLayout.setVisibility(View.INVISIBLE);
        }
        // Empties the play store so that it holds no plays from an earlier screen until
        // onPrepareData fills it again.
        playDataHelper.clear();
    }

    /**
     * Shows placeholders, then fills the gallery from the session cache when it has this cinema's
     * movies, and otherwise fetches them.
     */
    private void setupContent() {
        titleText.setText(cinemaName);

        movieNameText.setText("正在加载...");
        scoreView.setText("0.0");

        // Opens the detail screen for the movie under the gallery selection; each guard returns
        // quietly while the feed is not loaded or the selected id is beyond the list.
        movieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movieFeed == null)
                    return;
                if (movieFeed.movieList == null)
                    return;
                if (posterGallery == null)
                    return;
                int position = (int) posterGallery.getSelectedItemId();
                if (position >= movieFeed.movieList.size())
                    return;
                Movie movie = movieFeed.movieList.get(position);
                Intent intent = new Intent(CinemaIntroActivity.this, MovieDetailActivity.class);
                intent.putExtra("movie", movie);

                if (cinema != null)
                    intent.putExtra("cinema", cinema);

                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

        dateIndicator.setOnIndicatorItemClickListener(this);

        ErrorCode<MovieFeed> _r = getCachedMovieFeed(cinemaId);
        if (_r.isSuccess()) {
            this.movieFeed = _r.getRetval();
            bindMovieGallery();
        } else {
            new FeatureMovieTask().execute(
                    new String[] {
                            "" + startIndex, "" + pageSize
                    }); // 院映电影

        }
        // The membership entry is shown only when the user is not logged in as a VIP; it starts
        // UnicomMemberActivity with request code 1.
        if (!Utils.isLoginForvip(mthis)) {
            findViewById(com.calrevex.unicom.R.id.be_liantong).setVisibility(View.VISIBLE);
            findViewById(com.calrevex.unicom.R.id.be_liantong).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mthis, UnicomMemberActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    });
        }
        posterGallery.setCallbackDuringFling(false);
        posterGallery.toMicroMove();
        // Each selection copies the movie's fields into the activity, updates the header, shows
        // the progress view and debounces the play load, so a quick run of selections causes one
        // load for the last movie.
        posterGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Movie movie = movieFeed.movieList.get(position);
                movieId = movie.movieid;
                movieName = movie.movieName;
                movieLogo = movie.logo;
                movieLength = movie.length;
                generalMark = movie.generalMark;
                movieNameText.setText(movieName);
                scoreView.setText(generalMark);

                // GetMoiveEdition returns an index into IMG_MOVIE_EDITION_SMALL, where 0 hides the
                // edition icon; the background is set even when the icon is hidden.
                int index = MovieAppUtil.GetMoiveEdition(movie.gcedition);
                // 判断是否显示版本图标
                if (index == 0)
                    editionImage.setVisibility(View.GONE);
                else
                    editionImage.setVisibility(View.VISIBLE);
                editionImage.setBackgroundResource(MovieAppUtil.IMG_MOVIE_EDITION_SMALL[index]);

                // 影片切换后
                noPlaysView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                playListView.setVisibility(View.INVISIBLE);

                schedulePlayLoad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        playListView.setSelector(com.calrevex.unicom.R.color.transparent); // 设置背景透明
    }

    /**
     * Removing before posting keeps at most one pending load; a new selection within 500 ms
     * replaces the earlier one.
     */
    private void schedulePlayLoad() {
        handler.removeCallbacks(loadPlayRunnable);
        handler.postDelayed(loadPlayRunnable, 500);
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshPlayRunnable);
        handler.postDelayed(refreshPlayRunnable, 500);
    }

    /**
     * 请求返回
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 登录成功后继续购票
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS_CODE)
            onSuccess();
        // A result code of 100001 refreshes the membership state: the entry is shown again for
        // non-VIP users and hidden otherwise, and the play rows are redrawn.
        if (resultCode == 100001) {
            if (!Utils.isLoginForvip(mthis) && findViewById(com.calrevex.unicom.R.id.be_liantong) != null) {
                findViewById(com.calrevex.unicom.R.id.be_liantong).setVisibility(View.VISIBLE);
                findViewById(com.calrevex.unicom.R.id.be_liantong).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mthis, UnicomMemberActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
            } else
                findViewById(com.calrevex.unicom.R.id.be_liantong).setVisibility(View.GONE);
            if (playAdapter != null)
                playAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only once per activity, because movieAdapter stays set afterwards. It caches the feed
     * for this cinema and, when there are movies, binds the adapter; setSelection then causes
     * onItemSelected, which starts the play load.
     */
    private void bindMovieGallery() {
        if (movieAdapter != null)
            return;
        cacheMovieFeed(movieFeed, cinemaId);
        if (movieFeed.movieList.size() != 0) { // 有数据时
            int position = 0;
            // When movieId came from the intent, the gallery starts on that movie; getMovieIndex
            // decides the position.
            if (StringUtils.isNotBlank(movieId)) {
                position = movieFeed.getMovieIndex(movieId);
            }
            homeLayout.setVisibility(View.VISIBLE);
            movieAdapter = new MovieGalleryAdapter();
            posterGallery.setAdapter(movieAdapter);
            hiddenLayout.setVisibility(View.GONE);
            posterGallery.setSelection(position);
        }
    }

    /**
     * Resets to the first date, then uses the cached dates for the movie or fetches them. A cached
     * null or empty array shows the no-date state and hides the list.
     */
    private void loadPlayDates() {
        selectedDateIndex = 0;
        String movieId = this.movieId;
        if (datesByMovie.containsKey(movieId)) {
            if (datesByMovie.get(movieId) == null || datesByMovie.get(movieId).length == 0) {// 无日期的情况
                if (playLineBg.getVisibility() == View.VISIBLE)
                    playLineBg.setVisibility(View.GONE);
                dateIndicator.showNoDate();
                noPlaysView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                playListView.setVisibility(View.INVISIBLE);
                return;
            }
            this.dateList = datesByMovie.get(movieId);
            this.playDate = this.dateList[this.selectedDateIndex];
            refreshSelectedDate(movieId, playDate);
        } else {
            new OpenDateTask().execute(new String[] {
                    movieId
            });
        }
    }

    /**
     * Reads this cinema's movies from the session cache. A missing cache object, a missing key and
     * a null entry all give a failure ErrorCode, and the caller then requests the movies.
     */
    private ErrorCode<MovieFeed> getCachedMovieFeed(String cinemaId) {
        ErrorCode<MovieFeed> _r = null;
        CinemaPlayMovieListCache _tmp = (CinemaPlayMovieListCache) getAppSession().get(
                CalrevexApp.cinemaPlayMovieList);
        if (_tmp == null) {
            _r = ErrorCode.getFailure("");
        } else {
            if (!_tmp.cinemaPlayMovieListMap.containsKey(cinemaId)) {
                _r = ErrorCode.getFailure("");
            } else {
                MovieFeed movieFeed = _tmp.cinemaPlayMovieListMap.get(cinemaId);
                if (movieFeed != null)
                    _r = ErrorCode.getSuccessReturn(movieFeed);
                else
                    _r = ErrorCode.getFailure("");
            }
        }
        return _r;
    }

    /**
     * Stores a feed only the first time a cinema is seen and only when it has movies; the session
     * map outlives this activity, so a later visit to the same cinema skips the request.
     */
    private void cacheMovieFeed(MovieFeed movieFeed, String cinemaId) {
        if (movieFeed != null) {
            CinemaPlayMovieListCache _tmp = (CinemaPlayMovieListCache) getAppSession().get(
                    CalrevexApp.cinemaPlayMovieList);
            if (_tmp == null)
                _tmp = new CinemaPlayMovieListCache();

            if (!_tmp.cinemaPlayMovieListMap.containsKey(cinemaId)) {// 数据有缓存的，不进行缓存
                if (movieFeed.getMovieList().isEmpty())// 数据是空的，不缓存
                    return;
                _tmp.cinemaPlayMovieListMap.put(cinemaId, movieFeed);
                getAppSession().put(CalrevexApp.cinemaPlayMovieList, _tmp);
            }
        }
    }

    /**
     * Changes selectedDateIndex only after the late hour when today is in the list: the next date
     * if one exists, otherwise 0. For three dates with today at 0, 22:30 selects 1; with today at
     * 2, it selects 0. Before the late hour the index keeps its current value.
     */
    private void selectDateIndex(String[] dates) {
        boolean isLateTime = false;
        boolean hasTodayPlays = false;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtil.timeMillis());
        // 是否已到晚上10点
        if (calendar.get(Calendar.HOUR_OF_DAY) >= lateHour) {
            isLateTime = true;
        }

        String today = formatToday();
        int selectedIndex = -1;
        for (int i = 0; i < dates.length; i++) {
            if (today.equals(dates[i])) {
                selectedIndex = i;
                hasTodayPlays = true;
                break;
            }
        }

        if (isLateTime && hasTodayPlays) {// 晚于10点既选后一天
            if (selectedIndex + 1 <= dates.length - 1 && selectedIndex != -1) {
                selectedDateIndex = selectedIndex + 1;
            } else {
                selectedDateIndex = 0;
            }
        }
    }

    private String formatToday() {
        // Today is taken from DateUtil.CALREVEX_TIME, while the hour check uses
        // DateUtil.timeMillis(). The two can differ if those values diverge.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(DateUtil.CALREVEX_TIME));
    }

    /**
     * The cases pair with the ids used elsewhere in this class: 65539 from onShowLoginDialog, and
     * 1, 2 and 3 from the dialogs shown when the movie, open-date and play-list requests fail.
     * Each case starts the matching step again.
     */
    @Override
    protected void reDo(int tag) {
        switch (tag) {
        case 65539:// 登录
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST_CODE);
            break;
        case 1:// 院映电影
            new FeatureMovieTask().execute(new String[] {
                    "" + startIndex, "" + pageSize
            });
            break;
        case 2:
            new OpenDateTask().execute(new String[] {
                    movieId
            });
            break;
        case 3:// 影片排期tag
            new PlayListTask().execute(new String[] {
                    movieId, playDate
            });
            break;

        }
    }

    /**
     * Redraws the date strip and loads plays only when movieId is still the current movie; the
     * dates are converted with convertFormatMix just for display, while date keeps the raw form.
     */
    private void refreshSelectedDate(String movieId, String date) {
        String[] dates = TimeHelper.convertFormatMix(this.dateList);
        if (this.movieId.equalsIgnoreCase(movieId)) {
            dateIndicator.initWithArgs(dates, selectedDateIndex);// 日期标尺头部模块
            loadPlays(movieId, date);
        }
    }

    /**
     * The cache keys here are built from the movieId and playDate fields, not the parameters. A
     * known empty day shows the no-plays view, a cached day is sent to the handler as message 100
     * after 100 ms, and anything else starts a request.
     */
    private void loadPlays(String movieId, String date) {
        if (emptyPlayKeys.containsKey(this.movieId + "-" + playDate)) {
            if (playLineBg.getVisibility() == View.VISIBLE)
                playLineBg.setVisibility(View.GONE);
            noPlaysView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            // 缓存了数据
            if (playFeedCache.containsKey(this.movieId + "-" + playDate)) {
                Message msg = new Message();
                msg.what = 100;
                PendingPlayRequest r = new PendingPlayRequest();
                r.date = date;
                r.movieId = movieId;
                msg.obj = r;
                handler.sendMessageDelayed(msg, 100);
            } else {
                new PlayListTask().execute(new String[] {
                        movieId, date
                });
            }
        }
    }

    /**
     * Carries the movie and date of a cached day inside message 100; the private constructor means
     * only this class creates it.
     */
    public class PendingPlayRequest {
        public String date;
        public String movieId;

        private PendingPlayRequest() {
        }
    }

    /**
     * Fetches plays for one movie and date. The task keeps its own movieId and playDate, so
     * handlePlaysResult can tell whether the user has since moved on.
     */
    class PlayListTask extends AsyncTask {
        private String movieId;
        private String playDate;
        private PlayFeed loadedFeed;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPlays((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePlaysResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            noPlaysView.setVisibility(View.GONE);
            // 加载
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the signed request with the encryptCode (an MD5 of the key and secret
         * concatenated), the cinema, city, movie and date, and returns 1 on a parsed feed or -2 on
         * any IO failure.
         */
        protected Integer requestPlays(String... args) {
            int reslut = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", "YOUR_APP_KEY");
            params.put("encryptCode",
                    StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
            params.put("cinemaid", cinemaId);
            params.put("movieid", args[0]);
            params.put("playdate", args[1]);
            // Recorded here because handlePlaysResult needs the pair this request was made for,
            // not the current selection.
            movieId = args[0];
            playDate = args[1];

            params.put("citycode", cityCode);
            params.put("method", "com.calrevex.mobile.playItem.curMpiList");
            params.put("version", "1.0");
            params.put("appVersion",
                    (String) getAppSession().get("version"));

            HashMap<String, String> signParams = (HashMap<String, String>) CommHttpClientUtil
                    .ParserParamsAPI2(params);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.curMpiListUrl,
                        signParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            public void onResponseReceived(InputStream stream, int errorCode) {
                                if (stream != null) {
                                    FeedParser parser = new FeedParser();
                                    loadedFeed = (PlayFeed) parser.parseFeed(12, stream);
                                }
                            }
                        }, 1);
                // The listener sets this task's loadedFeed field. A null after the request is
                // treated as a network failure and yields -2.
                if (loadedFeed == null)
                    throw new IOException();
            } catch (IOException e) { // 如果网络有线程抛了IO异常，视为请求失败
                e.printStackTrace();
                return -2;
            }

            reslut = 1;
            return reslut;
        }

        /**
         * On -2 the dialog appears only while the same movie and date are selected. On 1,
         * non-empty results are tagged and cached; empty results go into emptyPlayKeys. In both
         * cases the views change and midnight plays are requested only for the current selection.
         * A null play list changes nothing.
         */
        protected void handlePlaysResult(Integer result) {
            super.onPostExecute(result);
            boolean isSameDate = isSelectedMovieDate(movieId, playDate);

            if (result == -2) {
                if (isSameDate) {
                    progressView.setVisibility(View.GONE);
                    showDialog(SHARE_DIALOG);// 显示提示的对话框
                    Utils.Log(TAG, "GetMoviePlayListTask failure!");
                }
            } else if ((result) == 1) {
                playFeed = loadedFeed;
                Utils.Log(TAG, "GetMoviePlayListTask success!");
                if (playFeed.getPlayList() != null && playFeed.getPlayList().size() > 0) { // 有播放列表时
                    playFeed.setMovieId(movieId);
                    playFeed.setPlayDate(playDate);
                    playFeedCache.put(movieId + "-" + playDate, playFeed);

                    if (isSameDate) {
                        playLineHeadBg.setVisibility(View.GONE);
                        // The adapter is reused across movies and dates: its list and play
                        // arguments are replaced and the list scrolls to the top, and the adapter
                        // is only created on the first successful load.
                        if (playAdapter != null) {
                            playAdapter.setmList(playFeed.getPlayList());
                            playAdapter.setPlayArgs(movieId, playDate);
                            playAdapter.notifyDataSetChanged();
                            playListView.setSelection(0);
                        } else {
                            playAdapter = new MoviePlayAdapter(CinemaIntroActivity.this,
                                    playFeed.getPlayList(), movieLength);
                            playAdapter.setPlayArgs(movieId, playDate);
                            playAdapter.setClickListener(CinemaIntroActivity.this);
                            playListView.setAdapter(playAdapter);
                        }
                        progressView.setVisibility(View.GONE);
                        playListView.setVisibility(View.VISIBLE); // 有播放列表显示
                        // Runs after the main list is shown, so midnight plays are added to a list
                        // that already holds this day's plays.
                        fetchPlayFeed(movieId, playDate);
                    }
                } else if (playFeed.getPlayList() != null && playFeed.getPlayList().size() == 0) {
                    // An empty day still asks for midnight plays below, which can replace the
                    // no-plays view with a list.
                    emptyPlayKeys.put(movieId + "-" + playDate, null);

                    if (isSameDate) { // 没有播放列表时
                        if (playLineBg.getVisibility() == View.VISIBLE)
                            playLineBg.setVisibility(View.GONE);
                        playLineHeadBg.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        noPlaysView.setVisibility(View.VISIBLE);
                        fetchPlayFeed(movieId, playDate);
                    }
                }
            }
        }
    }

    /**
     * Requests midnight plays for one movie, cinema and date. A result is used only when its own
     * movieid and the requested date still match the selection and it has plays; every exception
     * in the handler is caught and ignored, and failures do nothing.
     */
    private void fetchPlayFeed(final String movieId, final String playDate) {

        ApiRequests.fetchMidnightPlayList(new ApiTask.TaskListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Feed feed) {
                try {
					PlayFeed feed1 = (PlayFeed) feed;
					if (StringUtils.isNotBlank(feed1.movieid) && isSelectedMovieDate(feed1.movieid, playDate)) {
					if (feed1.getPlayCount() != 0) {
						    if (noPlaysView.getVisibility() == View.VISIBLE){
						    	noPlaysView.setVisibility(View.GONE);
						    	playLineHeadBg.setVisibility(View.GONE);
						    }
						// With an adapter holding this day's plays, the plays are merged into it
						// and the cache is left alone. Otherwise the feed is cached and a new
						// adapter is created.
						if (playAdapter != null && !emptyPlayKeys.containsKey(movieId + "-" + playDate)) {
							playAdapter.mergeList(feed1.getPlayList());
							playAdapter.setPlayArgs(movieId, playDate);
							playAdapter.notifyDataSetChanged();
						} else {
							playFeed = (PlayFeed) feed1;
							playFeed.setPlayDate(playDate);
							playFeedCache.put(movieId + "-" + playDate,
									playFeed);
							playAdapter = new MoviePlayAdapter(CinemaIntroActivity.this,
									playFeed.getPlayList(), movieLength);
							playAdapter.setPlayArgs(movieId, playDate);
							playAdapter.setClickListener(CinemaIntroActivity.this);
							playListView.setAdapter(playAdapter);
						}
						playListView.setVisibility(View.VISIBLE);
					}
				}
				} catch (Exception e) {
				}

            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {
            }

        }, movieId, cinemaId, playDate);
    }

    /**
     * Compares case-insensitively against the current fields; both must be non-null, and every
     * async handler here calls it, or its twin onClickEnabled, before touching the views.
     */
    private boolean isSelectedMovieDate(String movieId, String date) {
        return this.movieId.equalsIgnoreCase(movieId) && this.playDate.equalsIgnoreCase(date);
    }

    /**
     * 电影票务排期回调
     */

    @Override
    public void onItemClick(int position, int paddingLeft) {
        playListView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        noPlaysView.setVisibility(View.GONE);

        selectedDateIndex = position;
        playDate = dateList[selectedDateIndex];
        indicatorScroll.smoothScrollTo(paddingLeft, 0); // 移动到选中的宽度

        scheduleRefresh();
    }

    /**
     * Shown when the movie feed arrives with no movies; the gallery itself is left unbound by
     * bindMovieGallery.
     */
    private void showNoMovies() {
        noMovieView.setVisibility(View.VISIBLE);
    }

    /**
     * 影片gallery数据适配器
     */
    class MovieGalleryAdapter extends BaseAdapter {

        public MovieGalleryAdapter() {
        }

        @Override
        public int getCount() {
            return movieFeed.movieList.size();
        }

        @Override
        public Object getItem(int position) {
            return movieFeed.movieList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView through the holder tag, and tags the poster with its logo string
            // before asking imageLoader to fill it.
            MovieItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(com.calrevex.unicom.R.layout.cinema_movie_play_item, null);
                holder = new MovieItemHolder();
                holder.poster = (ImageView) convertView.findViewById(com.calrevex.unicom.R.id.imgMoviePoster);
                convertView.setTag(holder);
            } else {
                holder = (MovieItemHolder) convertView.getTag();
            }

            Movie movie = (Movie) getItem(position);

            holder.poster.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.poster.setTag(movie.logo);
            imageLoader.display(movie.logo, CinemaIntroActivity.this, holder.poster);
            // Item sizes follow the same screen rules as the hidden placeholder, except that large
            // screens use 150x200 here instead of 120x160.
            if (screenHeight > 900) {
                convertView.setLayoutParams(new Gallery.LayoutParams(screenHeight * 3 / 16,
                        screenHeight / 4));
            } else if (Constant.largeScreen) {
                convertView.setLayoutParams(new Gallery.LayoutParams(150, 200));
            } else {
                convertView.setLayoutParams(new Gallery.LayoutParams(75, 100));
            }
            return convertView;
        }

        class MovieItemHolder {
            ImageView poster;
        }

    }

    /**
     * 获取开映日期数据
     */
    class OpenDateTask extends AsyncTask {
        private String movieId;
        private OpenDateFeed loadedFeed;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOpenDates((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleOpenDatesResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same signed-request pattern as requestPlays, without a date; returns 1 on a parsed feed
         * and -2 on failure.
         */
        protected Integer requestOpenDates(String... args) {
            int reslut = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", "YOUR_APP_KEY");
            params.put("encryptCode",
                    StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));

            params.put("cinemaid", cinemaId);
            params.put("movieid", args[0]);
            movieId = args[0];
            params.put("citycode", cityCode);
            params.put("method", "com.calrevex.mobile.playItem.openDateList");

            HashMap<String, String> signParams = (HashMap<String, String>) CommHttpClientUtil
                    .ParserParamsAPI2(params);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.openDateListUrl,
                        signParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            public void onResponseReceived(InputStream stream, int errorCode) {
                                if (stream != null) {
                                    FeedParser parser = new FeedParser();
                                    loadedFeed = (OpenDateFeed) parser.parseFeed(13, stream);
                                }
                            }
                        }, 1);
                if (loadedFeed == null)
                    throw new IOException();
            } catch (IOException e) { // 如果网络有线程抛了IO异常，视为请求失败
                e.printStackTrace();
                return -2;
            }

            reslut = 1;
            return reslut;
        }

        /**
         * On failure, retry dialog 2 appears only for the current movie. On success, dates are
         * normalised and cached per movie whether or not the movie is still selected, so a later
         * switch back uses the cache.
         */
        protected void handleOpenDatesResult(Integer result) {
            super.onPostExecute(result);

            if (result == -2) {
                Utils.Log(TAG, "GetOpenDateTask failure!");
                if (movieId.equalsIgnoreCase(CinemaIntroActivity.this.movieId))
                    showDialog(2);
            } else if (result == 1) {
                openDateFeed = loadedFeed;
                Utils.Log(TAG, "GetOpenDateTask success!" + (openDateFeed.getOpenDateList() == null ? 0 : openDateFeed.getOpenDateList().size()));
                if (openDateFeed.getOpenDateList() != null
                        && openDateFeed.getOpenDateList().size() > 0) {// 有时间时
                    if (playLineBg.getVisibility() == View.GONE)
                        playLineBg.setVisibility(View.VISIBLE);

                    dateList = new String[openDateFeed.getOpenDateList().size()];
                    for (int i = 0; i < openDateFeed.getOpenDateList().size(); i++) {
                        dateList[i] = openDateFeed.getOpenDate(i).opendate.replace("）", ")").replace(
                                "（", "("); // （）转()
                    }

                    datesByMovie.put(movieId, dateList);

                    if (movieId.equalsIgnoreCase(CinemaIntroActivity.this.movieId)) { // 本地取出电影没变化时影响
                        // With an intent date the last entry equal to it wins, and a date not in
                        // the list keeps the current index; without one the late-hour rule
                        // applies.
                        if (StringUtils.isNotBlank(initialDate)) {
                            for (int i = 0; i < dateList.length; i++) {
                                if (dateList[i].equals(initialDate)) {
                                    selectedDateIndex = i;
                                }
                            }
                        }else {
                            selectDateIndex(dateList);
                            
                        }
                        // Keeps the index valid when it was left from a movie with more dates; for
                        // example, index 4 with 3 dates becomes 0.
                        if(selectedDateIndex>dateList.length - 1){
                            selectedDateIndex = 0;
                        }
                        playDate = dateList[selectedDateIndex];
                        refreshSelectedDate(movieId, playDate);
                    }
                } else {// 无时间时
                    if (playLineBg.getVisibility() == View.VISIBLE)
                        playLineBg.setVisibility(View.GONE);
                    // A null entry marks "no dates" for loadPlayDates; dateList itself is not
                    // cleared here.
                    datesByMovie.put(movieId, null);
                    dateIndicator.showNoDate();
                    noPlaysView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 电影数据
     * 
     */
    class FeatureMovieTask extends MyAsyncTask {
        /**
         * Holds only this response; the activity's own movieFeed is reached through
         * CinemaIntroActivity.this.
         */
        private MovieFeed movieFeed;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestFeatureMovies((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
            super.onPreExecute();
        }

        /**
         * Sends the cinema and the start offset from args[0], and returns 1 on a parsed feed or -2
         * on failure.
         */
        protected Integer requestFeatureMovies(String... args) {
            int reslut = 0;
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("key", "YOUR_APP_KEY");
            params.put("encryptCode",
                    StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));

            params.put("cinemaid", cinemaId);
            params.put("from", args[0]);
            params.put("method", "com.calrevex.mobile.movie.getMovieByCinemaid");
            params.put("version", "1.0");
            params.put("appVersion",
                    (String) getAppSession().get("version"));

            HashMap<String, String> signParams = (HashMap<String, String>) CommHttpClientUtil
                    .ParserParamsAPI2(params);
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieByCinemaIdUrl,
                        signParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                            public void onResponseReceived(InputStream stream, int errorCode) {
                                if (stream != null) {
                                    FeedParser parser = new FeedParser();
                                    movieFeed = (MovieFeed) parser.parseFeed(17, stream);
                                }
                            }
                        }, 1);
                if (movieFeed == null)
                    throw new IOException();
            } catch (IOException e) { // 如果网络有线程抛了IO异常，视为请求失败
                e.printStackTrace();
                return -2;
            }

            reslut = 1;
            return reslut;
        }

        @Override
        protected void onPostExecute(Integer result) {
            saveTaskRecordEnd(taskRcd);
            super.onPostExecute(result);
            // A failure shows retry dialog 1. An error text in the feed shows that text and binds
            // nothing; otherwise movies are appended to the activity feed, which is created on
            // first use, and bindMovieGallery runs.
            if (result == -2) {
                showDialog(1);
                Utils.Log(TAG, "GetFeatureMovieListTask failure!");
            } else if (result == 1 && CinemaIntroActivity.this != null) {
                if (StringUtils.isNotBlank(((MovieFeed) movieFeed).error)) {
                    showErrorDialog(CinemaIntroActivity.this, ((MovieFeed) movieFeed).error);
                } else {
                    if (movieFeed.getMovieList() == null
                            || movieFeed.getMovieList().size() == 0) {
                        showNoMovies();
                    }
                    if (CinemaIntroActivity.this.movieFeed == null) {
                        CinemaIntroActivity.this.movieFeed = new MovieFeed();
                        CinemaIntroActivity.this.movieFeed.movieList = new ArrayList<Movie>();
                    }
                    if (movieFeed.getMovieList() != null)
                        CinemaIntroActivity.this.movieFeed.movieList.addAll(movieFeed.movieList);
                    bindMovieGallery();
                }
            }

        }
    }
    
    /**
     * Back while the tracked dialog is open closes the dialog and the whole screen; every other
     * key follows the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 分享功能
     */

    @Override
    public String getShareImg() {
        return null;
    }

    @Override
    public String getShareContent() {
        return "我在『沃·电影秀 @ 电影』看到#" + cinemaName + "#" + playDate + "放映场次，你也下载试试，还可以查影讯、随时随地选座购票http://t.cn/a3hqRV";
    }

    @Override
    public String getName() {
        return cinemaName;
    }

    @Override
    public String getScore() {
        return "";
    }

    @Override
    public String getShareSms() {
        return "";
    }

    @Override
    public Feed getFeed() {
        return playFeed;
    }

    @Override
    public String getId() {
        return cinemaId;
    }

    @Override
    public String getExtra() {

        // Joins name, date, address and transport with "==" as the separator; the cinema fields
        // come from the intent's Cinema model.
        return cinemaName + "==" + playDate + "==" + cinema.address + "==" + cinema.transport;
    }

    @Override
    public String getWXName() {
        return "《" + movieName + "》";
    }

    @Override
    public String getWXShareContent() {
        // Gives the cinema name and address on two lines only when a Cinema model was passed in,
        // and an empty string otherwise.
        StringBuffer sb = new StringBuffer();
        if (cinema != null) {
            sb.append("影院:").append(cinemaName).append("\n").append("地址:").append(cinema.address);
            return sb.toString();
        }
        return "";
    }

    @Override
    public Bitmap getBitmap() {
        // Uses the poster for the current movieLogo from imageLoader, passed through parsePic.
        return ImageParamUtils.parsePic(imageLoader.getBitmap(this, movieLogo));
    }

    @Override
    public String getUrl() {
        // The query carries cinemaid, date and movieid from the current selection, concatenated
        // without encoding.
        StringBuffer sb = new StringBuffer();
        sb.append("http://m.movie.example/touch/share/").append("cinemaplay.xhtml?")
                .append("cinemaid=" + cinemaId).append("&")
                .append("date=" + playDate).append("&")
                .append("movieid=" + movieId);
        return sb.toString();
    }

    @Override
    public boolean onCheckLogin() {
        return isLogin();
    }

    /**
     * Lets the play adapter refuse taps on rows that belong to a movie or date other than the
     * current selection.
     */
    @Override
    public boolean onClickEnabled(String movieId, String date) {
        return this.movieId.equalsIgnoreCase(movieId) && this.playDate.equalsIgnoreCase(date);
    }

    /**
     * Runs before a purchase: it replaces the stored plays with the whole current day, caches
     * goods for the feed, and records the chosen play's fields, which onSuccess reads.
     */
    @Override
    public void onPrepareData(Play play) {
        playDataHelper.clear();
        playDataHelper.insertAll(playFeed.getPlayList(), playDate);

        app.cacheGoodsFeeds(playFeed);

        this.fromWd = play.isFromWD();
        playid = play.id;
        playtime = play.playtime;
        this.gewaPrice = play.gewaprice;
        playroom = play.playroom;
    }

    @Override
    public void onShowError() {
        showToast("请等待数据刷新");
    }

    @Override
    public void onShowLoginDialog() {
        showDialog(65539, "提示", "登录后,可以快速选座购票!");
    }

    @Override
    public void onShowNoBuy() {
        showToast(com.calrevex.unicom.R.string.no_buy);
    }

    /**
     * Needs onPrepareData to have run first. WD plays open the web seat screen with the play id;
     * others open SelectSeatActivity, and only when playDate converts to a non-empty result.
     */
    @Override
    public void onSuccess() {
        if (fromWd) {
            Intent intent = new Intent(this, SeatWapActivity.class);
            intent.putExtra("mpid", playid);
            intent.putExtra("title", movieName);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SelectSeatActivity.class);
            intent.putExtra("mpid", playid);
            intent.putExtra("playroom", playroom);
            intent.putExtra("playtime", playtime);
            intent.putExtra("cinemaName", cinemaName);
            intent.putExtra("address", cinemaAddress);
            intent.putExtra("movieName", movieName);
         // convertFormat gives the display form of the date; both that form and the raw playDate
         // are passed on.
         String[] result = TimeHelper.convertFormat(new String[] {
              playDate});
            if (result != null && result.length != 0) {
                intent.putExtra("opendate", result[0]);
                intent.putExtra("playOpendate", playDate);
                intent.putExtra("gewaPrice", gewaPrice);
                intent.putExtra("length", movieLength);
                intent.putExtra("generalMark", generalMark);
                startActivity(intent);
            } else {
                showToast("数据错误，重新加载试试");
            }
        }
    }

    /**
     * Called from the list scroll helper; the visibility check avoids setting the same state again
     * on every scroll update.
     */
    @Override
    public void showHeader() {
        if (movieHeaderLayout.getVisibility() != View.VISIBLE) {
            movieHeaderLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideHeader() {
        if (movieHeaderLayout.getVisibility() != View.GONE) {
            movieHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessors for CinemaPlayHandler, CinemaPlayLoadTask and CinemaRefreshTask.
     */
    public static String getMovieId(CinemaIntroActivity a) { return a.movieId; }
    /**
     * These let the handler and runnables in another package read and replace private state; the
     * setters return the value they store.
     */
    public static String getMovieLength(CinemaIntroActivity a) { return a.movieLength; }
    public static String getPlayDate(CinemaIntroActivity a) { return a.playDate; }
    public static View getNoPlaysView(CinemaIntroActivity a) { return a.noPlaysView; }
    public static View getPlayLineBg(CinemaIntroActivity a) { return a.playLineBg; }
    public static View getProgressView(CinemaIntroActivity a) { return a.progressView; }
    public static ListView getPlayListView(CinemaIntroActivity a) { return a.playListView; }
    public static HashMap<String, PlayFeed> getPlayFeedCache(CinemaIntroActivity a) { return a.playFeedCache; }
    public static PlayFeed getPlayFeed(CinemaIntroActivity a) { return a.playFeed; }
    public static PlayFeed setPlayFeed(CinemaIntroActivity a, PlayFeed playFeed) { return a.playFeed = playFeed; }
    public static MoviePlayAdapter getPlayAdapter(CinemaIntroActivity a) { return a.playAdapter; }
    public static MoviePlayAdapter setPlayAdapter(CinemaIntroActivity a, MoviePlayAdapter adapter) { return a.playAdapter = adapter; }
    /**
     * Entry points for the posted runnables and the handler, so a delayed load still goes through
     * loadPlayDates and loadPlays with their cache checks.
     */
    public static void reloadPlayDates(CinemaIntroActivity a) { a.loadPlayDates(); }
    public static void dispatchLoadPlays(CinemaIntroActivity a, String movieId, String date) { a.loadPlays(movieId, date); }
}
