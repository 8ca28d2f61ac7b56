/*
 * Shows one cinema's details, lets the user mark it as a favourite, and lists the comments
 * ("wala") posted about it. Work is driven by callbacks: after the views and listeners are set up,
 * initFromIntent finds the cinema id and takes the detail feed from the app-session cache or from
 * CinemaService. setCinemaInfo then fills the header and starts the hot-comment, favourite-state
 * and picture requests. When the first hot-comment request finishes, the newest comments load.
 * Comment results go to uiHandler as messages, and the static accessors let outside helpers read
 * or set this activity's private fields. detailFeed, the session cache and the flags firstPage,
 * hotLoading and collecting are shared across these callbacks and decide which step runs next.
 */
package com.calrevex.cinema;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.CinemaDetailCache;
import com.calrevex.movie.SelectGoodsActivity;
import com.calrevex.movie.ShowImageActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.Constant;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MapUtils;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ExpandTextView;
import com.calrevex.view.IListLoadStateListener;
import com.calrevex.view.LoadLayout;
import com.calrevex.view.MyListView;
import com.calrevex.view.MyListView.OnFloatDisplayStateListener;
import com.calrevex.view.ScoreView;
import com.calrevex.view.SelfFitImgView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.wala.WalaDetailActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.CinemaDetail;
import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Picture;
import com.calrevex.xml.model.PictureListFeed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.TicketHelperFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiTask.TaskListener;
import unnamed.ApiUrls;
import unnamed.CinemaCommentHandler;
import unnamed.CinemaDetailCallback;
import unnamed.CinemaHtmlImageGetter;
import unnamed.CinemaService;
import unnamed.CommentAdapter;
import unnamed.CommentApi;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.LocalCinemaStore;
import unnamed.PaymentService;
import unnamed.StringCallback;
import unnamed.WalaCommentAdapter;

/**
 * 影院详情
 */
public class CinemaDetailActivity extends BaseActivity implements OnClickListener, OnFloatDisplayStateListener{
	/**
	 * Intent extra keys that finish() uses to report the cinema id and its final favourite state
	 * to the caller.
	 */
	public static final String CINEMA_ID = "cinema_id";
	public static final String IS_COLLECT = "is_collect";
	
	private LinearLayout ticketsLayout;
	private TextView ticketPositionText, titleText, nameText, addressText, featureText;
	private LinearLayout ticketPositionLayout, bottomLayout, topLayout, trafficLayout, subwayLayout, busLayout, loadingCover;
	private View topBar, noResultView, retryView, loadingView;
	/** Activity传进来的筛选类型，决定默认选中的特色项 */
	private String filterType;
	private ImageView playButton, topPlayButton, logoImage, interestIndicator;
	/**
	 * Ticket-machine help text, built from HTML once by TicketHelperShowTask and reused on later
	 * taps so the HTML is not parsed again.
	 */
	private Spanned ticketText;
	private ScoreView scoreView;
	/** 描述详细的可展开的简介 */
	private ExpandTextView contentSummary;
	/** 特色影厅 */
	private LinearLayout summaryLayout;
	private TextView summaryText, walaTitleText;
	private TextView subwayText, busText;	// 不同交通方式
	private ImageLoader imageLoader;
	/** 写哇啦的入口 */
	private LinearLayout writeWalaLayout, interestLayout;
	private LayoutInflater inflater;
	private LinearLayout detailContainer, galleryContainer;
	private View guideCover;
	private View markLeft, headerView, hotWalasLayout;
	private View homeLayout;
	private ImageView homeImage;
	private SelfFitImgView galleryView;
	private LoadLayout loadLayout;
	private ProgressDialog progressDialog;
	private CommentAdapter walaCallback;
	private LinearLayout hotWalasContent;
	private TextView hotWalasTitle;
	private MyListView walaListView;
	private WalaCommentAdapter walaAdapter;
	private TicketHelperFeed ticketHelperFeed;
	private CinemaDetailFeed detailFeed;
	private String cinemaId;
	private String cinemaName, lastQuery, logoUrl;
	private Cinema cinemaModel;
	protected IListLoadStateListener iLoadStateListener;
	@SuppressWarnings("unused")
	private final int stateNormal = 1, stateError = 2;
	// 已加载的条数
	private int pageIndex = 0;
	//页大小
	private final int pageSize = 10;
	/**
	 * firstPage gates the header title, the end of the loading layout and the summary refresh in
	 * loadNewComments. hotLoading is true only until the first hot-comment request finishes, so
	 * the newest list starts once. collecting blocks a second favourite tap while a request is
	 * still running.
	 */
	private boolean firstPage = true, hotLoading = true, collecting = false;
	/** float button是否已经显示了 */
	private boolean floatShown = false, floatEnabled = true;
	/**
	 * Reused two-slot buffer for getLocationOnScreen (x then y). It is cleared before each read so
	 * a stale value is never compared.
	 */
	private int[] locationOnScreen = { 0, 0 };
	/** 标题栏的最低点 */
	private int topBarBottomY = 0;
	/** Intent 中的 flag 是否为 1 */
	private boolean openedFromFlag = false;
	/**
	 * Backing list handed to WalaCommentAdapter in initFromIntent; it starts empty and the adapter
	 * shows its contents.
	 */
	private List<Comment> comments = null;
	
	/**
	 * Upper bound on thumbnails that initCinemaPicList adds to the gallery.
	 */
	private final int maxPicCount = 4;
	/**
	 * Both helpers are built with this activity at field-initialisation time, so they exist before
	 * onCreate runs.
	 */
	private StringCallback walaListener = new CinemaDetailCallback(this);
	/**
	 * Receives message 1 with a CommentFeed for the newest-comment list and message 2 with the
	 * hot-comment list.
	 */
	private Handler uiHandler = new CinemaCommentHandler(this);
	
	/**
	 * Static accessors that read or write private fields of a given instance; each setter returns
	 * the value it stored.
	 */
	public static int setPageIndex(CinemaDetailActivity activity, int pageIndex) {
		activity.pageIndex = pageIndex;
		return pageIndex;
	}

	public static CommentAdapter setWalaCallback(CinemaDetailActivity activity, CommentAdapter walaCallback) {
		activity.walaCallback = walaCallback;
		return walaCallback;
	}

	public static String setLastQuery(CinemaDetailActivity activity, String lastQuery) {
		activity.lastQuery = lastQuery;
		return lastQuery;
	}

	public static boolean isFirstPage(CinemaDetailActivity activity) {
		return activity.firstPage;
	}

	public static boolean setFirstPage(CinemaDetailActivity activity, boolean firstPage) {
		activity.firstPage = firstPage;
		return firstPage;
	}

	public static WalaCommentAdapter getWalaAdapter(CinemaDetailActivity activity) {
		return activity.walaAdapter;
	}

	public static TextView getWalaTitle(CinemaDetailActivity activity) {
		return activity.walaTitleText;
	}

	public static View getHotWalasLayout(CinemaDetailActivity activity) {
		return activity.hotWalasLayout;
	}

	public static CommentAdapter getWalaCallback(CinemaDetailActivity activity) {
		return activity.walaCallback;
	}

	public static LinearLayout getHotWalasContent(CinemaDetailActivity activity) {
		return activity.hotWalasContent;
	}

	public static String getCinemaId(CinemaDetailActivity activity) {
		return activity.cinemaId;
	}

	public static String getCinemaName(CinemaDetailActivity activity) {
		return activity.cinemaName;
	}

	public static StringCallback getWalaListener(CinemaDetailActivity activity) {
		return activity.walaListener;
	}
	
