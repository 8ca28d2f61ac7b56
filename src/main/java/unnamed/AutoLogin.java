/*
 * Restores a saved login without user input: when the stored auto-login flag allows it, the stored
 * login type picks one background task, an open-account login for types 1 to 4, a wallet login for
 * type 5, or a username/password login for any other value. Each task builds a parameter map,
 * sends it through CommHttpClientUtil, parses the reply into a model and, on the UI thread, copies
 * member fields into the shared CalrevexApp.session map. The outcome reaches the LoginCallback
 * through notifyResult. That call happens directly inside run() when no task can start, and later
 * from the task's post-execute step otherwise.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.LoginFeed;
import com.calrevex.xml.model.TDMember;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AutoLogin implements Runnable{
	private final String  logTag = AutoLogin.class.getSimpleName();
	private CalrevexApp app;
	private Activity activity;
	private LoginCallback listener;
	public interface LoginCallback{
		public void onLoginFinished(boolean success);
	}
	
	/**
	 * The cast means the activity's application must be a CalrevexApp; app is read only by the
	 * password login, for osVersion and mobileType.
	 */
	public AutoLogin(Activity activity, LoginCallback listener){
		this.activity = activity;
		this.listener = listener;
		this.app = (CalrevexApp) this.activity.getApplication();
	}
	
	@Override
	public void run() {
		autoLogin();
	}

	/**
	 * A null listener is allowed and simply drops the outcome; this runs on the caller's thread
	 * for early failures and on the UI thread after a task finishes.
	 */
	private void notifyResult(boolean success){
		if(listener != null){
			listener.onLoginFinished(success);
		}
	}
	
	private void autoLogin() {
		SharedPreferences settings = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
    	// A missing flag defaults to true, so a fresh install is treated as auto-login enabled.
    	Boolean setting = settings.getBoolean(SharedPrefrence.AUTO_LOGIN,true);
        if(setting){
        	// With no stored type the default 0 falls through to the default branch, the
        	// username/password login.
        	int loginType = settings.getInt(SharedPrefrence.LOGINTYPE, 0);
        	String username = settings.getString(SharedPrefrence.LOGINUSERNAME, "");
        	String nickname = settings.getString(SharedPrefrence.LOGINNICKNAME, "");
        	String tokenText = settings.getString(SharedPrefrence.LOGINTOKEN, "");
        	// Cases 1 to 4 differ only in the source constant passed as params[2]; a blank stored
        	// username reports false without any network request.
        	switch(loginType){
        	case 1:
        		if(StringUtils.isNotBlank(username)){
        			new OpenLoginTask().execute(new String[]{username,nickname,Constant.TD_LOGIN_SINA,tokenText});
        		}else
        			notifyResult(false);
        		break;
        	case 2:
        		if(StringUtils.isNotBlank(username)){
        			new OpenLoginTask().execute(new String[]{username,nickname,Constant.TD_LOGIN_TENCENT,tokenText});
        		}else
        			notifyResult(false);
        		break;
        	case 3:
        		if(StringUtils.isNotBlank(username)){
        			new OpenLoginTask().execute(new String[]{username,nickname,Constant.TD_LOGIN_TAOBAO,tokenText});
        		}else
        			notifyResult(false);
        		break;
        	case 4:
        		if(StringUtils.isNotBlank(username)){
        			new OpenLoginTask().execute(new String[]{username,nickname,Constant.TD_LOGIN_ALIPAY,tokenText});
        		}else
        			notifyResult(false);
        		break;
        	case 5:
        		// No arguments are passed because AliWalletLoginTask reads all its inputs from the
        		// same preferences file itself.
        		new AliWalletLoginTask().execute(new String[]{});
        		break;	
        	default:
        		// Null defaults mean both keys must exist to attempt a login; stored empty strings
        		// still pass this check and are sent.
        		String userid = settings.getString(SharedPrefrence.SP_USERID, null);
				String userpwd = settings.getString(SharedPrefrence.SP_USERPWD, null);
				if(userid!=null && userpwd !=null){
					new UnicomLoginTask().execute(new String[]{userid, userpwd});
				}else
					notifyResult(false);
        		break;
        	}
        }else{
        	notifyResult(false);
        }
	}
	
	/**
	 * Password login task; username and password keep the submitted values so a success can store
	 * them in the session.
	 */
	class UnicomLoginTask extends MyAsyncTask {
		private String username;
		private String password;
		/**
		 * Set by the response callback during the request and read in onPostExecute to decide the
		 * outcome.
		 */
		private LoginFeed loginFeed;

		public UnicomLoginTask() {
			super();
			username = "";
			password = "";
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return unicomLogin((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
        /**
         * Returns 1 when a reply was parsed into loginFeed and -2 when no stream arrived or the
         * request threw IOException; whether the server accepted the login is decided later from
         * loginFeed.code.
         */
        protected Integer unicomLogin(String... params) {
    		// Without a cached location in the session, both coordinates are sent as 0.0.
    		BDLocation gps = (BDLocation) getAppData().get("gps_cur_location");
    		double longitude = 0;
    		double latitude = 0;
    		if(gps != null){
    			longitude = gps.getLongitude();
    			latitude = gps.getLatitude();
    		}
    		Map<String, String> parmas = new HashMap<String, String>();
    		parmas.put("key", "YOUR_APP_KEY");
    		// The digest is the MD5 of the two key strings concatenated in this order.
    		parmas.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_SIGNATURE_KEY"));
			// The assignments keep the submitted values in fields for use after the background
			// step.
			parmas.put("username", username = params[0]);
			parmas.put("password", password = params[1]);
			parmas.put("pointx", longitude +""); 
			parmas.put("pointy", latitude +"");
			parmas.put("appSource", Constant.APP_SOURCE);
			parmas.put("osType", "ANDROID"); 
			parmas.put("version", "1.0");
			parmas.put("appVersion", (String) getAppData().get("version"));
			parmas.put("method","com.calrevex.mobile.login.unicomvac.login");
			
			SharedPreferences settings = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
			String baiduUserId = settings.getString("baidu_push_user_id", null);
			String channelId = settings.getString("baidu_push_channel_id", null);
			// Push identifiers are sent only when they have been stored earlier; otherwise the
			// keys are left out entirely.
			if(channelId != null)
				parmas.put("deviceid", channelId);
			if(baiduUserId != null)
				parmas.put("pushDID", baiduUserId);
			parmas.put("apptype", "cinema");
			// String concatenation turns a missing city code into the text "null" rather than
			// throwing.
			String citycode = "" + getAppData().get("city_code");
			parmas.put("citycode", citycode);
			parmas.put("osVersion", app.osVersion);
			parmas.put("mobileType", app.mobileType);
			
			Map<String, String> nvParams = CommHttpClientUtil.ParserParamsAPI2(parmas);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.loginUrl, nvParams, null,
					new CommHttpClientUtil.OnResponseReceivedListener() {
						@Override
						public void onResponseReceived(InputStream is,int responseCode) {	
							if (is != null) {
								FeedParser loginCardParser = new FeedParser();
								loginFeed = (LoginFeed) loginCardParser.parseFeed(
										10, is);
							}
						}
					}, 1);
				// A reply that produced no feed is routed into the same catch path as a transport
				// error, so both give -2.
				if (loginFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
    	}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -2 always reports failure; 1 still needs the feed's code checked.
			if (result == -2) {
				Utils.Log(logTag, "GetUserLoginTask failure!");
				notifyResult(false);
			} else if (result == 1) {
				// A non-blank code marks a server-side refusal even though the request itself
				// succeeded.
				if (StringUtils.isNotBlank(loginFeed.code)) {
					notifyResult(false);
					Utils.Log(logTag, "login failure! error:"+loginFeed.code+","+loginFeed.error);
				} else {
					Utils.Log(logTag, "login success!");
					Utils.Log(logTag, "memberEncode received");
					Utils.Log(logTag, "memberId:" + loginFeed.getLogin().memberID);
					Utils.Log(logTag, "memberNickName:" + loginFeed.getLogin().nickName);
					
					getAppData().put("memberEncode", loginFeed.getLogin().memberEncode);
					getAppData().put("memberID", loginFeed.getLogin().memberID);
					getAppData().put("user_state",1);
					getAppData().put("mobile", loginFeed.getLogin().mobile);
					getAppData().put("unicomMember", loginFeed.getLogin().unicomMember);
					getAppData().put("user_password", password);
					getAppData().put("user_account", username);
					getAppData().put("nickName", loginFeed.getLogin().nickName);
					getAppData().put("memberunicomcoupon",loginFeed.getLogin().coupon);
					// The notice shows at most once: after it appears, "isfist" is written as "1"
					// and later logins skip it.
					if(Utils.isLoginForvip(activity)&&!"1".equals(Utils.readPreferences(activity, "isfist"))){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("恭喜");
						builder.setMessage("您已成功注册成为联通沃▪电影秀包月会员");
						builder.setPositiveButton("确定", null);
						builder.show();
						Utils.writePreferences(activity, "isfist", "1");
					}
					// show() does not block, so the listener is told of success while the dialog
					// is still on screen.
					notifyResult(true);
				}
			}
		}
	}

	/**
	 * Wallet login task; it takes no parameters and builds its request entirely from stored
	 * preference values.
	 */
	class AliWalletLoginTask extends AsyncTask<String, Void, Integer> {
		
		private TDMember member;
		/**
		 * Remembered from preferences so a successful login can save it again as the login
		 * username.
		 */
		private String userId;
		
		public AliWalletLoginTask() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			return aliWalletLogin(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleLoginResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
        protected Integer aliWalletLogin(String... params) {
    		SharedPreferences settings = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
    		Map<String, String> args = new HashMap<String, String>();
    		// Missing preference values are sent as empty strings rather than omitted.
    		String authcode = settings.getString(Constant.ALIPAY_WALLET_AUTHCODE, "");
    		userId = settings.getString(Constant.ALIPAY_WALLET_USERID, "");
    		String appId = settings.getString(Constant.ALIPAY_WALLET_APPID, "");
    		String alipay_appversion = settings.getString(Constant.ALIPAY_WALLET_APPVERSION, "");
    		String alipay_wallet_version = settings.getString(Constant.ALIPAY_WALLET_WALLETVERSION, "");
			args.put("authcode", authcode);
			args.put("userid", userId);
			args.put("appId", appId);
			args.put("alipay_version", alipay_appversion);
			args.put("alipay_client_version", alipay_wallet_version);
			args.put("method","com.calrevex.mobile.login.aliWalletLogin");
			
			Map<String, String> nvParams = CommHttpClientUtil.ParserParamsAPI2(args);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.loginUrl, nvParams, null,
					new CommHttpClientUtil.OnResponseReceivedListener() {
						@Override
						public void onResponseReceived(InputStream is,int responseCode) {	
							if (is != null) {
								member = (TDMember) ModelXmlParser.parseObject(
										TDMember.class, TDMember.getParserPropertyMap(), "data", is);
							}
						}
					}, 1);
				if (member == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
    	}

		/**
		 * Same -2/1/code decision as the password login. On success it also stores the wallet
		 * login in preferences and sets LoginActivity.isTDLogin, notifies the listener, then
		 * broadcasts "refresh_acctount".
		 */
		protected void handleLoginResult(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				Utils.Log(logTag, "GetUserLoginTask failure!");
				notifyResult(false);
			} else if (result == 1) {
				if (StringUtils.isNotBlank(member.code)) {
					notifyResult(false);
				} else {
					//保存用户信息
					Utils.Log(logTag, "login success!");
					getAppData().put("memberEncode", member.memberEncode);
					getAppData().put("memberID", member.memberid);
					getAppData().put("user_state",1);
					getAppData().put("mobile", member.mobile);
					getAppData().put("nickName", member.nickname);
					// Saving the login type means the next autoLogin run reads this stored type
					// when it chooses a branch.
					saveLoginUser(userId);
					LoginActivity.isTDLogin = true;
					notifyResult(true);
					activity.sendBroadcast(new Intent("refresh_acctount"));
				}
			}
		}
	}
	
	/**
	 * Returns the static session map itself, so every write made here is visible to the rest of
	 * the app.
	 */
	public HashMap<String, Object> getAppData() {
		return CalrevexApp.session;
	}
	
	/**
	 * Open-account login task; params must be, in order, user id, nickname, source constant and
	 * token, as built in autoLogin.
	 */
	public class OpenLoginTask extends AsyncTask<String, Void, Integer> {
		private String userId="";
		private String token ="";
		private TDMember member;
		@Override
		protected Integer doInBackground(String[] params) {
			return openMemberLogin(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleLoginResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
        /**
         * Unlike the password login, this request goes to ApiUrls.openMemberLoginUrl and sends no
         * location or device fields.
         */
        protected Integer openMemberLogin(String... params) {
    		Map<String, String> args = new HashMap<String, String>();
			args.put("key", "YOUR_APP_KEY");
			args.put("userid", userId = params[0]);
			args.put("nickname", params[1]);
			args.put("source", params[2]);
			token = params[3];
			args.put("version", "1.0");
			args.put("appVersion", (String) getAppData().get("version"));
			args.put("method","com.calrevex.mobile.login.openMemberLogin");
			
			Map<String, String> nvParams = CommHttpClientUtil.ParserParamsAPI2(args);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.openMemberLoginUrl, nvParams, null,
					new CommHttpClientUtil.OnResponseReceivedListener() {
						@Override
						public void onResponseReceived(InputStream is,int responseCode) {	
							if (is != null) {
								member = (TDMember) ModelXmlParser.parseObject(
										TDMember.class, TDMember.getParserPropertyMap(), "data", is);
							}
						}
					}, 1);
				if (member == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
    	}

		protected void handleLoginResult(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				Utils.Log(logTag, "GetUserLoginTask failure!");
				notifyResult(false);
			} else if (result == 1) {
				// A non-blank code means the server refused the login, so nothing is written to
				// the session.
				if (StringUtils.isNotBlank(member.code)) {
					notifyResult(false);
				} else {
					//保存用户信息
					Utils.Log(logTag, "login success!");
					Utils.Log(logTag, "memberEncode received");
					Utils.Log(logTag, "memberId:" + member.memberid);
					Utils.Log(logTag, "memberNickName:" + member.nickname);
					getAppData().put("memberEncode", member.memberEncode);
					getAppData().put("memberID", member.memberid);
					getAppData().put("user_state",1);
					getAppData().put("mobile", member.mobile);
					getAppData().put("nickName", member.nickname);
					
					// The flag and the one-time notice below mirror the wallet and password
					// success paths.
					LoginActivity.isTDLogin = true;
					if(Utils.isLoginForvip(activity)&&!"1".equals(Utils.readPreferences(activity, "isfist"))){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("恭喜");
						builder.setMessage("您已成功注册成为联通沃▪电影秀包月会员");
						builder.setPositiveButton("确定", null);
						builder.show();
						Utils.writePreferences(activity, "isfist", "1");
					}
					notifyResult(true);
				}
			}
		}
	}
	
	/**
	 * Overwrites the stored username and login type together and returns true whatever commit
	 * reports.
	 */
	private boolean saveLoginUser(String userId) {
		SharedPreferences settings = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SharedPrefrence.LOGINUSERNAME, userId);
		editor.putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_ALIPAY_WALLET);
		editor.commit();
		return true;
	}
}
