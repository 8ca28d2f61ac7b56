/*
 * Runs a two-screen quick sign-in flow inside a Workspace: screen 0 takes a mobile number and a
 * password, and screen 1 offers a jump to LoginActivity. onCreate inflates both pages, binds their
 * widgets, then fills them from the launching intent's phone extra and three values read from the
 * "Calrevex" preferences. Submitting validates the input on the UI thread and starts
 * FastRegisterTask, whose background request stores the parsed reply in the feed field for the
 * result handler to read. A successful reply moves to screen 1, and the back key steps back
 * through the screens.
 */
package com.calrevex.wala;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.view.Workspace;
import com.calrevex.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ModelXmlParser;

/**
 * 
 * @describe 快速登录
 * 
 */
public class LoginShortcutActivity extends BaseActivity implements View.OnClickListener{
	/***快速登录 获得电话号码的key*/
	public static final String USER_POHONE = "USER_PHONE";
	
	/** 登录的电话号码 */
	private String phone;
	/** 分割左右屏的滑动条 */
	private Workspace vp;
	/** 两屏内容 */
	private List<View> vpList;
	
	private Button btnBack;
	private Button btnNext;
	private TextView topTitle;
	
	/** 欢迎提示 */
	private TextView tip;
	/** 输入账号 */
	private EditText inputAccount;
	/** 输入密码 */
	private EditText inputPwd;
	/** 快速登陆到常规登陆 */
	private View toLogin;
	/** 快速登陆 */
	private View toSign;
	
	/**
	 * Parsed reply of the latest register request, written by the response listener during
	 * doInBackground and read again in handleRegisterResult; it is not cleared before a new
	 * request.
	 */
	private Feed feed;
	/**
	 * Public and static, so other classes can see whether an instance is between onCreate and
	 * onDestroy.
	 */
	public static boolean isRunning = false;
	
	/** 用户标识 */
	private String userid;
	/** 凭证码  */
	private String authcode;
	/** 应用ID */
	private String appid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		setContentView(R.layout.sign_quick);
		
		// Order matters: initData must inflate the pages before findViews looks inside them, and
		// initViews uses the references findViews sets.
		initData();
		findViews();
		initViews();
		
