/*
 * Signs a user in to Taobao inside an embedded WebView and returns the user's nickname as the
 * activity result. TaoBaoLoadTask puts the app key into url and loads the page once the
 * substitution is done. On each page start, OAuthWebViewClient passes the URL to getTaoBaoParams.
 * That method extracts top_parameters and top_sign, verifies the sign with an MD5 digest of the
 * parameters plus the app secret, and Base64-decodes the parameters into a map to read "nick". A
 * non-empty nick is returned as USER_ID with FLAG_SNS 5, and the activity finishes.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import unnamed.Base64Encoder;

public class AuthorizeTaoBaoActivity extends BaseActivity {
	private Button backBtn, nextBtn;
	private TextView topTitle;
	private ProgressDialog mProgressDialog;
	private WebView webView;
	/**
	 * The "****" placeholder is replaced with the app key in replaceAppKey before the URL is
	 * loaded.
	 */
	private String url = "https://oauth.taobao.com/authorize?response_type=user&client_id=****&redirect_uri=http://m.film.example&view=wap";
	private static final int TASK_SUCCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_authorize);
		findViews();
		initViews();
		enableShakeListener();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		webView = (WebView) findViewById(R.id.authorize);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("淘宝授权");
		nextBtn.setVisibility(View.INVISIBLE);
		// 加入对重定向的监听
		webView.setWebViewClient(new OAuthWebViewClient());

		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(25);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 替换app key
		new TaoBaoLoadTask().execute();
	}

	/**
	 * TAO BAO回调url参数
	 */
	private String getTaoBaoUserNick(String str) {
		// Returns null for empty input, "" when "&taobao_user_nick=" is absent, and otherwise the
		// raw text up to the next '&' or the end, with no URL decoding; for example,
		// "a=1&taobao_user_nick=bob&b=2" gives "bob".
		String userNick = "";
		if (StringUtils.isEmpty(str))
			return null;
		if (str.contains("&taobao_user_nick=")) {
			int userNickIndex = str.indexOf("&taobao_user_nick=")
					+ "&taobao_user_nick=".length();
			String strDest = str.substring(userNickIndex);
			int strLength = strDest.length();
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < strLength
					&& !(Character.valueOf(strDest.charAt(i)).equals('&'));
					i++) {
				strBuffer.append(strDest.charAt(i));
			}
			userNick = strBuffer.toString();
		}
		return userNick;
	}

	/**
	 * Each value runs up to the next '&'; for example, "...?top_parameters=abc&top_sign=xyz" gives
	 * "abc" and "xyz". If a name is absent, its variable keeps the literal "top_parameters=" or
	 * "top_sign=", which then fails verification. Empty input returns null.
	 */
	private String getTaoBaoParams(String str) {
		String param = "top_parameters=";
		String sign = "top_sign=";
		if (StringUtils.isEmpty(str))
			return null;

		if (str.contains("top_parameters=")) {
			int userNickIndex = str.indexOf("top_parameters=")
					+ "top_parameters=".length();
			String strDest = str.substring(userNickIndex);
			int strLength = strDest.length();
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < strLength
					&& !(Character.valueOf(strDest.charAt(i)).equals('&'));
					i++) {
				strBuffer.append(strDest.charAt(i));
			}
			param = strBuffer.toString();
			System.out.println("top_parameters:" + param);

		}

		if (str.contains("top_sign=")) {
			int userNickIndex = str.indexOf("top_sign=")
					+ "top_sign=".length();
			String strDest = str.substring(userNickIndex);
			int strLength = strDest.length();
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < strLength
					&& !(Character.valueOf(strDest.charAt(i)).equals('&'));
					i++) {
				strBuffer.append(strDest.charAt(i));
			}
			sign = strBuffer.toString();
			System.out.println("top_sign:" + sign);
		}
		return getTaoBaoParams(param, sign, getResources().getString(R.string.taobao_app_secret));
	}

	/**
	 * 用户信息解密
	 */
	private String getTaoBaoParams(String topParameters, String topSign, String secretKey) {

		// Both values are URL-decoded first. Any exception is printed and yields null, as does a
		// failed signature check or a map without "nick".
		String top_parameters = null;
		try {
			top_parameters = URLDecoder.decode(topParameters, "UTF-8");
			String top_sign = URLDecoder.decode(topSign, "UTF-8");
			if (verifyTopResponse(top_parameters, top_sign, secretKey)) {
				Map<String, String> paramMap = convertBase64StringtoMap(top_parameters);
				if (paramMap != null && paramMap.containsKey("nick"))
					return paramMap.get("nick");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends the secret to the parameters, takes the MD5 digest of the UTF-8 bytes,
	 * Base64-encodes the 16-byte result, and requires an exact string match with top_sign.
	 */
	public static boolean verifyTopResponse(String top_parameters, String top_sign, String secretKey)
			throws NoSuchAlgorithmException, IOException {
		StringBuilder sb = new StringBuilder();
		MessageDigest alagorithm = MessageDigest.getInstance("MD5");
		sb.append(top_parameters);
		sb.append(secretKey);
		byte[] results = alagorithm.digest(sb.toString().getBytes("UTF-8"));
		return Base64Encoder.encode(results).equals(top_sign);
	}

	
	/**
	 * Splits the decoded text on '&' and then '='; "nick=bob&ts=1" becomes {nick=bob, ts=1}. Any
	 * pair that does not split into exactly two parts, such as "a=" or "a=b=c", makes the method
	 * return null instead of a partial map. Returns null for null input or a failed getBytes.
	 */
	private static Map<String, String> convertBase64StringtoMap(String topParameters) {
		Map<String, String> paramMap = null;
		if (topParameters != null) {
			String strDecode = null;
			try {
				strDecode = new String(Base64.decode(
						topParameters.getBytes("UTF-8"), Base64.DEFAULT));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return paramMap;
			}

			String[] paramArray = strDecode.split("\\&");
			Map<String, String> parsedMap = new HashMap<String, String>();
			for (String paramString : paramArray) {
				String[] param = paramString.split("\\=");
				if (param != null && param.length == 2) {
					parsedMap.put(param[0], param[1]);
				} else {
					// a malformed pair yields no map at all
					return paramMap;
				}
			}
			paramMap = parsedMap;
		}

		return paramMap;
	}

	public class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start is checked, so the result is set as soon as any URL carries a
			// verified nick, not only the callback page.
			String nickName = getTaoBaoParams(url);
			if (StringUtils.isNotEmpty(nickName)) {
				Intent intent = new Intent();
				intent.putExtra("USER_ID", nickName);
				intent.putExtra("FLAG_SNS", 5);
				setResult(RESULT_OK, intent);
				finish();
			}
			// Loading stops for any URL under the callback address, whether or not a nick was
			// found.
			if (url.startsWith("http://m.film.example")) {
				view.stopLoading();
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	// 替换app key
	class TaoBaoLoadTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return replaceAppKey(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			finishLoadingUrl(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeTaoBaoActivity.this, "",
					"正在加载...", true);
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
		 * Runs in the background but only substitutes a string; url is written here and read
		 * afterwards by finishLoadingUrl on the UI thread.
		 */
		protected Integer replaceAppKey(Integer... params) {
			url = url.replace("****",
					getResources().getString(R.string.taobao_app_key));
			return TASK_SUCCESS;
		}

		/**
		 * replaceAppKey always returns TASK_SUCCESS, so the page is always loaded and the dialog
		 * is dismissed.
		 */
		protected void finishLoadingUrl(Integer resultFlag) {
			if (TASK_SUCCESS == resultFlag) {
				webView.loadUrl(url);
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
