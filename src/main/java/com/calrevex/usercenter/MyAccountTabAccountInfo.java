/*
 * Shows the member's nickname, mobile, balance and points, each after its label string. onCreate
 * first shows the member_info cached in the app session, if there is one, then asks the server for
 * fresh data. Each success overwrites that session entry before showing it, so later readers of
 * the session see the newest member. A receiver registered in onCreate and unregistered in
 * onDestroy queries again on account_info_refresh. The bind-mobile button stays visible only while
 * the mobile is blank.
 */
package com.calrevex.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;

import unnamed.ApiClient;
import unnamed.ApiTask;

/**
 * First tab of UsercenterMyaccount: the member's account (nickname, mobile, balance, points), with
 * binding a mobile when none is bound. Refreshes on account_info_refresh (sent by
 * BindingMobileActivity) and keeps the session's member_info, which the VIP tab checks.
 */
public class MyAccountTabAccountInfo extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MyAccountTabAccountInfo.class.getSimpleName();

	private TextView nicknameText, mobileText, balanceText, pointText;
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_info);
		nicknameText = (TextView) findViewById(R.id.account_info_nickname);
		mobileText = (TextView) findViewById(R.id.account_info_mobile);
		balanceText = (TextView) findViewById(R.id.account_info_balance);
		pointText = (TextView) findViewById(R.id.account_info_point);
		findViewById(R.id.account_info_bind_mobile).setOnClickListener(this);

		Member member = (Member) getAppSession().get("member_info");
		// Showing the cached member first fills the fields before the request returns.
		if (member != null)
			showMember(member);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fetchMemberInfo();
			}
		};
		// The receiver is registered before the first fetch, so a refresh broadcast during loading
		// still triggers another query.
		registerReceiver(receiver, new IntentFilter("account_info_refresh"));
		fetchMemberInfo();
	}

	private void fetchMemberInfo() {
		// The query is keyed by the session's memberEncode and city_code, and each call starts a
		// new request.
		ApiClient.queryMemberInfo(new ApiTask.TaskListener() {
			public void onStart() {
			}

			public void onSuccess(Feed feed) {
				Member member = (Member) feed;
				// The session is updated before the views, so the nickname read in onClick matches
				// what is displayed.
				getAppSession().put("member_info", member);
				showMember(member);
			}

			public void onError(String errorMsg) {
				showToast(errorMsg);
			}

			public void onFailure() {
				showToast(getNetWorkFailedStrID());
			}

			public void onFinish() {
			}
		}, (String) getAppSession().get("memberEncode"), (String) getAppSession().get("city_code"));
	}

	private void showMember(Member member) {
		nicknameText.setText(getString(R.string.account_info_nickname) + member.nickName);
		mobileText.setText(getString(R.string.account_info_mobile) + member.mobile);
		balanceText.setText(getString(R.string.account_info_balance) + member.banlance);
		pointText.setText(getString(R.string.account_info_point) + member.pointValue);
		// The button is visible only while no mobile is bound. For a member whose mobile is blank
		// it appears; once a mobile comes back it is hidden.
		findViewById(R.id.account_info_bind_mobile).setVisibility(
				StringUtils.isBlank(member.mobile) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_info_bind_mobile:
			Intent intent = new Intent(this, BindingMobileActivity.class);
			// The nickname is taken from the session copy, which each successful fetch keeps
			// current.
			intent.putExtra("nickname", ((Member) getAppSession().get("member_info")).nickName);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
