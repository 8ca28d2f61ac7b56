/*
 * Shows the SMS text passed in the SMS_CONTENT intent extra as HTML, with an 8-digit number from
 * it wrapped in a coloured font tag. Empty content shows a fixed placeholder instead. onCreate
 * must call initViews before showSmsContent, because showSmsContent writes to smsDetailView.
 */
package com.calrevex.cinema;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;

/**
 * 短信详情
 */
public class SMSDetailActivity extends BaseActivity {
	public static final String SMS_CONTENT = "sms_content";
	private Button backButton;
	private TextView titleView;
	private Button nextButton;

	private TextView smsDetailView;

	private String smsContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_detail);

		initViews();
		configureViews();

		showSmsContent();

		enableShakeListener();
	}

	private void showSmsContent() {
		smsContent = getIntent().getStringExtra(SMS_CONTENT);
		String number = StringUtils.get8bitNumberInString(smsContent);
		
		if (StringUtils.isNotEmpty(number)) {
			// 高亮短信中的8位数字
			String[] strings = smsContent.split(number, 2);
			smsContent = (strings[0] + "<font color='#e36a35'>" + number + "</font>" + strings[1]);
		}
		// The check runs on the possibly rewritten text, so a highlighted message is always
		// rendered through Html.fromHtml.
		if (StringUtils.isNotEmpty(smsContent)) {
			smsDetailView.setText(Html.fromHtml(smsContent));
		} else {
			smsDetailView.setText("无内容");
		}
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.top_title);
		nextButton = (Button) findViewById(R.id.btn_next);
		smsDetailView = (TextView) findViewById(R.id.tv_sms_detail);
	}

	private void configureViews() {
		backButton.setVisibility(View.INVISIBLE);

		titleView.setText("取票短信");

		nextButton.setVisibility(View.INVISIBLE);
	}

}
