/*
 * Lets the user switch syncing to Sina Weibo and QQ on or off, shown as selected ImageViews. The
 * stored flags are read both when views are set up and on every resume, so state written during
 * authorization appears on return. Switching Sina on uses an SSO flow when SsoSupportChecker
 * allows it and AuthorizeActivity with FLAG_SNS 1 otherwise; QQ always goes through
 * AuthorizeActivity with FLAG_SNS 3. Switching either off clears its flag and removes its stored
 * token and secret. The SSO flow needs onActivityResult to be forwarded to it.
 */
package com.calrevex.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Utils;

import unnamed.OAuthLoginListener;
import unnamed.SsoSupportChecker;
import unnamed.WeiboAuthFlow;
import unnamed.WeiboClient;

/**
 * Toggles syncing with Sina Weibo and QQ. The state is kept in the "Calrevex" prefs as sync_sina and
 * sync_qq, and the tokens are stored with suffixes 1 and 3.
 */
public class SyncSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private ImageView syncSina;
	/**
	 * Shared request code for both AuthorizeActivity launches; the result itself is only handed to
	 * the SSO handler.
	 */
	public static final int AUTHORIZE_REQUEST_CODE = 1;
	/**
	 * Created only when Sina is switched on with SSO support, and kept so onActivityResult can
	 * reach it.
	 */
	private WeiboAuthFlow mSsoHandler;
	private ImageView syncQQ;
	private WeiboClient mWeibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_setting);
		findViews();
		initViews();
		mWeibo = WeiboClient.getInstance(getString(R.string.sina_app_key),
				"http://m.movie.example");
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		syncSina = (ImageView) findViewById(R.id.sync_setting_sina);
		syncQQ = (ImageView) findViewById(R.id.sync_setting_qq);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_sync);
		nextBtn.setVisibility(View.INVISIBLE);
		syncSina.setOnClickListener(this);
		syncQQ.setOnClickListener(this);
		SharedPreferences preferences = getSharedPreferences("Calrevex", MODE_PRIVATE);
		// Both switches default to off when nothing is stored.
		syncSina.setSelected(preferences.getBoolean("sync_sina",false));
		syncQQ.setSelected(preferences.getBoolean("sync_qq", false));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with result 10 and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(10);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the flags here replaces the optimistic toggle from onClick with the stored
		// state after AuthorizeActivity returns.
		SharedPreferences preferences = getSharedPreferences("Calrevex", MODE_PRIVATE);
		syncSina.setSelected(preferences.getBoolean("sync_sina",false));
		syncQQ.setSelected(preferences.getBoolean("sync_qq", false));
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	        Utils.Log(TAG,"requestCode="+requestCode+",resultCode="+resultCode);
	        /**
	        * 使用SSO授权必须添加如下代码
	        */
	        if (mSsoHandler != null) {
	            // Results go to the SSO handler only if one was created; otherwise they are just
	            // logged.
	            mSsoHandler.handleActivityResult(requestCode,resultCode, data);
	        }
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sync_setting_sina:
			// The view is toggled before the branch, so the branch tests the new state.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				if (SsoSupportChecker.isSupported(SyncSettingActivity.this)) {
					mSsoHandler =new WeiboAuthFlow(SyncSettingActivity.this, mWeibo);
					OAuthLoginListener.AuthResultCallback callback = new OAuthLoginListener.AuthResultCallback() {
						
						@Override
						public void onAuthResult(boolean success, OAuthToken token) {
							if (success) {
								SharedPreferences preferences = getSharedPreferences("Calrevex", MODE_PRIVATE);
								syncSina.setSelected(preferences.getBoolean("sync_sina",false));
							}
						}
					};
					mSsoHandler.authorize(new OAuthLoginListener(this, callback));
				}else {
					/*
					 * 跳转到授权页面进行授权
					 */
					Intent intent = new Intent(SyncSettingActivity.this, AuthorizeActivity.class);
						// FLAG_SNS 1 selects Sina, matching the "1" suffix on its token keys.
						intent.putExtra("FLAG_SNS", 1);
						startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
				}
			}else {
				// Turning off clears the flag and both token keys in one commit.
				SharedPreferences.Editor editor = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
				editor.putBoolean("sync_sina", false);
				editor.remove("AccessToken1");
				editor.remove("AccessSecret1");
				editor.commit();
			}
			break;
		case R.id.sync_setting_qq:
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {// 选中
				/*
				 * 跳转到授权页面进行授权
				 */
				Intent intent = new Intent(SyncSettingActivity.this, AuthorizeActivity.class);
					// FLAG_SNS 3 selects QQ, matching the "3" suffix on its token keys.
					intent.putExtra("FLAG_SNS", 3);
					startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
			}else {
				SharedPreferences.Editor editor = getSharedPreferences("Calrevex", MODE_PRIVATE).edit();
				editor.putBoolean("sync_qq", false);
				editor.remove("AccessToken3");
				editor.remove("AccessSecret3");
				editor.commit();
			}
			break;
		default:
			break;
		}
	}
}
