/*
 * Lets subclass activities log a user in on a background thread and log the user out, keeping
 * login state both in the app session map and in the "Calrevex" shared preferences. loginAsync
 * starts a LoginTask, which shows a waiting dialog, posts a signed parameter map and parses the
 * reply into the shared loginFeed field. handleLoginResult then runs on the UI thread. On a reply
 * with no error code, it first calls logout to clear the previous user, then stores the new user's
 * data and calls onLoginFinished. onLogout and onLoginFinished are empty hooks for subclasses to
 * override.
 */
package com.calrevex.a;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.LoginFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.FeedParser;

public class BaseUserActivity extends BaseActivity {
    
	/**
	 * Written by the response listener on the background thread and read by handleLoginResult on
	 * the UI thread; reset to null before each request so an earlier reply is never taken for the
	 * current one.
	 */
	LoginFeed loginFeed;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Called by logout after the session entries are removed and before the preferences change.
     */
    public void onLogout(){
    	
    }
    /**
     * Called only at the end of a login the server accepted.
     */
    public void onLoginFinished(){
    	
    }
    
    public void loginAsync(String username, String password) {
    	LoginTask loginTask = new LoginTask();
    	loginTask.execute(new String[] { username, password });
    }

    /**
     * username and password are set in loginRequest and read back in handleLoginResult to store
     * the credentials.
     */
    public class LoginTask extends AsyncTask<String, Void, Integer> {
    	String username;
		String password;
		@Override
		protected Integer doInBackground(String... args) {
			return loginRequest(args);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			handleLoginResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog("登录中,请稍候...");
		}
		
		/**
		 * Expects args[0] as the username and args[1] as the password. Returns -2 when the request
		 * throws IOException or no feed was parsed, otherwise 1. A result of 1 means only that a
		 * reply was parsed; a rejection is carried in loginFeed.code.
		 */
		protected Integer loginRequest(String... args) {

			int result = -1;

			HashMap<String, String> changeParams = new HashMap<String, String>();
			changeParams.put("key", "YOUR_APP_KEY");
			// encryptCode is the MD5 of the key string concatenated with the secret string.
			changeParams.put("encryptCode",StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			password = args[1];
			username = args[0];

			changeParams.put("username", username);
			changeParams.put("password", password);
			BDLocation location = (BDLocation)getAppSession().get("gps_cur_location");
			Double longitude = null;
			Double latitude = null;
			if(location != null){
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} 
			// Coordinates are sent only when a location is stored under "gps_cur_location"; pointx
			// is the longitude and pointy the latitude.
			if(longitude != null && latitude != null){
				changeParams.put("pointx", longitude + "");
				changeParams.put("pointy", latitude + "");
			}
			changeParams.put("appSource", Constant.APP_SOURCE);
			changeParams.put("osType", "ANDROID");

			SharedPreferences prefs = getSharedPreferences(
					"Calrevex", 0);
			// 百度推送相关生成的id
			String userId = prefs.getString("baidu_push_user_id", null);
			String channelId = prefs.getString("baidu_push_channel_id", null);
			// Each push id is optional and is sent only when it has been saved.
			if (channelId != null) {
				changeParams.put("deviceid", channelId);
			}
			if (userId != null) {
				changeParams.put("pushDID", userId);
			}
			
			// String concatenation turns a missing city code into the text "null" rather than
			// leaving the entry out.
			changeParams.put("citycode", "" + getAppSession().get("city_code"));
			changeParams.put("osVersion", ((CalrevexApp) getApplication()).osVersion);
			changeParams.put("mobileType", ((CalrevexApp) getApplication()).mobileType);
			changeParams.put("version", "1.0");
			changeParams.put("appVersion", (String) getAppSession().get("version"));
			changeParams.put("apptype", "cinema");
			changeParams.put("method", "com.calrevex.mobile.login.login");

			// The map returned by ParserParamsAPI2 replaces the built one and is what gets sent.
			changeParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(changeParams);
			loginFeed = null;

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.loginUrl, changeParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream in, int responseCode) {
						if (in != null) {
							FeedParser parser = new FeedParser();
							loginFeed = (LoginFeed) parser.parseFeed(10, in);
						}
					}
				}, 1);
				// If loginFeed is still null here, for example because the stream was null, the
				// request is treated as a failure by throwing into the catch below.
				if (loginFeed == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				result = -2;
				e.printStackTrace();
				return result;
			}
			
