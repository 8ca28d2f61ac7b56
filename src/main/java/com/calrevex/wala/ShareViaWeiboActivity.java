/*
 * Lets the user edit a post of up to 140 characters and send it, with an image, to Sina or Tencent
 * Weibo. The image comes from one of three sources chosen by intent extras: raw bytes prepared by
 * BitmapPrepareTask, a schedule card drawn off screen by PlayThumbTask or by CinemaThumbTask (the
 * latter after a movie list request), or, as a fallback in doShare, a PNG of whatever shareImg
 * shows. Each path fills the shared picData and bitmap fields, which the share tasks and the
 * preview read. Sending first checks a stored authorization flag; when that is missing it
 * authorizes through Sina SSO or AuthorizeActivity and resumes doShare from the callback or from
 * onActivityResult.
 */
package com.calrevex.wala;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.AuthorizeActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.MovieAppUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ImageLoader;
import unnamed.OAuthLoginListener;
import unnamed.OAuthSigner;
import unnamed.SsoSupportChecker;
import unnamed.TencentApi;
import unnamed.WeiboApi;
import unnamed.WeiboAuthFlow;
import unnamed.WeiboClient;

public class ShareViaWeiboActivity extends BaseActivity {
	private static final String	 SPLIT				   = " / ";
	/**
	 * Character limit for a post, used both to cap the text box and to build the remaining-count
	 * label.
	 */
	private static final int	 MAX_SIZE			   = 140;
	private NotificationManager	 notifyManager;
	/**
	 * Ids that showNotification and cancelNotification pass to NotificationManager.
	 */
	private static final int	 NOTIFY_SEND		   = 1;
	private static final int	 NOTIFY_SUCCESS		   = 2;
	private static final int	 NOTIFY_FAILURE		   = 3;
	/**
	 * Request code of the notification's PendingIntent; onActivityResult cancels all notifications
	 * when it sees this code.
	 */
	private static final int	 CLICK_TO_CLOSE		   = 4;
	/**
	 * Network selector from the "weibo" extra: 3 picks Tencent and the "sync_qq" key, any other
	 * value picks Sina; 1 also allows Sina SSO login.
	 */
	private int					 flag;
	private String				 logo;
	private String				 content;
	private String				 name;
	private String				 score;
	private ImageView			 shareImg;
	private ImageView			 previewThumb;
	private ScoreView			 scoreView;
	private TextView			 titleView;
	/**
	 * Image bytes to upload. They stay null until a thumb task, BitmapPrepareTask or
	 * generatePicFromImageView fills them, and doShare branches on that null.
	 */
	private byte[]				 picData			   = null;
	private EditText			 shareContent;
	private TextView			 shareSize;
	private Button				 shareButton;
	private Button				 backBtn;
	private TextView			 topTitle;
	private Button				 nextBtn;
	private SharedPreferences	 sp;

	/* 影院、影片、演出的info */
	public static final String	 SHARE_CINEMA		   = "SHARE_CINEMA";
	public static final String	 SHARE_PLAY			   = "SHARE_PLAY";
	public static final String	 SHARE_MOVIE		   = "SHARE_MOVIE";
	/* 影院相关 */
	public static final String	 MOVIE_NAME			   = "SHARE_TYPE";
	public static final String	 MOVIE_DATE			   = "SHARE_TYPE";
	public static final String	 MOVIE_CINEMA		   = "SHARE_TYPE";
	private Feed				 feed;
	private MovieFeed			 movieFeed;
	private String				 shareType			   = "";
	private byte[]				 data;
	/**
	 * day, month and week are written by parseDate and read right after it by the thumb tasks, so
	 * a failed parse leaves their earlier values.
	 */
	private String				 day;
	private String				 month;
	private String				 week;
	private String				 extras;
	/**
	 * imgLoaded and canPreView are set together when a background image task finishes; the preview
	 * click needs both.
	 */
	private boolean				 imgLoaded			   = false;
	private Typeface			 tf;
	/**
	 * Preference name whose boolean tells whether the chosen network is already authorized.
	 */
	private String				 key;
	private OAuthSigner			 mOAuthService;
	private WeiboClient			 mWeibo;
	private WeiboAuthFlow		 mSsoHandler;
	/**
	 * Bitmap shared by the image tasks, the preview and onDestroy, which recycles it.
	 */
	private Bitmap				 bitmap;
	private ProgressDialog		 proDialog;
	private View				 previewMask;
	private ImageLoader			 imageLoader;

