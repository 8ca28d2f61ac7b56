/*
 * Lets a signed-in member bind a mobile number to the account in two server calls: first request a
 * verification code, then submit the number together with that code. Click handlers validate the
 * inputs, copy them into mobileNumber and dynamicCode, and start SendCodeTask or BindMobileTask.
 * Each task sends memberEncode from the app session with the signed app key and a method name. It
 * parses the reply into the shared statisticFeed field, which its result handler reads back. A
 * 60-second ResendCountdownTimer keeps the code button disabled after a request. A successful
 * binding broadcasts "account_info_refresh" and closes the screen.
 */
package com.calrevex.usercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.FeedParser;

/**
 * 
 * Binding mobile to the account
 * 
 */
public class BindingMobileActivity extends BaseActivity {
	
	/**
	 * component in the view
	 */
	private Button backButton, nextButton;
	private TextView titleText, accountText;
	private EditText mobileInput, codeInput;
	private Button confirmButton, codeButton;
	
	/**
	 * object for task doing
	 */
	private ResendCountdownTimer countdownTimer;
	/**
	 * Holds the reply of whichever request ran last. Each task resets it to null before sending,
	 * and the result handlers read it only when the code is not -2.
	 */
	private StatisticFeed statisticFeed;
	
	/**
	 * parameter from client input
	 */
	private String mobileNumber, dynamicCode;
	
