package com.calrevex.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.ModelXmlParser;

/**
 * Sets the account's pay password (saveAccountUrl). UsercenterMyaccount opens it when a VIP card is
 * activated before the account is complete; on success the account info is refreshed.
 */
public class PayPwSettingActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = PayPwSettingActivity.class.getSimpleName();

	private EditText passwordEdit;
	private EditText confirmEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypw_setting);
		((TextView) findViewById(R.id.top_title)).setText(R.string.paypw_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		passwordEdit = (EditText) findViewById(R.id.paypw_password);
		confirmEdit = (EditText) findViewById(R.id.paypw_confirm);
		findViewById(R.id.paypw_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.paypw_submit: {
			String password = passwordEdit.getText().toString();
			String confirm = confirmEdit.getText().toString();
			if (StringUtils.isEmpty(password)) {
				showToast(R.string.paypw_hint);
			} else if (!password.equals(confirm)) {
				showToast(R.string.paypw_mismatch);
			} else {
				closeKeyboard();
				new SavePayPwTask().execute(password, confirm);
			}
			break;
		}
		default:
			break;
		}
	}

	class SavePayPwTask extends AsyncTask<String, Void, Integer> {
		private Feed feed;

		@Override
		protected void onPreExecute() {
			showWatingDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			map.put("memberEncode", (String) getAppSession().get("memberEncode"));
			map.put("password", params[0]);
			map.put("repassword", params[1]);
			map.put("method", "com.calrevex.mobile.member.saveAccount");
			map = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(map);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.saveAccountUrl, map, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is, int code) {
								if (is != null)
									feed = (Feed) ModelXmlParser.parseObject(Feed.class,
											Feed.getParserPropertyMap(), "data", is);
							}
						}, 1);
				if (feed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissWaitingDialog();
			if (result == -2) {
				showToast(getNetWorkFailedStrID());
			} else if (StringUtils.isNotBlank(feed.code)) {
				showErrorDialog(PayPwSettingActivity.this, feed.error);
			} else {
				showToast(R.string.paypw_success);
				sendBroadcast(new Intent("account_info_refresh"));
				finish();
			}
		}
	}
}
