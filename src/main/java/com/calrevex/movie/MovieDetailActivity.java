/*
 * Shows the detail screen for one movie. It takes the movie from whichever launch extra is present
 * and fills a list header with its details. Trailers, pictures, hot walas and paged newest walas
 * then load below the header. Detail feeds, first comment pages and wala load states are kept in
 * app-session caches keyed by movie id, so a revisit can render without a request. Loads run as a
 * chain: setMovieInfo starts the trailer and picture requests, the picture request's finish starts
 * hot walas, and the first hot-wala finish starts the newest walas from cache or network.
 * Collection state comes from the server when logged in and from LocalMovieStore otherwise, and
 * finish() hands it back to the caller.
 */
package com.calrevex.movie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.cache.WalaLoadStateCache;
import com.calrevex.more.HotActListActivity;
import com.calrevex.more.ScoreDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.DateUtil;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.ExpandTextView;
import com.calrevex.view.IListLoadStateListener;
import com.calrevex.view.LoadLayout;
import com.calrevex.view.MyListView;
import com.calrevex.view.ScoreView;
import com.calrevex.view.SelfFitImgView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.wala.WalaDetailActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.FutureMovie;
import com.calrevex.xml.model.HotMovie;
import com.calrevex.xml.model.LongCommentFeed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieDetail;
import com.calrevex.xml.model.MovieDetailFeed;
import com.calrevex.xml.model.MovieVideo;
import com.calrevex.xml.model.MovieVideoListFeed;
import com.calrevex.xml.model.Picture;
import com.calrevex.xml.model.PictureListFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.CommentAdapter;
import unnamed.WalaCommentAdapter;
import unnamed.StringCallback;
import unnamed.MovieDetailCallback;
import unnamed.MovieDetailHandler;
import unnamed.LocalMovieStore;
import unnamed.ApiTask;
import unnamed.PaymentService;
import unnamed.ApiClient;
import unnamed.MovieApi;
import unnamed.CommentApi;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;

/**
 * @class 描述：影片详情
 */
public class MovieDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, MyListView.OnFloatDisplayStateListener {

	/**
	 * Keys for the result intent built in finish(); MOVIE_ID is also the launch extra read when no
	 * movie object is passed, which is the id-only path that sets fromWX.
	 */
	public static final String IS_COLLECT = "is_collect";
	public static final String MOVIE_ID = "movieid";

	/**
	 * Request code whose result code 10 in onActivityResult shows a waiting dialog and reloads the
	 * movie detail.
	 */
	private static final int LOGIN_ADDCOLLECTION_REQUEST_CODE = 1;
	/**
	 * Message codes sent to the handler with the newest-wala feed and the hot-wala list; they are
	 * message ids, not request codes, so sharing the value 1 with LOGIN_ADDCOLLECTION_REQUEST_CODE
	 * does not clash.
	 */
	private final int REFLUSE_NEW_WARA = 1;
	private final int REFLUSE_HOT_WALA = 2;
	/**
	 * Request codes for the login screen; onActivityResult acts on each only when the login screen
	 * returns result code 10.
	 */
	private static final int LOGIN_SENDWALA_REQUEST_CODE = 0x0003;
	private static final int LOGIN_USER_REQUEST_CODE = 0x0005;
	private static final int LOGIN_SHOW_SHAREDIALOG = 0x0007;

	/**
	 * Offset of the next newest-wala page. onLoad sets it to the adapter's item count, and
	 * onActivityResult resets it to 0 before reloading the list from the top.
	 */
	private int commentsFrom = 0;
	/**
	 * Page size for newest walas; the paging test in onLoad hard-codes the same 10, so the two
	 * must change together.
	 */
	private final int commentsNum = 10;
	/**
	 * Upper bounds on gallery thumbnails; they are passed as maxnum in the requests and also cut
	 * longer lists down on the client.
	 */
	private final int pictureMaxNum = 4;
	private final int videoMaxNum = 4;
	private ImageView shareImg;
	private SelfFitImgView movieGallery, movieGallery2;
	private MyListView walaListView;
	private WalaCommentAdapter walaAdapter;
	private ImageView logoView, topBack, interestLogo, clickToSelect;
	private ImageView videoView;
	private TextView director, actors, type, area, length, opendate;
	private ExpandTextView movieDescripe;
	private TextView movieSummary;
	private ScoreView scoreview;
	private RatingBar ratingBar;
	private Button btnYP, btnHD, btnZX;
	private ImageView play;
	private TextView topTitle, walaTitleLL;

	private LinearLayout topBackLayout, summaryLayout, longCommentLayout;
	private LinearLayout bottomLayout;

	private Intent intent;
	private String tempMemberid;
	private LayoutInflater mInflater;
	private TextView interestText;

	private ImageLoader imageLoader;
	private String movieLogo;
	private String movieScore;
	private HotMovie movieModel;
	private FutureMovie futureMovie;
	private Movie movie;
	private MovieDetailFeed movieDetailFeed;
	private LongCommentFeed longCommentFeed;
	private String movieId;
	private String moviename;
	private LinearLayout loadingCover;
	private RelativeLayout rlaction;
	private View nullFooter, retryFooter, loadingFooter, walaHeader, top;
	private String videoid, movieLength;
	private LoadLayout loadLayout;
	private String movieDirector = "", movieActors = "";

	private LinearLayout addInterest, writeWala, scoreLayout, hotWalasConentLayout;
	/**
	 * scrollToLoad is cleared by a comment error or failure so idle scrolling stops requesting.
	 * firstLoadWala and firstLoadHotWala mark the first load of each list, and careClicked blocks
	 * a second collect tap while one is running.
	 */
	private boolean scrollToLoad = true, firstLoadWala = true, firstLoadHotWala = true, careClicked = false, isLoginFresh = false;
	/**
	 * Which launch extra supplied the movie, one of the TYPE_ constants below; initGuidePos shows
	 * the guide only for the future-movie and id-only types.
	 */
	private int MOVIE_TYPE = 0;
	private static final int TYPE_MOVIE_DETAIL_NOTYPE = 0;
	private static final int TYPE_MOVIE_DETAIL_HOTMOVIE = 1;
	private static final int TYPE_MOVIE_DETAIL_FUTRUEMOVIE = 2;
	private static final int TYPE_MOVIE_COLLECTED = 3;

	private View hotWalasLayout;
	private TextView hotWalasTitle;

	/**
	 * Mirrors the visibility of rlaction through setActionLayoutVisable and is read by the
	 * summaryLayout branch of onClick.
	 */
	private boolean isClickableForSummary = true;
	private boolean hideTicketSelect = false;

	private View guide;
	private View guideLeft;
	private View shareLayout;

	private CommentAdapter hotWalaContaint;

	/**
	 * Upcoming-movie kind read from the "noPlayBtn" extra on the futureMovie path only; it stays
	 * -1 on every other path, which never equals the OPI or MPI values tested in initGuidePos.
	 */
	private int futureType = -1;

	/**
	 * Screen y of the top bar's bottom edge, measured once on the first scroll; 0 means not yet
	 * measured. xy is reused as the output array for every getLocationOnScreen call.
	 */
	private int index = 0;
	private int[] xy = new int[] { 0, 0 };
	/**
	 * Set to "WalaAdapter" before the wala composer opens, and writable from the callback through
	 * setWalaTag.
	 */
	private String walaTag = "WalaAdapter";
	/**
	 * True when only a movie id arrived; it keeps the guide overlay hidden.
	 */
	private boolean fromWX = false;

	/**
	 * Release time in epoch milliseconds, copied from the detail in setMovieInfo; it stays 0 until
	 * then and feeds the no-argument parseDate used in share text.
	 */
	private long releaseDate;
	private String highLight;
	private String shareContent;

	/**
	 * Both objects receive this activity and reach its private state through the static accessors
	 * at the end of the class.
	 */
	private StringCallback walaChangedTagHandler = new MovieDetailCallback(this);
	private Handler handler = new MovieDetailHandler(this);

