/*
 * Lets the user switch push notifications on or off, shown as the selected state of an ImageView.
 * onCreate reads the stored switch with a default of on; each click flips it, commits the new
 * value and updates the view. Turning it on sends the "notice_baidu_push_register" broadcast,
 * while turning it off stops the Baidu push service directly.
 */
package com.calrevex.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;

/**
 * Switch for push notifications, stored under PUSH_SWITCH in the "Calrevex" prefs and on by default.
 */
public class MorePushActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private ImageView pushCb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_push);
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		pushCb = (ImageView) findViewById(R.id.more_push_status);
		
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_push_set);
		nextBtn.setVisibility(View.INVISIBLE);
		SharedPreferences preferences = getSharedPreferences("Calrevex", MODE_PRIVATE);
        boolean isChecked = preferences.getBoolean(SharedPrefrence.PUSH_SWITCH, true);//默认为开
        pushCb.setSelected(isChecked);
        pushCb.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The view's selected state is the current setting, so the new value is its negation; it
		// is committed before the view changes and before the push service is told.
		boolean isCheck = v.isSelected();
		SharedPreferences.Editor editor = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
		editor.putBoolean(SharedPrefrence.PUSH_SWITCH, !isCheck);
		editor.commit();//配置项总开关
		v.setSelected(!isCheck);
		
		//如果推送更改为关 则通知baidu push关闭推送
		setPushActionReceiver(!isCheck);
	}
	
	/**
	 * 如果打开推送则发送注册广播<br>
	 * 否则停止百度推送<br>
	 * @param isOpenPush 是否打开推送
	 */
	private void setPushActionReceiver(boolean isOpenPush){
			// The register path only sends a broadcast, so any registration depends on a receiver
			// for that action.
			if (isOpenPush) { //为选中 向服务注册
				Intent intent = new Intent();
				intent.setAction("notice_baidu_push_register");
				sendBroadcast(intent);
			}else { //反之 结束向服务注册
				PushManager.stopWork(getApplicationContext());
			}
	}
}
