/*
 * Runs a phone-number sign-up screen with an optional package choice for members. onCreate builds
 * the views, starts a one-second timer that posts to handler, reads the cached location and loads
 * the package list, which setCoupons turns into clickable rows. The user picks member or
 * non-member mode, then asks for an SMS check code through SendCodeTask; SMSListener can fill that
 * code in automatically. goSign leads to signMobile, which validates the input and runs
 * CheckNicknameTask and then RegisterTask; each task makes its HTTP call in doInBackground and
 * updates the views in onPostExecute, passing results through the feed and statisticFeed fields.
 * The outcome switches between the form, the package, wait, success and failure panels, and on
 * success sets SIGN_SUCCESS_CODE with the mobile and password.
 */
package com.calrevex.wala;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.MoreAboutServiceActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.UnicomCoupon;
import com.calrevex.xml.model.UnicomCouponFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ModelXmlParser;
import unnamed.SignElapsedHandler;

public class SignActivity extends BaseActivity implements View.OnClickListener{

	private Button backBtn,nextBtn,signBtn,btnGetDkey,memberBtn,noMemberBtn;
	private CheckBox read_pact;
	private TextView topTitle,goto_read_pact;
	private EditText nicknameEt,passwordEt,edtDkeyInput,edtMobielInput;
	private View unicomll,couponView,signView,tipll,waitll,failll,successll;
	private LinearLayout couponll;
	/**
	 * Result code passed to setResult on success, with the mobile number under EMAIL and the
	 * password under PASSWORD as extras.
	 */
	public static final int SIGN_SUCCESS_CODE = 10;
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	/**
	 * Request code for the service-agreement screen started by readPack; onActivityResult tests
	 * only 11111, not this value.
	 */
	private final int GO_READ_PACT = 1;
	/**
	 * Copies of the validated inputs, written by signMobile and read again by onNicknameChecked to
	 * start RegisterTask, because the nickname check runs in between.
	 */
	String nickname="",password="",dynamicCode="",mobile="";//注册参数
	/**
	 * Response of the latest check-code or register request; set to null before each request,
	 * filled by the response listener and read by the onPostExecute handlers.
	 */
	private Feed feed;
	StatisticFeed statisticFeed;
	/**
	 * Dialog id for errors while loading packages; reDo recognises it and retries getCoupon.
	 */
	private final int COUPON_TYPE = 1000;//联通套餐
	private List<UnicomCoupon> coupons;
	/**
	 * Longitude and latitude from the cached location; they stay null until RegisterTask falls
	 * back to fixed coordinates.
	 */
	private Double pointX ,pointY; 
	/**
	 * Receives empty message 0 on every tick of timer, which initData starts.
	 */
	Handler handler = new SignElapsedHandler(this);
	private final Timer timer = new Timer();
	private TextView msgTip;
	CheckBox selfCheckBox,notSelfCheckBox;
	/**
	 * True for member sign-up, the default set in initViews; the member and non-member buttons
	 * switch it.
	 */
	private boolean unicomMember;
	/**
	 * Tag of the selected package row in the form id,receive; null while no row is selected.
	 */
	private String mCouponID = null;
	/**
	 * Empty until the first goSign, which sets it to 1 for member or 2 for non-member; later mode
	 * toggles do not change it.
	 */
	String memberType = "";
	/**
	 * Check mark of the selected package row, kept so it can be hidden when another row or
	 * non-member mode is chosen.
	 */
	private ImageView mSelector;
	boolean ready = true;
	private final SMSListener smsListener = new SMSListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		// findViews must run first, because initViews and initData use the fields it fills.
		findViews();
		initViews();
		initData();
		enableShakeListener();
		// The check code that arrives by SMS fills the code field.
		smsListener.setISMSOperator(new SMSListener.ISMSOperator() {
			@Override
			public void doCode(String CODE) {
				edtDkeyInput.setText(CODE);
			}
		});
		registerReceiver(smsListener, new IntentFilter(SMSListener.SMS_RECEIVED_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Stops the tick timer and drops queued messages so that no tick reaches the handler after
		// the activity is gone; the receiver is released to match registerReceiver in onCreate.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(smsListener);
		super.onDestroy();
	}
	private void findViews() {
		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView)findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		read_pact = (CheckBox)findViewById(R.id.read_pact);
		goto_read_pact = (TextView)findViewById(R.id.goto_read_pact);
		signBtn = (Button)findViewById(R.id.sign_up_btn);
		nicknameEt = (EditText)findViewById(R.id.sign_nickname);
		passwordEt = (EditText)findViewById(R.id.sign_password);
		edtMobielInput = (EditText)findViewById(R.id.edt_mobile_number_input);
		btnGetDkey = (Button)findViewById(R.id.btnGetKey);
		edtDkeyInput = (EditText)findViewById(R.id.edt_dkey_number_input);
		unicomll = findViewById(R.id.couponLayout);
		couponView = findViewById(R.id.couponview);
		signView = findViewById(R.id.signview);
		// The member buttons are looked up inside the package panel rather than the whole layout.
		memberBtn = (Button)unicomll.findViewById(R.id.sign_member);
		noMemberBtn = (Button)unicomll.findViewById(R.id.sign_nomember);
		couponll = (LinearLayout)findViewById(R.id.couponll);
		tipll = findViewById(R.id.signtipll);
		waitll = findViewById(R.id.waitll);
		failll = findViewById(R.id.failll);
		successll = findViewById(R.id.successll);
		
	}
	private void initViews() {
		goto_read_pact.setOnClickListener(this);
		signBtn.setOnClickListener(this);
		btnGetDkey.setOnClickListener(this);
		selfCheckBox = (CheckBox)findViewById(R.id.is_selfe);
		notSelfCheckBox = (CheckBox)findViewById(R.id.is_not_selfe);
		memberBtn.setOnClickListener(this);
		noMemberBtn.setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
		findViewById(R.id.backtxt).setOnClickListener(this);
		findViewById(R.id.sure_btn).setOnClickListener(this);
		msgTip = (TextView)findViewById(R.id.message_tip);
		// Member sign-up is preselected, so its button starts with the on background.
		unicomMember = true;
		memberBtn.setBackgroundResource(R.drawable.itemon);
		msgTip.setText(Html.fromHtml("您正在申请注册成为联通沃▪电影秀包月会员，您的申请需要通过您本机发送订购短息并根据回复的确认短信选择发送“Y”确认您的订购。我们为您编辑好了订购短信，您只需点击发送即可。并且在您收到短信确认订购后，您就完成了包月会员注册，并在您首次登陆时，我们会提示“您已成功注册成为联通沃▪电影秀包月会员！”。"));
		// The two checkboxes act as a radio pair: each click checks one box and unchecks the
		// other, so clicking a box that is already checked leaves it checked.
		selfCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notSelfCheckBox.setChecked(false);
				selfCheckBox.setChecked(true);
			}
		});
		notSelfCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notSelfCheckBox.setChecked(true);
				selfCheckBox.setChecked(false);
			}
		});
	}
	private void initData() {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("注册");
		StartThread();
		// The location is read from the app session under gps_cur_location; when it is absent,
		// pointX and pointY stay null.
		BDLocation location = (BDLocation)getAppSession().get("gps_cur_location");
		if(location != null) {
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}
		// Starts the package request; setCoupons builds the rows once it succeeds.
		getCoupon();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the failure panel returns to the sign-up form instead of closing; in any
			// other state back closes the activity, and other keys go to the base class.
			if(failll.getVisibility() == View.VISIBLE){
				failll.setVisibility(View.GONE);
				successll.setVisibility(View.GONE);
				tipll.setVisibility(View.GONE);
				unicomll.setVisibility(View.GONE);
				signView.setVisibility(View.VISIBLE);
			}else{
				this.finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code equal to 11111 counts as a finished sign-up: the success panel replaces the
		// wait panel and the result carries the mobile and password.
		if(requestCode == 11111 || resultCode == 11111) {
			waitll.setVisibility(View.GONE);
			successll.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			if(!unicomMember){
				topTitle.setText("非会员注册");
			}else{
				topTitle.setText("会员注册");
			}
			intent.putExtra(EMAIL, edtMobielInput.getText().toString().trim());
			intent.putExtra(PASSWORD, passwordEt.getText().toString().trim());
			setResult(SIGN_SUCCESS_CODE, intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGetKey:
			getDKey();
			break;
		case R.id.sign_up_btn:
			goSign();
			break;
		case R.id.goto_read_pact:
			readPack();
			break;
		case R.id.sure_btn:
			finish();
			break;
		case R.id.next_btn:
			// In member mode, the first press with no package selected reveals the package list, a
			// later press still without a selection shows a toast, and once a package is chosen
			// the form is shown.
			if(unicomMember){
				if(mCouponID == null){
					if(couponll.getVisibility() == View.GONE){
						couponll.setVisibility(View.VISIBLE);
						findViewById(R.id.reight_select).setVisibility(View.GONE);
					}else{
						showToast("请选择会员套餐");
					}
				}else{
					unicomll.setVisibility(View.GONE);
					couponView.setVisibility(View.GONE);
					signView.setVisibility(View.VISIBLE);
				}
				break;
			}else {
				findViewById(R.id.self_view).setVisibility(View.GONE);
				unicomll.setVisibility(View.GONE);
				couponView.setVisibility(View.GONE);
				signView.setVisibility(View.VISIBLE);
			}
		case R.id.backtxt:
			failll.setVisibility(View.GONE);
			successll.setVisibility(View.GONE);
			waitll.setVisibility(View.GONE);
			tipll.setVisibility(View.GONE);
			unicomll.setVisibility(View.GONE);
			signView.setVisibility(View.VISIBLE);
			break;
		// Switching to non-member clears any selected package and hides its check mark.
		case R.id.sign_nomember:
			unicomMember = false;
			memberBtn.setBackgroundResource(R.drawable.itemoff);
			noMemberBtn.setBackgroundResource(R.drawable.itemon);
			if(mSelector != null){
				mSelector.setVisibility(View.INVISIBLE);
				mCouponID  = null;
				mSelector = null;
			}
			break;
		case R.id.sign_member:
			// Member mode is restored only when leaving non-member mode; the package selection was
			// cleared then and must be made again.
			if(!unicomMember){
				unicomMember = true;
				memberBtn.setBackgroundResource(R.drawable.itemon);
				noMemberBtn.setBackgroundResource(R.drawable.itemoff);
			}
			break;
		// Package row click: the row's tag is the id,receive string and its selector tag is its
		// check mark. Choosing a different row hides the old mark and stores the new tag, while
		// clicking the selected row again changes nothing.
		case R.id.mainCoupon:
			ImageView selector = (ImageView)v.getTag(R.id.selector);
			if(selector != mSelector){
				if(mSelector != null){
					mSelector.setVisibility(View.INVISIBLE);
					mCouponID  = null;
				}
				mCouponID = (String)v.getTag();
				mSelector = selector;
				mSelector.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void reDo(int action) {
		// Retry hook for the dialogs that getCoupon opens under COUPON_TYPE.
		if(action == COUPON_TYPE){
			getCoupon();
		}
	}
	private void setCoupons(){
		// No rows are built for a null or empty list.
		if(coupons == null || coupons.size() == 0) return;
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0; i<coupons.size(); i++){
			UnicomCoupon coupon = coupons.get(i);
			View itemView = inflater.inflate(R.layout.sign_unicom_coupon, null);
			View mainView = itemView.findViewById(R.id.mainCoupon);
			// Each row's background depends on its position so the list draws as one group. For
			// example, with three packages row 0 gets the top background, row 1 the middle and row
			// 2 the bottom; a single package gets the standalone background.
			if(coupons.size() == 1){
				mainView.setBackgroundResource(R.drawable.more_item_xml);
			}else if(i == 0){
				mainView.setBackgroundResource(R.drawable.more_top_xml);
			}else if(i == coupons.size()-1){
				mainView.setBackgroundResource(R.drawable.more_bottom_xml);
			}else {			
				mainView.setBackgroundResource(R.drawable.more_middle_xml);
			}
			ImageView selector = (ImageView)itemView.findViewById(R.id.selector);
			TextView content = (TextView)itemView.findViewById(R.id.content);
			content.setText(coupon.content);
			content.setVisibility(View.VISIBLE);
			TextView discontent = ((TextView)itemView.findViewById(R.id.discontent));
			discontent.setText(coupon.discontent);
			discontent.setVisibility(View.VISIBLE);
			// With a remark, the discount is shown next to it; without one, the discount text
			// moves to discontent_2 and the first discount view is hidden.
			if(StringUtils.isNotBlank(coupon.remark)){
				TextView remark = ((TextView)itemView.findViewById(R.id.remark));
				remark.setText(coupon.remark);
				remark.setVisibility(View.VISIBLE);
			}else {
				discontent.setVisibility(View.GONE);
				TextView discontent_2 = ((TextView)itemView.findViewById(R.id.discontent_2));
				discontent_2.setText(discontent.getText());
				discontent_2.setVisibility(View.VISIBLE);
			}
			mainView.setOnClickListener(this);
			// The tag joins the package id and the receive value with a comma; showCouponConfirm
			// splits it back into those two parts.
			mainView.setTag(coupon.id+","+coupon.receive);
			mainView.setTag(R.id.selector, selector);
			couponll.addView(itemView);
			// The list stays hidden after each row is added; the next button reveals it.
			couponll.setVisibility(View.GONE);
		}
	}
	
	private void StartThread() {
		// The first tick runs at once and then every 1000 ms on the timer thread; sending a
		// message moves each tick over to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**阅读协议*/
	private void readPack() {
		Intent readPackIntent = new Intent(this,MoreAboutServiceActivity.class);
    	this.startActivityForResult(readPackIntent, GO_READ_PACT);
	}
	/**获取验证码*/
	private void getDKey() {
		// The raw text is checked here: an empty value gives one toast and an invalid number gives
		// another.
		String mobile = edtMobielInput.getText().toString();
		if(StringUtils.isNotEmpty(mobile)) {
			if(StringUtils.checkMobile(mobile)) {
				// A code is requested only when more than 60000 ms have passed since
				// app.lastLocateTime, which onCodeSent sets on success; inside that window the
				// press does nothing.
				long l = System.currentTimeMillis()-app.lastLocateTime;
				if(l > 60000){
					SendCodeTask codeTask = new SendCodeTask();
					codeTask.execute(mobile);
				}
			}else {
				showToast(R.string.check_invalid_mobile);
			}
		}else {
			showToast(R.string.check_null_mobile);
		}
	}
	class SendCodeTask extends AsyncTask<String, String, Integer> {


		@Override
		protected Integer doInBackground(String... params) {
			return requestCode(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			onCodeSent(result);
		}
		@Override
		protected void onPreExecute() {
			showWatingDialog(getString(R.string.getDkey_title), getString(R.string.getDkey_message));
			super.onPreExecute();
		}

		/**
		 * Builds the send-code request from the app key, an MD5 digest of two fixed strings
		 * joined, the mobile number, the API and app versions and the method name, then converts
		 * it with ParserParamsAPI2. Returns 1 for a feed without an error, -1 when the feed
		 * carries one, and -2 when no feed arrived or the request threw.
		 */
		protected Integer requestCode(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			map.put("mobile", params[0]);
			map.put("version", "1.0");
			map.put("appVersion",(String)CalrevexApp.session.get("version"));
			map.put("method", "com.calrevex.mobile.login.unicomvac.sendMobileCheck");
			Map<String, String> requestParams = CommHttpClientUtil.ParserParamsAPI2(map);
			feed = null;
			try {
				String url = ApiUrls.sendMobileCheckUrl;
				CommHttpClientUtil.getInstance().makeHTTPRequest(url , requestParams , null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if(is != null){
							feed = (Feed)ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", is);
						}
					}
				},1);
				// The response listener assigns feed, so this check assumes makeHTTPRequest has
				// run the listener before returning.
				if(feed == null){
					return -2; //失败
				}
				if(StringUtils.isNotBlank(feed.error)){
					return -1;
				}else{
					return 1; //成功
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2; //失败
			}
		}
		/**
		 * On 1 it records the send time that getDKey checks and shows a toast; otherwise it shows
		 * the server error if there is one, or else dialog -3.
		 */
		protected void onCodeSent(Integer result) {
			super.onPostExecute(result);
			dismissWaitingDialog();
			if(result == 1){
				if(StringUtils.isBlank(feed.error)){
					app.lastLocateTime =System.currentTimeMillis();
					showToast("验证码已发送，请注意查收。");
				}
			}else if(feed!= null && feed.error != null){
				showToast(feed.error);
			}else{
				showDialog(-3);
			}
		}
	}
	/**更新秒数 */
	public void updateCountdown(long timespan){
		// timespan is elapsed milliseconds, and the cast applies before the division. For example,
		// 15500 gives 15 s, so second is 59 - 15 = 44 and the label shows 44. At 60000 or more the
		// button gets back its normal look and text.
		long s = timespan;
		int second = 59 - (int)s/1000;
		if(s < 60000) {
			btnGetDkey.setTextColor(getResources().getColor(R.color.white));
			btnGetDkey.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_xml));
			btnGetDkey.setText("重新获取" + second+"'");
		}else {
			btnGetDkey.setTextColor(getResources().getColor(R.color.white));
			btnGetDkey.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_getdkey_xml));
			btnGetDkey.setText(getString(R.string.getDKey));
		}
	}
	/**注册*/
	private void goSign() {
		if(memberType.equals("")){
			if(unicomMember){
				memberType = "1";
			}else{
				memberType = "2";
			}
		}
		// For members, comperNum's return value decides the path: true signs up at once; otherwise
		// signMobile runs only if comperNum calls the listener it is given.
		if(memberType.equals("1")){
			if(Utils.comperNum(mthis,new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					signMobile();
				}
			}, edtMobielInput.getText().toString().trim(), "抱歉 您当前申请注册的手机号非北京联通的号码，请使用北京联通手机号码进行注册！", false)){
				signMobile();
			}
		}else{
			signMobile();
		}
	}
	/**校验输入并查询昵称*/
	private void signMobile() {
		// The agreement box must be checked before any input is examined.
		if(!read_pact.isChecked()){
			showToast("请先阅读服务协议");
			return;
		}
		String nickname = nicknameEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		String mobile = edtMobielInput.getText().toString().trim();
		String dynamicCode = edtDkeyInput.getText().toString().trim();
		// Checks run in order and stop at the first failure, each with its own toast: mobile
		// present and valid, code present, nickname present and valid, password present and valid.
		if(StringUtils.isBlank(mobile)){
			showToast(R.string.check_null_mobile);
		}else if(!StringUtils.checkMobile(mobile)){
			showToast(R.string.check_invalid_mobile);
		}else if(StringUtils.isBlank(dynamicCode)){
			showToast(R.string.check_null_dkey);
		}else if(StringUtils.isBlank(nickname)){
			showToast(R.string.check_null_nickname);
		}else if(!StringUtils.checkNickName(nickname)){
			showToast(R.string.check_invalid_nickname);
		}else if(StringUtils.isBlank(password)){
			showToast(R.string.check_null_password);
		}else if(!StringUtils.checkPassword(password)){
			showToast(R.string.check_invalid_password);
		}else{
				//查询昵称
				this.nickname = nickname;
				this.password = password;
				this.dynamicCode = dynamicCode;
				this.mobile = mobile;
				CheckNicknameTask checkNicknameTask = new CheckNicknameTask();
				checkNicknameTask.execute(nickname);
		}
	}
	/**====查询昵称====Start**/
	class CheckNicknameTask extends AsyncTask<String, String, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			return checkNickname(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			onNicknameChecked(result);
		}
		@Override
		protected void onPreExecute() {
			showWatingDialog();
			super.onPreExecute();
		}
		/**
		 * Sends the nickname with the check method and parses the response as feed type 4 into
		 * statisticFeed. Returns -1 only when that feed has an error, -2 when the request throws,
		 * and 1 otherwise, including when no feed was parsed.
		 */
		protected Integer checkNickname(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickname", params[0]);
			map.put("method", "com.calrevex.mobile.login.unicomvac.checkNickname");
			Map<String, String> requestParams = CommHttpClientUtil.ParserParamsAPI2(map);
			try {
				String url = ApiUrls.checkNicknameUrl;
				
				CommHttpClientUtil.getInstance().makeHTTPRequest(url, requestParams , null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if(is != null){
							FeedParser parser = new FeedParser();
							//4：StatisticFeed类型
							statisticFeed = (StatisticFeed) parser.parseFeed(4, is);
						}
					}
				},1);
				if(statisticFeed != null && StringUtils.isNotBlank(statisticFeed.error)){
					return  -1;
				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		}
		protected void onNicknameChecked(Integer result) {
			super.onPostExecute(result);
			dismissWaitingDialog();
			if(result == 1){
				// Registration continues only when the statistic result is true, success or 1; any
				// other result, or a missing feed, reports the name as taken.
				if(statisticFeed != null && (statisticFeed.getStatistic().result.equals("true") || statisticFeed.getStatistic().result.equals("success") || statisticFeed.getStatistic().result.equals("1"))){
					RegisterTask registerTask = new RegisterTask();
					// The parameter order must match registerMobile: nickname, password, code,
					// mobile, then the package tag, which is null when no package is selected.
					registerTask.execute(nickname, password, dynamicCode, mobile,mCouponID);
				}else{
					showToast("该用户名已存在！");
				}
			}else{
				if(statisticFeed != null && statisticFeed.error != null){
					showToast(""+statisticFeed.error);
				}else{
					showToast(""+getString(getNetWorkFailedStrID()));
				}
			}
		}
	}
	/**====查询昵称====End**/
	/**====注册====Start**/
	class RegisterTask extends AsyncTask<String, String, Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			return registerMobile(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			onRegistered(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected Integer registerMobile(String... params) {
			Map map = new HashMap();
			map.put("key", "YOUR_APP_KEY");
			map.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			map.put("nickname", params[0]);
			map.put("password", params[1]);
			map.put("dynamicNumber", params[2]);
			map.put("mobile", params[3]);
			map.put("couponType",params[4]);
			// Without a cached location, fixed coordinates are stored in the fields, so later
			// requests reuse them.
			if(pointX==null||pointY==null){
				pointX = 121.47494494915009;
				pointY = 31.234914894041356;
			}
			map.put("pointx", ""+String.valueOf(pointX));
			map.put("pointy", ""+String.valueOf(pointY));
			map.put("appSource", Constant.APP_SOURCE);
			map.put("osType", "ANDROID");
			map.put("device",((CalrevexApp)getApplication()).deviceId);
			// city_code is joined with an empty string, so a missing value is sent as the text
			// null.
			map.put("citycode", CalrevexApp.session.get("city_code")+"");
			map.put("osVersion", ((CalrevexApp)getApplication()).osVersion);
			map.put("mobileType", ((CalrevexApp)getApplication()).mobileType);
			map.put("apptype", "cinema");
			map.put("version", "1.0");
			map.put("appVersion",(String)CalrevexApp.session.get("version"));
			map.put("method", "com.calrevex.mobile.login.unicomvac.mobileRegister");
			Map<String, String> requestParams = CommHttpClientUtil.ParserParamsAPI2(map);
			try {
				feed = null;
				String url =  ApiUrls.mobileRegisterUrl;
				CommHttpClientUtil.getInstance().makeHTTPRequest(url, requestParams , null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if(is != null){
							feed = (Feed)ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", is);
						}
					}
				},1);
				// As in requestCode, a missing feed counts as a failure.
				if(feed == null){
					return -2;
				}
				if(StringUtils.isNotBlank(feed.error)){
					return  -1; 
				}else{
					return 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		}
		/**
		 * On success with a blank error, it goes to the package confirmation when comperNum
		 * returns true; otherwise it shows the success panel and sets the result. Any result other
		 * than 1 shows the failure panel.
		 */
		protected void onRegistered(Integer result) {
			super.onPostExecute(result);
			if(result == 1){
				if(StringUtils.isBlank(feed.error)){
					if(Utils.comperNum(mthis, null, edtMobielInput.getText().toString().trim(), "", false)){
						showCouponConfirm();
					}else{
						couponView.setVisibility(View.GONE);
						signView.setVisibility(View.GONE);
						unicomll.setVisibility(View.VISIBLE);
						tipll.setVisibility(View.VISIBLE);
						waitll.setVisibility(View.GONE);
						successll.setVisibility(View.VISIBLE);
						Intent intent = new Intent();
						if(!memberType.equals("1")){
							topTitle.setText("非会员注册");
						}else{
							topTitle.setText("会员注册");
						}
						intent.putExtra(EMAIL, edtMobielInput.getText().toString().trim());
						intent.putExtra(PASSWORD, passwordEt.getText().toString().trim());
						setResult(SIGN_SUCCESS_CODE, intent);
					}
				}
			}else{
				failll.setVisibility(View.VISIBLE);
			}
		}
	}
	void showCouponConfirm(){
		// Only when the self box is unchecked and a package is chosen does the message name the
		// package id and the receive value taken from the tag.
		if(!selfCheckBox.isChecked() && mCouponID != null){
			// Assumes mCouponID holds a comma; with no comma this throws.
			msgTip.setText(Html.fromHtml("您正在申请注册成为联通沃▪电影秀包月会员，您的申请需要通过您注册的联通手机发送："+mCouponID.split(",")[0]+"到"+mCouponID.split(",")[1]+"，并根据回复的确认短信选择发送“Y”确认您的订购。并且在您收到短信确认订购后，您就完成了包月会员注册，并在您首次登陆时，我们会提示“您已成功注册成为联通沃▪电影秀包月会员！。"));
		}
		couponView.setVisibility(View.GONE);
		signView.setVisibility(View.GONE);
		unicomll.setVisibility(View.VISIBLE);
		tipll.setVisibility(View.VISIBLE);
		waitll.setVisibility(View.VISIBLE);
		// When "self" is not checked the button gets a new label; the listener is attached in
		// both cases.
		if(!selfCheckBox.isChecked()){
			((TextView)findViewById(R.id.succes_next_btn)).setText("确定");
		}
			findViewById(R.id.succes_next_btn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// It finishes when "self" is unchecked or no package is chosen; otherwise it
					// sends the SMS and stays open.
					if(!selfCheckBox.isChecked() || mCouponID == null){
						Intent intent = new Intent();
						intent.putExtra(EMAIL, edtMobielInput.getText().toString().trim());
						intent.putExtra(PASSWORD, passwordEt.getText().toString().trim());
						setResult(SIGN_SUCCESS_CODE, intent);
						finish();
					}else{
						Utils.sendSMS(mthis, mCouponID);
					}
				}
			});
	}
	private void getCoupon() {
		ApiClient.queryMemberCoupon(new ApiTask.TaskListener(){
			
			@Override
			public void onError(String error) {
				// Both error paths open a dialog under COUPON_TYPE, so reDo can run this request
				// again.
				showDialog(COUPON_TYPE, "提示", error+",再次请求");
			}
			@Override
			public void onStart() {
				showWatingDialog("获取套餐...");
			}
			
			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}
			
			@Override
			public void onSuccess(Feed feed) {
				// A null response, or a feed of another type, is ignored.
				if(feed == null || !(feed instanceof UnicomCouponFeed)) 
					return;
				coupons = ((UnicomCouponFeed)feed).coupons;
				String str = ((UnicomCouponFeed)feed).getTitile();
				// A non-empty title from the response replaces the panel title before the rows are
				// built.
				if(str!=null&&!"".equals(str)){
					((TextView)findViewById(R.id.title)).setText(str);
				}
				setCoupons();
			}
			@Override
			public void onFailure() {
				showDialog(COUPON_TYPE, "提示", getString(getNetWorkFailedStrID())+",再次请求");
			}
		});
		
	}
}
