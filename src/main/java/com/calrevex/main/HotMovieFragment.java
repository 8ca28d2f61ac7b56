/*
 * Runs the main movie screen. It shows now-playing movies for the current city as a poster gallery
 * or a list, and a pop-up menu switches to upcoming movies or to a pull-to-refresh daily ranking,
 * with a rotating advert header above the list. onCreate wires the views, listeners and one
 * Handler, then restores the city. Hot movies come from the in-memory session cache, or else from
 * a SharedPreferences copy while a network fetch runs; fetch callbacks store feeds in fields and
 * rebuild adapters. showMode picks the tab, while a separate saved preference picks gallery or
 * list layout and is rewritten on each flip. Broadcasts for city, setting, tab and account changes
 * re-enter the same load paths, and login and advert fetches run on background tasks that report
 * back through the Handler.
 */
package com.calrevex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.HotMovieCache;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.AppUtil;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.DateUtil;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.MyProgressBar;
import com.calrevex.view.PosterGallery;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.LoginShortcutActivity;
import com.calrevex.xml.model.Advert;
import com.calrevex.xml.model.AdvertListFeed;
import com.calrevex.xml.model.City;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.FutureMovie;
import com.calrevex.xml.model.FutureMovieFeed;
import com.calrevex.xml.model.HotMovie;
import com.calrevex.xml.model.HotMovieFeed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.TDMember;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.AutoLogin;
import unnamed.CityDao;
import unnamed.DiscountLoader;
import unnamed.FeedParser;
import unnamed.HotMovieAnimationHandler;
import unnamed.ImageLoader;
import unnamed.ModelXmlParser;
import unnamed.MovieApi;
import unnamed.MovieGalleryAdapter;
import unnamed.MovieListAdapter2;
import unnamed.RankMovieAdapter;
import unnamed.Rotate3dAnimation;

/**
 * 热映界面
 */
public class HotMovieFragment extends BaseActivity  {

	private static String TAG = "HotActFragment";

    private String cityName;
    private String cityCode;
    private HotMovieFeed hotMovieFeed;                                                                                                     //热映电影列表
    private PullToRefreshListView pullListView;                                //列表view

	private View menuView;                                            // 菜单按钮
    private TextView menuHotMovie;                                             // 主界面热映按钮
    private TextView menuFutureMovie;                                          // 主界面即将上映按钮
    private TextView menuWeekRank;                                             // 主界面周排行按钮
	private View maskView;                                                     // 遮罩层
    private Dialog dialog;

    /**
     * Message codes handled by the single Handler built in initHandler; they must stay distinct
     * because that one Handler dispatches all of them by msg.what.
     */
    private final int MSG_CHANGE_CITY = 10;                                    // 更换城市
    private final int MSG_LOAD_CITY = 9;                                       // 加载城市
    private final int MSG_REFRESH = 11;
    private final int MSG_RESERVED = 12;
    private final int MSG_SHOW_ADVERT = 13;
    private final int MSG_SELECT_GALLERY = 14;
    private final int MSG_LOGIN_PROMPT = 15;
    private final int LONG_DELAY = 5000;
    private final int SHORT_DELAY = 500;

    /**
     * Limits the layout toggle in onNetworkModeChanged to its first call after onCreate.
     */
    private boolean firstLoad = true;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    /**
     * Set when a hot-movie load leaves the empty placeholder showing, after an empty feed or a
     * failed fetch. While it is true, loadSavedHotMovies skips the stored copy and switchToHotMode
     * shows the placeholder again. setupHotMovieViews clears it once movies arrive.
     */
    boolean noMovieShown = false;
    /**
     * Raised at the end of onCreate, after views, listeners, handler and animations are all set
     * up.
     */
    public static boolean hotMovieCreated = false;
    /**
     * Image loader obtained once in onCreate and used to display advert logos in showAdverts.
     */
    private ImageLoader sessionCache;                                          // 缓存图

    private View centerView;
    private PosterGallery posterGallery;
    private View noMovieView;
    private ImageView nextButton;
    private LinearLayout nextLayout;
    private MyProgressBar progressBar;
    private TextView highlightText;                                             // 宣传语内容
    private TextView boughtCountText;                                           // 已购票数
    private TextView careCountText;                                             // 关注我的数文本(非热电影)
    private TextView otherInfoText;                                             // 导演,演员
    private LinearLayout highlightLayout;                                       // 宣传语
    private LinearLayout loadingLayout;                                         // 加载界面
    private ImageView rightQuotation;                                           // 右引号图标
    private ImageView leftQuotation;                                            // 左引号图标
    private LinearLayout choosePlaceLayout;                                     // 选择城市
    private TextView nowPlaceText;                                              // 当前城市位置
    private View adView;
    private View topBar;                                                      // 顶部栏
	/**
	 * Joins the string forms of stored movies in SharedPreferences; loadSavedHotMovies splits on
	 * it, so a movie's string form must not contain this text or it would be cut into two entries.
	 */
	public static String SEPARATOR = "----";
    private View listLayout;
    private TextView tabTitle;                                              // 标题标签
    private TextView tabDesc;                                              // 标题描述
    private ListView listView;
    private MovieListAdapter2<HotMovie> hotMovieAdapter;
    private MovieGalleryAdapter<HotMovie> hotGalleryAdapter;                              // 热映电影的画廊Adapter
    /**
     * Gallery and list positions are kept per tab so that flipping layouts or switching tabs can
     * restore them with setSelection and setSelectionFromTop.
     */
    private int hotGalleryPosition;                                            // 热映电影layout的滑动条位置
    private int hotListPosition;                                               // 热映电影list的滑动条位置
    private LayoutInflater inflater;

    /**
     * Tab identifiers used by showMode and currentTab; the HOTMOVIE_SHOW_MODE preference reuses
     * MODE_FUTURE and MODE_RANK to mean list layout and gallery layout.
     */
    private final int MODE_HOT = 0;                                       // 热门电影
    private final int MODE_FUTURE = 1;                                    // 即将上映
    private final int MODE_RANK = 2;                                       // 周排行

    /**
     * True until the first loadHotMovies finishes; together with a stored hot-movie copy it lets
     * that first fetch run without a progress dialog.
     */
    private boolean initialLoad = true;
    /**
     * Tab whose data drives item clicks, retries and gallery selection; currentTab follows it for
     * menu highlighting and changes only in switchTab.
     */
    private int showMode = MODE_HOT;                                                          // 展示模式
    private RankMovieAdapter rankAdapter;                                               // 周排行的adapter

    /**
     * Filter, page and page size passed unchanged to every loadFutureMovies call, including the
     * retries from the placeholder and the error dialog.
     */
    private String futureFilter = "all";
    private int futurePage = 0;
    private int futurePageSize = 100;
    private MovieFeed movieFeed;                                               // 周排行的电影列表
    private FutureMovieFeed futureMovieFeed;                                     // 即将上映电影列表
    private MovieListAdapter2<FutureMovie> futureMovieAdapter;                           // 即将上映电影的listAdapter
    private MovieGalleryAdapter<FutureMovie> futureGalleryAdapter;                        // 即将上映电影的画廊Adapter
    private int futureGalleryPosition;                                         // 即将上映电影layout的滑动条位置
    private int futureListPosition;                                            // 即将上映电影list的滑动条位置
    /**
     * Set true in onCreate; loadAdvert and updateAdPadding do nothing while it is false.
     */
    private boolean advertEnabled = true;                                                  // 广告版
    private RelativeLayout advertLayout;                                       // 广告上层的Layout
    private ImageView exitAdvertButton;

    /**
     * Changes only when a menu animation ends, so while the menu is opening or closing it still
     * holds the previous state.
     */
    private boolean menuOpen = false;                                          // 菜单是否打开
    private Animation pushUpInAnim;                                            // 菜单弹起动画
    private Animation pushUpOutAnim;                                           // 菜单收起动画
    private Animation fadeInAnim;                                              // 遮罩层进入动画
    private Animation fadeOutAnim;                                             // 遮罩层收起动画
    private int currentTab = MODE_HOT;
    public Handler handler;
    private AdvertListFeed advertFeed;                                           // 广告版

    private ImageView transparentImage;
    private LinearLayout adIndicatorLayout;

    int counter = 0;
    /**
     * Time stamp exposed through getStartTime and setStartTime; inside this class it is only
     * initialised.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Static accessors for outside code that holds an instance: they expose the advert flipper,
     * advance the indicator mark and read or write startTime.
     */
    public static ViewFlipper getAdvertFlipper(HotMovieFragment hotMovieFragment) {
        return hotMovieFragment.advertFlipper;
    }

    public static void refreshIndicator(HotMovieFragment hotMovieFragment) {
        hotMovieFragment.updateIndicatorSelection();
    }

    private Handler timerHandler = new HotMovieAnimationHandler(this);

    public static long getStartTime(HotMovieFragment hotMovieFragment) {
        return hotMovieFragment.startTime;
    }

    /**
     * Stores the value and returns it, so a caller can assign and use it in one expression.
     */
    public static long setStartTime(HotMovieFragment hotMovieFragment, long startTime) {
        hotMovieFragment.startTime = startTime;
        return startTime;
    }

    /**
     * Tells the network-error dialog which loader its retry button should call again.
     */
    enum RetryAction {HOT, FUTURE, RANK};
    private BDLocation location;

    private ViewFlipper advertFlipper;
    /**
     * flipping blocks new flips until the second half of the current one ends; the centre point
     * stays at zero until the first flip computes it and is then reused.
     */
    private boolean flipping = false;
    private float flipCenterX = 0;
    private float flipCenterY = 0;
    private Rotate3dAnimation flipInAnim = null;
    private Rotate3dAnimation flipOutAnim = null;

