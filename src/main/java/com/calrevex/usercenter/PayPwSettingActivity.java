package com.calrevex.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

/**
 * Pay password screen. UsercenterMyaccount opens it (dialog 100) when the VIP tab is chosen before
 * the account is complete; its caller only opens it, and the saving request is not in the source.
 */
public class PayPwSettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypw_setting);
		((TextView) findViewById(R.id.top_title)).setText(R.string.paypw_title);
		// Back only finishes the screen and returns no result.
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back is the only click handled here.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
