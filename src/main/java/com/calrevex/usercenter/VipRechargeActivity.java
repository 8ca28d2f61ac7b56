package com.calrevex.usercenter;

import android.os.Bundle;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

/**
 * Third tab of UsercenterMyaccount ("贵宾卡激活"), reachable once the member's account is complete.
 * Its caller only opens it as tab content; the activation request is not in the source.
 */
public class VipRechargeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is inflated; no listeners or requests are set up here.
		setContentView(R.layout.vip_recharge);
	}
}
