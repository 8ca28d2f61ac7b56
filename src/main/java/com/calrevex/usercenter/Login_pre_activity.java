/*
 * Empty activity that registers as a click listener but ignores every click.
 */
package com.calrevex.usercenter;

import android.view.View;

import com.calrevex.a.BaseActivity;

/**
 * 登录前的activity
 *
 */
public class Login_pre_activity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
