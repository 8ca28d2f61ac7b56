/*
 * Shows a paged, filterable and sortable list of cinemas for the session's city, and opens a
 * cinema's detail or showtime screen when a row is tapped. The mode, special-filter and sort
 * dialogs each change the shared fields listType, specialFilter, sortOrder, offset and
 * loadedCount, then start a CinemaListTask. That task's background fetch writes cinemaFeed, and
 * its onPostExecute hands the feed to applyCinemaFeed, which rebuilds or extends CinemaAdapter.
 * County and subway lists come from per-city caches in the app session when present; otherwise
 * CountyListTask or SubwayListTask fetches them before the matching picker opens. A broadcast
 * receiver resets all selection state when the movie, login or settings change, and it forwards
 * GPS address updates to the location handler.
 */
package com.calrevex.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.CinemaCountyListCache;
import com.calrevex.cache.CinemaListCache;
import com.calrevex.cache.CinemaSubwayCache;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.movie.MoviePlayActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CinemaDisComparator;
import com.calrevex.util.CinemaHotComparator;
import com.calrevex.util.CinemaMarkComparator;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.Constant;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.view.ScoreView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.AdvertListFeed;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.County;
import com.calrevex.xml.model.CountyFeed;
import com.calrevex.xml.model.SubWay;
import com.calrevex.xml.model.SubWayFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.CinemaAnimationHandler;
import unnamed.CinemaLocationHandler;
import unnamed.FeedParser;
import unnamed.ImageLoader;

/**
 * 影院列表界面
 */
public class CinemaFragment extends BaseActivity {
	/**
	 * Written by CinemaListTask's background fetch and read by applyCinemaFeed. It is also one of
	 * the two conditions checked before the filter dialog clears the adapter's rows.
	 */
	private CinemaFeed cinemaFeed;//影院列表
	private CountyFeed countyFeed; // 城市分区信息Feed
	private SubWayFeed subWayFeed;// 地铁rss

	private TextView titleText;// 标签
	private TextView dateSpText, cinemaSpText,sortSpText ;// 层选择标签

	private View  dateSpLayout, cinemaSpLayout,sortSpLayout;//层选择控件
	private ListView cinemaList;//影院列表

	private String[] cinemaModeNames;// 影院模式
	private String[] specialFilterNames;// 影院特殊筛选，停车，IMAX
	private String[] allTypeNames;// 影院全部筛选，全部，可预订
	private ImageLoader appHelper; // 图片异步加载

	/**
	 * Set back to true before every list fetch and cleared by applyCinemaFeed when a paged
	 * response holds fewer than 10 cinemas. The scroll listener only requests another page while
	 * it is true.
	 */
	private boolean hasMore=true;//分页判断
	/**
	 * Running total of cinemas received in the paged modes (all, book, default). The scroll
	 * listener compares offset + pageSize with it to see whether the last page came back full.
	 */
	private int loadedCount = 0;
	/**
	 * Sent as the from parameter in paged modes. Every mode, filter or sort change resets it to 0,
	 * and the scroll listener moves it to loadedCount before asking for the next page.
	 */
	private int offset = 0;//分页开始条数
	private final int pageSize=10;//每页显示
	
	private String cityCode;
	private String cityName;
	/**
	 * Set by the subway picker and sent as subwayid when listType is subway.
	 */
	private String selectedSubwayId; // 选择的地铁编号

	private TextView locationAddressText;// 定位地址
	private LinearLayout locationLayout;//定位位置控件
	private ImageView locationRefreshIcon;// 定位刷新图标
	private Animation rotateAnimation;/*** rotate Animation */
	private LinearInterpolator rotateInterpolator;

	/**
	 * Boxed, so it stays null until a GPS fix or a list fetch assigns it. formatDistance takes
	 * primitives, so it must be non-null by the time the adapter draws rows.
	 */
	private Double longitude;//经度
	private Double latitude;//纬度
	private String gpsCityCode;// gps所定位的城市号
	private String gpsCityName;// gps所定位的城市名

	private LayoutInflater inflater;

	private RelativeLayout loadingLayout;//加载层
	private RelativeLayout reloadLayout;//重新加载
	private RelativeLayout emptyLayout;//没有数据加载
	private LinearLayout progressLayout;// 进度加载层

	private ViewFlipper advertFlipper; // 广告ViewFlip
	private RelativeLayout advertLayout; // 广告View
	private ImageView exitAdverView; // 关闭广告
	private LinearLayout adIndicatorLayout; // 广告指示器
	private ImageView transparentImage; // 对幻灯片的高度屏幕自适应.

	private String movieId;// 电影id
	private String movieName;//电影名

	private CinemaListTask listTask;//影院列表异步加载任务

	private CinemaAdapter cinemaAdapter; // 影院列表代理
	private AdvertListFeed advertFeed; // 广告信息Feed

	/**
	 * Assigned in the instance initializer. It receives what 1 with a GPS address from the
	 * broadcast receiver, and what 100 and then 0 around each location refresh.
	 */
	private Handler addressHandler;//定位地址处理
	private Handler animationHandler = new CinemaAnimationHandler(this);
	
	/**
	 * While true, LocationRefreshTask skips its work. The task sets it to true itself; it can only
	 * be cleared through setRefreshing.
	 */
	private boolean refreshing = false;
	private final int connectTimeout = 5000;
	private final int readTimeout = 5000;

	// 懒加载信息标记位
	private boolean needSubwayLoad = true;
	/**
	 * When true, initCinemaSelector starts a fresh default-mode load, and CinemaListTask shows the
	 * full-screen loading layer. It is cleared only after a load ends with no server error text
	 * and no network failure.
	 */
	private boolean needReload = true;//增加标识
	// 附近影院首次加载后自动刷新一次位置信息
	private boolean needLocationFetch = true;

	private String[] sortNames;
	private String[] sortDropDownNames; // 下拉窗口的排序
	
	private BroadcastReceiver changeReceiver;

	// 电影剧院层模式设置_begin
	private String listType; // 影院模式
	
	/**
	 * The checked item of the mode dialog, and the index used to label cinemaSpText. The constants
	 * below are compared with the position the user picks in that dialog.
	 */
	private int modeIndex = 1; // 影院筛选下标
	private final int modeDefault = 0; // 默认城市
	private final int modeNear = 1; // 附近剧院
	private final int modeOrder = 2; // 可订座剧院
	private final int modeRegion = 3; // 所选城市
	private final int modeSubway = 5; // 地铁剧院
	private final int modeAll = 4; // 全部剧院
	// 电影剧院层模式设置_end

	// 全部剧院模式(Mode)：子部分
	private int allTypeIndex = -1;
	/**
	 * Positions in allTypeNames: choosing 0 requests listType all, and choosing 1 requests book.
	 */
	private final int typeUnselected = 0; // 全部
	private final int typeSelected = 1; // 可预订

	// 剧院地市筛选控制_begin
	private Integer countyIndex = -1;// 区域筛选
	/**
	 * Set from the chosen county and sent as countycode when listType is region.
	 */
	private String countyCode; // 区域筛选id
	/**
	 * Shared by CountyListTask and SubwayListTask. Each sets it in onPreExecute and sets it back
	 * to null whenever it is dismissed, by back press or on completion, so the null checks avoid a
	 * second dismiss.
	 */
	private ProgressDialog progressDialog; // 加载网络数据框
	/**
	 * Starts true and becomes false after the first subway fetch finishes. applySubwayResult shows
	 * the retry dialog on failure only when it is false, so a failure of the first background
	 * preload stays silent.
	 */
	private boolean canShowErrorDialog = true; // 首次加载地铁信息失败时不提示
	// 剧院地市筛选控制_end

	private int specialIndex = 0;// 特殊筛选下标
	/**
	 * Either all or the key sent as specialfield. Any other value makes list requests carry a
	 * third parameter, which fetchCinemas detects by params.length > 2.
	 */
	private String specialFilter = "all";// 特殊筛选
	/**
	 * Positions in specialFilterNames, matched against the index picked in the filter dialog.
	 */
	private final int filterAll = 0; // 筛选全部剧院
	private final int filterPark = 1; // 筛选有停车场的剧院
	private final int filterImax = 2; // 筛选imax厅的剧院
	private final int filterChild = 3; // 筛选儿童剧院的剧院
	private final int filterPairSeat = 4; // 筛选情侣座的剧院
	private final int filterVisaCard = 5; // 筛选银联支付的剧院
	private final int filterPopcorn=6;////筛选有爆米花的剧院
	
