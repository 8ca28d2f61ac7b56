/*
 * Lets a member see which point-reward red packets are offered and claim one. On creation a
 * PointTypeTask fetches the offered packet types into redPackInfos, which feeds both the list
 * adapter and the icon strip. Tapping a row's button calls claimRedPack: most types go straight to
 * a DayPointTask, but the Weibo type first needs a current Sina binding. That binding comes from
 * SSO, AuthorizeActivity or the stored token, then fetchWeiboFeed, and only then the claim. Once
 * points are granted, the list is swapped for an icon strip and bottom tips.
 */
package com.calrevex.usercenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cangol.oauth1.OAuthToken;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.AuthorizeActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.RedPackGetFeed;
import com.calrevex.xml.model.RedPackInfo;
import com.calrevex.xml.model.RedPackageResult;
import com.calrevex.xml.model.WeiboAuth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ModelXmlParser;
import unnamed.OAuthLoginListener;
import unnamed.SsoSupportChecker;
import unnamed.WeiboAuthFlow;
import unnamed.WeiboClient;

public class GetRedPackageActivity extends BaseActivity{
	public static final String LOG_TAG=GetRedPackageActivity.class.getSimpleName();
	
	private Button backButton,nextButton;
	private TextView titleView;
	private RelativeLayout tipLayout;
	private LinearLayout picLayout,bottomLayout;
	private ListView redPackList;
	private TextView infoText,infoText2,bottomText;
	
