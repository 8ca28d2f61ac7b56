/*
 * Shows an activity's rules, which arrive as HTML in the "rule" intent extra, under a fixed
 * heading. Images referenced in that HTML are resolved through a RuleImageGetter bound to this
 * activity.
 */
package com.calrevex.usercenter;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

import unnamed.RuleImageGetter;

public class ShowActRuleAct extends BaseActivity {
	private TextView ruleView;

	private Button backButton;

	private Button nextButton;

	private String title;

	private String rule;

	private TextView titleView;

	/**
	 * Built when the field is initialized, with this activity as its argument, and passed to
	 * Html.fromHtml for img tags.
	 */
	private Html.ImageGetter imageGetter = new RuleImageGetter(this);

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.show_act_rule_xml);
		loadIntentExtras();
		bindViews();
		setupViews();
		// 摇一摇
		enableShakeListener();
	}

	private void loadIntentExtras() {
		title = this.getIntent().getStringExtra("title");
		rule = this.getIntent().getStringExtra("rule");
	}

	private void bindViews() {
		ruleView = (TextView) findViewById(R.id.act_rule);
		titleView = (TextView) findViewById(R.id.top_title);
		backButton = (Button) findViewById(R.id.btn_back);
		nextButton = (Button) findViewById(R.id.btn_next);
	}

	private void setupViews() {
		titleView.setText("活动规则");
		backButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		// The third argument of Html.fromHtml is null, so unknown tags get no custom handling.
		ruleView.setText(Html.fromHtml(rule, imageGetter, null));
	}
}
