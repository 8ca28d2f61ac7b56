/*
 * Lets the user spend account points against an order's payment, where 100 points cover 1 yuan.
 * onCreate binds the views, reads the order from the intent, starts the payment countdown and
 * fetches member info, whose arrival fills in the account, amount and available-points lines. The
 * chosen value lives both in pointInput and in the edit text: the plus/minus buttons write the
 * text, and a text watcher parses it back through setPointUsedInfo. Confirming validates the
 * value, UsePointTask posts it, then PayMethodTask confirms payment and toPay opens either the
 * pay-method screen or the success screen. A repeating daemon Timer drives the countdown handler
 * until back or destroy cancels it.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.PointPayCountdownHandler;

/**
 * 使用积分抵扣
 */
public class PointPayActivity extends BaseActivity implements View.OnClickListener{
	//使用最少积分数500
	public static int MIN_INPUT=500;
	//使用最多积分数10000
	public static int MAX_INPUT=10000;
	private TextView LeftTimer0;
	private TextView LeftTimer1;
	private Button backBtn;
	private Button nextBtn;
	private TextView titleTxt;

	/**
	 * Records which mode StartThread chose: true when the one-second timer is running, false when
	 * only the static hours text is shown.
	 */
	private boolean countdown;

	private Button btnPointAdd;//积分加一
	private Button btnPointDel;//积分减一
	private EditText edtPointInput;
	private Button btnUsePoint;//确定使用积分抵扣
	private TextView tvPointUsedInfo;//使用积分抵扣，可抵扣XX元
	private ImageView imgMin,imgMax;
	private TextView tvAccount;//账户名称：XX
	private TextView tvOrderPay;//订单支付：XX元
	private TextView tvPointLeft;//可用积分：XX积分


	private ProgressDialog mProgressDialog;
	private TicketOrderFeed orderFeed;
	private Order order;
	/**
	 * Kept in step with the edit text: setPointUsedInfo parses the text into it, and doPointChange
	 * and the warning dialog write it back as text.
	 */
	private int pointInput;//用户输入的用于积分抵扣的积分
	
	private Member member;//账户信息
	private PayMethodFeed payMethodFeed;
	/**
	 * Set from the pay-method response's total only when the confirmation status is "success",
	 * then handed to the success screen.
	 */
	private String payPrice;