	private View				 loading;
	private boolean				 canPreView			   = false;
	public static final int		 AUTHORIZE_REQUEST_CODE	   = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.sync_sharing);
		imgLoaded = false;
		// Digital-style font, loaded once and applied to play times in PlayThumbTask.
		tf = Typeface.createFromAsset(getAssets(), "font/DS-DIGII.TTF");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		findViews();
		initViews();
		enableShakeListener();
		// Client that WeiboAuthFlow uses for the SSO login started from the share button.
		mWeibo = WeiboClient.getInstance(getString(R.string.sina_app_key), "http://m.movieapp.example");
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		shareImg = (ImageView) findViewById(R.id.share_img);
		shareContent = (EditText) findViewById(R.id.share_content);
		shareSize = (TextView) findViewById(R.id.share_num);
		shareButton = (Button) findViewById(R.id.share_btn);
		titleView = (TextView) findViewById(R.id.share_title);
		scoreView = (ScoreView) findViewById(R.id.share_score);
		previewMask = findViewById(R.id.preview_mask);
		previewThumb = (ImageView) findViewById(R.id.preview_thumb);
		loading = findViewById(R.id.sync_sharing_loading);
	}

	/**
	 * Reads the intent extras, starts whichever background image task they call for, fills the
	 * header views and wires the text counter, share button and preview listeners.
	 */
	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setText("未授权");
		nextBtn.setVisibility(View.INVISIBLE);

		Intent mIntent = this.getIntent();
		flag = mIntent.getIntExtra("weibo", -1);
		logo = mIntent.getStringExtra("logo");
		content = mIntent.getStringExtra("content");
		name = mIntent.getStringExtra("name");
		score = mIntent.getStringExtra("score");

		// finish() does not return from this method, so the setup below still runs.
		if (flag == -1) {
			finish();
		}

		Serializable serializableExtra = mIntent.getSerializableExtra("feed");
		if (serializableExtra != null) {
			feed = (Feed) serializableExtra;
		}

		extras = mIntent.getStringExtra("extra");
		// "extra" holds "=="-joined fields. Three parts are title, date and address for a play
		// card; four parts are cinema name, date, address and traffic, and the movie list must be
		// fetched first.
		if (StringUtils.isNotBlank(extras)) {
			String[] split = extras.split("==");
			if (split.length == 3) {
				new PlayThumbTask().execute(split[0], split[1], split[2]);
			} else if (split.length == 4) {
				String cinemaId = mIntent.getStringExtra("id");
				String date = split[1];
				loadCinemaMoviePlays(split, cinemaId, date);
			}
		}
		data = mIntent.getByteArrayExtra("data");
		String source = mIntent.getStringExtra("source");
		// Raw image bytes win over nothing else here; the "source" extra tells BitmapPrepareTask
		// whether to scale them.
		if (null != data && data.length > 0) {
			new BitmapPrepareTask().execute(source);

		}
		if (StringUtils.isNotBlank(name)) {
			titleView.setText(name);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(score)) {
			scoreView.setText(score);
		} else {
			scoreView.setVisibility(View.GONE);
		}
		if (StringUtils.isNotBlank(logo)) {
			shareImg.setTag(logo);
			imageLoader.display(logo, this, shareImg);
		}
		if (StringUtils.isNotBlank(content)) {
			shareContent.setText(content);
			// The label shows characters left: a 100-character text gives "40/140".
			shareSize.setText((MAX_SIZE - content.length()) + "/" + MAX_SIZE);
		}
		sp = getSharedPreferences("Calrevex", MODE_PRIVATE);
		// The Tencent key is used only for flag 3; every other flag shares the Sina key, matching
		// the task doShare chooses.
		key = (flag == 3 ? "sync_qq" : "sync_sina");
		if (flag == 3) {
			topTitle.setText("腾讯微博");
		} else {
			topTitle.setText("新浪微博");
		}
		initState();

		shareContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null) {
					shareSize.setText(MAX_SIZE + "/" + MAX_SIZE);
				} else {
					int len = s.length();
					// Text of 140 characters or more is cut to 139 and the cursor moved to its
					// end; the setText call runs this listener again with the shorter text.
					// Pasting 150 characters leaves 139.
					if (len >= MAX_SIZE) {
						len = MAX_SIZE;
						shareSize.setTextColor(Color.RED);
						shareContent.setText(s.subSequence(0, MAX_SIZE - 1));
						shareContent.setSelection(MAX_SIZE - 1);
					} else {
						shareSize.setTextColor(getResources().getColor(R.color.more_gray));
					}
					shareSize.setText((MAX_SIZE - len) + "/" + MAX_SIZE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * 直接分享
		 */
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Authorized: send at once. Otherwise Sina with SSO support logs in in place, and
				// every other case goes through AuthorizeActivity.
				if (sp.getBoolean(key, false)) {
					// 已授权，分享
					doShare();
				} else {
					if (flag == 1) {
						if (SsoSupportChecker.isSupported(ShareViaWeiboActivity.this)) {
							mSsoHandler = new WeiboAuthFlow(ShareViaWeiboActivity.this, mWeibo);
							OAuthLoginListener.AuthResultCallback cb = new OAuthLoginListener.AuthResultCallback() {

								@Override
								public void onAuthResult(final boolean succ, final OAuthToken token) {
									if (succ) {
										doShare();
									}
								}

							};
							mSsoHandler.authorize(new OAuthLoginListener(ShareViaWeiboActivity.this, cb));
							// Returning here keeps AuthorizeActivity from also opening while SSO
							// runs.
							return;
						}
					}
					// 未授权
					Intent intent = new Intent(ShareViaWeiboActivity.this, AuthorizeActivity.class);
					intent.putExtra("FLAG_SNS", flag);
					// Request code 1; onActivityResult calls doShare when this returns RESULT_OK.
					startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
				}
			}
		});

		/**
		 * 关闭预览
		 */
		previewMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewMask.setVisibility(View.GONE);
			}
		});
		previewThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewMask.setVisibility(View.GONE);
			}
		});

		/*
		 * 预览图片
		 */
		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview shows only after a background task has produced the bitmap; a logo
				// loaded from a URL alone does not enable it.
				if (imgLoaded && canPreView) {
					previewThumb.setImageBitmap(bitmap);
					previewMask.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Checks the text, makes sure picData exists and starts the task for the chosen network. It
	 * runs from the share button, the SSO callback and onActivityResult.
	 */
	private void doShare() {
		// The text is copied into the content field, which the share task reads later in the
		// background.
		content = shareContent.getEditableText().toString();
		if (StringUtils.isBlank(content)) {
			showToast("微博内容不能为空！");
		} else if (null == picData) {
			// With no prepared bytes, the PNG of the shown image is used. After it succeeds the
			// recursive call finds picData set and reaches the send branch, so it recurses only
			// once.
			boolean generatePicFromImageView = generatePicFromImageView();
			if (!generatePicFromImageView) {
				showToast("图片还未载入完毕");
			} else {
				doShare();
			}
		} else {
			if (flag == 3) {
				new TencentShareTask().execute();
			} else {
				new SinaShareTask().execute();
			}
		}
	}

	/**
	 * Fetches the cinema's movies for the date, then draws the cinema card from the four extra
	 * fields. onFailure and onError do nothing, so the loading view stays as onStart left it.
	 */
	private void loadCinemaMoviePlays(final String[] split, String cinemaId, String date) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {
			@Override
			public void onStart() {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(Feed feed) {
				// The result is cast to MovieFeed, and CinemaThumbTask reads it from the field.
				movieFeed = (MovieFeed) feed;
				new CinemaThumbTask().execute(split[0], split[1], split[2], split[3]);
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onError(String error) {
			}
		};
		ApiRequests.fetchMovieAndMpiList(listener, cinemaId, date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open preview and only finishes the activity when none is shown;
		// returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (previewMask.getVisibility() == View.VISIBLE) {
				previewMask.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * When not authorized, the top button opens AuthorizeActivity with request code 1, so its
	 * result is handled like the share button's.
	 */
	private void initState() {
		if (!sp.getBoolean(key, false)) {
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(ShareViaWeiboActivity.this, AuthorizeActivity.class);
					intent1.putExtra("FLAG_SNS", flag);
					startActivityForResult(intent1, 1);
				}
			});
		} else {
			nextBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Parses a yyyy-MM-dd string into day, month and week labels for the card and returns false on
	 * any parse error. Day has no leading zero, and month adds 1 because Calendar months start at
	 * 0, so a March date gives 2 + 1 = "3月".
	 */
	private boolean parseDate(String playDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = format.parse(playDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			day = calendar.get(Calendar.DAY_OF_MONTH) + "";
			month = (calendar.get(Calendar.MONTH) + 1) + "月";
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					week = "周日";
					break;
				case Calendar.MONDAY:
					week = "周一";
					break;
				case Calendar.TUESDAY:
					week = "周二";
					break;
				case Calendar.WEDNESDAY:
					week = "周三";
					break;
				case Calendar.THURSDAY:
					week = "周四";
					break;
				case Calendar.FRIDAY:
					week = "周五";
					break;
				case Calendar.SATURDAY:
					week = "周六";
					break;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Turns a minute count into hours and minutes: "135分钟" gives 135 / 60 = 2 and 135 % 60 = 15,
	 * so "2小时15分钟". Text without "分钟" comes back unchanged, and a non-numeric remainder throws
	 * NumberFormatException to the caller.
	 */
	private String parseTime(String timeLength) {
		String realTimeLength = timeLength;
		if (StringUtils.isNotBlank(realTimeLength) && realTimeLength.contains("分钟")) {
			String replace = realTimeLength.replace("分钟", "");
			realTimeLength = (Integer.valueOf(replace) / 60 + "小时" + Integer.valueOf(replace) % 60 + "分钟");
		}
		return realTimeLength;
	}

	/**
	 * 对影片信息进行分割，自动识别空分割量，得到相对应分割符形成的字符串
	 */
	private String setupString(String p1, String p2, String p3) {
		// Joins the non-blank parts with " / ", so ("2小时15分钟", "", "剧情") gives "2小时15分钟 / 剧情"; all
		// blank gives "".
		StringBuffer buffer = new StringBuffer();
		if (StringUtils.isNotBlank(p1)) {
			buffer.append(p1).append(SPLIT);
		}
		if (StringUtils.isNotBlank(p2)) {
			buffer.append(p2).append(SPLIT);
		}
		if (StringUtils.isNotBlank(p3)) {
			buffer.append(p3);
		}
		String result = buffer.toString();
		if (StringUtils.isNotBlank(result)) {
			// When p3 is blank the buffer ends in a separator, e.g. "a / b / ", which is cut back
			// to "a / b".
			if (result.endsWith(SPLIT)) {
				int indexOf = result.lastIndexOf(SPLIT);
				return result.substring(0, indexOf);
			}
		}
		return result;
	}

	/**
	 * 影片排期换行
	 */
	private String setupTime(String timeString) {
		String result = "";
		if (StringUtils.isNotBlank(timeString)) {
			// Comma-separated times are joined with " | ", with a line break after the fifth entry
			// if more follow: "a,b,c,d,e,f" gives "a | b | c | d | e\nf". Only one break is ever
			// added.
			String[] playtimes = timeString.split(",");
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < playtimes.length; i++) {
				buffer.append(playtimes[i]);
				if (i == 4 && i < playtimes.length - 1) {
					buffer.append("\n");
				} else if (i < playtimes.length - 1) {
					buffer.append(" | ");
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Encodes the bitmap currently in shareImg as PNG into picData and returns false when the view
	 * has no drawable yet. The cast needs that drawable to be a BitmapDrawable.
	 */
	private boolean generatePicFromImageView() {
		boolean result = false;
		if (shareImg.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable) shareImg.getDrawable()).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(CompressFormat.PNG, 100, baos);
			picData = baos.toByteArray();
			result = true;
		}
		return result;
	}

	class TencentShareTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog("正在发送到腾讯微博...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Any exception in the signing or sending call is turned into -2 by the catch below.
			try {
				// The stored access fields carry the suffix 3 for Tencent, matching flag 3.
				SharedPreferences sharedPre = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
				String token = sharedPre.getString("AccessToken3", null);
				String secret = sharedPre.getString("AccessSecret3", null);
				String uid = sharedPre.getString("AccessUserId3", null);
				String oauth = sharedPre.getString("AccessOpenId3", null);
				String expire = sharedPre.getString("AccessExpireIn3", null);
				HashMap<String, String> m = new HashMap<String, String>();
				// With no stored token nothing is sent, and the task reports a failure.
				if (token == null) {
					return -2;
				}
				if (token != null) {
					// 当access token不为空时可以由初始化函数生成有效的accesstoken
					OAuthToken accessToken = new OAuthToken(token, secret, uid, oauth, expire, "");
					// 设置验证key和密钥
					mOAuthService = new TencentApi(getString(R.string.qq_app_key), getString(R.string.qq_app_secret));
					// 设置要发送微博的内容
					m.put("content", content);
					// 设置返回数据格式 为json
					m.put("format", "json");
					// 发送微博并检查结果
					if (!"SUCCESS".equals(null == picData ? mOAuthService.buildAuthorizationHeader(m, accessToken) : mOAuthService.buildMultipartHeader(m, picData, accessToken))) {
						return -2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			// 1 means sent. -2 means failed, including a missing token. onPostExecute acts
			// only on these two values.
			return 1;
		}

		/**
		 * 更新UI
		 * 
		 */
		@Override
		protected void onPostExecute(Integer result) {
			dismissWaitingDialog();
			// Success closes the activity; failure only shows a toast, so the user can edit and
			// retry.
			if (result == -2) {
				Utils.Log(TAG, "SyncTencentTask failure!");
				showToast("分享失败!");
			} else if (result == 1) {
				Utils.Log(TAG, "SyncTencentTask success!");
				showToast("分享成功!");
				finish();
			}
		}
	}

	class SinaShareTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog("正在发送到新浪微博...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The Sina fields carry the suffix 1, and this task runs for every flag except 3.
				SharedPreferences sharedPre = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
				String token = sharedPre.getString("AccessToken1", null);
				String secret = sharedPre.getString("AccessSecret1", null);
				String uid = sharedPre.getString("AccessUserId1", null);
				String oauth = sharedPre.getString("AccessOpenId1", null);
				String expire = sharedPre.getString("AccessExpireIn1", null);
				// Like the Tencent task, a missing token yields the same failure code without any
				// request.
				if (token == null) {
					return -2;
				}
				HashMap<String, String> m = new HashMap<String, String>();
				if (token != null) {
					// 当access token不为空时可以由初始化函数生成有效的accesstoken
					OAuthToken accessToken = new OAuthToken(token, secret, uid, oauth, expire, "");
					// 设置验证key和密钥
					mOAuthService = new WeiboApi(getString(R.string.sina_app_key), getString(R.string.sina_app_secret));
					// 设置要发送微博的内容
					m.put("status", content);
					// 发送微博并检查结果
					if (!"SUCCESS".equals(null == picData ? mOAuthService.buildAuthorizationHeader(m, accessToken) : mOAuthService.buildMultipartHeader(m, picData, accessToken))) {
						return -2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * 更新UI
		 * 
		 */
		@Override
		protected void onPostExecute(Integer result) {
			dismissWaitingDialog();
			if (result == -2) {
				Utils.Log(TAG, "SyncSinaTask failure!");
				showToast("分享失败!");
			} else if (result == 1) {
				Utils.Log(TAG, "SyncSinaTask success!");
				showToast("分享成功!");
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixels of whichever bitmap a task last stored.
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		System.gc();
	}

	class CinemaThumbTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... arrays) {

			View layout = ShareViaWeiboActivity.this.getLayoutInflater().inflate(R.layout.share_cinema_thumb, null);
			TextView titleView = (TextView) layout.findViewById(R.id.share_cinema_title);
			TextView mapView = (TextView) layout.findViewById(R.id.share_cinema_address);
			TextView dateView = (TextView) layout.findViewById(R.id.share_cinema_date);
			TextView weekView = (TextView) layout.findViewById(R.id.share_cinema_week);
			TextView trafficView = (TextView) layout.findViewById(R.id.share_cinema_traffic);
			LinearLayout contentView = (LinearLayout) layout.findViewById(R.id.share_cinema_content);

			titleView.setText(arrays[0]);
			mapView.setText("地址：" + arrays[2]);
			// The date and week stay as the layout sets them when the date fails to parse.
			if (parseDate(arrays[1])) {
				dateView.setText(day);
				weekView.setText(month + "·" + week);
			}
			trafficView.setText("交通：" + arrays[3]);
			if (null != movieFeed) {
				List<Movie> movieList = movieFeed.getMovieList();
				for (int i = 0; i < movieList.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.share_movie_item_thumb, null);
					ImageView img = (ImageView) view.findViewById(R.id.hot_item_logo);
					TextView name = (TextView) view.findViewById(R.id.hot_item_name);
					ScoreView score = (ScoreView) view.findViewById(R.id.tvMovieGeneralMark);
					ImageView tag0 = (ImageView) view.findViewById(R.id.imgMovieIcon0);
					ImageView icon1View = (ImageView) view.findViewById(R.id.imgMovieIcon1);
					TextView edition = (TextView) view.findViewById(R.id.hot_item_edition);
					TextView director = (TextView) view.findViewById(R.id.hot_item_director_and_actor);
					View line = view.findViewById(R.id.schedule_item_line);

					Movie movie = movieList.get(i);
					img.setTag(movie.logo);
					imageLoader.display(movie.logo, ShareViaWeiboActivity.this, img);
					score.setText(movie.generalMark);
					String lenStr = setupString(parseTime(movie.length), movie.language, movie.type);
					edition.setText(lenStr);
					int GetMoiveEdition = 0;
					// t0 indexes the small edition icon table; 0 hides the tag but its background
					// is still set from index 0.
					int t0 = MovieAppUtil.GetMoiveEdition(movie.gcedition);
					if (t0 == 0) {
						tag0.setVisibility(View.GONE);
					} else {
						tag0.setVisibility(View.VISIBLE);
						GetMoiveEdition = 3;
					}
					tag0.setBackgroundResource(MovieAppUtil.IMG_MOVIE_EDITION_SMALL[t0]);
					icon1View.setVisibility(View.GONE);
					// The movie name gets 12 ems on screens at least 720 pixels wide and 7
					// otherwise, minus 3 when an edition tag is shown: 720 wide with a tag gives
					// 9.
					int moiveNum = Constant.screenWidth >= 720 ? 12 : 7;
					name.setMaxEms(moiveNum - GetMoiveEdition);
					name.setText(movie.movieName);
					director.setText(setupTime(movie.playtimes));
					contentView.addView(view);
				}
			}
			try {
				DisplayMetrics dm = new DisplayMetrics();
				ShareViaWeiboActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Exact screen width with unspecified height lets the card grow to fit every row
				// before it is drawn.
				layout.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
				// Here h holds the measured width and w the height, so the bitmap is layout width
				// by layout height.
				int w = layout.getMeasuredHeight();
				int h = layout.getMeasuredWidth();
				bitmap = Bitmap.createBitmap(h, w, Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				layout.draw(canvas);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.PNG, 100, baos);
				picData = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure leaves picData as it was, and onPostExecute still marks the image
				// loaded.
				showToast("图片生成失败");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so only here is the bitmap put into the view and the loading
			// view hidden.
			imgLoaded = true;
			canPreView = true;
			shareImg.setImageBitmap(bitmap);
			loading.setVisibility(View.GONE);
		}

	}

	class PlayThumbTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... arrays) {

			// Builds the play schedule card the same way as the cinema card, but its rows come
			// from the intent's PlayFeed; any other feed gives a card with no rows.
			View layout = ShareViaWeiboActivity.this.getLayoutInflater().inflate(R.layout.share_plays_thumb, null);
			TextView titleView = (TextView) layout.findViewById(R.id.share_movie_title);
			TextView mapView = (TextView) layout.findViewById(R.id.share_movie_address);
			TextView dateView = (TextView) layout.findViewById(R.id.share_movie_date);
			TextView weekView = (TextView) layout.findViewById(R.id.share_movie_week);
			LinearLayout contentView = (LinearLayout) layout.findViewById(R.id.share_movie_content);

			titleView.setText("《" + arrays[0] + "》 最新影讯");
			mapView.setText(arrays[2]);
			if (parseDate(arrays[1])) {
				dateView.setText(day);
				weekView.setText(month + "·" + week);
			}
			if (feed != null && feed instanceof PlayFeed) {
				Vector<Play> playList = ((PlayFeed) feed).getPlayList();
				for (int i = 0; i < playList.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.share_play_item_thumb, null);
					TextView timeView = (TextView) view.findViewById(R.id.schedule_item_playtime);
					TextView roomView = (TextView) view.findViewById(R.id.schedule_item_playroom);
					TextView edition = (TextView) view.findViewById(R.id.schedule_item_edition);
					TextView gewapriceView = (TextView) view.findViewById(R.id.schedule_item_gewaprice);
					TextView priceView = (TextView) view.findViewById(R.id.schedule_item_price);
					ImageView typeView = (ImageView) view.findViewById(R.id.schedule_item_type);
					View line = view.findViewById(R.id.schedule_item_line);

					Play play = playList.get(i);
					// A meet-show mark wins over the next-day mark when a play has both.
					if (play.isMeetShow()) {
						typeView.setVisibility(View.VISIBLE);
						typeView.setImageResource(R.drawable.icon_meetshow);
					} else if (play.isNextDay) {
						typeView.setVisibility(View.VISIBLE);
						typeView.setImageResource(R.drawable.icon_nextday);
					} else {
						typeView.setVisibility(View.GONE);
					}
					timeView.setTypeface(tf);
					timeView.setText("  " + play.playtime);
					edition.setText(play.language + play.edittion);
					roomView.setText(play.playroom);
					if (StringUtils.isNotBlank(play.price)) {
						priceView.setText("￥" + play.price);
					}
					if (StringUtils.isNotBlank(play.gewaprice)) {
						gewapriceView.setText("￥" + play.gewaprice);
					}

					// The regular price is drawn in black with strike-through, next to the
					// separate discounted price.
					priceView.getPaint().setColor(Color.BLACK);
					priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

					// Rows fill the card width so each is measured against the screen width below.
					contentView.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}

			try {
				DisplayMetrics dm = new DisplayMetrics();
				ShareViaWeiboActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				layout.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
				int h = layout.getMeasuredHeight();
				int w = layout.getMeasuredWidth();
				bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				layout.draw(canvas);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.PNG, 100, baos);
				picData = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片生成失败");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			imgLoaded = true;
			canPreView = true;
			shareImg.setImageBitmap(bitmap);
			loading.setVisibility(View.GONE);
		}

	}

	/**
	 * 外部登录异步返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is also passed to the SSO handler once one exists, because the SSO login
		// returns through this method.
		Utils.Log(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CLICK_TO_CLOSE) {
			// 点击
			if (this.notifyManager == null) {
				this.notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			this.notifyManager.cancelAll();
		} else if (requestCode == 1) {
			// 授权成功
			if (resultCode == RESULT_OK) {
				doShare();
			}
		}
		if (mSsoHandler != null) {
			mSsoHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts an auto-cancelling notification with a custom layout under the given id; tapping it
	 * fires a one-shot broadcast whose request code is CLICK_TO_CLOSE.
	 */
	private void showNotification(int requestCode, String title) {
		if (this.notifyManager == null) {
			this.notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = new RemoteViews(this.getApplication().getPackageName(), R.layout.progress_simple);
		notification.contentView.setTextViewText(R.id.process_detail, title);
		notification.contentView.setTextViewText(R.id.notice_titile, this.getString(R.string.app_name));
		notification.contentView.setImageViewResource(R.id.notice_icon, R.drawable.more_about_gw);
		Intent refresh = new Intent("com.android.packageinstaller.CLEAR_CACHE");
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, CLICK_TO_CLOSE, refresh, PendingIntent.FLAG_ONE_SHOT);
		notification.contentIntent = contentIntent;
		this.notifyManager.notify(requestCode, notification);

	}

	private void cancelNotification(int requestCode) {
		if (this.notifyManager == null) {
			this.notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		this.notifyManager.cancel(requestCode);
	}

	class BitmapPrepareTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only a "seat" source, case ignored, keeps the original size; any other or missing
			// source is scaled.
			boolean isSeat = params != null && params.length > 0 && StringUtils.isNotBlank(params[0]) && "seat".equalsIgnoreCase(params[0]);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (isSeat) {
				// 座位
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
			} else {
				Matrix matrix = new Matrix();
				// Doubles both sides with filtering, so 300×200 becomes 600×400 for display.
				matrix.postScale(2, 2); // 长和宽放大缩小的比例
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
			// The upload uses the original bytes, not the scaled bitmap.
			picData = data;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			imgLoaded = true;
			canPreView = true;
			shareImg.setImageBitmap(bitmap);
			loading.setVisibility(View.GONE);
		}

	}
}
