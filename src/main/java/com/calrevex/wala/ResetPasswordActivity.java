/*
 * Leads a user through password recovery across three Workspace screens: enter the mobile, then
 * the code plus the new password twice, then a success screen. Confirming the mobile validates it
 * and starts SendResetCodeTask, but only if more than a minute has passed since
 * app.lastLocateTime; success moves to screen 1. Confirming the password checks the code and both
 * entries, then starts ModifyPasswordTask with the mobile saved at the first step; success moves
 * to screen 2. Both tasks share the feed field, reset it before each request, and report 1, -1 or
 * -2 to their handlers. One onClick dispatches every button by id.
 */
package com.calrevex.wala;

import android.app.ProgressDialog;
import android.content.Context;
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
 * @describe  找回密码
 * 
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

	/** 分割左右屏的滑动条 */
	private Workspace vp;
	/** 三屏内容 */
	private List<View> vpList;
	
	private Button btnBack;
	private Button btnNext;
	private TextView topTitle;
	
	/** 输入手机号码 */
	private EditText mobileInput;
	/** 验证信息 */
	private EditText codeInput;
	/** 输入密码 */
	private EditText pwdInput;
	/** 重复输入 密码  */
	private EditText pwdInput2;
	/** 清除手机号 */
	private View mobileClear;
	/** 清除动态验证 */
	private View codeClear;
	/*** 重新获取手机验证*/
	private View codeRefresh;
	/** 清除密码 */
	private View pwdClear;
	/** 清除重复密码 */
	private View pwdClear2;
	/** 确认手机号 */
	private View mobileSubmit;
	/** 动态验证提交 */
	private View codeSubmit;
	/** 密码提交 */
	private View pwdSubmit;
	/** 返回界面到登陆 */
	private View toLogin;
	/** 手机号 */
	private String mobile;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Reply parsed by whichever task ran last; each request sets it to null first, and the
	 * handlers read its error text.
	 */
	private Feed feed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reset_password);
		// initData must run first, because findViews looks up widgets inside the inflated pages.
		initData();
		findViews();
		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		vpList = new ArrayList<View>();
		// Index 0 is the mobile page, 1 the code and password page, and 2 the success page;
		// snapToScreen(1) and snapToScreen(2) rely on this order.
		vpList.add((View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.reset_password_mobile, null));
		vpList.add((View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.reset_password_update, null));
		vpList.add((View) LayoutInflater.from(getApplicationContext()).inflate(R.layout.reset_password_success, null));
	}
	
	private void findViews() {
		vp = (Workspace) findViewById(R.id.pager);
		topTitle = (TextView)findViewById(R.id.top_title);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnNext = (Button)findViewById(R.id.btn_next);
		
		// Looked up in the detached pages, because they are only added to the Workspace in
		// initViews.
		mobileInput = (EditText) vpList.get(0).findViewById(R.id.reset_mobile);
		mobileClear = vpList.get(0).findViewById(R.id.reset_mobile_clear);
		mobileSubmit = vpList.get(0).findViewById(R.id.reset_mobile_confirm);
		
		codeInput = (EditText) vpList.get(1).findViewById(R.id.reset_code);
		codeClear = vpList.get(1).findViewById(R.id.reset_code_clear);
		codeRefresh = vpList.get(1).findViewById(R.id.reset_code_get);
		pwdInput = (EditText) vpList.get(1).findViewById(R.id.reset_password);
		pwdInput2 = (EditText) vpList.get(1).findViewById(R.id.reset_password_2);
		pwdClear = vpList.get(1).findViewById(R.id.reset_password_clear);
		pwdClear2 = vpList.get(1).findViewById(R.id.reset_password_clear_2);
		pwdSubmit = vpList.get(1).findViewById(R.id.reset_password_confirm);
		
		toLogin = vpList.get(2).findViewById(R.id.reset_success_confirm);
	}
	
	/** 初始化界面内容 */
	private void initViews() {
		topTitle.setText("找回密码");
		btnBack.setText("取消");
		btnNext.setVisibility(View.INVISIBLE);
		
		// Every listener is this activity, so onClick tells the views apart by their ids.
		btnBack.setOnClickListener(this);
		mobileClear.setOnClickListener(this);
		mobileSubmit.setOnClickListener(this);
		codeClear.setOnClickListener(this);
		codeRefresh.setOnClickListener(this);
		pwdClear.setOnClickListener(this);
		pwdClear2.setOnClickListener(this);
		pwdSubmit.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		
		// Pages are added in list order, so the Workspace screen index matches the vpList index.
		vp.setFling(false);
		for(int i=0;i<vpList.size();i++){
			vp.addView(vpList.get(i));
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	/**
	 * 提交找回密码的过程
	 */
	private void doVrfMobile() {
		// Saved in a field because doModify sends this value later, not whatever the screen-0
		// field holds by then.
		mobile = mobileInput.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			showToast(R.string.check_null_mobile);
		}else if (StringUtils.checkMobile(mobile)) {
			// doGetDKey reads the field again and repeats the checks before sending.
			doGetDKey();
		}else{
			showToast(R.string.check_invalid_mobile);
		}
	}
	
	/**
	 * 提交动态验证的过程
	 *  
	 */
	private void doVrfDkey() {
		String code = codeInput.getText().toString();
		if (StringUtils.isEmpty(code))
			showToast("请输入动态验证码");
		else if (!checkDkey(code)) {
			showToast("验证码不合法");
		}
	}
	
	/**
	 * A code passes when it is non-empty and at least 6 characters long, with no digit check:
	 * "12345" fails, while "123456" and "abcdef" pass.
	 */
	public static boolean checkDkey(String code) {
		if (StringUtils.isEmpty(code)) return false;
		else if (code.length()<6) return false;
		return true;
	}
	
	/**
	 * 修改找回密码的过程
	 *  
	 */
	private void doModify() {
		String code = codeInput.getText().toString();
		if (StringUtils.isEmpty(code))
			showToast("请输入动态验证码");
		else if (!checkDkey(code)) {
			showToast("验证码不合法");
		}else{
			String pwd = pwdInput.getText().toString();
			String password2 = pwdInput2.getText().toString();

			
			// Both entries must pass checkPassword on their own before they are compared with each
			// other.
			if (!StringUtils.checkPassword(pwd) || !StringUtils.checkPassword(password2)) {
				showToast(R.string.check_invalid_password);
			}else if(!pwd.equalsIgnoreCase(password2)){
				showToast("输入密码不一致");
			}else{
				// The array order is code, mobile, password, matching the indexes read in
				// requestModifyPassword.
				new ModifyPasswordTask().execute(new String[]{code,mobile,pwd});
			}
		}
	}
	
	
	private void doGetDKey() {
		String tmpMobile = mobileInput.getText().toString();
		if (StringUtils.isNotEmpty(tmpMobile)) {
			if (StringUtils.checkMobile(tmpMobile)) {
				// 如果距上一次获取时间大于1分钟，则再次获取动态验证码
				if (System.currentTimeMillis() - app.lastLocateTime > 60 * 1000) {
					// Reached only when more than 60 000 ms have passed since app.lastLocateTime,
					// which handleResetCodeResult updates after a successful send; a tap inside
					// that window does nothing and shows no message.
					new SendResetCodeTask().execute(new String[]{tmpMobile});
				}
			} else {
				showToast(R.string.check_invalid_mobile);
			}
		} else {
			showToast(R.string.check_null_mobile);
		}
	}
	
	/** 
	 * 返回键：回到上一屏，首屏时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasDo = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks from screen 2 to 1 to 0, and on screen 0 closes the activity; only the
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
	 * Requests a verification code for the mobile in params[0]; the wait dialog opens before the
	 * request and closes in handleResetCodeResult.
	 */
	class SendResetCodeTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return requestResetCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResetCodeResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}

		protected Integer requestResetCode(String... params){
			CommHttpClientUtil client=CommHttpClientUtil.getInstance(); 
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("mobile", params[0]);
			parameter.put("method", "com.calrevex.mobile.login.unicomvac.getMobileCodeByFindpass");
			Map<String, String> key = CommHttpClientUtil.ParserParamsAPI2(parameter);
			// Cleared so that a reply left over from an earlier request cannot be read as this
			// request's result.
			feed = null;
			
			try {
				client.makeHTTPRequest(null, key, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream i, int statusCode) {
						if(i != null){
							feed = (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", i);
						}
					}
				}, 1);
				
				// 1 means a reply with blank error text, -1 means no reply or an error message,
				// and -2 means the request threw IOException.
				if(feed == null || StringUtils.isNotBlank(feed.error))
					return -1;
				else 
					return 1;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return -2;
		}

		protected void handleResetCodeResult(Integer errorcode) {
			super.onPostExecute(errorcode);
			dismissWaitingDialog();

			if (errorcode == 1) {
				// With code 1, feed is non-null and its error is blank, so this branch records the
				// send time for the one-minute gap, then moves to screen 1.
				if(StringUtils.isBlank(feed.error)){
					app.lastLocateTime = System.currentTimeMillis();
					showToast("验证码已发送，请注意查收。");
					vp.snapToScreen(1);
					closeKeyboard();
				}
				
			} else {
				if (feed != null && feed.error != null) {
					Toast.makeText(ResetPasswordActivity.this, feed.error, Toast.LENGTH_LONG).show();
				} else {
					showDialog(-3);
				}
			}

		}
	}
	
	
	/**
	 * Sends the code, the saved mobile and the new password; its handler moves to the success
	 * screen when the result is 1.
	 */
	class ModifyPasswordTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return requestModifyPassword((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleModifyResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}

		protected Integer requestModifyPassword(String... params){
			CommHttpClientUtil client=CommHttpClientUtil.getInstance(); 
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("method", "com.calrevex.mobile.login.unicomvac.modifyPassword");
			parameter.put("checkCode", params[0]);
			parameter.put("mobile", params[1]);
			parameter.put("password", params[2]);
			// Reset before the request, as in SendResetCodeTask, so the result check sees only
			// this reply.
			feed = null;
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
				
				if(feed == null || StringUtils.isNotBlank(feed.error))
					return -1;
				else 
					return 1;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return -2;
		}

		protected void handleModifyResult(Integer errorcode) {
			super.onPostExecute(errorcode);
			dismissWaitingDialog();

			if (errorcode == 1) {
				// On the success screen the cancel button is hidden, so the success button, which
				// finishes the activity, and the back key remain.
				vp.snapToScreen(2);
				btnBack.setVisibility(View.INVISIBLE);
				closeKeyboard();
			} else {
				if (feed != null && feed.error != null) {
					Toast.makeText(ResetPasswordActivity.this, feed.error, Toast.LENGTH_LONG).show();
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
		// Ids with no case, such as the code-submit view that is never given this listener, fall
		// through and do nothing.
		switch(v.getId()){
			case R.id.btn_back:
				finish(); break;
				
			case R.id.reset_code_clear:
				codeInput.setText(""); break;
			case R.id.reset_code_get:
				doGetDKey(); break;
				
			case R.id.reset_mobile_clear:
				mobileInput.setText(""); break;
			case R.id.reset_mobile_confirm:
				doVrfMobile(); break;
				
			case R.id.reset_success_confirm:
				finish(); break;
				
			case R.id.reset_password_clear:
				pwdInput.setText(""); break;
			case R.id.reset_password_clear_2:
				pwdInput2.setText(""); break;
			case R.id.reset_password_confirm:
				doModify(); break;
		}
	}
}