	/**
	 * parameter got from caller
	 */
	private String nickname;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.binding_mobile);
		
		// bindViews and readNickname must run before setupListeners, because that method uses the
		// views and appends nickname to the account label.
		bindViews();
		readNickname();
		setupListeners();
		enableShakeListener();

	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		nextButton = (Button) findViewById(R.id.btn_next);
		titleText = (TextView) findViewById(R.id.top_title);
		accountText = (TextView) findViewById(R.id.binding_mobile_account);
		mobileInput = (EditText) findViewById(R.id.edt_mobile_number_input);
		codeInput = (EditText) findViewById(R.id.edt_dkey_number_input);
		confirmButton = (Button) findViewById(R.id.confirm_binding_btn);
		codeButton = (Button) findViewById(R.id.btnGetKey);
	}
	
	private void readNickname(){
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
	}

	private void setupListeners() {
		// The title bar's back and next buttons are hidden on this screen, and the title is set in
		// code.
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		titleText.setText("手机号绑定");
		accountText.append(nickname);

		confirmButton.setOnClickListener(new android.widget.Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tasks read mobileNumber and dynamicCode from these fields rather than from
				// the inputs, so the values are captured here at click time.
				mobileNumber = mobileInput.getText().toString();
				dynamicCode = codeInput.getText().toString();
				// Checks run in the order blank number, blank code, then number format, and only
				// the first failure is reported. For example, a blank number with a blank code
				// shows only the number prompt.
				if (StringUtils.isBlank(mobileNumber)) {
					showToast("请输入手机号码");
				} else if (StringUtils.isBlank(dynamicCode)) {
					showToast("请输入验证码");
				} else if (!StringUtils.checkMobile(mobileNumber)) {
					showToast("请输入正确的手机号码");
				} else {
					new BindMobileTask().execute(new String[0]);
				}
			}

		});


		codeButton.setOnClickListener(new android.widget.Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobileNumber = mobileInput.getText().toString();
				if (StringUtils.isBlank(mobileNumber)) {
					showToast("请输入手机号码");
				} else if (!StringUtils.checkMobile(mobileNumber)) {
					showToast("请输入正确的手机号码");
				} else {
					// The button is disabled and the countdown started at once, without waiting
					// for the reply. showSendCodeResult re-enables it early only on a server
					// error.
					new SendCodeTask().execute(new String[0]);
					codeButton.setClickable(false);
					// 60 000 ms in total with one tick every 1 000 ms.
					countdownTimer = new ResendCountdownTimer(60 * 1000, 1000);
					countdownTimer.start();
				}
			}

		});
	}

	/**
	 * countdown timer for resending code button
	 * 
	 */
	class ResendCountdownTimer extends CountDownTimer {
		public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// The gray background and 10 dp side padding mark the waiting state. Padding is set
			// after the background because a new background drawable can replace the view's
			// padding.
			codeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_gray_xml));
			codeButton.setPadding(Utils.dip2px(BindingMobileActivity.this, 10), 0,
					Utils.dip2px(BindingMobileActivity.this, 10), 0);
			// Integer division shows whole seconds, e.g. 42 700 ms remaining displays 42.
			codeButton.setText("重新获取" + millisUntilFinished / 1000 + "'");
			Utils.Log(TAG, "重新获取" + millisUntilFinished / 1000 + "'");
		}

		@Override
		public void onFinish() {
			// Restores the normal background, 15 dp padding, label and clickability.
			// showSendCodeResult repeats these steps when it cancels the timer early.
			codeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_getdkey_xml));
			codeButton.setPadding(Utils.dip2px(BindingMobileActivity.this, 15), 0,
					Utils.dip2px(BindingMobileActivity.this, 15), 0);
			codeButton.setText("获取");
			codeButton.setClickable(true);
			Utils.Log(TAG, "Finished!!!");

		}
	}

	/**
	 * background task for sending verification code to mobile
	 * 
	 */
	class SendCodeTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return requestCode((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showSendCodeResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Integer requestCode(String... params) {
			Integer result = 1;
			HashMap<String, String> jsonParms = new HashMap<String, String>();
			// memberEncode is read from the app session when the request is built.
			jsonParms.put("memberEncode", (String)
					getAppSession().get("memberEncode"));
			jsonParms.put("key", "YOUR_APP_KEY");
			// Same signature as the city list request: the md5 of the app key followed by the
			// secret.
			jsonParms.put("encryptCode", StringUtils.md5("YOUR_APP_KEYYOUR_APP_SECRET"));
			jsonParms.put("mobile", mobileNumber);
			jsonParms.put("method", "com.calrevex.mobile.login.sendMobileCheck");

			HashMap<String, String> parms = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(jsonParms);

			statisticFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.bindingCaptchaUrl,
						parms, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream stream,
									int statusCode) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									statisticFeed = (StatisticFeed) parser
											.parseFeed(4, stream);
								}
							}
						}, 1);
				// statisticFeed is shared with BindMobileTask and cleared before the request, so the
				// null check sees only this request's feed.
				if (statisticFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = -2;
			}

			return result;
		}
		
		protected void showSendCodeResult(Integer result) {
			// The user may have left the screen meanwhile; a finishing activity shows no dialog.
			if (isFinishing()) {
				return;
			}
			// The -2 check must come first, because statisticFeed is null in that case and the
			// later branches dereference it.
			if (result == -2) {
				// network exception
				showDialog(-3);
			} else if (StringUtils.isNotBlank(statisticFeed.error)){
				showErrorDialog(BindingMobileActivity.this, statisticFeed.error);
				// Cancelling the countdown and resetting the button lets the user ask again right
				// after a server error instead of waiting out the minute.
				if (countdownTimer != null) {
					countdownTimer.cancel();
					codeButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_getdkey_xml));
					codeButton.setPadding(Utils.dip2px(BindingMobileActivity.this, 15), 0,
							Utils.dip2px(BindingMobileActivity.this, 15), 0);
					codeButton.setText("获取");
					codeButton.setClickable(true);
				}
			} else if ("true".equals(statisticFeed.getStatistic().result)) {
				showToast("验证码已发送，请注意查收。");
			}
		}
	}

	/**
	 * background task for submiting binding
	 * 
	 */
	class BindMobileTask extends AsyncTask {
		private ProgressDialog progressDialog;
		
		@Override
		protected Object doInBackground(Object[] params) {
			return submitBinding((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBindResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opens before the request is sent and is closed in
			// showBindResult.
			progressDialog = ProgressDialog.show(BindingMobileActivity.this,
					"正在绑定", "请稍候");
			progressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Releasing back only hides the dialog, while the request keeps
							// running and showBindResult still handles its reply. Returning false
							// leaves the key to the dialog's normal handling.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_UP) {
								progressDialog.dismiss();
							}
							return false;
						}
					});
			super.onPreExecute();
		}

		protected Integer submitBinding(String... params) {
			Integer result = 1;

			HashMap<String, String> jsonParms = new HashMap<String, String>();
			jsonParms.put("memberEncode", (String)
					getAppSession().get("memberEncode"));
			jsonParms.put("key", "YOUR_APP_KEY");
			jsonParms.put("encryptCode", StringUtils.md5("YOUR_APP_KEYYOUR_APP_SECRET"));
			// Same parameters as requestCode, plus the typed code as dynamicNumber, under the
			// bindingMobile method.
			jsonParms.put("mobile", mobileNumber);
			jsonParms.put("dynamicNumber", dynamicCode);
			jsonParms.put("method", "com.calrevex.mobile.member.bindingMobile");

			HashMap<String, String> parms = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(jsonParms);

			statisticFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.bindingMobileUrl,
						parms, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream stream,
									int statusCode) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									statisticFeed = (StatisticFeed) parser
											.parseFeed(4, stream);
								}
							}
						}, 1);
				if (statisticFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = -2;
			}

			return result;
		}

		protected void showBindResult(Integer result) {
			// The back key may already have hidden the dialog, so it is dismissed only if still
			// showing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The user may have left the screen meanwhile; a finishing activity shows no dialog.
			if (isFinishing()) {
				return;
			}
			// Tested first for the same reason as in showSendCodeResult: statisticFeed is null on
			// -2.
			if (result == -2) {
				// network exception
				showDialog(-3);
			} else if (StringUtils.isNotBlank(statisticFeed.error)){ //if error
				showErrorDialog(BindingMobileActivity.this, statisticFeed.error);
				
			} else if ("true".equals(statisticFeed.getStatistic().result) || "1".equals(statisticFeed.getStatistic().result) ||
					"success".equals(statisticFeed.getStatistic().result)) {  //if success
				// Any of "true", "1" or "success" counts as success. Any other result leaves the
				// screen open with no message.
				new AlertDialog.Builder(BindingMobileActivity.this)
						.setMessage("绑定成功")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The OK button and the back key end the same way:
										// broadcast the refresh and close the screen.
										dialog.dismiss();
										sendBroadcast(new Intent().setAction("account_info_refresh"));
										finish();
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									sendBroadcast(new Intent().setAction("account_info_refresh"));
									finish();
								}
								// Returning true consumes every key event while this dialog is
								// open, so only the handled back key closes it.
								return true;
							}
						}).create().show();
			}
		}
	}
}
