/*
 * Lets the user write a short post of one of three kinds, chosen by the launching Intent: type 1
 * comments (optionally with a 1–10 score), type 2 replies, and type 3 forwards. The post can carry
 * an optional picture, and after the server accepts it the text can be mirrored to the Sina and
 * Tencent accounts. onCreate runs findViews and then initViews, which reads the extras, shapes the
 * screen and wires every listener; a send click validates the text, then sendWala either asks to
 * renew an expired token or starts SendWalaTask or ReplyCommentTask, whose result handler may
 * start SyncSinaTask and SyncTencentTask before finishing with SEND_SUCCESS_CODE. The tasks and
 * the UI share several fields: sFeed is written by the HTTP response callback and read in
 * onPostExecute, and picData is set by setPicBitmap and read by the submit and sync tasks. The
 * "Calrevex" preferences hold the flags sync_sina and sync_qq and the Access* keys, suffixed 1 for
 * Sina and 3 for Tencent.
 */
package com.calrevex.wala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.AuthorizeActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.BitmapUtils;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.ExpressionView;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.StatisticFeed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AutoLogin;
import unnamed.FeedParser;
import unnamed.OAuthLoginListener;
import unnamed.OAuthSigner;
import unnamed.SendWalaHandler;
import unnamed.ApiUrls;
import unnamed.SsoSupportChecker;
import unnamed.TencentApi;
import unnamed.WeiboApi;
import unnamed.WeiboAuthFlow;
import unnamed.WeiboClient;

/**
 * 发哇啦
 */
