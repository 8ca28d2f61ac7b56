/*
 * Lists the banks passed in by the tab host and, when one is tapped, runs a background task that
 * posts the bank code and trade number to the server and parses the reply into a PayFeed. A reply
 * carrying an error is shown in a dialog. Otherwise the signed fields of the reply are passed to
 * Tenpay.pay together with the callback. payFeed is shared between the task's worker thread and
 * the UI thread. It is cleared before each request, so a stale reply is never taken as the new
 * one.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Bank;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.TencentPayBankType;
import com.tenpay.android.oneclickpay.open.IPayCallback;
import com.tenpay.android.oneclickpay.open.Tenpay;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FeedParser;
import unnamed.TencentPayCreditCallback;

/**
 * 腾讯钱包快捷支付信用卡支付
 * 
 */
public class TencentPayCreditActivity extends BaseActivity {
	private ListView list;
	private TencentPayAdapter adapter;
	private ProgressDialog mProgressDialog;

	private PayFeed payFeed;
	private TencentPayBankType bankType;
	private String tradNo;// 交易id
	private List<Bank> banks;
	private Handler mHandler;

	public static PayFeed getPayFeed(TencentPayCreditActivity activity) {
		return activity.payFeed;
	}

	public static Handler getHandler(TencentPayCreditActivity activity) {
		return activity.mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_listview);

		list = (ListView) findViewById(R.id.tencent_pay_list);
		tradNo = getIntent().getStringExtra(TencentPayTabActivity.TRADENO);
		bankType = ((TencentPayBankType) getIntent().getSerializableExtra(
				TencentPayTabActivity.PAY_BANKS));
		// The bank-type extra may be absent, and then banks stays null and no adapter is set.
		banks = bankType != null ? bankType.getBanks() : null;
		mHandler = new Handler();

		if (banks != null) {
			adapter = new TencentPayAdapter(this, banks);
			list.setAdapter(adapter);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Reachable only when banks was non-null, because without an adapter the list has
				// no rows to click.
				String bankType = banks.get(position).code;
				toPay(bankType);
			}
		});

	}

	/**
	 * Built with this activity when the instance is created, and handed to Tenpay.pay as the
	 * result callback.
	 */
	private IPayCallback callback = new TencentPayCreditCallback(this);

	private void toPay(String bankCode) {
		new OneClickPayTask().execute(new String[] { bankCode });

	}

	/**
	 * A raw AsyncTask, so parameters and result are plain Objects and are cast at each step.
	 */
	class OneClickPayTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			// execute receives the String[] itself as its varargs array, so this cast holds.
			return requestPayment((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePayResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			payFeed = null;
			mProgressDialog = ProgressDialog.show(TencentPayCreditActivity.this,
					getString(R.string.load_title_paying),
					getString(R.string.load_message));
		}

		protected Integer requestPayment(String... args) {

			String bank = args[0];

			// Failure code checked as the literal -2 in handlePayResult, where it ends the flow
			// without any message.
			final int TENPAY_ONECLICK_PE_MSG_PAY_NOBIND = -2;

			Map<String, String> params = new HashMap<String, String>();
			// A bank code "X" is sent as "oneClickTenPay:X".
			params.put("payMethod", "oneClickTenPay:" + bank);
			params.put("tradeNo", tradNo);
			params.put("method", "com.calrevex.mobile.order.selectPayMethod");

			HashMap<String, String> param2 = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(params);
			try {
				CommHttpClientUtil
						.getInstance()
						.makeHTTPRequest(
								"",
								param2,
								null,
								new CommHttpClientUtil.OnResponseReceivedListener() {

									@Override
									public void onResponseReceived(
											InputStream arg0, int arg1) {
										if (arg0 != null) {
											FeedParser parser = new FeedParser();
											payFeed = (PayFeed) parser
													.parseFeed(24, arg0);
										}
									}
								}, 1);

				// Read right after makeHTTPRequest returns, so only a feed already set by then
				// counts as success. A missing reply, a missing stream or a failed parse all turn
				// into the same -2 result.
				if (getPayFeed(TencentPayCreditActivity.this) == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return TENPAY_ONECLICK_PE_MSG_PAY_NOBIND;
			}

			return 1;
		}

		protected void handlePayResult(Integer result) {
			// Closed first so that every outcome, including -2, clears the progress dialog.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result == -2) {
				return;
			} else {
				// On this path payFeed is non-null because of the check in requestPayment. A
				// non-blank server error takes priority over paying.
				if (!StringUtils.isBlank(getPayFeed(TencentPayCreditActivity.this).error)) {
					new AlertDialog.Builder(TencentPayCreditActivity.this)
							.setMessage(getPayFeed(TencentPayCreditActivity.this).error)
							.setTitle("提示")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
										}

									}).create().show();

				} else {
					toSDKPay();
				}
			}
		}
	}

	/**
	 * Pulls six values from the feed by key and passes them to the SDK in this fixed order.
	 */
	private void toSDKPay() {
		final String PRODUCT_BARGAINOR_ID = payFeed
				.getPayValue("bargainor_id");
		final String PRODUCT_USER_ID = payFeed.getPayValue("user_id");
		final String token_ID = payFeed.getPayValue("token_id");
		final String PRODUCT_BANK_TYPE = payFeed.getPayValue("bank_type");
		final String PRODUCT_TIMESTAMP = payFeed.getPayValue("timestamp");
		final String PRODUCT_SIGN = payFeed.getPayValue("sign");
		Tenpay.pay(getApplicationContext(), PRODUCT_BARGAINOR_ID,
				PRODUCT_USER_ID, token_ID, PRODUCT_BANK_TYPE,
				PRODUCT_TIMESTAMP, PRODUCT_SIGN, callback);
	}
}
