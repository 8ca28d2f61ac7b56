/*
 * Shows the "About" menu screen with its header buttons hidden and two tappable rows: one opens
 * MoreAboutUsActivity and the other opens MoreAboutServiceActivity. onCreate sets the layout
 * before findViews, and findViews runs before initViews, because each step uses what the previous
 * one set up.
 */
package com.calrevex.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

/**
 * 手机端的“更多”菜单中的“关于”界面
 */
public class MoreAboutGwActivity extends BaseActivity {
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	private Intent intent;
	private RelativeLayout aboutUsRL;
	private RelativeLayout serviceRL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_gw);
		findViews();
		initViews();
	}

	/**
	 * 视图变量初始化
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		aboutUsRL = (RelativeLayout) findViewById(R.id.more_abount_gw_us);
		serviceRL = (RelativeLayout) findViewById(R.id.more_abount_gw_service);

	}

	/**
	 * 视图变量赋值
	 */
	private void initViews() {
		// The back and next buttons are hidden, so leaving the screen relies on the system back
		// key.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_about_gw);
		nextBtn.setVisibility(View.INVISIBLE);

		aboutUsRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners write the same intent field; each tap replaces it with a fresh
				// intent before launching.
				intent = new Intent(MoreAboutGwActivity.this,MoreAboutUsActivity.class);
				startActivity(intent);
			}
		});

		serviceRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MoreAboutGwActivity.this, MoreAboutServiceActivity.class);
				startActivity(intent);
			}
		});

	}
}