	/**
	 * The layout variant depends on Constant.largeScreen, and the same flag picks the header
	 * variant in initViews, so the two always match.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.largeScreen) {
			setContentView(R.layout.cinema_detail_layout);
		} else {
			setContentView(R.layout.cinema_detail_layout_low);
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		// An int extra "flag" equal to 1 hides the big play button in initFromIntent and turns off
		// the floating play-button logic in cal().
		if (getIntent().getIntExtra("flag", 0) == 1) {
			openedFromFlag = true;
		}
		
		// Order matters: bindListeners needs the views that initViews finds, and initFromIntent
		// may call setCinemaInfo at once, which uses views and listeners that are already in
		// place.
		initViews();
		bindListeners();
		initFromIntent();
	}
	
	/**
	 * Finds the views of the top bar and the list, inflates the list header that holds most of the
	 * cinema info, and attaches the header and the footer state views to the comment list.
	 */
	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.cinema_bottom_layout);
		topLayout = (LinearLayout) findViewById(R.id.cinema_layout_top);
		titleText = (TextView) findViewById(R.id.movie_top_title);
		topPlayButton = (ImageView) findViewById(R.id.cinema_layout_play);
		ticketPositionText = (TextView) findViewById(R.id.ticket_machine_position_text);
		walaListView = (MyListView) findViewById(R.id.cinema_detail_wala_listview);
		// 写哇啦的入口
		writeWalaLayout = (LinearLayout) findViewById(R.id.cinema_layout_writewala);
		interestLayout = (LinearLayout) findViewById(R.id.cinema_layout_interest);
		interestIndicator = (ImageView) findViewById(R.id.cinema_interest_indicator);

		// The header must be inflated before any of its child views can be looked up; the low
		// variant is used on screens that are not large.
		if (Constant.largeScreen) {
			headerView = inflater.inflate(R.layout.cinema_detail_header, null);
		} else {
			headerView = inflater.inflate(R.layout.cinema_detail_header_low, null);
		}
		logoImage = (ImageView) headerView.findViewById(R.id.cinema_detail_logo);
		nameText = (TextView) headerView.findViewById(R.id.cinema_detail_name);
		scoreView = (ScoreView) headerView.findViewById(R.id.cinema_detail_score);
		addressText = (TextView) headerView.findViewById(R.id.cinema_detail_address);
		featureText = (TextView) headerView.findViewById(R.id.cinema_detail_feature_des);
		detailContainer = (LinearLayout) headerView.findViewById(R.id.cinema_detail_container);
		// 大播放按钮
		playButton = (ImageView) headerView.findViewById(R.id.cinema_detail_play);
		contentSummary = (ExpandTextView) headerView.findViewById(R.id.cinema_detail_content_summary);
		// 特色影厅
		summaryLayout = (LinearLayout) headerView.findViewById(R.id.cinema_detail_summary_layout);
		// 图片列表
		galleryView = (SelfFitImgView) headerView.findViewById(R.id.movie_detail_gallery_container);

		trafficLayout = (LinearLayout) headerView.findViewById(R.id.llcinameTraffic);
		subwayLayout = (LinearLayout) headerView.findViewById(R.id.llcinemaSubWay);
		busLayout = (LinearLayout) headerView.findViewById(R.id.llcinemaBus);
		subwayText = (TextView) headerView.findViewById(R.id.cinema_detail_subway);
		busText = (TextView) headerView.findViewById(R.id.cinema_detail_bus);

		walaTitleText = (TextView) headerView.findViewById(R.id.cinema_detail_wala_title_ll);
		// 热门哇啦
		hotWalasLayout = headerView.findViewById(R.id.hot_walas_layout);
		hotWalasContent = (LinearLayout) headerView.findViewById(R.id.hot_walas_content);
		// 热门哇啦标题
		hotWalasTitle = (TextView) headerView.findViewById(R.id.hot_walas_title);
		summaryText = (TextView) headerView.findViewById(R.id.cinema_detail_summary);
		ticketsLayout = (LinearLayout) headerView.findViewById(R.id.cinema_detail_tickets_layout);
		// 特色信息容器
		galleryContainer = (LinearLayout) headerView.findViewById(R.id.cinema_detail_gallery_container);

		// Passing false makes the header unselectable, so clicks on it do not reach the item-click
		// listener as a comment.
		walaListView.addHeaderView(headerView, null, false);

		noResultView = inflater.inflate(R.layout.news_wala_no_result, null);
		retryView = inflater.inflate(R.layout.news_wala_retry, null);
		loadingView = inflater.inflate(R.layout.news_wala_loading, null);
		// The list shows these footer views for loading, retry and no-more states, driven through
		// the IListLoadStateListener calls below.
		walaListView.setLoadingView(loadingView);
		walaListView.setRetryView(retryView);
		walaListView.setNoMoreView(noResultView);

		// 关闭向导覆盖层
		guideCover = findViewById(R.id.cinema_guide_cover);
		// Any tap on the guide overlay hides it; the back key does the same in onKeyDown.
		guideCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guideCover.setVisibility(View.GONE);
			}
		});

		markLeft = findViewById(R.id.mark_left);

		// Bottom padding grows with the screen class: 150 on XX-large, 100 on X-large, 70 on large
		// and 40 otherwise, checked in that order so the largest matching class wins.
		if (Constant.isXXLarge) {
			walaListView.setPaddingBottom(150);
		} else if (Constant.isXLarge) {
			walaListView.setPaddingBottom(100);
		} else if (Constant.largeScreen) {
			walaListView.setPaddingBottom(70);
		} else {
			walaListView.setPaddingBottom(40);
		}

		ticketPositionLayout = (LinearLayout) findViewById(R.id.ticket_machine_position_layout);
		loadingCover = (LinearLayout) findViewById(R.id.cinema_layout_loading_cover);
		topBar = findViewById(R.id.cinema_layout_top);

		loadLayout = (LoadLayout) findViewById(R.id.load_layout);
		// The loading layout ends in showCommentList when comments are cached, or in
		// loadNewComments.onFinish for the first page.
		loadLayout.startLoading();

		// 右上角icon
		homeLayout = findViewById(R.id.movie_top_home_layout);
		homeImage = (ImageView) findViewById(R.id.movie_top_home);
		homeImage.setImageResource(R.drawable.cenima_popcornbig);
		homeImage.setVisibility(View.GONE);
		// The popcorn shortcut stays invisible until setCinemaInfo sees popcorn equal to "1";
		// tapping it opens the goods screen for this cinema.
		homeLayout.setVisibility(View.INVISIBLE);
		homeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CinemaDetailActivity.this, SelectGoodsActivity.class);
				intent.putExtra("CINEMA_GOODS", true);
				intent.putExtra("CINEMA_ID", getCinemaId(CinemaDetailActivity.this));
				intent.putExtra("CINEMA_NAME", getCinemaName(CinemaDetailActivity.this));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 事件绑定
	 */
	private void bindListeners() {
		// The logo is routed to this activity's onClick switch; the other listeners are anonymous.
		logoImage.setOnClickListener(this);
		// Tapping the top bar scrolls the comment list back to the header.
		topBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				walaListView.smoothScrollToPosition(0);
			}
		});

		contentSummary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentSummary.expandView();
			}
		});

		addressText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap does nothing until the detail feed has loaded, because the coordinates
				// come from it.
				if (detailFeed != null && detailFeed.getCinemaDetail() != null) {
					CinemaDetail detail = detailFeed.getCinemaDetail();
					// Keeps at most six decimal places and drops trailing zeros, so 121.4737011 is
					// formatted as "121.473701" and 31.5 as "31.5".
					DecimalFormat decimalFormat = new DecimalFormat("###.######");
					String y = decimalFormat.format(detail.pointY);
					String x = decimalFormat.format(detail.pointX);
					// pointY is passed before pointX. If MapUtils.selectMap returns false, the
					// built-in CinemaMapsActivity opens with the raw coordinates and address
					// instead.
					if (!MapUtils.selectMap(CinemaDetailActivity.this, y, x, getCinemaName(CinemaDetailActivity.this))) {
						Intent intent = new Intent(CinemaDetailActivity.this, CinemaMapsActivity.class);
						intent.putExtra("cinemaName", detail.cinemaName);
						intent.putExtra("booking", detail.booking);
						intent.putExtra("address", detail.address);
						intent.putExtra("pointX", detail.pointX);
						intent.putExtra("pointY", detail.pointY);
						intent.putExtra("logo", detail.logo);
						startActivity(intent);
					}
				}
			}
		});

		// 收藏按钮
		interestLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// collecting is set before any request starts and is cleared only in the request's
				// onFinish or in CollectTask.onToggleResult, so a second tap while a request runs
				// is ignored.
				if (!collecting && detailFeed != null && detailFeed.getCinemaDetail() != null) {
					collecting = true;

					// Logged-in users toggle the favourite on the server; guests toggle it in
					// LocalCinemaStore through CollectTask.
					if (isLogin()) {
						// Only an iscollect of exactly "1" counts as already collected; blank or
						// any other value leads to an add.
						if (StringUtils.isNotBlank(detailFeed.getCinemaDetail().iscollect) 
								&& "1".equals(detailFeed.getCinemaDetail().iscollect)) {
							removeCollect("cinema", getCinemaId(CinemaDetailActivity.this));
						} else {
							addCollect("cinema", getCinemaId(CinemaDetailActivity.this));
						}
					} else {
						CollectTask collectTask = new CollectTask();
						collectTask.execute();
					}
				}
			}
		});

		// 写哇啦
		writeWalaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing a comment requires the session value "user_state" to be 1. Otherwise
				// dialog 65539 is shown, and reDo turns it into a login with request code 5.
				Integer integer = (Integer) getAppSession().get("user_state");
				if (integer != null && 1 == integer) {
					Intent intent = new Intent(CinemaDetailActivity.this, SendWalaActivity.class);
					intent.putExtra("name", getCinemaName(CinemaDetailActivity.this));
					intent.putExtra("relatedid", getCinemaId(CinemaDetailActivity.this));
					intent.putExtra("tag", "cinema");
					intent.putExtra("wala_type", 1);
					startActivityForResult(intent, 1005);
				} else {
					showDialog(65539, "提示", getString(R.string.write_wala_not_login));
				}
			}
		});

		walaListView.setDivider(null);

		// The list itself receives the loading, retry and no-more callbacks.
		setIListLoadStateListener(walaListView);
		// 设置滚动监听
		walaListView.setOnFloatDisplayStateListener(this);
		walaListView.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			@Override
			public void onLoad() {
				// The adapter count is used as the next offset, and more is requested only after a
				// full page. For example, 20 items gives offset 20, while 23 items (a short last
				// page) or 0 items requests nothing.
				pageIndex = getWalaAdapter(CinemaDetailActivity.this).getCount();
				if (pageIndex != 0 && pageIndex % pageSize == 0) {
					loadNewComments("cinema", getCinemaId(CinemaDetailActivity.this), pageIndex, pageSize);
				}
			}
		});

		
		// 点击哇啦
		walaListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent(CinemaDetailActivity.this, WalaDetailActivity.class);
				// arg0.getAdapter() returns the list's header-aware wrapper, so the position
				// already accounts for the header view.
				Comment comment = (Comment) arg0.getAdapter().getItem(position);
				intent.putExtra("comment", comment);
				intent.putExtra("wala_parent_id", getCinemaId(CinemaDetailActivity.this));
				intent.putExtra("wala_parent_name", getCinemaName(CinemaDetailActivity.this));
				startActivityForResult(intent, 1005);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The summary text is refreshed each time the screen returns to the foreground.
		contentSummary.fresh();
	}
	
	/**
	 * 更新浮动按钮
	 */
	private void updateFloatButton() {
		// Swaps the in-header play button for the one in the top bar once the header button
		// scrolls above the bottom of the top bar, and swaps back when it returns. floatShown
		// keeps each swap from repeating on every scroll event.
		if (floatEnabled) {
			locationOnScreen[0] = 0;
			locationOnScreen[1] = 0;
			playButton.getLocationOnScreen(locationOnScreen);
			// With topBarBottomY 120, a play button at y 80 has slid under the bar, so the top
			// copy shows; at y 200 the header copy shows again.
			if (locationOnScreen[1] < topBarBottomY) {
				if (!floatShown) {
					topPlayButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					floatShown = true;
				}
			} else {
				if (floatShown) {
					topPlayButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.VISIBLE);
					floatShown = false;
				}
			}
		}
	}
	
	/**
	 * Looks up the ticket-machine help feed in the session-wide CinemaDetailCache under this
	 * cinema id. It returns a failure when there is no cache, no entry, or a null entry.
	 */
	private ErrorCode<TicketHelperFeed> getCachedHelper(String cinemaId) {
		CinemaDetailCache cache = (CinemaDetailCache) getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if (cache == null) {
			return ErrorCode.getFailure("");
		}
		if (cache.helperMap.containsKey(cinemaId)) {
			TicketHelperFeed helperFeed = cache.helperMap.get(cinemaId);
			if (helperFeed != null) {
				return ErrorCode.getSuccessReturn(helperFeed);
			}
		}
		return ErrorCode.getFailure("");
	}

	/**
	 * First write wins: an existing entry for the cinema id is never replaced. The cache is stored
	 * back in the session only when an entry is added.
	 */
	private void cacheHelper(TicketHelperFeed helperFeed, String cinemaId) {
		CinemaDetailCache cache = (CinemaDetailCache) getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if (cache == null) {
			cache = new CinemaDetailCache();
		}
		if (!cache.helperMap.containsKey(cinemaId)) {
			cache.helperMap.put(cinemaId, helperFeed);
			getAppSession().put(CalrevexApp.cinemaDetailActivity, cache);
		}
	}
	
	private void onTicketHelperHint(String type, String cinemaId) {
	}
	
	/**
	 * Same lookup as getCachedHelper, but for the cinema detail feed in cinemaDetailMap.
	 */
	private ErrorCode<CinemaDetailFeed> getCachedDetail(String cinemaId) {
		CinemaDetailCache cache = (CinemaDetailCache) getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if (cache == null) {
			return ErrorCode.getFailure("");
		}

		if (cache.cinemaDetailMap.containsKey(cinemaId)) {
			CinemaDetailFeed detailFeed = cache.cinemaDetailMap.get(cinemaId);
			if (detailFeed != null) {
				return ErrorCode.getSuccessReturn(detailFeed);
			}
		}
		return ErrorCode.getFailure("");
	}

	/**
	 * Unlike cacheHelper, this always overwrites, so favourite-state changes made after a toggle
	 * reach later screens through the session cache.
	 */
	private void cacheDetail(CinemaDetailFeed detailFeed, String cinemaId) {
		CinemaDetailCache cache = (CinemaDetailCache) getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if (cache == null) {
			cache = new CinemaDetailCache();
		}

		cache.cinemaDetailMap.put(cinemaId, detailFeed);
		getAppSession().put(CalrevexApp.cinemaDetailActivity, cache);
	}

	/**
	 * Reads a cached comment feed for the cinema from commentMap; a miss makes showCommentList
	 * load the comments from the server.
	 */
	private ErrorCode<CommentFeed> getCachedComments(String cinemaId) {
		CinemaDetailCache cache = (CinemaDetailCache) getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if (cache == null) {
			return ErrorCode.getFailure("");
		}
		if (cache.commentMap.containsKey(cinemaId)) {
			CommentFeed commentFeed = cache.commentMap.get(cinemaId);
			if (commentFeed != null) {
				return ErrorCode.getSuccessReturn(commentFeed);
			}
		}
		return ErrorCode.getFailure("");
	}

	private void onCommentsCached(CommentFeed commentFeed, String cinemaId) {
		
	}
	
	/**
	 * Expects the detailFeed field to hold the same detail, since the favourite state is read from
	 * the field rather than from the argument. It starts the hot-comment request, fills the
	 * header, and then starts the favourite check (logged in only) and the picture request.
	 */
	public void setCinemaInfo(CinemaDetail detail) {
		// 热门哇啦 ，请求接口
		loadHotComments("cinema", cinemaId, 0, 5);

		bottomLayout.setVisibility(View.VISIBLE);
		// Only "1" shows the collected icon; any other value, including null, shows the
		// not-collected one.
		if ("1".equals(detailFeed.getCinemaDetail().iscollect)) {
			interestIndicator.setImageResource(R.drawable.icon_intrested);
		} else {
			interestIndicator.setImageResource(R.drawable.icon_notintrested);
		}
		
		if (StringUtils.isNotBlank(detail.popcorn)) {
			if (detail.popcorn.equals("1")) {
				homeLayout.setVisibility(View.VISIBLE);
			}
		}

		// Keeps a model passed in the intent; otherwise one is copied from the detail so
		// CollectTask has something to store.
		if (cinemaModel == null) {
			cinemaModel = detail.copyToCinema(new Cinema());
		}

		logoUrl = detail.logo;

		cinemaName = detail.cinemaName;
		nameText.setText(cinemaName);
		scoreView.setText(detail.score);
		// When booking is anything but "1", both play buttons switch to the check-showtimes image.
		if (!"1".equals(cinemaModel.booking)) {
			playButton.setImageResource(R.drawable.btn_check_time_xml);
			topPlayButton.setImageResource(R.drawable.btn_check_time_xml);
		}
		// 地址后的红点图标
		Bitmap bmp = null;
		// XX-large screens use the bigger red dot so it matches the larger address text.
		if (Constant.isXXLarge) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.red_dot_big);
		} else {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.red_dot);
		}

		ImageSpan span = new ImageSpan(bmp, ImageSpan.ALIGN_BOTTOM);
		// The "[icon]" placeholder is appended and then covered by the image span. For an address
		// of length 6 the string has length 12, and the span covers 6 to 12, so the dot replaces
		// the placeholder text.
		SpannableString spanString = new SpannableString(detail.address + "[icon]");
		spanString.setSpan(span, spanString.length() - "[icon]".length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		addressText.setText(spanString);
		// The label is wrapped in a black font tag so it stands out from the feature text that
		// follows.
		String feats = "<font color=\"#000000\">影院特色：</font>" + detail.feature;
		contentSummary.setText(Html.fromHtml(feats));

		// Only an exactly empty transport string hides the bus row.
		if ("".equals(detail.transport)) {
			busLayout.setVisibility(View.GONE);
		} else {
			busText.setText(detail.transport);
		}

		// Null parts are skipped, so line, station and exit number are joined as far as each one
		// is present.
		String subway = "";
		subway += detail.linename != null ? detail.linename : "";
		subway += detail.stationname != null ? detail.stationname : "";
		subway += detail.exitnumber != null ? detail.exitnumber : "";

		if (subway.equals("")) {
			subwayLayout.setVisibility(View.GONE);
		} else {
			subwayText.setText(subway);
		}

		// The whole traffic block hides only when both the bus text and the subway text are empty.
		if ("".equals(detail.transport) && "".equals(subway)) {
			trafficLayout.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(detail.feature)) {
			contentSummary.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(detail.characteristic)) {
			summaryLayout.setVisibility(View.GONE);
		} else {
			summaryText.setText(Html.fromHtml("<font color=\"#000000\">特色影厅：</font>" + detail.characteristic));
		}

		// Runs after the detail fields are set, because addOtherInfoItem reads detailFeed for each
		// item's text.
		fillOtherInfo(detail);
		// 取票机
		if (StringUtils.isNotBlank(detail.diaryid)) {
			// The ticket-machine row is clickable only when the detail has a diaryid; without one
			// the row is hidden.
			ticketsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					titleText.setText("取票机位置");
					// Tries three sources in order: the built text, then the cached help feed
					// (parsed by TicketHelperShowTask), then a network fetch by
					// TicketHelperFetchTask, which in turn starts the show task.
					if (ticketText != null) {
						ticketPositionText.setText(ticketText);
						ticketPositionLayout.setVisibility(View.VISIBLE);
					} else {
						ErrorCode<TicketHelperFeed> errorCode = getCachedHelper(getCinemaId(CinemaDetailActivity.this));
						if (errorCode.isSuccess()) {
							ticketHelperFeed = errorCode.getRetval();
							ticketPositionText.setText("");
							ticketPositionLayout.setVisibility(View.VISIBLE);

							TicketHelperShowTask task = new TicketHelperShowTask();
							task.execute();
						} else {
							ticketPositionText.setText("");
							ticketPositionLayout.setVisibility(View.VISIBLE);
							TicketHelperFetchTask task = new TicketHelperFetchTask();
							task.execute();
						}
					}
				}
			});
		} else {
			ticketsLayout.setVisibility(View.GONE);
		}

		// Removing the loading cover also lets showProgressDialog show dialogs, since it skips
		// them while the cover is visible.
		loadingCover.setVisibility(View.GONE);

		onInfoDisplayed();

		// For logged-in users the server's favourite state replaces the one in the detail feed.
		if (isLogin()) {
			checkCollectState("cinema", cinemaId);
		}

		// Requests the first 4 cinema pictures; the first picture supplies the logo image.
		loadCinemaPictures("cinema", cinemaId, 0, 4);
	}
	
	/**
	 * 显示信息后
	 */
	private void onInfoDisplayed() {
	}
	
	/**
	 * Builds the row of feature tabs. A tab that matches the intent's filterType and has content
	 * is placed first, then every other feature with non-blank content follows, and the first tab
	 * ends up selected.
	 */
	private void fillOtherInfo(CinemaDetail detailFeed) {
		boolean hasDefault = false;
		Map<String, String> map = new HashMap<String, String>();
		// hasDefault becomes true only when the filter type has matching content; "popcorn" maps
		// to the sale field.
		if (StringUtils.isNotBlank(filterType)) {
			if (filterType.equals("park") && StringUtils.isNotBlank(detailFeed.stop_car_detail)) {
				hasDefault = true;
				map.put("park", filterType);
			} else if (filterType.equals("visacard") && StringUtils.isNotBlank(detailFeed.unionpay_detail)) {
				hasDefault = true;
				map.put("visacard", filterType);
			} else if (filterType.equals("imax") && StringUtils.isNotBlank(detailFeed.imax)) {
				hasDefault = true;
				map.put("imax", filterType);
			} else if (filterType.equals("child") && StringUtils.isNotBlank(detailFeed.child)) {
				hasDefault = true;
				map.put("child", filterType);
			} else if (filterType.equals("popcorn") && StringUtils.isNotBlank(detailFeed.sale)) {
				hasDefault = true;
				map.put("sale", filterType);
			} else if (filterType.equals("pairseat") && StringUtils.isNotBlank(detailFeed.pairseat)) {
				hasDefault = true;
				map.put("pairseat", filterType);
			}
		}
		
		// Each check skips a key that is already present, so a default tab added above is not
		// added twice.
		if (StringUtils.isNotBlank(detailFeed.stop_car_detail) && !map.containsKey("park")) {
			map.put("park", "park");
		}
		
		if (StringUtils.isNotBlank(detailFeed.unionpay_detail) && !map.containsKey("visacard")) {
			map.put("visacard", "visacard");
		}
		
		// 3D眼镜
		if (StringUtils.isNotBlank(detailFeed.glasses_3d_money) && !map.containsKey("3D")) {
			map.put("3D", "3D");
		}
		
		if (StringUtils.isNotBlank(detailFeed.food) && !map.containsKey("food")) {
			map.put("food", "food");
		}
		
		if (StringUtils.isNotBlank(detailFeed.imax) && !map.containsKey("imax")) {
			map.put("imax", "imax");
		}

		if (StringUtils.isNotBlank(detailFeed.child) && !map.containsKey("child")) {
			map.put("child", "child");
		}

		if (StringUtils.isNotBlank(detailFeed.restregion) && !map.containsKey("restregion")) {
			map.put("restregion", "restregion");
		}

		if (StringUtils.isNotBlank(detailFeed.pairseat) && !map.containsKey("pairseat")) {
			map.put("pairseat", "pairseat");
		}

		if (StringUtils.isNotBlank(detailFeed.sale) && !map.containsKey("sale")) {
			map.put("sale", "sale");
		}
		//退票的图标
		if (StringUtils.isNotBlank(detailFeed.isrefund) && !map.containsKey("refund")) {
			// Refund is shown only when isrefund contains the text "true".
			if (detailFeed.isrefund.contains("true"))
				map.put("refund", "refund");
		}

		List<String> filterList = new ArrayList<String>();
		if (hasDefault) {
			// Rewrites "popcorn" to "sale" so the loop below can skip the key that is already
			// first. For example, filterType "popcorn" with a non-blank sale gives the list
			// ["sale", ...rest].
			if (filterType.equals("park")) {
				filterType = "park";
			} else if (filterType.equals("visacard")) {
				filterType = "visacard";
			} else if (filterType.equals("imax")) {
				filterType = "imax";
			} else if (filterType.equals("child")) {
				filterType = "child";
			} else if (filterType.equals("popcorn")) {
				filterType = "sale";
			} else if (filterType.equals("pairseat")) {
				filterType = "pairseat";
			}
			filterList.add(filterType);
		}

		// The rest follow HashMap iteration order, which is not insertion order, so their
		// left-to-right order is not fixed.
		for (String filter : map.keySet()) {
			if (!filter.equals(filterType)) {
				filterList.add(filter);
			}
		}

		for (final String filter : filterList) {
			addOtherInfoItem(filter);
		}

		// With no tabs the whole block is hidden. Otherwise the first child is selected, and its
		// tag (the feature's text) fills featureText.
		if (detailContainer.getChildCount() == 0) {
			galleryContainer.setVisibility(View.GONE);
		} else {
			galleryContainer.setVisibility(View.VISIBLE);
			// 默认选中第一项
			featureText.setVisibility(View.VISIBLE);
			featureText.setText((String) detailContainer.getChildAt(0).getTag());
			View selectedView = detailContainer.getChildAt(0);
			((TextView) selectedView.findViewById(R.id.other_info_text)).setTextColor(getResources().getColor(R.color.black));
			selectedView.setBackgroundResource(R.drawable.cinema_feature_top_selected);
			// Bottom padding for the selected tab: 20 on XX-large, 15 on X-large, 10 on large, 5
			// otherwise.
			int padding = 5;
			if (Constant.isXXLarge) {
				padding = 20;
			} else if (Constant.isXLarge) {
				padding = 15;
			} else if (Constant.largeScreen) {
				padding = 10;
			}
			selectedView.setPadding(0, 0, 0, padding);
		}
	}

	/**
	 * Inflates one feature tab. Its tag holds the text that featureText shows when the tab is
	 * selected. An unknown type still adds a tab with no icon, no label and a null tag.
	 */
	private void addOtherInfoItem(String infoType) {		
		final View item = inflater.inflate(R.layout.cinema_other_info_item, null);
		final TextView textView = ((TextView) item.findViewById(R.id.other_info_text));
		ImageView icon = ((ImageView) item.findViewById(R.id.other_info_icon));

		// Matching ignores case, so "3d" and "3D" pick the same tab.
		if (infoType.equalsIgnoreCase("park")) {
			icon.setImageResource(R.drawable.info_park);
			textView.setText("停车场");
			item.setTag(detailFeed.getCinemaDetail().stop_car_detail);
		} else if (infoType.equalsIgnoreCase("visacard")) {
			icon.setImageResource(R.drawable.info_creditcard);
			textView.setText("刷卡");
			item.setTag(detailFeed.getCinemaDetail().unionpay_detail);
		} else if (infoType.equalsIgnoreCase("3D")) {
			icon.setImageResource(R.drawable.info_3dglass);
			textView.setText("3D");
			item.setTag(detailFeed.getCinemaDetail().glasses_3d_money);
		} else if (infoType.equalsIgnoreCase("food")) {
			icon.setImageResource(R.drawable.info_resturant);
			textView.setText("餐饮");
			item.setTag(detailFeed.getCinemaDetail().food);
		} else if (infoType.equalsIgnoreCase("imax")) {
			icon.setImageResource(R.drawable.info_imax);
			textView.setText("IMAX");
			item.setTag(detailFeed.getCinemaDetail().imax);
		} else if (infoType.equalsIgnoreCase("child")) {
			icon.setImageResource(R.drawable.info_child);
			textView.setText("儿童优惠");
			item.setTag(detailFeed.getCinemaDetail().child);
		} else if (infoType.equalsIgnoreCase("restregion")) {
			icon.setImageResource(R.drawable.info_rest);
			textView.setText("休息区");
			item.setTag(detailFeed.getCinemaDetail().restregion);
		} else if (infoType.equalsIgnoreCase("pairseat")) {
			icon.setImageResource(R.drawable.info_lovers);
			textView.setText("情侣座");
			item.setTag(detailFeed.getCinemaDetail().pairseat);
		} else if (infoType.equalsIgnoreCase("sale")) {
			icon.setImageResource(R.drawable.info_sale);
			textView.setText("套餐");
			item.setTag(detailFeed.getCinemaDetail().sale);
		}else if(infoType.equalsIgnoreCase("refund")){
			icon.setImageResource(R.drawable.info_refound);
			textView.setText("退票");
			// Refund has no detail field, so a fixed text is used.
			item.setTag("支持退票");
		}

		int padding = 5;
		if (Constant.isXXLarge) {
			padding = 20;
		} else if (Constant.isXLarge) {
			padding = 15;
		} else if (Constant.largeScreen) {
			padding = 10;
		}
		// Selecting a tab shows its tag text and gives it the selected background; every other tab
		// is reset to transparent.
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				featureText.setText((String) v.getTag());
				textView.setTextColor(getResources().getColor(R.color.black));
				item.setBackgroundResource(R.drawable.cinema_feature_top_selected);
				int padding = 5;
				if (Constant.isXXLarge) {
					padding = 20;
				} else if (Constant.isXLarge) {
					padding = 15;
				} else if (Constant.largeScreen) {
					padding = 10;
				}
				item.setPadding(0, 0, 0, padding);
				// Skips the tapped item by reference; all other children get the same padding as
				// the selected one.
				for (int i = 0; i < detailContainer.getChildCount(); i++) {
					View child = detailContainer.getChildAt(i);
					if (child != item) {
						((TextView) child.findViewById(R.id.other_info_text)).setTextColor(getResources().getColor(R.color.black));
						child.setBackgroundResource(R.color.transparent);
						child.setPadding(0, 0, 0, padding);
					}
				}

			}
		});
		item.setPadding(0, 0, 0, padding);
		detailContainer.addView(item);
	}
	
	/**
	 * 从Intent中初始化
	 */
	private void initFromIntent() {
		// Reads the cinema from the intent, sets up the comment adapter, then shows the cached
		// detail or fetches it, and finally wires both play buttons.
		Intent intent = getIntent();
		cinemaModel = (Cinema) intent.getSerializableExtra("cinemaModel");
		filterType = intent.getStringExtra("filterType");
		// A serialized cinemaModel takes priority; otherwise the plain "cinemaId" extra is used.
		if (cinemaModel != null) {
			cinemaId = cinemaModel.cinemaId;
		} else {
			cinemaId = intent.getStringExtra("cinemaId");
		}

		cinemaName = intent.getStringExtra("topTitle");
		titleText.setText("影院详情");

		if(openedFromFlag) playButton.setVisibility(View.INVISIBLE);
		// Shows the name and score from the intent's model at once, before the detail arrives.
		applyCinemaModel();
		comments = new ArrayList<Comment>();
		// The adapter must exist before any detail is shown, because setCinemaInfo starts comment
		// requests whose results feed it.
		walaAdapter = new WalaCommentAdapter(comments, this, cinemaId,cinemaName,"cinema");
		walaListView.setAdapter(walaAdapter);
		walaListView.setListItemLoadListener(walaAdapter);
		
		// A cache hit shows the detail right away, without a network request.
		ErrorCode<CinemaDetailFeed> errorCode = getCachedDetail(cinemaId);
		if (errorCode.isSuccess()) {
			detailFeed = errorCode.getRetval();
			// For guests the local favourite store decides iscollect, and the corrected feed is
			// written back to the cache.
			if (!isLogin()) {
				LocalCinemaStore cinemaStore = LocalCinemaStore.getInstance(getApplicationContext());
				if (cinemaStore.containsCinema(detailFeed.getCinemaDetail().cinemaId)) {
					detailFeed.getCinemaDetail().iscollect = "1";
				} else {
					detailFeed.getCinemaDetail().iscollect = "0";
				}
				cacheDetail(detailFeed, cinemaId);
			}
			setCinemaInfo(detailFeed.getCinemaDetail());
		} else {
			// The city code comes from the app session.
			String cityCode = (String) getAppSession().get("city_code");
			fetchCinemaDetail(cinemaId, cityCode);
		}
		
		// 播放按钮
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the intro screen with a fresh Cinema copied from the loaded detail and the
				// current logo URL; it does nothing before the detail has loaded.
				if (detailFeed != null && detailFeed.getCinemaDetail() != null) {
					Intent intent = new Intent(CinemaDetailActivity.this, CinemaIntroActivity.class);
					Cinema cinema = new Cinema();
					Cinema cinemaModel = detailFeed.getCinemaDetail().copyToCinema(cinema);
					intent.putExtra("topTitle", titleText.getText().toString());
					intent.putExtra("cinemaLogo", logoUrl);
					intent.putExtra("cinemaModel", cinemaModel);
					startActivity(intent);
				}
			}
		});
		topPlayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the header play button, but no logo URL is sent.
				if (detailFeed != null && detailFeed.getCinemaDetail() != null) {
					Intent intent = new Intent(CinemaDetailActivity.this, CinemaIntroActivity.class);
					Cinema cinema = new Cinema();
					Cinema cinemaModel = detailFeed.getCinemaDetail().copyToCinema(cinema);
					intent.putExtra("topTitle", titleText.getText().toString());
					intent.putExtra("cinemaModel", cinemaModel);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the guide overlay, then the ticket-machine panel (restoring the title
		// to the cinema name), and only then does the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (guideCover.getVisibility() == View.VISIBLE) {
				guideCover.setVisibility(View.GONE);
				return true;
			}

			if (ticketPositionLayout.getVisibility() == View.VISIBLE) {
				titleText.setText(cinemaName);
				ticketPositionLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code reacts only to result code 10. Code 1 refetches the detail, 1005
		// reloads the hot list and the first page of comments, 5 (after login) opens the comment
		// editor, and 1001 and 2001 refresh their adapters.
		if (requestCode == 1) {
			if (resultCode == 10) {
				showWatingDialog("正在刷新内容...");
				String cityCode = (String) getAppSession().get("city_code");
				fetchCinemaDetail(cinemaId, cityCode);
			}
		} else if(requestCode == 1005) {
			if (resultCode == 10) {
				loadHotComments("cinema",cinemaId,0,5);
				// Resetting pageIndex and firstPage makes the reload behave like the first page,
				// so the title and loading layout are handled again.
				pageIndex = 0;
				firstPage = true;
				showLoading();
				loadNewComments("cinema", cinemaId, pageIndex, pageSize);
			}
		} else if (requestCode == 5) {
			if (resultCode == 10) {
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("name", cinemaName);
				intent.putExtra("relatedid", cinemaId);
				intent.putExtra("rate_flag", 0);
				intent.putExtra("tag", "cinema");
				intent.putExtra("wala_type", 1);
				startActivityForResult(intent, 1005);
			}
		} else if(requestCode == 1001) {
			if(resultCode == 10) {
				if (walaAdapter != null) {
					walaAdapter.refreshComments();
				}
			}
		} else if(requestCode == 2001 && resultCode==10){
			if (walaCallback != null) {
				walaCallback.refresh();
			}
		}
	}

	/** 
	 * 先读缓存中的哇啦列表，没有则从接口加载
	 */
	private void showCommentList(String cinemaId) {
		// Shows cached comments through handler message 1 or loads the first page from the server.
		// It is called once, when the first hot-comment request finishes.
		ErrorCode<CommentFeed> errorCode = getCachedComments(cinemaId);
		if (errorCode.isSuccess()) {
			loadLayout.endLoading();
			// Sent as message 1, the same path a fresh server CommentFeed takes, so both sources
			// are rendered alike.
			Message msg = uiHandler.obtainMessage(1);
			msg.obj = errorCode.getRetval();
			uiHandler.sendMessage(msg);
			dismissProgressDialog();
		} else {
			loadNewComments("cinema", cinemaId, pageIndex, pageSize);
		}
	}
	
	/**
	 * 应用CinemaModel
	 */
	private void applyCinemaModel() {
		// Does nothing without a model; the name and score then come later from setCinemaInfo.
		if (cinemaModel != null) {
			cinemaName = cinemaModel.cinemaName;
			nameText.setText(cinemaName);
			scoreView.setText(cinemaModel.score);
		}
	}
	
	/**
	 * Shows the progress dialog only while the activity is not finishing and the full-screen
	 * loading cover is hidden. An existing dialog is reused instead of stacking a new one.
	 */
	private void showProgressDialog() {
		if(!isFinish) {
			if (progressDialog != null) {
				if (!progressDialog.isShowing() && loadingCover.getVisibility() != View.VISIBLE) {
					progressDialog.show();
				}
			} else if (loadingCover.getVisibility() != View.VISIBLE) {
				progressDialog = ProgressDialog.show(this, getString(R.string.load_title), getString(R.string.load_message));
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Releasing back dismisses the dialog and clears the field, so the next
						// call builds a new one; returning false lets the dialog handle the key
						// too.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * Dismisses the dialog but keeps it, so showProgressDialog can show it again.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Loads the cinema detail, fixes the guest favourite state, caches the feed and renders it.
	 * onFailure shows dialog 65537, whose action in reDo retries this same request.
	 */
	private void fetchCinemaDetail(final String cinemaId, String cityCode) {
		CinemaService.getCinemaDetail(new TaskListener() {
			@Override
			public void onError(String result) {
				showErrorDialog(CinemaDetailActivity.this, result);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				// Closes the waiting dialog that onActivityResult opens for request code 1.
				dismissWaitingDialog();
			}
			@Override
			public void onSuccess(Feed feed) {
				detailFeed = (CinemaDetailFeed) feed;
				// For guests a cinema found in LocalCinemaStore is marked collected; otherwise the
				// server's value is kept.
				if (!isLogin()) {
					LocalCinemaStore cinemaStore = LocalCinemaStore.getInstance(getApplicationContext());
					if (cinemaStore.containsCinema(detailFeed.getCinemaDetail().cinemaId)) {
						detailFeed.getCinemaDetail().iscollect = "1";
					}
				}
				cacheDetail(detailFeed, cinemaId);
				setCinemaInfo(detailFeed.getCinemaDetail());
			}
			@Override
			public void onFailure() {
				showDialog(65537);
			}
		}, cinemaId, cityCode);
	}
	
	/**
	 * The dialog's OK button finishes the activity, so any error shown here ends the screen.
	 * Nothing is shown once finishing has begun.
	 */
	@Override
	public void showErrorDialog(Context context, String result) {
		if(!isFinish) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(result).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CinemaDetailActivity.this.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Handles the dialog actions: 65537 refetches the detail, and 65539 starts LoginActivity with
	 * request code 5.
	 */
	@Override
	protected void reDo(int action) {
		switch (action) {
			case 65537:
				String cityCode = (String) getAppSession().get("city_code");
				fetchCinemaDetail(cinemaId, cityCode);
				break;
			case 65539:
				startActivityForResult(new Intent(this, LoginActivity.class), 5);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * On a "success" result, marks the cinema collected, caches the feed and updates the icon.
	 * Other results change nothing, and onFinish always clears collecting.
	 */
	private void addCollect(final String tag, final String relatedId) {
		ApiClient.addCollection(new TaskListener() {
			@Override
			public void onError(String error) {
				showToast(error);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed statisticFeed = (StatisticFeed) feed;
				if ("success".equals(statisticFeed.getStatistic().result)) {
					detailFeed.getCinemaDetail().iscollect = "1";
					cacheDetail(detailFeed, getCinemaId(CinemaDetailActivity.this));
					interestIndicator.setImageResource(R.drawable.icon_intrested);
					showToast("添加成功");
				}
			}
			@Override
			public void onFailure() {
				showToast("操作失败");
			}
			@Override
			public void onFinish() {
				collecting = false;
			}

		}, tag, relatedId);
	}

	/**
	 * Mirror of addCollect: on success it sets iscollect to "0", switches the icon and caches the
	 * feed.
	 */
	private void removeCollect(final String tag, final String relatedId) {
		ApiClient.cancelCollection(new TaskListener() {
			@Override
			public void onError(String error) {
				showToast(error);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed statisticFeed = (StatisticFeed) feed;
				if ("success".equals(statisticFeed.getStatistic().result)) {
					detailFeed.getCinemaDetail().iscollect = "0";
					interestIndicator.setImageResource(R.drawable.icon_notintrested);
					cacheDetail(detailFeed, getCinemaId(CinemaDetailActivity.this));
					showToast("取消成功");
				}
			}
			@Override
			public void onFailure() {
				showToast("操作失败");
			}
			@Override
			public void onFinish() {
				collecting = false;
			}
		}, tag, relatedId);
	}	

	/**
	 * Requests "hot" comments; the list is sent to uiHandler as message 2. On error or failure the
	 * hot block is hidden.
	 */
	private void loadHotComments(String type, final String relatedId, int pageIndex, int pageSize) {
		CommentApi.fetchCommentList(new TaskListener() {
			@Override
			public void onStart() {
				// The title is set only for the first request of this screen's life.
				if (hotLoading) {
					hotWalasTitle.setText(Html.fromHtml("最<FONT COLOR=\"#cc6600\">热</FONT>哇啦"));
				}
			}
			@Override
			public void onError(String error) {
				getHotWalasLayout(CinemaDetailActivity.this).setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(Feed feed) {
				CommentFeed commentFeed = (CommentFeed) feed;
				Message msg = uiHandler.obtainMessage(2);
				msg.obj = commentFeed.getCommentList();
				uiHandler.sendMessage(msg);
			}
			@Override
			public void onFailure() {
				getHotWalasLayout(CinemaDetailActivity.this).setVisibility(View.GONE);
			}
			@Override
			public void onFinish() {
				// The first finish, whether the request succeeded or not, starts the
				// newest-comment list. Later hot reloads from onActivityResult skip this because
				// hotLoading is now false.
				if (hotLoading) {
					hotLoading = false;
					hotWalasTitle.setVisibility(View.VISIBLE);
					showCommentList(getCinemaId(CinemaDetailActivity.this));
				}

			}
		}, type, relatedId, (String) getAppSession().get("city_code"), "hot", pageIndex, pageSize);
	}
	
	/**
	 * Requests newest comments at the given offset and size (no "hot" filter), and sends the
	 * CommentFeed to uiHandler as message 1.
	 */
	private void loadNewComments(String type, final String relatedId, int pageIndex, int pageSize) {
		CommentApi.fetchCommentList(new TaskListener() {
			@Override
			public void onStart() {
				if (isFirstPage(CinemaDetailActivity.this)) {
					getWalaTitle(CinemaDetailActivity.this).setText(Html.fromHtml("最<FONT COLOR=\"#cc6600\">新</FONT>哇啦"));
				}
			}
			@Override
			public void onError(String errorMsg) {
				showNoMore();
				onTicketHelperHint("nomore", getCinemaId(CinemaDetailActivity.this));
			}
			@Override
			public void onSuccess(Feed feed) {
				CommentFeed commentFeed = (CommentFeed) feed;
				// Only the first page is offered to onCommentsCached; later pages are not.
				if (isFirstPage(CinemaDetailActivity.this)) {
					onCommentsCached(commentFeed, getCinemaId(CinemaDetailActivity.this));
				}
				
				Message msg = uiHandler.obtainMessage(1);
				msg.obj = commentFeed;
				uiHandler.sendMessage(msg);
			}
			@Override
			public void onFailure() {
				// Retry is offered only for later pages; a failed first page leaves just the
				// loading layout, which onFinish ends.
				if (!isFirstPage(CinemaDetailActivity.this)) {
					showRetry();
				}
			}
			@Override
			public void onFinish() {
				// Ends the page-level loading view once the first page settles, whatever the
				// outcome.
				if (isFirstPage(CinemaDetailActivity.this)) {
					loadLayout.endLoading();
					contentSummary.fresh();
				}
			}
		}, type, relatedId, (String) getAppSession().get("city_code"), null, pageIndex, pageSize);
	}

	/**
	 * Picks the logo: the first picture's logo image when the list is not empty, otherwise the
	 * detail's logo URL. Without pictures the logo is also made unclickable, so ShowImageActivity
	 * cannot open.
	 */
	private void loadCinemaPictures(String parentTag, final String relatedId, int pageIndex, int pageSize) {
		PaymentService.getPictureList(new TaskListener() {
			@Override
			public void onError(String error) {
				logoImage.setTag(logoUrl);
				imageLoader.display(logoUrl, CinemaDetailActivity.this, logoImage);
				showToast(error);
				logoImage.setClickable(false);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Feed feed) {
				PictureListFeed listFeed = (PictureListFeed) feed;
				// A null or empty list falls back to the detail logo, the same as an error.
				if (listFeed.getPicList() != null && !listFeed.getPicList().isEmpty()) {
					Picture pic1 = (Picture) listFeed.getPicList().get(0);
					logoImage.setTag(pic1.getCinemaLogoPic());
					imageLoader.display(pic1.getCinemaLogoPic(), CinemaDetailActivity.this, logoImage);
					logoUrl = pic1.getCinemaLogoPic();
					// Stores the full picture list in the session under "picturelistFeed".
					getAppSession().put("picturelistFeed", listFeed.getPicList()); // 图片列表缓存在会话中
				} else {					
					logoImage.setTag(logoUrl);
					imageLoader.display(logoUrl, CinemaDetailActivity.this, logoImage);
					logoImage.setClickable(false);
				}
			}
			@Override
			public void onFailure() {
				logoImage.setTag(logoUrl);
				imageLoader.display(logoUrl, CinemaDetailActivity.this, logoImage);
				logoImage.setClickable(false);
			}
			@Override
			public void onFinish() {
				// Runs after every outcome, so the gallery is hidden whether or not pictures
				// arrived.
				galleryView.setVisibility(View.GONE);
			}
		}, parentTag, relatedId, pageIndex, pageSize);
	}
	
	/**
	 * Adds up to maxPicCount thumbnails to the gallery, each opening ShowImageActivity at its
	 * index, and stores the full list in the session first. It returns early for a null feed or
	 * null list.
	 */
	@SuppressWarnings("deprecation")
	public void initCinemaPicList(PictureListFeed listFeed) {
		if (listFeed == null || listFeed.getPicList() == null) 
			return;
		List<Picture> picList = listFeed.getPicList();
		getAppSession().put("picturelistFeed", picList);
		
		// Only the visible part is trimmed: 7 pictures give 4 thumbnails with indexes 0 to 3,
		// while the session keeps all 7.
		if (picList.size() > maxPicCount) {
			picList = picList.subList(0, maxPicCount);
		}
		
		for (int i = 0; i < picList.size(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.movie_play_item, null);
			final ImageView screenShot = (ImageView) relativeLayout.findViewById(R.id.imgScShot);
			ImageView playIcon = (ImageView) relativeLayout.findViewById(R.id.imgPlay);
			playIcon.setVisibility(View.GONE);
			
			screenShot.setTag(picList.get(i).getPicpath());
			screenShot.setBackgroundResource(R.drawable.picshadow);
			imageLoader.displayScaled(picList.get(i).getPicpath(), CinemaDetailActivity.this, screenShot, 0);
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			relativeLayout.setPadding(3, 3, 3, 3);
			relativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CinemaDetailActivity.this, ShowImageActivity.class);
					intent.putExtra("picid", position);
					startActivity(intent);
				}
			});
			galleryView.addView(relativeLayout);
		}
		
		if (picList.size() > 0) {
			galleryView.setVisibility(View.VISIBLE);
		} else {
			galleryView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The list view receives these calls in bindListeners; each show/hide helper below does
	 * nothing while no listener is set.
	 */
	protected void setIListLoadStateListener(IListLoadStateListener iLoadStateListener) {
		this.iLoadStateListener = iLoadStateListener;
	}
	
	/**
	 * 显示加载
	 */
	public void showLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowLoading();
		}
	}
	
	/**
	 * 显示重试
	 */
	protected void showRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowRetry();
		}

	}

	/** 加载没有了 */
	public void showNoMore() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowNoResult();
		}
	}
	
	/**
	 * 隐藏加载
	 */
	protected void hideLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideLoading();
		}
	}
	
	/**
	 * 隐藏重试
	 */
	protected void hideRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideRetry();
		}
	}

	/**
	 * Returns the comment adapter, not the header-wrapped one the list uses internally.
	 */
	protected Adapter getAdapter() {
		return walaAdapter;
	}
	
	/**
	 * Scroll callback from MyListView. It measures the bottom of the top bar once (0 means not
	 * measured yet), then updates the floating play button; both steps are skipped when the flag
	 * extra turned float handling off.
	 */
	@Override
	public void cal() {
		if (!openedFromFlag) {
			// A bar at screen y 50 and 70 px tall gives topBarBottomY 120.
			if (topBarBottomY == 0) {
				topLayout.getLocationOnScreen(locationOnScreen);
				topBarBottomY = locationOnScreen[1] + topLayout.getHeight();
			}
			updateFloatButton();
		}
	}

	/**
	 * Logged-in only. A server result of "1" marks the cinema collected and any other result marks
	 * it not collected, and the feed is re-cached either way. Failures leave the state alone.
	 */
	private void checkCollectState(String parentTag, String relatedId) {
		ApiClient.checkCollection(new TaskListener() {
			@Override
			public void onError(String error) {
				showToast(error);
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed statisticFeed = (StatisticFeed) feed;
				if ("1".equals(statisticFeed.getStatistic().result)) {
					detailFeed.getCinemaDetail().iscollect = "1";
					interestIndicator.setImageResource(R.drawable.icon_intrested);
				} else {
					detailFeed.getCinemaDetail().iscollect = "0";
					interestIndicator.setImageResource(R.drawable.icon_notintrested);
				}
				cacheDetail(detailFeed, getCinemaId(CinemaDetailActivity.this));
			}
			@Override
			public void onFailure() {
			}
			@Override
			public void onFinish() {
			}

		}, parentTag, relatedId);
	}
	
	/**
	 * Only the logo is dispatched here; it opens the image viewer at index 0 for this cinema.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 影院logo
		case R.id.cinema_detail_logo: {
			Intent imgIntent = new Intent(this, ShowImageActivity.class);
			imgIntent.putExtra("picid", 0);
			imgIntent.putExtra("parent_tag", "cinema");
			imgIntent.putExtra("relatedId", cinemaId);
			imgIntent.putExtra("from_index", 4);
			startActivity(imgIntent);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Raising isFinish first stops the progress and error dialogs from showing during shutdown.
	 * The caller gets the cinema id and favourite flag only when the detail was loaded.
	 */
	@Override
	public void finish() {
		isFinish = true;
		if(detailFeed != null && detailFeed.getCinemaDetail() != null) {
			Intent intent = new Intent();
			intent.putExtra(CINEMA_ID, cinemaId);
			if("1".equals(detailFeed.getCinemaDetail().iscollect)){
				intent.putExtra(IS_COLLECT, true);
			} else {
				intent.putExtra(IS_COLLECT, false);
			}
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	/** 取票机位置信息 */
	class TicketHelperShowTask extends MyAsyncTask {
		/**
		 * Parses the ticket-machine help HTML with imageGetter off the UI thread; -2 means the
		 * parse returned null.
		 */
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG+"->"+getClass().getSimpleName());
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		protected Integer doInBackground(String... params) {
			ticketText = Html.fromHtml(ticketHelperFeed.content, imageGetter, null);
			if (ticketText == null) {
				return -2;
			} else {
				return 1;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			dismissProgressDialog();
			if (CinemaDetailActivity.this != null) {
				if (result == -2) {
					showDialog(65537);
				} else {
					// Caches the helper feed only after a parse succeeds, then shows the built
					// text.
					cacheHelper(ticketHelperFeed, getCinemaId(CinemaDetailActivity.this));
					ticketPositionText.setText(ticketText);
					ticketPositionLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/** 从网络上获取取票机的帮助信息 */
	class TicketHelperFetchTask extends MyAsyncTask {
		/**
		 * Fetches the ticket-machine help feed for the cinema's diaryid through the signed API
		 * request, then hands it to TicketHelperShowTask. A missing feed returns -2, which shows
		 * dialog 65537.
		 */
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG+"->"+getClass().getSimpleName());
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("key", "YOUR_APP_KEY");
		    // encryptCode is the MD5 of the app key followed by the app secret.
		    hashMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
		    hashMap.put("diaryid", detailFeed.getCinemaDetail().diaryid);
			hashMap.put("version", "1.0");
			hashMap.put("method", "com.calrevex.mobile.cinema.ticketHelp");
			// ParserParamsAPI2 turns the raw map into the final request parameters that are sent.
			HashMap<String, String> paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(hashMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketHelpUrl, paramsMap, null, new OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream inputStream, int statusCode) {
						if(inputStream  != null){
							FeedParser parser = new FeedParser();
							ticketHelperFeed = (TicketHelperFeed) parser.parseFeed(36, inputStream);
						}
					}
				}, 1);
				// A null feed is turned into an IOException so every failure leaves through the
				// same -2 return.
				if (ticketHelperFeed == null) {
					throw new IOException();
				} else {
					return 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if (result == -2) {
				dismissProgressDialog();
				showDialog(65537);
			} else if (result == 1) {
				if (CinemaDetailActivity.this == null) {
					dismissProgressDialog();
				} else {
					// A non-blank error field in the feed goes to showErrorDialog, whose OK button
					// closes the screen; otherwise the show task parses the content.
					if(StringUtils.isNotBlank(ticketHelperFeed.error)){
						dismissProgressDialog();
						showErrorDialog(CinemaDetailActivity.this, ticketHelperFeed.error);
					}else{
						TicketHelperShowTask task = new TicketHelperShowTask();
						task.execute();
						ticketPositionLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Guest-only favourite toggle against LocalCinemaStore, run off the UI thread; the UI update
	 * happens in onPostExecute.
	 */
	class CollectTask extends AsyncTask<Void, Void, Integer> {
		private CollectTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			return toggleCollect(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			onToggleResult(result);
		}
		
		/**
		 * 未登录时在本地收藏或取消收藏
		 * @return 0 取消成功，1 收藏成功，-1 失败
		 */
		protected Integer toggleCollect(Void... params) {
			// Removes the cinema when iscollect is "1", otherwise adds cinemaModel. Returns 0 for
			// removed, 1 for added and -1 when the store reports failure.
			LocalCinemaStore cinemaStore = LocalCinemaStore.getInstance(getApplicationContext());
			if (detailFeed != null && "1".equals(detailFeed.getCinemaDetail().iscollect)) {
				if (cinemaStore.removeCinema(detailFeed.getCinemaDetail().cinemaId)) {
					return 0;
				} else {
					return -1;
				}
			} else {
				if (cinemaStore.addCinema(cinemaModel)) {
					return 1;
				} else {
					return -1;
				}
			}
		}
		
		/**
		 * Applies the new state to the feed, the cache and the icon, then clears collecting for
		 * every result so the next tap is accepted.
		 */
		protected void onToggleResult(Integer result) {
			if (result == 0) {
				detailFeed.getCinemaDetail().iscollect = "0";
				cacheDetail(detailFeed, getCinemaId(CinemaDetailActivity.this));
				interestIndicator.setImageResource(R.drawable.icon_notintrested);
				showToast("取消成功");
			} else if (result == 1) {
				detailFeed.getCinemaDetail().iscollect = "1";
				cacheDetail(detailFeed, getCinemaId(CinemaDetailActivity.this));
				interestIndicator.setImageResource(R.drawable.icon_intrested);
				showToast("收藏成功");
			} else if (result == -1) {
				showToast("操作失败");
			}
			collecting = false;
		}
		
	} 
	
	/**
	 * Resolves images referenced in the ticket-help HTML when TicketHelperShowTask calls
	 * Html.fromHtml.
	 */
	Html.ImageGetter imageGetter = new CinemaHtmlImageGetter(this);
}