	/**
	 * Written on the background thread by requestUsePoint and read on the UI thread by
	 * handleResult; it is reset to null before each request so a stale response is never reused.
	 */
	private StatisticFeed sfeed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.point_pay);
		// Views must be bound before initData, which writes to several of them.
		findViews();
		initData();
		
		enableShakeListener();
	}

	private void findViews() {
		LeftTimer0 = (TextView) findViewById(R.id.discount_timer0);
		LeftTimer1 = (TextView) findViewById(R.id.discount_timer1);
		backBtn = (Button) findViewById(R.id.btn_back);
		nextBtn = (Button) findViewById(R.id.btn_next);
		titleTxt = (TextView) findViewById(R.id.top_title);

		btnPointAdd = (Button) findViewById(R.id.btnPointAdd);
		btnPointDel = (Button) findViewById(R.id.btnPointDel);
		edtPointInput = (EditText) findViewById(R.id.edtPointInput);
		btnUsePoint = (Button) findViewById(R.id.btnUsePoint);
		
		btnPointAdd.setOnClickListener(this);
		btnPointDel.setOnClickListener(this);
		btnUsePoint.setOnClickListener(this);
		
		tvPointUsedInfo = (TextView) findViewById(R.id.tvPointUsedInfo);
		
		imgMin = (ImageView) findViewById(R.id.imgMin);
		imgMax = (ImageView) findViewById(R.id.imgMax);
		
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvOrderPay = (TextView) findViewById(R.id.tvOrderPay);
		tvPointLeft = (TextView) findViewById(R.id.tvPointLeft);
	}

	private void initData() {
		// Either extra may be absent; getAmount prefers orderFeed when both are present, while the
		// request methods let order's trade number win.
		orderFeed = (TicketOrderFeed) getIntent().getSerializableExtra("orderFeed");
		order = (Order) getIntent().getSerializableExtra("order");

		StartThread();

		backBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		titleTxt.setText(getString(R.string.point_pay));

		// The default equals MIN_INPUT and is written before the watcher exists, so the info line
		// is refreshed by the explicit call that follows.
		pointInput=500;
		edtPointInput.setText(pointInput+"");
		edtPointInput.setSelection(edtPointInput.getText().length());
		
		setPointUsedInfo();
		// Every text change, whether typed or written by the buttons or the warning dialog,
		// re-parses the value into pointInput and refreshes the hint and icons.
		edtPointInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				setPointUsedInfo();
			}
		});
		
		loadMemberInfo();
	}

	/**
	 * Reuses the existing dialog when there is one; the two AsyncTasks replace this field with
	 * their own dialog and set it to null after dismissing it.
	 */
	private void showLoadingDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = ProgressDialog.show(this, getString(R.string.load_title),
					getString(R.string.load_message));
		} else {
			mProgressDialog.show();
		}
	}

	private void closeLoadingDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * On success the member is cached in the app session under "member_info" and the labels are
	 * filled; onError does nothing, and onFailure shows managed dialog 65537.
	 */
	private void loadMemberInfo(){
		ApiTask.TaskListener taskCardlistener = new ApiTask.TaskListener() {

			@Override
			public void onError(String arg0) {

			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				closeLoadingDialog();
			}

			@Override
			public void onSuccess(Feed feed) {
				member = (Member) feed;
				getAppSession().put("member_info", member);
				initValue();
			}

			@Override
			public void onFailure() {
				showDialog(65537);
			}
		};

		ApiClient.queryMemberInfo(taskCardlistener, 
				(String)getAppSession().get("memberEncode"),
				(String)getAppSession().get("city_code"));
	}

	/**
	 * Empty text leaves pointInput and the icons unchanged. Otherwise the value is parsed; for
	 * example, 1200 is in range and a multiple of 100, so the line reads 1200 points deduct 12
	 * yuan, while 1250 or 300 clears the line.
	 */
	private void setPointUsedInfo(){
		String pointInputStr=edtPointInput.getText().toString();
		if(!StringUtils.isEmpty(pointInputStr)){
			pointInput=Integer.valueOf(pointInputStr);
			if(pointInput>=MIN_INPUT&&pointInput<=MAX_INPUT){
				if(pointInput%100!=0){
					tvPointUsedInfo.setText("");
				}else {
					tvPointUsedInfo.setText(Html.fromHtml("使用"+pointInput+"积分抵扣,抵扣<font color='#e26609'>"+pointInput/100+"</font>元"));
				}
			}else {
				tvPointUsedInfo.setText("");
			}
			// The minus icon greys out at or below the minimum and the plus icon at or above the
			// maximum; the icons are only restyled and are not disabled.
			imgMin.setBackgroundResource(pointInput<=MIN_INPUT?R.drawable.icon_minus_grey:R.drawable.icon_minus_color);
			imgMax.setBackgroundResource(pointInput>=MAX_INPUT?R.drawable.icon_plus_grey:R.drawable.icon_plus_color);
		}

	}
	/**
	 * Runs once the member response arrives; pointValue is parsed as an int, and a balance under
	 * 500 shows a dialog whose OK button closes the screen.
	 */
	public void initValue(){
		tvAccount.setText("账户名称："+member.nickName);
		String amount=getAmount();
		tvOrderPay.setText(Html.fromHtml(getString(R.string.pay_order_pay) +"<font color='#e26609'>"+amount+ "</font>元"));
		tvPointLeft.setText(Html.fromHtml("可用积分：<font color='#e26609'>"+member.pointValue+ "</font>积分"));
		
		if(Integer.valueOf(member.pointValue)<MIN_INPUT){
			//账户积分小于500，选择其他优惠
			showPointLowDialog(this,"账户积分小于500，请选择其他优惠.");
		}
	}
	
	/**
	 * Returns the amount as a string: orderFeed's amount appended to an empty string, else order's
	 * amount, else "" when neither order is present.
	 */
	private String getAmount(){
		String amount= "";
		if (orderFeed!=null) {
			amount+=orderFeed.amount;
		}else if (order!=null) {
			amount=order.amount;
		}
		return amount;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the countdown timer before finishing; the method returns true for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EndThread();
			finish();
		}
		return true;
	}

	/**
	 * A daemon timer, so it does not keep the process alive; EndThread cancels it and nulls the
	 * field.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Receives an empty message 0 on every timer tick and is given this activity; getLeftTimer0
	 * exposes the countdown view to it.
	 */
	Handler handler = new PointPayCountdownHandler(this);

	private void StartThread(){
		// Goods orders with more than 15 minutes left show the remaining hours instead of a countdown
		if(order != null && (order.isGoodsOrder || "goods".equals(order.orderType)) ){
			if(app.getRemainingMillis() > 15*60*1000){
				countdown = false;
				LeftTimer1.setVisibility(View.VISIBLE);
				LeftTimer1.setTextColor(getResources().getColor(R.color.order_lefttime_tip));
				LeftTimer1.setText("请于" + Utils.getHour(app.getRemainingMillis()) + "小时内完成付款");
			}else{
				countdown = true;
				LeftTimer0.setVisibility(View.VISIBLE);
				// The first tick fires immediately, then repeats every 1000 ms.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 0, 1000);
			}
			return;
		}
		// Orders that are not goods orders always get the ticking countdown.
		countdown = true;
		LeftTimer0.setVisibility(View.VISIBLE);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Static accessor that lets outside code reach the countdown TextView.
	 */
	public static TextView getLeftTimer0(PointPayActivity act){
		return act.LeftTimer0;
	}


	/**
	 * The null check makes repeated calls harmless, since back and then onDestroy both call this.
	 */
	private void EndThread(){
		if(timer != null){
			Utils.Log(TAG, "EndTread...");
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		EndThread();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPointDel:
			doPointChange(false);
			break;
		case R.id.btnPointAdd:
			doPointChange(true);
			break;
		case R.id.btnUsePoint:
			doUsePoint();
			break;

		default:
			break;
		}
	}
	/**
	 * 增加或减少积分抵扣值
	 * @param isAdd
	 */
	private void doPointChange(boolean isAdd){
		// Steps by 100 from the last parsed value and then clamps, so 9950 + 100 = 10050 becomes
		// 10000. An off-step value stays off-step, so 1250 becomes 1350.
		if(isAdd){
			pointInput=pointInput+100;
		}else {
			pointInput=pointInput-100;
		}
		pointInput=pointInput<MIN_INPUT?MIN_INPUT:pointInput;
		pointInput=pointInput>MAX_INPUT?MAX_INPUT:pointInput;

		// Setting the text fires the watcher, which re-parses the same value and updates the hint.
		edtPointInput.setText(pointInput+"");
	}
	private void doUsePoint(){
		Utils.Log(TAG, "使用积分抵扣："+pointInput);
		// Does nothing until member info has loaded.
		if(member!=null){
			// The checks run in order: the available balance first, then the 500–10000 range and
			// the step of 100, then the order amount.
			if(pointInput>Integer.valueOf(member.pointValue)){
				showToast("输入的积分大于可用积分，请重新输入。");
				return;
			}
			
			if(pointInput>MAX_INPUT||pointInput<MIN_INPUT||pointInput%100!=0){
				showToast("请输入100的整数倍，积分使用范围：500~10000");
				return;
			}
			
			String amount=getAmount();
			// Requires the amount string to be a whole number of yuan; for example, "30" allows at
			// most 3000 points, so 3500 triggers the warning that resets the value to 3000.
			if(pointInput>Integer.valueOf(amount)*100){
				showWarningDialog(this,"使用的积分抵值金额已大于订单金额，请重新输入。");
				return;
			}
			new UsePointTask().execute();
		}
		
	}

	class UsePointTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces mProgressDialog with a new paying dialog; handleResult dismisses it and
			// clears the field.
			mProgressDialog = ProgressDialog.show(PointPayActivity.this,
					getString(R.string.load_title_paying), getString(R.string.load_message));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return requestUsePoint(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		/**
		 * -2 means the request threw or no feed was parsed. Otherwise a non-blank server error is
		 * shown, and only a clean response starts the pay-method confirmation.
		 */
		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result == -2) {
				Utils.Log(TAG, "PointPay error" + (sfeed != null ? sfeed.error : null));
			} else if (result == -2) {
				Utils.Log(TAG, "pointdiscount pay failure");
			} else {
				if(StringUtils.isNotBlank(sfeed.error)){
					showErrorDialog(PointPayActivity.this, sfeed.error);
				}else{
					new PayMethodTask().execute((Void) null);
				}
			}
		}

		/**
		 * When both orderFeed and order are present, order's trade number overwrites orderFeed's.
		 * The map passes through ParserParamsAPI2 before being sent.
		 */
		protected Integer requestUsePoint(Void... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();

			if (orderFeed!=null) {
				paraMap.put("tradeNo", orderFeed.tradeno);
			}
			if (order!=null) {
				paraMap.put("tradeNo", order.tradeNo);
			}
			paraMap.put("memberEncode", (String)getAppSession().get("memberEncode"));
			paraMap.put("pointvalue", pointInput+"");
			paraMap.put("method", "com.calrevex.mobile.order.usePoint");

			HashMap<String, String> securityParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paraMap);

			sfeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.usePointUrl, securityParamMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream response, int length) {
						if (response != null) {
							FeedParser parser = new FeedParser();
							sfeed = (StatisticFeed) parser.parseFeed(4, response);
						}
					}
				}, 1);

				// A missing or unparsed response is turned into an IOException, so it returns -2
				// just like a network failure.
				if (null == sfeed ) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;

		}
	}
	/**
	 * OK sets the points to the order amount times 100, for example 30 yuan to 3000 points, and
	 * puts the cursor at the end.
	 */
	public void showWarningDialog(Context context, String msg) {
		new AlertDialog.Builder(context)
		.setMessage(msg)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("提示")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				pointInput=Integer.valueOf(getAmount())*100;
				edtPointInput.setText(pointInput+"");
				edtPointInput.setSelection(edtPointInput.getText().length());
			}
		}).create().show();
	}


	/**
	 * OK closes this screen, so a member without enough points cannot stay here.
	 */
	public void showPointLowDialog(Context context, String msg) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder
		.setMessage(msg)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("提示")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				finish();
			}
		}).create().show();
		builder.setCancelable(false);
	}
	
	class PayMethodTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PointPayActivity.this,
					getString(R.string.load_title_getting_paymethod), getString(R.string.load_message));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return requestPayMethod(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		/**
		 * Dismisses the dialog either way; a -2 result ends the flow silently with no message.
		 */
		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result != -2) {
				toPay();
			}
		}

		protected Integer requestPayMethod(Void... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("key", "YOUR_APP_KEY");
			if (orderFeed!=null) {
				// The encryptCode is an MD5 of trade number, memberEncode and a fixed string; if
				// both orders are present, order's values overwrite these entries.
				paraMap.put("encryptCode", StringUtils.md5(orderFeed.tradeno + (String)getAppSession().get("memberEncode")+ "YOUR_APP_SECRET"));
				paraMap.put("tradeNo", orderFeed.tradeno);
			}
			if (order!=null) {
				paraMap.put("encryptCode", StringUtils.md5(order.tradeNo + (String)getAppSession().get("memberEncode")+ "YOUR_APP_SECRET"));
				paraMap.put("tradeNo", order.tradeNo);
			}
			paraMap.put("memberEncode", (String)getAppSession().get("memberEncode"));
			paraMap.put("method", "com.calrevex.mobile.order.confirmCardPay");
			paraMap.put("version", "3.0");
			paraMap.put("appVersion", (String)getAppSession().get("version"));

			HashMap<String, String> securityParamMap = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(paraMap);

			payMethodFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.confirmCardPayUrl, securityParamMap, null, 
						new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream response, int length) {
						if (response != null) {
							FeedParser parser = new FeedParser();
							payMethodFeed = (PayMethodFeed) parser.parseFeed(22, response);
						}
					}
				}, 1);

				if (null == payMethodFeed ) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;

		}
	}
	/**
	 * A non-blank error is shown in a dialog and the screen stays open. Otherwise a due other than
	 * "0" opens the pay-method screen with the feed and order extras. A due of "0" opens the
	 * success screen only when the status is "success", and any other status does nothing.
	 */
	private void toPay(){
		if (StringUtils.isNotBlank(payMethodFeed.error)||(!"0".equals(payMethodFeed.due))) {
			if (StringUtils.isNotBlank(payMethodFeed.error)) {
				new AlertDialog.Builder(this)
				.setMessage(payMethodFeed.error)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("提示")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {

					}
				})
				.create().show();
			}
			else{
				Intent intent = new Intent(this,PayMethodActivity.class);
				intent.putExtra("payMethodFeed", payMethodFeed);
				if (orderFeed!=null) {
					intent.putExtra("orderFeed", orderFeed);
				}
				if (order!=null) {
					intent.putExtra("order", order);
				}
				startActivity(intent);
				finish();
			}
		}else {
			if("success".equals(payMethodFeed.status)){
				payPrice = payMethodFeed.totalAmout;
				Intent intent = new Intent(this,OrderSuccessActivity.class);
				intent.putExtra("payPrice", payPrice);
				startActivity(intent);
				finish();
			}
		}
	}
}
