/*
 * Shows the full HTML description of a hot activity in a web view and turns links inside it into
 * in-app screens. onCreate reads the activity from the intent, and initData then either renders a
 * feed cached in the app session or fetches one in FetchHotActTask, caches it and renders it.
 * Links matching the site's cinema, movie, news, activity or seat-order prefixes open native
 * screens. Seat links need a login first, and FetchPlayItemTask looks up the showing before a seat
 * screen opens. A big-image request from the page opens a full-screen overlay, and Back closes
 * that overlay before it walks the web history.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.MovieNewsDetailActivity;
import com.calrevex.movie.SeatWapActivity;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.CommonWebHtmlView;
import com.calrevex.view.TouchView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.HotActFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayItemFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.FullContentHandler;
import unnamed.FullContentLoadListener;
import unnamed.ImageLoader;

public class FullContentActivity extends BaseActivity implements CommonWebHtmlView.OnLoadBigImgListener, CommonWebHtmlView.OnLoadCompleteListener {
	
	public static final int LOGIN_REQUEST_CODE = 10;
	public static final String TAG = FullContentActivity.class.getSimpleName();
	public static final String SUPER_LINK_1="http://www.ticketing.example/cinema/";
	public static final String SUPER_LINK_3="http://www.ticketing.example/movie/";
	public static final String SUPER_LINK_5="http://www.ticketing.example/news/";
	public static final String SUPER_LINK_6="http://www.ticketing.example/activity/";
	public static final String SUPER_LINK_7="http://www.ticketing.example/cinema/order/step1.shtml?mpid=";
	public static final String SUPER_LINK_7_TEST="http://www.ticketing.example/cinema/order/step1.shtml?mpid=12899299";
	
	private static final int CONTENT_TYPE_HOTACT = 1;
	
	private WebView webView;
	private CommonWebHtmlView webViewCommon;
	private Button backBtn, nextBtn;
	private TextView topTitle;
	private View imgViewLayout;
	private View loadingView;
	private View top;
	private ProgressBar loadingBar;
	private TouchView touchView;
	private ScrollView scrollView;
	private ProgressDialog mProgressDialog;
	private Animation topIn, topOut;
	
	/**
	 * Starts as the object from the intent and is replaced by the feed's object in
	 * initHotActDetail; its hotActId keys both the detail request and the session cache entry.
	 */
	private HotAct mHotAct;
	HotActFeed hotActFeed;
	
	/**
	 * Stays 0 unless onCreate sees the hot-activity caller tag; its only use is choosing the top
	 * title in initData.
	 */
	private int CONTENT_TYPE = 0; 
	private ImageLoader imageLoader;
	private TouchView.ILoadCompleteListener iLoadListener = new FullContentLoadListener(this);
	private Handler handler = new FullContentHandler(this);
	
	public static String CONTENT_OB = "CONTENT_OB";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_content_activity);
		imageLoader = ImageLoader.getInstance(getApplicationContext());

		Intent intent = getIntent();
		String callerTag = intent.getStringExtra("fromWhere");
		// Only a caller passing HotActDetailActivity.TAG as fromWhere supplies the activity
		// object; otherwise mHotAct stays null and the later fetch returns -2 at once.
		if (HotActDetailActivity.TAG.equals(callerTag)) {
			mHotAct = (HotAct)getIntent().getSerializableExtra(CONTENT_OB);
			CONTENT_TYPE = CONTENT_TYPE_HOTACT;
		}
		// Order matters: views must be found before initViews wires them, and mHotAct must be set
		// before initData builds the cache key from it.
		findViews();
		initViews();
		initData();
		
		enableShakeListener();
	}
	
	
	private void initData() {
		if (CONTENT_TYPE == CONTENT_TYPE_HOTACT) {
			topTitle.setText("活动介绍");
		}
		showWaiting();
		// Key example: activity id 123 gives "fullcontenthtml123", the same key
		// onHotActDetailResult writes, so a later visit renders from the session without a
		// request; with no activity the key is just "fullcontenthtml".
		String hotActMapKey = "fullcontenthtml" + (mHotAct==null?"":mHotAct.hotActId);
		HotActFeed hotAct = (HotActFeed)getAppSession().get(hotActMapKey);
		if (hotAct == null) {
			new FetchHotActTask().execute();
		} else {
			initHotActDetail(hotAct);
		}
		// The top-bar animations are loaded here, and showBar and hideBar rely on these fields
		// being set.
		topIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		topOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
	}
	
	private void findViews() {
		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView)findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		
		webViewCommon = (CommonWebHtmlView)findViewById(R.id.webview);
		
		imgViewLayout = findViewById(R.id.hot_act_img_layout);
		loadingBar = (ProgressBar)findViewById(R.id.small_loading);
		touchView = (TouchView)findViewById(R.id.small_img);
		
		loadingView = findViewById(R.id.hot_act_layout_loading_cover);
		top = findViewById(R.id.top);
		
		scrollView = (ScrollView)findViewById(R.id.hot_act_detail_layout);
	}
	
	private void initViews() {
		// Both header buttons are hidden on this screen, so leaving the page goes through
		// onKeyDown.
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
		
		webViewCommon.setOnLoadCompleteListener(this);
		webViewCommon.setOnLoadBigImgListener(this);
		// Kept so onKeyDown can step back through the page's history.
		webView = webViewCommon.getWebView();
		// Links reported by the web view are routed to doActionSuperLink, which decides between a
		// native screen and loading the URL.
		webViewCommon.setIOverideUrl(new CommonWebHtmlView.IOverideUrl() {
			@Override
			public void reload(String url) {
				Utils.Log(TAG, "超链接："+url);
				doActionSuperLink(url);
			}
		});
		
		imgViewLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getImgViewLayout(FullContentActivity.this).setVisibility(View.GONE);
			}
		});
		top.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it first hides the image overlay, then steps back in web
		// history, and closes the screen only when neither applies; other keys go to the base
		// class.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imgViewLayout.getVisibility() == View.VISIBLE) {
				imgViewLayout.setVisibility(View.GONE);
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	public void initHotActDetail(HotActFeed hotActFeed) {
		// From here on the id, title and content come from the fetched or cached feed, not from
		// the intent.
		this.mHotAct = hotActFeed.getHotAct();
		webViewCommon.setCommonWebHtmlView(mHotAct.hotActContent, mHotAct.hotActTitle, "", "", "");
		webViewCommon.setIBarStateListener(new CommonWebHtmlView.IBarStateListener() {
			@Override
			public void show() {
				// what is 1 while the top bar is hidden and 2 while it shows; the handler built
				// from this activity decides what each value triggers.
				Message  msg = new Message();
				if (top.getVisibility() != View.VISIBLE) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		});
	}
	
	// 供外部监听器访问的视图
	public static View getImgViewLayout(FullContentActivity instance) {
		return instance.imgViewLayout;
	}
	
	private void showBar() {
		top.setAnimation(topIn);
		// Slides the bar from one bar height above its place down to its resting position over 700
		// ms; visibility is switched on when the slide starts, so the bar is drawn while it moves.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 
				-top.getHeight(), 0);
		ta.setDuration(700);
		top.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			   top.setVisibility(View.VISIBLE);
			   top.invalidate();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	private void hideBar() {
		// The bar is made GONE only after the slide-out ends, so it stays visible while it
		// animates away.
		top.startAnimation(topOut);
		topOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				top.setVisibility(View.GONE);
			}
		});
	}
	
	private void doActionSuperLink(String url) {
		String result = null;
		// Null or empty URLs are ignored.
		if (!StringUtils.isEmpty(url)) {
			// SUPER_LINK_7 must be tested before SUPER_LINK_1 because the seat-order URL also
			// starts with the cinema prefix; ".../cinema/order/step1.shtml?mpid=555" would
			// otherwise open cinema detail. In each branch the id is taken from what remains after
			// the prefix is removed.
			if (url.startsWith(SUPER_LINK_7)) {//doSuperLinkPlaySeat
				result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_7, ""));
				doSuperLinkPlaySeat(result);
			} else if (url.startsWith(SUPER_LINK_1)) {
				// Within the cinema prefix, any URL containing "playtable" counts as a schedule
				// link; both branches still open the cinema detail screen.
				if (url.contains("playtable")) {
					result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_1, ""));
					doSuperLinkCinemaPlayTable(result);
				} else {
					result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_1, ""));
					doSuperLinkCinemaDetail(result);
				}
			} else if (url.startsWith(SUPER_LINK_3)) {
				if (url.contains("playtable")) {
					result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_3, ""));
					doSuperLinkMoivePlayTable(result);
				} else {
					result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_3, ""));
					doSuperLinkMoiveDetail(result);
				}
			} else if (url.startsWith(SUPER_LINK_5)) {
				result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_5, ""));
				doSuperLinkNewsDetail(result);
			} else if (url.startsWith(SUPER_LINK_6)) {
				result = StringUtils.getFirstNumberInString(url.replace(SUPER_LINK_6, ""));
				doSuperLinkActDetail(result);
			} else {
				webView.loadUrl(url);
			}
		}
	}
	
	//跳转到影院详细信息界面
	public void doSuperLinkCinemaDetail(String url) {
		Utils.Log(TAG, "SUPER_LINK_1:"+url);
		Intent intent = new Intent(FullContentActivity.this, CinemaDetailActivity.class);
		intent.putExtra("cinemaId", url);
		startActivity(intent);
	}
	//影院排期链接，打开影院详细信息界面
	public void doSuperLinkCinemaPlayTable(String url) {
		Utils.Log(TAG, "SUPER_LINK_2:"+url);
		Intent intent = new Intent(FullContentActivity.this, CinemaDetailActivity.class);
		intent.putExtra("cinemaId", url);
		startActivity(intent);
	}
	//跳转到影片详细信息界面
	public void doSuperLinkMoiveDetail(String url) {
		Utils.Log(TAG, "SUPER_LINK_3:"+url);
		Intent intent = new Intent(FullContentActivity.this, MovieDetailActivity.class);
		intent.putExtra("movieid", url);
		startActivity(intent);
	}
	//影片排期链接，仅记录日志
	public void doSuperLinkMoivePlayTable(String url) {
		Utils.Log(TAG, "SUPER_LINK_4:"+url);
	}
	//跳转到新闻界面
	public void doSuperLinkNewsDetail(String url) {
		Utils.Log(TAG, "SUPER_LINK_5:"+url);
		Intent intent = new Intent(FullContentActivity.this, MovieNewsDetailActivity.class);
		intent.putExtra("newsid", url);
		startActivity(intent);
	}
	//跳转到活动界面
	public void doSuperLinkActDetail(String url) {
		Utils.Log(TAG, "SUPER_LINK_6:"+url);
		Intent intent = new Intent(FullContentActivity.this, HotActDetailActivity.class);
		intent.putExtra("hotActID", url);
		startActivity(intent);
	}
	/**
	 * Holds the seat-order id across the login round trip so onActivityResult can resume the
	 * lookup.
	 */
	private String pendingMpid = "";
	//跳转到在线选座界面
	public void doSuperLinkPlaySeat(String url) {
		Utils.Log(TAG, "SUPER_LINK_7:"+url);
		pendingMpid = url;
		// A user_state of 1 in the session counts as logged in; a missing or other value sends the
		// user to login first.
		Integer userStateVal = (Integer)getAppSession().get("user_state");
		if (userStateVal != null && 1 == userStateVal.intValue()) {
			new FetchPlayItemTask().execute(pendingMpid);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login under this request code resumes the pending seat lookup; a
		// cancelled login leaves the screen as it was.
		if(requestCode==LOGIN_REQUEST_CODE && resultCode==LoginActivity.LOGIN_SUCCESS_CODE){
			new FetchPlayItemTask().execute(pendingMpid);
		}
	}
	PlayItemFeed playItemFeed;
	
	
	/**
	 * Looks up the showing for the given mpid off the main thread and opens the matching seat
	 * screen; the result is 1 on success and -2 on any request or parse failure.
	 */
	class FetchPlayItemTask extends AsyncTask<String, Integer,Integer> {
		protected Integer doInBackground(String ... args) {
			return requestPlayItem(args);
		}
		protected void onPostExecute(Integer result) {
			onPlayItemResult(result);
		}
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(FullContentActivity.this, 
					FullContentActivity.this.getString(R.string.load_title),
					FullContentActivity.this.getString(R.string.load_message));
			// Back on the dialog dismisses it and clears the field, so onPlayItemResult skips its
			// own dismiss; returning false leaves the key unconsumed.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {  
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}
					return false;
				}
			});
			super.onPreExecute();
		}
		protected Integer requestPlayItem(String ... args) {
			// The method entry names the remote API call, and ParserParamsAPI2 returns the final
			// map passed to the request.
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("mpid", args[0]);
			paramMap.put("method", "com.calrevex.mobile.playItem.mpiDetail");
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			playItemFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.mpiDetailUrl, 
						paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int cacheType) {
						if (is != null) {
							FeedParser parser = new FeedParser();
							playItemFeed = (PlayItemFeed)parser.parseFeed(49, is);
						}
					}
				}, 1);
				// The field is cleared before the request, so a feed left over from an earlier
				// fetch cannot pass this check.
				if (playItemFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		return 1;
	}
		protected void onPlayItemResult(Integer result) {
			super.onPostExecute(result);
			// Any exception from dismissing is ignored, so the result below is still handled.
			try {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
			} catch(Exception ex) {
				
			}
			
			// Only 1 opens a seat screen; -2 shows a failure toast.
			if (result == -2) {
				showToast("请求失败");
			} else if (result == 1) {
				doOpenSeatActivity(playItemFeed);
			}
		}
	}
	
	/**
	 * Fetches the detail for mHotAct; with no activity it returns -2 without a request, which
	 * leads to the retry dialog.
	 */
	class FetchHotActTask extends AsyncTask<String, Integer,Integer> {
		protected Integer doInBackground(String ... args) {
			return requestHotActDetail(args);
		}
		protected void onPostExecute(Integer result) {
			onHotActDetailResult(result);
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected Integer requestHotActDetail(String ... args) {
			if (mHotAct == null) {
				return -2;
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("activityid", mHotAct.hotActId);
			paramMap.put("isSimpleHtml", "Y");
			paramMap.put("width", "320");
			paramMap.put("method", "com.calrevex.mobile.activity.getMovieActivityDetail");
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieActivityDetailUrl, 
						paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int cacheType) {
						if (is != null) {
							FeedParser parser = new FeedParser();
							hotActFeed = (HotActFeed)parser.parseFeed(48, is);
						}
					}
				}, 1);
				// A null stream leaves the feed null, and a null feed is turned into the same -2
				// as a network error.
				if (hotActFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		return 1;
	}
		
		protected void onHotActDetailResult(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				// Dialog id 65537 is the one reDo answers, so a retry runs this task again.
				showDialog(65537);
			} else if (result == 1) {
				// Cached under the same key initData looks up, before rendering.
				getAppSession().put("fullcontenthtml"+mHotAct.hotActId, hotActFeed);
				initHotActDetail(hotActFeed);
			}
		}
	}
	
	/**
	 * 根据排期来源打开选座界面
	 * @param playItemFeed
	 */
	private void doOpenSeatActivity(PlayItemFeed playItemFeed) {
		Play playItem = playItemFeed.getPlayItem();
		// Showings flagged isFromWD go to the web seat screen with only the id and title; all
		// others get the native seat picker with the full showing details.
		if (playItem.isFromWD()) {
			Intent intent = new Intent(FullContentActivity.this, SeatWapActivity.class);
			intent.putExtra("mpid", playItem.id);
			intent.putExtra("title", playItem.movieName);
			startActivity(intent);
		} else {
			Intent intent = new Intent(FullContentActivity.this, SelectSeatActivity.class);
			intent.putExtra("mpid", playItem.id);
			intent.putExtra("playtime", playItem.playtime);
			intent.putExtra("playroom", playItem.playroom);
			intent.putExtra("cinemaName", playItem.cineamName);
			intent.putExtra("address", "");
			intent.putExtra("movieName", playItem.movieName);
			intent.putExtra("opendate", playItem.opendate);
			// opendate is sent under both keys, and address is always empty.
			intent.putExtra("playOpendate", playItem.opendate);
			intent.putExtra("gewaPrice", playItem.gewaprice);
			intent.putExtra("length", playItem.playlength);
			intent.putExtra("isneedSlid", "false");
			startActivity(intent);
		}
	}
	
	/**
	 * The cover shown here stays up until the web view reports completion through onLoadComplete.
	 */
	private void showWaiting() {
		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideWaiting() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadComplete() {
		hideWaiting();
	}


	@Override
	public void onShow(String url) {
		// Shows the overlay with a fade-in, the spinner on and the image view hidden; the URL is
		// stored as the view's tag and iLoadListener is attached before the loader starts, so
		// completion can be reported back.
		getImgViewLayout(this).setVisibility(View.VISIBLE);
		Animation loadingAnimation = AnimationUtils.loadAnimation(FullContentActivity.this, R.anim.fade_in);
		getImgViewLayout(this).startAnimation(loadingAnimation);
		getLoadingBar(this).setVisibility(View.VISIBLE);
		getTouchView(this).setVisibility(View.GONE);
		getTouchView(this).setTag(url);
		getTouchView(this).setILoadCompleteListener(iLoadListener);
		imageLoader.displayConditional(url, null, getTouchView(this), false);
	}
	
	/**
	 * These static accessors let helper classes built with this activity reach its private views
	 * and bar animations.
	 */
	public static ProgressBar getLoadingBar(FullContentActivity instance) {
		return instance.loadingBar;
	}
	
	public static TouchView getTouchView(FullContentActivity instance) {
		return instance.touchView;
	}
	
	public static void showBarOf(FullContentActivity activity) {
		activity.showBar();
	}
	
	public static void hideBarOf(FullContentActivity activity) {
		activity.hideBar();
	}


	@Override
	protected void reDo(int dialogId) {
		// Only dialog 65537, the hot-activity load failure, has a retry; other ids do nothing.
		switch (dialogId) {
		case 65537:
			new FetchHotActTask().execute();
			break;
		}
	}
}
