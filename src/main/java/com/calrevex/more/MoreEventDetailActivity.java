/*
 * Shows one activity's details, keyed by the relateid extra. The feed comes from the app session
 * cache or, on a miss, from LoadAdDetailTask, which requests it, caches it under
 * "advertFeed"+relateid and then renders it. Rendering fills the text views, flattens the HTML
 * content to text, loads the logo on a worker thread that posts the bitmap to mhandler, and
 * appends one clickable row per MovieOpi. A row click opens SelectSeatActivity when user_state is
 * 1. Otherwise the row's values go into the static STAT_ fields, LoginActivity starts, and
 * onActivityResult replays them after a successful login.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.AdvertDetailFeed;
import com.calrevex.xml.model.MovieOpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.MoreEventImageGetter;

/**
 * 更多活动详细界面
 */
public class MoreEventDetailActivity extends BaseActivity {
	/**
	 * Request code given to startActivityForResult for LoginActivity. onActivityResult continues
	 * to seat selection only when this code comes back together with
	 * LoginActivity.LOGIN_SUCCESS_CODE.
	 */
	public static final int LOGIN_REQUEST_CODE = 2;
	private TextView moreEventTv;
	private ImageView imgLogo;
	private TextView tvTitle;
	private TextView tvActTime;
	private TextView tvActAddress;
	private TextView tvActType;
	private TextView tvContent;
	private LinearLayout llAll;
	private LinearLayout llContent;

	/**
	 * Read from the app session in onCreate and sent as the citycode parameter on each detail
	 * request, including retries.
	 */
	private String citycode;
	/**
	 * Assigned by the response listener inside requestAdDetail, then read in onPostExecute for
	 * caching and rendering.
	 */
	private AdvertDetailFeed mAdvertDetailFeed;

	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/** 异步获得的Logo */
	public Handler mhandler;

	private ProgressDialog progressDialog;
	private Context context;

	private TextView topTitle;
	private Button backBtn;
	private Button nextBtn;

	/**
	 * Activity id taken from the relateid extra. Both the session cache key and the activityid
	 * request parameter are built from it.
	 */
	private String relateid;

