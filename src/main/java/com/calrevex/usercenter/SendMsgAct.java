/*
 * Lets the user invite chosen contacts by posting their phone numbers to the invite endpoint and,
 * when the server answers "success", texting a fixed invitation to each number. The numbers arrive
 * as one ';'-joined string in the launching intent, and the invite button starts InviteTask.
 * InviteTask opens a progress dialog that is kept on the activity, so SmsTask or a failure branch
 * can close it later. The task's outcome is stored in inviteSucceeded, which onKeyDown reads to
 * finish with result code 10 when Back is pressed.
 */
package com.calrevex.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.SendMsgModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.FeedParser;

public class SendMsgAct extends BaseActivity {
	private Button backButton;

	private Button nextButton;

	private String title;

	private String smsContent;

	private String phoneNumbers;

	private TextView inviteListView;

	private Button inviteButton;

	private String checkedString;

	private String resultMessage;

	private ProgressDialog progressDialog = null;

	/**
	 * Written only in InviteTask.onPostExecute; while false, Back falls through to the default
	 * handling.
	 */
	private boolean inviteSucceeded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.largeScreen) {
			setContentView(R.layout.send_msg_xml);
		} else {
			setContentView(R.layout.send_msg_low_xml);
		}
		loadIntentExtras();
		bindViews();
		setupViews();

		// 摇一摇
		enableShakeListener();
	}

	private void loadIntentExtras() {
		title = this.getIntent().getStringExtra("title");
		// Expected to be ';'-separated, since both the click check and SmsTask split on ';'.
		phoneNumbers = this.getIntent().getStringExtra("checkedTel");
		checkedString = this.getIntent().getStringExtra("checkedString");
		// The invitation text comes from a string resource and is the same for every recipient.
		smsContent = this.getResources().getString(R.string.send_sms_content);
	}

	private TextView titleView;

	private void bindViews() {
		inviteButton = (Button) findViewById(R.id.invite_btn);
		titleView = (TextView) findViewById(R.id.top_title);
		backButton = (Button) findViewById(R.id.btn_back);
		nextButton = (Button) findViewById(R.id.btn_next);
		inviteListView = (TextView) findViewById(R.id.invite_list);
	}

	private void setupViews() {
		inviteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// A list with no ';' is rejected, so even a single number must end with one; for
				// example "13800000000;" passes, and SmsTask's split drops the trailing empty
				// entry and yields one number.
				if (StringUtils.isBlank(phoneNumbers) || phoneNumbers.indexOf(";") == -1) {
					showToast("号码有误!");
					finish();
				} else {
					new InviteTask().execute();
				}
			}
		});

		titleView.setText(title);
		inviteListView.setText(checkedString);
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a successful invite, Back reports result code 10 to the caller instead of the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && inviteSucceeded) {
			setResult(10);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 异步调用接口,提交好友邀请手机号
	 * 
	 */
	class InviteTask extends AsyncTask<String, Void, Integer> {
		SendMsgModel inviteModel = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field rather than locally so SmsTask can dismiss it once the
			// texts are sent.
			progressDialog = new ProgressDialog(SendMsgAct.this);
			progressDialog.setMessage("正在处理，请稍候...");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> postStrings = new HashMap<String, String>();
			postStrings.put("key", "YOUR_APP_KEY");
			postStrings.put("apptype", "cinema");
			postStrings.put("ostype", "ANDROID");
			// The encryptCode is the MD5 of the app key followed by the app secret.
			postStrings.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			postStrings.put("version", "1.0");
			// The version, member code and nickname come from the shared session map and are cast
			// to String.
			postStrings.put("appVersion", (String) app.session.get("version"));
			postStrings.put("memberEncode", (String) app.session.get("memberEncode"));
			postStrings.put("signName", (String) app.session.get("nickName"));
			postStrings.put("inviteMobile", phoneNumbers);
			// The map returned by ParserParamsAPI2 is what gets posted, not postStrings itself.
			Map<String, String> postStringsapi2 = CommHttpClientUtil.ParserParamsAPI2(postStrings);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.sendInviteUrl, postStringsapi2, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream is, int statusCode) {
								if (is != null) {
									FeedParser parser = new FeedParser();

									// The reply is parsed into a SendMsgModel, which is kept on
									// the task for onPostExecute.
									inviteModel = (SendMsgModel) parser.parseFeed(40, is);
								}
							}
						}, 1);
				// With no stream or no parsed model, an IOException is thrown so the case takes
				// the same -2 path as a network failure.
				if (inviteModel == null)
					throw new IOException();
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}

			// A 1 only means a model was parsed; whether the server accepted the invite is judged
			// from its result text in onPostExecute.
			return 1;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// For result 1 the flag starts as true and is cleared only on "fail" or a null result. Any other
			// result text keeps it true and leaves resultMessage unchanged.
			inviteSucceeded = (result == 1);
			if (result == 1) {
				if (inviteModel != null) {
					String text = inviteModel.getResult();
					if (text != null) {
						if (text.equals("fail")) {
							inviteSucceeded = false;
							resultMessage = inviteModel.getMsg();
						} else if (text.equals("success")) {
							resultMessage = inviteModel.getMsg();
						}
					} else {
						inviteSucceeded = false;
						resultMessage = "邀请好友失败，请稍候再试";
					}
				} else {
					inviteSucceeded = false;
					resultMessage = "邀请好友失败，请稍候再试";
				}
				// On success the progress dialog stays open until SmsTask finishes sending.
				if (inviteSucceeded) {
					new SmsTask().execute();
				} else {
					if (progressDialog != null)
						progressDialog.cancel();
					// Shows the server's message, or the fallback text when the reply was empty,
					// and finishes the activity when confirmed.
					new AlertDialog.Builder(SendMsgAct.this)
							.setTitle(inviteSucceeded ? "邀请成功" : "邀请失败")
							.setMessage(resultMessage)
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {

										public void onClick(DialogInterface arg0, int arg1) {
											arg0.cancel();
											SendMsgAct.this.finish();
										}
									})
							.setOnKeyListener(new DialogInterface.OnKeyListener() {

								// Every key event is consumed, and each one finishes the activity;
								// the dialog itself is cancelled only for Back.
								public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
									if (arg1 == KeyEvent.KEYCODE_BACK) {
										arg0.cancel();
									}
									if (inviteSucceeded) {
										Intent selectPay = new Intent(SendMsgAct.this, UserCenterFragment.class);
										startActivity(selectPay);
										for (Activity a : new ArrayList<Activity>(app.activityList)) {
											if (a.getClass().getName().equals(InviteFriendsAct.class.getName())) {
												a.finish();
											}
										}
										SendMsgAct.this.finish();
									} else {
										SendMsgAct.this.finish();
									}

									return true;
								}
							}).create().show();
				}

			}
			// 网络连接错误
			else if (result == -2) {
				if (progressDialog != null)
					progressDialog.cancel();
				// The dialog is attached to the last entry in app.activityList, and neither of its
				// handlers finishes this activity, so the user stays on the screen and can retry.
				new AlertDialog.Builder(app.activityList.get(app.activityList.size() - 1)).setTitle("邀请失败")
						.setMessage(R.string.network_error_message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
								if (arg1 == KeyEvent.KEYCODE_BACK) {
									arg0.cancel();
								}
								return true;
							}
						}).create().show();
			}
		}
	}

	class SmsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SmsManager smsManager = SmsManager.getDefault();

			// One broadcast PendingIntent wrapping an empty Intent serves as the sent callback for
			// every message.
			PendingIntent sentIntent = PendingIntent.getBroadcast(SendMsgAct.this, 0, new Intent(), 0);
			// For example, "a;b;" gives {"a", "b"}, and each entry gets its own sendTextMessage
			// call with the same text.
			String[] phoneNumberArray = phoneNumbers.split(";");
			for (int i = 0; i < phoneNumberArray.length; i++) {
				smsManager.sendTextMessage(phoneNumberArray[i], null, smsContent, sentIntent, null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// Closes the dialog that InviteTask left open on the success path.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			showToast("好友邀请已发出");
		}

	}
}
