/*
 * Join form for a hot activity: two gender buttons each toggle their own selected state, and
 * Submit forwards every extra this screen received to the goods purchase screen.
 */
package com.calrevex.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

public class HotActEnterJoinActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton female, male;
	private Button submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act_enter_join);

		female = (ImageButton) findViewById(R.id.hot_act_join_female);
		male = (ImageButton) findViewById(R.id.hot_act_join_male);
		submit = (Button) findViewById(R.id.hot_act_enter_join_submit);

		female.setOnClickListener(this);
		male.setOnClickListener(this);
		submit.setOnClickListener(this);
		enableShakeListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_act_join_female:
		case R.id.hot_act_join_male:
			// Each button toggles independently, so both or neither may be selected at the same
			// time.
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
			break;
		case R.id.hot_act_enter_join_submit:
			// Submit opens the purchase screen with the activity's goods; the selected gender is not read.
			startActivity(new Intent(this,HotActGoodsBuyActivity.class).putExtras(getIntent()));
			break;

		default:
			break;
		}

	}
}