	// 剧院排序类型
	private int sortIndex = 1;// 排序下标，默认按距离排序
	/**
	 * Sent as orderField on every list request, and also picks the comparator in sortCinemas. The
	 * value distance also makes the request carry the current coordinates.
	 */
	private String sortOrder = "distance";// 得到点击的排序方式
	/**
	 * Positions in sortDropDownNames and sortNames; sortIndex starts at the distance position.
	 */
	private final int sortTimesIndex = 0; // 热度
	private final int sortDistanceIndex = 1; // 距离
	private final int sortMarkIndex = 2; // 评分
	

	/**
	 * Set by initCinemaSelector when the GPS city code is known and differs from the session's
	 * chosen city. While it is true, picking near mode opens the switch-city prompt instead of
	 * loading.
	 */
	private boolean cityMismatch = false; // true:定位城市与所选城市不一致
	
	public static boolean autoRefresh = true;

	// 供消息处理类访问的方法
	public static ViewFlipper getAdvertFlipper(CinemaFragment fragment) {
		// Static accessors let the separate handler classes, which hold only a CinemaFragment
		// reference, reach private views and state.
		return fragment.advertFlipper;
	}

	public static void showNextAdIndicator(CinemaFragment fragment) {
		fragment.highlightAdIndicator();
	}

	public static TextView getLocationAddressText(CinemaFragment fragment) {
		return fragment.locationAddressText;
	}

	public static boolean setRefreshing(CinemaFragment fragment, boolean refreshing) {
		// Returns the value it stored, so a caller can use the assignment inline.
		fragment.refreshing = refreshing;
		return refreshing;
	}

	public static void startSpin(CinemaFragment fragment) {
		fragment.startLocationSpin();
	}

	public static void stopSpin(CinemaFragment fragment) {
		fragment.stopLocationSpin();
	}
	
	@Override
	protected boolean enableGps() {
		// Reports GPS as enabled to BaseActivity for this screen.
		return true;
	}
	
	/**
	 * 第一次显示处理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 根据屏幕大小选择布局
		if(Constant.largeScreen){
			setContentView(R.layout.cinema_list_layout);
		}else{
			setContentView(R.layout.cinema_list_layout_low);
		}
		
		// Both load flags start true, so the first setupControls call performs the default list
		// load and the subway preload.
		needReload = true;
		needSubwayLoad = true;
		appHelper = ImageLoader.getInstance(getApplicationContext());

		inflater = LayoutInflater.from(this);

		// 读取当前选择的城市
		cityCode = (String) getAppSession().get("city_code");
		// The city code and name are copied from the session here. Later code reads these fields,
		// except for loadHotMovieAdvert and the mismatch check, which read the session again.
		cityName = (String) getAppSession().get("city_name");
		
		//接受电影详情界面发来的广播
		changeReceiver = new BroadcastReceiver() {
			// Every handled action except notice_change resets paging, filters, sort order, the
			// county and subway selections and the cached county feed to their defaults. It then
			// re-reads the city and re-runs the location refresh and control setup, which may
			// reload the list.
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("change_hotmovie".equals(action) || "logout_success".equals(action) || "login_success".equals(action) 
						|| "change_setting_change".equals(action)) { 
					// 电影变更、登录退出或设置变更时重置列表
					loadedCount = 0;
					offset=0;
					countyIndex=-1;
					subwayIndex=-1;
					allTypeIndex=-1;
					specialIndex=0;
					cityMismatch = false;
					// change_hotmovie comes from the near mode's city switch: instead of the default
					// reload, the near list of the switched-to city is loaded below.
					needReload = !"change_hotmovie".equals(action); 
					// Interim value. When needReload is true, initCinemaSelector overwrites it
					// with modeDefault; otherwise the branch below sets modeNear.
					modeIndex = 2;
					specialFilter = "all";
					needSubwayLoad = true; //地铁路线等信息需要刷新
					cinemaAdapter = null;
					countyFeed = null;
					sortIndex=1;
					sortOrder = "distance";
					cityCode = (String) getAppSession().get("city_code");
					cityName = (String) getAppSession().get("city_name");
					if (cinemaFeed != null && cinemaAdapter!=null) { 
						if (cinemaAdapter.getCinemas() != null) {
							cinemaAdapter.getCinemas().clear();
						}
						cinemaAdapter.notifyDataSetChanged();
					}
					// refreshLocationInfo re-reads coordinates and intent extras. setupControls
					// then reloads the string arrays and listeners, and starts the default load
					// only when needReload is true.
					refreshLocationInfo();
					setupControls();
					// Reached only for change_hotmovie. When that broadcast came from the
					// near-mode switch dialog, listType is already near and cityCode has just been
					// re-read as the GPS city, so this loads the first near page of that city.
					if (!needReload) {
						modeIndex = modeNear;
						listTask = new CinemaListTask();
						listTask.execute(new String[]{"" + offset, 10+""});
					}
					titleText.setText("电影院");//改标题
				} else if ("notice_change".equals(action)) {
					// The address is forwarded only while the location bar is visible, and
					// CinemaListTask shows that bar only in near mode.
					if (locationLayout.isShown()) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = intent.getStringExtra("gps_address");
						addressHandler.sendMessage(msg);
					}
				}
			}
		};
		// The receiver registered here is unregistered in onDestroy, so it lives exactly as long
		// as the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_hotmovie");
		filter.addAction("change_setting_change");
		filter.addAction("notice_change");
		filter.addAction("logout_success");
		filter.addAction("login_success");
		registerReceiver(changeReceiver, filter);

		// 初始化Views
		initViews();
		// 设置经纬度和地址信息
		refreshLocationInfo();
		// 设置和安装事件监听器
		setupControls();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Looks up every view field. refreshLocationInfo, setupControls and all later handlers
		// dereference these, so this must run first.
		titleText = (TextView) this.findViewById(R.id.movie_top_title);
		cinemaList = (ListView) this.findViewById(R.id.cinema_list);

		dateSpText = (TextView) this.findViewById(R.id.date_sp);
		cinemaSpText = (TextView) this.findViewById(R.id.cinema_sp);
		sortSpText = (TextView) this.findViewById(R.id.sort_sp);

		cinemaSpLayout = this.findViewById(R.id.cinema_sp_layout);
		dateSpLayout = this.findViewById(R.id.date_sp_layout);
		sortSpLayout = this.findViewById(R.id.sort_sp_layout);

		locationLayout = (LinearLayout) this.findViewById(R.id.movie_cinema_location);
		locationAddressText = (TextView) this.findViewById(R.id.movie_cinema_location_address);
		locationRefreshIcon = (ImageView) this.findViewById(R.id.movie_cinema_location_fresh);

		advertFlipper = (ViewFlipper) this.findViewById(R.id.advert_flipper);
		advertLayout = (RelativeLayout) this.findViewById(R.id.advert_layout);
		exitAdverView = (ImageView) this.findViewById(R.id.exit_adver);
		transparentImage = (ImageView) this.findViewById(R.id.transparent_img);
		this.adIndicatorLayout = (LinearLayout) this.findViewById(R.id.ad_indicator_layout);

		loadingLayout = (RelativeLayout) this.findViewById(R.id.cinema_loading);
		progressLayout = (LinearLayout) this.findViewById(R.id.progress_view_layout);
		reloadLayout = (RelativeLayout) this.findViewById(R.id.click_to_reload);
		// Retries at the current offset. The filter key is appended only when a special filter is
		// active, because fetchCinemas adds specialfield only when there are more than two params.
		reloadLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if("all".equals(specialFilter))
					new CinemaListTask().execute(new String[]{"" + offset,10+""});
				else
					new CinemaListTask().execute(new String[]{"" + offset,10+"",specialFilter});
			}
		});
		emptyLayout=(RelativeLayout)this.findViewById(R.id.cinema_null);
	}

	 /**
     * 开始旋转
     */
    private void startLocationSpin() {
        // The rotation animation is loaded on first use and reused afterwards. The linear
        // interpolator keeps the spin at a constant speed.
        if (rotateAnimation == null) {
    		rotateAnimation = (Animation)AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
    		rotateInterpolator = new LinearInterpolator();
    		rotateAnimation.setInterpolator(rotateInterpolator);
        }
        locationRefreshIcon.startAnimation(rotateAnimation);
    }

    /**
     * stop arrow spin
     */
    private void stopLocationSpin() {
        // Clearing the icon's animation stops the spin that startLocationSpin began.
        locationRefreshIcon.clearAnimation();
    }