public class SendWalaActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 新浪微客户端
	 */
	private WeiboClient mWeibo;
	/**
	 *  新浪微博SDK ,授权时使用。
	 */
	private WeiboAuthFlow mSsoHandler;

	/**
	 * Replaced with a fresh TencentApi or WeiboApi by each sync task just before it signs its
	 * request, so it only ever holds the signer of the last sync that ran.
	 */
	private OAuthSigner mOAuthService;
	/** 拍照获取照片 */
	private static final int IMAGE_FROM_CAMERA = 1;
	/** 相册选择照片 */
	private static final int IMAGE_FROM_PHOTOS = 2;
	/**
	 * Intent extra keys that initViews reads once. A missing WALA_TYPE falls back to 1 (comment),
	 * and the other extras simply stay null.
	 */
	public static final String WALA_NAME = "name";
	public static final String WALA_BODY = "body";
	public static final String WALA_TYPE = "wala_type";
	/** comment的id */
	public static final String WALA_RELATED_ID = "relatedid";
	/** 原始哇啦的id */
	public static final String WALA_TRANSFER_ID = "transferid";
	/** 哇啦 reply 的id */
	public static final String WALA_REPLY_ID = "replyid";
	public static final String WALA_TAG = "tag";
	/**
	 * Copied from the extras in initViews and never changed afterwards. Any of them may be null:
	 * tag is only compared as "x".equals(tag), and body is only used after an isNotBlank check or
	 * as plain string concatenation.
	 */
	private String name, body, relatedid, replyid, tag, transferid;
	/** 哇啦的类型 回复 转发 评论 */
	private int wala_type;
	/** 成功 */
	private static final int SEND_SUCCESS_CODE = 10;
	/** 同步新浪 */
	private static final int SHARED_SYNC_SINA = 11;
	/** 同步腾讯 */
	private static final int SHARED_SYNC_QQ = 12;
	/** 刷新新浪授权 */
	private static final int REFRESH_SYNC_SINA = 13;
	/** 刷新qq授权 */
	private static final int REFRESH_SYNC_QQ = 14;
	/** 新浪授权页面返回 */
	private static final int REFRESH_INTENT = 15;
	/** 同步新浪 */
	private static final int SYNC_SINA_REQUEST_CODE = 16;
	/** 同步腾讯 */
	private static final int SYNC_QQ_REQUEST_CODE = 17;

	/**
	 * Message code posted to handler 100 ms after the keyboard is asked to hide, so the expression
	 * panel appears after the keyboard has gone rather than beside it.
	 */
	private static final int SHOW_EXPRESSION = 18;
	/**
	 * Request code for LoginActivity, started only when AutoLogin reports failure.
	 */
	private final int LOGIN_REQUEST_CODE = 19;
	private TextView walaContentCountTV;
	private LinearLayout rateLayout;
	private ScoreView gradeText;
	private RatingBar pointbar;
	private TextView scoreHit;
	private TextView originalText;
	private View sendWalaLineIv;
	private View dividerView;
	private RelativeLayout sendWalaTitle;

	/**
	 * The selected state of shareSina and shareQQ is the user's per-post sync choice. sendWala,
	 * syncTag and both result handlers read it, always together with the stored link flag.
	 */
	private ImageView nextBtn, backBtn, shareSina, shareQQ,
			replyTitleSend, replyTitleClose;
	;
	private Button cameraBtn;
	private EditText contentEt;
	private ImageView picImg;
	/**
	 * Picture encoded by BitmapUtils.byte2hex, or null when there is no picture. setPicBitmap sets
	 * it and the delete dialog clears it; submitWala sends it as "pic", and both sync tasks choose
	 * their signing call by whether it is null.
	 */
	private String picData;

	private boolean asyncWeibo = true;

	/**
	 * Kept null until findViews runs; the static accessors below return whatever is stored at that
	 * moment.
	 */
	private RelativeLayout expressionLayout = null;

	private ImageView faceOrKey = null;

	private ExpressionView expressionView = null;

	/**
	 * Built with this activity so the handler can reach its views through the static accessors
	 * below.
	 */
	private Handler handler = new SendWalaHandler(this);

	/**
	 * Static helpers take the activity explicitly so code holding only an activity reference can
	 * read or replace these private views.
	 */
	public static ExpressionView getExpressionView(SendWalaActivity activity) {
		return activity.expressionView;
	}

	public static ExpressionView setExpressionView(SendWalaActivity activity,
			ExpressionView expressionView) {
		activity.expressionView = expressionView;
		return activity.expressionView;
	}

	public static EditText getContentEditText(SendWalaActivity activity) {
		return activity.contentEt;
	}

	public static RelativeLayout getExpressionLayout(SendWalaActivity activity) {
		return activity.expressionLayout;
	}

	public static ImageView getFaceOrKey(SendWalaActivity activity) {
		return activity.faceOrKey;
	}

	private LinearLayout replayTitleLayout;

	private TextView topTitle;

	/**
	 * Parsed server response, shared between the background request and onPostExecute. It stays
	 * null when no stream arrived; a non-blank code means the server rejected the post, with error
	 * holding the message.
	 */
	private StatisticFeed sFeed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViews, and findViews must run before initViews,
		// because initViews dereferences every view field.
		setContentView(R.layout.send_wala);

		findViews();

		Intent intent = getIntent();
		initViews(intent);
		// Start point of the 500 ms guard in onClick. It is assigned only here, so the guard
		// measures time since the screen opened.
		TimerForWalaSend = System.currentTimeMillis();
		// 实例化WeiboClient,并初始化相关参数。
		mWeibo = WeiboClient.getInstance(getString(R.string.sina_app_key),
				"http://m.redirect.example");
	}

	/**
	 * Looks up every view once. For screens between 600 and 900 px tall it also overrides the top
	 * margins of the rating bar and score text; for example, at 800 px they become 10 and 8 px,
	 * while 600 or 900 exactly keep the layout values.
	 */
	private void findViews() {
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (ImageView) findViewById(R.id.btn_next);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		cameraBtn = (Button) findViewById(R.id.send_wala_camera);
		picImg = (ImageView) findViewById(R.id.send_wala_pic);
		contentEt = (EditText) findViewById(R.id.send_wala_content);
		gradeText = (ScoreView) findViewById(R.id.send_wala_grade);
		pointbar = (RatingBar) findViewById(R.id.send_wala_pointbar);
		// 获得屏幕宽、高像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Both comparisons are boolean, so the non-short-circuit & gives the same result as &&.
		if (screenHeight < 900 & screenHeight > 600) {
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param1.setMargins(0, 10, 0, 0);
			pointbar.setLayoutParams(param1);

			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param3.setMargins(0, 8, 0, 0);
			gradeText.setLayoutParams(param3);
		}
		rateLayout = (LinearLayout) findViewById(R.id.send_wala_rate);
		originalText = (TextView) findViewById(R.id.send_wala_original);
		sendWalaLineIv = findViewById(R.id.send_wala_line);
		dividerView = findViewById(R.id.send_wala_divider);
		expressionLayout = (RelativeLayout) findViewById(R.id.expression_layout);
		faceOrKey = (ImageView) findViewById(R.id.send_wala_face_or_key);
		scoreHit = (TextView) findViewById(R.id.send_wala_score_hit);
		shareSina = (ImageView) findViewById(R.id.send_wala_share_sina);
		shareQQ = (ImageView) findViewById(R.id.send_wala_share_qq);
		replayTitleLayout = (LinearLayout) findViewById(R.id.send_wala_replay_title);
		sendWalaTitle = (RelativeLayout) findViewById(R.id.send_wala_title);
		replyTitleSend = (ImageView) findViewById(R.id.send_wala_replay_title_send);
		replyTitleClose = (ImageView) findViewById(R.id.send_wala_replay_title_close);
		walaContentCountTV = (TextView) findViewById(R.id.send_wala_content_count);
	}

	/**
	 * Sets up the screen for the post kind. Comments keep the camera and, for movies or cinemas,
	 * the score row; replies and forwards hide the camera and score and swap the normal title bar
	 * for the compact reply bar. A type other than 1–3 matches no case and leaves the layout as
	 * inflated.
	 */
	private void initViews(final Intent intent) {
		name = intent.getStringExtra(WALA_NAME);
		body = intent.getStringExtra(WALA_BODY);
		relatedid = intent.getStringExtra(WALA_RELATED_ID);
		replyid = intent.getStringExtra(WALA_REPLY_ID);
		tag = intent.getStringExtra(WALA_TAG);
		wala_type = intent.getIntExtra(WALA_TYPE, 1);
		transferid = intent.getStringExtra(WALA_TRANSFER_ID);

		// News posts never offer a picture, whatever their type.
		if ("news".equals(tag)) {// 影讯就不显示照相和相册了
			cameraBtn.setVisibility(View.GONE);
			sendWalaLineIv.setVisibility(View.GONE);
		}
		switch (wala_type) {
		case 1:// 评论
			topTitle.setText(R.string.wala_type_comment);
			replayTitleLayout.setVisibility(View.GONE);
			// Only movie and cinema comments are scored. For any other tag the divider is hidden
			// along with the score row, so no empty gap is left.
			if ("movie".equals(tag) || "cinema".equals(tag)) {
				rateLayout.setVisibility(View.VISIBLE);
			} else {
				rateLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
			getWindow().setBackgroundDrawableResource(
					R.drawable.cinema_item_bg_normal);
			break;
		case 2:// 回复

			// Replies and forwards share this setup; sendWalaTitle is made INVISIBLE rather than
			// GONE, so it still takes up its space.
			cameraBtn.setVisibility(View.GONE);
			sendWalaLineIv.setVisibility(View.GONE);
			rateLayout.setVisibility(View.GONE);
			sendWalaTitle.setVisibility(View.INVISIBLE);
			replayTitleLayout.setVisibility(View.VISIBLE);

			StringBuffer buffer = new StringBuffer();
			buffer.append("回复" + "#").append(" \"");
			if (StringUtils.isNotBlank(body)) {
				buffer.append(body);
			}
			buffer.append("\"");
			originalText.setText("回复哇啦");
			break;
		case 3:// 转发
			cameraBtn.setVisibility(View.GONE);
			sendWalaLineIv.setVisibility(View.GONE);
			sendWalaTitle.setVisibility(View.INVISIBLE);
			rateLayout.setVisibility(View.GONE);
			replayTitleLayout.setVisibility(View.VISIBLE);
			StringBuffer buff = new StringBuffer();
			buff.append("转发" + "#").append(" \"");
			if (StringUtils.isNotBlank(body)) {
				buff.append(body);
			}
			buff.append("\"");
			originalText.setText("转发哇啦");
			break;
		}

		// 确定
		nextBtn.setOnClickListener(this);
		// 返回
		backBtn.setOnClickListener(this);
		// 相机
		cameraBtn.setOnClickListener(this);
		replyTitleSend.setOnClickListener(this);
		replyTitleClose.setOnClickListener(this);

		// Starts hidden and is shown only once setPicBitmap has loaded a picture.
		picImg.setVisibility(View.GONE);

		// 删除图片的响应事件
		picImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button labelled confirm sits in the negative slot and is the one that clears
				// the picture; the cancel label, in the positive slot, only closes the dialog.
				new AlertDialog.Builder(SendWalaActivity.this)
						.setTitle("提示")
						.setMessage("是否清除图片?")
						.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// 清空图片数据
										picData = null;
										// 清空图片
										picImg.setImageBitmap(null);
										picImg.setVisibility(View.GONE);
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});

		contentEt.setOnClickListener(this);
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining characters out of 140, counted on the raw text including spaces. For
				// example, 150 characters shows -10 in red and 140 shows 0 in the normal colour.
				// The send check trims first, so trailing spaces can show a negative count and
				// still be accepted.
				int countContent = 140 - s.length();
				if (countContent >= 0) {
					walaContentCountTV.setTextColor(getResources().getColor(
							R.color.wala_count_color));
				} else {
					walaContentCountTV.setTextColor(getResources().getColor(
							R.color.red));
				}
				walaContentCountTV.setText(String.valueOf(countContent));
			}
		});

		// 读取新浪、腾讯微博的同步状态
		SharedPreferences preferences = getSharedPreferences("Calrevex",
				MODE_PRIVATE);
		// Restores each sync button from its stored link flag, so a linked account starts selected
		// on every new post.
		if (preferences.getBoolean("sync_sina", false)) {
			shareSina.setSelected(true);
		} else {
			shareSina.setSelected(false);
		}
		if (preferences.getBoolean("sync_qq", false)) {
			shareQQ.setSelected(true);
		} else {
			shareQQ.setSelected(false);
		}

		shareSina.setOnClickListener(this);
		shareQQ.setOnClickListener(this);

		// Default shown before the user touches the bar, matching 3.5 stars.
		gradeText.setText("7.0");
		pointbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Stars run 0–5 in halves, so doubling gives a 0–10 score. A zero score is pushed
				// back to half a star and score 1, so a post can never carry 0. For example, 3.5
				// stars gives 7.0 in the 6–8 band, and 4.5 stars gives 9.0, which falls through to
				// the final band.
				float score = rating * 2;
				if (score == 0) {
					pointbar.setRating((float) 0.5);
					score = 1;
				}
				String hit = "";
				if (1 <= score && score < 4) {
					hit = "很差，不推荐";
				} else if (4 <= score && score < 6) {
					hit = "凑合，可以考虑";
				} else if (6 <= score && score < 8) {
					hit = "一般，值得考虑";
				} else if (8 <= score && score < 9) {
					hit = "不错，强烈推荐";
				} else {
					hit = "完美，绝对不容错过";
				}
				// 提示各个分值的含义
				scoreHit.setText(hit);
				gradeText.setText(String.valueOf(score));
			}

		});

		faceOrKey.setOnClickListener(this);

		// When there is no session, a background AutoLogin is tried first, and the login screen is
		// opened only if it reports failure.
		if (!isLogin()) {
			AutoLogin.LoginCallback callback = new AutoLogin.LoginCallback() {

				@Override
				public void onLoginFinished(boolean success) {
					if (!success) {
						Intent loginIntent = new Intent(SendWalaActivity.this,
								LoginActivity.class);
						startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
					}
				}
			};
			AutoLogin login = new AutoLogin(this, callback);
			new Thread(login).start();
		}
	}

	/**
	 * 提交哇啦内容给服务器，回复、转发、评论哇啦都走这里
	 */
	private void sendWala() {
		if (shareSina.isSelected()
				&& isTokenExpired(1)) {
			showDialog(REFRESH_SYNC_SINA);
		} else if (shareQQ.isSelected()
				&& isTokenExpired(3)) {
			showDialog(REFRESH_SYNC_QQ);
		} else {
			String content = contentEt.getText().toString().trim();
			switch (wala_type) {
			case 1:// 评论提交用SendWalaTask
				// Score is stars × 2 cut to an int. For example, 3.5 stars sends "7" and half a
				// star sends "1".
				new SendWalaTask().execute(String.valueOf(wala_type), tag,
						relatedid, null, content,
						"" + (int) (pointbar.getRating() * 2));
				break;
			case 2:// 回复提交用
				new ReplyCommentTask().execute(relatedid, replyid, content);
				break;
			case 3:// 转发提交也用SendWalaTask
				// Forwards pass no sixth element, so submitWala falls back to an empty markvalue
				// if the tag is movie or cinema.
				new SendWalaTask().execute(String.valueOf(wala_type), tag,
						relatedid, transferid, content);
				break;
			}
		}
	}

	/**
	 * Posts a reply: a progress dialog is shown on the UI thread, the request runs in
	 * doInBackground, and handleReplyResult runs back on the UI thread. shareText carries the
	 * typed body from the background step to the result step.
	 */
	class ReplyCommentTask extends AsyncTask<String, Integer, Integer> {
		private ProgressDialog progressDialog;
		String shareText;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return submitReply(params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			handleReplyResult(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(SendWalaActivity.this,
					getString(R.string.send_wala_title),
					getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		/**
		 * Params are commentid, replyid and body. The reply is sent through the same shared HTTP
		 * client as comments, and the response is parsed into sFeed. Returns -2 for an I/O failure
		 * or when nothing was parsed, and 1 whenever some feed came back, including a server-side
		 * error.
		 */
		protected Integer submitReply(String... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("key", "YOUR_APP_KEY");
			paramsMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			paramsMap.put("osType", "android");
			paramsMap.put("memberEncode",
					(String) app.session.get("memberEncode"));
			paramsMap.put("commentid", params[0]);// 评论的id
			paramsMap.put("replyid", params[1]);// 被回复的id
			paramsMap.put("body", params[2]);// 内容
			shareText = params[2];
			paramsMap.put("version", "1.0");
			paramsMap
					.put("appVersion", (String) app.session.get("version"));
			paramsMap.put("method", "com.calrevex.mobile.comment.reCommentAdd");
			// The ready map is run through ParserParamsAPI2, and its result replaces paramsMap
			// before it is sent.
			paramsMap = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.reCommentAddUrl, paramsMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream stream,
									int code) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									sFeed = (StatisticFeed) parser.parseFeed(4,
											stream);
								}
							}
						},
						1);
				// sFeed is read right after makeHTTPRequest returns, so the code treats the
				// request as complete by then; a missing stream leaves sFeed null and is reported
				// as an IOException.
				if (sFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * -2 shows dialog 2, the reply error. With 1, a non-blank sFeed.code is a server refusal
		 * shown as a toast, and the screen stays open so the text can be resent. Otherwise the
		 * post succeeded: a member link is appended to shareText, each sync runs only if its
		 * button is selected and the account is linked, and the activity finishes with
		 * SEND_SUCCESS_CODE.
		 */
		protected void handleReplyResult(Integer result) {
			super.onPostExecute(result);
			// progressDialog is always set by onPreExecute before this runs, so it is dismissed
			// here without a null check.
			progressDialog.dismiss();
			progressDialog = null;
			if (result == -2) {
				Utils.Log(TAG, "SendReplyTask failure!");
				showDialog(2);
			} else if (result == 1) {
				if (StringUtils.isNotBlank(sFeed.code)) {
					Utils.Log(
							TAG,
							"SendReplyTask failure! error:" + sFeed.code + ","
									+ sFeed.error);
					showToast(sFeed.error);
				} else {
					Utils.Log(TAG, "SendReplyTask success!");
					showToast("发表成功");
					// Same temp file that setPicBitmap writes; the path is passed to the sync
					// tasks even when no picture was chosen this time.
					String picPath = app.sdcardPath + "/calrevex/images/temp.jpg";
					// 分享内容url
					shareText += "http://www.portal.example/wala/%@".replace("%@",
							(String) app.session.get("memberID"));

					SharedPreferences preferences = getSharedPreferences(
							"Calrevex", MODE_PRIVATE);
					// 请求同步微博
					if (shareSina.isSelected()
							&& preferences.getBoolean("sync_sina",
									false)) {
						new SyncSinaTask().execute(shareText, picPath);
					}
					if (shareQQ.isSelected()
							&& preferences
									.getBoolean("sync_qq", false)) {
						new SyncTencentTask().execute(shareText, picPath);
					}
					setResult(SEND_SUCCESS_CODE, new Intent());
					finish();
				}
			}
		}
	}

	/**
	 * Sends comments (type 1) and forwards (type 3) with the same show-progress, post in
	 * background, handle on UI thread order as ReplyCommentTask, but against the commentAdd
	 * method.
	 */
	class SendWalaTask extends AsyncTask<String, Integer, Integer> {
		private ProgressDialog progressDialog;
		String shareText;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return submitWala(params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			handleWalaResult(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(SendWalaActivity.this,
					getString(R.string.send_wala_title),
					getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		/**
		 * Builds the commentAdd request from the positional params. transferid is added only for
		 * type "3", pic only when a picture is set, and markvalue only for movie or cinema tags,
		 * from params[5] or "" when it is absent. For example, a movie comment with 4 stars sends
		 * markvalue "8". platform carries the JSON from syncTag.
		 */
		protected Integer submitWala(String... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("key", "YOUR_APP_KEY");
			paramsMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			paramsMap.put("memberEncode",
					(String) app.session.get("memberEncode"));
			paramsMap.put("osType", "android");
			paramsMap.put("relatedid", params[2]);
			if ("3".equals(params[0])) {
				paramsMap.put("transferid", params[3]);
			}
			paramsMap.put("tag", params[1]);
			paramsMap.put("body", params[4]);
			shareText = params[4];
			paramsMap.put("apptype", "cinema");
			paramsMap.put("platform", syncTag().toString());
			if (StringUtils.isNotBlank(picData)) {
				paramsMap.put("pic", picData);
			}
			paramsMap.put("filetype", "jpg");
			// 影片、影院评分的处理
			if ("movie".equals(params[1]) || "cinema".equals(params[1])) {
				String grade = params.length > 5 ? params[5] : "";
				paramsMap.put("markvalue", grade);
			}
			paramsMap.put("version", "1.0");
			paramsMap.put("appVersion",
					(String) app.session.get("version"));
			paramsMap.put("method", "com.calrevex.mobile.comment.commentAdd");

			paramsMap = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.commentAddUrl, paramsMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream stream,
									int code) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									sFeed = (StatisticFeed) parser.parseFeed(4,
											stream);
								}
							}
						},
						1);
				// A null sFeed after the call means nothing was parsed; it is mapped to -2 like a
				// network error.
				if (sFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * On -2, comments get dialog 1 and any other type gets dialog 3, the forward error. On 1,
		 * a non-blank code is shown as a toast and the screen stays open. Otherwise a success
		 * toast is shown, and the share text is rebuilt according to tag before the sync tasks
		 * start and the activity finishes.
		 */
		protected void handleWalaResult(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == -2) {
				Utils.Log(TAG, "SendWalaTask failure!");
				if (wala_type == 1) {
					showDialog(1);
				} else {
					showDialog(3);
				}

			} else if (result == 1) {
				if (StringUtils.isNotBlank(sFeed.code)) {
					Utils.Log(
							TAG,
							"send wala failure! error:" + sFeed.code + ","
									+ sFeed.error);
					showToast(sFeed.error);
				} else {
					if (wala_type == 3) {
						showToast("哇啦转发成功");
					} else {
						showToast("哇啦发表成功");
					}
					Utils.Log(TAG, "send wala success!");
					setResult(SEND_SUCCESS_CODE, new Intent());
					String picPath = app.sdcardPath + "/calrevex/images/temp.jpg";
					if ("movie".equals(tag)) {
						// replaceFirst takes "#" + name + "#" as a regular expression and drops
						// its first match from the user's text, so the topic is not repeated after
						// the prefix that already names it.
						shareText = "我在@示例账号 发表了对#" + name + "#的哇啦：“"
								+ shareText.replaceFirst("#" + name + "#", "")
								+ "”。赶快下载客户端试试~http://short.example/app";
					} else if ("cinema".equals(tag)) {
						shareText = "我在@示例账号 发表了对#" + name + "#的哇啦：“"
								+ shareText.replaceFirst("#" + name + "#", "")
								+ "”。赶快下载客户端试试~http://short.example/app";
					} else if ("activity".equals(tag)) {
						shareText = "我在@示例账号 上参加了#" + name + "#的活动：“"
								+ shareText.replaceFirst("#" + name + "#", "")
								+ "”。赶快下载客户端参加吧~http://short.example/app";
					} else if ("news".equals(tag)) {
						shareText = "我在@示例账号 看到一篇影讯#" + name + "#：“"
								+ shareText.replaceFirst("#" + name + "#", "")
								+ "”。赶快下载客户端去看看~http://short.example/app";
					} else {
						// Forwards with other tags quote the original: the user's text with every
						// "#name#" removed, then name and the original body, then a member link.
						if (wala_type == 3) {
							String parentContentCut = body;
							shareText = shareText.replace("#" + name + "#", "");
							String split[] = { name, parentContentCut };
							String content = "我的娱乐革命就是在 @示例账号  “哇啦一下”:"
									+ shareText + "[转]" + split[0]
									+ ":"
									+ split[1]
									+ "http://www.portal.example/wala/%@".replace("%@",
											(String) app.session.get(
													"memberID"));
							shareText = "转载哇啦:" + content;
						} else {
							shareText = "我的娱乐革命就是在 @示例账号  “哇啦一下”："
									+ shareText;
						}
					}
					SharedPreferences preferences = getSharedPreferences(
							"Calrevex", MODE_PRIVATE);
					// 请求同步微博
					if (shareSina.isSelected()
							&& preferences.getBoolean("sync_sina",
									false)) {
						new SyncSinaTask().execute(shareText, picPath);
					}

					if (shareQQ.isSelected()
							&& preferences
									.getBoolean("sync_qq", false)) {
						new SyncTencentTask().execute(shareText, picPath);
					}

					setResult(SEND_SUCCESS_CODE, new Intent());
					finish();
				}
			}
		}
	}

	/**
	 * Time base for the 500 ms double-tap guard on both send buttons.
	 */
	private long TimerForWalaSend = 0;

	/*
	 * 按钮点击事件 (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The two send buttons share the same checks: taps within 500 ms of opening are ignored,
		// and the trimmed text must be non-blank and at most 140 characters. For example, 140
		// characters is sent and 141 shows the too-long toast.
		switch (v.getId()) {
		case R.id.btn_back:// 返回
		case R.id.send_wala_replay_title_close:
			finish();
			break;
		case R.id.send_wala_camera:// 摄像头拍照或从文件系统中选择图片
			showSelectDialog();
			break;
		case R.id.btn_next:
			// 防止500ms连续点击
			if (System.currentTimeMillis() - TimerForWalaSend < 500) {
				return;
			}
			String content = contentEt.getText().toString().trim();
			// 检查是否合法
			if (StringUtils.isBlank(content)) {
				showToast(R.string.check_null_content);
				return;
			}
			// 文字太多
			if (content.length() > 140) {
				showToast(R.string.check_content_too_long);
				return;
			}
			// 发送并提交哇啦
			sendWala();
			break;
		// 点击文字输入框，隐藏掉表情选择的页面
		case R.id.send_wala_content:
			// Typing brings the keyboard back, so the expression panel is closed and the toggle is
			// reset to show the face icon.
			expressionLayout.setVisibility(View.GONE);
			faceOrKey.setImageResource(R.drawable.icon_smile);
			faceOrKey.setTag("face");
			break;
		case R.id.send_wala_share_sina:// 同步到新浪微博
			// A selected button is simply cleared. An unselected one is selected at once if the
			// account is already linked; otherwise authorization starts, and the button is
			// selected only once the link flag is found set.
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				SharedPreferences preferences = getSharedPreferences(
						"Calrevex", MODE_PRIVATE);
				if (preferences.getBoolean("sync_sina", false)) {
					v.setSelected(true);
				} else {
					// When SsoSupportChecker allows it, an in-app WeiboAuthFlow is used; its
					// result comes back through onActivityResult, which forwards to mSsoHandler.
					// Otherwise the web authorization screen opens with FLAG_SNS 1.
					if (SsoSupportChecker.isSupported(this)) {
						mSsoHandler = new WeiboAuthFlow(this, mWeibo);
						OAuthLoginListener.AuthResultCallback callback = new OAuthLoginListener.AuthResultCallback() {

							@Override
							public void onAuthResult(boolean success,
									OAuthToken token) {
								if (success) {
									SharedPreferences preferences = getSharedPreferences(
											"Calrevex", MODE_PRIVATE);
									if (preferences.getBoolean(
											"sync_sina", false)) {
										shareSina.setSelected(true);
									}
								}
							}
						};
						mSsoHandler.authorize(new OAuthLoginListener(this,
								callback));
					} else {
						// 弹出授权页面
						Intent intent = new Intent(this,
								AuthorizeActivity.class);
						intent.putExtra("FLAG_SNS", 1);
						startActivityForResult(intent, SYNC_SINA_REQUEST_CODE);
					}

				}

			}
			break;
		case R.id.send_wala_share_qq:// 同步到腾讯微博
			// QQ微博，先检查token是否已经获取
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				SharedPreferences preferences = getSharedPreferences(
						"Calrevex", MODE_PRIVATE);
				// Tencent has no SSO path, so an unlinked account always goes to the authorization
				// screen with FLAG_SNS 3.
				if (preferences.getBoolean("sync_qq", false)) {
					v.setSelected(true);
				} else {

					// 弹出授权页面
					Intent intent = new Intent(this, AuthorizeActivity.class);
					intent.putExtra("FLAG_SNS", 3);
					startActivityForResult(intent, SYNC_QQ_REQUEST_CODE);
				}
			}
			break;
		case R.id.send_wala_replay_title_send:
			// 防止500ms连续点击
			if (System.currentTimeMillis() - TimerForWalaSend < 500) {
				return;
			}
			String text = contentEt.getText().toString().trim();
			// 检查是否合法
			if (StringUtils.isBlank(text)) {
				showToast(R.string.check_null_content);
				return;
			}
			// 文字太多
			if (text.length() > 140) {
				showToast(R.string.check_content_too_long);
				return;
			}
			// 发送并提交哇啦
			sendWala();
			break;
		case R.id.send_wala_face_or_key:
			// The toggle's tag holds its mode: "face" opens the expression panel and "key" returns
			// to the keyboard.
			String tag = (String) v.getTag();
			// 表情
			if ("face".equals(tag)) {
				// 点击表情 隐藏掉输入框
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the panel itself is shown later by
				// handler through SHOW_EXPRESSION.
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(), 2);
				handler.sendEmptyMessageDelayed(SHOW_EXPRESSION, 100);
			}
			// 键盘
			else if ("key".equals(tag)) {
				expressionLayout.setVisibility(View.GONE);
				faceOrKey.setImageResource(R.drawable.icon_smile);
				faceOrKey.setTag("face");
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput(0, 2) gives no show flags and HIDE_NOT_ALWAYS as the hide flag,
				// so this brings the keyboard back after the panel closes.
				inputManager.toggleSoftInput(0, 2);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 同步到腾讯
	 */
	class SyncTencentTask extends AsyncTask<String, Integer, Integer> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return syncToTencent(params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			handleTencentResult(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reads the Tencent keys ending in 3. If there is no stored token, nothing is built and
		 * the task still returns 1. With a token, the share text, "json" format and picture path
		 * are signed: buildAuthorizationHeader is used when picData is null and buildRequestUrl
		 * otherwise. Any exception gives -2.
		 */
		protected Integer syncToTencent(String... params) {
			try {
				SharedPreferences shared = getSharedPreferences(
						"Calrevex", MODE_PRIVATE);
				String token_qq = shared.getString("AccessToken3", null);
				String secret_qq = shared.getString("AccessSecret3", null);
				String user_qq = shared.getString("AccessUserId3", null);
				String openId_qq = shared.getString("AccessOpenId3", null);
				String expireIn_qq = shared.getString("AccessExpireIn3", null);

				HashMap<String, String> paramsMap = new HashMap<String, String>();
				if (token_qq != null) {
					OAuthToken oAuthToken = new OAuthToken(token_qq, secret_qq, user_qq,
							openId_qq, expireIn_qq, "");
					mOAuthService = new TencentApi(
							getString(R.string.qq_app_key),
							getString(R.string.qq_app_secret));

					paramsMap.put("content", params[0]);
					paramsMap.put("format", "json");
					paramsMap.put("pic", params[1]);

					if (picData == null) {
						mOAuthService.buildAuthorizationHeader(paramsMap, oAuthToken);
					} else {
						mOAuthService.buildRequestUrl(paramsMap, oAuthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * -2 opens the SHARED_SYNC_QQ error dialog; success is only logged, since the activity may
		 * already have finished.
		 */
		protected void handleTencentResult(Integer result) {
			if (result == -2) {
				Utils.Log(TAG, "SyncTencentTask failure!");
				showDialog(SHARED_SYNC_QQ);
			} else if (result == 1) {
				Utils.Log(TAG, "SyncTencentTask success!");
			}
		}
	}

	/* 新浪发帖同步用的 */
	class SyncSinaTask extends AsyncTask<String, Integer, Integer> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return syncToSina(params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			handleSinaResult(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 新浪微博发帖同步
		 */
		protected Integer syncToSina(String... params) {
			try {
				SharedPreferences shared = getSharedPreferences(
						"Calrevex", MODE_PRIVATE);
				String token_sina = shared.getString("AccessToken1", null);
				String secret_sina = shared.getString("AccessSecret1", null);
				String user_sina = shared.getString("AccessUserId1", null);
				String openId_sina = shared.getString("AccessOpenId1", null);
				String expireIn_sina = shared
						.getString("AccessExpireIn1", null);

				HashMap<String, String> paramsMap = new HashMap<String, String>();
				if (token_sina != null) {
					OAuthToken oAuthToken = new OAuthToken(token_sina, secret_sina,
							user_sina, openId_sina, expireIn_sina, "");
					mOAuthService = new WeiboApi(
							getString(R.string.sina_app_key),
							getString(R.string.sina_app_secret));

					paramsMap.put("status", params[0]);
					paramsMap.put("pic", params[1]);

					if (picData == null) {
						mOAuthService.buildAuthorizationHeader(paramsMap, oAuthToken);
					} else {
						mOAuthService.buildRequestUrl(paramsMap, oAuthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void handleSinaResult(Integer result) {
			if (result == -2) {
				Utils.Log(TAG, "SyncSinaTask failure!");
				showDialog(SHARED_SYNC_SINA);
			} else if (result == 1) {
				Utils.Log(TAG, "SyncSinaTask success!");
			}
		}
	}

	/**
	 * Builds the platform JSON sent with a comment or forward. Each of "sina" and "qq" is "0" only
	 * when its button is selected but the account is not linked; in every other case it is "1".
	 * For example, Sina selected and linked with QQ not selected gives sina "1" and qq "1".
	 */
	private JSONObject syncTag() {
		JSONObject json = new JSONObject();
		SharedPreferences preferences = getSharedPreferences("Calrevex",
				MODE_PRIVATE);
		try {
			if (shareSina.isSelected()) {
				if (preferences.getBoolean("sync_sina", false)) {
					json.put("sina", "1");
				} else {
					json.put("sina", "0");
				}
			} else {
				json.put("sina", "1");
			}

			if (shareQQ.isSelected()) {
				if (preferences.getBoolean("sync_qq", false)) {
					json.put("qq", "1");
				} else {
					json.put("qq", "0");
				}

			} else {
				json.put("qq", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 从照相机获取图片
	 */
	private void getFromCamera() {
		// The camera writes to a fixed file under external storage, and onActivityResult rebuilds
		// the same path to load it. A failure to start the camera is only printed.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory().toString()
					+ "/calrevex/images/camera_temp.jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册中获取图片
	 */
	private void getFromPhotos() {
		// Lets any openable image source answer; the returned content URI is resolved to a file
		// path in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	/**
	 * Row 0 is the camera and row 1 the photo picker, in the order of items. The camera is offered
	 * only while external storage is mounted, because its output file lives there.
	 */
	private void showSelectDialog() {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(
				SendWalaActivity.this, android.R.style.Theme_Light);
		final String[] items = new String[] {
				getString(R.string.img_from_camera),
				getString(R.string.img_from_photos) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapper,
				android.R.layout.simple_list_item_1, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle(getString(R.string.img_from_title));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 选择拍照
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								getFromCamera();
							} else {
								Toast.makeText(SendWalaActivity.this,
										"手机没有SD卡", Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							// 选择相册
							getFromPhotos();
							break;
						default:
							break;
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.Log(TAG, "requestCode=" + requestCode + ",resultCode="
				+ resultCode);

		// Only RESULT_OK results are acted on; cancelled or failed returns from the camera,
		// picker, login or authorization screens are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case IMAGE_FROM_CAMERA:
				// Must match the EXTRA_OUTPUT path given in getFromCamera.
				String camera_path = Environment
						.getExternalStorageDirectory().toString()
						+ "/calrevex/images/camera_temp.jpg";
				setPicBitmap(camera_path);
				break;
			case IMAGE_FROM_PHOTOS:
				String[] proj = { MediaStore.Images.Media.DATA };
				// The chosen content URI is resolved to a file path through the MediaStore DATA
				// column. A source that gives no row or no path sets no picture.
				Cursor cursor = managedQuery(data.getData(), proj, null, null,
						null);
				if (cursor == null || !cursor.moveToFirst()) {
					break;
				}
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(column_index);
				if (path != null) {
					setPicBitmap(path);
				}
				break;
			// 新浪授权页面返回后重新发送
			case REFRESH_INTENT:
				sendWala();
				break;
			case SYNC_SINA_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					SharedPreferences preferences = getSharedPreferences(
							"Calrevex", MODE_PRIVATE);
					if (preferences.getBoolean("sync_sina", false)) {
						shareSina.setSelected(true);
					}
				}
				break;
			case SYNC_QQ_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					SharedPreferences preferences = getSharedPreferences(
							"Calrevex", MODE_PRIVATE);
					if (preferences.getBoolean("sync_qq", false)) {
						shareQQ.setSelected(true);
					}
				}
				break;
			// 从登录页面返回
			case LOGIN_REQUEST_CODE:
				if (resultCode != SEND_SUCCESS_CODE) {
					finish();
				}
				break;
			default:
				break;
			}
			// Every successful result is also offered to the SSO flow, so its authorization can
			// complete; this is skipped if SSO was never started.
			if (mSsoHandler != null) {
				mSsoHandler.handleActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the stored flags on every resume: a button stays selected only while its
		// account is still linked, so the user's own choice is kept.
		SharedPreferences preferences = getSharedPreferences("Calrevex",
				MODE_PRIVATE);
		if (preferences.getBoolean("sync_sina", false) && shareSina.isSelected()) {
			shareSina.setSelected(true);
		} else {
			shareSina.setSelected(false);
		}
		if (preferences.getBoolean("sync_qq", false) && shareQQ.isSelected()) {
			shareQQ.setSelected(true);
		} else {
			shareQQ.setSelected(false);
		}
	}
	
	/**
	 * 设置图片
	 */
	public void setPicBitmap(String path) {
		// 清空图片
		picImg.setImageBitmap(null);
		// 获取图片
		Bitmap bitmap = BitmapUtils.scaleFile(path, 800, 600);
		// 获取显示图片的高宽,并且压缩
		int picSize = (int) getResources().getDimensionPixelSize(
				R.dimen.send_wala_pic_size);
		picImg.setImageBitmap(BitmapUtils.scale(bitmap, picSize, picSize));
		picImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		picImg.setVisibility(View.VISIBLE);
		// 提交给服务器的图片数据
		byte[] imgBytes = BitmapUtils.Bitmap2Bytes(bitmap);
		picData = BitmapUtils.byte2hex(imgBytes);
		String imageTempPath = app.sdcardPath + "/calrevex/images/temp.jpg";
		BitmapUtils.bitmapToFile(bitmap, imageTempPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen here, even while the expression panel is open.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(final int type) {
		// Dialog ids are shared across the class: 1–3 are the comment, reply and forward errors,
		// and 11–14 are the sync errors and token renewals. They all share the network-error
		// title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.network_error_title);
		switch (type) {
		case REFRESH_SYNC_SINA:
			builder.setMessage("您的新浪微博授权已过期，需要获取最新授权吗?");
			break;
		case REFRESH_SYNC_QQ:
			builder.setMessage("您的腾讯微博授权已过期，需要获取最新授权吗?");
			break;
		case SHARED_SYNC_QQ:
			builder.setMessage(R.string.sync_qq_error);
			break;
		case SHARED_SYNC_SINA:
			builder.setMessage(R.string.sync_sina_error);
			break;
		// 哇啦评论错误
		case 1:
			builder.setMessage(R.string.wala_comment_error);
			break;
		// 哇啦回复错误
		case 2:
			builder.setMessage(R.string.wala_recomment_error);
			break;
		// 哇啦转发错误
		case 3:
			builder.setMessage(R.string.wala_transfer_error);
			break;
		default:
			break;
		}
		// The confirm button sits in the negative slot. For a Tencent renewal it refreshes the
		// token in the background; for Sina it reopens authorization with request code 15
		// (REFRESH_INTENT), so the post is resent when that screen returns RESULT_OK.
		builder.setNegativeButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (type == REFRESH_SYNC_QQ) {
							new RefreshQqTokenTask().execute();
						} else if (type == REFRESH_SYNC_SINA) {
							Intent intent = new Intent(SendWalaActivity.this,
									AuthorizeActivity.class);
							intent.putExtra("FLAG_SNS", 1);
							startActivityForResult(intent, 15);
						}
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						asyncWeibo = false;
					}
				});
		return builder.create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}
	}

	/**
	 * Returns false when the account is not linked or either stored value is blank. Otherwise diff
	 * = (now − expire) − (date + 12 h in ms). For example, with expire "7200" and a date 13 h ago,
	 * diff = 3 600 000 − 7 200 > 0, so the token counts as expired. Non-numeric stored strings
	 * make parseLong throw to the caller.
	 */
	public boolean isTokenExpired(int WEIBO_TYPE) {
		SharedPreferences preferences = getSharedPreferences("Calrevex",
				MODE_PRIVATE);
		if ((!preferences.getBoolean(
				WEIBO_TYPE == 3 ? "sync_qq"
						: "sync_sina", false))) {
			return false;
		}
		String expire = preferences.getString(
				"AccessExpireIn" + WEIBO_TYPE, null);
		String date = preferences.getString("AccessDate" + WEIBO_TYPE,
				null);
		if (StringUtils.isNotBlank(expire) && StringUtils.isNotBlank(date)) {
			long expireTime = System.currentTimeMillis();
			long accessTime = Long.parseLong(date);
			// 有效期12个小时
			long diff = (expireTime - Long.parseLong(expire))
					- (accessTime + (60 * 60 * 12 * 1000));
			if (diff > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Type 3 sets sync_qq and type 1 sets sync_sina; any other type writes no flag. All values go
	 * under keys ending in WEIBO_TYPE, which are the keys the sync tasks and isTokenExpired read.
	 * AccessDate records the save time in ms as the base for the expiry check, and commit writes
	 * everything synchronously.
	 */
	public void saveAccessToken(OAuthToken token, int WEIBO_TYPE) {
		Utils.Log(TAG, "saveAccessToken");
		SharedPreferences preferences = getSharedPreferences("Calrevex",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		switch (WEIBO_TYPE) {
		case 3:
			editor.putBoolean("sync_qq", true);
			break;
		case 1:
			editor.putBoolean("sync_sina", true);
			break;
		}
		editor.putString("AccessToken" + WEIBO_TYPE, token.b());
		editor.putString("AccessSecret" + WEIBO_TYPE, token.a());
		editor.putString("AccessUserId" + WEIBO_TYPE, token.c());
		editor.putString("AccessOpenId" + WEIBO_TYPE, token.d());
		editor.putString("AccessExpireIn" + WEIBO_TYPE, token.e());
		editor.putString("AccessDate" + WEIBO_TYPE, "" + System.currentTimeMillis());
		editor.putString("AccessRefreshToken" + WEIBO_TYPE,
				token.f());
		editor.commit();
	}

	class RefreshQqTokenTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return refreshToken(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleRefreshResult(result);
		}

		/**
		 * Swaps the stored refresh token ending in 3 for a new token. A non-null result is saved
		 * as Tencent and gives 1; a null token or any exception, including a missing refresh
		 * token, gives 0.
		 */
		protected Integer refreshToken(Void... params) {
			Integer result = 0;
			SharedPreferences preferences = getSharedPreferences(
					"Calrevex", MODE_PRIVATE);
			String refresh_token = preferences.getString(
					"AccessRefreshToken3",
					null);
			try {
				TencentApi oAuthService = new TencentApi(
						getString(R.string.qq_app_key),
						getString(R.string.qq_app_secret));

				OAuthToken oAuthToken = oAuthService
						.refreshAccessToken(refresh_token);
				if (oAuthToken != null) {
					saveAccessToken(oAuthToken, 3);
					// 成功刷新token
					result = 1;
				}
			} catch (Exception e) {
				result = 0;
			}
			return result;
		}

		protected void handleRefreshResult(Integer result) {
		}
	}
}