	/**
	 * The layout is chosen by screen class. findViews must run before initData, because initData
	 * writes into the views it binds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constant.largeScreen) {
			setContentView(R.layout.movie_detail_layout);
		} else {
			setContentView(R.layout.movie_detail_layout_low);
		}
		fromWX = false;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		// A "flag" extra of 1 hides the play button and score layout once initData runs, and
		// disables the floating-button logic in onScroll and cal.
		if (getIntent().getIntExtra("flag", 0) == 1) {
			hideTicketSelect = true;
		}
		findViews();
		initData();
	}

	/**
	 * Binds views and wires listeners. Most detail views sit in the inflated list header, so they
	 * are looked up on walaHeader; bars outside the list are looked up on the activity.
	 */
	private void findViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.movie_bottom_layout);
		topBack = (ImageView) findViewById(R.id.movie_top_back);
		topBack.setOnClickListener(this);
		topTitle = (TextView) findViewById(R.id.movie_top_title);
		topBackLayout = (LinearLayout) findViewById(R.id.movie_top_back_layout);

		walaListView = (MyListView) findViewById(R.id.movie_detail_wala_listview);

		if(Constant.largeScreen) {
			walaHeader = mInflater.inflate(com.calrevex.unicom.R.layout.movie_detail_header, null);
		} else {
			walaHeader = mInflater.inflate(com.calrevex.unicom.R.layout.movie_detail_header_low, null);
		}
		// The header goes in before initData sets the adapter, because older ListView versions
		// reject headers added after an adapter. Passing false makes it unselectable, so taps on
		// it never reach the item click listener.
		walaListView.addHeaderView(walaHeader, null, false);
		nullFooter = mInflater.inflate(com.calrevex.unicom.R.layout.news_wala_no_result, null);
		retryFooter = mInflater.inflate(com.calrevex.unicom.R.layout.news_wala_retry, null);
		loadingFooter = mInflater.inflate(com.calrevex.unicom.R.layout.news_wala_loading, null);
		
		// The list view switches among these three footers when the load-state helpers below call
		// it.
		walaListView.setLoadingView(loadingFooter);
		walaListView.setRetryView(retryFooter);
		walaListView.setNoMoreView(nullFooter);
		
		// Bottom padding grows with screen class: 150, 100, 70 or 40.
		if(Constant.isXXLarge) {
			walaListView.setPaddingBottom(150);
		} else if(Constant.isXLarge) {
			walaListView.setPaddingBottom(100);
		} else if(Constant.largeScreen) {
			walaListView.setPaddingBottom(70);
		} else {
			walaListView.setPaddingBottom(40);
		}

		videoView = (ImageView) walaHeader.findViewById(R.id.movie_detail_video);
		logoView = (ImageView) walaHeader.findViewById(R.id.movie_detail_logo);
		logoView.setOnClickListener(this);
		director = (TextView) walaHeader.findViewById(R.id.movie_detail_director);
		actors = (TextView) walaHeader.findViewById(R.id.movie_detail_actors);
		type = (TextView) walaHeader.findViewById(R.id.movie_detail_type);
		area = (TextView) walaHeader.findViewById(R.id.movie_detail_area);
		length = (TextView) walaHeader.findViewById(R.id.movie_detail_length);
		opendate = (TextView) walaHeader.findViewById(R.id.movie_detail_opendate);
		play = (ImageView) walaHeader.findViewById(R.id.movie_detail_play);
		rlaction = (RelativeLayout) findViewById(R.id.rlaction);
		scoreLayout = (LinearLayout) findViewById(R.id.movie_detail_score_layout);
		ratingBar = (RatingBar) findViewById(R.id.movie_detail_score_ratingbar);
		scoreview = (ScoreView) walaHeader.findViewById(R.id.tvMovieScore);
		btnYP = (Button) walaHeader.findViewById(R.id.btnYingPing);
		btnHD = (Button) walaHeader.findViewById(R.id.btnHuoDong);
		btnZX = (Button) walaHeader.findViewById(R.id.btnZiXun);
		walaTitleLL = (TextView) walaHeader.findViewById(R.id.movie_detail_wala_title_ll);
		hotWalasLayout = walaHeader.findViewById(R.id.hot_walas_layout);
		hotWalasConentLayout = (LinearLayout) walaHeader.findViewById(R.id.hot_walas_content);
		hotWalasTitle = (TextView) walaHeader.findViewById(R.id.hot_walas_title);
		play.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		btnYP.setOnClickListener(this);
		btnHD.setOnClickListener(this);
		btnZX.setOnClickListener(this);

		movieSummary = (TextView) walaHeader.findViewById(R.id.movie_detail_summary);
		movieDescripe = (ExpandTextView) walaHeader.findViewById(R.id.movie_detail_content_summary);
		movieDescripe.setOnClickListener(this);
		longCommentLayout = (LinearLayout) walaHeader.findViewById(R.id.movie_detail_comment_layout);
		longCommentLayout.setOnClickListener(this);
		movieGallery = (SelfFitImgView) walaHeader.findViewById(R.id.movie_detail_gallery_container);
		movieGallery2 = (SelfFitImgView) walaHeader.findViewById(R.id.movie_detail_gallery_container2);

		summaryLayout = (LinearLayout) walaHeader.findViewById(R.id.movie_detail_summary_layout);
		summaryLayout.setOnClickListener(this);

		addInterest = (LinearLayout) findViewById(R.id.movie_layout_interest);
		addInterest.setOnClickListener(this);
		writeWala = (LinearLayout) findViewById(R.id.movie_layout_writewala);
		writeWala.setOnClickListener(this);
		interestLogo = (ImageView) findViewById(R.id.movie_interest_indicator);
		interestText = (TextView) findViewById(R.id.movie_interest_text);
		clickToSelect = (ImageView) findViewById(R.id.movie_layout_play);
		clickToSelect.setOnClickListener(this);
		loadingCover = (LinearLayout) findViewById(R.id.movie_layout_loading_cover);
		loadLayout = (LoadLayout) findViewById(R.id.load_layout);
		// The spinner runs until the first newest-wala load finishes, or until loadCommentByMovie
		// ends it on a cache hit.
		loadLayout.startLoading();

		guide = findViewById(R.id.movie_guide_cover);
		guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guide.setVisibility(View.GONE);
			}
		});
		guideLeft = findViewById(R.id.mark_left);
		walaListView.setDivider(null);
		setIListLoadStateListener(walaListView);
		walaListView.setOnFloatDisplayStateListener(this);
		// Loads only when the item count is a nonzero multiple of 10. For example, 20 walas
		// requests from offset 20, while 15 walas means the last page came back short and nothing
		// is requested.
		walaListView.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {

			@Override
			public void onLoad() {
				commentsFrom = walaAdapter.getCount();
				if (commentsFrom != 0 && commentsFrom % 10 == 0) {
					getCommentListTask("movie", movieId, commentsFrom, commentsNum);
				}
			}
		});
		walaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() is the header-wrapping adapter, so position counts the
				// header and getItem still returns the tapped comment.
				Intent intent = new Intent(MovieDetailActivity.this, WalaDetailActivity.class);
				intent.putExtra("comment", (Comment) parent.getAdapter().getItem(position));
				intent.putExtra("wala_parent_name", moviename);
				intent.putExtra("wala_parent_id", movieId);
				// Request code 1005 with result 10 makes onActivityResult reload both wala lists.
				startActivityForResult(intent, 1005);

			}
		});

		top = findViewById(R.id.movie_layout_top);
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				walaListView.smoothScrollToPosition(0);
			}
		});

		// Touches on the stars are handed to the score layout and consumed, so the rating value
		// cannot be dragged and the score layout handles the touch instead.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scoreLayout.onTouchEvent(event);
				return true;
			}
		});

		shareLayout = findViewById(R.id.movie_top_home_layout);
		shareImg = (ImageView) findViewById(R.id.movie_top_home);
		shareImg.setImageResource(R.drawable.icon_share);
		// The share icon starts hidden, and setMovieInfo hides its layout as well.
		shareImg.setVisibility(View.GONE);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareModule();
			}
		});
	}

	/**
	 * Shows the one-time "interested" guide, but not for hot or collected movies, OPI/MPI upcoming
	 * movies, or id-only launches. The left spacer centres the mask in the left half of the
	 * loading cover: a 720 px cover and a 200 px mask give (360 − 200) / 2 = 80 px, and a zero or
	 * negative width hides the spacer.
	 */
	private void initGuidePos() {
		if (!fromWX && MOVIE_TYPE != TYPE_MOVIE_DETAIL_HOTMOVIE && MOVIE_TYPE != TYPE_MOVIE_COLLECTED && futureType != FutureMovie.FUTURE_TYPE_OPI && futureType != FutureMovie.FUTURE_TYPE_MPI && shouldShowHelp("KEY_CINEMA_MOVIE")) {
			guide.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Constant.largeScreen?R.drawable.mask_intrested:R.drawable.mask_intrested_low);
			int guideWidth = (loadingCover.getWidth()/2- bitmap.getWidth()) / 2;
			if (guideWidth <= 0) {
				guideLeft.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideLeft.getLayoutParams();
				layoutParams.width = guideWidth;
				guideLeft.setLayoutParams(layoutParams);
			}
			// Recording the key makes shouldShowHelp return false next time, so the guide appears
			// only once.
			changeShowHelp("KEY_CINEMA_MOVIE");
		}
	}

	/**
	 * Any value other than VISIBLE also turns off summary clicks.
	 */
	public void setActionLayoutVisable(int visable) {
		rlaction.setVisibility(visable);
		if (visable == View.VISIBLE) {
			isClickableForSummary = true;
		} else {
			isClickableForSummary = false;
		}
	}

	/**
	 * Picks the movie source in a fixed order: HotMovie, then FutureMovie, then collected Movie,
	 * then a bare id. Each object path copies id, name, logo and score and starts the logo
	 * download.
	 */
	private void initData() {
		intent = getIntent();
		movieModel = (HotMovie) intent.getSerializableExtra("movieModel");
		futureMovie = (FutureMovie) intent.getSerializableExtra("futureMovie");
		movie = (Movie) intent.getSerializableExtra("movie");
		movieDetailFeed = (MovieDetailFeed) intent.getSerializableExtra("movieDetailFeed");
		MOVIE_TYPE = TYPE_MOVIE_DETAIL_NOTYPE;
		setActionLayoutVisable(View.VISIBLE);
		if (null != movieModel) {
			MOVIE_TYPE = TYPE_MOVIE_DETAIL_HOTMOVIE;
			movieId = movieModel.movieId;
			moviename = movieModel.movieName;
			movieLogo = movieModel.logo;
			movieScore = movieModel.generalMark;
			logoView.setTag(movieModel.logo);
			imageLoader.display(movieModel.logo, this, logoView);
			shareContent = "导演：" + movieModel.director + "\n主演：" + movieModel.actor;
		} else if (null != futureMovie) {
			MOVIE_TYPE = TYPE_MOVIE_DETAIL_FUTRUEMOVIE;
			movieId = futureMovie.id;
			moviename = futureMovie.movieName;
			movieLogo = futureMovie.logo;
			movieScore = futureMovie.generalMark;
			logoView.setTag(futureMovie.logo);
			imageLoader.display(futureMovie.logo, this, logoView);
			// MPI and OPI swap both play images; any other kind hides the play button and stops
			// the floating swap.
			futureType = intent.getIntExtra("noPlayBtn", FutureMovie.FUTURE_TYPE_NONE);
			if (futureType == FutureMovie.FUTURE_TYPE_MPI) {
				play.setImageResource(R.drawable.btn_check_time_xml);
				clickToSelect.setImageResource(R.drawable.btn_check_time_xml);
			} else if (futureType == FutureMovie.FUTURE_TYPE_OPI) {
				play.setImageResource(R.drawable.btn_buy_ticket_xml);
				clickToSelect.setImageResource(R.drawable.btn_buy_ticket_xml);
			} else {
				play.setVisibility(View.INVISIBLE);
				shouldBeVisible = false;
			}
			interestText.setText("想看");
			scoreLayout.setVisibility(View.GONE);
			shareContent = parseDate(futureMovie.releasedate) + "类型：" + futureMovie.type + "\n导演：" + futureMovie.director + "\n主演：" + futureMovie.actors;
		} else if (null != movie) {
			MOVIE_TYPE = TYPE_MOVIE_COLLECTED;
			movieId = movie.movieid;
			moviename = movie.movieName;
			movieLogo = movie.logo;
			movieScore = movie.generalMark;
			logoView.setTag(movie.logo);
			imageLoader.display(movie.logo, this, logoView);
			shareContent = "导演：" + movie.director + "\n主演：" + movie.actors;
		} else {
			// With only an id, the name is left blank so setMovieInfo fills it from the detail
			// feed.
			String tempId = getIntent().getStringExtra(MOVIE_ID);
			if (StringUtils.isNotEmpty(tempId)) {
				fromWX = true;
				movieId = tempId;
				moviename = "";
			} else {
				showToast("参数错误");
				finish();
			}
		}
		topTitle.setText(moviename);
		// A detail feed passed by the caller is cached under movieId, so the cache lookup below
		// finds it.
		if (null != movieDetailFeed) {
			handleDetailFeed(movieDetailFeed);
		}
		if (hideTicketSelect) {
			play.setVisibility(View.INVISIBLE);
			scoreLayout.setVisibility(View.GONE);
		}

		// The adapter takes movieId and moviename, so they must already be resolved above.
		walaAdapter = new WalaCommentAdapter(new ArrayList<Comment>(), this, movieId, moviename, "movie");
		walaAdapter.setTagChangedCallback(walaChangedTagHandler);
		walaListView.setAdapter(walaAdapter);
		walaListView.setListItemLoadListener(walaAdapter);

		// A cached detail renders without a request. A cache miss, or a cached feed with no
		// detail, fetches from the server.
		ErrorCode<MovieDetailFeed> movieDetailFeedErrorCode = getCacheMovieDetail(movieId);
		if (movieDetailFeedErrorCode.isSuccess()) {
			movieDetailFeed = movieDetailFeedErrorCode.getRetval();
			MovieDetail detail = movieDetailFeed.getMovieDetail();
			if (null != detail) {
				// When logged out, the collect flag is set from the local store, overriding any
				// cached server value, and written back to the cache.
				if (!isLogin()) {
					if (LocalMovieStore.getInstance(this.getApplicationContext()).containsMovie(detail.movieId)) {
						detail.iscollect = "1";
					} else {
						detail.iscollect = "0";
					}
					putCacheMovieDetail(movieDetailFeed, movieId);
				}
				setMovieInfo(movieDetailFeedErrorCode.getRetval().getMovieDetail());
			} else {
				getMovieDetailTask(movieId);
			}
		} else {
			getMovieDetailTask(movieId);
		}

	}

	/**
	 * Formats a release time as month and day with a Chinese suffix plus a newline; it begins the
	 * future-movie share text. An empty string is returned if formatting throws.
	 */
	private String parseDate(long time) {
		String dateTime = "";
		try {
			Date date = new Date(time);
			dateTime = new SimpleDateFormat("MM月dd日").format(date)+"上映\n";
		} catch (Exception e) {

		}
		return dateTime;
	}

	/**
	 * A cached first page is posted to the handler exactly like a network page. The spinner is
	 * ended here because no task onFinish runs on this path.
	 */
	private void loadCommentByMovie(String movieId) {

		ErrorCode<CommentFeed> errorCode = getCacheMovieCommentList(movieId);
		if (errorCode.isSuccess()) {
			loadLayout.endLoading();

			Message msg = handler.obtainMessage(REFLUSE_NEW_WARA);
			msg.obj = errorCode.getRetval();
			handler.sendMessage(msg);
		} else {
			getCommentListTask("movie", movieId, commentsFrom, commentsNum);
		}
	}

	/**
	 * 
	 * @param movieDetail
	 *            描述:填充界面信息
	 */
	public void setMovieInfo(final MovieDetail movieDetail) {
		// Fills the header from a detail; a null detail closes the screen. It also sets the name,
		// logo, score and release date later used by sharing and by the play and score screens.
		if (null == movieDetail) {
			finish();
		} else {
			releaseDate = movieDetail.releasedate;
			// The detail's score wins, and the launch score is the fallback. The bar shows half
			// the score, so "8.6" gives 4.3 stars.
			String tempScore = movieDetail.generalMark;
			if (StringUtils.isBlank(tempScore)) {
				tempScore = movieScore;
			}
			if (StringUtils.isNotBlank(tempScore)) {
				ratingBar.setRating(Float.valueOf(tempScore) / 2);
				scoreview.setText(tempScore, 15, 12);
			} else {
				ratingBar.setVisibility(View.GONE);
				scoreview.setVisibility(View.GONE);
			}
			bottomLayout.setVisibility(View.VISIBLE);
			if ("1".equals(movieDetail.iscollect)) {
				interestLogo.setImageResource(R.drawable.icon_intrested);
			} else {
				interestLogo.setImageResource(R.drawable.icon_notintrested);
			}
			// Only a nonblank video id makes the logo clickable, and onClick opens the trailer
			// only when videoid is set.
			if (StringUtils.isNotBlank(movieDetail.videoid)) {
				videoView.setVisibility(View.VISIBLE);
				logoView.setClickable(true);
				videoid = movieDetail.videoid;
			} else {
				videoView.setVisibility(View.GONE);
				logoView.setClickable(false);
			}

			logoView.setTag(movieDetail.logo);
			imageLoader.display(movieDetail.logo, this, logoView);

			// A name from the launch extra is kept; only a blank one takes the detail's name.
			if (StringUtils.isBlank(moviename))
				moviename = movieDetail.movieName;

			movieLogo = movieDetail.logo;
			movieScore = movieDetail.generalMark;

			topTitle.setText(moviename);
			movieLength = movieDetail.length;
			if (movieDetail.releasedate != 0) {
				String dateString = DateUtil.format(new Date(movieDetail.releasedate), "yyyy-MM-dd");
				opendate.setText(Html.fromHtml("上映 : " + dateString));
			} else {
				opendate.setVisibility(View.GONE);
			}
			app.cityIds = movieDetail.length;

			if (StringUtils.isNotBlank(movieDetail.length)) {
				length.setText(Html.fromHtml("片长  : " + Utils.formatMovieLength(movieDetail.length)));
			} else {
				length.setVisibility(View.GONE);
			}

			if (StringUtils.isNotBlank(movieDetail.director)) {
				director.setText(Html.fromHtml("导演 : " + movieDetail.director));
				movieDirector = movieDetail.director;
			} else {
				director.setVisibility(View.GONE);
				movieDirector = "";
			}
			if (StringUtils.isNotBlank(movieDetail.actors)) {
				actors.setText(Html.fromHtml("主演 : " + movieDetail.actors));
				movieActors = movieDetail.actors;
			} else {
				actors.setVisibility(View.GONE);
				movieActors = "";
			}

			if (StringUtils.isNotBlank(movieDetail.type)) {
				type.setText(Html.fromHtml("类型 : " + movieDetail.type));
			} else {
				type.setVisibility(View.GONE);
			}

			// Upcoming movies keep the release-date share text built in initData, so only the
			// others rebuild it from the detail.
			if (futureMovie == null)
				shareContent = "导演：" + movieDetail.director + "\n主演：" + movieDetail.actors;

			// The language is appended in parentheses, so "USA" with "English" shows
			// "USA(English)".
			String state = movieDetail.state;
			if (StringUtils.isNotBlank(movieDetail.language)) {
				state += ("(" + movieDetail.language + ")");
			}
			if (StringUtils.isNotBlank(state)) {
				area.setText(Html.fromHtml("地区 : " + state));
			} else {
				area.setVisibility(View.GONE);
			}
			if (StringUtils.isNotBlank(movieDetail.highlight)) {
				movieSummary.setText(Html.fromHtml("<b>“ </b>" + movieDetail.highlight
						+ "<b> ”</b>"));
				highLight = movieDetail.highlight;
			} else {
				movieSummary.setText(Html.fromHtml(getString(R.string.no_review)));
				summaryLayout.setVisibility(View.GONE);
			}

			longCommentLayout.setVisibility(View.GONE);
			if (StringUtils.isBlank(movieDetail.content)) {
				movieDescripe.setVisibility(View.GONE);
			} else {
				movieDescripe.setText(movieDetail.content);
			}

			loadingCover.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			initGuidePos();

			// The server check runs only when logged in; for logged-out users the flag already
			// came from the local store.
			if (isLogin()) {
				getIsCollectionTask("movie", movieId);
			}
			// Starts the load chain: trailers, pictures, then (in onFinish) hot walas, then (in
			// its onFinish) the newest walas.
			getMovieVideoListTask(movieId, 0, videoMaxNum);
			getPictureListTask("movie", movieId, 0, pictureMaxNum);
		}

	}

	/**
	 * Measures the top bar once, then lets initFloatPlay decide which play button shows. The same
	 * work runs in cal.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!hideTicketSelect) {
			if (index == 0) {
				topBackLayout.getLocationOnScreen(xy);
				index = xy[1] + topBackLayout.getHeight();
			}
			initFloatPlay();
		}
	}

	private boolean isVisible = false;
	private boolean shouldBeVisible = true;

	/**
	 * When the in-header play button scrolls above the top bar's bottom edge, the floating
	 * clickToSelect button replaces it, and the swap reverses when it scrolls back. isVisible
	 * makes each swap happen once per crossing, and nothing changes while rlaction is hidden.
	 */
	private void initFloatPlay() {
		if (shouldBeVisible) {
			xy[0] = 0;
			xy[1] = 0;
			if (rlaction.getVisibility() == View.VISIBLE) {
				play.getLocationOnScreen(xy);
				if (xy[1] < index) {
					if (!isVisible) {
						clickToSelect.setVisibility(View.VISIBLE);
						play.setVisibility(View.INVISIBLE);
						isVisible = true;
					}
				} else {
					if (isVisible) {
						clickToSelect.setVisibility(View.INVISIBLE);
						play.setVisibility(View.VISIBLE);
						isVisible = false;
					}
				}
			}
		}
	}

	/**
	 * On idle, the header takes position 0, so a last visible position equal to the list size
	 * means the last comment is on screen. The next page is then requested from commentsFrom,
	 * unless an earlier error or failure cleared scrollToLoad.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (scrollToLoad && view.getLastVisiblePosition() >= walaAdapter.getList().size()) {
				getCommentListTask("movie", movieId, commentsFrom, commentsNum);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// videoid is set only for a nonblank video id from the detail.
		if (v == logoView) {
			if (videoid != null) {
				Intent intent = new Intent(this, MovieVideoActivity.class);
				intent.putExtra("videoid", videoid);
				Utils.Log(TAG, "videoId = " + videoid);
				startActivity(intent);
			}
		} else if (v == addInterest) {
			// careClicked is cleared by each collection task's onFinish or by CollectTask's result
			// handler, so taps are ignored while a toggle is running.
			if (!careClicked) {
				careClicked = true;
				if ((null != movieDetailFeed) && (null != movieDetailFeed.getMovieDetail())) {
					if (isLogin()) {
						if (StringUtils.isNotBlank(movieDetailFeed.getMovieDetail().iscollect)) {
							if ("1".equals(movieDetailFeed.getMovieDetail().iscollect)) {
								getCancelCollectionTask("movie", movieId);
							} else {
								getAddCollectionTask("movie", movieId);
							}
						} else {
							getAddCollectionTask("movie", movieId);
						}
					} else {
						// Logged-out users toggle the collection in the local store on a
						// background thread.
						new CollectTask().execute();
					}
				}
			}
		} else if (v == play || v == clickToSelect) {
			if ((null != movieDetailFeed) && (null != movieDetailFeed.getMovieDetail())) {
				Intent intent;
				// A "cinema" extra on the launch intent opens that cinema's schedule; otherwise
				// the cinema list for this movie opens.
				if (this.intent.getSerializableExtra("cinema") == null) {
					intent = new Intent(this, MovieCinemaListActivity.class);
					intent.putExtra("movieId", movieId);
					intent.putExtra("movieName", moviename);
					intent.putExtra("movieLogo", movieLogo);
					intent.putExtra("movieScore", movieScore);
					intent.putExtra("length", movieLength);
				} else {
					intent = new Intent(this, MoviePlayActivity.class);
					intent.putExtra("movieId", movieId);
					intent.putExtra("movieName", moviename);
					intent.putExtra("cinemaModel", (Cinema) this.intent.getSerializableExtra("cinema"));
				}
				startActivity(intent);
			}
		} else if (v == writeWala) {
			walaTag = "WalaAdapter";
			if (isLogin()) {
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("name", moviename);
				intent.putExtra("relatedid", movieId);
				intent.putExtra("tag", "movie");
				intent.putExtra("wala_type", 1);

				startActivityForResult(intent, 1005);
			} else {
				// Dialog id 65539 leads reDo to open login with LOGIN_SENDWALA_REQUEST_CODE, and a
				// result of 10 then opens the wala composer.
				showLoginDialog(65539);
			}
		} else if (v == longCommentLayout) {

			// Cached long comments open the list directly. Otherwise they load from offset 0, and
			// initCommentList opens the list or shows a toast.
			ErrorCode<LongCommentFeed> errorCode = getCacheCommentsDetail(movieId);
			if (errorCode.isSuccess()) {
				longCommentFeed = errorCode.getRetval();
				if (null != longCommentFeed && longCommentFeed.getCommentList().size() > 0) {
					Intent intent = new Intent(this, LongCommentsActivity.class);
					intent.putExtra("movieid", movieId);
					intent.putExtra("moviename", moviename);
					startActivity(intent);
				} else {
					showToast("暂时没有影评");
				}
			} else {
				new LongCommentTask().execute(new String[] { String.valueOf(0) });
			}

		} else if (v == topBack) {
			finish();
		} else if (v == movieDescripe) {
			movieDescripe.expandView();
		} else if (v == btnYP || v == summaryLayout) {
			Intent intent = new Intent(this, CommentsAndWalaListActivity.class);
			intent.putExtra("SIDE", 1);
			intent.putExtra("MOVIEID", movieId);
			intent.putExtra("MOVIENAME", moviename);
			startActivity(intent);
		} else if (v == btnHD) {
			Intent intent = new Intent(this, HotActListActivity.class);
			intent.putExtra("movieid", movieId);
			intent.putExtra("moviename", moviename);
			startActivity(intent);
		} else if (v == btnZX) {
			Intent intent = new Intent(this, MovieNewsListActivity.class);
			intent.putExtra("movieid", movieId);
			intent.putExtra("moviename", moviename);
			startActivity(intent);
		} else if (v == summaryLayout) {
			if (isClickableForSummary) {
				Intent intent = new Intent(this, CommentsAndWalaListActivity.class);
				intent.putExtra("SIDE", 1);
				intent.putExtra("MOVIEID", movieId);
				intent.putExtra("MOVIENAME", moviename);
				startActivity(intent);
			}
		} else if (v == scoreLayout) {
			// The score screen is started for result so that result code 10 reloads the walas.
			if (null != movieDetailFeed && null != movieDetailFeed.getMovieDetail()) {
				Intent intent = new Intent(this, ScoreDetailActivity.class);
				intent.putExtra("relatedid", movieId);
				intent.putExtra("score", movieDetailFeed.getMovieDetail().generalMark);
				intent.putExtra("tag", "movie");
				intent.putExtra("title_name", moviename);
				startActivityForResult(intent, 1005);
			}
		}

	}

	/**
	 * Returns the recorded wala load state for a movie. A missing cache, missing key or blank
	 * value is a failure.
	 */
	private ErrorCode<String> getCacheWalaState(String movieId) {
		WalaLoadStateCache stateCache = (WalaLoadStateCache) getAppSession().get(CalrevexApp.walaMovie);
		if (null == stateCache) {
			return ErrorCode.getFailure("");
		} else {
			if (!stateCache.movieWalaMap.containsKey(movieId)) {
				return ErrorCode.getFailure("");
			} else {
				String state = stateCache.movieWalaMap.get(movieId);
				if (StringUtils.isNotBlank(state)) {
					return ErrorCode.getSuccessReturn(state);
				} else {
					return ErrorCode.getFailure("");
				}
			}
		}
	}

	/**
	 * The first state recorded for a movie wins; later calls never overwrite it. A newly created
	 * cache is stored in the session only when an entry is added.
	 */
	private void putCacheWalaState(String state, String movieId) {
		WalaLoadStateCache stateCache = (WalaLoadStateCache) getAppSession().get(CalrevexApp.walaMovie);
		if (null == stateCache)
			stateCache = new WalaLoadStateCache();

		if (!stateCache.movieWalaMap.containsKey(movieId)) {
			stateCache.movieWalaMap.put(movieId, state);
			getAppSession().put(CalrevexApp.walaMovie, stateCache);
		}
	}

	/**
	 * A lookup succeeds only when the session cache exists and maps the id to a non-null feed.
	 */
	private ErrorCode<MovieDetailFeed> getCacheMovieDetail(String movieId) {
		MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
		if (null == movieDetailCache) {
			return ErrorCode.getFailure("");
		} else {
			if (!movieDetailCache.movieDetailMap.containsKey(movieId)) {
				return ErrorCode.getFailure("");
			} else {
				MovieDetailFeed movieDetailFeed = movieDetailCache.movieDetailMap.get(movieId);
				if (null != movieDetailFeed) {
					return ErrorCode.getSuccessReturn(movieDetailFeed);
				} else {
					return ErrorCode.getFailure("");
				}
			}
		}
	}

	/**
	 * Always overwrites the entry, creating the session cache on first use.
	 */
	private void putCacheMovieDetail(MovieDetailFeed feed, String movieId) {
		MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
		if (null == movieDetailCache)
			movieDetailCache = new MovieDetailCache();

		movieDetailCache.movieDetailMap.put(movieId, feed);
		getAppSession().put(CalrevexApp.movieDetailActivity, movieDetailCache);
	}

	/**
	 * Returns the cached first page of newest walas for a movie under the same lookup rules as the
	 * detail cache.
	 */
	private ErrorCode<CommentFeed> getCacheMovieCommentList(String movieId) {
		MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
		if (null == movieDetailCache) {
			return ErrorCode.getFailure("");
		} else {
			if (!movieDetailCache.commentMap.containsKey(movieId)) {
				return ErrorCode.getFailure("");
			} else {
				CommentFeed commentFeed = movieDetailCache.commentMap.get(movieId);
				if (null != commentFeed) {
					return ErrorCode.getSuccessReturn(commentFeed);
				} else {
					return ErrorCode.getFailure("");
				}
			}
		}
	}

	/**
	 * Stores only a non-empty page, and only when the movie has no entry yet, so the first page
	 * cached is never replaced.
	 */
	private void putCacheMovieCommentList(CommentFeed feed, String movieId) {
		if (null == feed)
			return;

		MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
		if (null == movieDetailCache)
			movieDetailCache = new MovieDetailCache();

		if (!movieDetailCache.commentMap.containsKey(movieId) && !feed.getCommentList().isEmpty()) {
			movieDetailCache.commentMap.put(movieId, feed);
			getAppSession().put(CalrevexApp.movieDetailActivity, movieDetailCache);
		}
	}

	/**
	 * Back closes the guide overlay first and leaves the screen only when the guide is hidden.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && (guide.getVisibility() == View.VISIBLE)) {
			guide.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lets the expandable summary recompute its layout on return to the screen.
		movieDescripe.fresh();
	}

	/**
	 * Result code 10 from a child screen counts as success; every other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_ADDCOLLECTION_REQUEST_CODE) {
			if (resultCode == 10) {
				isLoginFresh = true;

				showWatingDialog("正在刷新内容...");
				getMovieDetailTask(movieId);
			}
		} else if (requestCode == 1005) {
			// Hot walas reload, and the newest list restarts at offset 0 with firstLoadWala set,
			// so its callbacks treat this load as a first load again.
			if (resultCode == 10) {
				getHotCommentListTask("movie", movieId, 0, 5);
				commentsFrom = 0;
				firstLoadWala = true;
				showLoading();
				getCommentListTask("movie", movieId, commentsFrom, commentsNum);
			}
		} else if (requestCode == LOGIN_USER_REQUEST_CODE) {
			if (resultCode == 10) {
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("memberid", tempMemberid);
				startActivity(intent);
			}
		} else if (requestCode == LOGIN_SENDWALA_REQUEST_CODE) {
			if (resultCode == 10) {
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("name", moviename);
				intent.putExtra("relatedid", movieId);
				intent.putExtra("tag", "movie");
				intent.putExtra("wala_type", 1);
				startActivityForResult(intent, 1005);
			}
		} else if (requestCode == LOGIN_SHOW_SHAREDIALOG) {
			if (resultCode == 10) {
				showShareModule();
			}
		} else if (requestCode == 1001) {
			if (resultCode == 10) {
				if (null != walaAdapter) {
					walaAdapter.refreshReply();
				}
			}
		} else if (requestCode == 2001) {
			if (resultCode == 10) {
				if (null != hotWalaContaint) {
					hotWalaContaint.refreshReply();
				}
			}

		}
	}

	/**
	 * Fetches the detail for the session's city code. onFailure shows dialog 65537, whose reDo
	 * action repeats this request.
	 */
	private void getMovieDetailTask(String movieId) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMsg) {
				showErrorDialog(MovieDetailActivity.this, errorMsg);
			}

			@Override
			public void onSuccess(Feed feed) {
				movieDetailFeed = (MovieDetailFeed) feed;
				if (!isLogin()) {
					// Logged out, a movie in the local store is marked collected before caching
					// and rendering.
					if ((movieDetailFeed.getMovieDetail() != null) && LocalMovieStore.getInstance(MovieDetailActivity.this.getApplicationContext()).containsMovie(movieDetailFeed.getMovieDetail().movieId))
						movieDetailFeed.getMovieDetail().iscollect = "1";
				}
				handleDetailFeed(movieDetailFeed);
				setMovieInfo(movieDetailFeed.getMovieDetail());
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}

			@Override
			public void onFailure() {
				showDialog(65537);
			}

			@Override
			public void onStart() {

			}
		};
		MovieApi.fetchMovieDetail(listener, movieId, (String) getAppSession().get("city_code"));
	}

	/**
	 * No dialog is built once finish() has set isFinish. Confirming the dialog closes the screen.
	 */
	@Override
	public void showErrorDialog(Context mContext, String errorMsg) {
		if (!isFinish)
			new AlertDialog.Builder(mContext).setMessage(errorMsg).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).create().show();
	}

	/**
	 * A feed carrying an error string shows the error dialog and is not cached; any other feed is
	 * cached under movieId.
	 */
	private void handleDetailFeed(MovieDetailFeed detailFeed) {
		if (null != detailFeed) {
			String error = detailFeed.error;
			if (StringUtils.isNotBlank(error)) {
				showErrorDialog(this, error);
			} else {
				putCacheMovieDetail(detailFeed, movieId);
			}
		}

	}

	/**
	 * Adds the movie to the server collection. On a "success" result it updates the flag, the icon
	 * and the cached detail.
	 */
	private void getAddCollectionTask(String relatedTag, String relatedId) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMsg) {
				showToast(errorMsg);
			}

			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed feed2 = (StatisticFeed) feed;
				if ("success".equals(feed2.getStatistic().result)) {
					movieDetailFeed.getMovieDetail().iscollect = "1";
					interestLogo.setImageResource(R.drawable.icon_intrested);
					putCacheMovieDetail(movieDetailFeed, movieId);
					showToast("添加成功");
				}
			}

			@Override
			public void onFinish() {
				// Runs after success and error alike, so the interest button is usable again.
				careClicked = false;
			}

			@Override
			public void onFailure() {
				showToast("操作失败");
			}

			@Override
			public void onStart() {

			}
		};
		ApiClient.addCollection(listener, relatedTag, relatedId);
	}

	/**
	 * Removes the movie from the server collection, mirroring getAddCollectionTask with the flag
	 * set to "0".
	 */
	private void getCancelCollectionTask(String relatedTag, String relatedId) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				showToast(errorMsg);
			}

			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed feed2 = (StatisticFeed) feed;
				if ("success".equals(feed2.getStatistic().result)) {
					movieDetailFeed.getMovieDetail().iscollect = "0";
					interestLogo.setImageResource(R.drawable.icon_notintrested);
					putCacheMovieDetail(movieDetailFeed, movieId);
					showToast("取消成功");
				}
			}

			@Override
			public void onFinish() {
				careClicked = false;
			}

			@Override
			public void onFailure() {
				showToast("操作失败");
			}

			@Override
			public void onStart() {

			}
		};
		ApiClient.cancelCollection(listener, relatedTag, relatedId);
	}

	/**
	 * Loads one page of newest walas and posts it to the handler as REFLUSE_NEW_WARA.
	 */
	private void getCommentListTask(String relatedTag, String relatedId, int from, int maxnum) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				// An error stops idle-scroll loading and records "nomore" for the movie. The
				// no-more footer appears only after the first page.
				scrollToLoad = false;
				if (firstLoadWala) {

				} else {
					showNoMore();
				}
				putCacheWalaState("nomore", movieId);
				initGuidePos();
			}

			@Override
			public void onSuccess(Feed feed) {
				CommentFeed feed2 = (CommentFeed) feed;

				// Only the first page is cached, and only if putCacheMovieCommentList finds no
				// entry yet.
				if (firstLoadWala) {
					putCacheMovieCommentList(feed2, movieId);
				}

				Message msg = handler.obtainMessage(REFLUSE_NEW_WARA);
				msg.obj = feed2;
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				// The spinner and the summary layout are refreshed only after the first page.
				if (firstLoadWala) {
					loadLayout.endLoading();

					movieDescripe.fresh();
				}
			}

			@Override
			public void onFailure() {
				// A failure after the first page shows the retry footer; a first-page failure
				// leaves the footer unchanged.
				scrollToLoad = false;
				if (firstLoadWala) {

				} else {
					showRetry();
				}
			}

			@Override
			public void onStart() {
				if (firstLoadWala) {
					walaTitleLL.setText(Html.fromHtml("最<FONT COLOR=\"#cc6600\">新</FONT>哇啦"));
				}
			}
		};
		CommentApi.fetchCommentList(listener, relatedTag, relatedId, (String) getAppSession().get("city_code"), null, from, maxnum);
	}

	/**
	 * Loads hot walas with the "hot" sort and posts the comment list to the handler as
	 * REFLUSE_HOT_WALA; the section hides on error or failure.
	 */
	private void getHotCommentListTask(String relatedTag, String relatedId, int from, int maxnum) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				hotWalasLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Feed feed) {
				CommentFeed feed2 = (CommentFeed) feed;
				Message msg = handler.obtainMessage(REFLUSE_HOT_WALA);
				msg.obj = feed2.getCommentList();
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {
				// Only the first hot-wala load, finished or not, starts the newest-wala load;
				// later reloads from onActivityResult do not.
				if (firstLoadHotWala) {
					firstLoadHotWala = false;
					loadCommentByMovie(movieId);
				}
			}

			@Override
			public void onFailure() {
				hotWalasLayout.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				if (firstLoadHotWala) {
					hotWalasTitle.setText(Html.fromHtml("最<FONT COLOR=\"#cc6600\">热</FONT>哇啦"));
				}
			}
		};
		CommentApi.fetchCommentList(listener, relatedTag, relatedId, (String) getAppSession().get("city_code"), "hot", from, maxnum);
	}

	/**
	 * Opens the long-comment list when the loaded feed has entries; otherwise it shows a toast.
	 */
	private void initCommentList() {
		if (null != longCommentFeed && longCommentFeed.getCommentList().size() > 0) {
			putCacheCommentsDetail(longCommentFeed, movieId);
			if (getCacheCommentsDetail(movieId).isSuccess()) {
				System.out.println("1111");
			} else {
				System.out.println("2222");
			}
			Intent intent = new Intent(this, LongCommentsActivity.class);
			intent.putExtra("movieid", movieId);
			intent.putExtra("moviename", moviename);
			startActivity(intent);
		} else {
			showToast("暂时没有影评哦");
		}
	}

	/**
	 * Long comments sit under their own session key, separate from the detail and first-page
	 * cache.
	 */
	private ErrorCode<LongCommentFeed> getCacheCommentsDetail(String movieId) {
		MovieDetailCache movieDetailCache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieLongcomment);
		if (null == movieDetailCache) {
			return ErrorCode.getFailure("");
		} else {
			if (!movieDetailCache.longCommentMap.containsKey(movieId)) {
				return ErrorCode.getFailure("");
			} else {
				LongCommentFeed feed = movieDetailCache.longCommentMap.get(movieId);
				if (feed != null) {
					return ErrorCode.getSuccessReturn(feed);
				} else {
					return ErrorCode.getFailure("");
				}
			}
		}
	}

	private void putCacheCommentsDetail(LongCommentFeed feed, String movieId) {
	}

	/**
	 * Actions for dialog ids. 65537 retries the detail request, and 65539 and
	 * LOGIN_SENDWALA_REQUEST_CODE both open login for result code LOGIN_SENDWALA_REQUEST_CODE.
	 */
	@Override
	protected void reDo(int actionType) {
		switch (actionType) {
		case LOGIN_SENDWALA_REQUEST_CODE:
			startActivityForResult(new Intent(this, LoginActivity.class), actionType);
			break;
		case 65537:
			getMovieDetailTask(movieId);
			break;
		case 65539:
			startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_SENDWALA_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	private void showLoginDialog(int dialogId) {
		showDialog(dialogId, "提示", getString(R.string.write_wala_not_login));
	}

	/**
	 * Loads long comments off the UI thread under a waiting dialog. It returns 1 when a feed was
	 * parsed and -2 otherwise.
	 */
	class LongCommentTask extends MyAsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			super.onPreExecute();
			showWatingDialog("正在加载影评...");
		}

		@Override
		protected Integer doInBackground(String... params) {

			return fetchLongCommentsInBackground(params);
		}

		/**
		 * params[0] is the start offset. The signed parameter map is posted, and the response
		 * parser stores its result in longCommentFeed.
		 */
		protected Integer fetchLongCommentsInBackground(String... params) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", "YOUR_APP_KEY");
			paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			paramMap.put("mid", movieId);
			paramMap.put("from", params[0]);
			paramMap.put("version", "1.0");
			paramMap.put("appVersion", (String) getAppSession().get("version"));
			paramMap.put("method", "com.calrevex.mobile.diary.movieDiaryList");
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDiaryListUrl, paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					public void onResponseReceived(InputStream result, int reqCode) {
						if (result != null) {
							FeedParser parser = new FeedParser();
							longCommentFeed = (LongCommentFeed) parser.parseFeed(44, result);
						}
					}
				}, 1);
				// A null feed after the request is turned into an IOException, so transport errors
				// and empty responses both return -2.
				if (longCommentFeed == null) {
					throw new IOException();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * -2 shows the retry dialog id used for detail failures; 1 opens the list or toasts
		 * through initCommentList.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			dismissWaitingDialog();
			if (result == -2) {
				showDialog(65537);
				Utils.Log(TAG, "GetLongCommentListTask failure!");
			} else if (result == 1) {
				initCommentList();
			}
		}
	}

	/**
	 * Loads the picture list and shows up to pictureMaxNum small images.
	 */
	private void getPictureListTask(String relatedTag, final String relatedId, int from, int maxnum) {

		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				showToast(errorMsg);
				movieGallery.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Feed feed) {
				PictureListFeed feed2 = (PictureListFeed) feed;
				List<Picture> pictureList = feed2.getPicList();
				// The full list goes into the session under "picturelistFeed", before the list is
				// cut down for display.
				getAppSession().put("picturelistFeed", pictureList);
				if (null != pictureList && pictureList.size() > 0) {
					int num = 0;
					// A list of 7 shows 4 pictures; a list of 3 shows all 3.
					if (pictureList.size() > pictureMaxNum) {
						num = pictureMaxNum;
					} else {
						num = pictureList.size();
					}
					List<String> pics = new ArrayList<String>();
					for (int i = 0; i < num; i++) {
						pics.add(pictureList.get(i).getSmallpic());
					}
					movieGallery.setPictureURLs(pics, "movie", relatedId);

					movieGallery.setVisibility(View.VISIBLE);
				} else {
					movieGallery.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
				getHotCommentListTask("movie", relatedId, 0, 5);
			}

			@Override
			public void onFailure() {
				movieGallery.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {

			}
		};
		PaymentService.getPictureList(listener, relatedTag, relatedId, from, maxnum);
	}

	/**
	 * Loads trailers and shows up to videoMaxNum stills, each paired with its video id.
	 */
	private void getMovieVideoListTask(final String relatedId, int from, int maxnum) {

		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				showToast(errorMsg);
				movieGallery2.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Feed feed) {
				MovieVideoListFeed movieVideoListFeed = (MovieVideoListFeed) feed;
				List<MovieVideo> videoList = movieVideoListFeed.getmvList();
				if (null != videoList && videoList.size() > 0) {
					int num = 0;
					if (videoList.size() > videoMaxNum) {
						num = videoMaxNum;
					} else {
						num = videoList.size();
					}
					List<String> pics = new ArrayList<String>();
					List<String> videoIds = new ArrayList<String>();
					// Images and ids are added at the same index, so the gallery can map a tapped
					// still to its video.
					for (int i = 0; i < num; i++) {

						MovieVideo video = videoList.get(i);
						pics.add(video.img);
						videoIds.add(video.videoid);
					}
					movieGallery2.setVideoIds(videoIds);
					movieGallery2.setPictureURLs(pics, "movie", relatedId);
					movieGallery2.setVisibility(View.VISIBLE);
				} else {
					movieGallery2.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure() {
				movieGallery2.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {

			}
		};
		MovieApi.fetchMovieVideos(listener, relatedId, from, maxnum);
	}

	/**
	 * findViews sets this to the wala list view, so the helpers below switch that list's footers.
	 */
	protected IListLoadStateListener iLoadStateListener;

	protected void setIListLoadStateListener(IListLoadStateListener iLoadStateListener) {
		this.iLoadStateListener = iLoadStateListener;
	}

	public void showLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowLoading();
		}
	}

	protected void showRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowRetry();
		}
	}

	public void showNoMore() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowNoResult();
		}
	}

	protected void hideLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideLoading();
		}
	}

	protected void hideRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideRetry();
		}
	}

	/**
	 * Does the same top-bar measurement and floating-button update as onScroll.
	 */
	@Override
	public void cal() {
		if (!hideTicketSelect) {
			if (index == 0) {
				topBackLayout.getLocationOnScreen(xy);
				index = xy[1] + topBackLayout.getHeight();
			}
			initFloatPlay();
		}
	}

	/**
	 * Before closing, reports the movie id and collect flag as RESULT_OK when a detail is loaded,
	 * so the caller can update its list; isFinish stops later error dialogs.
	 */
	@Override
	public void finish() {
		isFinish = true;
		if ((null != movieDetailFeed) && (null != movieDetailFeed.getMovieDetail())) {
			Intent intent = new Intent();
			intent.putExtra(MOVIE_ID, movieId);
			if ("1".equals(movieDetailFeed.getMovieDetail().iscollect)) {
				intent.putExtra(IS_COLLECT, true);
			} else {
				intent.putExtra(IS_COLLECT, false);
			}
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	/**
	 * 查询是否收藏
	 */
	private void getIsCollectionTask(String relatedTag, String relatedId) {
		// Asks the server whether the movie is collected. A result of "1" marks it collected, any
		// other result marks it not collected, and either way the cache and icon are updated.
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {

			@Override
			public void onError(String errorMsg) {
				Utils.Log(TAG, "Add Collection failure! error:" + errorMsg);
				showToast(errorMsg);
			}

			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed feed2 = (StatisticFeed) feed;

				Utils.Log(TAG, "Add Collection success" + feed2.getStatistic().result);
				// 用户已经收藏
				if ("1".equals(feed2.getStatistic().result)) {
					movieDetailFeed.getMovieDetail().iscollect = "1";
					putCacheMovieDetail(movieDetailFeed, movieId);
					interestLogo.setImageResource(R.drawable.icon_intrested);
				} else {
					movieDetailFeed.getMovieDetail().iscollect = "0";
					putCacheMovieDetail(movieDetailFeed, movieId);
					interestLogo.setImageResource(R.drawable.icon_notintrested);
				}
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onStart() {

			}
		};
		ApiClient.checkCollection(listener, relatedTag, relatedId);
	}

	@Override
	public String getShareImg() {
		return movieLogo;
	}

	@Override
	public String getShareContent() {
		// Upcoming movies share release date, director and actors; others share score and
		// highlight.
		if (futureMovie != null)
			return "电影 #" + moviename + "#  " + parseDate() + "  导演：" + movieDirector + " 主演：" + movieActors + "  更多详情http://t.cn/Sb2z2G";
		else
			return "推荐电影#" + moviename + "# " + movieScore + "分 " + (StringUtils.isBlank(highLight) ? "" : highLight) + " 想要随时随地选座购票不排队？立刻下载【沃·电影秀 @ 电影】http://t.cn/Sb2z2G";
	}

	@Override
	public String getName() {
		return moviename;
	}

	@Override
	public String getScore() {
		return movieScore;
	}

	/**
	 * Formats releaseDate as month-day for share text. A releaseDate still at 0 formats the epoch
	 * date.
	 */
	private String parseDate() {
		String dateTime = "";
		try {
			dateTime = new SimpleDateFormat("MM-dd").format(new Date(releaseDate));
		} catch (Exception e) {

		}
		return dateTime;
	}

	@Override
	public String getShareSms() {
		// Text-message version of the share text, split the same way as getShareContent.
		if (futureMovie != null)
			return "电影 《" + moviename + "》 " + parseDate() + "  导演：" + movieDirector + " 主演：" + movieActors + "  更多详情 m.ticketsite.example";
		else
			return "电影《" + moviename + "》   " + movieScore + "分 \"" + highLight + "\" 立即选座购票 m.ticketsite.example";
	}

	@Override
	public String getWXName() {
		return "《" + moviename + "》";
	}

	@Override
	public String getWXShareContent() {
		// Upcoming movies use the share text built in initData. Others use the score plus the
		// highlight, falling back to the director and actors text when no highlight exists.
		return futureMovie != null ? shareContent : "评分：" + movieScore + "\n" + (StringUtils.isBlank(highLight) ? shareContent : highLight);
	}

	@Override
	public byte[] getData() {
		// Reads the logo bitmap by the URL in logoView's tag, which holds the last logo shown,
		// then processes it for sharing.
		return Utils.bmpToByteArray(ImageParamUtils.parsePic(imageLoader.getBitmap(this, (String) logoView.getTag())), true);
	}

	@Override
	public Bitmap getBitmap() {
		return ImageParamUtils.parsePic(imageLoader.getBitmap(this, (String) logoView.getTag()));
	}

	@Override
	public String getUrl() {
		return "http://m.filmshare.example/touch/share/moviedetail.xhtml?movieid=" + movieId;
	}

	/**
	 * Toggles the movie in the local store for logged-out users. It returns 1 when added, 0 when
	 * removed, and -1 when the store reports failure.
	 */
	class CollectTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return collectInBackground(params);
		}

		protected Integer collectInBackground(Void... params) {
			int result;
			// Not yet collected means add: a Movie record is built from the detail fields. Already
			// collected means remove by id.
			if ((null == movieDetailFeed) || !"1".equals(movieDetailFeed.getMovieDetail().iscollect)) {
				MovieDetail detail = movieDetailFeed.getMovieDetail();
				Movie movie = new Movie();
				movie.actors = detail.actors;
				movie.director = detail.director;
				movie.generalMark = detail.generalMark;
				movie.length = detail.length;
				movie.logo = detail.logo;
				movie.movieid = detail.movieId;
				movie.movieName = detail.movieName;
				movie.releasedate = detail.releasedate;

				boolean res = LocalMovieStore.getInstance(MovieDetailActivity.this.getApplicationContext()).addMovie(movie);
				if (res) {
					result = 1;
				} else {
					result = -1;
				}
			} else {
				boolean res = LocalMovieStore.getInstance(MovieDetailActivity.this.getApplicationContext()).removeMovie(movieDetailFeed.getMovieDetail().movieId);
				if (res) {
					result = 0;
				} else {
					result = -1;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCollectResult(result);
		}

		/**
		 * Applies the outcome to the flag, cache and icon, then clears careClicked in every case
		 * so the button works again.
		 */
		protected void onCollectResult(Integer result) {
			if (result == 0) {
				movieDetailFeed.getMovieDetail().iscollect = "0";
				putCacheMovieDetail(movieDetailFeed, movieId);
				interestLogo.setImageResource(R.drawable.icon_notintrested);
				showToast("取消成功");
			} else if (result == 1) {
				movieDetailFeed.getMovieDetail().iscollect = "1";
				putCacheMovieDetail(movieDetailFeed, movieId);
				interestLogo.setImageResource(R.drawable.icon_intrested);
				showToast("收藏成功");
			} else if (result == -1) {
				showToast("操作失败");
			}

			careClicked = false;
		}
	}

	/**
	 * Static accessors for MovieDetailHandler and MovieDetailCallback.
	 */
	public static String getMovieId(MovieDetailActivity a) { return a.movieId; }
	public static WalaCommentAdapter getWalaAdapter(MovieDetailActivity a) { return a.walaAdapter; }
	public static TextView getWalaTitleLL(MovieDetailActivity a) { return a.walaTitleLL; }
	public static TextView getHotWalasTitle(MovieDetailActivity a) { return a.hotWalasTitle; }
	public static View getHotWalasLayout(MovieDetailActivity a) { return a.hotWalasLayout; }
	public static View getHotWalasSection(MovieDetailActivity a) { return a.hotWalasLayout; }
	public static LinearLayout getHotWalasConentLayout(MovieDetailActivity a) { return a.hotWalasConentLayout; }
	public static StringCallback getWalaChangedTagHandler(MovieDetailActivity a) { return a.walaChangedTagHandler; }
	public static CommentAdapter getHotWalaContaint(MovieDetailActivity a) { return a.hotWalaContaint; }
	/**
	 * Each setter returns the value it assigns, so the handler and callback can use it inline.
	 */
	public static CommentAdapter setHotWalaContaint(MovieDetailActivity a, CommentAdapter v) { return a.hotWalaContaint = v; }
	public static boolean isFirstLoadWala(MovieDetailActivity a) { return a.firstLoadWala; }
	public static boolean setFirstLoadWala(MovieDetailActivity a, boolean v) { return a.firstLoadWala = v; }
	public static boolean setScrollToLoad(MovieDetailActivity a, boolean v) { return a.scrollToLoad = v; }
	public static int setCommentsFrom(MovieDetailActivity a, int v) { return a.commentsFrom = v; }
	public static String setWalaTag(MovieDetailActivity a, String v) { return a.walaTag = v; }
}