    @Override
    protected boolean enableGps() {
        return true;
    }

    /**
     * Order matters here. bindViews fills the view fields, and initListeners sets listView and
     * adds the advert header. Only then does initHandler create the Handler and start loading
     * data, whose callbacks use all of these. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialLoad = true;
        setContentView(R.layout.hot_movie_fragment);

        // Screen size is computed once into Constant; Constant.largeScreen then sets the text and
        // bar sizes in bindViews and initListeners.
        if (Constant.screenHeight == 0)
            Constant.islargeScreen(this);

        inflater = LayoutInflater.from(this);

        advertEnabled = true;

        sessionCache = ImageLoader.getInstance(getApplicationContext());
        firstLoad = true;

        /**注册广播接受者**/
        IntentFilter filter = new IntentFilter();
        // Action strings must match the broadcasts sent elsewhere exactly; each one has a branch
        // in onReceive below.
        filter.addAction("change_setting_change");
        filter.addAction("change_hotmovie");
        filter.addAction("change_tab");
        filter.addAction("change_account");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The GPS-detected city name from the session goes to the Handler as
                // MSG_CHANGE_CITY, so onCityChanged runs on the main thread after onReceive
                // returns.
                if (action.equals("change_hotmovie")) {
                    String gpsCity = (String) getAppSession().get("gps_cityname");
                    Message message = new Message();
                    message.obj = gpsCity;
                    message.what = MSG_CHANGE_CITY;
                    handler.sendMessage(message);
                } else if (action.equals("change_setting_change")) {
                    nowPlaceText.setText((String) getAppSession().get("city_name"));
                    String cur_city_code = (String) getAppSession().get("city_code");
                    ErrorCode<HotMovieFeed> error = getCachedHotMovie(cur_city_code);
                    if (error.isSuccess()) {
                        hotMovieFeed = null;
                        hotMovieFeed = (HotMovieFeed) error.getRetval();
                        loadAdvert();
                        setupHotMovieViews();
                    } else {
                        loadHotMovies(cur_city_code);
                    }
                    futureMovieFeed = null;
                    movieFeed = null;
                } else if (action.equals("change_tab")) {
                    menuView.setVisibility(View.GONE);
                } else if (action.equals("change_account")) {
                    tryLogin();
                }
            }
        };
        registerReceiver(receiver, filter);
        bindViews();
        initListeners();
        initHandler();
        initAnimations();
        hotMovieCreated = true;
    }

    /**
     * @Description: 初始化控件变量
     */
    private void bindViews() {
        nowPlaceText = (TextView) findViewById(R.id.main_nowPlace);
        choosePlaceLayout = (LinearLayout) findViewById(R.id.main_choosePlace);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        nextLayout = (LinearLayout)findViewById(R.id.llNext);
        // Large screens get city text size 16, others 20.
        nowPlaceText.setTextSize((Constant.largeScreen) ? 16 : 20);
        // Count texts, highlight and director line start hidden; bindHotMovieInfo and
        // bindFutureMovieInfo reveal them per movie.
        boughtCountText = (TextView) findViewById(R.id.hot_movie_boughtcount);
        careCountText = (TextView) findViewById(R.id.hot_movie_carecount);
        careCountText.setVisibility(View.GONE);
        highlightText = (TextView) findViewById(R.id.hot_movie_highlight);
        otherInfoText = (TextView) findViewById(R.id.tvHotMovieOtherInfo);
        otherInfoText.setVisibility(View.GONE);
        highlightLayout = (LinearLayout) findViewById(R.id.yinhaoLayout);
        highlightLayout.setVisibility(View.GONE);
        posterGallery = (PosterGallery) findViewById(R.id.hot_movie_gallery);
        noMovieView = findViewById(R.id.tvNoMovie);
        pullListView = (PullToRefreshListView)findViewById(R.id.hotmovie_listview);
        loadingLayout = (LinearLayout) findViewById(R.id.hot_movie_loading_layout);
        leftQuotation = (ImageView) findViewById(R.id.left_quotation);
        rightQuotation = (ImageView) findViewById(R.id.right_quotation);
        progressBar = (MyProgressBar) findViewById(R.id.myProgressBar);
        centerView = findViewById(R.id.center);
        listLayout = findViewById(R.id.hot_movie_list_layout);
        tabTitle = (TextView) findViewById(R.id.hot_movie_tab_txt);
        tabDesc = (TextView) findViewById(R.id.hot_movie_tab_des);
        topBar = findViewById(R.id.main_top);
    	menuView = findViewById(R.id.hot_movie_menu);
        maskView = findViewById(R.id.hot_movie_mask);
        initMenuItems();
    }

    /**
     * Builds the advert header once and adds it to listView as a non-selectable header with null
     * data, so getItemAtPosition returns null for that row. It runs before any adapter is set, as
     * older ListView versions require headers to be added before setAdapter.
     */
    private void initAdHeader() {
        adView = inflater.inflate(R.layout.hot_movie_ad, null);

        advertFlipper = (ViewFlipper) adView.findViewById(R.id.advert_flipper);
        advertLayout = (RelativeLayout) adView.findViewById(R.id.advert_layout);
        exitAdvertButton = (ImageView) adView.findViewById(R.id.exit_adver);
        transparentImage = (ImageView) adView.findViewById(R.id.transparent_img);
        adIndicatorLayout = (LinearLayout) adView.findViewById(R.id.ad_indicator_layout);
        listView.addHeaderView(adView, null, false);

        int adheight = getResources().getDimensionPixelSize(R.dimen.hot_movie_ad_height);
        // A negative top padding equal to the header's height pushes it out of sight;
        // updateAdPadding opens it when adverts exist and the list is at its top.
        adView.setPadding(0, -adheight, 0, 0);
    }

    /**
     * @Description:
     * 初始化监听器
     */
    private void initListeners() {
    	// Starts on the hot-movie title, matching the initial MODE_HOT of currentTab and showMode.
    	tabTitle.setText(R.string.main_menu_title_hot);
    	// Progress bar width is 80 on large screens and 32 otherwise.
    	if (Constant.largeScreen) {
    		progressBar.setBAR_WIDHT(80);
    	} else {
    		progressBar.setBAR_WIDHT(32);
    	}
        choosePlaceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Ignored while menuOpen is true, so a tap under the open menu does not open city
            	// settings.
            	if (!menuOpen) {
                    Intent intent = new Intent(HotMovieFragment.this, CitySettingActivity.class);
                    startActivity(intent);
            	}
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Flips only when the menu is closed and the empty placeholder is hidden; whether
            	// centerView is visible picks which view turns first.
            	if (!menuOpen && noMovieView.getVisibility() != View.VISIBLE) {
                    boolean isCenterShow = isGalleryShown();
                    startFlip(isCenterShow);
            	}
            }
        });
        nextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Same action as nextButton, so the whole surrounding layout is a tap target for
            	// the flip.
            	if (!menuOpen && noMovieView.getVisibility() != View.VISIBLE) {
                    boolean isCenterShow = isGalleryShown();
                    startFlip(isCenterShow);
            	}
            }
        });
        // Toggles by the menu's current visibility, not by menuOpen, so a tap during an animation
        // acts on what is on screen.
        topBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if (menuView.getVisibility() == View.VISIBLE) {
		    		hideMenu();
		    	} else {
		    		showMenu();
		    	}
			}
		});
        // Tapping the mask behind the open menu closes it.
        maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
        // The empty placeholder also works as a retry button for whichever tab is active.
        noMovieView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	switch (showMode) {
            	case MODE_HOT:
    	            String cityCode = (String) getAppSession().get("city_code");
                    loadHotMovies(cityCode);
            		break;
            	case MODE_FUTURE:
                    loadFutureMovies(futureFilter, futurePage, futurePageSize);
            		break;
            	case MODE_RANK:
            		loadRankFeed(false);
            		break;
                default:
                    break;
            	}
            }
        });
        // initListViewListeners must run first because it assigns listView, which initAdHeader
        // adds the header to.
        initListViewListeners();
        initAdHeader();
    }
    
    /**
     * 初始化列表监听器
     */
    private void initListViewListeners() {
    	// The refreshable view inside the pull-to-refresh wrapper is the one list all tabs share;
    	// only its adapter changes per tab.
    	listView = pullListView.getRefreshableView();	
		// Consumes long presses so that they trigger nothing.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                return true;
            }
        });
    	
        // Pull-to-refresh is enabled only by showRankMode, and the other tabs set Mode.DISABLED,
        // so a pull always reloads the ranking. It passes true so the modal progress dialog is
        // skipped.
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRankFeed(true);
                // The last-updated label shows this pull's date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                              DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HotMovieFragment.this, MovieDetailActivity.class);
                Object item = parent.getItemAtPosition(position);
                // A null item comes from the advert header row, which was added with null data,
                // and is ignored.
                if (item == null)
                    return;

                // Each tab sends its item under a different extra key; an item of an unexpected
                // type returns without opening anything.
                switch (showMode) {
                case MODE_HOT:
                    if (item instanceof HotMovie) {
                        HotMovie one = (HotMovie) item;
                        intent.putExtra("movieModel", one);
                    } else
                        return;
                    break;
                case MODE_FUTURE:
                    if (item instanceof FutureMovie) {
                        FutureMovie one = (FutureMovie) item;
                        intent.putExtra("futureMovie", one);
                        intent.putExtra("noPlayBtn", one.getFutureType());
                    } else {
                        return;
                    }
                    break;
                case MODE_RANK:
                    if (item instanceof Movie) {
                        Movie one = (Movie) item;
                        intent.putExtra("movie", one);
                    } else
                        return;
                    break;
                default:
                    break;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Creates the main-thread Handler first, because initCityAndData posts to it right away. It
     * then loads the city's data and applies the saved display setting through
     * onNetworkModeChanged.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_CITY:
                        loadHotMovies((String) msg.obj);
                        break;
                    case MSG_CHANGE_CITY:
                        onCityChanged((String) msg.obj);
                        break;
                    case MSG_REFRESH:
                        tryLogin();
                        break;
                    case MSG_SHOW_ADVERT:
                        showAdverts();
                        break;
                    case MSG_SELECT_GALLERY:
                        // arg1 carries the gallery position, posted 200 ms after onItemSelected.
                        updateGalleryIndex(msg.arg1);
                        break;
                    // Opens the quick-login screen with the phone number from obj, unless that
                    // screen is already running, so repeated prompts do not stack.
                    case MSG_LOGIN_PROMPT:
                        if (!LoginShortcutActivity.isRunning) {
                            String phone = (String) msg.obj;
                            Intent in = new Intent(HotMovieFragment.this, LoginShortcutActivity.class);
                            in.putExtra("USER_PHONE", phone);
                            startActivity(in);
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        initCityAndData();
        onNetworkModeChanged(getSavedShowMode());
    }

    /**
     * Each animation's end listener sets the final visibility and menuOpen, so the flags change
     * only when the motion finishes; setFillBefore applies the first frame before the animation
     * starts.
     */
    private void initAnimations() {
        pushUpInAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        pushUpInAnim.setFillBefore(true);
        pushUpInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				menuView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                menuOpen = true;
			}
		});
        pushUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        pushUpOutAnim.setFillBefore(true);
        pushUpOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				menuView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                menuOpen = false;
			}
		});
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnim.setFillBefore(true);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				maskView.setVisibility(View.VISIBLE);
				menuOpen = true;
			}
		});
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnim.setFillBefore(true);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	
			}
			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				maskView.setVisibility(View.GONE);
				menuOpen = false;
			}
		});
    }
    
    /**
     * The menu is made visible before animating so the push-up can be seen; the mask becomes
     * visible when its fade-in ends.
     */
    private void showMenu() {
    	menuView.setVisibility(View.VISIBLE);
    	menuView.startAnimation(pushUpInAnim);
    	maskView.startAnimation(fadeInAnim);
    }
    
    /**
     * The views stay visible until the out-animations end, when their listeners hide them and
     * clear menuOpen.
     */
    private void hideMenu() {
    	menuView.startAnimation(pushUpOutAnim);
    	maskView.startAnimation(fadeOutAnim);
    }
    
    /**
     * Runs from MSG_SELECT_GALLERY. The gallery can hold either tab's adapter, so the item's type,
     * not showMode, picks the binder and the position field; in rank mode nothing happens.
     * Example: selecting position 3 of 10 hot movies binds that movie, stores 3 and sets the
     * progress bar to index 3 of 10.
     */
    private void updateGalleryIndex(int position) {
    	switch (showMode) {
    	case MODE_HOT:
            if (posterGallery.getItemAtPosition(position) instanceof HotMovie) {
                bindHotMovieInfo((HotMovie) posterGallery.getItemAtPosition(position));
                hotGalleryPosition = position;
                progressBar.setIndex(posterGallery.getCount(), hotGalleryPosition);
                progressBar.invalidate();
            } else if (posterGallery.getItemAtPosition(position) instanceof FutureMovie) {
            	bindFutureMovieInfo((FutureMovie) posterGallery.getItemAtPosition(position));
            	futureGalleryPosition = position;
            	progressBar.setIndex(posterGallery.getCount(), futureGalleryPosition);
                progressBar.invalidate();
            }
			break;
    	case MODE_FUTURE:
            if (posterGallery.getItemAtPosition(position) instanceof HotMovie) {
                bindHotMovieInfo((HotMovie) posterGallery.getItemAtPosition(position));
                hotGalleryPosition = position;
                progressBar.setIndex(posterGallery.getCount(), hotGalleryPosition);
                progressBar.invalidate();
            } else if (posterGallery.getItemAtPosition(position) instanceof FutureMovie) {
            	bindFutureMovieInfo((FutureMovie) posterGallery.getItemAtPosition(position));
            	futureGalleryPosition = position;
            	progressBar.setIndex(posterGallery.getCount(), futureGalleryPosition);
                progressBar.invalidate();
            }
			break;
    	default:
    		break;
    	}
    }
    
    /**
     * Fails with an empty message in three cases: no HotMovieCache in the session, no entry for
     * cityCode, or an entry whose list is null. Otherwise it returns the cached feed.
     */
    private ErrorCode<HotMovieFeed> getCachedHotMovie(String cityCode) {
    	ErrorCode<HotMovieFeed> code = null;
        HotMovieCache cache = (HotMovieCache) getAppSession().get(CalrevexApp.hotMovieActivity);
        if (cache == null) {
        	code = ErrorCode.getFailure("");
		} else if (!cache.hotMovieMap.containsKey(cityCode)) {
			code = ErrorCode.getFailure("");
		} else {
			HotMovieFeed feed = cache.hotMovieMap.get(cityCode);
			if (feed.getHotMovieList() != null) {
				code = ErrorCode.getSuccessReturn(feed);
			} else {
				code = ErrorCode.getFailure("");
			}
		}
        return code;
    }

    /**
     * 缓存热映电影数据
     */
    private void cacheHotMovieFeed(HotMovieFeed feed, String cityCode) {
        // Creates the session cache on first use. An existing entry for the city is kept, so a
        // later fetch for the same city does not replace it in the session, though it is still
        // written to SharedPreferences below.
        HotMovieCache cache = (HotMovieCache) getAppSession().get(CalrevexApp.hotMovieActivity);
        if (cache == null) {
        	cache = new HotMovieCache();
		}
        if (!cache.hotMovieMap.containsKey(cityCode)) {
        	cache.hotMovieMap.put(cityCode, feed);
		}
        // Putting the cache back each time also stores a newly created one in the session.
        getAppSession().put(CalrevexApp.hotMovieActivity, cache);
        saveHotMovieData(feed);
    }
     
    /**
     * 保存热映电影数据
     * @param feed 热映电影Feed
     */
    private void saveHotMovieData(HotMovieFeed feed) {
        // Builds "movie1----movie2----movie3" from each HotMovie's toString. An empty list stores
        // an empty string, which hasSavedHotMovies treats as nothing saved.
        if (feed == null)
            return;

        List<HotMovie> movie = feed.getHotMovieList();
        int len = movie.size();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < len; i++) {
            String str = (movie.get(i)).toString();
            if (i > 0) {
                str = SEPARATOR + str;
            }
            result.append(str);
        }

        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String value = result.toString();
        editor.putString(SharedPrefrence.HOTMOVIEDATASTR, value);
        // commit writes synchronously, so the data is on disk when this returns.
        editor.commit();
    }
    

    /**
     * 判断是否存在缓存热映电影数据
     */
    public boolean hasSavedHotMovies() {
        // Any non-empty stored string counts; loadHotMovies uses this to decide whether the first
        // fetch may run without a progress dialog.
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        String res = settings.getString(SharedPrefrence.HOTMOVIEDATASTR, null);
        return StringUtils.isEmpty(res) ? false : true;
    }
    
    /**
     * 加载缓存热映电影
     */
    private void loadSavedHotMovies() {
    	// Skipped once the empty placeholder is in effect, so an old stored copy does not replace
    	// it.
    	if (noMovieShown) {
    		return;
    	}
        String savedValue;
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        savedValue = settings.getString(SharedPrefrence.HOTMOVIEDATASTR, null);
        if (StringUtils.isEmpty(savedValue))
            return;

        if (StringUtils.isNotEmpty(savedValue)) {
            // split takes a regular expression, but the separator has no special characters, so it
            // splits on the literal text. Example: "a----b" gives two strings, each rebuilt with
            // HotMovie(String).
            String[] goodMovie = savedValue.split(SEPARATOR);
            if (goodMovie != null && goodMovie.length > 0) {
                if (hotMovieFeed == null) {
                    hotMovieFeed = new HotMovieFeed();
                }
                // An existing feed object is emptied and refilled rather than replaced.
                if (hotMovieFeed != null && hotMovieFeed.getHotMovieList() != null) {
                    hotMovieFeed.clearHotMovieFeed();
                }
                String str;
                HotMovie movie;
                for (int i = 0, len = goodMovie.length; i < len; i++) {
                    str = goodMovie[i];
                    movie = new HotMovie((String) str);
                    hotMovieFeed.addItem(movie);
                }
            }
        }
        setupHotMovieViews();
    }

    /**
     * 恢复上次默认城市
     */
    private void restoreCity() {
        // Copies the persisted city into the session only when both code and name were saved;
        // otherwise the session keeps whatever it already holds.
        SharedPreferences resotreSettings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        String city_code = resotreSettings.getString("city_code", null);
        String city_name = resotreSettings.getString("city_name", null);
        if (city_code == null || city_name==null) {
            return;    // 用户从来没设置过城市
        }
        getAppSession().put("city_name", city_name);
        getAppSession().put("city_code", city_code);
    }

    /**
     * 初始化城市和数据
     */
    private void initCityAndData() {
        // Shows data as early as possible. A session-cached feed is shown as is; without one, the
        // stored copy is shown at once and a fetch is queued through MSG_LOAD_CITY. A login
        // attempt is then queued with MSG_REFRESH in both cases.
        restoreCity();
        cityCode = (String) getAppSession().get("city_code");
        cityName = (String) getAppSession().get("city_name");
        if (null != location)
            getAppSession().put("gps_cur_location", location);

        nowPlaceText.setText(cityName);
        String cityCode = (String) getAppSession().get("city_code");
        ErrorCode<HotMovieFeed> error = getCachedHotMovie(cityCode);
        if (error.isSuccess()) {
            hotMovieFeed = (HotMovieFeed) error.getRetval();
            setupHotMovieViews();
        } else {
            loadSavedHotMovies();
            sendLoadCityMessage(cityCode);
        }
        Message msg = new Message();
        msg.what = MSG_REFRESH;
        handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero height means Constant has lost its screen metrics. They are recomputed and the
        // gallery adapters are redrawn for the new sizes, and any exception from that redraw is
        // ignored.
        if (Constant.screenHeight == 0) {
            Constant.islargeScreen(this);    // 手机重新加载分辨率
            try {
                if (null != futureGalleryAdapter)
                    futureGalleryAdapter.notifyDataSetChanged();
                if (null != hotGalleryAdapter)
                    hotGalleryAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 加载广告-首先执行的城市检查
     */
    void loadAdvert() {
        // Refreshes the cityCode field from the session, and adverts need a non-empty code. A feed
        // already cached for this city is shown 2 s later through MSG_SHOW_ADVERT; otherwise
        // AdvertListTask fetches it and posts the same message.
        cityCode = (String) getAppSession().get("city_code");
        if (!StringUtils.isEmpty(cityCode) && advertEnabled) {
            AdvertListFeed feed = getCachedAdvert(cityCode);
            if (feed != null) {
                advertFeed = feed;
                Message msg = new Message();
                msg.what = MSG_SHOW_ADVERT;
                handler.sendMessageDelayed(msg, 2000);
            } else {
                new AdvertListTask().execute(new String[]{cityCode});
            }
        }
    }

    /**
     * @Description: 发送加载城市消息
     */
    private void sendLoadCityMessage(String cityCode) {
        Message msg = new Message();
        /** @see #handleMessage case MSG_LOAD_CITY: **/
        msg.what = MSG_LOAD_CITY;
        msg.obj = cityCode;
        // A delay of 0 still defers the load until the Handler next runs, after the current call
        // chain (for initCityAndData, onCreate) returns.
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * Shows or hides both quotation marks around the highlight text; only the hot tab shows them.
     */
    public void setArrowsVisible(boolean visible) {
    	if (visible) {
            leftQuotation.setVisibility(View.VISIBLE);
            rightQuotation.setVisibility(View.VISIBLE);
    	} else {
            leftQuotation.setVisibility(View.GONE);
            rightQuotation.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Opens the advert header (padding 0) only while adverts are enabled, adverts exist and the
     * first visible row is 0. Any other position pushes it up by its own height; for example,
     * firstVisiblePosition 3 hides it.
     */
    public void updateAdPadding(int firstVisiblePosition) {
        if (advertEnabled) {
        	if (firstVisiblePosition == 0 && hasAdverts()) {
            	adView.setPadding(0, 0, 0, 0);
            } else {
                int adheight = getResources().getDimensionPixelSize(R.dimen.hot_movie_ad_height);
            	adView.setPadding(0, -adheight, 0, 0);	
            }
        }
    }
    
	/**
	 * Each menu item calls switchTab with its own tab constant.
	 */
	private void initMenuItems() {
		menuHotMovie = (TextView) findViewById(R.id.menu_hotmovie);
		menuFutureMovie = (TextView) findViewById(R.id.menu_futuremovie);
		menuWeekRank = (TextView) findViewById(R.id.menu_weekrank);
		menuHotMovie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(MODE_HOT);
			}
		});
		menuFutureMovie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(MODE_FUTURE);
				
			}
		});
		menuWeekRank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(MODE_RANK);
				
			}
		});
	}

	/**
	 * Always starts closing the menu. When the tab changes, it clears the old item's highlight,
	 * runs the new tab's switch method, highlights the new item and sets the titles. currentTab is
	 * updated last so the old tab is still known while its highlight is cleared.
	 */
	private void switchTab(int tab) {
		hideMenu();
		if (tab != currentTab) {
			loadingLayout.setVisibility(View.VISIBLE);
			switch (currentTab) {
			case MODE_HOT:
				menuHotMovie.setBackgroundResource(0);
				break;
			case MODE_FUTURE:
				menuFutureMovie.setBackgroundResource(0);
				break;
			case MODE_RANK:
				menuWeekRank.setBackgroundResource(0);
				break;
			}
			switch (tab) {
			case MODE_HOT:
				switchToHotMode();
				menuHotMovie.setBackgroundResource(R.drawable.menu_focus);
				nextLayout.setVisibility(View.VISIBLE);
				tabTitle.setText(R.string.main_menu_title_hot);
				tabDesc.setVisibility(View.GONE);
				break;
			case MODE_FUTURE:
				switchToFutureMode();
				menuFutureMovie.setBackgroundResource(R.drawable.menu_focus);
				nextLayout.setVisibility(View.VISIBLE);
				tabTitle.setText(R.string.main_menu_title_future);
				tabDesc.setVisibility(View.GONE);
				break;
			case MODE_RANK:
				showRankMode(false);
				menuWeekRank.setBackgroundResource(R.drawable.menu_focus);
				// Rank has only a list layout, so the flip control is hidden.
				nextLayout.setVisibility(View.GONE);
				tabTitle.setText(R.string.main_menu_title_rank);
				tabDesc.setVisibility(View.VISIBLE);
				tabDesc.setText(getRankDateText());
				break;
			}
			currentTab = tab;
		}
	}

    /**
     * 获取本期周排行日期文本
     */
	private String getRankDateText() {
        // Formats yesterday's date with the "00:00~24:00" suffix. Day 1 of a year rolls back to
        // the last day of the previous year: day 366 when that year is divisible by 4, else day
        // 365. Any other day subtracts one, so day 45 becomes day 44 of the same year.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        if (day == 1) {
            calendar.set(Calendar.YEAR, year - 1);
            if ((year - 1) % 4 == 0) {
                calendar.set(Calendar.DAY_OF_YEAR, 366);
            } else {
                calendar.set(Calendar.DAY_OF_YEAR, 365);
            }
        } else {
            calendar.set(Calendar.DAY_OF_YEAR, day - 1);
        }
        Date lastDay = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(lastDay) + " 00:00~24:00";
	}

	/**
     * 切换到热映模式
     */
    private void switchToHotMode() {
    	// Pull is off outside the rank tab; the city chooser and the quotation marks belong to
    	// this tab.
    	pullListView.setMode(Mode.DISABLED);
    	choosePlaceLayout.setVisibility(View.VISIBLE);
        setArrowsVisible(true);
    	// Does nothing if the hot tab is already shown, so reselecting it keeps the current view.
    	if (showMode != MODE_HOT) {
            showMode = MODE_HOT;
            // The layout preference, not a tab: MODE_RANK (2) there means gallery, and any other
            // value means list.
            int mode = getShowMode();
            if (hotMovieFeed != null && hotMovieFeed.getHotMovieCount() != 0) {
            	if (mode == MODE_RANK) {
                    listLayout.setVisibility(View.GONE);
                    centerView.setVisibility(View.VISIBLE);
                    // No gallery adapter yet means a fresh fetch; otherwise both adapters are
                    // reattached and their positions restored.
                    if (hotGalleryAdapter == null) {
                        loadHotMovies((String) getAppSession().get("city_code"));
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        posterGallery.setAdapter(hotGalleryAdapter);
                        posterGallery.setSelection(hotGalleryPosition);
                        noMovieView.setVisibility(View.GONE);

                        listView.setAdapter(hotMovieAdapter);
                        // Keeps the current pixel offset of the first visible row, or 0 if the
                        // list has no children.
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        listView.setSelectionFromTop(hotListPosition, top);
                    }

                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    centerView.setVisibility(View.GONE);
                    if (hotMovieAdapter == null) {
                        hotMovieAdapter = new MovieListAdapter2<HotMovie>(this, hotMovieFeed.getHotMovieList());
                    }
                    listView.setAdapter(hotMovieAdapter);
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    listView.setSelectionFromTop(hotListPosition, top);

                    noMovieView.setVisibility(View.GONE);
                    posterGallery.setAdapter(hotGalleryAdapter);
                    posterGallery.setSelection(hotGalleryPosition);
                }
            } else {
                // No feed, or an empty one: fetch for the session's city.
                loadHotMovies((String) getAppSession().get("city_code"));
            }
            // After a failed or empty hot load, the placeholder and blank movie info are shown
            // again.
            if (noMovieShown) {
            	noMovieView.setVisibility(View.VISIBLE);
                bindHotMovieInfo(new HotMovie());
            }
            loadingLayout.setVisibility(View.GONE);
            // Position 0 opens the advert header if adverts exist.
            updateAdPadding(0);
    	}
    }
    
    /**
     * 切换到即将上映模式
     */
    private void switchToFutureMode() {
    	// The city chooser is made INVISIBLE, keeping its space, and the quotation marks are
    	// hidden.
    	pullListView.setMode(Mode.DISABLED);
    	choosePlaceLayout.setVisibility(View.INVISIBLE);
        setArrowsVisible(false);
    	if (showMode != MODE_FUTURE) {
            int mode = getShowMode();
            showMode = MODE_FUTURE;
            if (futureMovieFeed != null && futureMovieFeed.getFutureMovieCount() != 0) {
            	if (mode == MODE_RANK) {
                    listLayout.setVisibility(View.GONE);
                    centerView.setVisibility(View.VISIBLE);
                    if (futureGalleryAdapter == null) {
        				loadFutureMovies(futureFilter, futurePage, futurePageSize);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        posterGallery.setAdapter(futureGalleryAdapter);
                        posterGallery.setSelection(futureGalleryPosition);
                        noMovieView.setVisibility(View.GONE);
                        listView.setAdapter(futureMovieAdapter);
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        listView.setSelectionFromTop(futureListPosition, top);
                    }

                } else {
                    // In list layout, a feed without a list adapter is fetched again; with one, a
                    // new adapter is built from the existing feed's parsed list.
                    if (futureMovieAdapter == null) {
        				loadFutureMovies(futureFilter, futurePage, futurePageSize);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
        				futureMovieAdapter = new MovieListAdapter2<FutureMovie>(this, futureMovieFeed.getParsedFutureMovieList());
                        listView.setAdapter(futureMovieAdapter);
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        listView.setSelectionFromTop(futureListPosition, top);
                        noMovieView.setVisibility(View.GONE);
                        posterGallery.setAdapter(futureGalleryAdapter);
                        posterGallery.setSelection(futureGalleryPosition);
                    }
                }
            } else {
				// No future feed yet, or an empty one: fetch with the stored filter, page and page
				// size.
				loadFutureMovies(futureFilter, futurePage, futurePageSize);
            }
            loadingLayout.setVisibility(View.GONE);
            updateAdPadding(0);
    	}
    }
    
    /**
     * 切换到每周排行模式
     */
    private void showRankMode(boolean forcedRefresh) {
    	// Turns on pull-from-start so the ranking can be refreshed. forcedRefresh rebuilds the
    	// view even when rank is already shown, which the success callback of loadRankFeed relies
    	// on.
    	pullListView.setMode(Mode.PULL_FROM_START);
    	if (showMode != MODE_RANK || forcedRefresh) {
        	choosePlaceLayout.setVisibility(View.INVISIBLE);
            setArrowsVisible(false);
        	showMode = MODE_RANK;
	        if (movieFeed != null && movieFeed.getMovieCount() != 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
                centerView.setVisibility(View.GONE);
	            // The adapter is created once, then refilled with setMovies and
	            // notifyDataSetChanged on later loads.
	            if (rankAdapter == null) {
	            	rankAdapter = new RankMovieAdapter(this, movieFeed.getMovieList());
                    listView.setAdapter(rankAdapter);
	            } else {
	            	rankAdapter.setMovies(movieFeed.getMovieList());
	                listView.setAdapter(rankAdapter);
	            	rankAdapter.notifyDataSetChanged();
	            }
                noMovieView.setVisibility(View.GONE);
			} else {
	            // A forced call with no movies comes after a load that returned an empty feed, so
	            // an empty adapter and the placeholder are shown instead of fetching again; a
	            // normal call fetches the ranking.
	            if (forcedRefresh) {
		            listLayout.setVisibility(View.VISIBLE);
	                centerView.setVisibility(View.GONE);
		            rankAdapter = new RankMovieAdapter(this);
		            listView.setAdapter(rankAdapter);
		            noMovieView.setVisibility(View.VISIBLE);
	            } else {
	                loadRankFeed(false);
	            }
			}
            loadingLayout.setVisibility(View.GONE);
            // View.GONE is passed as a position; because it is non-zero, the advert header stays
            // hidden on this tab.
            updateAdPadding(View.GONE);
    	}
    }
    
    /**
     * Fetches the ranking for the session's city. forcedRefresh marks a pull-to-refresh, which has
     * its own indicator and so skips the modal progress dialog.
     */
    private void loadRankFeed(final boolean forcedRefresh) {
        ApiRequests.fetchLastDayRankMovies(new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMessage) {
			}
			@Override
			public void onStart() {
                loadingLayout.setVisibility(View.GONE);
				if (!forcedRefresh)
					showProgressDialog();
			}
			@Override
			public void onFinish() {
                dismissProgressDialog();
                // The pull animation is ended half a second later through the Handler.
                handler.postDelayed(new Runnable() {
					@Override
					public void run() {
		                pullListView.onRefreshComplete();
					}
				}, 500);
			}
			@Override
			public void onSuccess(Feed feed) {
                movieFeed = (MovieFeed) feed;
                // Forced, so the view is rebuilt even though showMode may already be MODE_RANK.
                showRankMode(true);
                saveRankData(movieFeed);
			}
			@Override
			public void onFailure() {
                showNetworkError(RetryAction.RANK);
			}
		}, 10, (String) getAppSession().get("city_code"));
    }
    
    /**
     * Flips between gallery and list; true also saves positions and rebinds adapters.
     */
    protected void switchDisplay(boolean initialDisplay) {
        toggleView(initialDisplay);
    }

    /**
     * 绑定热电影信息
     */
    public void bindHotMovieInfo(HotMovie movie) {
        // A blank count or "0" makes the text INVISIBLE, keeping its space; otherwise the
        // formatted count is shown in orange with the bought-tickets label.
        if (StringUtils.isNotBlank(movie.boughtcount) && !movie.boughtcount.equals("0")) {
            boughtCountText.setVisibility(View.VISIBLE);
            String value = Utils.numberFormat(movie.boughtcount);
            boughtCountText.setText(Html.fromHtml("<FONT COLOR=\"#e16407\">" + value + "</FONT>人已购票"));
        } else {
            boughtCountText.setVisibility(View.INVISIBLE);
        }
        // Without a highlight, a director and actor line is shown instead, and it becomes empty
        // rather than showing bare labels when both are empty. A highlight hides that line and is
        // capped at two lines.
        if (StringUtils.isBlank(movie.highlight)) {
            highlightLayout.setVisibility(View.GONE);
            String info = "导演：" + movie.director + "/演员：" + movie.actor;
            if (info.equals("导演：/演员："))
            	info = "";
            otherInfoText.setText(info);
            otherInfoText.setVisibility(View.VISIBLE);
        } else {
            highlightText.setText(movie.highlight);
            highlightText.setMaxLines(2);
            highlightLayout.setVisibility(View.VISIBLE);
            otherInfoText.setVisibility(View.GONE);
        }
        careCountText.setVisibility(View.GONE);
    }
    
    private void bindFutureMovieInfo(FutureMovie one) {
        otherInfoText.setVisibility(View.GONE);
    	// A playdate of 0 counts as unset, so releasedate is used; either value is a millisecond
    	// time for Date.
    	Date releaseDate = new Date(one.playdate == 0 ? one.releasedate : one.playdate);
        String date = DateUtil.format(releaseDate, "MM月dd日");
        boughtCountText.setText(Html.fromHtml("<FONT COLOR=\"#e16407\"><b>" + date +" </b></FONT>上映"));
        
        // Unlike hot movies, director and cast go into the highlight text on one line ending in an
        // ellipsis, and the want-to-see count replaces the director line.
        String highlight = "导演：" + one.director + " / 主演:" + one.actors;
        highlightText.setText(highlight);
        highlightText.setMaxLines(1);
        highlightText.setEllipsize(TextUtils.TruncateAt.END);
        
        careCountText.setVisibility(View.VISIBLE);
        String clicktimes = Utils.numberFormat(one.clicktimes);
        careCountText.setText(Html.fromHtml("<FONT COLOR=\"#e16407\">" + clicktimes + "</FONT>人想看"));

        if (StringUtils.isNotBlank(highlightText.getText().toString())) {
            highlightLayout.setVisibility(View.VISIBLE);
        } else {
            highlightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets noMovieShown along with the placeholder so that later tab switches can restore it.
     */
    private void showNoMovie() {
        noMovieView.setVisibility(View.VISIBLE);
        noMovieShown = true;
    }

    /**
     * @Description: 当城市发生改变的时候
     * @Description: 更新视图
     */
    private void onCityChanged(String cityName) {
        // Writes the name and code to the session first, because the cache lookup, loadAdvert and
        // the persisted values below read them from there. It then shows cached or fetched movies
        // and saves both values under the keys restoreCity reads.
        this.cityName = cityName;
        getAppSession().put("city_name", this.cityName);

        cityCode = getCityCode(this.cityName);
        getAppSession().put("city_code", cityCode);

        ErrorCode<HotMovieFeed> error = getCachedHotMovie(cityCode);
        if (error.isSuccess()) {
            hotMovieFeed = null;
            hotMovieFeed = error.getRetval();
            setupHotMovieViews();
            // With cached movies no fetch runs, so adverts are requested here; the fetch path
            // requests them in its onSuccess.
            loadAdvert();
        } else {
            loadHotMovies(cityCode);
        }

        nowPlaceText.setText(this.cityName);
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("city_code", (String) getAppSession().get("city_code"));
        editor.putString("city_name", (String) getAppSession().get("city_name"));
        editor.commit();
    }

    /**
     * 根据城市名称获取城市代码
     */
    private String getCityCode(String cityName) {
        // A name that CityDao does not find falls back to this fixed code; a found city replaces
        // it with its citycode.
        String city_code = "310000";

        City city = CityDao.getInstance(getApplicationContext()).findByName(cityName);
        if (city != null) {
            city_code = city.citycode;
        }
        Utils.Log(TAG, "code=" + city_code);
        return city_code;
    }

    @Override
    protected void reDo(int requestCode) {
        // Request code -3 reloads hot movies for the session's city; other codes do nothing.
        switch (requestCode) {
            case -3:
                loadHotMovies((String) getAppSession().get("city_code"));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes the menu first, then a showing progress dialog; with neither, false reports
    	// the key as not handled here. Other keys go to the base class.
    	boolean result = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (menuView.getVisibility() == View.VISIBLE) {
    			hideMenu();
    		} else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
            	result = false;
            }
		} else {
			result = super.onKeyDown(keyCode, event);
		}
        return result;
    }

    /**
     * @Description:尝试进行登录
     */
    public void tryLogin() {
        // When wallet login is required, only that task runs. Otherwise auto-login starts on a
        // thread if the user is not logged in, and the discount loader thread starts on each call.
        if (CalrevexApp.loginRequired) {            // if alipay wallet login is required
            AliWalletLoginTask task = new AliWalletLoginTask();
            task.execute(new String[0]);
        } else {
            if (!isLogin()) {
                AutoLogin autoLogin = new AutoLogin(this, null);
                Thread thread = new Thread(autoLogin);
                thread.start();
            }
            Thread discountThread = new Thread(new DiscountLoader(this));
            discountThread.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the menu directly, skipping the animation whose end listener would clear menuOpen.
        dismissProgressDialog();
        menuView.setVisibility(View.GONE);
    }
    
    /**
     * 显示进度对话框
     * */
    private void showProgressDialog() {
        // Created once with ProgressDialog.show and shown again later; dismissProgressDialog only
        // hides it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.load_title), getString(R.string.load_message));
        } else {
            progressDialog.show();
        }
    }
    
    /**
     * 取消进度对话框
     * */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Fetches now-playing movies for the given city; a result is cached in the session, saved to
     * SharedPreferences, shown, and followed by an advert request.
     */
    private void loadHotMovies(final String cityCode) {
    	MovieApi.fetchHotMovies(new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMessage) {
			}
			@Override
			public void onStart() {
                loadingLayout.setVisibility(View.GONE);
	        	// The progress dialog is skipped only for the first load, and only when a stored
	        	// copy is already on screen.
	        	if (!hasSavedHotMovies() || !initialLoad)
	        		showProgressDialog();
			}
			@Override
			public void onFinish() {
                try {
    				dismissProgressDialog();
    			} catch (Exception e) {
    			}
                // Cleared in onFinish, so every load after the first shows the progress dialog.
                initialLoad = false;
			}
			@Override
			public void onSuccess(Feed feed) {
				hotMovieFeed = (HotMovieFeed) feed;
                // Cached under the cityCode argument this load was started with.
                cacheHotMovieFeed(hotMovieFeed, cityCode);
                setupHotMovieViews();
                loadAdvert();
                onLoadFinished();
			}
			@Override
			public void onFailure() {
				showNetworkError(RetryAction.HOT);
			}
		}, cityCode);
    }
    
    /**
     * Only one network-error dialog at a time: while one is showing, later failures add nothing.
     */
    private void showNetworkError(final RetryAction action) {
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.network_error_title);
            // The negative button, labelled confirm, retries the failed load for the given action;
            // the positive one, labelled cancel, just closes the dialog.
            builder.setMessage(getNetWorkFailedStrID()).setCancelable(true).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        	switch (action) {
                        	case HOT:
        			            String cityCode = (String) getAppSession().get("city_code");
                                loadHotMovies(cityCode);
                				break;
                        	case FUTURE:
                                loadFutureMovies(futureFilter, futurePage, futurePageSize);
                        		break;
                        	case RANK:
                        		loadRankFeed(false);
                                break;
                            default:
                                break;
                        	}
                        }
                    }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            // With no network, the confirm button is replaced by one that only closes the dialog.
            if (!isNetwordAvailable()) {
                builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
            }
            dialog = builder.create();
            dialog.show();
            // Only a hot-movie failure sets noMovieShown, which keeps the placeholder when the
            // user returns to the hot tab.
            noMovieView.setVisibility(View.VISIBLE);
            if (action == RetryAction.HOT)
            	noMovieShown = true;
        }
    }
    
    private void onLoadFinished() {
    	
    }

    /**
     * Records the movie id once in the session's MovieDetailCache, creating the cache when absent;
     * the session is written only for a new id.
     */
    @Override
    protected void putCacheMovieWithoutLogin(String movieID) {
        MovieDetailCache cache = (MovieDetailCache) getAppSession().get(CalrevexApp.movieDetailActivity);
        if (cache == null)
            cache = new MovieDetailCache();
        if (!cache.cachedWithoutLoginMovieMap.containsKey(movieID)) {
            cache.cachedWithoutLoginMovieMap.put(movieID, movieID);
            getAppSession().put(CalrevexApp.movieDetailActivity, cache);
        }
    }

    /**
     * 加载热映电影界面数据
     */
    public void setupHotMovieViews() {
        // Does nothing without a feed and its list. A non-empty list gets a new gallery adapter
        // and listeners; an empty one gets an empty gallery, blank info and the placeholder. Both
        // cases then rebuild the list adapter.
        if (hotMovieFeed != null && hotMovieFeed.getHotMovieList() != null) {
            if (hotMovieFeed.getHotMovieList().size() > 0) {    // 热映电影存在
                hotGalleryAdapter = new MovieGalleryAdapter<HotMovie>(this, hotMovieFeed.getHotMovieList());
                // Screens taller than 900 px get a gallery 3/5 of the height plus 50: a 1280 px
                // screen gives 768 + 50 = 818 px.
                if (Constant.screenHeight > 900) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) posterGallery.getLayoutParams();
                    param.height = Constant.screenHeight * 3 / 5 + 50;
                    posterGallery.setLayoutParams(param);
                }
                posterGallery.setAdapter(hotGalleryAdapter);
                posterGallery.setAnimationDuration(200);
                posterGallery.setUnselectedAlpha(255.0f);
                // New data always starts at the first poster.
                posterGallery.setSelection(0);
                posterGallery.setOnItemLongClickListener(new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        return true;
                    }
                });
                // In hot mode the item is cast without a type check; in future mode only
                // FutureMovie items open the detail screen.
                posterGallery.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent;
                        switch (showMode) {
                        case MODE_HOT:
                            HotMovie p = (HotMovie) parent.getItemAtPosition(position);
                            intent = new Intent(HotMovieFragment.this, MovieDetailActivity.class);
                            intent.putExtra("movieModel", p);
                            startActivity(intent);
                            break;
                        case MODE_FUTURE:
                        	if (parent.getItemAtPosition(position) instanceof FutureMovie) {                        		
                        		FutureMovie movie = (FutureMovie) parent.getItemAtPosition(position);
                                intent = new Intent(HotMovieFragment.this, MovieDetailActivity.class);
                                intent.putExtra("futureMovie", movie);
                                intent.putExtra("noPlayBtn", movie.getFutureType());
                                startActivity(intent);
                        	}
                        	break;
                        default:
                        	return;
                        }
                    }
                });
                posterGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Message msg = new Message();
                        msg.what = MSG_SELECT_GALLERY;
                        msg.arg1 = position;
                        // Binding is deferred by 200 ms through MSG_SELECT_GALLERY instead of
                        // running inside the selection callback.
                        handler.sendMessageDelayed(msg, 200);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                noMovieView.setVisibility(View.GONE);
                // Clears the flag so that later hot-tab switches no longer restore the
                // placeholder.
                noMovieShown = false;
            } else {
                hotGalleryAdapter = new MovieGalleryAdapter<HotMovie>(this, hotMovieFeed.getHotMovieList());
                posterGallery.setAdapter(hotGalleryAdapter);
                bindHotMovieInfo(new HotMovie());
                showNoMovie();
            }
            // The list adapter is rebuilt in both cases and is set only if listView exists, which
            // it does once initListeners has run.
            hotMovieAdapter = new MovieListAdapter2<HotMovie>(this, hotMovieFeed.getHotMovieList());
            if (listView != null) {
                listView.setAdapter(hotMovieAdapter);
            }
        }
    }
    
    /**
     * Maps the display setting to the layout preference. Mode 0 picks by network: gallery on Wi-Fi
     * or when devicenetinfo contains "3G", list otherwise. Mode 1 saves list and mode 2 gallery.
     * For the list choices, the first call after onCreate also runs switchDisplay(true); in mode 1
     * that toggle's own save comes last.
     */
    public void onNetworkModeChanged(int networkMode) {
        if (networkMode == 0) {
        	if (!AppUtil.isWifiContected( this )) {
                String v = (String) getAppSession().get("devicenetinfo");
	            if (StringUtils.isNotEmpty(v) && v.contains("3G")) {
	                saveShowMode(MODE_RANK);
	            } else {
                    if (firstLoad) {
                        switchDisplay(true);
                        firstLoad = false;
                    }
	                saveShowMode(MODE_FUTURE);
	            }
        	} else {
        		saveShowMode(MODE_RANK);
        	}
        } else if (networkMode == 1) {
        	saveShowMode(MODE_FUTURE);
            if (firstLoad) {
                switchDisplay(true);
                firstLoad = false;
            }
        } else if (networkMode == 2) {
        	saveShowMode(MODE_RANK);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 保存广告到缓存
     */
    public void saveAdvertCache(String cityCode) {
        // Adverts are cached in the session per city under a fixed prefix plus the code, the key
        // getCachedAdvert reads.
        getAppSession().put("hotmovie_advert_feed" + cityCode, advertFeed);
    }

    public AdvertListFeed getCachedAdvert(String cityCode) {
        return (AdvertListFeed) getAppSession().get("hotmovie_advert_feed" + cityCode);
    }

    /**
     * 保存支付宝钱包登录信息
     * @param userId 支付宝钱包用户id
     */
    private boolean saveLoginUser(String userId) {
        // Records the wallet user id and the wallet login type in SharedPreferences; always
        // returns true.
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPrefrence.LOGINUSERNAME, userId);
        editor.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_ALIPAY_WALLET);
        editor.commit();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

	/**
	 * The gallery counts as shown whenever centerView is visible.
	 */
	boolean isGalleryShown() {
		return (centerView.getVisibility() == View.VISIBLE);
	}
	
    /**
     * Swaps gallery and list for the current tab and saves the layout: MODE_FUTURE for list,
     * MODE_RANK for gallery. With sync it also saves the outgoing position and rebinds the
     * incoming adapter. On the rank tab nothing happens.
     */
    private void toggleView(boolean sync) {
        long start = System.currentTimeMillis();
        switch (showMode) {
        case MODE_HOT:
            // On the hot tab the visible side sets the direction: a shown gallery switches to the
            // list, otherwise the list switches to the gallery.
            if (centerView.getVisibility() == View.VISIBLE) {
                listLayout.setVisibility(View.VISIBLE);
                centerView.setVisibility(View.GONE);
                if (sync) {
                    // Stores the gallery index so that the next switch back can select it again.
                    hotGalleryPosition = posterGallery.getSelectedItemPosition();
                    if (hotMovieAdapter == null) {
						// A null feed is replaced with an empty one so the adapter has a list to
						// hold.
						if (hotMovieFeed == null) {
							hotMovieFeed = new HotMovieFeed();
						}
                        hotMovieAdapter = new MovieListAdapter2<HotMovie>(this, hotMovieFeed.getHotMovieList());
                    }
                    listView.setAdapter(hotMovieAdapter);
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    listView.setSelectionFromTop(hotListPosition, top);
                    listView.setVisibility(View.VISIBLE);
                }
                nextButton.setImageResource(R.drawable.hot_gallery);
                saveShowMode(MODE_FUTURE);
            } else {
                // With no gallery items the list stays and nothing is saved.
                if (hotGalleryAdapter == null || hotGalleryAdapter.getCount() == 0)
                    return;

                if (sync) {
                    hotListPosition = listView.getFirstVisiblePosition();
                    posterGallery.setAdapter(hotGalleryAdapter);
                    posterGallery.setSelection(hotGalleryPosition);
                }
                listLayout.setVisibility(View.GONE);
                centerView.setVisibility(View.VISIBLE);
                hotGalleryAdapter.notifyDataSetChanged();
                nextButton.setImageResource(R.drawable.hot_list_xml);
                saveShowMode(MODE_RANK);
            }
            break;
        case MODE_FUTURE:
            // Nothing happens on the future tab until a future feed has loaded.
            if (futureMovieFeed != null) {
                if (centerView.getVisibility() == View.VISIBLE) {
                    listLayout.setVisibility(View.VISIBLE);
                    centerView.setVisibility(View.GONE);
                    if (sync) {
                        futureGalleryPosition = posterGallery.getSelectedItemPosition();
                        if (futureMovieAdapter == null) {
                            futureMovieAdapter = new MovieListAdapter2<FutureMovie>(this, futureMovieFeed.getParsedFutureMovieList());
                        }
                        listView.setAdapter(futureMovieAdapter);
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        listView.setSelectionFromTop(futureListPosition, top);
                    }
                    nextButton.setImageResource(R.drawable.hot_gallery);
                    saveShowMode(MODE_FUTURE);
                } else {
                    listLayout.setVisibility(View.GONE);
                    centerView.setVisibility(View.VISIBLE);
                    if (sync) {
                        if (futureGalleryAdapter == null) {
                            // The future gallery adapter is built lazily from the raw list,
                            // whereas the list adapter uses the parsed list.
                            futureGalleryAdapter = new MovieGalleryAdapter<FutureMovie>(this, futureMovieFeed.getFutureMovieList());
                        }
                        // Remembers the list's first visible row before the gallery takes over.
                        futureListPosition = listView.getFirstVisiblePosition();
                        posterGallery.setAdapter(futureGalleryAdapter);
                        posterGallery.setSelection(futureGalleryPosition);
                        futureGalleryAdapter.notifyDataSetChanged();
                    }
                    nextButton.setImageResource(R.drawable.hot_list_xml);
                    saveShowMode(MODE_RANK);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Any adverts this scenario
     * @return has adverts?
     */
    private boolean hasAdverts() {
    	// True only for a non-null feed with a non-null, non-empty advert list.
    	return (advertFeed != null && advertFeed.advertList != null && advertFeed.advertList.size() > 0);
    }

    /**
     * Fills the advert header: one page per advert in the flipper and one indicator per advert,
     * the first tagged "red" as updateIndicatorSelection expects; then opens the header if the
     * list is at its top.
     */
    private void showAdverts() {
        if (!hasAdverts())
            return;
        // Old pages and indicators are removed first, so repeated MSG_SHOW_ADVERT messages do not
        // duplicate them.
        advertFlipper.removeAllViews();
        adIndicatorLayout.removeAllViews();
        for (int i = 0; i < advertFeed.advertList.size(); i++) {
            Advert advert = advertFeed.advertList.get(i);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setContentDescription(advert.title);
            // The logo string is stored as the view's tag and passed to sessionCache.display
            // together with the view.
            image.setTag(advert.advLogo);
            sessionCache.display(advert.advLogo, this, image);
            // A final copy lets the click listener use this loop iteration's advert.
            final Advert shown = advert;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    // An activity's advert opens its detail (as push action 3 does), an event's the
                    // event with its 全部 button; others their link.
                    if (StringUtils.isNotBlank(shown.activityId)) {
                        in = new Intent(HotMovieFragment.this, com.calrevex.more.HotActDetailActivity.class);
                        in.putExtra("hotActID", shown.activityId);
                    } else if (StringUtils.isNotBlank(shown.relatedId)) {
                        in = new Intent(HotMovieFragment.this, com.calrevex.more.MoreEventDetailActivity.class);
                        in.putExtra("relateid", shown.relatedId);
                        in.putExtra("fromWhere", "need_next_all_buttom");
                    } else {
                        in = new Intent(HotMovieFragment.this, com.calrevex.movie.AdActivity.class);
                        in.putExtra("title", shown.title);
                        in.putExtra("link", shown.link);
                        in.putExtra("share", shown.canShare);
                    }
                    startActivity(in);
                }
            });
            advertFlipper.addView(image);
            TextView indicator = new TextView(this);
            // Indicators are numbered from 1; only the first starts red with white text and the
            // "red" tag.
            indicator.setText(String.valueOf(i + 1));
            indicator.setTextColor(i == 0 ? Color.WHITE : Color.BLACK);
            indicator.setBackgroundResource(i == 0 ? R.drawable.redflash : R.drawable.greyflash);
            indicator.setTag(i == 0 ? "red" : null);
            adIndicatorLayout.addView(indicator);
        }
        // Opens the header now if the list is at its top.
        updateAdPadding(listView.getFirstVisiblePosition());
    }

    /**
     * Moves the red mark to the next indicator. The first one tagged "red" is greyed and untagged,
     * and its successor is tagged and coloured, wrapping from the last to the first; the loop then
     * stops. With three indicators and index 2 red, index 0 becomes red. If none is tagged,
     * nothing changes.
     */
    private void updateIndicatorSelection() {
        int count = adIndicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView indicatorView = (TextView) adIndicatorLayout.getChildAt(i);
            if (indicatorView.getTag() == null) {
                continue;
            }
            indicatorView.setTextColor(Color.BLACK);
            indicatorView.setBackgroundResource(R.drawable.greyflash);
            indicatorView.setTag(null);
            if (i == adIndicatorLayout.getChildCount() - 1) {
                indicatorView = (TextView) adIndicatorLayout.getChildAt(0);
            } else {
                indicatorView = (TextView) adIndicatorLayout.getChildAt(i + 1);
            }
            indicatorView.setTag("red");
            indicatorView.setTextColor(Color.WHITE);
            indicatorView.setBackgroundResource(R.drawable.redflash);
            break;
        }
    }
    
    /**
     * 加载即将上映电影
     * */
    private void loadFutureMovies(String filter, int page, int pageSize) {
    	// Unlike the hot and rank loaders, onError here shows the server's message in a dialog.
    	MovieApi.fetchFutureMovies(new ApiTask.TaskListener() {
			@Override
			public void onError(String errorMessage) {
                showErrorDialog(HotMovieFragment.this, errorMessage);
			}
			@Override
			public void onStart() {
                loadingLayout.setVisibility(View.GONE);
                showProgressDialog();
			}
			@Override
			public void onFinish() {
                dismissProgressDialog();
                loadingLayout.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(Feed feed) {
				futureMovieFeed = (FutureMovieFeed) feed;
                showFutureMovies();
			}
			@Override
			public void onFailure() {
                showNetworkError(RetryAction.FUTURE);
                Utils.Log(TAG, "GetFeatureMovieListTask failure!");
			}
		}, (String)getAppSession().get("city_code"), filter, page, pageSize);
    }
    
    /**
     * Builds both future adapters from the new feed and shows list or gallery according to the
     * layout preference. An empty feed shows the placeholder only when the visible side had no
     * adapter before, so earlier data stays on screen.
     */
    private void showFutureMovies() {
        noMovieView.setVisibility(View.GONE);
        if (getShowMode() != MODE_RANK) {
	        listLayout.setVisibility(View.VISIBLE);
	        centerView.setVisibility(View.GONE);
	
	        if (futureMovieFeed.getFutureMovieList().size() > 0) {
	            futureMovieAdapter = new MovieListAdapter2<FutureMovie>(this, futureMovieFeed.getParsedFutureMovieList());
	            listView.setAdapter(futureMovieAdapter);
	            nextButton.setImageResource(R.drawable.hot_gallery);
	        } else {
	        	if (futureMovieAdapter == null)
	        		noMovieView.setVisibility(View.VISIBLE);
	        }
	        futureGalleryAdapter = new MovieGalleryAdapter<FutureMovie>(this, futureMovieFeed.getFutureMovieList());
	        posterGallery.setAdapter(futureGalleryAdapter);
	        
        } else {
	    	listLayout.setVisibility(View.GONE);
	        centerView.setVisibility(View.VISIBLE);
	
			if (futureMovieFeed.getFutureMovieList().size() > 0) {
	            futureGalleryAdapter = new MovieGalleryAdapter<FutureMovie>(this, futureMovieFeed.getFutureMovieList());
	            posterGallery.setAdapter(futureGalleryAdapter);
	            nextButton.setImageResource(R.drawable.hot_list_xml);
	        } else {
	        	if (futureGalleryAdapter == null)
	        		noMovieView.setVisibility(View.VISIBLE);
	        }
	        futureMovieAdapter = new MovieListAdapter2<FutureMovie>(this, futureMovieFeed.getParsedFutureMovieList());
	        listView.setAdapter(futureMovieAdapter);
        }
    }
    
    /**
     * Stores the layout value (list or gallery), not the tab.
     */
    public void saveShowMode(int showMode) {
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SharedPrefrence.HOTMOVIE_SHOW_MODE, showMode);
        editor.commit();
    }
    
    public int getShowMode() {
    	SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        return settings.getInt(SharedPrefrence.HOTMOVIE_SHOW_MODE, MODE_HOT);
    }
    
    /**
     * Reads a separate display setting that is passed to onNetworkModeChanged; both this and
     * getShowMode default to 0.
     */
    public int getSavedShowMode() {
    	SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        return settings.getInt(SharedPrefrence.HOTMOVIE_SHOW_MODE_SETTING, MODE_HOT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the same separator format as saveHotMovieData, under its own key.
     */
    private void saveRankData(MovieFeed feed) {
        if (feed == null)
            return;
        List<Movie> movie = feed.getMovieList();
        int len = movie.size();
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < len; i++) {
            String str = movie.get(i).toString();
            if (i > 0)
                str = SEPARATOR + str;
            result.append(str);
        }
        SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String value = result.toString();
        editor.putString(SharedPrefrence.HOTMOVIERANK_DATA, value);
        editor.commit();
    }

    /**
     * 启动翻转动画
     * @param isToSide 画廊当前是否显示
     */
    private void startFlip(boolean isToSide) {
        // While a flip is running, new taps are ignored; flipping is cleared by the end listener
        // in FlipRunnable. With the gallery shown, the gallery turns first (-1); otherwise the
        // list turns first (0).
        if (flipping) {
            return;
        }
        flipping = true;
        if (isToSide) {
            flipAnimate(-1, 360.0f, 270.0f);
        } else {
            flipAnimate(0, 360.0f, 270.0f);
        }
    }

    /**
     * 翻转动画
     * @param direction -1 从画廊翻转, 0 从列表翻转
     * @param from
     * @param to
     */
    private void flipAnimate(int direction, float from, float to) {
        // The centre is computed only while it is zero, from whichever view flips first, and is
        // reused for later flips and for the second half.
        if (flipCenterX == 0) {
            flipCenterX = direction == -1 ? centerView.getWidth() / 2f : listLayout.getWidth() / 2f;
        }
        if (flipCenterY == 0) {
            flipCenterY = direction == -1 ? centerView.getHeight() / 2f : listLayout.getHeight() / 2f;
        }
        flipInAnim = new Rotate3dAnimation(from, to, flipCenterX, flipCenterY, 310.0f, true);
        flipInAnim.setDuration(500L);
        flipInAnim.setFillAfter(true);
        flipInAnim.setInterpolator(new AccelerateInterpolator());
        // The end of this first half starts the second half through FlipListener.
        flipInAnim.setAnimationListener(new FlipListener(direction));
        if (direction == -1) {
            centerView.startAnimation(flipInAnim);
        } else {
            listLayout.startAnimation(flipInAnim);
        }
    }

    private int pendingIndex = 0;

    /**
     * 转动监听
     */
    final class FlipListener implements Animation.AnimationListener {
        private final int direction;

        private FlipListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting to the Handler starts the next animation after this callback returns,
            // instead of inside it.
            handler.post(new FlipRunnable(direction));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 转动动画
     */
    final class FlipRunnable implements Runnable {
        private final int direction;

        public FlipRunnable(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            // The other view turns from 90 to 0 degrees. When it ends, the layout swaps without
            // sync and both animations are cleared, so the views drop the transforms that
            // setFillAfter kept.
            flipOutAnim = new Rotate3dAnimation(90.0f, 0.0f, flipCenterX, flipCenterY, 310.0f, false);
            flipOutAnim.setDuration(500L);
            flipOutAnim.setFillAfter(true);
            flipOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flipping = false;
                    HotMovieFragment.this.switchDisplay(false);
                    HotMovieFragment.this.listLayout.clearAnimation();
                    HotMovieFragment.this.centerView.clearAnimation();
                }
            });
            if (direction == -1) {
                HotMovieFragment.this.listLayout.startAnimation(flipOutAnim);
            } else {
                HotMovieFragment.this.centerView.startAnimation(flipOutAnim);
            }
        }
    }

    /**
     * 支付宝钱包登录
     */
    class AliWalletLoginTask extends AsyncTask {
        private TDMember member;
        private String userId;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs the login request off the main thread; the Integer result is handled in
            // onPostExecute.
            return fetchLoginInfo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns fetchLoginInfo's Integer, which is always 1 or -2.
            onLoginResult((Integer) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer fetchLoginInfo(String... args) {
            // Each stored wallet value defaults to an empty string when absent.
            SharedPreferences resotreSettings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("authcode", resotreSettings.getString(Constant.ALIPAY_WALLET_AUTHCODE, ""));
            userId = resotreSettings.getString(Constant.ALIPAY_WALLET_USERID, "");
            params.put("userid", userId);
            params.put("appId", resotreSettings.getString(Constant.ALIPAY_WALLET_APPID, ""));
            params.put("alipay_version", resotreSettings.getString(Constant.ALIPAY_WALLET_APPVERSION, ""));
            params.put("alipay_client_version", resotreSettings.getString(Constant.ALIPAY_WALLET_WALLETVERSION, ""));
            params.put("method", "com.calrevex.mobile.login.aliWalletLogin");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);
            int retCode = 1;
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.loginUrl, params, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                    public void onResponseReceived(InputStream responseStream, int responseCode) {
                        if (responseStream != null) {
                            member = (TDMember) ModelXmlParser.parseObject(TDMember.class, TDMember.getParserPropertyMap(), "data", responseStream);
                        }
                    }
                }, 1);
                // The check assumes the listener has already run when makeHTTPRequest returns; a
                // null member, like an IOException, gives -2.
                if (member == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                retCode = -2;
            }
            return retCode;
        }

        /**
         * -2 only logs. Result 1 with a blank member.code counts as success: the member's data go
         * to the session, the user is saved, LoginActivity.isTDLogin is set and refresh_acctount
         * is broadcast. A non-blank code does nothing.
         */
        protected void onLoginResult(Integer result) {
            super.onPostExecute(result);
            if (result == -2) {
                Utils.Log(TAG, "GetUserLoginTask failure!");
            } else if (result == 1 && !StringUtils.isNotBlank(member.code)) {
                Utils.Log(TAG, "login success!");
                getAppSession().put("memberEncode", member.memberEncode);
                getAppSession().put("memberID", member.memberid);
                getAppSession().put("user_state", 1);
                getAppSession().put("mobile", member.mobile);
                getAppSession().put("nickName", member.nickname);
                saveLoginUser(userId);
                LoginActivity.isTDLogin = true;
                // 改变帐号的状态
                HotMovieFragment.this.sendBroadcast(new Intent("refresh_acctount"));
            }
        }
    }

    /**
     * 获取广告版
     */
    class AdvertListTask extends MyAsyncTask {
        /**
         * The city code actually requested, kept so that onPostExecute caches the feed under it.
         */
        String cityCode = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAdvertList((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer fetchAdvertList(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", "YOUR_API_KEY");
            // encryptCode is the md5 of the key followed by the secret.
            params.put("encryptCode", StringUtils.md5("YOUR_API_KEY" + "YOUR_API_SECRET"));
            params.put("apptype", "cinema");
            params.put("osType", "ANDROID");
            // An empty first argument falls back to a fixed default city; args must hold at least
            // one element.
            String receiveCityCode = "上海";
            if (StringUtils.isNotEmpty(args[0])) {
                receiveCityCode = args[0];
            }
            this.cityCode = receiveCityCode;
            params.put("citycode", receiveCityCode);
            params.put("version", "1.0");
            params.put("appVersion", (String) getAppSession().get("version"));
            params.put("fields", "advlogo,link,title,relateid,activityid,summary");
            params.put("method", "com.calrevex.mobile.phoneAdver.indexAdvertList");
            params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);
            int retCode = 1;
            try {
                CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.phoneAdvertListUrl, params, null, new CommHttpClientUtil.OnResponseReceivedListener() {
                    public void onResponseReceived(InputStream responseStream, int responseCode) {
                        if (responseStream != null) {
                            FeedParser parser = new FeedParser();
                            // The feed is written straight to the field from the background
                            // thread; onPostExecute reads it afterwards on the main thread.
                            advertFeed = (AdvertListFeed) parser.parseFeed(33, responseStream);
                        }
                    }
                }, 1);
                if (advertFeed == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                retCode = -2;
            }
            return retCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success, an error text in the feed is shown in a dialog; otherwise the feed is
            // cached for the requested city and shown 2 s later. A result of -2 shows nothing.
            if (result == 1) {
                if (StringUtils.isNotBlank(advertFeed.error)) {
                    showErrorDialog(HotMovieFragment.this, advertFeed.error);
                } else {
                    saveAdvertCache(cityCode);
                    Message msg = new Message();
                    // 广告显示
                    msg.what = MSG_SHOW_ADVERT;
                    handler.sendMessageDelayed(msg, 2000);
                }
            }
        }
    }
}
