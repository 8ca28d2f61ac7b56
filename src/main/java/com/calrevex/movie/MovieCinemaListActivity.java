/*
 * Lists the cinemas showing one movie in the current city, fetched from a remote cinema-list API
 * and narrowed by area type (default, near, visited, region, all or bookable, subway), by a
 * special-feature filter and by play date. Startup runs findViews, initData and initViews in that
 * order; initViews takes the movie details from the launching intent and resolves the subway lines
 * and the movie's open dates from session caches or from background tasks. The cinema list load
 * starts once a date is in hand or when the user taps reload. Every filter change resets the
 * paging counters cinemaFrom and cinemaCount, empties the adapter and reloads, while scrolling to
 * the last row appends the next page of ten for the paged types. Rows are built by CinemaAdapter
 * and kept by position in the recycle map so that a later show-time result can be handed to the
 * row that asked for it.
 */
package com.calrevex.movie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.CinemaCountyListCache;
import com.calrevex.cache.CinemaListCache;
import com.calrevex.cache.CinemaSubwayCache;
import com.calrevex.cache.MovieOpenDateCache;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.DateUtil;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.FlingActionView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.County;
import com.calrevex.xml.model.CountyFeed;
import com.calrevex.xml.model.OpenDate;
import com.calrevex.xml.model.OpenDateFeed;
import com.calrevex.xml.model.PlayFeed;
import com.calrevex.xml.model.SubWay;
import com.calrevex.xml.model.SubWayFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.MovieCinemaListListener;
import unnamed.MovieCinemaLocationHandler;
import unnamed.PlayDao;

public class MovieCinemaListActivity extends BaseActivity {
	private Intent intent;
	private ListView cinemaListView;
	private CinemaAdapter cinemaAdapter;
	private LinearLayout loadingLayout;
	private String playDate;
	/**
	 * Running total of cinemas received so far for the paged types; showCinemaList adds each
	 * page's count, and the scroll listener compares it with cinemaFrom to decide whether another
	 * page may exist.
	 */
	private int cinemaCount = 0;
	/**
	 * Offset sent as the request's "from" value; the scroll listener sets it to cinemaCount just
	 * before a page load, and every filter change puts it back to 0.
	 */
	private int cinemaFrom = 0;
	/**
	 * Page size sent as "maxnum"; a page shorter than this ends scroll paging.
	 */
	private final int cinemaNum = 10;
	/**
	 * Cleared by showCinemaList when a paged result holds fewer than cinemaNum cinemas, and set
	 * true again at the start of each CinemaListTask.
	 */
	private boolean canScroll = true;
	/**
	 * Boxed so that the county dialog can read intValue(); -1 means no county is preselected, and
	 * comparisons with the clicked index unbox it.
	 */
	private Integer selectCountyPosition = -1;
	private int selectSubwayPosition = -1;
	/**
	 * -1 leaves nothing preselected in the all-cinemas dialog until the user picks an entry.
	 */
	private int allTypeCheckedId = -1;
	private LayoutInflater mInflater;
	private BroadcastReceiver receiver;
	private TextView sortSp, cinemaSp, dateSp;
	private OpenDateFeed openDateFeed;
	private CinemaFeed mCinemaFeed;
	private CountyFeed mCountyFeed;
	private RelativeLayout progressCenter;
	private PlayFeed mPlayFeed;
	private TextView topTitle;
	private LinearLayout guideCover;
	private String movieName, movieLogo, movieScore, movieId;
	/**
	 * Server list type: "default" sends no type parameter, and the others ("near", "order",
	 * "region", "all", "book", "subway") are sent as is and also decide whether paging applies.
	 */
	private String type;

	/**
	 * Task ids shared by showDialog on failure and by reDo, which maps each id back to the task
	 * that failed.
	 */
	private static final int RELOAD_CINEMAlIST = 1;
	private static final int RELOAD_SUBWAYLIST = 2;
	private static final int RELOAD_REGIONLIST = 3;
	private static final int RELOAD_DATELIST = 4;
	/**
	 * Positions in the cinema string array shown by the cinema-type dialog; checkId holds one of
	 * them, so their values must match the array order.
	 */
	private final int DEFAULT = 0;
	private final int WENT = 2;
	private final int NEAR = 1;
	private final int REGION = 3;
	private final int ALL = 4;
	private final int SUBWAY = 5;

	/**
	 * Positions in specialFilter; the dialog maps each one to the specialfield value sent to the
	 * server.
	 */
	private final int ALL_FILTER = 0;
	private final int PARK = 1;
	private final int IMAX = 2;
	private final int CHILD = 3;
	private final int LOVER_SEAT = 4;
	private final int VISACARD = 5;
	private final int POPCORN = 6;
	private String[] dateArrayToShow;
	private String[] openDateArray;
	private String[] allTypeArray;
	private String[] specialFilter;
	private String address;
	private String countycode, cinemaId, cinemaName;

	public static final int SELECTCINEMA_REQUEST_CODE = 1;// 选择影院
	public static final int LOGIN_REQUEST_CODE = 2;// 登录
	private String citycode, cityname, gps_cityname, gps_citycode, movieLength;
	private String[] cinema;
	private Double pointX, pointY;
	private SubWayFeed subWayFeed;
	private String subwayId;
	private RelativeLayout noCinema;
	private String gewaPrice, playRoom, playtime, playOpendate;
	private boolean isFromWD;
	private String mpid;
	private PlayDao playService;

	private Animation operatingAnim;
	private LinearInterpolator lin;
	private RelativeLayout clickToReload;
	private LinearLayout locationLayout;
	private TextView location;
	private ImageView fresh;
	/**
	 * True until the first subway-list result arrives; while true, a fetched subway list is cached
	 * without opening the line dialog.
	 */
	private boolean firstCheck = true;
	/**
	 * Position in the cinema array currently shown on cinemaSp; initCinemaSpinner sets it to
	 * DEFAULT on the first load.
	 */
	private int checkId = 1;
	private int specialCheckedId = 0;
	private boolean cityDiff = false;
	/**
	 * True until a cinema-list task finishes without a server error; initCinemaSpinner only resets
	 * type and paging while it is true, and CinemaListTask shows the centre progress view while it
	 * is true.
	 */
	private boolean firstGet = true;
	/**
	 * Special filter in force; "all" means no specialfield parameter, and any other value is
	 * passed as the third task argument.
	 */
	private String filterType = "all";
	/**
	 * Index into openDateArray of the selected play date; checkShowNextDate may move it past today
	 * late in the evening.
	 */
	private int dateCheckedId = 0;
	
	private final int ALL_TYPE = 0;
	private final int BOOK = 1;
	/**
	 * From this hour of the day onward, checkShowNextDate picks the day after today as the default
	 * date.
	 */
	private final int HOUR=22;
	
	// location
	private boolean firstLoadLocation = true;
	/**
	 * Keeps runLocate from starting a second location request while one is running; it is cleared
	 * from outside through setIsLocating.
	 */
	private boolean isLocating = false;
	/**
	 * While true, a failed subway fetch from startup shows no retry dialog.
	 */
	private boolean firstLoadSubway = true;
	/**
	 * When set, the reload button and the date spinner fetch the open dates again instead of the
	 * cinema list.
	 */
	private boolean isDateLoadError = false;
	private Handler handler = new MovieCinemaLocationHandler(this);
	/**
	 * Show-time feeds stored by cinema id after MoviePlayTask succeeds.
	 */
	private HashMap<String, PlayFeed> playFeedCache = new HashMap<String, PlayFeed>();
	/**
	 * Row views by list position; getView returns the stored view when there is one, so any change
	 * to the list contents must clear this map or old rows would show again.
	 */
	private HashMap<Integer, View> recycle = new HashMap<Integer, View>();

	/**
	 * One reset listener shared by the FlingActionView of every row.
	 */
	private FlingActionView.IResetListener mResetListener = new MovieCinemaListListener(this);