	/**
	 * Runs from onCreate and again on each reset broadcast. It reloads the resource arrays,
	 * re-runs the subway check and the mode selector, and re-installs every click, tap and scroll
	 * listener.
	 */
	private void setupControls() {		 
		titleText.setText("电影院");
		
		// The arrays are reloaded on each call, so a subway entry removed for an earlier city
		// comes back before the check below runs again.
		cinemaModeNames = getResources().getStringArray(R.array.cinema);									// 得到影院模式名称
		specialFilterNames = getResources().getStringArray(R.array.special_filter);							// 得到影院特色筛选选项
		allTypeNames = getResources().getStringArray(R.array.all_type_list);								// 得到全部剧院子名称
		// Uses the subway cache first. When the cached feed for this city has no lines, the subway
		// entry is removed from the mode list. Without a cache entry the full list stays and the
		// silent preload starts.
		if (needSubwayLoad) {																				// 如果需要加载地铁信息
			ErrorCode<SubWayFeed> cachedFeed = getCachedSubways(cityCode);
			if (cachedFeed.isSuccess()) {
				this.subWayFeed = cachedFeed.getRetval();
				if (subWayFeed == null || subWayFeed.getSubWayList() == null || subWayFeed.getSubWayList().size() == 0) {	//地铁剧院列表为空,去掉地铁模式
					this.cinemaModeNames = getResources().getStringArray(R.array.cinema_exclude_subway);
				}
			} else {
				// With no cache entry the fetch runs in the background. Its result handler drops
				// subway from the mode names if the city has no lines, and caches the feed
				// otherwise.
				new SubwayListTask().execute(new String[0]);
			}
		}

		// 电影剧院层模式设置_begin
		initCinemaSelector();
		// 电影剧院层模式设置_end
		
		
		// 特色筛选
		dateSpText.setText("特色筛选");
		// Each choice follows the same steps: skip if that filter is already active, empty the
		// current rows, reset paging to 0, and start page 0 with the filter key as the third
		// parameter. The key reaches the request through params, so updating specialFilter after
		// execute is enough for later loads.
		dateSpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CinemaFragment.this)
				.setSingleChoiceItems(specialFilterNames, specialIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the already-active check, so the dialog reopens with the
						// last picked item checked even when no reload happened.
						specialIndex = which;
						switch (which) {
						case filterAll:
							if (!"all".equals(specialFilter)) {
								// Rows are emptied only when both a feed and an adapter exist.
								// Clearing the adapter's own list and notifying blanks the screen
								// before the new page arrives.
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+""});
								dateSpText.setText("特色筛选");
								specialFilter = "all";
							}
							break;
						case filterPark:
							if (!"park".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								dateSpText.setText(specialFilterNames[which]);
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","park"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "park";
							}
							break;
						case filterImax:
							if (!"imax".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","imax"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "imax";
							}
							break;
						case filterChild:
							if (!"child".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","child"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "child";
							}
							break;
						case filterPairSeat:
							if (!"pairseat".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","pairseat"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "pairseat";
							}
							break;
						case filterVisaCard:
							if (!"visacard".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","visacard"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "visacard";
							}
							break;
						case filterPopcorn:
							if (!"popcorn".equals(specialFilter)) {
								if (cinemaFeed != null && cinemaAdapter!=null) { 
									if (cinemaAdapter.getCinemas() != null) {
										cinemaAdapter.getCinemas().clear();
									}
									cinemaAdapter.notifyDataSetChanged();
								}
								listTask = new CinemaListTask();
								loadedCount =0;
								offset = 0;
								listTask.execute(new String[]{"" + offset, pageSize+"","popcorn"});
								dateSpText.setText(specialFilterNames[which]);
								specialFilter = "popcorn";
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
				}
			}).setTitle("特色筛选").create().show();
			}
		});

		// 影院选中事件监听器
		cinemaList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a movieId, the tap opens the showtime screen for that movie; otherwise it
				// opens the cinema details, titled with the cinema name. Both get movieId,
				// movieName and the Cinema, and they get filterType only when a special filter is
				// active.
				Cinema cinemaModel = (Cinema) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				if(StringUtils.isNotBlank(movieId)) { 
					intent.setClass(CinemaFragment.this,
							MoviePlayActivity.class);
				} else {
					intent = new Intent(CinemaFragment.this,
							CinemaDetailActivity.class);
					intent.putExtra("topTitle", cinemaModel.cinemaName);
				}
				if(!specialFilter.equals("all")) {
					intent.putExtra("filterType", specialFilter);
				}				
				intent.putExtra("movieId", movieId);
				intent.putExtra("movieName", movieName);
				intent.putExtra("cinemaModel", cinemaModel);
				startActivity(intent);
			}
		});
		
		// 影院滑动列表事件监听器
		cinemaList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging applies only to the all, book and default list types, and only when
				// scrolling stops with the last row visible while hasMore holds.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE& view.getLastVisiblePosition() == view.getCount() - 1
						&& hasMore &&("all".equals(listType)||"book".equals(listType)||"default".equals(listType))) {
					System.out.println(offset+"-"+pageSize+"-"+loadedCount);
					// Only a full previous page passes this check. Example: after two full pages,
					// offset is 10 and loadedCount is 20, so 10 + 10 == 20 and offset moves to 20.
					// Until that page arrives, 20 + 10 != 20, so repeated scrolls cannot request
					// it twice.
					if(offset+pageSize==loadedCount) {
						offset = loadedCount;
						// The paging footer is hidden again by applyCinemaFeed's load-more branch,
						// or by the failure branch of onPostExecute.
						progressLayout.setVisibility(View.VISIBLE);
						if("all".equals(specialFilter))
							new CinemaListTask().execute(new String[]{"" + offset,pageSize+""});
						else
							new CinemaListTask().execute(new String[]{"" + offset,pageSize+"",specialFilter});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});


		// 剧院排序按钮信息
		sortNames=getResources().getStringArray(R.array.sort);   // 排序的名称
		// sortNames labels the sort button and sortDropDownNames fills its dialog; both are
		// indexed by sortIndex.
		sortDropDownNames=getResources().getStringArray(R.array.sort_drop_down);
		
		sortSpText.setText(sortNames[sortIndex]);
		sortSpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option does nothing when no adapter exists yet or when it is already the
				// active order. Otherwise paging resets, the rows are emptied, and page 0 is
				// requested with the new orderField. Outside default mode, applyCinemaFeed also
				// sorts each page locally with the matching comparator.
				AlertDialog.Builder d = new AlertDialog.Builder(CinemaFragment.this);
				d.setTitle("选择排序");
				d.setSingleChoiceItems(sortDropDownNames, sortIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The index and label change before the checks, so they update
								// even when the option then skips the reload.
								sortIndex = which;
								sortSpText.setText(sortNames[sortIndex]);
								switch (which) {
								case sortTimesIndex:// 热度
									if (cinemaAdapter == null) {
										dialog.dismiss();
										return;
									}
									if ("clickedtimes".equals(sortOrder)) {
										dialog.dismiss();
										return;
									} else {
										sortOrder="clickedtimes";
										offset=0;
										loadedCount=0;
										cinemaAdapter.getCinemas().clear();
										cinemaAdapter.notifyDataSetChanged();
										if(specialFilter.equals("all"))
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+""});
										else
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+"",specialFilter});

									}
									break;
								case sortDistanceIndex:// 距离
									if (cinemaAdapter == null) {
										dialog.dismiss();
										return;
									}
									if ("distance".equals(sortOrder)) {
										dialog.dismiss();
										return;
									} else {
										sortOrder="distance";
										offset=0;
										loadedCount=0;
										cinemaAdapter.getCinemas().clear();
										cinemaAdapter.notifyDataSetChanged();
										if(specialFilter.equals("all"))
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+""});
										else
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+"",specialFilter});

									}
									break;
								case sortMarkIndex:// 评分		
									if (cinemaAdapter == null) {
										dialog.dismiss();
										return;
									}
									if ("mark".equals(sortOrder)) {
										dialog.dismiss();
										return;
									} else {
										sortOrder="mark";
										offset=0;
										loadedCount=0;
										cinemaAdapter.getCinemas().clear();
										cinemaAdapter.notifyDataSetChanged();
										if(specialFilter.equals("all"))
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+""});
										else
											new CinemaListTask().execute(new String[]{"" + offset,pageSize+"",specialFilter});
									}
									break;
								}
								dialog.dismiss();
							}
						});
				d.create().show();
			}
		});
		
		// 定位信息点击更新事件
		locationLayout.setOnClickListener(new OnClickListener() {
			// Tapping the location bar starts a manual location refresh, subject to the refreshing
			// guard.
			@Override
			public void onClick(View v) {
				new LocationRefreshTask().execute(new Void[0]);
			}
		});
		
	}

		
	/**
	 * 电影剧院显示方式
	 * 点击要设置的listType
	 */
	private void initCinemaSelector() {
		// 需要重载数据
		if (true == needReload) {
			// A pending reload always restarts in default mode from offset 0, whatever mode was
			// active before.
			listTask = new CinemaListTask();
			loadedCount = 0;
			offset = 0;
			gpsCityName = (String) getAppSession().get("gps_cityname");
			gpsCityCode = (String) getAppSession().get("gps_citycode");
			//若gps定位获得的城市号存在,并且与用户选择城市号不一致，则为城市不匹配
			if (StringUtils.isNotBlank(gpsCityCode) && !gpsCityCode.equals((String)getAppSession().get("city_code"))) {
				// The flag is only ever set here and cleared elsewhere. A blank GPS city code
				// leaves it unchanged.
				cityMismatch = true;
			}
			// 重新加载时使用默认模式
			listType="default";
			// Default mode sends coordinates and paging parameters but no type parameter.
			modeIndex = modeDefault;
			listTask.execute(new String[]{"" + offset, 10+""});
			cinemaSpText.setText(cinemaModeNames[modeIndex]);
		}
		cinemaSpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(CinemaFragment.this)
						.setSingleChoiceItems(  cinemaModeNames, modeIndex, new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, int which) {
												switch (which) {
												// 默认城市
												case modeDefault:
													// Picking the active mode breaks out and only closes
													// the dialog; no reload happens.
													if (modeIndex == modeDefault) {
														break;
													}
													if (null != cinemaAdapter
															&& null != cinemaAdapter.getCinemas()) {
														cinemaAdapter.getCinemas().clear();
														cinemaAdapter.notifyDataSetChanged();
													}
													listTask = new CinemaListTask();
													loadedCount =0;
													offset = 0;
													listType = "default";
													if (specialFilter.equals("all"))
														listTask.execute(new String[]{"" + offset, 10+""});
													else
														listTask.execute(new String[]{"" + offset, 10+"",specialFilter});
													modeIndex = modeDefault;
													cinemaSpText.setText(cinemaModeNames[which]);
													break;
												//附近影院	
												case modeNear:
													if (modeIndex == modeNear) {
														break;
													}
													// 选择城市为非gps选择城市，剧院列表不是gps选择城市列表
													if (true == cityMismatch) {
														// Near mode needs the GPS city. Switch stores
														// gpsCityCode and gpsCityName in the session, sets
														// listType to near and broadcasts change_hotmovie,
														// and the receiver then reloads the near list for
														// that city. The return skips the final dismiss, so
														// the mode dialog stays open when cancel is pressed.
														String msg = "您选择的城市是" + cityName + "，如需使用附近功能，请切换到当前所在城市" + gpsCityName;
														new AlertDialog.Builder(CinemaFragment.this)
																.setMessage(msg).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
																.setNegativeButton("切换", new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface switchDialog,int whichButton) {
																		loadedCount =0;
																		offset = 0;
																		listType = "near";
																		cityCode=gpsCityCode;
																		modeIndex = modeNear;
																		cinemaSpText.setText(cinemaModeNames[modeIndex]);
																		//将标志位置为false
																		cityMismatch = false;
																		if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
																			cinemaAdapter.getCinemas().clear();
																			cinemaAdapter.notifyDataSetChanged();
																		}

																		// 切换到定位城市，通知刷新热映电影列表
																		getAppSession().put("city_code", gpsCityCode);
																		getAppSession().put("city_name", gpsCityName);
																		Intent intent=new Intent().setAction("change_hotmovie");
																		CinemaFragment.this.sendBroadcast(intent);
																			dialog.dismiss();
																		}
																	}).setPositiveButton("取消",
																			new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface cancelDialog,int whichButton) {
																				}
																			}).create().show();
														return;
													} else {
														if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
															cinemaAdapter.getCinemas().clear();
															cinemaAdapter.notifyDataSetChanged();
														}
														listTask = new CinemaListTask();
														loadedCount =0;
														offset = 0;
														listType = "near";
														if (specialFilter.equals("all"))
														     listTask.execute(new String[]{"" + offset,  10+""});
														else
															listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
														modeIndex = modeNear;
														cinemaSpText.setText(cinemaModeNames[which]);
													}
													break;
												// 可订座剧院	
												case modeOrder:
													// The task object is created before the login check,
													// but it is executed only in the logged-in branch.
													if (modeIndex == modeOrder) {
														break;
													}
													listTask = new CinemaListTask();
													if(isLogin()) {																					//如果已经登录
														listType = "order";
														loadedCount =0;
														offset = 0;
														if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
															cinemaAdapter.getCinemas().clear();
															cinemaAdapter.notifyDataSetChanged();
														}
														if (specialFilter.equals("all"))
															listTask.execute(new String[]{"" + offset,  10+""});
														else
															listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
														modeIndex = modeOrder;
														cinemaSpText.setText(cinemaModeNames[which]);
														break;
													} else {
														// 未登录，则跳转登录
														Intent intent = new Intent(CinemaFragment.this, LoginActivity.class);
														// Request code 1 is matched in onActivityResult,
														// which loads the order list when the login screen
														// returns result code 10.
														startActivityForResult(	intent, 1);
													}
													break;
												// 所选城市剧院	
												case modeRegion:
													// 获得地市码表缓存信息并选择分区
													ErrorCode<CountyFeed> cachedFeed = getCachedCounties(cityCode);
													// A cache hit opens the county picker at once. A
													// miss fetches counties, and CountyListTask opens
													// the picker after a successful load.
													if (cachedFeed.isSuccess()) {
														countyFeed = cachedFeed.getRetval();
														showCityPicker();
													} else {
														new CountyListTask().execute(new String[]{cityCode});
													}
													break;
												// 地铁剧院		
												case modeSubway:
													// 获得地铁线路信息
													ErrorCode<SubWayFeed> cachedSubwayFeed = getCachedSubways(cityCode);
													// A cache hit opens the subway picker at once. On a
													// miss, applySubwayResult opens the picker only when
													// the background preload has already finished, that
													// is, when needSubwayLoad is false.
													if (cachedSubwayFeed.isSuccess()) {
														subWayFeed = cachedSubwayFeed.getRetval();
														showSubwayPicker();
													} else {
														new SubwayListTask().execute(new String[0]);
													}
													break;
												// 全部剧院
												case modeAll:
													// The sub-dialog decides between the all and book
													// list types, and it loads only if the type changes.
													showAllTypePicker();
													break;
												}
												dialog.dismiss();
										}
									}).setTitle("选择影院").create().show();
				}
		});
	}

	/**
	 * 设置经纬度,读取电影信息并加载广告
	 */
	private void refreshLocationInfo() {
		// Takes the last GPS fix from the session when one exists, and otherwise keeps the
		// previous coordinates.
		BDLocation loc = (BDLocation)getAppSession().get("gps_cur_location");
		if (null != loc) {
			longitude = loc.getLongitude();
			latitude = loc.getLatitude();
		} 
		
		// 电影id及名称获取
		Intent intent=getIntent();
		// A movieId from the launching intent turns the screen into cinema selection for that
		// movie: it changes the title and the tap target, and adds movieid to list requests.
		movieId = intent.getStringExtra("movieId");
		movieName = intent.getStringExtra("movieName");
		
		if(StringUtils.isNotBlank(movieId)) { 
			titleText.setText(R.string.top_title_selectcinema);
		}
		// 加载广告
		loadHotMovieAdvert();
	}

	/**
	 * 缓存剧院信息
	 * @param feed
	 * @param cinemaListKey
	 */
	private void cacheCinemaFeed(CinemaFeed feed, String cinemaListKey) {
		// Stores feed.deepCopy() under the key only if the key is absent, so the first write for a
		// key wins. If deepCopy throws, nothing is stored. The cache object is always put back, so
		// a newly created one is registered in the session.
		CinemaListCache listCache = (CinemaListCache) getAppSession().get(CalrevexApp.allCinemaListActivity);
		if (null == listCache) {
			listCache = new CinemaListCache();
		}
		if (!listCache.cinemaListMap.containsKey(cinemaListKey)) {
			try {
				listCache.cinemaListMap.put(cinemaListKey, (CinemaFeed) feed.deepCopy());
			} catch (Exception e) {
			}
		}
		
		getAppSession().put(CalrevexApp.allCinemaListActivity, listCache);
	}

	/**
	 * Fails when the session has no county cache, no entry for the city, or a null entry. Only a
	 * stored non-null feed counts as success, and callers check just isSuccess, not the empty
	 * message.
	 */
	private ErrorCode<CountyFeed> getCachedCounties(String cityCode) {
		CinemaCountyListCache cachedCountyFeed = (CinemaCountyListCache)getAppSession().get(CalrevexApp.cinemaCountyCodeList);
		if (null == cachedCountyFeed) {
			return ErrorCode.getFailure("");
		} else if (!cachedCountyFeed.cinemaCountyMap.containsKey(cityCode)) {
			return ErrorCode.getFailure("");
		} else {
			CountyFeed countyFeed = cachedCountyFeed.cinemaCountyMap.get(cityCode);
			if (null == countyFeed) {
				return ErrorCode.getFailure("");
			} else {
				return ErrorCode.getSuccessReturn(countyFeed);
			}
		}
	}

	/**
	 * 缓存地市信息
	 * @param feed
	 * @param cityCode
	 */
	private void cacheCountyFeed(CountyFeed feed, String cityCode) {
		// The first write for a city wins, and the feed object itself is stored. The cache is put
		// back so a newly created one is registered in the session.
		CinemaCountyListCache listCache = (CinemaCountyListCache) getAppSession().get(CalrevexApp.cinemaCountyCodeList);
		if (null == listCache) {
			listCache = new CinemaCountyListCache();
		}
		if (!listCache.cinemaCountyMap.containsKey(cityCode)) {
			listCache.cinemaCountyMap.put(cityCode, feed);
		}
		getAppSession().put(CalrevexApp.cinemaCountyCodeList, listCache);
	}

	/**
	 * 返回键不做处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are not passed to the superclass here; all other keys are.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void reDo(int requestCode) {
		// The request codes match the ids the tasks pass to showDialog on failure: 1 refetches the
		// cinema list at the current offset, 2 the subway list and 3 the county list.
		switch (requestCode) {
		case 1:
			listTask = new CinemaListTask();
			if (specialFilter.equals("all"))
				 listTask.execute(new String[]{"" + offset,  10+""});
			else
				listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
			break;
		case 2:
			new SubwayListTask().execute(new String[0]);
			break;
		case 3:
			new CountyListTask().execute(new String[]{cityCode});
			break;
		}
	}

	/**
	 * Modes outside all, book and default replace the adapter with one that wraps the feed's own
	 * list. The paged modes append on later pages or build a new adapter on page 0, reorder
	 * locally except in default mode, and cache the feed.
	 */
	private void applyCinemaFeed() {
		reloadLayout.setVisibility(View.GONE);
		// The empty layer appears only when this response has no rows and nothing is already
		// listed, so an empty later page keeps the existing rows.
		if(cinemaFeed.getCinemaList().size()==0&& (cinemaAdapter == null || cinemaAdapter.getCount()==0))
			emptyLayout.setVisibility(View.VISIBLE);
		if (!"all".equals(listType)&&!"book".equals(listType)&&!"default".equals(listType)) {
			cinemaAdapter = new CinemaAdapter(cinemaFeed.getCinemaList());
			cinemaList.setAdapter(cinemaAdapter);
			
			//如果为附近影院变为空，则提示改为全部影院
			if ("near".equals(listType)&&cinemaFeed.getCinemaList().size()==0) {
				// An empty near list offers to switch to the all type. Confirming sets the mode
				// and label to all and loads page 0, but it does not clear the adapter first.
				new AlertDialog.Builder(CinemaFragment.this).setMessage(cinemaFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle(
					"温馨提示").setMessage("您附近暂时没有相关影院\n切换到全部影院吗？")
					.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							listType = "all";
							offset = 0;
							loadedCount =0;
							modeIndex = modeAll;
							allTypeIndex = 0;
							cinemaSpText.setText(allTypeNames[allTypeIndex]);
							if (specialFilter.equals("all"))
								 new CinemaListTask().execute(new String[]{"" + offset,  10+""});
							else
								new CinemaListTask().execute(new String[]{"" + offset,  10+"",specialFilter});
						}
					}).setPositiveButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
			}
		} else {
			// A page shorter than 10 ends paging. Example: loadedCount 20 plus a page of 4 gives
			// 24 and sets hasMore to false, so the scroll check never fires again until a new load
			// resets it.
			if(cinemaFeed == null || cinemaFeed.getCinemaCount()<10){//如果小于10，记录拒绝再读
				hasMore = false;
			}
			loadedCount +=cinemaFeed.getCinemaCount();
			if (offset > 0) {// 加载更多的情况
				progressLayout.setVisibility(View.GONE);
				if("default".equals(listType)) { 
					cinemaAdapter.getCinemas().addAll(cinemaFeed.getCinemaList());
				} else { 
					// Only the new page is sorted before it is appended, so the order holds within
					// each page, not across the whole list.
					cinemaAdapter.getCinemas().addAll(sortCinemas(cinemaFeed.getCinemaList()));
				}
				cinemaAdapter.notifyDataSetChanged();
			} else {// 初始加载的情况
				// The page is copied into a new list, so the adapter's list and the feed's list
				// are separate objects. Later appends and clears then do not touch the feed that
				// is cached below.
				List<Cinema> cinemaDatas = new ArrayList<Cinema>();
				cinemaDatas.addAll(cinemaFeed.getCinemaList());
				if("default".equals(listType)) { 
					cinemaAdapter = new CinemaAdapter(cinemaDatas);
				} else { 
					cinemaAdapter = new CinemaAdapter(sortCinemas(cinemaDatas));
				}
				cinemaList.setAdapter(cinemaAdapter);
			}
			// The key is movieId + cityCode, so a null movieId contributes the text null to the
			// key.
			this.cacheCinemaFeed(cinemaFeed, movieId+cityCode);
		}
	}
	
	/**
	 * 影院列表适配器
	 *
	 */
	private class CinemaAdapter extends BaseAdapter {
		/**
		 * 剧院列表
		 */
		private List<Cinema> cinemas;
		/**
		 * 剧院视图层
		 */
		private CinemaViewHolder holder;
		/**
		 * Scratch reference to the current row's cinema, reassigned on every getView call.
		 */
		private Cinema cinema;

		/**
		 * Wraps the given list without copying it. Callers clear or extend it through getCinemas
		 * and then call notifyDataSetChanged.
		 */
		public CinemaAdapter(List<Cinema> cinemas) {
			this.cinemas = cinemas;
		}

		public List<Cinema> getCinemas() {
			return this.cinemas;
		}

		@Override
		public int getCount() {
			return cinemas.size();
		}

		@Override
		public Object getItem(int position) {
			return cinemas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so an id only has meaning for the current list
			// contents.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
			// holder with all child views looked up once.
			final int pos = position;
			if (null != convertView) {
				holder = (CinemaViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.movie_cinema_item_layout, null);
				holder = new CinemaViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.cinema_item_name);
				holder.scoreView = (ScoreView) convertView.findViewById(R.id.cinema_item_score);
				holder.addressText = (TextView) convertView.findViewById(R.id.cinema_item_address);
				holder.distanceText = (TextView) convertView.findViewById(R.id.cinema_item_distance);
				holder.buyIcon = (ImageView) convertView.findViewById(R.id.cinema_item_buy);
				holder.footIcon = (ImageView) convertView.findViewById(R.id.cinema_item_foot);
				holder.otherInfoText = (TextView) convertView.findViewById(R.id.cinema_item_other_info);
				holder.distanceLayout = (LinearLayout)convertView.findViewById(R.id.ll_add_distance);
				holder.goodsIcon=(ImageView)convertView.findViewById(R.id.cinema_item_goods);
				convertView.setTag(holder);
			}
			

			cinema = cinemas.get(pos);
			holder.nameText.setText(cinema.cinemaName);

			holder.scoreView.setText(cinema.score);
			holder.addressText.setText(cinema.address);

			
			// With no GPS fix in the session, the distance area is made invisible, which keeps its
			// space in the row. The distance is still computed below, from the latitude and
			// longitude fields.
			Object locObj=getAppSession().get("gps_cur_location");
			holder.distanceLayout.setVisibility(View.VISIBLE);
			if (null==locObj) {
				holder.distanceLayout.setVisibility(View.INVISIBLE);
			}
			// 记录距离供排序使用
			cinema.distance = Float.parseFloat(formatDistance(latitude, longitude,
					cinema.pointY.doubleValue(), cinema.pointX.doubleValue()));
			// The cinema's pointY is passed as latitude and pointX as longitude. Under 1 km, the
			// km value is multiplied by 1000 and cut at the decimal point: 0.4 becomes 400.0 and
			// shows as 400m. At 100 km or more the row shows >100km; otherwise it shows the
			// one-decimal text, such as 3.7km.
			if (Float.parseFloat(formatDistance(latitude, longitude, cinema.pointY.doubleValue(), cinema.pointX.doubleValue()))< 1f) {
				int index = (""+Float.parseFloat(formatDistance(latitude, longitude, cinema.pointY.doubleValue(), cinema.pointX.doubleValue()))*1000).indexOf(".");
				String distance = (""+Float.parseFloat(formatDistance(latitude, longitude, cinema.pointY.doubleValue(), cinema.pointX.doubleValue()))*1000).substring(0, index);
				holder.distanceText.setText(distance+ "m");
			} else if(Float.parseFloat(formatDistance(latitude, longitude, cinema.pointY.doubleValue(), cinema.pointX.doubleValue()))>=100) {
				holder.distanceText.setText(">100km");
			}else {
				holder.distanceText.setText(formatDistance(latitude, longitude, cinema.pointY.doubleValue(), cinema.pointX.doubleValue()) + "km");
			}
			

			// Only the exact text 1 shows the buy icon.
			if("1".equals(cinema.booking)) { 
				holder.buyIcon.setVisibility(View.VISIBLE);
			} else { 
				holder.buyIcon.setVisibility(View.INVISIBLE);
			}
			
			StringBuffer moreInfo = new StringBuffer();
			if(StringUtils.isNotBlank(cinema.playmoviecount)) { 
				moreInfo.append("上映" + cinema.playmoviecount + "部");
				moreInfo.append(" ");
			}
			if(StringUtils.isNotBlank(cinema.playitemcount)) {
				moreInfo.append("剩余" + cinema.playitemcount + "场");
			}
			if(StringUtils.isNotBlank(cinema.priceinfo)) { 
				if(StringUtils.isNotBlank(cinema.playitemcount)) { 
					moreInfo.append("/");
				}
				moreInfo.append("￥" + cinema.priceinfo);
			}
					// The extra info line shows countdes alone, and it is hidden when that text is
					// blank.
					if(StringUtils.isBlank(cinema.countdes)) {
						holder.otherInfoText.setVisibility(View.INVISIBLE);
					} else {
						holder.otherInfoText.setVisibility(View.VISIBLE);
						holder.otherInfoText.setText(cinema.countdes);
					}
			// The footprint icon shows when hasBeenTo contains the character 1 anywhere.
			if(StringUtils.isBlank(cinema.hasBeenTo) || !cinema.hasBeenTo.contains("1")) {
				holder.footIcon.setVisibility(View.GONE);
			} else {
				holder.footIcon.setVisibility(View.VISIBLE);
			}
			// The popcorn icon follows the same containment rule, using the popcorn field.
			if(StringUtils.isNotBlank(cinema.popcorn)&&cinema.popcorn.contains("1"))
			{
				holder.goodsIcon.setVisibility(View.VISIBLE);
			}
			else
				holder.goodsIcon.setVisibility(View.GONE);
				return convertView;
		}
	}

	/**
	 * 影院加载任务
	 * 
	 */
	private class CinemaListTask extends MyAsyncTask {
		/**
		 * Params are {from, maxnum} or {from, maxnum, specialfield}. In subway mode the first
		 * element holds the subway id, and fetchCinemas does not send it as from.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return this.fetchCinemas((String[]) params);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// hasMore is reset so that each new load, including a re-sort or a filter change, can
			// page again.
			hasMore = true;
			emptyLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			// The full loading layer is skipped only when rows are already listed and no reload is
			// pending, which is the load-more case. Loads that first cleared the rows show it
			// again.
			if (null != cinemaList.getAdapter()
					&& cinemaList.getAdapter().getCount() != 0
					&& !needReload
					) {
				loadingLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			// 仅附近影院显示顶部定位位置
			if ("near".equals(listType)) {
				locationLayout.setVisibility(View.VISIBLE);
			}else{
				locationLayout.setVisibility(View.GONE);
			}
			
		}

		/**
		 * Builds the parameters for the current listType and sends the request. The parsed feed is
		 * left in cinemaFeed. Returns 1 on success, and -2 when the call throws IOException or
		 * cinemaFeed is still null afterwards.
		 */
		protected Integer fetchCinemas(String... params) {
			HashMap<String, String> addParams = new HashMap<String, String>();
			addParams.put("key", "app_key_placeholder");
			addParams.put("encryptCode", StringUtils.md5("app_key_placeholder" + "app_secret_placeholder"));
			// 登录状态下传递memberEncode
			if (isLogin()) {
				// memberEncode is sent only while logged in, and it is read from the session.
				addParams.put("memberEncode", (String) getAppSession().get("memberEncode"));
			}
			// A blank listType is treated as default: the request sends from, maxnum and
			// coordinates, using the session GPS fix or fixed fallback coordinates.
			if(StringUtils.isBlank(listType)||"default".equals(listType)) { 
				// 获取经纬度信息
				BDLocation loc = (BDLocation) getAppSession().get("gps_cur_location");
				if (null != loc) { 
					longitude = loc.getLongitude();
					latitude = loc.getLatitude();
				} else { 
					longitude = 121.47494494915009;
					latitude = 31.234914894041356;
				}
				addParams.put("from", params[0]);
				addParams.put("maxnum", params[1]);
				addParams.put("pointx", "" + String.valueOf(longitude));
				addParams.put("pointy", "" + String.valueOf(latitude));				
			} else {  
				// 加入影院类型信息
				addParams.put("type", listType);
				// 附近影院
				if ("near".equals(listType)) {  
					// Near mode always sends coordinates, from the session fix or the same
					// fallback values.
					BDLocation loc = (BDLocation) getAppSession().get("gps_cur_location");
					if (null != loc) { 
						longitude = loc.getLongitude();
						latitude = loc.getLatitude();
					} else { 
						longitude = 121.47494494915009;
						latitude = 31.234914894041356;
					}
					addParams.put("pointx", "" + String.valueOf(longitude));
					addParams.put("pointy", "" + String.valueOf(latitude));
				}
				if ("region".equals(listType)) {
					addParams.put("countycode", countyCode);
				}
				// from and maxnum are sent only for all and book; near, region, subway and order
				// requests carry neither.
				if ("all".equals(listType)||"book".equals(listType)) {
					addParams.put("from", params[0]);
				}
				if ("all".equals(listType)||"book".equals(listType)) {
					addParams.put("maxnum", params[1]);
				}
				if ("subway".equals(listType)) {
					addParams.put("subwayid", selectedSubwayId);
				}
				// The orderField put here is later replaced with sortOrder, because a HashMap put
				// on an existing key overwrites it.
				if("all".equals(listType)) { 
					// 全部影院
					addParams.put("pointx", "" + String.valueOf(longitude));
					addParams.put("pointy", "" + String.valueOf(latitude));
					addParams.put("orderField", "distance");
				}
			}
			addParams.put("citycode", cityCode);
			if(StringUtils.isNotBlank(movieId)) {
				addParams.put("movieid", movieId);
			}
			// 特色筛选
			if (params.length>2) {
				// The third param, when present, is sent as specialfield.
				addParams.put("specialfield", params[2]);	
			}
			// When sortOrder is distance, the block that follows refreshes the coordinates and
			// overwrites any pointx and pointy set above.
			addParams.put("orderField", sortOrder);
			if(sortOrder.equals("distance")){
				BDLocation loc = (BDLocation) getAppSession().get("gps_cur_location");
				if (null != loc) { 
					longitude = loc.getLongitude();
					latitude = loc.getLatitude();
				} else { 
					longitude = 121.47494494915009;
					latitude = 31.234914894041356;
				}
				addParams.put("pointx", "" + String.valueOf(longitude));
				addParams.put("pointy", "" + String.valueOf(latitude));
			}
			addParams.put("method", "com.calrevex.mobile.cinema.cinemaList");
			addParams.put("version", "1.0");
			addParams.put("appVersion", (String) getAppSession().get("version"));
			// The map returned by CommHttpClientUtil.ParserParamsAPI2 replaces the built one, and
			// that returned map is what gets sent.
			addParams=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(addParams);
			// A null cinemaFeed after the request is turned into an IOException, so a response
			// that never parsed takes the same -2 path as a network error.
			try { 
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaListUrl, (HashMap<String, String>) addParams, null,
					new OnResponseReceivedListener() {
						@Override
						public void onResponseReceived(InputStream in,
								int responseCode) {
							if (null != in) {
								FeedParser parser = new FeedParser();
								cinemaFeed = (CinemaFeed) parser.parseFeed(7, in);
							}
						}
					},1);
				if (null == cinemaFeed) { 
					throw new IOException();
				}
			} catch (IOException e) { 
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		/**
		 * A server error text wins over the result and only shows a message. A -2 result shows
		 * dialog 1, shows the retry layer when nothing is listed, and hides the paging footer.
		 * Otherwise the feed is applied, the first near load also starts a location refresh, and
		 * needReload is cleared.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			if (cinemaFeed != null && StringUtils.isNotBlank(cinemaFeed.error)) {
				new AlertDialog.Builder(CinemaFragment.this).setMessage(cinemaFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle(
						"提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
						}
					}).create().show();
			} else if (result==-2) {
				showDialog(1);
				if (cinemaAdapter==null || cinemaAdapter.getCount() <= 0) {
					reloadLayout.setVisibility(View.VISIBLE);
				}
				progressLayout.setVisibility(View.GONE);
			} else {
				if (result==1) {
					// needLocationFetch limits the automatic location refresh to the first
					// successful near load.
					if ("near".equals(listType)&&needLocationFetch) {// 影院为附近影院
						new LocationRefreshTask().execute(new Void[0]);
						needLocationFetch =false;
					}
					applyCinemaFeed();
				}
				needReload = false;
			}
		}
	}

	/**
	 * 地市码表加载任务
	 * 
	 */
	private class CountyListTask extends MyAsyncTask {
		/**
		 * County names for the selected city, fetched while a modal progress dialog is shown.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return this.fetchCounties((String[]) params);
		}

		/**
		 * A back key release dismisses the dialog, but it does not cancel the task, whose result
		 * handling still runs.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CinemaFragment.this, getString(R.string.load_title), getString(R.string.load_message));
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					return false;
				}
			});
			super.onPreExecute();
		}

		/**
		 * The params are ignored; the request uses the cityCode field. Returns -2 on IOException
		 * or when no county feed was parsed.
		 */
		protected Integer fetchCounties(String... params) {
			HashMap<String, String> addParams = new HashMap<String, String>();
			addParams.put("key", "app_key_placeholder");
			addParams.put("encryptCode", StringUtils.md5("app_key_placeholder" + "app_secret_placeholder"));
			addParams.put("citycode", cityCode);
			addParams.put("method", "com.calrevex.mobile.area.countyList");
			addParams.put("version", "1.0");
			addParams.put("appVersion", (String) getAppSession().get("version"));
			addParams=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(addParams);
			try { 
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.countyUrl, (HashMap<String, String>) addParams, null,
								new OnResponseReceivedListener() {
									@Override
									public void onResponseReceived(InputStream in, int responseCode) {
										if (null != in) {
											FeedParser parser = new FeedParser();
											countyFeed = (CountyFeed) parser.parseFeed(8, in);
										}
									}
								},1);
				if (null == countyFeed) { 
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * Counties present are cached under cityCode and the picker opens. A server error text
		 * shows a toast. A feed with neither counties nor error text shows retry dialog 3, the
		 * same as a network failure.
		 */
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result==-2) {
				showDialog(3);
			} else if (result==1) {
				if (null != countyFeed && null != countyFeed.getAllCounty() && countyFeed.getAllCounty().size() > 0) {
					cacheCountyFeed(countyFeed, cityCode);
					showCityPicker();
				} else if (null != countyFeed
						&& StringUtils.isNotBlank(countyFeed.error)) {
					// 错误码
					showToast(countyFeed.error);
				} else {
					showDialog(3);
				}
			}
		}
	}

	/**
     * 定位刷新任务
     */
    private class LocationRefreshTask extends AsyncTask {

		/**
		 * Requests a new GPS fix off the main thread, guarded by refreshing.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			 return refreshLocation((Void[]) params);
		}

		/**
		 * Message 100 goes to the handler before startLocation and message 0 after it. The finally
		 * block sends 0 even if startLocation throws.
		 */
		protected Void refreshLocation(Void... state) {
        	if (!refreshing) {
                 
            	refreshing = true;
                addressHandler.sendEmptyMessage(100);
                try {
                        BaseActivity.app.startLocation();
                } finally {
                        addressHandler.sendEmptyMessage(0);
                }
        }
			return null;
		}
    }

	/**
	 * 地铁信息加载任务
	 * 
	 */
	private class SubwayListTask extends AsyncTask {
		/**
		 * The result handling is delegated to applySubwayResult.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			 return this.fetchSubways((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applySubwayResult((Integer) result);
		}

		/**
		 * Same modal progress dialog behaviour as CountyListTask; a back key release dismisses it
		 * without stopping the fetch.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CinemaFragment.this,getString(R.string.load_title), getString(R.string.load_message));
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					return false;
				}
			});
			super.onPreExecute();
		}

		/**
		 * The params are ignored; the request uses the cityCode field. Returns -2 on IOException
		 * or when no subway feed was parsed.
		 */
		protected Integer fetchSubways(String... params) {
			HashMap<String, String> addParams = new HashMap<String, String>();
			addParams.put("key", "app_key_placeholder");
			addParams.put("encryptCode", StringUtils.md5("app_key_placeholder" + "app_secret_placeholder"));
			addParams.put("citycode", cityCode);
			addParams.put("version", "1.0");
			addParams.put("appVersion", (String) getAppSession().get("version"));
			addParams.put("method", "com.calrevex.mobile.area.subwayList");
			addParams=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(addParams);
			try { 
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.subwayListUrl, 
					(HashMap<String, String>) addParams,null,
					new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream in,int responseCode) {
								if (null != in) {
									FeedParser parser = new FeedParser();
									subWayFeed = (SubWayFeed) parser.parseFeed(31, in);
								}
							}
						},1);
				if (null == subWayFeed) {
					throw new IOException();
				}
			} catch (IOException e) { 
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * Failure shows dialog 2 only after an earlier run has cleared canShowErrorDialog. On
		 * success with the preload already done, the picker opens and the feed is cached. During
		 * the preload, an empty line list removes subway from the mode names; otherwise the feed
		 * is cached. Any success clears needSubwayLoad.
		 */
		protected void applySubwayResult(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null) { 
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result==-2) {
				if (!canShowErrorDialog) {
					showDialog(2);
				}
			} else {
				if (!needSubwayLoad) {
					showSubwayPicker();
					cacheSubwayFeed(subWayFeed, cityCode);
				} else {
					if (subWayFeed.getSubWayList().size() == 0) {

						cinemaModeNames =getResources().getStringArray(	R.array.cinema_exclude_subway);
					} else {
						cacheSubwayFeed(subWayFeed, cityCode);
					}
				}
				needSubwayLoad = false;
			}
			canShowErrorDialog = false;
		}
	}

	/**
	 * 展现市区信息
	 */
	private void showCityPicker() {
		// Lists county brief names with countyIndex checked, where -1 means none is checked.
		// Choosing the already-chosen county only closes the dialog.
		AlertDialog.Builder d = new AlertDialog.Builder(CinemaFragment.this);
		d.setTitle(getString(R.string.city_list_title));
		String[] cityNames = getCountyNames();
		d.setSingleChoiceItems(cityNames, countyIndex, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				if (countyIndex != which) {
					countyIndex = which;
					County currentCounty = countyFeed.getCounty(which);
					countyCode = currentCounty.countyCode;
					// 区域分区中区域标题名称
					cinemaSpText.setText(currentCounty.briefName);
					loadedCount = 0;
					offset = 0;
					modeIndex = modeRegion;
					if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
						cinemaAdapter.getCinemas().clear();
						cinemaAdapter.notifyDataSetChanged();
					}
					listTask = new CinemaListTask();
					listType = "region";
					if (specialFilter.equals("all"))
						listTask.execute(new String[]{"" + offset,  10+""});
					else
						listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
				}
				dialog.dismiss();
			}});
		d.create().show();
	}

	/**
	 * Requires a non-null countyFeed. Names follow feed order, so a dialog index equals the
	 * county's index in the feed.
	 */
	private String[] getCountyNames() {
		String[] names = new String[countyFeed.getAllCounty().size()];
		for (int idx = 0; idx < countyFeed.getAllCounty().size(); idx++) {
			names[idx] = countyFeed.getCounty(idx).briefName;
		}
		return names;
	}

	/**
	 * 选中的地铁线路下标
	 */
	private int subwayIndex = -1;

	/**
	 * 剧院地铁信息展示
	 */
	private void showSubwayPicker() {
		// Lists line names in feed order with subwayIndex checked. The label and index update on
		// every pick, before the id check below.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.subway_list_title));
		String[] subwayNames = getSubwayNames();
		dialog.setSingleChoiceItems(subwayNames, subwayIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						subwayIndex = which;
						String[] subwayNames = getSubwayNames();
						cinemaSpText.setText(subwayNames[which]);
						SubWay subWay = (SubWay) subWayFeed.getSubWayList().get(which);
						// A load starts only when this check passes. Without a special filter the
						// params hold just the subway id; otherwise they hold the id, 10 and the
						// filter key.
						if (subWay.subWayId != selectedSubwayId) { 
							selectedSubwayId = subWay.subWayId;
							modeIndex = modeSubway;
							// 影院地铁总览
							if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
								cinemaAdapter.getCinemas().clear();
								cinemaAdapter.notifyDataSetChanged();
							}
							loadedCount = 0;
							offset = 0;
							listType = "subway";
							listTask = new CinemaListTask();
							if (specialFilter.equals("all")) {
								listTask.execute(new String[]{selectedSubwayId});
							}else {
								listTask.execute(new String[]{selectedSubwayId, 10+"", specialFilter});
							}
						}
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
	
	/**
	 * 地铁名字得到
	 * @return
	 */
	private String[] getSubwayNames() {
		// Requires a non-null subWayFeed. Names follow feed order, so dialog positions match
		// getSubWayList indices.
		String[] names = new String[subWayFeed.getSubWayList().size()];
		for (int idx = 0; idx < subWayFeed.getSubWayList().size(); idx++) {
			names[idx] = ((SubWay) subWayFeed.getSubWayList().get(idx)).subWayName;
		}
		return names;
	}

	/**
	 * 剧院全部展现
	 */
	private void showAllTypePicker() {
		// Index 0 loads all and index 1 loads book. Paging resets either way, but rows are cleared
		// and reloaded only when the type actually changes.
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("全部影院");
		d.setSingleChoiceItems(allTypeNames, allTypeIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				allTypeIndex = which;
				modeIndex = modeAll;
				cinemaSpText.setText(allTypeNames[allTypeIndex]);
				switch (which) {
				case typeUnselected:
					offset = 0;
					loadedCount =0;
					if (!"all".equals(listType)) {
						listType = "all";
						if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
							cinemaAdapter.getCinemas().clear();
							cinemaAdapter.notifyDataSetChanged();
						}
						listTask = new CinemaListTask();
						if (specialFilter.equals("all"))
							listTask.execute(new String[]{"" + offset,  10+""});
						else
							listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
					}
					break;
				case typeSelected:
					offset = 0;
					loadedCount =0;
					if (!"book".equals(listType)) {
						listType = "book";
						if (null != cinemaAdapter && null != cinemaAdapter.getCinemas()) {
							cinemaAdapter.getCinemas().clear();
							cinemaAdapter.notifyDataSetChanged();
						}
						listTask = new CinemaListTask();
						if (specialFilter.equals("all"))
							listTask.execute(new String[]{"" + offset,  10+""});
						else
							listTask.execute(new String[]{"" + offset,  10+"",specialFilter});
					}
					break;
				}
				dialog.dismiss();
			}
		});
		d.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 1 is the login started from the order option. Result 10 loads the order list
		// from the current offset with no special filter and sets the mode label.
		if (requestCode == 1) {
			if (resultCode == 10) {
				listType = "order";
				listTask = new CinemaListTask();
				listTask.execute(new String[]{"" + offset, 10+""});
				modeIndex = modeOrder;
				cinemaSpText.setText(cinemaModeNames[modeIndex]);
			}
		} else if (requestCode == 2) {
			if (resultCode == 10) {
				startActivity(new Intent(this, UserCenterFragment.class));
			}
		}
	}

	/**
	 * Fails when the session has no subway cache, no entry for the city, or a null entry. Only a
	 * stored non-null feed counts as success.
	 */
	private ErrorCode<SubWayFeed> getCachedSubways(String cityCode) {
		CinemaSubwayCache cachedSubwayFeed = (CinemaSubwayCache) getAppSession().get(CalrevexApp.cinemaSubwayList);
		if (null == cachedSubwayFeed) {
			return ErrorCode.getFailure("");
		} else if (!cachedSubwayFeed.cinemaSubwayMap.containsKey(cityCode)) {
			return ErrorCode.getFailure("");
		} else {
			SubWayFeed subwayFeed = cachedSubwayFeed.cinemaSubwayMap.get(cityCode);
			if (null == subwayFeed) {
				return ErrorCode.getFailure("");
			} else {
				return ErrorCode.getSuccessReturn(subwayFeed);
			}
		}
	}

	/**
	 * 缓存地铁信息
	 * @param feed
	 * @param cityCode
	 */
	private void cacheSubwayFeed(SubWayFeed feed, String cityCode) {
		// The first write for a city wins, and the feed object itself is stored. The cache is
		// always put back into the session.
		CinemaSubwayCache listCache = (CinemaSubwayCache) getAppSession().get(CalrevexApp.cinemaSubwayList);
		if (null == listCache) {
			listCache = new CinemaSubwayCache();
		}
		if (!listCache.cinemaSubwayMap.containsKey(cityCode)) {
			listCache.cinemaSubwayMap.put(cityCode, feed);
		}
		getAppSession().put(CalrevexApp.cinemaSubwayList, listCache);
	}
	
	// 剧院视图虚拟类
	private class CinemaViewHolder {
		/**
		 * Child views of one row, stored as the row view's tag so recycled rows skip findViewById.
		 */
		TextView nameText;
		ScoreView scoreView;
		TextView addressText;
		TextView distanceText;
		ImageView buyIcon;
		ImageView footIcon;
		TextView otherInfoText;
		//对is_addDistance控件进行定义
		LinearLayout distanceLayout;
		ImageView goodsIcon;//是否有爆米花
	}
	
	private void loadHotMovieAdvert() {
		// Reads the city code from the session rather than the field. An empty code leaves
		// advertFeed as it was.
		String cityCode = (String)getAppSession().get("city_code");
		if (!StringUtils.isEmpty(cityCode)) {
			advertFeed = (AdvertListFeed) getAppSession().get("hotmovie_advert_feed"+cityCode);
		}
	}
	
	/*
	 * 对距离进行一次格式化处理,float convert to String
	 */
	public String  formatDistance(double nowLatitude, double nowLongitude,
			double targetLatitude, double targetLongitude) {
		// Location.distanceBetween writes metres into w[0]. Dividing by 1000 and formatting with
		// the pattern 0.0 gives kilometres to one decimal: for example, 2345 m becomes 2.345,
		// shown as 2.3.
		DecimalFormat fDecimalFormat = new DecimalFormat("0.0");
		float[] w= new float[1];
		Location.distanceBetween(nowLatitude, nowLongitude, targetLatitude, targetLongitude, w);
		return fDecimalFormat.format(w[0]/1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(changeReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	// 排序
	private List<Cinema> sortCinemas(List<Cinema> cinemaList) {
		// Sorts the given list in place with the comparator that matches sortOrder, and returns
		// that same list. An unrecognised sortOrder returns null.
		if("clickedtimes".equals(sortOrder)) {
			Collections.sort(cinemaList, new CinemaHotComparator());
		} else if("distance".equals(sortOrder)) {
			Collections.sort(cinemaList, new CinemaDisComparator());
		} else if("mark".equals(sortOrder)) {
			Collections.sort(cinemaList, new CinemaMarkComparator());
		} else { 
			cinemaList = null;
		}
		return cinemaList;
	}
	
	public CinemaFragment() {
		
	}
    
    /*** 初始化地址管理消息处理机制 */
	{
		// The instance initializer runs at construction, before onCreate, so the receiver and the
		// location task find addressHandler already set.
		addressHandler = new CinemaLocationHandler(this);
    }

	/**
	 * high light adIndicatorLayout
	 */
	private void highlightAdIndicator() { 
		// Finds the indicator tagged as current, greys it and clears its tag, then tags the next
		// one red, wrapping from the last child to the first. Example with three indicators and
		// index 2 tagged: the red tag moves to index 0. If no child is tagged, nothing changes.
		// Every child is cast to TextView.
		for(int i=0;i<adIndicatorLayout.getChildCount();i++) {
			TextView t1 = (TextView)adIndicatorLayout.getChildAt(i);
			if(null != t1.getTag()) {
				t1.setTextColor(android.graphics.Color.BLACK);
				t1.setBackgroundResource(R.drawable.greyflash);
				t1.setTag(null);
				TextView t;
				if(i==adIndicatorLayout.getChildCount()-1) { 
					 t = (TextView)adIndicatorLayout.getChildAt(0);
				} else { 
					 t = (TextView)adIndicatorLayout.getChildAt(i+1);
				}
				t.setTag("red");
				t.setTextColor(android.graphics.Color.WHITE);
				t.setBackgroundResource(R.drawable.redflash);
				break;
			}
		}
	}
	
}