		enableShakeListener();
	}
	
	private void initData() {
		vpList = new ArrayList<View>();
		// Pages are inflated without a parent; index 0 is the input screen and index 1 the screen
		// with the link to regular login, matching the indexes used by findViews and snapToScreen.
		vpList.add((View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.sign_quick_1, null));
		vpList.add((View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.sign_quick_2, null));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void findViews() {
		vp = (Workspace) findViewById(R.id.pager);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnNext = (Button)findViewById(R.id.btn_next);
		
		// Form widgets are looked up in the inflated pages rather than the activity, because the
		// pages are only added to the Workspace later in initViews.
		tip = (TextView) vpList.get(0).findViewById(R.id.sign_quick_name);
		inputAccount = (EditText) vpList.get(0).findViewById(R.id.sign_quick_mobile);
		inputPwd = (EditText) vpList.get(0).findViewById(R.id.sign_quick_pwd);
		toSign= vpList.get(0).findViewById(R.id.sign_quick_submit);
		toLogin= vpList.get(1).findViewById(R.id.sign_quick_login);
	}

	/** 初始化界面内容 */
	private void initViews() {
		topTitle.setText("沃·电影秀@电影");
		btnBack.setVisibility(View.INVISIBLE);
		btnNext.setVisibility(View.INVISIBLE);
		toSign.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		
		Intent intent = getIntent();
		// If the intent has no USER_PHONE extra, phone is null, so the account field stays empty
		// and the welcome tip keeps its layout text.
		phone = intent.getStringExtra(USER_POHONE);
		
		// Missing keys default to "", so the register request still carries userid, appId and
		// authcode, just empty.
		SharedPreferences sp = getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		userid = sp.getString(Constant.ALIPAY_WALLET_USERID, "");
		appid = sp.getString(Constant.ALIPAY_WALLET_APPID, "");
		authcode = sp.getString(Constant.ALIPAY_WALLET_AUTHCODE, "");
		
		inputAccount.setText(phone);
		if(StringUtils.isNotBlank(phone))
			tip.setText(phone+"，欢迎来到沃·电影秀@电影");
		
		vp.setFling(false);
		for(int i=0;i<vpList.size();i++){
			vp.addView(vpList.get(i));
		}
		
		// Toggles the soft keyboard 500 ms later, after onCreate has returned and the window is
		// being shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	/**
	 * 提交快速注册的过程
	 */
	private void doVrfParams() {
		// Checks run in a fixed order and stop at the first failure, so at most one toast appears;
		// for example, a blank mobile with a bad password shows only the empty-mobile message.
		String tmpMobile = inputAccount.getText().toString();
		String pwd = inputPwd.getText().toString();
		
		if (StringUtils.isEmpty(tmpMobile)) {
			showToast(R.string.check_null_mobile);
			
		} else if (StringUtils.isEmpty(pwd)) {
			showToast(R.string.check_null_password);

		} else if (!StringUtils.checkMobile(tmpMobile)) {
			showToast(R.string.check_invalid_mobile);

		} else if (!StringUtils.checkPassword(pwd)) {
			showToast(R.string.check_invalid_password);

		} else {
			// Array order is fixed: requestFastRegister reads index 0 as mobile, 1 as password, 2
			// as userid, 3 as authcode and 4 as appId.
			new FastRegisterTask().execute(new String[]{tmpMobile, pwd, userid, authcode, appid});
		}
	}
	
	/** 
	 * 返回键：回到上一屏，首屏时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasDo = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on screen 1 returns to screen 0, back on screen 0 closes the activity; only the
			// back key returns true.
			int currentIndex = vp.getCurrentScreen();
			if (currentIndex==0) 
				finish();
			else
				vp.snapToScreen(currentIndex - 1);
			hasDo = true;
		}
		return hasDo;
	}
	
	
	/**
	 * onPreExecute shows the wait dialog on the UI thread, doInBackground sends the request, and
	 * onPostExecute passes the integer code to handleRegisterResult.
	 */
	class FastRegisterTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because execute received a String[] directly, so the varargs array
			// keeps that runtime type.
			return requestFastRegister((String[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleRegisterResult((Integer) result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}
	
		protected Integer requestFastRegister(String... params){
			CommHttpClientUtil client=CommHttpClientUtil.getInstance(); 
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("method","com.calrevex.mobile.login.alipayUserFastRegByMobile");
			parameter.put("mobile", params[0]);
			parameter.put("password", params[1]);
			parameter.put("userid", params[2]);
			parameter.put("authcode", params[3]);
			parameter.put("appId", params[4]);
			
			Map<String, String> key = CommHttpClientUtil.ParserParamsAPI2(parameter);
			
			try {
				client.makeHTTPRequest(null, key, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream i, int statusCode) {
						if(i != null){
							feed = (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", i);
						}
					}
				}, 1);
				
				// Result codes: 1 when a reply was parsed with a blank error, -1 when there is no
				// reply or it carries error text, and -2 when the request threw IOException.
				if(feed == null || StringUtils.isNotBlank(feed.error))
					return -1;
				else 
					return 1;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return -2;
		}
		
		protected void handleRegisterResult(Integer errorcode) {
			super.onPostExecute(errorcode);
			dismissWaitingDialog();
			
			// For -1 or -2, the server's error text is shown when feed holds one; otherwise dialog
			// id -3 is shown.
			if (errorcode == 1) {
				vp.snapToScreen(1);
				
			} else {
				if (feed != null && feed.error != null) {
					Toast.makeText(LoginShortcutActivity.this, feed.error, Toast.LENGTH_LONG).show();
				} else {
					showDialog(-3);
				}
			}

		}
	}
	

	/**
	 * 捕获按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.sign_quick_submit: 
			doVrfParams();
			break;
		
		case R.id.sign_quick_login: 
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:    
			break;
		}
	}
	

}