	@Override
	protected boolean enableGps() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constant.largeScreen chooses between the full layout and the low layout; both must
		// define the ids looked up in findViews.
		if (Constant.largeScreen) {
			setContentView(R.layout.movie_cinema_list_layout);
		} else {
			setContentView(R.layout.movie_cinema_list_layout_low);
		}
		playService = new PlayDao(this);
		// 推送地址更新刷新数据
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("change_hotmovie")) {
					// A city change puts every filter, paging counter and first-run flag back to
					// its startup value, then reruns initData and initViews to rebuild the list
					// for the new session city; the checkId set here is replaced by DEFAULT in
					// initCinemaSpinner because firstGet is true again.
					cinemaCount = 0;
					cinemaFrom = 0;
					selectCountyPosition = -1;
					selectSubwayPosition = -1;
					allTypeCheckedId = -1;
					specialCheckedId = 0;
					cityDiff = false;
					firstGet = true;
					checkId = WENT;
					dateCheckedId = 0;
					specialCheckedId = ALL_FILTER;
					filterType = "all";
					firstCheck = true;
					// The adapter is dropped before refreshCinemaAdapter, so that call only clears
					// the recycle map and does not empty the old list.
					cinemaAdapter = null;
					refreshCinemaAdapter();
					initData();
					initViews();
				}else if("notice_change".equals(action)){
					// The new GPS address goes to the handler as message 1, and only while the
					// location bar is visible.
					if(locationLayout.isShown()){
						Message msg = new Message();
						msg.what = 1;
						msg.obj = intent.getStringExtra("gps_address");
						handler.sendMessage(msg);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_hotmovie");
		filter.addAction("notice_change");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(receiver, filter);

		// findViews must come first because initViews uses the view fields, and initData must come
		// before initViews because initViews needs citycode and the intent.
		findViews();
		initData();
		initViews();
		enableShakeListener();
	}

	/**
	 * 开始旋转
	 */
	private void startRotateAnim() {
		// The rotation animation is loaded once and reused on each refresh of the location.
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
			lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
		}
		fresh.startAnimation(operatingAnim);
	}

	/**
	 * 停止旋转
	 */
	private void stopRotateAnim() {
		fresh.clearAnimation();
	}

	private void findViews() {
		guideCover = (LinearLayout) findViewById(R.id.guide_cover_cinema);
		clickToReload = (RelativeLayout) findViewById(R.id.click_to_reload);
		clickToReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload area serves both failures: after a date failure it fetches dates
				// again, otherwise it reloads the list with the current special filter.
				if (!isDateLoadError) {
					startCinemaListLoad(filterType);
				} else {
					new OpenDateTask().execute();
				}
			}
		});

		noCinema = (RelativeLayout) findViewById(R.id.cinema_null);

		topTitle = (TextView) findViewById(R.id.movie_top_title);
		cinemaListView = (ListView) findViewById(R.id.cinema_list);

		sortSp = (TextView) findViewById(R.id.sort_sp);
		cinemaSp = (TextView) findViewById(R.id.cinema_sp);
		dateSp = (TextView) findViewById(R.id.date_sp);
		progressCenter = (RelativeLayout) findViewById(R.id.cinema_loading);

		loadingLayout = (LinearLayout) findViewById(R.id.progress_view_layout);
		locationLayout = (LinearLayout) findViewById(R.id.movie_cinema_location);
		location = (TextView) findViewById(R.id.movie_cinema_location_address);
		fresh = (ImageView) findViewById(R.id.movie_cinema_location_fresh);

		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the location bar asks for a new position; LocateTask ignores the tap
				// while a request is running.
				new LocateTask().execute();
			}
		});
	}

	private void initData() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		citycode = (String) getAppSession().get("city_code");
		// A non-blank session city code is also stored as the app's temporary code; a blank one is
		// replaced by that temporary code.
		if (StringUtils.isNotBlank(citycode)) {
			CalrevexApp.setTempCityCode(citycode);
		} else {
			citycode = CalrevexApp.getTempCityCode();
		}
		cityname = (String) getAppSession().get("city_name");
		BDLocation location = (BDLocation) getAppSession().get("gps_cur_location");
		// Without a GPS fix in the session, pointX and pointY keep their earlier values.
		if (location != null) {
			this.pointX = location.getLongitude();
			this.pointY = location.getLatitude();
		}
		intent = getIntent();
		// Clears the play store each time the data is reset, which includes each city change
		// broadcast.
		playService.clear();
	}

	private void initViews() {
		movieLength = intent.getStringExtra("length");
		topTitle.setText(intent.getStringExtra("movieName"));
		movieName = intent.getStringExtra("movieName");
		movieId = intent.getStringExtra("movieId");
		movieLogo = intent.getStringExtra("movieLogo");
		movieScore = intent.getStringExtra("movieScore");
		cinema = getResources().getStringArray(R.array.cinema);
		specialFilter = getResources().getStringArray(R.array.movie_special_filter);
		allTypeArray = getResources().getStringArray(R.array.all_type_list);
		// The subway check only runs while firstCheck is true; a cached empty line list swaps in
		// the cinema array without the subway entry.
		if (firstCheck) {
			ErrorCode<SubWayFeed> subwayError = getCacheSubwayList(citycode);
			if (subwayError.isSuccess()) {
				subWayFeed = subwayError.getRetval();
				if (subWayFeed == null || subWayFeed.getSubWayList() == null || subWayFeed.getSubWayList().size() == 0) {
					cinema = getResources().getStringArray(R.array.cinema_exclude_subway);
				}
			} else {
				// No cached lines for this city, so they are fetched; because firstCheck is still
				// true, SubwayListTask caches the result without opening the line dialog.
				new SubwayListTask().execute();
			}
		}

		sortSp.setText("特色筛选");
		sortSp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MovieCinemaListActivity.this).setSingleChoiceItems(specialFilter,
						specialCheckedId, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Each case reloads only when the chosen filter differs from
								// filterType, and first resets paging so the new list starts at
								// offset 0; specialCheckedId is updated even when nothing reloads.
								specialCheckedId = which;
								switch (which) {
								case ALL_FILTER:
									if (!"all".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("all");
										sortSp.setText("特色筛选");
										filterType = "all";
									}
									break;
								case PARK:
									if (!"park".equals(filterType)) {
										refreshCinemaAdapter();
										sortSp.setText(specialFilter[which]);
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("park");
										sortSp.setText(specialFilter[which]);
										filterType = "park";
									}
									break;
								case IMAX:
									if (!"imax".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("imax");
										sortSp.setText(specialFilter[which]);
										filterType = "imax";
									}
									break;
								case CHILD:
									if (!"child".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("child");
										sortSp.setText(specialFilter[which]);
										filterType = "child";
									}
									break;
								case LOVER_SEAT:
									if (!"pairseat".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("pairseat");
										sortSp.setText(specialFilter[which]);
										filterType = "pairseat";
									}
									break;
								case VISACARD:
									if (!"visacard".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("visacard");
										sortSp.setText(specialFilter[which]);
										filterType = "visacard";
									}
									break;
								case POPCORN:
									if (!"popcorn".equals(filterType)) {
										refreshCinemaAdapter();
										cinemaCount = 0;
										cinemaFrom = 0;
										startCinemaListLoad("popcorn");
										sortSp.setText(specialFilter[which]);
										filterType = "popcorn";
									}
									break;
								}
								dialog.dismiss();
							}
						}).setTitle("特色筛选").create().show();
			}
		});

		cinemaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling stops with the last row visible, and only
				// for the paged types.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滚动到最后一行
						// After the first page of 10, from 0 plus 10 equals count 10, so from
						// becomes 10 and the next page loads; the second form covers cinemaFrom
						// already advanced to cinemaCount with no new page added yet, as after a
						// failed page load.
						if (canScroll && ("all".equals(type) || "book".equals(type) || "default".equals(type))
								&& (cinemaFrom + cinemaNum == cinemaCount || (cinemaFrom > 0 && cinemaFrom == cinemaCount))) {
							cinemaFrom = cinemaCount;
							scrollToLoadCinema();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Until the open dates are known the date spinner cannot be tapped and shows today's date.
		dateSp.setClickable(false);
		String[] currDate = {
			getNowDate(),
		};
		String[] dateToshow = TimeHelper.convertFormat(currDate);
		dateSp.setText(dateToshow[0]);

		// Open dates are cached per movie and city, keyed by movieId and citycode joined together.
		ErrorCode<OpenDateFeed> openErrorCode = getCacheMovieOpenDateFeed(movieId + citycode);
		// The cinema spinner is set up before any load so that type holds its first value when
		// CinemaListTask builds the request.
		initCinemaSpinner(false);
		if (openErrorCode.isSuccess()) {
			openDateFeed = openErrorCode.getRetval();
			setDateSpinner();
			startCinemaListLoad("all");
		} else {
			new OpenDateTask().execute();
		}
	}

	private String getNowDate() {
		// Today's date comes from DateUtil.CALREVEX_TIME, not from the device clock.
		Date currDate = new Date(DateUtil.CALREVEX_TIME);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(currDate);
	}

	/****
	 * 滚动翻页获取影院
	 */
	private void scrollToLoadCinema() {
		// Unlike startCinemaListLoad, this shows the footer progress row and leaves
		// isDateLoadError as it is.
		loadingLayout.setVisibility(View.VISIBLE);
		if ("all".equals(filterType)) {
			new CinemaListTask().execute("" + cinemaFrom, cinemaNum + "");
		} else {
			new CinemaListTask().execute("" + cinemaFrom, cinemaNum + "", filterType);
		}
	}

	/***
	 * 初始加载和点击加载死点处的方法
	 */
	private void startCinemaListLoad(String filter) {
		// Task arguments are the offset, the page size and, unless the filter is "all", the
		// specialfield value.
		isDateLoadError = false;
		if ("all".equals(filter)) {
			new CinemaListTask().execute("" + cinemaFrom, cinemaNum + "");
		} else {
			new CinemaListTask().execute("" + cinemaFrom, cinemaNum + "", filter);
		}
	}

	private void showCinemaList() {
		clickToReload.setVisibility(View.GONE);
		// The empty notice appears only when this response and the adapter both hold no cinemas,
		// so an empty later page keeps the rows already shown.
		if (mCinemaFeed.getCinemaList().size() == 0
				&& (cinemaAdapter == null || cinemaAdapter.getCount() == 0)) {
			noCinema.setVisibility(View.VISIBLE);
		}
		// Types without paging replace the adapter with the feed's own list on each result.
		if (!"all".equals(type) && !"book".equals(type) && !"default".equals(type)) {
			recycle.clear();
			cinemaAdapter = new CinemaAdapter(mCinemaFeed.getCinemaList());
			cinemaListView.setAdapter(cinemaAdapter);
			if ("near".equals(type) && mCinemaFeed.getCinemaList().size() == 0) {
				new AlertDialog.Builder(MovieCinemaListActivity.this).setMessage(mCinemaFeed.error)
						.setIcon(android.R.drawable.ic_dialog_info).setTitle("温馨提示").setMessage("您附近暂时没有相关影院\n切换到全部影院吗？")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Confirming switches to the all-cinemas type from offset 0 and
								// keeps the current special filter.
								type = "all";
								cinemaFrom = 0;
								cinemaCount = 0;
								checkId = ALL;
								allTypeCheckedId = ALL_TYPE;
								cinemaSp.setText(allTypeArray[allTypeCheckedId]);
								startCinemaListLoad(filterType);
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
			}
		} else {
			// A page shorter than cinemaNum is the last one; for example 7 results stop further
			// scroll loads.
			if (mCinemaFeed == null || mCinemaFeed.getCinemaCount() < cinemaNum) {
				canScroll = false;
			}
			cinemaCount += mCinemaFeed.getCinemaCount();
			// A non-zero offset means a later page, which is appended to the existing adapter;
			// offset 0 builds a new adapter.
			if (cinemaFrom > 0) {
				loadingLayout.setVisibility(View.GONE);
				cinemaAdapter.appendCinemas(mCinemaFeed.getCinemaList());
				cinemaAdapter.notifyDataSetChanged();
			} else {
				// The adapter gets a copy of the feed's list, so later appends and
				// refreshCinemaAdapter's clear do not change the feed that is cached below.
				List<Cinema> data = new ArrayList<Cinema>();
				data.addAll(mCinemaFeed.getCinemaList());
				recycle.clear();
				cinemaAdapter = new CinemaAdapter(data);
				cinemaListView.setAdapter(cinemaAdapter);
			}
			// putCacheCinemaList keeps the first feed stored for a key, so later pages do not
			// replace it.
			putCacheCinemaList(mCinemaFeed, movieId + citycode);
		}
		showGuide();
	}

	private void showGuide() {
		// The help overlay appears once: changeShowHelp marks the key as shown after the overlay
		// is sized.
		if (shouldShowHelp("KEY_CINEMALIST")) {
			if (cinemaAdapter == null || cinemaAdapter.getCount() == 0)
				return;
			// The first row is built and measured to size the highlight; with no rows or a zero
			// height no overlay appears.
			View item = cinemaAdapter.getView(0, null, cinemaListView);
			item.measure(0, 0);
			int tabHeight = item.getMeasuredHeight();
			if (tabHeight > 0) {
				guideCover.setVisibility(View.VISIBLE);
				Rect froud = new Rect();
				cinemaListView.getLocalVisibleRect(froud);
				int[] location2 = { 0, 0 };
				cinemaListView.getLocationInWindow(location2);
				// The screen position read last is the one used; for a list top at y 300, top1
				// gets 300 minus 50 minus 30, which is 220 pixels.
				cinemaListView.getLocationOnScreen(location2);
				View top1 = findViewById(R.id.guide_cinema_top1);
				View top3 = findViewById(R.id.guide_cinema_top3);
				int logoheight = location2[1] - 50;
				top1.getLayoutParams().height = logoheight - 30;
				top3.getLayoutParams().height = tabHeight - 20;
				guideCover.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						guideCover.setVisibility(View.GONE);
					}
				});
				guideCover.invalidate();
				changeShowHelp("KEY_CINEMALIST");
			}
		}
	}

	/**
	 * 显示选择电影院类型
	 */
	private void showAllTypeListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("全部影院");
		// Only a change of type resets paging and triggers a reload.
		builder.setSingleChoiceItems(allTypeArray, allTypeCheckedId, new DialogInterface.OnClickListener() {// which
					// is
					// the
					// index
					// of
					// the
					// choice
					// array
					public void onClick(DialogInterface dialog, int which) {
						// The chosen position and checkId are stored even when the type is
						// unchanged and nothing reloads.
						allTypeCheckedId = which;
						checkId = ALL;
						cinemaSp.setText(allTypeArray[allTypeCheckedId]);
						switch (which) {
						case ALL_TYPE:
							if (!"all".equals(type)) {
								cinemaFrom = 0;
								cinemaCount = 0;
								type = "all";
								refreshCinemaAdapter();
								startCinemaListLoad(filterType);
							}
							break;
						case BOOK:
							if (!"book".equals(type)) {
								cinemaFrom = 0;
								cinemaCount = 0;
								type = "book";
								refreshCinemaAdapter();
								startCinemaListLoad(filterType);
							}
							break;
						}
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 计算两点间的距离，单位公里，保留一位小数
	 * 
	 * @param d 纬度（ pointY）
	 * @param e 经度 (pointX)
	 * @param pointY2 纬度
	 * @param pointX2 经度
	 */
	public String getDistance(double d, double e, double pointY2, double pointX2) {
		// Location.distanceBetween gives metres in result[0], divided by 1000 for kilometres and
		// formatted to one decimal, so 1234 m gives "1.2".
		float[] result = new float[1];
		Location.distanceBetween(d, e, pointY2, pointX2, result);
		float mResult = (result[0] / 1000);
		DecimalFormat df = new DecimalFormat("0.0");
		String returnValue = df.format(mResult);
		return returnValue;
	}

	/**
	 * 设置距离
	 */
	private void initData(List<Cinema> cinemaList) {
		// Sets showDistance on each cinema in place; a null list is skipped by the loop test.
		for (int i = 0; cinemaList != null && i < cinemaList.size(); i++) {
			Cinema mCinema = cinemaList.get(i);
			float distance = Float.parseFloat(Utils.getDistance(pointY, pointX, mCinema.pointY, mCinema.pointX));
			// Under 1 km the value becomes whole metres by cutting the text at the dot, so 0.5
			// gives "500m"; 100 km or more gives ">100km"; the rest keep the float text, such as
			// "2.3km".
			if (distance < 1) {
				distance *= 1000;
				String temp = distance + "";
				int dotIndex = temp.indexOf(".");
				temp = temp.substring(0, dotIndex) + "m";
				mCinema.showDistance = temp;
			} else if (distance >= 100) {
				mCinema.showDistance = ">100km";
			} else {
				mCinema.showDistance = distance + "km";
			}
		}
	}

	/**
	 * Holds the row's FlingActionView so that freshFlingView can reach it through the view's tag.
	 */
	public class ViewHolder {
		public FlingActionView flingView;
	}

	public class CinemaAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the given list itself and fills in each cinema's distance text at
		 * construction.
		 */
		public CinemaAdapter(List<Cinema> cinemaList) {
			cinemas = cinemaList;
			initData(cinemas);
		}

		// 定义一个刷新函数专门用来修改内部数据cinema
		public List<Cinema> getCinemas() {
			return cinemas;
		}

		/**
		 * Distances are filled in before the page is added, so appended rows show them too.
		 */
		public void appendCinemas(List<Cinema> cinemaList) {
			initData(cinemaList);
			if (cinemas == null) {
				cinemas = cinemaList;
			} else {
				cinemas.addAll(cinemaList);
			}
		}

		public int getCount() {
			return cinemas.size();
		}

		public Object getItem(int position) {
			return cinemas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused across getView calls; each call that builds a row sets both fields again before
		 * using them.
		 */
		ViewHolder holder;
		private Cinema cinema;
		private List<Cinema> cinemas;

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows come from the recycle map by position and convertView is never used, so a row
			// built once is returned unchanged until the map is cleared.
			View view = recycle.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.movie_cinema_listitem, null);
				holder.flingView = (FlingActionView) view.findViewById(R.id.movie_ciname_list_item);
			} else {
				return view;
			}

			cinema = (Cinema) cinemas.get(position);
			String temp = cinema.showDistance;
			// hasBeenTo and popcorn count as true when their text contains "1"; booking must equal
			// "1" exactly.
			boolean hasBeenTo = !StringUtils.isBlank(cinema.hasBeenTo) && cinema.hasBeenTo.contains("1") ? true
					: false;
			boolean hasPopcorn = StringUtils.isNotBlank(cinema.popcorn) && cinema.popcorn.contains("1") ? true
					: false;
			holder.flingView.setIResetListener(mResetListener);
			// The row's id is set to its list position, the same key used in the recycle map.
			holder.flingView.setId(position);
			holder.flingView.initWithArgs(cinema.cinemaId, "1".equals(cinema.booking), cinema.cinemaName, hasBeenTo,
					cinema.score,
					cinema.address,
					!StringUtils.isBlank(cinema.countdes) ? cinema.countdes : null, temp, hasPopcorn);
			view.setTag(holder);
			// Storing the row by position lets freshFlingView find it when a show-time result
			// arrives.
			recycle.put(position, view);
			return view;
		}
	}

	private void refreshCinemaAdapter() {
		// Clears the cached rows and empties the adapter's own list in place, so the list view
		// shows nothing until the next result arrives.
		if (recycle != null) {
			recycle.clear();
		}
		if (cinemaAdapter != null && cinemaAdapter.getCinemas() != null) {
			cinemaAdapter.getCinemas().clear();
			cinemaAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取缓存的影院SubwayList
	 */
	private ErrorCode<SubWayFeed> getCacheSubwayList(String cityCode) {
		// A failure result covers three cases: no session cache, no entry for the city, or a null
		// entry; the other cache readers below follow the same pattern.
		ErrorCode<SubWayFeed> ec = null;
		CinemaSubwayCache cache = (CinemaSubwayCache) getAppSession().get(CalrevexApp.cinemaSubwayList);
		if (cache == null) {
			ec = ErrorCode.getFailure("");
		} else {
			if (!cache.cinemaSubwayMap.containsKey(cityCode)) {
				ec = ErrorCode.getFailure("");
			} else {
				SubWayFeed subWayFeed = cache.cinemaSubwayMap.get(cityCode);
				if (subWayFeed != null) {
					ec = ErrorCode.getSuccessReturn(subWayFeed);
				} else {
					ec = ErrorCode.getFailure("");
				}
			}
		}
		return ec;
	}

	/**
	 * 把获取的影院SubwayList放入缓存中
	 */
	private void putCacheSubwayList(SubWayFeed feed, String cityCode) {
		// The first feed stored for a city is kept and later ones are ignored; the cache object is
		// put back in the session each time so that a newly created one is kept.
		CinemaSubwayCache cache = (CinemaSubwayCache) getAppSession().get(CalrevexApp.cinemaSubwayList);
		if (cache == null) {
			cache = new CinemaSubwayCache();
		}
		if (!cache.cinemaSubwayMap.containsKey(cityCode)) {
			cache.cinemaSubwayMap.put(cityCode, feed);
		}
		getAppSession().put(CalrevexApp.cinemaSubwayList, cache);
	}

	private String[] getSubWayList() {
		// Line names in feed order, so a position picked in the dialog indexes the same SubWay in
		// the feed.
		String[] subWayArray = new String[subWayFeed.getSubWayList().size()];
		for (int i = 0; i < subWayFeed.getSubWayList().size(); i++) {
			subWayArray[i] = ((SubWay) subWayFeed.getSubWayList().get(i)).subWayName;
		}
		return subWayArray;
	}

	/**
	 * 选择地铁线路对话框
	 */
	private void showSubWayListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.subway_list_title));
		builder.setSingleChoiceItems(getSubWayList(), selectSubwayPosition, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectSubwayPosition = which;
				// The first line picked switches type to "subway" and reloads from offset 0 with
				// the current special filter.
				String[] subwayNames = getSubWayList();
				cinemaSp.setText(subwayNames[which]);
				SubWay subway = (SubWay) subWayFeed.getSubWayList().get(which);
				if (subwayId != subway.subWayId) {
					subwayId = subway.subWayId;
					refreshCinemaAdapter();
					type = "subway";
					cinemaCount = 0;
					cinemaFrom = 0;
					checkId = SUBWAY;
					startCinemaListLoad(filterType);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initCinemaSpinner(boolean forceReset) {
		// Type and paging go back to the default only before the first successful load; later
		// calls just reattach the click listener.
		if (true == firstGet) {
			cinemaCount = 0;
			cinemaFrom = 0;
			gps_cityname = (String) getAppSession().get("gps_cityname");
			gps_citycode = (String) getAppSession().get("gps_citycode");
			// cityDiff is set when the GPS city is known and differs from the chosen session city,
			// which later blocks the "near" list.
			if (StringUtils.isNotBlank(gps_citycode)
					&& !gps_citycode.equals((String) getAppSession().get("city_code"))) {
				cityDiff = true;
			}
			type = "default";
			checkId = DEFAULT;
			cinemaSp.setText(cinema[checkId]);
		}
		cinemaSp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(MovieCinemaListActivity.this)
						.setSingleChoiceItems(cinema, checkId, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which) {
								switch (which) {
								case DEFAULT:
									// Each case acts only when the choice differs from checkId, so
									// picking the current entry just closes the dialog.
									if (checkId != DEFAULT) {
										cinemaCount = 0;
										cinemaFrom = 0;
										type = "default";
										refreshCinemaAdapter();
										startCinemaListLoad(filterType);
										checkId = DEFAULT;
										cinemaSp.setText(cinema[which]);
									}
									break;
								case NEAR:
									if (checkId != NEAR) {
										// While the chosen city differs from the GPS city,
										// confirming switches citycode to the GPS city and
										// broadcasts change_hotmovie, whose receiver rebuilds the
										// screen from its startup state.
										if (true == cityDiff) {
											String message = "您选择的城市是" + cityname + "，如需使用附近功能，请切换到当前所在城市" + gps_cityname;
											new AlertDialog.Builder(MovieCinemaListActivity.this)
													.setMessage(message)
													.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
													.setNegativeButton("切换",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface confirm,
																		int confirmWhichButton) {
																	refreshCinemaAdapter();
																	cinemaCount = 0;
																	cinemaFrom = 0;
																	type = "near";
																	citycode = gps_citycode;// 切换到当前的城市获取数据
																	checkId = NEAR;
																	cinemaSp.setText(cinema[NEAR]);
																	cityDiff = false;
																	sendBroadcast(new Intent()
																			.setAction("change_hotmovie"));
																	dialog.dismiss();
																}
															}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
														}
													}).create().show();
											// Returning here skips the outer dismiss; the picker
											// is closed by the confirm button instead.
											return;
										} else {
											refreshCinemaAdapter();
											cinemaCount = 0;
											cinemaFrom = 0;
											type = "near";
											startCinemaListLoad(filterType);
											checkId = NEAR;
											cinemaSp.setText(cinema[which]);
										}
									}
									break;
								case WENT:
									if (checkId != WENT) {
										Integer userState = (Integer) getAppSession().get("user_state");
										// A user_state of 1 means logged in; otherwise the login
										// screen opens with SELECTCINEMA_REQUEST_CODE, and
										// onActivityResult loads the visited list once login
										// reports result 10.
										if (userState != null && 1 == userState) {// 当前已登录
											refreshCinemaAdapter();
											cinemaCount = 0;
											cinemaFrom = 0;
											type = "order";
											startCinemaListLoad(filterType);
											checkId = WENT;
											cinemaSp.setText(cinema[which]);
										} else {
											startActivityForResult(new Intent(MovieCinemaListActivity.this,
													LoginActivity.class), SELECTCINEMA_REQUEST_CODE);// login
										}
									}
									break;
								case REGION:
									// 没有城市区县名,联网去取
									ErrorCode<CountyFeed> errorCode = getCacheCinemaCountyList(citycode);
									// County names come from the session cache when present;
									// otherwise CountyListTask fetches them and opens the county
									// dialog when done.
									if (errorCode.isSuccess()) {
										mCountyFeed = errorCode.getRetval();
										showCountyListDialog();
									} else {
										new CountyListTask().execute(citycode);
									}
									break;
								case ALL:
									showAllTypeListDialog();
									break;
								case SUBWAY:
									// Subway lines come from the cache when present, otherwise
									// SubwayListTask fetches them and, since firstCheck is false
									// by now, opens the line dialog.
									ErrorCode<SubWayFeed> subwayError = getCacheSubwayList(citycode);
									if (subwayError.isSuccess()) {
										subWayFeed = subwayError.getRetval();
										showSubWayListDialog();
									} else {
										new SubwayListTask().execute();
									}
									break;
								}
								dialog.dismiss();
							}
						}).setTitle("选择影院").create().show();
			}
		});
	}

	/**
	 * 区县名下拉
	 */
	private void showCountyListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.city_list_title));
		builder.setSingleChoiceItems(getCountyList(), selectCountyPosition.intValue(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Choosing the county already selected just closes the dialog; a new one
						// stores its county code, which loadCinemas sends as countycode.
						if (selectCountyPosition != which) {
							selectCountyPosition = which;
							County county = mCountyFeed.getCounty(which);
							countycode = county.countyCode;
							cinemaSp.setText(county.briefName);
							refreshCinemaAdapter();
							type = "region";
							cinemaCount = 0;
							cinemaFrom = 0;
							checkId = REGION;
							startCinemaListLoad(filterType);
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private String[] getCountyList() {
		// Names are listed in feed order, so the picked position indexes the same County through
		// getCounty.
		String[] cityData = new String[mCountyFeed.getAllCounty().size()];

		for (int i = 0; i < mCountyFeed.getAllCounty().size(); i++) {
			cityData[i] = mCountyFeed.getCounty(i).briefName;
		}
		return cityData;
	}

	private void checkShowNextDate(String[] date) {
		Calendar nowDate = Calendar.getInstance();
		nowDate.setTimeInMillis(DateUtil.timeMillis());
		boolean timeOut = false;
		// The hour comes from DateUtil.timeMillis rather than the device clock.
		if (nowDate.get(Calendar.HOUR_OF_DAY) >= HOUR) {
			timeOut = true;
		}

		boolean todayListed = false;
		String currDate = getNowDate();
		int isCurrDate = -1;
		// Finds today's position in the open dates; isCurrDate stays -1 if today is not listed.
		for (int i = 0; i < date.length; i++) {
			if (currDate.equals(date[i])) {
				todayListed = true;
				isCurrDate = i;
				break;
			}
			isCurrDate = -1;
		}

		// At 22:00 or later with today listed, the next date is chosen if there is one, else the
		// first; for dates [today, tomorrow] at 22:30 the index becomes 1.
		if (timeOut && todayListed) {
			if ((isCurrDate + 1) <= date.length - 1 && isCurrDate != -1) {
				dateCheckedId = isCurrDate + 1;
			} else {
				dateCheckedId = 0;
			}
		}
		// playDate is set here only for an index above 0; setDateSpinner sets it for every index.
		if (dateCheckedId > 0) {
			playDate = date[dateCheckedId];
		}
		return;
	}

	private void setDateSpinner() {
		// Open dates are copied in feed order and shown in a display format produced by
		// TimeHelper.convertFormat.
		openDateArray = new String[openDateFeed.getOpenDateList().size()];
		for (int i = 0; i < openDateFeed.getOpenDateList().size(); i++) {
			openDateArray[i] = ((OpenDate) openDateFeed.getOpenDateList().get(i)).opendate;
		}
		// 判断当前时间，如果大于22点就显示以后的时间
		checkShowNextDate(openDateArray);
		dateArrayToShow = TimeHelper.convertFormat(openDateArray);
		// Both arrays are read at dateCheckedId, so the spinner text and the requested playDate
		// refer to the same day.
		playDate = openDateArray[dateCheckedId];
		dateSp.setText(dateArrayToShow[dateCheckedId]);
		dateSp.setClickable(true);
		dateSp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDateSpinnerDialog();
			}
		});
	}

	private void showDateSpinnerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MovieCinemaListActivity.this);
		builder.setTitle("选择日期");
		builder.setSingleChoiceItems(TimeHelper.convertFormat(openDateArray), dateCheckedId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking the current date while a feed exists just closes the dialog;
						// with no feed loaded yet even the same date triggers a load.
						if (dateCheckedId == which && mCinemaFeed != null) {
							dialog.dismiss();
						} else {
							refreshCinemaAdapter();
							cinemaCount = 0;
							cinemaFrom = 0;
							// The new date becomes playDate before the load so that the request
							// carries it.
							dateCheckedId = which;
							playDate = openDateArray[dateCheckedId];
							dateSp.setText(dateArrayToShow[which]);
							if (cinemaAdapter != null && cinemaAdapter.getCinemas() != null) {
								cinemaAdapter.getCinemas().clear();
								cinemaAdapter.notifyDataSetChanged();
							}
							startCinemaListLoad(filterType);
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 获取缓存的影院list
	 */
	private ErrorCode<CinemaFeed> getCacheCinemaList(String cityCode) {
		// Same lookup pattern as the subway cache, here for the cinema feed cache.
		ErrorCode<CinemaFeed> ec = null;
		CinemaListCache cache = (CinemaListCache) getAppSession().get(CalrevexApp.allCinemaListActivity);
		if (cache == null) {
			ec = ErrorCode.getFailure("");
		} else {
			if (!cache.cinemaListMap.containsKey(cityCode)) {
				ec = ErrorCode.getFailure("");
			} else {
				CinemaFeed cinemaFeed = cache.cinemaListMap.get(cityCode);
				if (cinemaFeed != null) {
					ec = ErrorCode.getSuccessReturn(cinemaFeed);
				} else {
					ec = ErrorCode.getFailure("");
				}
			}
		}
		return ec;
	}

	/**
	 * 把获取是影院list放入缓存
	 */
	private void putCacheCinemaList(CinemaFeed feed, String cityCode) {
		CinemaListCache cache = (CinemaListCache) getAppSession().get(CalrevexApp.allCinemaListActivity);
		if (cache == null) {
			cache = new CinemaListCache();
		}
		// The stored feed is a deep copy so that later changes to mCinemaFeed do not reach the
		// cache; if copying throws, the key stays absent.
		if (!cache.cinemaListMap.containsKey(cityCode)) {
			try {
				cache.cinemaListMap.put(cityCode, (CinemaFeed) feed.deepCopy());
			} catch (Exception e) {
			}
		}
		getAppSession().put(CalrevexApp.allCinemaListActivity, cache);
	}

	/**
	 * 获取缓存的影院区县码
	 */
	private ErrorCode<CountyFeed> getCacheCinemaCountyList(String cityCode) {
		ErrorCode<CountyFeed> ec = null;
		CinemaCountyListCache cache = (CinemaCountyListCache) getAppSession().get(CalrevexApp.cinemaCountyCodeList);
		if (cache == null) {
			ec = ErrorCode.getFailure("");
		} else {
			if (!cache.cinemaCountyMap.containsKey(cityCode)) {
				ec = ErrorCode.getFailure("");
			} else {
				CountyFeed countyFeed = cache.cinemaCountyMap.get(cityCode);
				if (countyFeed != null) {
					ec = ErrorCode.getSuccessReturn(countyFeed);
				} else {
					ec = ErrorCode.getFailure("");
				}
			}
		}
		return ec;
	}

	/**
	 * 获取电影排期
	 */
	private ErrorCode<OpenDateFeed> getCacheMovieOpenDateFeed(String cityCode) {
		ErrorCode<OpenDateFeed> ec = null;
		MovieOpenDateCache cache = (MovieOpenDateCache) getAppSession().get(CalrevexApp.movieOpenDate);
		if (cache == null) {
			ec = ErrorCode.getFailure("");
		} else {
			if (!cache.openDateMap.containsKey(cityCode)) {
				ec = ErrorCode.getFailure("");
			} else {
				OpenDateFeed openDateFeed = cache.openDateMap.get(cityCode);
				if (openDateFeed != null) {
					ec = ErrorCode.getSuccessReturn(openDateFeed);
				} else {
					ec = ErrorCode.getFailure("");
				}
			}
		}
		return ec;
	}

	private void putCacheMovieOpenDate(OpenDateFeed feed, String cityCode) {
	}

	/**
	 * 把获取是影院区县码放入缓存
	 */
	private void putCacheCinemaCountyList(CountyFeed feed, String cityCode) {
		// As with the subway cache, the first county feed stored for a city is kept.
		CinemaCountyListCache cache = (CinemaCountyListCache) getAppSession().get(CalrevexApp.cinemaCountyCodeList);
		if (cache == null) {
			cache = new CinemaCountyListCache();
		}
		if (!cache.cinemaCountyMap.containsKey(cityCode)) {
			cache.cinemaCountyMap.put(cityCode, feed);
		}
		getAppSession().put(CalrevexApp.cinemaCountyCodeList, cache);
	}

	/**
	 * Loads one cinema-list request in the background; doInBackground turns success into 1 and
	 * failure into -2 for onPostExecute.
	 */
	class CinemaListTask extends MyAsyncTask {

		@Override
		protected Integer doInBackground(final String... params) {
			boolean ret = loadCinemas(params);
			return ret ? 1 : -2;
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());

			super.onPreExecute();
			// Each run allows scroll paging again; showCinemaList clears it when a short page
			// arrives.
			canScroll = true;
			clickToReload.setVisibility(View.GONE);
			// The centre progress view appears only for the first load or while the list is empty,
			// so later page loads keep the rows visible.
			if (cinemaAdapter != null && cinemaAdapter.getCount() != 0 && !firstGet) {
				progressCenter.setVisibility(View.GONE);
			} else {
				progressCenter.setVisibility(View.VISIBLE);
			}
			noCinema.setVisibility(View.GONE);

			// The location bar is shown only for the "near" type.
			if ("near".equals(type)) {
				locationLayout.setVisibility(View.VISIBLE);
			} else {
				locationLayout.setVisibility(View.GONE);
			}
		}

		// 获取影院列表的数据
		protected boolean loadCinemas(final String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			// The encryptCode is the MD5 of the key and secret strings joined together, as
			// computed by StringUtils.md5.
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			Integer userState = (Integer) getAppSession().get("user_state");
			// Logged-in users also send memberEncode from the session.
			if (userState != null && 1 == userState) {// 用户已经登录了
				map.put("memberEncode", (String) getAppSession().get("memberEncode"));
			}
			// Non-default types send type plus the extra fields that type needs; "default" sends
			// no type, but always sends the offset, page size and position.
			if (!StringUtils.isBlank(type) && !"default".equals(type)) {
				map.put("type", type);
				if ("near".equals(type)) {
					BDLocation tempLocation = (BDLocation) getAppSession().get("gps_cur_location");
					// Without a GPS fix the request uses the fixed longitude and latitude below
					// instead.
					if (tempLocation != null) {
						pointX = tempLocation.getLongitude();
						pointY = tempLocation.getLatitude();
					} else {
						pointX = 121.47494494915009;
						pointY = 31.234914894041356;
					}
					map.put("pointx", "" + String.valueOf(pointX));
					map.put("pointy", "" + String.valueOf(pointY));
				}
				if ("region".equals(type)) {
					map.put("countycode", countycode);
				}
				// Only "all" and "book" send paging values here; the other non-default types
				// request their whole list at once.
				if ("all".equals(type) || "book".equals(type)) {
					map.put("from", params[0]);
				}
				if ("all".equals(type) || "book".equals(type)) {
					map.put("maxnum", params[1]);// 10
				}
				if ("subway".equals(type)) {
					map.put("subwayid", subwayId);// 地铁
				}
				if ("all".equals(type) || "book".equals(type) || "subway".equals(type) || "region".equals(type)) {
					map.put("pointx", "" + String.valueOf(pointX));// 经度
					map.put("pointy", "" + String.valueOf(pointY));// 纬度
					map.put("orderField", "distance");// 距离排序
				}
			} else {
				BDLocation tempLocation = (BDLocation) getAppSession().get("gps_cur_location");
				if (tempLocation != null) {
					pointX = tempLocation.getLongitude();
					pointY = tempLocation.getLatitude();
				} else {
					pointX = 121.47494494915009;
					pointY = 31.234914894041356;
				}

				map.put("from", params[0]);
				map.put("maxnum", params[1]);// 10
				map.put("pointx", "" + String.valueOf(pointX));
				map.put("pointy", "" + String.valueOf(pointY));
			}
			if (StringUtils.isNotBlank(playDate)) {
				map.put("playdate", playDate);
			}
			// A third task argument is the special filter value.
			if (params.length > 2) {
				map.put("specialfield", params[2]);
			}
			// orderField is set to distance for every request, replacing any value set above.
			map.put("orderField", "distance");// 距离排序
			map.put("citycode", citycode);
			map.put("method", "com.calrevex.mobile.cinema.cinemaList");
			if (StringUtils.isNotBlank(movieId))
				map.put("movieid", movieId);
			map.put("version", "1.0");
			map.put("appVersion", (String) getAppSession().get("version"));

			// ParserParamsAPI2 turns the plain parameter map into the map that is actually sent.
			HashMap<String, String> map2 = (HashMap) CommHttpClientUtil.ParserParamsAPI2(map);

			boolean ret = false;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaListUrl, map2, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream responseStream, int statusCode) {
								// The response is parsed into mCinemaFeed inside the callback; a
								// missing or unparsable response leaves it null, which is then
								// raised as an IOException and reported as -2.
								if (responseStream != null) {
									FeedParser parser = new FeedParser();
									mCinemaFeed = (CinemaFeed) parser.parseFeed(7, responseStream);
								}
							}
						}, 1);
				ret = (mCinemaFeed != null);
				if (!ret) {
					throw new IOException();
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);

			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			isDateLoadError = false;
			// A server error text takes precedence over the result code and is shown in a dialog
			// unless the activity is finishing.
			if (mCinemaFeed != null && StringUtils.isNotBlank(mCinemaFeed.error)) {
				if (!isActivityFinish) {
					new AlertDialog.Builder(MovieCinemaListActivity.this).setMessage(mCinemaFeed.error)
							.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create().show();
				}
			} else if (result == -2) {
				// After a failure the reload button appears only when there are no rows to show;
				// the retry dialog uses RELOAD_CINEMAlIST, which reDo maps back to this task.
				if (cinemaAdapter == null || cinemaAdapter.getCount() <= 0) {
					clickToReload.setVisibility(View.VISIBLE);
				}
				loadingLayout.setVisibility(View.GONE);
				showDialog(RELOAD_CINEMAlIST);
				Utils.Log(TAG, "GetCinemaListTask failure!");
			} else {
				if (result == 1) {
					if (StringUtils.isNotBlank(mCinemaFeed.error)) {
						showErrorDialog(MovieCinemaListActivity.this, mCinemaFeed.error);
						return;
					}
					// The first successful "near" load also starts a location refresh, once per
					// activity.
					if ("near".equals(type) && firstLoadLocation) {
						new LocateTask().execute();
						firstLoadLocation = false;
					}
					showCinemaList();
				}
				// Cleared after any non-failing result without a server error, so later loads keep
				// existing rows visible while running.
				firstGet = false;
			}
		}
	}

	/**
	 * Fetches the movie's open dates for the city; success fills openDateFeed, which
	 * setDateSpinner turns into the date spinner.
	 */
	class OpenDateTask extends MyAsyncTask {

		@Override
		protected Integer doInBackground(final String... params) {
			boolean ret = loadOpenDates(params);
			return ret ? 1 : -2;
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());

			super.onPreExecute();
			progressCenter.setVisibility(View.VISIBLE);
		}

		protected boolean loadOpenDates(final String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));

			map.put("movieid", movieId);
			map.put("citycode", citycode);
			map.put("method", "com.calrevex.mobile.playItem.openDateList");
			HashMap<String, String> param = (HashMap) CommHttpClientUtil.ParserParamsAPI2(map);

			boolean ret = false;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.openDateListUrl, param, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int statusCode) {
								if (responseStream != null) {
									FeedParser parser = new FeedParser();
									openDateFeed = (OpenDateFeed) parser.parseFeed(13, responseStream);
								}
							}
						}, 1);
				ret = (openDateFeed != null);
				if (!ret) {
					throw new IOException();
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);

			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			if (result == -2) {
				// On failure the reload button and the date spinner both fetch dates again;
				// isFromClick makes a successful retry from the spinner open the date dialog
				// instead of loading the list.
				clickToReload.setVisibility(View.VISIBLE);
				isDateLoadError = true;
				dateSp.setClickable(true);
				dateSp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!isDateLoadError && openDateFeed != null) {
							showDateSpinnerDialog();
						} else {
							isFromClick = true;
							new OpenDateTask().execute();
						}
					}
				});
				showDialog(RELOAD_DATELIST);
			} else if (result == 1) {
				Utils.Log(TAG, "GetOpenDateTask success!" + openDateFeed.getOpenDateList().size());
				if (StringUtils.isNotBlank(openDateFeed.error)) {
					showErrorDialog(MovieCinemaListActivity.this, openDateFeed.error);
					isDateLoadError = false;
					return;
				}
				// A movie with no open dates cannot list cinemas, so the dialog's button closes
				// the activity.
				if (openDateFeed.getOpenDateList() == null || openDateFeed.getOpenDateList().size() == 0) {
					isDateLoadError = false;
					if (!isActivityFinish) {
						new AlertDialog.Builder(MovieCinemaListActivity.this).setMessage("影片排片日期为空").setIcon(
								android.R.drawable.ic_dialog_info)
								.setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										finish();
									}
								}).create().show();
					}
				} else {
					putCacheMovieOpenDate(openDateFeed, movieId + citycode);
					setDateSpinner();
					// After a retry from the date spinner the dialog opens; otherwise the list
					// loads with the "all" filter.
					if (isFromClick) {
						showDateSpinnerDialog();
						isFromClick = false;
					} else {
						startCinemaListLoad("all");
					}
					isDateLoadError = false;
				}
			}
		}
	}

	/**
	 * Set when a date fetch is started from the date spinner, and cleared once the date dialog
	 * opens.
	 */
	private boolean isFromClick = false;

	/**
	 * 检索区县码
	 * 
	 */
	class CountyListTask extends MyAsyncTask {
		@Override
		protected Integer doInBackground(final String... params) {
			boolean ret = loadCountyList(params);
			return ret ? 1 : -2;
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			showWatingDialog();
			super.onPreExecute();
		}

		protected boolean loadCountyList(final String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			map.put("citycode", citycode);
			map.put("method", "com.calrevex.mobile.area.countyList");
			map.put("version", "1.0");
			map.put("appVersion", (String) getAppSession().get("version"));
			HashMap<String, String> param = (HashMap) CommHttpClientUtil.ParserParamsAPI2(map);

			boolean ret = false;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.countyUrl, param, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int statusCode) {
								if (responseStream != null) {
									FeedParser parser = new FeedParser();
									mCountyFeed = (CountyFeed) parser.parseFeed(8, responseStream);
								}
							}
						}, 1);
				ret = (mCountyFeed != null);
				if (!ret) {
					throw new IOException();
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);

			super.onPostExecute(result);
			dismissWaitingDialog();
			if (result == -2) {
				Utils.Log(TAG, "GetRegionListTask failure!");
				showDialog(RELOAD_REGIONLIST);
			} else if (result == 1) {
				// An empty county list is handled like a failure and offers a retry through
				// RELOAD_REGIONLIST.
				if (mCountyFeed != null && mCountyFeed.getAllCounty() != null && mCountyFeed.getAllCounty().size() > 0) {
					putCacheCinemaCountyList(mCountyFeed, citycode);
					showCountyListDialog();// 弹出当前城市下属区县selectDialog
				} else {
					showDialog(RELOAD_REGIONLIST);
				}
			}
		}
	}

	/**
	 * Fetches the city's subway lines; the result either drops the subway entry from the cinema
	 * menu or is cached and, outside startup, shown as a line dialog.
	 */
	class SubwayListTask extends MyAsyncTask {
		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(final String... params) {
			boolean ret = loadSubwayList(params);
			return ret ? 1 : -2;
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());

			progressDialog = ProgressDialog.show(MovieCinemaListActivity.this,
					getString(R.string.load_title), getString(R.string.load_message));// 弹出等待窗口
			// Releasing Back closes the progress dialog only; the request keeps running and
			// onPostExecute still handles its result.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
							&& progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					return false;
				}
			});
			super.onPreExecute();
		}

		protected boolean loadSubwayList(final String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			map.put("citycode", citycode);
			map.put("method", "com.calrevex.mobile.area.subwayList");
			map.put("version", "1.0");
			map.put("appVersion", (String) getAppSession().get("version"));
			HashMap<String, String> param = (HashMap) CommHttpClientUtil.ParserParamsAPI2(map);

			boolean ret = false;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.subwayListUrl, param, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int statusCode) {
								if (responseStream != null) {
									FeedParser parser = new FeedParser();
									subWayFeed = (SubWayFeed) parser.parseFeed(31, responseStream);
								}
							}
						}, 1);
				ret = (subWayFeed != null);
				if (!ret) {
					throw new IOException();
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);

			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == -2) {
				firstCheck = false;
				Utils.Log(TAG, "Add Collection failure");
				// A failed startup fetch stays silent; later failures offer a retry through
				// RELOAD_SUBWAYLIST.
				if (!firstLoadSubway) {
					showDialog(RELOAD_SUBWAYLIST);
				}
			} else {
				// A city with no lines gets the cinema menu without the subway entry, and
				// initCinemaSpinner reattaches the click listener with that array.
				if (subWayFeed.getSubWayList().size() == 0) {
					cinema = getResources().getStringArray(R.array.cinema_exclude_subway);
					initCinemaSpinner(false);
				} else {
					// Lines fetched at startup are cached without opening the line dialog.
					if (!firstCheck) {// 首次加载时不弹出地铁线路选择
						showSubWayListDialog();
					}
					putCacheSubwayList(subWayFeed, citycode);
				}
				// Both flags clear on success, so later fetches show the dialog and report
				// failures.
				firstCheck = false;
				firstLoadSubway = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECTCINEMA_REQUEST_CODE) {
			// Result code 10 from the login screen opened for the visited list loads that list
			// from offset 0.
			if (resultCode == 10) {
				checkId = WENT;
				cinemaCount = 0;
				cinemaFrom = 0;
				type = "order";
				startCinemaListLoad(filterType);
				cinemaSp.setText(cinema[WENT]);
			}
		} else if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == 10) {
				// After a login started from a row, isFromWD chooses the web seat page or the
				// native seat screen; the show fields were stored earlier through the setters
				// below.
				if (isFromWD) {// 跳转到网票
					Intent intent = new Intent(this, SeatWapActivity.class);
					intent.putExtra("mpid", mpid);
					intent.putExtra("title", movieName);
					startActivity(intent);
				} else {
					Intent seatIntent = new Intent(this, SelectSeatActivity.class);
					seatIntent.putExtra("mpid", mpid);
					seatIntent.putExtra("playtime", playtime);
					seatIntent.putExtra("playroom", playRoom);
					seatIntent.putExtra("cinemaName", cinemaName);
					seatIntent.putExtra("address", address);
					seatIntent.putExtra("movieName", movieName);
					// playDate goes through TimeHelper.convertFormat for the display "opendate"
					// and is also passed unchanged as "playOpendate".
					String[] playDateToShow = TimeHelper.convertFormat(new String[] {
						playDate
					});
					seatIntent.putExtra("playOpendate", playDate);
					seatIntent.putExtra("opendate", playDateToShow[0]);
					seatIntent.putExtra("gewaPrice", gewaPrice);
					seatIntent.putExtra("length", movieLength);
					startActivity(seatIntent);
				}
			}
		}
	}

	@Override
	protected void reDo(int taskId) {
		// Called with the task id that a failure passed to showDialog, and restarts the matching
		// load.
		switch (taskId) {
		case RELOAD_CINEMAlIST:
			startCinemaListLoad(filterType);
			break;
		case RELOAD_SUBWAYLIST:
			new SubwayListTask().execute();
			break;
		case RELOAD_REGIONLIST:
			new CountyListTask().execute(citycode);
			break;
		case RELOAD_DATELIST:
			new OpenDateTask().execute();
			break;
		}
	}

	private void executeMoviePlayRequest(String cinemaid) {
		new MoviePlayTask().execute(cinemaid);
	}

	/**
	 * Loads the show times of one cinema for the current movie, date and city, then hands them to
	 * the row that is currently expanded.
	 */
	class MoviePlayTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... param) {
			return loadMoviePlays(param) ? 1 : -2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected boolean loadMoviePlays(final String... param) {
			boolean ret = false;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", "YOUR_APP_KEY");
			params.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			params.put("cinemaid", param[0]);
			params.put("movieid", movieId);
			params.put("playdate", playDate);
			params.put("citycode", citycode);
			params.put("method", "com.calrevex.mobile.playItem.curMpiList");
			params.put("version", "1.0");
			params.put("appVersion", (String) getAppSession().get("version"));

			HashMap<String, String> param2 = (HashMap) CommHttpClientUtil.ParserParamsAPI2(params);

			// The feed is cleared before the request, so a non-null value afterwards can only come
			// from this response.
			mPlayFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.curMpiListUrl, param2, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int statusCode) {
								if (responseStream != null) {
									FeedParser parser = new FeedParser();
									mPlayFeed = (PlayFeed) parser.parseFeed(12, responseStream);
								}
							}
						}, 1);
				ret = (mPlayFeed != null);
				if (!ret) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				showDialog(-3);
				Utils.Log(TAG, "GetMoviePlayListTask failure!");
			} else if (result == 1) {
				Utils.Log(TAG, "GetMoviePlayListTask success!");
				// The feed is stored under the cinemaId field set through setCinemaId, not under
				// the id passed to the task.
				playFeedCache.put(cinemaId, mPlayFeed);
				freshFlingView();
			}
		}
	}

	private void freshFlingView() {
		// FlingActionView.currentIndex is matched against the positions used as recycle keys; a
		// row that was never built or was cleared gets no update.
		if (FlingActionView.currentIndex >= 0) {
			View view = recycle.get(FlingActionView.currentIndex);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.flingView.onSuccess(mPlayFeed);
			}
		}
	}

	class LocateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			return runLocate(arg0);
		}

		protected Void runLocate(Void... arg0) {
			// A request already running makes this call do nothing; isLocating is not cleared
			// here, and setIsLocating below is the only other writer shown.
			if (!isLocating) {
				isLocating = true;
				// Message 100 marks the start of locating and message 0 its end; the finally block
				// sends the end message even if startLocation throws.
				handler.sendEmptyMessage(100);// 获取当前位置开始
				try {
					app.startLocation();
				} finally {
					handler.sendEmptyMessage(0);// 获取当前位置结束
				}
			}
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = true;
		// While the help overlay is shown, Back only hides it and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && guideCover.getVisibility() == View.VISIBLE) {
			guideCover.setVisibility(View.GONE);
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Static accessors for MovieCinemaListListener and MovieCinemaLocationHandler.
	 */
	public static String getMovieId(MovieCinemaListActivity a) { return a.movieId; }
	/**
	 * Accessors take the activity as an argument so that MovieCinemaListListener and
	 * MovieCinemaLocationHandler can read its private state.
	 */
	public static String getMovieName(MovieCinemaListActivity a) { return a.movieName; }
	public static String getMovieLogo(MovieCinemaListActivity a) { return a.movieLogo; }
	public static String getMovieScore(MovieCinemaListActivity a) { return a.movieScore; }
	public static String getMovieLength(MovieCinemaListActivity a) { return a.movieLength; }
	public static String getPlayDate(MovieCinemaListActivity a) { return a.playDate; }
	public static String[] getOpenDateArray(MovieCinemaListActivity a) { return a.openDateArray; }
	public static int getDateCheckedId(MovieCinemaListActivity a) { return a.dateCheckedId; }
	public static CinemaAdapter getCinemaAdapter(MovieCinemaListActivity a) { return a.cinemaAdapter; }
	public static HashMap<Integer, View> getRecycle(MovieCinemaListActivity a) { return a.recycle; }
	public static HashMap<String, PlayFeed> getPlayFeedCache(MovieCinemaListActivity a) { return a.playFeedCache; }
	public static PlayDao getPlayService(MovieCinemaListActivity a) { return a.playService; }
	public static TextView getTopTitle(MovieCinemaListActivity a) { return a.topTitle; }
	public static TextView getLocation(MovieCinemaListActivity a) { return a.location; }
	public static String getMpid(MovieCinemaListActivity a) { return a.mpid; }
	/**
	 * Each setter returns the assigned value, as a Java assignment expression does.
	 */
	public static String setMpid(MovieCinemaListActivity a, String v) { return a.mpid = v; }
	public static String getPlaytime(MovieCinemaListActivity a) { return a.playtime; }
	public static String setPlaytime(MovieCinemaListActivity a, String v) { return a.playtime = v; }
	public static String getGewaPrice(MovieCinemaListActivity a) { return a.gewaPrice; }
	public static String setGewaPrice(MovieCinemaListActivity a, String v) { return a.gewaPrice = v; }
	public static String getPlayRoom(MovieCinemaListActivity a) { return a.playRoom; }
	public static String setPlayRoom(MovieCinemaListActivity a, String v) { return a.playRoom = v; }
	public static String getPlayOpendate(MovieCinemaListActivity a) { return a.playOpendate; }
	public static String setPlayOpendate(MovieCinemaListActivity a, String v) { return a.playOpendate = v; }
	public static String getAddress(MovieCinemaListActivity a) { return a.address; }
	public static String setAddress(MovieCinemaListActivity a, String v) { return a.address = v; }
	public static String getCinemaName(MovieCinemaListActivity a) { return a.cinemaName; }
	public static String setCinemaName(MovieCinemaListActivity a, String v) { return a.cinemaName = v; }
	public static String setCinemaId(MovieCinemaListActivity a, String v) { return a.cinemaId = v; }
	public static boolean setFromWD(MovieCinemaListActivity a, boolean v) { return a.isFromWD = v; }
	public static boolean setIsLocating(MovieCinemaListActivity a, boolean v) { return a.isLocating = v; }
	/**
	 * Give the outside listener and handler access to private behaviour: the refresh spinner, the
	 * show-time request and toasts.
	 */
	public static void startRotateAnimFor(MovieCinemaListActivity a) { a.startRotateAnim(); }
	public static void stopRotateAnimFor(MovieCinemaListActivity a) { a.stopRotateAnim(); }
	public static void executeMoviePlayFor(MovieCinemaListActivity a, String cinemaid) { a.executeMoviePlayRequest(cinemaid); }
	public static void showToastFor(MovieCinemaListActivity a, int strId) { a.showToast(strId); }
}
