/*
 * Lets a member bind a ticket card by typing its password and shows the outcome in a dialog. A tap
 * on the info row toggles a help panel. The bind button rejects blank input; otherwise it starts
 * BindCardTask with the session's memberEncode and the typed text. The task shows a progress
 * dialog, sends a signed parameter map to the bind URL and parses the XML answer into the shared
 * feed field. It then turns the answer into a result code, and the UI thread shows the matching
 * dialog. The feed field links the two steps: bindCard writes it in the background and
 * showBindResult reads its error text when the result is -1.
 */
package com.calrevex.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class BandNewCardActivity extends BaseActivity {
	private Context context;
	private TextView titleTxt;
	private Button nextBtn;
	private Button backBtn;
	private ProgressDialog progressDialog;
	/**
	 * Written by bindCard on the background thread and read by showBindResult for the server's
	 * error text.
	 */
	private Feed feed;
	private RelativeLayout rlInfo;
	private LinearLayout llInfoShow;
	private Button cardBindBtn;
	private EditText passET;
	private String memberEncode;
	/**
	 * Mirrors whether llInfoShow is visible; rlInfo flips it and dissmissInfoShow forces it back
	 * to false.
	 */
	private boolean isShowInfo = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bandnewcard);
		context = this;
		// Read once at creation and passed as the first argument of each bind request.
		memberEncode = (String) app.session.get("memberEncode");
		findViews();
		initData();
		initViews();
		enableShakeListener();
	}

	private void initViews() {
		titleTxt.setText("绑定票券");
		nextBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);
	}

	private void initData() {
	}

	private void findViews() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		backBtn = (Button) findViewById(R.id.btn_back);
		llInfoShow = (LinearLayout) findViewById(R.id.LLInfoShow);
		rlInfo = (RelativeLayout) findViewById(R.id.RLInfo);
		cardBindBtn = (Button) findViewById(R.id.more_card_bind);
		passET = (EditText) findViewById(R.id.edtPwdinput);
		
		rlInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, so taps alternate show, hide, show; from false the
				// first tap shows the panel.
				isShowInfo = !isShowInfo;
				if(isShowInfo){
					llInfoShow.setVisibility(View.VISIBLE);
				}else{
					llInfoShow.setVisibility(View.GONE);
				}
			}
		});
		
		cardBindBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This text is what bindCard sends as the cardPass parameter.
				String cardNo = passET.getText().toString();
				// Blank input only shows a prompt and returns, so no request or progress dialog
				// starts.
				if (StringUtils.isBlank(cardNo)) {
					new AlertDialog.Builder(BandNewCardActivity.this).setTitle(R.string.exit_title).setMessage(getString(R.string.more_card_bind)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					return;
				} else{
					// Argument order matters: bindCard reads args[0] as memberEncode and args[1]
					// as the card password.
					new BindCardTask().execute(memberEncode, cardNo);
				}
			}
		});
		
		llInfoShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissmissInfoShow();
			}
		});
		
		passET.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissmissInfoShow();
			}
		});
	}
	
	/**
	 * Resets the flag together with the view so the next rlInfo tap shows the panel again instead
	 * of toggling it off.
	 */
	public void dissmissInfoShow(){
		llInfoShow.setVisibility(View.GONE);
		isShowInfo = false;
	}

	class BindCardTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... args) {
			return bindCard(args);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showBindResult(result);
		}

		protected void onPreExecute() {
			// Created on the UI thread before the request; showBindResult dismisses it and clears
			// the reference.
			progressDialog = ProgressDialog.show(context, getString(R.string.load_title), getString(R.string.load_message));
			super.onPreExecute();
		}

		/**
		 * Runs on the background thread. Returns 1 on success, -1 when the parsed feed carries
		 * error text, and -2 when no answer arrives or the request throws IOException.
		 */
		protected Integer bindCard(String... args) {
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("key", "YOUR_APP_KEY");
			parms.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			parms.put("version", "1.0");
			parms.put("appVersion", (String) app.session.get("version"));
			parms.put("memberEncode", args[0]);
			parms.put("cardPass", args[1]);
			parms.put("method", "com.calrevex.mobile.member.bindCard");
			// The map returned by ParserParamsAPI2 replaces the one built above and is what gets
			// posted.
			parms = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(parms);
			// Cleared first so a feed left from an earlier bind cannot pass as this request's
			// answer; if the listener never sets it, the result is -2.
			feed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.bindCardInfoUrl, parms, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					public void onResponseReceived(InputStream responseInputStream, int length) {
						if (responseInputStream != null) {
							// Parses the response's "data" element into a Feed; a null stream
							// leaves feed null.
							feed = (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", responseInputStream);
						}
					}
				}, 1);
				// Read right after makeHTTPRequest returns, so this check depends on the listener
				// having run by then.
				if (feed == null) {
					return -2;
				}
				if (StringUtils.isNotBlank(((Feed)feed).error)) {
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		protected void showBindResult(Integer result) {
			progressDialog.dismiss();
			progressDialog = null;
			// For example, an IOException in bindCard gives -2 and lands here, while 1 and -1 take
			// the branch below.
			if (result == -2) {
				// A failed request (-2) is shown through the activity's managed dialog with id -3.
				showDialog(-3);
			} else {
				if (result == 1) {
					// Receivers registered for account_card_refresh learn of the new binding
					// before the success dialog opens.
					sendBroadcast(new Intent().setAction("account_card_refresh"));
					new AlertDialog.Builder(BandNewCardActivity.this).setTitle(R.string.exit_title).setMessage(R.string.more_card_bindsuccess).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clears the password field once the success dialog is confirmed, so
							// the next bind starts empty.
							passET.setText("");
						}
					}).show();
				} else if(result == -1){
					// Shows the error text that bindCard found non-blank in the parsed feed.
					new AlertDialog.Builder(BandNewCardActivity.this).setTitle(R.string.exit_title).setMessage(feed.error).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				super.onPostExecute(result);
			}
		}
	}
}
