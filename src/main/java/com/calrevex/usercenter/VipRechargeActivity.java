package com.calrevex.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * Third tab of UsercenterMyaccount: activates a VIP card by its password, charging the account
 * balance (ccardPayChargeUrl); on success the account tab is told to refresh.
 */
public class VipRechargeActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = VipRechargeActivity.class.getSimpleName();

	private EditText cardEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_recharge);
		cardEdit = (EditText) findViewById(R.id.vip_recharge_card);
		findViewById(R.id.vip_recharge_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vip_recharge_submit) {
			String card = cardEdit.getText().toString().trim();
			if (StringUtils.isEmpty(card)) {
				showToast(R.string.vip_recharge_card_hint);
				return;
			}
			closeKeyboard();
			new RechargeTask().execute(card);
		}
	}

	class RechargeTask extends AsyncTask<String, Void, Integer> {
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
			map.put("cardpass", params[0]);
			map.put("method", "com.calrevex.mobile.member.ccardPayCharge");
			map = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(map);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ccardPayChargeUrl, map, null,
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
				showErrorDialog(getParent() != null ? getParent() : VipRechargeActivity.this, feed.error);
			} else {
				cardEdit.setText("");
				showToast(R.string.vip_recharge_success);
				sendBroadcast(new Intent("account_info_refresh"));
			}
		}
	}
}
