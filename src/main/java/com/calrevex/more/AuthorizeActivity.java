/*
 * Runs an OAuth sign-in for one of two social networks inside an embedded WebView. The network is
 * chosen by the FLAG_SNS intent extra, which must be 1 or 3. RequestTokenTask builds the signer
 * and posts the authorize URL to the handler. The handler records which network is active in
 * isSina and loads the page. OAuthWebViewClient watches each page start for the callback prefix
 * carrying a code, then hands that code to SinaTokenTask or QqTokenTask. Those tasks exchange the
 * code through mOAuthService, save the token, return USER_ID and FLAG_SNS as the result, and
 * finish; mOAuthService, token and mProgressDialog are shared fields, so the request task must
 * complete before a token task runs.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Utils;

import unnamed.OAuthSigner;
import unnamed.QqApi;
import unnamed.WeiboApi;

public class AuthorizeActivity extends BaseActivity {
	private WebView webView;
	private Button backBtn, nextBtn;
	private TextView topTitle;
	private ProgressBar oauthPb;
	private ProgressDialog mProgressDialog;
	private OAuthToken token;
	private OAuthSigner mOAuthService;

	/**
	 * Network selector read from the intent; only 1 and 3 are acted on, and the value also
	 * suffixes every preference key that saveAccessToken writes.
	 */
	private int FLAG_SNS = 0;
	private String url = null;

	/**
	 * Message codes for the handler; besides choosing the case, they set isSina, which
	 * onPageStarted uses to decide how to cut the code out of the callback URL.
	 */
	private final int HANDER_SINA = 0;
	private final int HANDER_QQ = 1;
	private boolean isSina = true;
	private Handler handler;

	private static final int TASK_SUCCESS = 1;
	private static final int TASK_FAILURE = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_authorize);
		findViews();
		initViews();
		enableShakeListener();
	}

	private void findViews() {
		// Created in findViews, which runs on the UI thread, so the handler is bound to that
		// thread's looper and loadUrl runs there even though RequestTokenTask posts from a
		// background thread.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case HANDER_SINA:
					isSina = true;
					webView.loadUrl((String) msg.obj);
					break;
				case HANDER_QQ:
					isSina = false;
					webView.loadUrl((String) msg.obj);
					break;
				default:
					break;
				}
			};
		};
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);

		webView = (WebView) findViewById(R.id.authorize);

		oauthPb = (ProgressBar) findViewById(R.id.oauth_pb);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_authorize);
		nextBtn.setVisibility(View.INVISIBLE);

		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(25);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// If the extra is absent FLAG_SNS stays 0, requestAuthorizeService falls to its default
		// branch, and no page is ever loaded.
		if (getIntent() != null) {
			FLAG_SNS = getIntent().getIntExtra("FLAG_SNS", 0);
			new RequestTokenTask().execute(FLAG_SNS);
		}
	}

	/**
	 * Stores each token field under a key ending in flagSns; for example, flagSns 1 writes
	 * "AccessToken1" and sets "sync_sina" to true, while any other value writes only the suffixed
	 * keys. AccessDate holds the save time in milliseconds as a string. commit writes
	 * synchronously and is reached from the token tasks' background threads.
	 */
	public void saveAccessToken(OAuthToken token, int flagSns) {
		Utils.Log(TAG, "saveAccessToken");
		SharedPreferences.Editor edit = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
		switch (flagSns) {
		case 1:
			edit.putBoolean("sync_sina", true);
			break;
		case 3:
			edit.putBoolean("sync_qq", true);
			break;
		}
		edit.putString("AccessToken" + flagSns, token.getAccessToken());
		edit.putString("AccessSecret" + flagSns, token.getAccessSecret());
		edit.putString("AccessUserId" + flagSns, token.getUserId());
		edit.putString("AccessOpenId" + flagSns, token.getOpenId());
		edit.putString("AccessExpireIn" + flagSns, token.getExpiresIn());
		edit.putString("AccessDate" + flagSns, System.currentTimeMillis() + "");
		edit.putString("AccessRefreshToken" + flagSns, token.getRefreshToken());
		edit.commit();
	}

	public class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Utils.Log(TAG, "onOverride: " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			oauthPb.setVisibility(View.GONE);
			Utils.Log(TAG, "onPageFinished: " + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			oauthPb.setVisibility(View.VISIBLE);
			Utils.Log(TAG, "onPageStarted: " + url);
			// Only a URL containing the callback prefix followed by a code parameter starts the
			// exchange; every other page loads normally.
			if (url.contains("http://m.film.example/?code=")) {
//				我们页面不跳转，直接获得
				if (isSina) {
					// For Sina everything after the prefix is passed on, including any parameters
					// that follow the code.
					String code = url.substring(("http://m.film.example/?code=".length()));
					new SinaTokenTask().execute(new String[] { code });
				} else {
					// For QQ the code is cut at the first '&'; for example,
					// "...?code=abc&openid=x" yields "abc", and with no '&' the whole remainder is
					// used.
					String endpointUrl = url.substring(("http://m.film.example/?code=".length()));
					String accessCode = null;
					if (endpointUrl.indexOf("&") != -1) {
						accessCode = endpointUrl.substring(0, endpointUrl
								.indexOf("&"));
					} else {
						accessCode = endpointUrl;
					}
					new QqTokenTask().execute(new String[] { accessCode });
				}
				// Stops the callback page from loading, because the code has already been taken
				// from its URL.
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	}

	class SinaTokenTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return fetchAccessToken(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			finishSinaAuth(result);
		}

		@Override
		protected void onPreExecute() {
			// Pressing back dismisses only the dialog while the task keeps running; returning
			// false lets the key event continue to other handlers.
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this, "",
					"正在授权......", true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					return false;
				}
			});
		}

		/**
		 * Runs off the UI thread, and any exception from parsing or saving counts as failure.
		 * token is set here and then read by finishSinaAuth on the UI thread.
		 */
		protected Integer fetchAccessToken(String... params) {
			Integer ResultFlag;
			try {
				token = mOAuthService.parseToken(params[0]);
				if (token != null) {
					saveAccessToken(token, FLAG_SNS);
					ResultFlag = TASK_SUCCESS;
				} else {
					ResultFlag = TASK_FAILURE;
				}
			} catch (Exception e) {
				ResultFlag = TASK_FAILURE;
			}

			return ResultFlag;
		}

		/**
		 * finish runs on both outcomes, so a failed exchange closes the screen without setting a
		 * result. The dismiss call is guarded so that an exception there cannot skip finish.
		 */
		protected void finishSinaAuth(Integer resultFlag) {
			if (TASK_SUCCESS == resultFlag) {
				Intent intent = new Intent();
				intent.putExtra("USER_ID", token.getUserId());
				intent.putExtra("FLAG_SNS", FLAG_SNS);
				setResult(RESULT_OK, intent);
			} else {
				Utils.Log(TAG, "GetSinaAccessTokenTask failure");
			}

			if (mProgressDialog != null) {
				try {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				} catch (Exception ignored) {
				}
			}
			finish();
		}
	}

	/**
	 * Follows the same steps as SinaTokenTask, but shows no progress dialog and shows a toast on
	 * failure.
	 */
	class QqTokenTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return fetchQqAccessToken(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			finishQqAuth(result);
		}

		@Override
		protected void onPreExecute() {
		}

		protected Integer fetchQqAccessToken(String... params) {
			Integer ResultFlag;
			try {
				token = mOAuthService.parseToken(params[0]);
				if (token != null) {
					saveAccessToken(token, FLAG_SNS);
					ResultFlag = TASK_SUCCESS;
				} else {
					ResultFlag = TASK_FAILURE;
				}
			} catch (Exception e) {
				ResultFlag = TASK_FAILURE;
			}

			return ResultFlag;
		}

		protected void finishQqAuth(Integer resultFlag) {
			if (TASK_SUCCESS == resultFlag) {
				Utils.Log(TAG, "GetAccessTokenTask success");
				Intent intent = new Intent();
				intent.putExtra("USER_ID", token.getUserId());
				intent.putExtra("FLAG_SNS", FLAG_SNS);
				setResult(RESULT_OK, intent);
			} else {
				Utils.Log(TAG, "GetAccessTokenTask failure");
				showToast("验证失败");
			}
			finish();
		}
	}

	class RequestTokenTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return requestAuthorizeService(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			finishRequestToken(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this, "",
					"正在请求授权......", true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					return false;
				}
			});
		}

		/**
		 * Picks the signer and authorize URL from the network code; only 1 and 3 return
		 * TASK_SUCCESS. mOAuthService must be assigned here before either token task can use it.
		 */
		protected Integer requestAuthorizeService(Integer... params) {
			Integer result = TASK_FAILURE;
			Message message;
			switch (params[0]) {
			case 1:
				mOAuthService = new WeiboApi(getString(R.string.sina_app_key),
						getString(R.string.sina_app_secret));

				message = new Message();
				message.what = HANDER_SINA;
				message.obj = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&redirect_uri=http://m.film.example&display=mobile";
				// The URL goes through the handler because this method runs on the task's
				// background thread.
				handler.sendMessage(message);
				result = TASK_SUCCESS;
				break;
			case 3:
				mOAuthService = new QqApi(getString(R.string.qq_app_key),
						getString(R.string.qq_app_secret));

				message = new Message();
				message.what = HANDER_QQ;
				message.obj = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_QQ_APP_KEY&response_type=code&redirect_uri=http://m.film.example";
				handler.sendMessage(message);
				result = TASK_SUCCESS;
				break;
			default:
				break;
			}
			return result;
		}

		/**
		 * Only logs the outcome and dismisses the dialog; the page load itself has already been
		 * queued through the handler.
		 */
		protected void finishRequestToken(Integer resultFlag) {
			if (TASK_SUCCESS == resultFlag) {
				Utils.Log(TAG, "RequestTokenTask success");
			} else {
				Utils.Log(TAG, "RequestTokenTask failure");
			}
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}
}