			result = 1;
			return result;
		}
        
		
		/**
		 * Runs from onPostExecute on the UI thread. Other result values only dismiss the dialog.
		 */
		protected void handleLoginResult(Integer result) {

			super.onPostExecute(result);
			dismissWaitingDialog();
			if (result.intValue() == -2) {
				Utils.Log(TAG, "GetUserLoginTask failure!");
			} else if (result.intValue() == 1) {
				// A non-blank code means the server rejected the login, and its error text is
				// shown to the user.
				if(StringUtils.isNotBlank(loginFeed.code)){
					Utils.Log(TAG, "login failure! error:"+loginFeed.code+","+loginFeed.error);
					showErrorDialog(BaseUserActivity.this, loginFeed.error);
				}else{
					CalrevexApp.loginRequired = false;
					// logout removes the old session entries, commits AUTO_LOGIN as false and
					// broadcasts logout_success. The editor below commits later, so AUTO_LOGIN
					// ends up true unless remembering the password is turned off.
					logout();
					Utils.Log(TAG, "login success!");
					Utils.Log(TAG, "memberEncode:***");
					Utils.Log(TAG, "memberId:" + loginFeed.getLogin().memberID);
					Utils.Log(TAG, "memberNickName:" + loginFeed.getLogin().nickName);					
					
					getAppSession().put("memberEncode", loginFeed.getLogin().memberEncode);
					getAppSession().put("memberID", loginFeed.getLogin().memberID);
					getAppSession().put("user_state", 1);
					getAppSession().put("mobile", loginFeed.getLogin().mobile);
					getAppSession().put("user_password", password);
					getAppSession().put("user_account", username);
					getAppSession().put("nickName", loginFeed.getLogin().nickName);
					SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					String trimName = username.trim();
					edit.putString(SharedPrefrence.SP_USERID, trimName);
					edit.putString(SharedPrefrence.SP_USERPWD, password);
					edit.putBoolean(SharedPrefrence.AUTO_LOGIN, true);
					// REMMEMBER_PWD counts as true when absent; when it is false, the stored
					// password is nulled and auto login is disabled.
					if(!prefs.getBoolean(SharedPrefrence.REMMEMBER_PWD, true)){
						edit.putString(SharedPrefrence.SP_USERPWD, null);
						edit.putBoolean(SharedPrefrence.AUTO_LOGIN, false);
					}
					// An empty login type means that, if the user differs from the last one
					// stored, LOGINTYPE is removed and both sync flags are cleared.
					saveLoginInfo(trimName,"",loginFeed.getLogin().nickName,"");
					sendBroadcast(new Intent("login_success"));
					edit.commit();
					LoginActivity.isTDLogin=false;
					onLoginFinished();
				}
			}
		}
	}
    
    /**
     * Removes the seven session entries written by a successful login.
     */
    public void logout(){
    	getAppSession().remove("memberEncode");
		getAppSession().remove("memberID");
		getAppSession().remove("user_state");
		getAppSession().remove("mobile");
		getAppSession().remove("user_password");
		getAppSession().remove("user_account");
		getAppSession().remove("nickName");
		onLogout();
		SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(SharedPrefrence.AUTO_LOGIN, false);
		edit.commit();
		sendBroadcast(new Intent("logout_success"));
	}

    /**
     * 删除第三方同步
     */
    public void clearThirdPartySync(String loginfrom) {
    	// sync_qq is always removed; sync_sina is kept only when loginfrom equals TD_LOGIN_SINA,
    	// ignoring case.
    	SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        
        //新浪登录时保留新浪同步
        if(StringUtils.isBlank(loginfrom)|| !loginfrom.equalsIgnoreCase(Constant.TD_LOGIN_SINA))
        	edit.remove("sync_sina");
  
        edit.remove("sync_qq");
        edit.commit();
    }
    
	/**
	 * 保存登录信息
	 */
	public boolean saveLoginInfo(String userId, String loginType, String nickName, String sinaToken) {
      
		// True only when userId differs from the stored LOGINUSERNAME, which counts as "" when
		// absent. For example, stored "u1" and new "u2" writes the new values, clears the sync
		// flags and returns true, while "u1" again writes nothing and returns false.
		boolean isNotEqual = false;
		SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		if (!prefs.getString(SharedPrefrence.LOGINUSERNAME, "").equals(userId)){
			edit.putString(SharedPrefrence.LOGINUSERNAME, userId);
			edit.putString(SharedPrefrence.LOGINNICKNAME, nickName);
			edit.putString(SharedPrefrence.LOGINTOKEN, sinaToken);
			
			// Known login types map to their AUTH_* codes; an unknown or blank type removes
			// LOGINTYPE.
			if (StringUtils.isNotBlank(loginType)){
				if(loginType.equalsIgnoreCase(Constant.TD_LOGIN_SINA))
					edit.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_SINA);
				else if(loginType.equalsIgnoreCase(Constant.TD_LOGIN_TAOBAO))
					edit.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_TAOBAO);
				else if(loginType.equalsIgnoreCase(Constant.TD_LOGIN_TENCENT))
					edit.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_QQ);
				else if(loginType.equalsIgnoreCase(Constant.TD_LOGIN_ALIPAY))
					edit.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_ALIPAY);
				else{
					edit.remove(SharedPrefrence.LOGINTYPE);
				}
			}else{ //没有登录类型，说明上次是正常登录
				edit.remove(SharedPrefrence.LOGINTYPE);
			}
			
			// This is committed before clearThirdPartySync opens its own editor on the same
			// preferences file.
			edit.commit();
			//不同的用户需要清空第三方同步
			clearThirdPartySync(loginType);
			isNotEqual = true;
		}
		return isNotEqual;
	}
    
}