	/**
	 * Holds the result of the last HTML parse of the content, which initAdDetail turns into
	 * trimmed plain text.
	 */
	private Spanned spanned;
	/**
	 * Html.fromHtml calls this for each img tag it meets in the content. It is built with this
	 * activity as its argument.
	 */
	Html.ImageGetter imageGetter = new MoreEventImageGetter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_event_detail);
		// Runs on the main thread, so the no-argument Handler binds to the main looper and
		// handleMessage may touch views.
		initHandler();
		context = this;

		citycode = (String) getAppSession().get("city_code");

		imageLoader = ImageLoader.getInstance(getApplicationContext());
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// findViews must run before initViews, because initViews uses the views looked up here and
		// may render a cached feed at once.
		findViews();
		initViews();
	}

	private void initHandler() {
		// Receives the bitmap from getImageLogo's worker thread. A null bitmap leaves imgLogo
		// untouched.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					imgLogo.setImageBitmap(bitmap);
					imgLogo.setVisibility(View.VISIBLE);
				}
			}

		};
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		moreEventTv = (TextView) findViewById(R.id.text_event_more);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		tvTitle = (TextView) findViewById(R.id.tvActTitle);
		tvActTime = (TextView) findViewById(R.id.tvactTimeText);
		tvActAddress = (TextView) findViewById(R.id.tvactAddressText);
		tvActType = (TextView) findViewById(R.id.tvactTyepText);
		tvContent = (TextView) findViewById(R.id.tvContentText);
		llAll = (LinearLayout) findViewById(R.id.LL_ActDetail);
		llContent = (LinearLayout) findViewById(R.id.llActContent);

		// The All button shows only when fromWhere equals "need_next_all_buttom". Any other value,
		// or an empty or missing extra, hides it.
		String needNext = getIntent().getStringExtra("fromWhere");
		if (StringUtils.isNotEmpty(needNext) && needNext.equals("need_next_all_buttom")) {
			nextBtn.setVisibility(View.VISIBLE);
		} else {
			nextBtn.setVisibility(View.GONE);
		}

	}

	private void initViews() {
		// INVISIBLE rather than GONE, so the button still holds its place in the title bar.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("活动详情");
		nextBtn.setText("全部");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// A blank id skips both the cache and the request and shows only the no-details message.
		relateid = (String) extras.get("relateid");

		if (StringUtils.isNotBlank(relateid)) {
			// A feed saved on an earlier visit is reused without a request or progress dialog. For
			// example, relateid "12" looks up "advertFeed12".
			AdvertDetailFeed adFeed = (AdvertDetailFeed) getAppSession().get("advertFeed" + relateid);
			if (adFeed != null) {
				initAdDetail(adFeed);
			} else {
				// Order matters: requestAdDetail reads index 0 as the city code and index 1 as the
				// activity id.
				new LoadAdDetailTask().execute(new String[] { citycode, relateid });
			}

		} else {
			moreEventTv.setText("暂无活动详情信息！");
		}

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreEventDetailActivity.this, MoreEventListActivity.class);
				startActivity(intent);
				// finish() removes this screen, so pressing back on the list does not return here.
				finish();

			}
		});

	}

	/**
	 * 保存广告详情
	 * 
	 * @param adFeed
	 */
	private void saveAdDetailFeed(AdvertDetailFeed adFeed) {
		// The key must match the lookup in initViews, so that later visits to the same activity
		// reuse this feed.
		getAppSession().put("advertFeed" + relateid, adFeed);
	}

	/**
	 * 初始化详情显示
	 * 
	 * @param feed
	 */
	private void initAdDetail(AdvertDetailFeed feed) {

		// Each field below is written only when non-empty, so a missing value leaves the layout's
		// default text in place.
		llAll.setVisibility(View.VISIBLE);
		String AD_LOGO = feed.getAD_LOGO();
		String AD_ADDRESS = feed.getAD_ADDRESS();
		String AD_CONTENT = feed.getAD_CONTENT();
		String AD_TITLE = feed.getAD_TITLE();
		String AD_STARTTIME = feed.getAD_STARTTIME();
		String AD_ENDTIME = feed.getAD_ENDTIME();
		String AD_TYPE = feed.getAD_TYPE();

		if (StringUtils.isNotEmpty(AD_LOGO)) {
			getImageLogo(AD_LOGO);
		}
		if (StringUtils.isNotEmpty(AD_ADDRESS)) {
			tvActAddress.setText(AD_ADDRESS);
		}
		if (StringUtils.isNotEmpty(AD_CONTENT)) {

			if (AD_CONTENT != null) {

				// The image getter resolves img tags during parsing. Only toString() of the result
				// is kept, so styling is lost, and trim() strips leading and trailing whitespace.
				spanned = Html.fromHtml(AD_CONTENT, imageGetter, null);
			}

			SpannableStringBuilder span = new SpannableStringBuilder(spanned.toString().trim());

			tvContent.setText(span);
		} else {

			// With no content, the whole content block is hidden instead of showing empty.
			llContent.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(AD_TITLE)) {
			tvTitle.setText(AD_TITLE);
		}
		if (StringUtils.isNotEmpty(AD_STARTTIME) && StringUtils.isNotEmpty(AD_ENDTIME)) {
			// Both ends are required. A start "S" and end "E" display as "S ~" with "E" on the
			// next line.
			tvActTime.setText(AD_STARTTIME + " ~ \n" + AD_ENDTIME);
		}
		if (StringUtils.isNotEmpty(AD_TYPE)) {
			tvActType.setText(AD_TYPE);
		}

		List<MovieOpi> opiList = feed.getOpiList();
		if (opiList != null && opiList.size() > 0) {
			// 显示OPI列表
			initOpiListUI(opiList);
		}

	}

	/**
	 * 异步去获得图片Logo
	 * 
	 * @param address
	 */
	private void getImageLogo(final String address) {
		// Loading runs off the main thread. The bitmap, or null, travels in msg.obj to mhandler,
		// which applies it on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = imageLoader.loadBitmap(address);
				Message msg = new Message();
				msg.obj = bitmap;
				if (mhandler != null) {
					mhandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 活动详细，opiList列表界面
	 * 
	 * @param opiList
	 */
	private void initOpiListUI(List<MovieOpi> opiList) {

		// Returns without adding rows for a null or empty list.
		if (opiList == null || opiList.size() == 0) {
			return;
		}

		int size = opiList.size();

		for (int i = 0; i < size; i++) {

			MovieOpi movieOpi = opiList.get(i);
			// Final locals let each row's click listener capture that row's own values.
			final String opiCinemaAddress = movieOpi.getOpiCinemaAddress();
			final String opiCinemaId = movieOpi.getOpiCinemaId();
			final String opiCinemaName = movieOpi.getOpiCinemaName();
			final String opiMovieId = movieOpi.getOpiMovieId();
			final String opiMovieName = movieOpi.getOpiMovieName();
			final String opiMpId = movieOpi.getOpiMpId();
			final String opiPlayTime = movieOpi.getOpiPlayTime();
			final String opiPrice = movieOpi.getOpiPrice();
			final String opiPriceCalrevex = movieOpi.getOpiPriceCalrevex();

			// Inflated without a parent. The row is appended to llAll once its listener is set.
			View view = inflater.inflate(R.layout.more_event_detail_opi_item, null);
			TextView tvOpiMovieName = (TextView) view.findViewById(R.id.tvopiMovieNameText);
			TextView tvOpiCinemaName = (TextView) view.findViewById(R.id.tvopiCinemaNameText);
			TextView tvOpiCinemaAddress = (TextView) view.findViewById(R.id.tvopiCinemaAddressText);
			RelativeLayout openiLayout = (RelativeLayout) view.findViewById(R.id.opiLayout);
			TextView tvOpiPlayDate = (TextView) view.findViewById(R.id.opiTime);
			TextView tvOpiPlayTime = (TextView) view.findViewById(R.id.opiTime2);
			TextView tvOpiPriceCinema = (TextView) view.findViewById(R.id.opiPrice);
			TextView tvOpiPriceCalrevex = (TextView) view.findViewById(R.id.opiPriceCalrevex);
			if (StringUtils.isNotEmpty(opiCinemaAddress)) {
				tvOpiCinemaAddress.setText(opiCinemaAddress);

			}
			if (StringUtils.isNotEmpty(opiMovieName)) {
				tvOpiMovieName.setText(opiMovieName);
			}
			if (StringUtils.isNotEmpty(opiCinemaName)) {
				tvOpiCinemaName.setText(opiCinemaName);
			}
			if (StringUtils.isNotEmpty(opiPlayTime)) {
				// Splits on single spaces. For example, "D T" puts "D" in the date view and "T" in
				// the time view, in a bold font loaded from assets. Fewer than two parts leaves
				// both views unset, and any parts after the second are ignored.
				String[] times = opiPlayTime.split(" ");
				if (times != null && times.length >= 2) {
					tvOpiPlayDate.setText(times[0]);
					tvOpiPlayTime.setText(times[1]);
					Typeface tf = Typeface
							.createFromAsset(getAssets(), "font/DS-DIGII.TTF");
					tvOpiPlayTime.setTypeface(tf, Typeface.BOLD);
				}
			}

			if (StringUtils.isNotEmpty(opiPrice)) {
				tvOpiPriceCinema.setText("￥" + opiPrice);
				// The cinema price is drawn grey and struck through, next to the second price
				// shown below.
				tvOpiPriceCinema.getPaint().setColor(Color.GRAY);
				tvOpiPriceCinema.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			if (StringUtils.isNotEmpty(opiPriceCalrevex)) {
				tvOpiPriceCalrevex.setText("￥" + opiPriceCalrevex);
			}

			openiLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.Log(TAG, "CinemaId = " + opiCinemaId + " MovieId = " + opiMovieId + " MPID = " + opiMpId);
					// Only a user_state of exactly 1 counts as logged in. A missing or different
					// value sends the user through login first.
					Integer user_state = (Integer) getAppSession().get("user_state");

					if (null == user_state || 1 != user_state) {
						// The row's values go into static fields so that onActivityResult can
						// rebuild the seat request once login returns. Play room and open dates
						// are always empty for these rows.
						STAT_MPID = opiMpId;
						STAT_PLAY_ROOM = "";
						STAT_PLAYTIME = opiPlayTime;
						STAT_CINEMANAME = opiCinemaName;
						STAT_ADDRESS = opiCinemaAddress;
						STAT_MOVIENAME = opiMovieName;
						STAT_PLAYOPENDATE = "";
						STAT_OPENDATE = "";
						STAT_GEWAPRICE = opiPriceCalrevex;
						startActivityForResult(new Intent(MoreEventDetailActivity.this, LoginActivity.class),
								LOGIN_REQUEST_CODE);
					} else {
						// Uses the same extra keys that onActivityResult uses, so both paths open
						// the seat screen the same way.
						Intent intent = new Intent(MoreEventDetailActivity.this, SelectSeatActivity.class);
						intent.putExtra("mpid", opiMpId);
						intent.putExtra("playroom", "");
						intent.putExtra("playtime", opiPlayTime);
						intent.putExtra("cinemaName", opiCinemaName);
						intent.putExtra("address", opiCinemaAddress);
						intent.putExtra("movieName", opiMovieName);
						intent.putExtra("opendate", "");
						intent.putExtra("playOpendate", "");
						intent.putExtra("gewaPrice", opiPriceCalrevex);
						doUmengCustomEvent("MOVIE_ACT_MPID", STAT_MPID + STAT_MOVIENAME);
						startActivity(intent);
					}
				}
			});

			llAll.addView(view);

		}

	}

	@Override
	protected void reDo(int taskId) {
		// 65537 is the id passed to showDialog when a load fails. Matching it here repeats the
		// request with the same city code and activity id, and other ids do nothing.
		switch (taskId) {
		case 65537:
			new LoadAdDetailTask().execute(new String[] { citycode, relateid });
			break;
		default:
			break;
		}
	}

	/**
	 * 加载活动详情
	 * 
	 */
	class LoadAdDetailTask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// Returns the status 1 or -2 that onPostExecute branches on.
			return requestAdDetail((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			// Paired with saveTaskRecordEnd in onPostExecute.
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			progressDialog = ProgressDialog.show(context, getString(R.string.load_title),
					getString(R.string.load_message));
			// Back dismisses the dialog and clears the field but returns false. The key is not
			// consumed and the request keeps running, so onPostExecute later finds the field null
			// and skips its own dismiss.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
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

		protected Integer requestAdDetail(String... params) {

			// STATUS SUCC:1;FAIL:-2
			HashMap<String, String> paramsmap = new HashMap<String, String>();

			// Auth fields: the key, plus an MD5 of the key joined with the secret.
			paramsmap.put("key", "YOUR_APP_KEY");
			paramsmap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			paramsmap.put("version", "1.0");
			paramsmap.put("appVersion", (String) getAppSession().get("version"));
			paramsmap.put("citycode", params[0]);
			paramsmap.put("activityid", params[1]);
			paramsmap.put("apptype", "cinema");
			paramsmap.put("osType", "ANDROID");

			paramsmap.put("method", "com.calrevex.mobile.phoneActivity.phoneActivityDetail");

			// The map is replaced by what ParserParamsAPI2 returns, and the cast requires that
			// result to be a HashMap.
			paramsmap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsmap);

			try {
				// loadRemoteDate
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.phoneActivityDetailUrl, paramsmap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream, int ResponFailCode) {
								if (inputStream != null) {
									FeedParser feedParser = new FeedParser();
									// When the stream is null nothing is assigned, so the field
									// keeps whatever it held before.
									mAdvertDetailFeed = (AdvertDetailFeed) feedParser.parseFeed(37, inputStream);
								}
							}
						}, 1);

				// A null feed after the call becomes an IOException, so the one catch below maps
				// every failure to -2.
				if (null == mAdvertDetailFeed) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			saveTaskRecordEnd(taskRcd);

			try {
				// Any exception from dismiss is only logged, so the result below is still handled.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			// On failure, the dialog with id 65537 is shown and the base onPostExecute is not
			// called. On success, the feed is cached before it is rendered.
			if (result == -2) {
				showDialog(65537);
				return;
			} else if (result == 1) {
				// 保存
				saveAdDetailFeed(mAdvertDetailFeed);
				initAdDetail(mAdvertDetailFeed);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Static, so one set of values is shared by every instance of this class. A logged-out row
	 * click writes them and onActivityResult reads them.
	 */
	public static String STAT_MPID;
	public static String STAT_PLAY_ROOM;
	public static String STAT_PLAYTIME;
	public static String STAT_CINEMANAME;
	public static String STAT_ADDRESS;
	public static String STAT_MOVIENAME;
	public static String STAT_PLAYOPENDATE;
	public static String STAT_OPENDATE;
	public static String STAT_GEWAPRICE;

	/**
	 * 处理onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 请求登陆完毕
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
			// Reopens seat selection with the saved row values after a successful login. Any other
			// request or result code is ignored.
			Intent intent = new Intent(this, SelectSeatActivity.class);
			intent.putExtra("mpid", STAT_MPID);
			intent.putExtra("playtime", STAT_PLAYTIME);
			intent.putExtra("playroom", STAT_PLAY_ROOM);
			intent.putExtra("cinemaName", STAT_CINEMANAME);
			intent.putExtra("address", STAT_ADDRESS);
			intent.putExtra("movieName", STAT_MOVIENAME);
			intent.putExtra("opendate", STAT_OPENDATE);
			intent.putExtra("playOpendate", STAT_PLAYOPENDATE);
			intent.putExtra("gewaPrice", STAT_GEWAPRICE);
			doUmengCustomEvent("MOVIE_ACT_MPID", STAT_MPID + STAT_MOVIENAME);
			startActivity(intent);
		}
	}

}
