/*
 * Shows the signed-in member's account screen: onCreate reads the member id and token from the app
 * session, binds the views, then fetches member details through ApiClient and fills the profile
 * fields. A progress dialog is shown from the request's onStart until its onFinish. Two checkboxes
 * mirror the "sync_sina" and "sync_qq" flags in the "Calrevex" preferences: checking one opens
 * AuthorizeActivity for a result, and unchecking it clears that flag and the service's stored
 * token and secret. The header button logs out by removing session keys and the saved password,
 * then returns result 56 and closes.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ImageLoader;

public class MoreAccountManagerActivity extends BaseActivity {

    private TextView   topTitle;
    private Button     backBtn;
    private Button     nextBtn;
    private CheckBox	checkBox1, checkBox2;
    private ImageLoader imageLoader;
    
    private ImageView memberLogo;
    private TextView memberNickName;
    private TextView email;
    private TextView balance;
    private TextView pointValue;
    private TextView mobileTv;
    private String memberId;
    private String memberEncode;
    private Member member;
    private Feed feed;
    private ProgressDialog mProgressDialog;
    
    /**
     * Both sync checkboxes use this same request code; the FLAG_SNS extra (1 or 3) is what tells
     * AuthorizeActivity which service is meant.
     */
    public static final int AUTHORIZE_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.more_account_manager);
	imageLoader = ImageLoader.getInstance(getApplicationContext());
	memberId = (String) getAppSession().get("memberID");
	memberEncode = (String)getAppSession().get("memberEncode");
	// findViews must run before initViews, because initViews uses every view it binds.
	findViews();
	initViews();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The listeners from initViews are already attached by now, so any state change made here
	// fires them. A flag that flipped to true starts authorization again, and one that flipped to
	// false clears that service's token.
	SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
	checkBox1.setChecked(settings.getBoolean("sync_sina", false));
	checkBox2.setChecked(settings.getBoolean("sync_qq", false));
    }
    
    private void findViews() {
	checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
	checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
	backBtn = (Button) findViewById(R.id.btn_back);
	topTitle = (TextView) findViewById(R.id.top_title);
	nextBtn = (Button) findViewById(R.id.btn_next);
	
	memberLogo = (ImageView) findViewById(R.id.more_account_manager_logo);
	memberNickName = (TextView) findViewById(R.id.more_account_manager_nickname);
	email = (TextView) findViewById(R.id.more_account_manager_email);
	balance = (TextView) findViewById(R.id.more_account_manager_balance);
	pointValue = (TextView) findViewById(R.id.more_account_manager_pointvalue);
	mobileTv = (TextView) findViewById(R.id.more_account_manager_mobile);
	
    }

    private void initViews() {
	// The back slot is hidden and the right-hand header button becomes a white logout button.
	backBtn.setVisibility(View.INVISIBLE);
	topTitle.setText(R.string.more_account_set);
	nextBtn.setTextColor(0xFFFFFFFF);
	nextBtn.setText("退出");
	nextBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		// Session keys are cleared before result 56 is set and the screen finishes, so the caller
		// sees 56 only after logout.
		loginout(MoreAccountManagerActivity.this);
		MoreAccountManagerActivity.this.setResult(56);
		finish();
	    }
	    
	});
	
	loadMemberInfo();

	// The boxes get their saved state before the listeners below are attached, so this first
	// setChecked neither launches authorization nor clears tokens.
	SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
	checkBox1.setChecked(settings.getBoolean("sync_sina", false));
	checkBox2.setChecked(settings.getBoolean("sync_qq", false));
	/* 监听同步关注选择事件，同步到站内时，进入授权页面 */
	checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Checking only opens AuthorizeActivity; the "sync_sina" flag is not written here.
		if (isChecked) {
		    Intent i = new Intent(MoreAccountManagerActivity.this, AuthorizeActivity.class);
		    i.putExtra("FLAG_SNS", 1);
		    startActivityForResult(i, AUTHORIZE_REQUEST_CODE);
		} else {
		    // Unchecking writes the flag as false and drops the key pair whose suffix 1 matches
		    // this box's FLAG_SNS value; commit writes synchronously.
		    SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("sync_sina", false);
		    editor.remove("AccessToken1");
		    editor.remove("AccessSecret1");
		    editor.commit();
		}
	    }
	});
	checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		if (isChecked) {
		    Intent i = new Intent(MoreAccountManagerActivity.this, AuthorizeActivity.class);
		    // Same flow as the first box, with FLAG_SNS 3, the "sync_qq" flag and the keys ending
		    // in 3.
		    i.putExtra("FLAG_SNS", 3);
		    startActivityForResult(i, AUTHORIZE_REQUEST_CODE);
		} else {
		    SharedPreferences settings = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("sync_qq", false);
		    editor.remove("AccessToken3");
		    editor.remove("AccessSecret3");
		    editor.commit();
		}
	    }
	});
    }
    
    private void loadMemberInfo() {
	
	 
	    // The listener is passed together with the encoded member token and city code, both read
	    // from the session at call time.
	    ApiClient.queryMemberInfo(new ApiTask.TaskListener() {
		
		@Override
		public void onSuccess(Feed feed) {
    		    // The success feed is cast straight to Member. The logo's tag is set to the head
    		    // picture URL, the same URL then handed to the image loader.
    		    member = (Member) feed;
    		    memberLogo.setTag(member.headpic);
    		    imageLoader.display(member.headpic,MoreAccountManagerActivity.this, memberLogo);
    		    memberNickName.setText(member.nickName);
    		    email.setText("邮箱: " + member.email);
    		    pointValue.setText("积分: "+member.pointValue);
    		    // For example, a banlance of 12.5 displays as "余额: 12.5元".
    		    balance.setText("余额: " + member.banlance + "元");
    		    mobileTv.setText("手机: "+member.mobile);
		    
		}
		
		@Override
		public void onStart() {
		    showLoadingDialog();
		    
		}

		@Override
		public void onFinish() {
		    closeLoadingDialog();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onError(String error){
		}

		@Override
		public void onFailure() {
		    // Dialog id 65537 is the same code that reDo maps back to loadMemberInfo.
		    showDialog(65537);
		}
	    }, (String) getAppSession().get("memberEncode"), (String) getAppSession().get("city_code"));
	}
    // 显示进度条
    private void showLoadingDialog() {
	// One ProgressDialog is kept: the first call creates and shows it, and later calls re-show
	// that same instance.
	if (mProgressDialog == null) {
	    mProgressDialog = ProgressDialog.show(this, getString(R.string.load_title),
		    getString(R.string.load_message));
	} else {
	    mProgressDialog.show();
	}

    }
    // 关闭进度条
    private void closeLoadingDialog() {
	// Does nothing when no dialog was created yet or it is already hidden.
	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	    mProgressDialog.dismiss();
	}

    }
    @Override
    protected void reDo(int errorCode) {
	// Only code 65537 is handled; any other code is ignored.
	switch (errorCode) {
	case 65537:
	    loadMemberInfo();
	    break;
	}
    }
    /**
     * Removes seven session keys and the "pwd" preference; the sync flags and the per-service
     * tokens are left in place.
     */
    private void loginout(Context context) {
	getAppSession().remove("memberEncode");
	getAppSession().remove("memberID");
	getAppSession().remove("user_state");
	getAppSession().remove("mobile");
	getAppSession().remove("user_password");
	getAppSession().remove("user_account");
	getAppSession().remove("nickName");
	SharedPreferences settings = context.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.remove("pwd");
	editor.commit();
    }
}