	private LayoutInflater inflater;
	/**
	 * Shared backing list for RedPackAdapter and renderRedPackIcons; only
	 * PointTypeTask.onPostExecute adds to it.
	 */
	private ArrayList<RedPackInfo> redPackInfos;
	private RedPackAdapter adapter;
	/**
	 * Parsed point-type response; the adapter reads its point info for festival rows, and it is
	 * set before any rows exist.
	 */
	private RedPackGetFeed feed;
	/**
	 * Last claim response, written by DayPointTask's response listener and read in its
	 * onPostExecute.
	 */
	private RedPackageResult result;
	/**
	 * Set once the server reports points already granted; the adapter then hides every claim
	 * button.
	 */
	private boolean pointsGranted;
	private WeiboClient weiboClient;
	/**
	 * Kept in a field so onActivityResult can forward SSO results to it; stays null until an SSO
	 * login starts.
	 */
	private WeiboAuthFlow authFlow;
	/**
	 * Task code passed with the bind-mobile prompt; reDo matches it to open BindingMobileActivity.
	 */
	private final int GET_RED_PACK=10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.redpackageget);
		inflater=getLayoutInflater();
		// Views must be looked up before initData touches them, or initData would hit null fields.
		initViews();
		initData();
		weiboClient = WeiboClient.getInstance(getString(R.string.sina_app_key),"http://m.redirect.example");
		// Starts loading the offered packet types; the list stays empty until this task finishes.
		new PointTypeTask().execute(new String[0]);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		backButton=(Button) findViewById(R.id.btn_back);
		titleView=(TextView) findViewById(R.id.top_title);
		nextButton=(Button) findViewById(R.id.btn_next);
		tipLayout=(RelativeLayout) findViewById(R.id.RL_tip0);
		infoText=(TextView) findViewById(R.id.tvRedPackGetInfo);
		infoText2=(TextView) findViewById(R.id.tvRedPackGetInfo2);
		redPackList=(ListView) findViewById(R.id.lvRedPackInfoList);
		picLayout=(LinearLayout) findViewById(R.id.llPicShowInHorizontal);
		bottomLayout=(LinearLayout) findViewById(R.id.llInfoBottom);
		bottomText=(TextView) findViewById(R.id.tvInfoBottom0);
	}
	private void initData() {
		// Neither header button is used on this screen, so both are hidden.
		backButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		titleView.setText("领取红包");
		pointsGranted=false;
		redPackInfos=new ArrayList<RedPackInfo>();
		adapter=new RedPackAdapter();
		redPackList.setAdapter(adapter);
	}
	/**
	 * 执行领取红包动作
	 */
	private void claimRedPack(final String redPackType){
		// Only the Weibo type needs an authorized Sina account, flag 1 in isSyncExpired; every
		// other type is claimed directly.
		if(Constant.REDPACK_TYPE_WEIBO.equalsIgnoreCase(redPackType)){
			if(isSyncExpired(1)){
				// When SSO is available, a successful login calls fetchWeiboFeed from the
				// callback. Otherwise AuthorizeActivity is started with request code 1, and
				// onActivityResult picks up its result.
				if (SsoSupportChecker.isSupported(this)){
					authFlow = new WeiboAuthFlow(this, weiboClient);
					OAuthLoginListener.AuthResultCallback authResultCallback = new OAuthLoginListener.AuthResultCallback() {
						@Override
						public void onAuthResult(boolean successed, OAuthToken token) {
							if (successed) {
								fetchWeiboFeed();
							}
						}
					};
					OAuthLoginListener authListener=new OAuthLoginListener(this, authResultCallback);
					authFlow.authorize(authListener);
				} else {
					Intent intent=new Intent(this,AuthorizeActivity.class);
					intent.putExtra("FLAG_SNS",1);
					startActivityForResult(intent,1);
				}
			}else{
				// A current binding skips authorization and goes straight to the share-then-claim
				// step.
				fetchWeiboFeed();
			}
		}else{
			new DayPointTask().execute(new String[]{redPackType});
		}
	}
	/**
	 * 领取成功后的动作
	 */
	private void showBottomTips(String tips){
		redPackList.setVisibility(View.GONE);
		picLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		// Rebuilds the icon strip from redPackInfos so it matches the list that was just hidden.
		renderRedPackIcons();
		try {
			// Blank tips become an empty string; any exception from setting the HTML text is
			// swallowed so the view swap above still stands.
			bottomText.setText(Html.fromHtml(StringUtils.isNotBlank(tips)?tips:""));
		} catch (Exception e) {
		}
		
	}
	/**
	 * 渲染领取界面
	 */
	private void renderRedPackIcons() {
		// Clearing first keeps repeated calls from stacking duplicate icons.
		picLayout.removeAllViews();
		View v;
		int length=redPackInfos.size();
		RedPackInfo packInfo;
		ImageView packType;
		TextView packName;
		for (int i = 0; i < length; i++) {
			packInfo=(RedPackInfo) redPackInfos.get(i);
			v=inflater.inflate(R.layout.redpack_info_item2, null);
			packType=(ImageView) v.findViewById(R.id.imgIcon);
			packName=(TextView) v.findViewById(R.id.tvRedTypeName);
			packName.setText(packInfo.getRedPackName());
			// Any value not matched below leaves the icon without a background image.
			if(packInfo.getRedPackValue().equals(Constant.REDPACK_TYPE_STABLE)){
				packType.setBackgroundResource(R.drawable.redget0);
			}else if(packInfo.getRedPackValue().equals(Constant.REDPACK_TYPE_RISK)){
				packType.setBackgroundResource(R.drawable.redget1);
			}else if(packInfo.getRedPackValue().equals(Constant.REDPACK_TYPE_FESTIVAL)){
				packType.setBackgroundResource(R.drawable.redget2);
			}else if(packInfo.getRedPackValue().equals(Constant.REDPACK_TYPE_WEIBO)){
				packType.setBackgroundResource(R.drawable.redget3);
			}
			picLayout.addView(v);
		}
	}
	/**
	 * 显示领取提示
	 */
	private void showInfoTip(String tips){
		try {
			// Guards against the view lookup having failed; HTML errors are swallowed like in
			// showBottomTips.
			if(infoText!=null){
				infoText.setText(Html.fromHtml(StringUtils.isNotBlank(tips)?tips:""));
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 重写 onActivityResult，获得访问微博时返回的结果
	 * 
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data Intent
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Utils.Log(LOG_TAG, "requestCode=" + requestCode+ ",resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// sso 授权回调 重要：发起SSO登陆的Activity必须重写onActivityResult
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				fetchWeiboFeed();
			}
		}
		// SSO results are also forwarded whenever an SSO flow has been created, whatever the
		// request code.
		if(authFlow!=null){
			authFlow.handleActivityResult(requestCode, resultCode, data);
		}
	}
	private void reDoWhat() {
		// The nickname from the app session is handed on to the mobile-binding screen.
		String nickname=(String) getAppSession().get("nickName");
		Intent it=new Intent(this, BindingMobileActivity.class);
		it.putExtra("nickname", nickname);
		startActivity(it);
	}
	@Override
	protected void reDo(int taskCode) {
		if(GET_RED_PACK==taskCode){
			reDoWhat();
		}
	}
	/**
	 * 同步微博数据
	 */
	private void fetchWeiboFeed() {
		SharedPreferences prefs=getSharedPreferences("Calrevex", MODE_PRIVATE);
		// With no Sina binding stored, nothing happens: no request and no message.
		boolean isbind=prefs.getBoolean("sync_sina", false);
		String expire,userid,token;
		if(isbind){
			// Suffix 1 selects the Sina token entries, matching the flag used by isSyncExpired.
			expire=prefs.getString("AccessExpireIn"+1, "");
			userid=prefs.getString("AccessUserId"+1, "");
			token=prefs.getString("AccessToken"+1, "");
			final String userId=userid;
			ApiClient.shareMemberByWeibo((String)getAppSession().get("memberEncode"), expire, token,userid, new ApiTask.TaskListener() {
				@Override
				public void onStart() {
					showWatingDialog();
				}
				@Override
				public void onSuccess(Feed feed) {
					dismissWaitingDialog();
					if(feed instanceof WeiboAuth){
						WeiboAuth weiboAuth=(WeiboAuth)feed;
						// The claim starts only when the account the server reports matches the
						// locally stored user id; a mismatch ends silently.
						if(userId.equals(weiboAuth.userid)){
							new DayPointTask().execute(new String[]{"weibo"});
						}
					}
				}

				@Override
				public void onFailure() {
					dismissWaitingDialog();
					// A transport failure reuses dialog id -3, the same one DayPointTask shows for
					// a failed claim.
					showDialog(-3);
				}

				@Override
				public void onError(String error) {
					dismissWaitingDialog();
					showToast(error);
				}

				@Override
				public void onFinish() {
					
				}
			});
		}
	}

	public boolean isSyncExpired(int flag){
		SharedPreferences prefs=getSharedPreferences("Calrevex", MODE_PRIVATE);
		// Flag 3 checks the QQ binding; any other flag checks Sina. No binding counts as expired,
		// forcing authorization.
		boolean isbind=prefs.getBoolean((flag==3?"sync_qq":"sync_sina"), false);
		if(!isbind){
			return true;
		}
		String expire=prefs.getString("AccessExpireIn"+flag, null);
		String createdTime=prefs.getString("AccessDate"+flag,null);
		// Worked case: with a stored expiry of 0 and a creation time of 1,000,000, the token is
		// expired once now passes 44,200,000 ms.
		if(StringUtils.isNotBlank(expire) && StringUtils.isNotBlank(createdTime)){
			long nowTime=System.currentTimeMillis();
			// The creation time is stored in milliseconds: expired when now minus the stored expiry
			// value exceeds the creation time plus a twelve-hour margin. Non-numeric prefs throw
			// NumberFormatException here.
			return (nowTime-Long.parseLong(expire)>12*3600*1000+Long.parseLong(createdTime));
		}
		// If either stored value is missing or blank, the binding is treated as current.
		return false;
	}
	/**
	 * 领取红包适配器
	 *
	 */
	class RedPackAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return redPackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return redPackInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not used, so each row's
			// state comes only from redPackInfos and pointsGranted.
			View v=inflater.inflate(R.layout.redpack_info_item, null);
			Button getBtn=(Button) v.findViewById(R.id.btnGetRedPack);
			if(pointsGranted){
				getBtn.setVisibility(View.GONE);
			}
			// The listener captures position, so the claim uses the packet value at that index
			// when the button is tapped.
			getBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					claimRedPack(redPackInfos.get(position).getRedPackValue());
				}
			});
			ImageView redPackIcon=(ImageView) v.findViewById(R.id.imgIcon);
			TextView redPackName=(TextView) v.findViewById(R.id.tvRedPackInfo0);
			TextView redPackValue=(TextView) v.findViewById(R.id.tvRedPackInfo1);
			String packName=redPackInfos.get(position).getRedPackName(),
					packValue=redPackInfos.get(position).getRedPackValue(),
					redPackValueText="";
			redPackName.setText(packName);
			if(packValue.equals(Constant.REDPACK_TYPE_FESTIVAL)){
				redPackIcon.setBackgroundResource(R.drawable.redget2);
				// Festival rows show the server's point info when it is present, otherwise a fixed
				// festival message.
				redPackValueText=StringUtils.isNotBlank(feed.getPointinfo())?feed.getPointinfo().trim():"节日惊喜积分领取!";
			}else if(packValue.equals(Constant.REDPACK_TYPE_RISK)){
				redPackIcon.setBackgroundResource(R.drawable.redget1);
				redPackValueText="随机领取"+"<font color='#e26609'>"+"-5"+"</font>"+" ~ "+
						"<font color='#e26609'>"+"5"+"</font>"+"积分,<br/>有概率领取"+"<font color='#e26609'>"+"100"+"</font>"+"积分!";
			}else if(packValue.equals(Constant.REDPACK_TYPE_STABLE)){
				redPackIcon.setBackgroundResource(R.drawable.redget0);
				redPackValueText="稳定领取"+"<font color='#e26609'>"+"2"+"</font>"+"积分";
			}else if(packValue.equals(Constant.REDPACK_TYPE_WEIBO)){
				redPackIcon.setBackgroundResource(R.drawable.redget3);
				redPackValueText="随机领取 "+"<font color='#e26609'>"+"5"+"</font>"+" ~ "+
						"<font color='#e26609'>"+"10"+"</font>"+"积分,<br/>有概率领取"+"<font color='#e26609'>"+"200"+"</font>"+"积分!";
			}else {
				// Unknown types are logged and shown with a generic text and no icon.
				Utils.Log(LOG_TAG, "错误的红包类型");
				redPackValueText="未知的积分领取";
			}
			redPackValue.setText(Html.fromHtml(redPackValueText));
			return v;
		}
		
	}
	/**
	 * 获取领取红包的类型
	 *
	 */
	class PointTypeTask extends MyAsyncTask{
		
		private ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			return requestPointType((String[])params);
		}
		
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd,LOG_TAG+"->"+getClass().getSimpleName());
			super.onPreExecute();
			// The loading dialog appears only while nothing is listed yet.
			if(redPackInfos==null || redPackInfos.size()==0){
				progressDialog = new ProgressDialog(GetRedPackageActivity.this);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1,
							KeyEvent arg2) {
						// Back dismisses the dialog but returns false, so the key is not consumed
						// and the task keeps running.
						if (arg1 == KeyEvent.KEYCODE_BACK
								&& progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						return false;
					}
				});
			}
		}
        @SuppressWarnings("unchecked")
		protected Integer requestPointType(String... param) {
		    Map<String, String> paramsMap = new HashMap<String, String>();
		    paramsMap.put("key", "API_KEY_PLACEHOLDER");
		    paramsMap.put("version", "1.0");
		    paramsMap.put("appVersion", (String)getAppSession().get("version"));
		    paramsMap.put("memberEncode",(String) getAppSession().get("memberEncode"));
		    paramsMap.put("method", "com.calrevex.mobile.member.getPointType");
		    
		    // The raw parameters go through ParserParamsAPI2 before sending; the request uses that
		    // returned map.
		    Map<String, String> tempMap = CommHttpClientUtil.ParserParamsAPI2(paramsMap);
		    
		    try {
		    	CommHttpClientUtil.getInstance().makeHTTPRequest(
		    			ApiUrls.pointTypeUrl, 
		    			tempMap, 	
		    			null, 
		    			new CommHttpClientUtil.OnResponseReceivedListener() {
		        			@Override
		        			public void onResponseReceived(InputStream is,
		        						int errorCode) {
		        				if (is != null) {
		        					FeedParser parser = new FeedParser();
		        					// The listener stores the parsed result in the activity's feed
		        					// field rather than returning it; a null stream leaves feed
		        					// unchanged.
		        					feed=(RedPackGetFeed) parser.parseFeed(35,is);
		        				}
		        			}
		        }, 1);
			    // A missing feed after the request is treated like an I/O failure, so both paths
			    // return -2.
			    if (null==feed) {
					throw new IOException();
				}
		    } catch (IOException e) {
		        e.printStackTrace();
		        return -2;
		    } 
		    return 1;
			}

			@Override
			protected void onPostExecute(Integer statusCode) {
		    saveTaskRecordEnd(taskRcd);
		    super.onPostExecute(statusCode);
			// The dialog is nulled after dismissal so the back-key listener's null check stops it
			// from being dismissed twice.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(statusCode == 1){
				if(feed.getRedPackInfoList()!=null){
					int length=feed.getRedPackInfoList().size();
					if(length>0){
						RedPackInfo info;
						for(int i=0;i<length;i++){
							info=feed.getRedPackInfo(i);
							// Entries are appended, not replacing earlier contents, so each run of
							// this task adds to the list.
							redPackInfos.add(info);
						}
					}
				}
				// "success" means the points were already granted: claim buttons are hidden and
				// the bottom view shows the point info. Any other status shows only the tips.
				if(feed.getPointStatus()!=null && "success".equals(feed.getPointStatus())){
					pointsGranted=true;
					String pointinfo=StringUtils.isNotEmpty(feed.getPointinfo())?feed.getPointinfo():"",
							info=StringUtils.isNotEmpty(feed.getTips())?feed.getTips():"";
					showInfoTip(info);
					showBottomTips(pointinfo);
				}else{
					String tip=feed.getTips();
					showInfoTip(tip);
				}
				// Redraws the rows so they pick up the new entries and the pointsGranted flag.
				adapter.notifyDataSetChanged();
			}
			else if(statusCode==-2){
				showErrorDialog(GetRedPackageActivity.this, getResources().getString(
						R.string.error_get_data));
			}
		}
	}
	/**
	 * 领取积分
	 *
	 */
	class DayPointTask extends MyAsyncTask{
		
		private String pointType;
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestDayPoint((String[])params);
		}
		
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd,LOG_TAG+"->"+getClass().getSimpleName());
			showWatingDialog();
			super.onPreExecute();
		}
        @SuppressWarnings("unchecked")
		protected Integer requestDayPoint(String... param) {
		    Map<String, String> paramsMap = new HashMap<String, String>();
		    paramsMap.put("key", "API_KEY_PLACEHOLDER");
		    paramsMap.put("version", "1.0");
		    paramsMap.put("appVersion", (String)getAppSession().get("version"));
		    paramsMap.put("memberEncode",(String) getAppSession().get("memberEncode"));
		    paramsMap.put("pointType", param[0]);
		    // Remembered so onPostExecute can tell a Weibo claim apart when handling errors.
		    pointType=param[0];
		    paramsMap.put("method", "com.calrevex.mobile.member.getDayPoint");
		    
		    Map<String, String> tempMap = CommHttpClientUtil.ParserParamsAPI2(paramsMap);
		    
		    try {
		    	CommHttpClientUtil.getInstance().makeHTTPRequest(
		    			ApiUrls.dayPointUrl, 
		    			tempMap, 	
		    			null, 
		    			new CommHttpClientUtil.OnResponseReceivedListener() {
		        			@Override
		        			public void onResponseReceived(InputStream is,
		        						int errorCode) {
		        				if (is != null) {
		        					// Only the "data" element of the XML response is mapped into
		        					// the result.
		        					result=(RedPackageResult) ModelXmlParser.parseObject(RedPackageResult.class,RedPackageResult.getParserPropertyMap(), "data", is);
		        				}
		        			}
		        }, 1);
			    if (null==result) {
					throw new IOException();
				}
		    } catch (IOException e) {
		        e.printStackTrace();
		        return -2;
		    } 
		    // A response with a non-blank error text gives -1; otherwise the claim counts as
		    // successful (1).
		    return StringUtils.isNotBlank(result.error)?-1:1;
			}

			@Override
			protected void onPostExecute(Integer statusCode) {
			    saveTaskRecordEnd(taskRcd);
			    super.onPostExecute(statusCode);
	    	dismissWaitingDialog();
			if(statusCode == -2){
				showDialog(-3);
			}else if(statusCode==1){
				redPackList.setVisibility(View.GONE);
				String tips="",info="";
				// Point info is shown only when tips are present; otherwise both texts stay empty.
				if(StringUtils.isNotEmpty(result.tips)){
					tips=result.tips;
					info=result.pointinfo;
				}
				showInfoTip(tips);
				showBottomTips(info);
			}else if(result!=null && StringUtils.isNotBlank(result.error)){
				if("weibo".equalsIgnoreCase(pointType)){//如果是微博红包
					// These codes send the user back to Weibo authorization; 4101 asks for a bound
					// mobile, and any other Weibo error is shown to the user.
					if("4100".equals(result.code) || "5004".equals(result.code)){
						Intent intent=new Intent(GetRedPackageActivity.this,AuthorizeActivity.class);
						intent.putExtra("FLAG_SNS",1);
						startActivityForResult(intent,1);
					}else if("4101".equals(result.code)){
						showDialog(GET_RED_PACK, "提示", "请先绑定手机再领取红包");	
					}else{
						showToast(result.error);
					}
				}else{
					if("4101".equals(result.code)){
						showDialog(GET_RED_PACK, "提示", "请先绑定手机再领取红包");
					}else{
						showToast(result.error);
					}
				}
			}
		}
	}
}
