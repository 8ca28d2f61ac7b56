/*
 * Lets the user pick a payment method for an order and starts the payment with that method. The
 * order data, the method list and any prior partial payment come from Intent extras in initData,
 * which then inflates one row per method. A row click stores the chosen alias in payMethodAlias
 * and either opens the balance screen, starts the one-click Tenpay signature flow, or runs
 * SubmitPayTask. SubmitPayTask registers the method with the server and then hands payFeed to the
 * matching SDK or web flow. A one-second Timer, started in StartThread and stopped in EndThread,
 * posts ticks to messageHandler; status and error messages from SDK and network callbacks are also
 * posted to it.
 */
package com.calrevex.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.alipay.MobileSecurePayHelper;
import com.calrevex.alipay.MobileSecurePayer;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.PayMethod;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.PayParam;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.SubPayMethod;
import com.calrevex.xml.model.TicketOrderFeed;
import com.calrevex.xml.model.UnionPayResultFeed;
import com.hisun.b2c.api.core.IPOSUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tenpay.android.oneclickpay.open.IPayCallback;
import com.tenpay.android.oneclickpay.open.Tenpay;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PayMethodHandler;
import unnamed.PayMethodAlipayHandler;
import unnamed.PayMethodTenpayHandler;
import unnamed.ApiTask;
import unnamed.PaymentService;
import unnamed.ApiUrls;
import unnamed.FeedParser;

/**
 * Implements IWXAPIEventHandler so it can serve as a WeChat SDK event handler; both of its
 * callbacks only show a toast.
 */
public class PayMethodActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * reDo reacts to this value by broadcasting ACTION_RESELECT and finishing the activity.
	 */
	private static final int EXPIRED = 100;

	/**
	 * These codes and the one below it are the Message.what values posted to messageHandler by the
	 * Tenpay and signature callbacks; the timer tick uses what 0 instead.
	 */
	private final int PAY_CODE = 10001;

	private final int SHOW_ERROR_DIALOG_CODE = 10002;
	
	private final int SHOW_PROGRESS_DIALOG_CODE = 10003;
	
	private final int DISMISS_PROGRESS_DIALOG_CODE = 10004;
	
	private final int SHOW_TOAST_MESSAGE = 10005;

	private LinearLayout payMetListLayout;
	private LinearLayout payMetAliListLayout;

	private TextView titleTxt;
	private Button backBtn;
	private Button nextBtn;

	private TextView discountTxt;
	private TextView orderPayTxt;
	private TextView leftPayTxt;
	private TextView alreadyPayTxt;
	private LinearLayout LL_AlreadyPay;

	private LinearLayout disInfoLayout;
	private TextView disInfoTxt;
	private TextView disDesTxt;
	private TextView plsSelectTxt;
	private TextView plsSelectOtherTxt;
	private TextView LeftTimer0;
	private TextView LeftTimer1;

	private ScrollView scrollView;

	/**
	 * Intent extra key for an amount already paid; a non-empty value switches submission to the Wb
	 * pay-method endpoint.
	 */
	public static final String PAY_ALREADY_PAY = "ALREADY_PAY";

	/**
	 * Received as a serializable extra; initData dereferences it without a null check, so the
	 * extra is required.
	 */
	private PayMethodFeed payMethodFeed;
	/**
	 * Written from the background thread by submitPayMethod and read on the UI thread in
	 * handlePayResult and the pay helpers. AsyncTask runs onPostExecute after doInBackground, so
	 * the read sees the write.
	 */
	private PayFeed payFeed;
	private List<android.view.View> payMetItemList;
	private LayoutInflater mInflater;
	private ProgressDialog mProgress;
	/**
	 * Set by a row click just before SubmitPayTask or the Tenpay flow runs; both the request and
	 * the choice of SDK are keyed on it.
	 */
	private String payMethodAlias;
	/**
	 * Only the UnionPay, Alipay and cmSmartPay paths assign this, so other paths pass on whatever
	 * value an earlier path left, possibly null.
	 */
	private String payPrice;
	private String payMethodName;
	/**
	 * Starts false in onCreate and is set by initData when an already-paid amount is present.
	 */
	private boolean isWBpay;
	

	private TicketOrderFeed orderFeed;
	private Order order;
	/**
	 * Static accessors taking the activity let code outside the class reach private state and
	 * methods, such as the separate Handler classes built with this activity.
	 */
	public static Order getOrder(PayMethodActivity activity) {
		return activity.order;
	}




	// 错误信息弹出框
	public static void showAlertDialog(PayMethodActivity activity, int position,
			String title, String message) {
		activity.showDialog(position,title,message);
	}


	// 等待进度框
	public static void showWaitDialog(PayMethodActivity activity, String message) {
		activity.showWatingDialog(message);
	}
	//toast
	public static void showToastMessage(PayMethodActivity activity,String message){
		activity.showToast(message);	
	}
	
	/**
	 * True while the digital countdown view is shown and false when the hours-only hint is shown;
	 * StartThread decides which.
	 */
	private boolean countdown;
	public static boolean isCountdown(PayMethodActivity activity) {
		return activity.countdown;
	}

	public static TextView getLeftTimer0(PayMethodActivity activity) {
		return activity.LeftTimer0;
	}

	/**
	 * Daemon timer, so it does not keep the process alive. StartThread cancels it and creates a
	 * new one, and EndThread cancels it and sets it to null.
	 */
	private Timer timer = new Timer(true);
	public static Timer getTimer(PayMethodActivity activity) {
		return activity.timer;
	}

	/**
	 * Replaces the timer and returns the same instance so a caller can assign and use it in one
	 * expression.
	 */
	public static Timer setTimer(PayMethodActivity activity, Timer timer) {
		activity.timer = timer;
		return timer;
	}

	/**
	 * Set true in onCreate and false in onPause and onDestroy; nothing in this class sets it true
	 * again on resume.
	 */
	private boolean isRunning;
	public static boolean isActivityRunning(PayMethodActivity activity) {
		return activity.isRunning;
	}
	public static void dismissWaitDialog(PayMethodActivity activity) {
		activity.dismissWaitingDialog();
	}
	public static String getPayPrice(PayMethodActivity activity) {
		return activity.payPrice;
	}
	
	/**
	 * Set just before the UnionPay screen starts, so that onResume reads the UnionPay result when
	 * the user comes back.
	 */
	private boolean isUnionPay = false;
	/**
	 * True only when both discountTitle and discountDes extras exist; it is forwarded to the next
	 * screens and controls what the error dialog's OK button does.
	 */
	private boolean hasDiscount = false;

	@Override
	public void onCreate(Bundle icicle) {
		// findViews must run before initData because initData writes into the views it looks up.
		super.onCreate(icicle);
		setContentView(R.layout.paymethod);
		isWBpay = false;
		isRunning = true;
		findViews();
		initData();
		enableShakeListener();
	}
	
	@Override
	protected void onPause() {
		// The timer keeps running while paused; only onDestroy and the back key stop it.
		isRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		isRunning = false;
		// Cancels the timer so its task stops posting to messageHandler after the activity is
		// gone.
		EndThread();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the timer before the default back handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EndThread();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so StartThread runs twice at start-up; cancelling the
		// old timer first leaves only one ticking.
		StartThread();
		
		// 处理银联支付返回的结果
		if(isUnionPay){
			// A null result means UPOMP has nothing to report yet; isUnionPay then stays true and
			// is checked again on the next resume.
			String resultStr = UPOMP.getPayResult();
			if (resultStr != null) {
				FeedParser parser = new FeedParser();
				UnionPayResultFeed resultFeed = (UnionPayResultFeed) parser
						.parseFeed(30, resultStr);
				// "0000" is treated as success: the paid amount goes to the success screen and
				// this activity finishes, so isUnionPay is not reset.
				if ("0000".equals(resultFeed.respCode)) {
					Intent intent = new Intent(PayMethodActivity.this, OrderSuccessActivity.class);
					intent.putExtra("payPrice", payPrice);
					startActivity(intent);
					finish();
				} else {
					String errorMsg = "银联快捷支付失败";
					// The cancelled text is used only for code "0001" together with the "中途退出"
					// description; every other code keeps the generic failure text.
					if("0001".equals(resultFeed.respCode) && "中途退出".equals(resultFeed.respDesc)){
						errorMsg = "银联快捷支付已经取消";
					}
					
					 new AlertDialog.Builder(this).setMessage(errorMsg).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定",new DialogInterface.OnClickListener() { 
						     public void onClick(DialogInterface dialog, int whichButton) {} 
						 }).create().show();
					 
					 // Reset only on failure, so a later resume does not show the same result
					 // again.
					 isUnionPay=false;
				}

			}
		}
	}

	/**
	 * Looks up the views from R.layout.paymethod; it must run after setContentView or every lookup
	 * returns null.
	 */
	private void findViews() {
		payMetListLayout = (LinearLayout) findViewById(R.id.paymethod_list_layout);
		titleTxt = (TextView) findViewById(R.id.top_title);
		backBtn = (Button) findViewById(R.id.btn_back);
		nextBtn = (Button) findViewById(R.id.btn_next);

		orderPayTxt = (TextView) findViewById(R.id.tvOrderPay);
		discountTxt = (TextView) findViewById(R.id.tvDiscountPay);
		leftPayTxt = (TextView) findViewById(R.id.tvLeftPay);
		alreadyPayTxt = (TextView) findViewById(R.id.tvAlreadyPay);
		disInfoLayout = (LinearLayout) findViewById(R.id.pay_discount_info_layout);
		disInfoTxt = (TextView) findViewById(R.id.pay_discount_info);
		disDesTxt = (TextView) findViewById(R.id.pay_discount_description);
		plsSelectTxt = (TextView) findViewById(R.id.please_select_text);
		scrollView = (ScrollView) findViewById(R.id.paymethod_scrollview);
		LeftTimer0 = (TextView) findViewById(R.id.discount_timer0);
		LeftTimer1 = (TextView) findViewById(R.id.discount_timer1);
		LL_AlreadyPay = (LinearLayout) findViewById(R.id.LL_AlreadyPay);
		plsSelectOtherTxt = (TextView) findViewById(R.id.please_select_other_text);
		
		payMetAliListLayout = (LinearLayout) findViewById(R.id.paymethod_ali_list_layout);
		
	}
	
	/**
	 * Shown from initData when Utils.isLoginForvip is true; the OK button only closes the dialog.
	 */
	private void doHelp(){
		 new AlertDialog.Builder(mthis)
		.setMessage(getString(R.string.confirm_order_hint1)+"\n\n"+getString(R.string.confirm_order_hint2))
		.setTitle("提示")
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialog, int whichButton) {} 
		 }).create().show();
	}

	private void initData() {
		
		titleTxt.setText(getString(R.string.pay_method));
		backBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		
		String alreadyPay = getIntent().getStringExtra(PAY_ALREADY_PAY);
		// A non-empty extra shows the already-paid row and sets isWBpay, which changes the method
		// name and URL used in submitPayMethod.
		if (StringUtils.isNotEmpty(alreadyPay)) {
			alreadyPayTxt.setText(getString(R.string.pay_already_pay)
					+ alreadyPay + "元(账户余额/瓦币)");
			LL_AlreadyPay.setVisibility(View.VISIBLE);
			isWBpay = true;
		}
		payMethodFeed = (PayMethodFeed) getIntent().getSerializableExtra("payMethodFeed");
		orderFeed = (TicketOrderFeed) this.getIntent().getSerializableExtra("orderFeed");
		order = (Order) this.getIntent().getSerializableExtra("order");
		// Copies the order into the shared app object; StartThread, which runs next, reads order
		// fields and needs them set.
		app.order = order;
		StartThread();
         // order.quantity must be a decimal integer string, otherwise Integer.parseInt throws and
         // onCreate fails.
         String amountText=Utils.milePrice(payMethodFeed.totalAmout + "", mthis, Integer.parseInt(order.quantity));
		orderPayTxt.setText(getString(R.string.pay_order_pay) + amountText
				+ "元");
		
		if(!Utils.isLoginForvip(mthis)){
			discountTxt.setText(getString(R.string.pay_discount_pay) + payMethodFeed.discountAmount + "元");
		}else{
			discountTxt.setText(getString(R.string.pay_discount_pay) + "0元");
		}
		discountTxt.setVisibility(View.GONE);
		if(payMethodFeed.discountAmount.equals("0")){
			discountTxt.setVisibility(View.GONE);
		}
		 // For VIP logins the raw due amount is shown and the help dialog opens; otherwise the
		 // amount goes through Utils.milePrice with the quantity, as the order total does.
		 amountText=payMethodFeed.due + "";
		if(!Utils.isLoginForvip(mthis)){
			amountText = Utils.milePrice(amountText, mthis, Integer.parseInt(order.quantity));
		}else{
			doHelp();
		}
		
		leftPayTxt.setText(Html.fromHtml(getString(R.string.pay_total_pay)
				+ "<font color='#e26609'>" 
				+ amountText + "元</font>"));
		// The discount block and the select hint appear only when both extras are present; one of
		// them alone leaves hasDiscount false.
		if (this.getIntent().getStringExtra("discountTitle") != null
				&& this.getIntent().getStringExtra("discountDes") != null) {
			disInfoLayout.setVisibility(View.VISIBLE);
			hasDiscount = true;
			disInfoTxt.setText(this.getIntent().getStringExtra("discountTitle"));
			disDesTxt.setText(Html.fromHtml(this.getIntent().getStringExtra("discountDes")));
		}
		if (hasDiscount) {
			plsSelectTxt.setVisibility(View.VISIBLE);
		}
		
		mInflater = this.getLayoutInflater();
		
		//支付宝分离样式
		showSeperatePayMethodList();
		
		// With this app source and loginRequired set, the list is still built but Alipay is
		// submitted at once, without waiting for a row click.
		if ("AS124".equalsIgnoreCase(Constant.APP_SOURCE) && CalrevexApp.loginRequired) {
			payMethodAlias = "aliSmartMobilePay";
			new SubmitPayTask().execute();
		}
	}
	
	/**
	 * 支付方式列表：支付宝方式单独分组显示
	 */
	private void showSeperatePayMethodList() {
		// A null list leaves both layouts empty.
		List<PayMethod> payMethodList = payMethodFeed.getPayMethodList();
		if (payMethodList != null) {
			
			// aliCount must equal the number of methods whose isAliPayMethod is true, or the top,
			// middle and bottom backgrounds below come out wrong.
			int aliCount = payMethodFeed.getAliPayMethodSize();
			int len = payMethodList.size();
			int otherCount = len - aliCount;
			if(aliCount>0){
				if (otherCount>0) {
					// The second heading shows only when both groups are non-empty; the first
					// heading is relabelled for the Alipay group.
					plsSelectOtherTxt.setVisibility(View.VISIBLE);
				}
				payMetAliListLayout.setVisibility(View.VISIBLE);
				plsSelectTxt.setText("支付宝");
			}
			// Positions within each group, used to pick backgrounds independently of the overall
			// index i.
			int aliIndex = 0,otherIndex = 0;
			for (int i = 0; i < len; i++) {
				final PayMethod payMethod = payMethodList.get(i);
				android.view.View payMethodItem = mInflater.inflate(R.layout.paymethod_item, null);
				
				final RelativeLayout payMetLayout = (RelativeLayout) payMethodItem.findViewById(R.id.paymethod_item_layout);
				final TextView payMetName = (TextView) payMethodItem
						.findViewById(R.id.paymethod_text);
				// When the feed's iconflag is false, the first row of a list with two or more
				// entries gets the recommend badge.
				if(!payMethodFeed.iconflag&&i == 0 && payMethodList.size() > 1) {
					ImageView imgRecommand = (ImageView) payMethodItem.findViewById(R.id.imgRecommand);
					imgRecommand.setVisibility(View.VISIBLE);
				}
				if(StringUtils.isNotEmpty(payMethod.iconflag))
				{
					// A per-method flag "q" swaps in a different drawable on the same badge view
					// and shows it, even when the feed-level rule above did not.
					if("q".equals(payMethod.iconflag)) {
						ImageView imgRecommand = (ImageView) payMethodItem.findViewById(R.id.imgRecommand);
						imgRecommand.setBackgroundResource(R.drawable.icon_qianga);
						imgRecommand.setVisibility(View.VISIBLE);
					}
				}


				String payMethodText = payMethod.getPayName();
				payMetName.setText(Html.fromHtml(payMethodText));
				TextView payMetDescView = (TextView) payMethodItem.findViewById(R.id.paymethod_desc_text);
				if(StringUtils.isNotBlank(payMethod.getPayDesc())) {
					payMetDescView.setText(Html.fromHtml(payMethod.getPayDesc()));
				}else{
					payMetDescView.setVisibility(View.GONE);
					// With no description, a name of exactly two colon-separated parts is split:
					// "Card:10% off" shows "Card" with "10% off" below it, while "a:b:c" keeps the
					// full name and no description.
					String[] tempArrays = payMethodText.split(":");
					if(tempArrays!=null&&tempArrays.length==2){
						payMetName.setText(Html.fromHtml(tempArrays[0]));
						payMetDescView.setText(tempArrays[1]);
						payMetDescView.setVisibility(View.VISIBLE);
					}
				}

				final ImageView arrow = (ImageView) payMethodItem.findViewById(R.id.arrowsImg);
				
				final LinearLayout subItemListLayout = (LinearLayout) payMethodItem.findViewById(R.id.paymethod_item_sublist);
				// A lone method gets the standalone background; otherwise each row gets top,
				// middle or bottom by its position within its own group.
				if(payMethodList.size() == 1) {
					payMetLayout.setBackgroundResource(R.drawable.more_item_xml);
				}
				else {
					// Example with aliCount 2 and otherCount 3 in the order ali, other, ali,
					// other, other: the Alipay rows become top and bottom, and the other rows top,
					// middle and bottom.
					if(aliCount>0){
						if (payMethod.isAliPayMethod()) {
							if(aliCount==1){
								payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
							}else{
								if(aliIndex == 0){
									payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
								}else if(aliIndex == aliCount-1){
									payMetLayout.setBackgroundResource(R.drawable.more_bottom_xml);
								}else{
									payMetLayout.setBackgroundResource(R.drawable.more_middle_xml);
								}
								aliIndex ++;
								
							}
						}else{
							if(otherCount==1){
								payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
							}else{
								if(otherIndex == 0){
									payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
								}else if(otherIndex == otherCount-1){
									payMetLayout.setBackgroundResource(R.drawable.more_bottom_xml);
								}else{
									payMetLayout.setBackgroundResource(R.drawable.more_middle_xml);
								}
								otherIndex ++;
								
							}
						}
					}else{
						if(i == 0) {
							payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
						}
						else if(i == payMethodList.size() - 1) {
							payMetLayout.setBackgroundResource(R.drawable.more_bottom_xml);
						}
						else {
							payMetLayout.setBackgroundResource(R.drawable.more_middle_xml);
						}
					}
				}
				
				payMetLayout.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(android.view.View v) {
							// The fields are set before any branch runs because SubmitPayTask and
							// handlePayResult read them later.
							payMethodAlias = payMethod.getPayAlias();
							payMethodName = payMethod.getPayName();
							if(payMethodAlias.equals("gewaPay")) {
								doUmengCustomEvent("MOVIE_PAY","支付方式-沃·电影秀余额支付");
								Intent intent = new Intent(PayMethodActivity.this, BalancePayActivity.class);
								intent.putExtra("payMethodFeed", payMethodFeed);
								if (orderFeed != null) {
									intent.putExtra("orderFeed", orderFeed);
								}
								if (getOrder(PayMethodActivity.this) != null) {
									intent.putExtra("order",
											getOrder(PayMethodActivity.this));
								}
								if (hasDiscount) {
									intent.putExtra("hasDiscount", "true");
								}
								// The timer is stopped before leaving for the balance screen, the
								// same as in doBalancePay.
								EndThread();
								startActivity(intent);
							} else if(payMethodAlias.contains("oneClickTenPay")){
								//订单号优先取order，其次取orderFeed
								String tradeno = null;
								if (orderFeed != null) {
									tradeno = orderFeed.tradeno;
								}
								if (getOrder(PayMethodActivity.this) != null) {
									tradeno = getOrder(PayMethodActivity.this).tradeNo;
								}
								// One-click Tenpay skips SubmitPayTask here and first fetches an
								// RSA signature for the user, then checks which bank card is
								// bound.
								getTencentRSA(payMethodAlias,tradeno);
							}
							else {
								new SubmitPayTask().execute();
							}
					}
				});

				// Alipay methods go into their own layout only when at least one exists; otherwise
				// every row goes into the main list.
				if(aliCount>0){
					if (payMethod.isAliPayMethod()) {
						payMetAliListLayout.addView(payMethodItem);
					}else{
						payMetListLayout.addView(payMethodItem);
					}
				}else{
					payMetListLayout.addView(payMethodItem);
				}
			}
		}
	}
	
	/**
	 * 以前支付方式列表
	 */
	private void showPayMethodList() {
		// Older single-list layout, where a method with a sublist expands into sub-method rows
		// instead of paying at once.
		List<PayMethod> payMethodList = payMethodFeed.getPayMethodList();
		if (payMethodList != null) {
			for (int i = 0; i < payMethodList.size(); i++) {
				final PayMethod payMethod = payMethodList.get(i);
				android.view.View payMethodItem = mInflater.inflate(R.layout.paymethod_item, null);
				
				final RelativeLayout payMetLayout = (RelativeLayout) payMethodItem.findViewById(R.id.paymethod_item_layout);
				final TextView payMetName = (TextView) payMethodItem
						.findViewById(R.id.paymethod_text);
				
				if(i == 0 && payMethodList.size() > 1) {
					ImageView imgRecommand = (ImageView) payMethodItem.findViewById(R.id.imgRecommand);
					imgRecommand.setVisibility(View.VISIBLE);
				}

				String payMethodText = payMethod.getPayName();
				payMetName.setText(Html.fromHtml(payMethodText));
				TextView payMetDescView = (TextView) payMethodItem.findViewById(R.id.paymethod_desc_text);
				if(StringUtils.isNotBlank(payMethod.getPayDesc())) {
					payMetDescView.setText(Html.fromHtml(payMethod.getPayDesc()));
				}else{
					payMetDescView.setVisibility(View.GONE);
					String[] tempArrays=payMethodText.split(":");
					if(tempArrays!=null&&tempArrays.length==2){
						payMetName.setText(Html.fromHtml(tempArrays[0]));
						payMetDescView.setText(tempArrays[1]);
						payMetDescView.setVisibility(View.VISIBLE);
					}
				}

				final ImageView arrow = (ImageView) payMethodItem.findViewById(R.id.arrowsImg);
				
				final LinearLayout subItemListLayout = (LinearLayout) payMethodItem.findViewById(R.id.paymethod_item_sublist);
				
				// Captured so the click handler can tell whether this is the last row, which needs
				// its bottom background switched.
				final int index = i;
				if(payMethodList.size() == 1) {
					payMetLayout.setBackgroundResource(R.drawable.more_item_xml);
				}
				else {
					if(i == 0) {
						payMetLayout.setBackgroundResource(R.drawable.more_top_xml);
					}
					else if(i == payMethodList.size() - 1) {
						payMetLayout.setBackgroundResource(R.drawable.more_bottom_xml);
					}
					else {
						payMetLayout.setBackgroundResource(R.drawable.more_middle_xml);
					}
				}
				payMetLayout.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(android.view.View v) {
						// Methods with sub-methods only toggle the sublist; payment starts from a
						// sub-row, or directly for methods without one.
						if(payMethod.subList != null && payMethod.subList.size() > 0) {
							if(subItemListLayout.getVisibility() == android.view.View.GONE) {
								// While the last row's sublist is open its header takes the middle
								// background, so the rounded bottom sits only under the sublist;
								// collapsing restores it.
								if(index == payMethodList.size() - 1) {
									payMetLayout.setBackgroundResource(R.drawable.more_middle_xml);
								}
								subItemListLayout.setVisibility(android.view.View.VISIBLE);
								arrow.setImageResource(R.drawable.expand1);
								// Posted so the scroll happens after the newly visible sublist has
								// been laid out and the scroll range includes it.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, scrollView.getBottom());
									}
								});
							}
							else {
								if(index == payMethodList.size() - 1) {
									payMetLayout.setBackgroundResource(R.drawable.more_bottom_xml);
								}
								subItemListLayout.setVisibility(android.view.View.GONE);
								arrow.setImageResource(R.drawable.expand0);
							}
						}
						else {
							payMethodAlias = payMethod.getPayAlias();
							payMethodName = payMethod.getPayName();
							if(payMethodAlias.equals("gewaPay")) {
								doUmengCustomEvent("MOVIE_PAY","支付方式-沃·电影秀余额支付");
								Intent intent = new Intent(PayMethodActivity.this, BalancePayActivity.class);
								intent.putExtra("payMethodFeed", payMethodFeed);
								if (orderFeed != null) {
									intent.putExtra("orderFeed", orderFeed);
								}
								if (getOrder(PayMethodActivity.this) != null) {
									intent.putExtra("order",
											getOrder(PayMethodActivity.this));
								}
								if (hasDiscount) {
									intent.putExtra("hasDiscount", "true");
								}
								EndThread();
								startActivity(intent);
							} 
							else {
								new SubmitPayTask().execute();
							}
						}
					}
				});
				
				if(payMethod.subList != null && payMethod.subList.size() > 0) {
					for(int j = 0; j < payMethod.subList.size(); j++) {
						final SubPayMethod subPayMethod = payMethod.subList.get(j);
						android.view.View subPayMethodItem = mInflater.inflate(R.layout.sub_paymethod_item, null);
						
						final RelativeLayout subPayMetLayout = (RelativeLayout) subPayMethodItem.findViewById(R.id.paymethod_item_layout);
						// The row height is a fixed 66 pixels, so its size on screen changes with
						// screen density.
						RelativeLayout.LayoutParams subLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 66);
						subPayMetLayout.setLayoutParams(subLp);
						subPayMetLayout.setBackgroundResource(R.drawable.more_middle_content);
						subPayMetLayout.setClickable(true);
						subPayMetLayout.setOnClickListener(new android.view.View.OnClickListener(){
							@Override
							public void onClick(android.view.View v) {
								// A sub-row submits with its own alias and name, replacing
								// whatever the parent row held.
								payMethodAlias = subPayMethod.getSubPayalias();
								payMethodName = subPayMethod.getSubPayname();
								new SubmitPayTask().execute();
							}
						});
						final TextView subPayMetName = (TextView) subPayMethodItem
								.findViewById(R.id.paymethod_text);
						subPayMetName.setText(Html.fromHtml(subPayMethod.getSubPayname()));
						subItemListLayout.addView(subPayMethodItem);
					}
					
					// Only rows that have sub-methods get the collapsed arrow image.
					arrow.setImageResource(R.drawable.expand0);
				}
				
				payMetListLayout.addView(payMethodItem);
			}
		}
	}

	//设置新时间显示
     private void setUpTimeTip(){
    	   // Hides the digital countdown and shows the remaining time as whole hours from
    	   // Utils.getHour, e.g. "请于2小时内完成付款".
    	   LeftTimer0.setVisibility(android.view.View.GONE);
           LeftTimer1.setVisibility(android.view.View.VISIBLE);
           String time = Utils.getHour(app.getRemainingMillis());
           LeftTimer1.setText("请于"+time+"小时内完成付款");
    }
	/**
	 * Cancels any running timer, chooses the time display, then schedules a fresh tick.
	 */
	private void StartThread() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The digital countdown shows for any order that is not a goods order, and for goods
		// orders with at most 900000 ms (15 minutes) left; goods orders with more time show only
		// the hours hint.
		if(!(order.isGoodsOrder||"goods".equals(order.orderType))||app.getRemainingMillis()<=900000L){
			String timeT = Utils.getLeftTime((int) app.getRemainingMillis());
			Typeface face = Typeface.createFromAsset(getAssets(),"font/DS-DIGII.TTF");
			LeftTimer0.setTypeface(face, Typeface.BOLD);
			LeftTimer0.setText(timeT);
			LeftTimer0.setVisibility(android.view.View.VISIBLE);
			LeftTimer1.setVisibility(android.view.View.GONE);
			countdown = true;
		}else{
			countdown = false;
			setUpTimeTip();
		}
		// The first tick fires at once and then every 1000 ms; each tick only posts what 0 to
		// messageHandler and changes no view directly.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Safe to call repeatedly: after the first call the timer is null and later calls do nothing.
	 */
	private void EndThread() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	@Override
	protected void reDo(int v){
		switch(v){
		case EXPIRED:
			sendBroadcast(new Intent("ACTION_RESELECT"));
			finish();
			break;
		}
	}
	/**
	 * Shows a waiting dialog, registers the chosen method with the server off the UI thread, then
	 * dispatches to a payment flow on the UI thread.
	 */
	public class SubmitPayTask extends
			AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return submitPayMethod(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handlePayResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog(R.string.load_title_paying);
		}

		/**
		 * Returns 1 when a PayFeed was parsed and -2 on any IOException, including when no feed
		 * was parsed.
		 */
		protected Integer submitPayMethod(String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			// When both are present, the order's tradeNo overwrites the orderFeed value.
			if (orderFeed != null) {
				param.put("tradeNo", orderFeed.tradeno);
			}
			if (getOrder(PayMethodActivity.this) != null) {
				param.put("tradeNo", getOrder(PayMethodActivity.this).tradeNo);
			}
			// An argument is appended only when the alias has no colon: alias "aliSmartMobilePay"
			// with argument "X" sends "aliSmartMobilePay:X". Calling execute() with no arguments
			// sends the alias unchanged.
			if (params.length > 0 && !payMethodAlias.contains(":")) {
				param.put("payMethod", payMethodAlias + ":" + params[0]);
			} else {
				param.put("payMethod", payMethodAlias);
			}
			
			doUmengCustomEvent("MOVIE_PAY","支付方式-" + payMethodAlias);

			try {
				String apiUrl = ApiUrls.selectPayMethodUrl;
				// The already-paid case uses a separate method name and URL; every other case uses
				// selectPayMethod.
				if (isWBpay) {
					param.put("method", "com.calrevex.mobile.order.selectWbPaymethod");
					apiUrl = ApiUrls.selectWbPaymethodUrl;
				}else
					param.put("method", "com.calrevex.mobile.order.selectPayMethod");
				// The cast requires ParserParamsAPI2 to return a HashMap, or it throws
				// ClassCastException here.
				param = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(param);
				payFeed = null;

				// The null check right after this call only works if the listener has run before
				// makeHTTPRequest returns.
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						apiUrl,
						param,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inStream, int result) {
								if (inStream != null) {
									FeedParser parser = new FeedParser();
									payFeed = (PayFeed) parser.parseFeed(
											24, inStream);
								}
							}
						}, 1);
				// payFeed is a field and is cleared before the request, so a feed from an
				// earlier submit in this activity is not present here.
				if (payFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				// -2 tells handlePayResult to close the dialog and stop, without any message to
				// the user.
				return -2;
			}

			return 1;
		}

		/**
		 * Runs on the UI thread after submitPayMethod; payFeed is non-null here only when result
		 * is not -2.
		 */
		protected void handlePayResult(Integer result) {
			dismissWaitingDialog();
			if (result == -2) {
				return;
			}
			// A server error text is shown as a dialog, and no payment flow starts.
			if (!StringUtils.isBlank(payFeed.error)) {
				new AlertDialog.Builder(PayMethodActivity.this).setMessage(payFeed.error).setTitle("提示").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
			} else {
				// Checks run in order and most use contains, so an alias matching several patterns
				// goes to the first one; wxAppTenPay alone needs an exact case-insensitive match,
				// and anything unmatched goes to the web page.
				if (payMethodAlias.contains("chinaSmartMobilePay")) {
					// 中国银联支付
					doUnionPay();
				}else if(payMethodAlias.contains("aliSmartMobilePay")){
					//支付宝智能支付
					doAliPay();
				}else if(payMethodAlias.contains("cmSmartPay")){
					//移动MM支付 
					payPrice = payFeed.due;
					doCmPay();
				}else if("wxAppTenPay".equalsIgnoreCase(payMethodAlias)){
					//微信app支付
					doWXAppPay();
				} else if (payMethodAlias.contains("oneClickTenPay")){
					//财付通一键支付
					String bankType = payFeed.getPayValue("bank_type");
					// The bank type comes from the server's pay values rather than from a
					// bind-status query.
					toTencentSDKPay(bankType);
				}
				else {
					//网页方式支付
					doWapPay();
				}
			}
		}
	}

	/**
	 * Builds a PayReq from the prepayid, noncestr and sign values in payFeed; without the WeChat
	 * client it only shows a toast.
	 */
	private void doWXAppPay() {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wxApi.registerApp(APP_ID);
		if (wxApi.isWXAppInstalled()) {
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.prepayId = payFeed.getPayValue("prepayid");
			req.nonceStr = payFeed.getPayValue("noncestr");
			req.sign = payFeed.getPayValue("sign");
			wxApi.sendReq(req);
		} else {
			showToast("您未安装微信客户端");
		}
	}



	// 中国银联智能支付控件
	public void  doUnionPay() {
		// Sets up the UnionPay plugin and starts it with an XML built from the first pay entry, so
		// payFeed must hold at least one entry.
		com.unionpay.upomp.bypay.util.Utils.setPackageName("com.calrevex");
		UPOMP.init();
		Intent it = new Intent("com.unionpay.upomp.bypay.paymain.calrevex20130225");
		Bundle bundle = new Bundle();
		payPrice = payFeed.due;
		String resultXml=StringUtils.createUnionpayXml(payFeed.getPayList().get(0).getPayParams());
		bundle.putString("xml", resultXml);
		Utils.Log(TAG,resultXml);
		it.putExtras(bundle);
		// Set before starting the plugin so that onResume reads UPOMP.getPayResult when control
		// comes back.
		isUnionPay=true;
		PayMethodActivity.this.startActivity(it);	
	}
	
	// 支付宝智能支付
	public void doAliPay() {
		MobileSecurePayHelper helper = new MobileSecurePayHelper(
				PayMethodActivity.this);
		boolean bl;
		// With loginRequired and an Alipay client version of 37 or above, the payer is built with
		// true; otherwise detectMobile_sp must return true or the method returns without paying.
		if(CalrevexApp.loginRequired&&helper.getAlipayVersion() >= 37){
			bl = true;
		}else{
			if(!helper.detectMobile_sp()){
				return;
			}
			bl = false;
		}

		// payPrice takes the total_fee parameter; if none exists, it keeps its earlier value.
		for (PayParam payParam : payFeed.getPayList().get(0).getPayParams()) {
			if (payParam.getParamName().equals("total_fee")) {
				payPrice = payParam.getParamValue();
				break;
			}
		}
		String result = StringUtils.createAliKuaiPayParam(payFeed.getPayList().get(0).getPayParams());
		MobileSecurePayer msp = new MobileSecurePayer(bl);

		// The payment result goes to mHandler with what 1.
		msp.pay(result, mHandler, 1, PayMethodActivity.this);

	}

	// 移动10086 MM支付
	private void doCmPay() {
		// Sends the requestxml pay parameter to IPOSUtils, or an empty string if none exists, and
		// the result goes to handler.
		ipos = new IPOSUtils(PayMethodActivity.this);
		String requestXml = "";
		for (PayParam payParam : payFeed.getPayList().get(0).getPayParams()) {
			if(payParam.getParamName().equals("requestxml")) {
				requestXml = payParam.getParamValue();
				break;
			}
		}
		// Any exception from iPay is only printed, and nothing is shown to the user.
		try {
			//10086消费提交
			ipos.iPay(requestXml, 622890, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 跳转到h5支付界面
	public void doWapPay() {
		// Opens the web pay screen with the feed, amount and method name; the discount flag is
		// passed only when set.
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("payFeed", payFeed);
		intent.putExtra("payPrice", payPrice);
		intent.putExtra("payName", payMethodName);
		//有优惠信息时传到支付界面
		if(hasDiscount) {
			intent.putExtra("hasDiscount", "true");
		}
		startActivity(intent);
	}
	
	/**
	 * Repeats the gewaPay branch of the row click: logs the event, passes the feed, order data and
	 * discount flag, and stops the timer before leaving.
	 */
	private void doBalancePay(){
		doUmengCustomEvent("MOVIE_PAY","支付方式-沃·电影秀余额支付");
		Intent intent = new Intent(this, BalancePayActivity.class);
		intent.putExtra("payMethodFeed", payMethodFeed);
		if (orderFeed != null) {
			intent.putExtra("orderFeed", orderFeed);
		}
		if (getOrder(PayMethodActivity.this) != null) {
			intent.putExtra("order",
					getOrder(PayMethodActivity.this));
		}
		if (hasDiscount) {
			intent.putExtra("hasDiscount", "true");
		}
		EndThread();
		startActivity(intent);
	}

	/**
	 * Clears mProgress after dismissing it so a second call does nothing; exceptions from dismiss
	 * are caught and printed.
	 */
	public void dismissProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private IPOSUtils ipos; 
	/**
	 * Built during construction, before onCreate, so the timer and every callback can post to it
	 * from the start.
	 */
	Handler messageHandler = new PayMethodHandler(this);
	 
	/**
	 * Receives the Alipay payer's result messages.
	 */
	private Handler mHandler = new PayMethodAlipayHandler(this);
	/**
	 * Receives IPOSUtils results from doCmPay.
	 */
	private Handler handler = new PayMethodTenpayHandler(this);

	/**
	 * With a discount, OK calls finishPayProcess; without one, OK only closes the dialog.
	 */
	public void showDialog(final Activity context, String title, String msg, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (hasDiscount) {
							finishPayProcess();
						}
					}
				});
		builder.show();
	}
	
	//微信支付回调
	
	@Override
	public void onReq(BaseReq arg0) {
		// Only shows a toast; no payment state changes.
		showToast("开始请求微信");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Shows the WeChat error code and text as a toast; no success screen is opened here.
		showToast("微信返回结果：code="+baseResp.errCode+",str="+baseResp.errStr);
	}

	
	/**
	 * 一键支付获取RSA签名
	 */
	private void getTencentRSA(final String payalias,final String tradeno){
		// UI changes are posted to messageHandler as Messages, except onError, which shows its
		// toast directly.
		ApiTask.TaskListener taskListener=new ApiTask.TaskListener() {
			
			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed statisticFeed = (StatisticFeed) feed;
				String result = statisticFeed.getStatistic().result;
				// The result must be JSON with sign, timestamp, bargainor_id and user_id; a blank
				// result or any missing key gives the same "返回参数错误" toast.
				if (StringUtils.isNotBlank(result)) {
					try {
						JSONObject object = new JSONObject(result);
						String offer = object.getString("sign");
						String timestamp = object.getString("timestamp");
						String bargainor_id = object.getString("bargainor_id");
						String user_id = object.getString("user_id");
						doTencentPay(payalias, tradeno, new String[]{offer ,timestamp,bargainor_id,user_id});
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = messageHandler.obtainMessage(SHOW_TOAST_MESSAGE);
						msg.obj = "返回参数错误";
						messageHandler.sendMessage(msg);
					}
				}else{
					Message msg = messageHandler.obtainMessage(SHOW_TOAST_MESSAGE);
					msg.obj = "返回参数错误";
					messageHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onStart() {
				Message msg = null;
				msg = messageHandler.obtainMessage(SHOW_PROGRESS_DIALOG_CODE);
				msg.obj = "正在请求财付通签名...";
				messageHandler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				messageHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG_CODE);
			}
			
			@Override
			public void onFailure() {
				Message msg = messageHandler.obtainMessage(SHOW_TOAST_MESSAGE);
				msg.obj = "请求失败";
				messageHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(String resultMsg) {
				showToastMessage(PayMethodActivity.this,resultMsg);
			}
		};
		
		// String concatenation turns a missing memberID into the text "user_id=null".
		String memberid = (String)CalrevexApp.session.get("memberID");
		String params = "user_id="+memberid;
        PaymentService.getRsaSign(taskListener, "oneClickTenPay", params);
	}
		
	/**
	 * 进行财付通支付
	 * @param payalias
	 * @param tradeno
	 * @param results
	 */
	private void doTencentPay(final String payalias,final String tradeno,final String[] results){
		// The array order must match what getTencentRSA builds: sign, timestamp, bargainor_id,
		// user_id.
		String offer = results[0];
        String timestamp = results[1];
        String bargainor_id = results[2];
        String user_id = results[3];
        
        Message msg = null;
        // This progress dialog is closed at the start of the bind-status callback, whatever the
        // result.
        msg = messageHandler.obtainMessage(SHOW_PROGRESS_DIALOG_CODE);
		msg.obj = "正在获得财付通绑定银行";
		messageHandler.sendMessage(msg);
		
        IPayCallback payCallback = new IPayCallback() {
			public void onPayCallback(String result_code, String result_msg) {
				messageHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG_CODE);
				if ("0".equals(result_code)) {
					try {
						JSONObject object = new JSONObject(result_msg);
						//bind_status = 0 没绑定，1 已经绑定
						String bind_status = object.getString("bind_status");
						String banK_name = object.getString("bank_name");
						//银行简称
						String bank_type = object.getString("bank_type");
						// A two-part alias names a required bank: "oneClickTenPay:XYZ" requires
						// bank type "XYZ", while an alias without a colon accepts any bank.
						String[] splitStr = payalias.split(":");
						
						// Not bound: pay with the alias's bank if it names one, otherwise fetch
						// the list of banks that can be bound.
						if("0".equals(bind_status)){
							Utils.Log(TAG,"财付通暂未绑定银行卡");
							if(splitStr.length == 2){
								String bankType = splitStr[1];
								Message msg = messageHandler.obtainMessage(PAY_CODE);
								msg.obj = bankType;
								messageHandler.sendMessage(msg);
							}else{
								//请求可绑定的银行列表
								requestTencentPayBankList(tradeno);
							}
						}else if("1".equals(bind_status)){
							// Bound: when the alias names a bank, the bound bank must match it or
							// an error dialog appears; with no bank in the alias, the bound bank
							// is used.
							Utils.Log(TAG,"财付通已绑定银行卡："+banK_name);
							if(splitStr.length == 2){
								String bankType = splitStr[1];
								//绑定的银行须与支付方式指定的银行一致
								if(bank_type.equals(bankType)){
									Message msg = messageHandler.obtainMessage(PAY_CODE);
									msg.obj = bankType;
									messageHandler.sendMessage(msg);
								}else{
									Message msg = messageHandler.obtainMessage(SHOW_ERROR_DIALOG_CODE);
									msg.obj = "您绑定财付通的银行卡不支持该优惠活动";
									messageHandler.sendMessage(msg);
								}
							}else{//支付方式未指定银行，使用绑定的银行
								Message msg = messageHandler.obtainMessage(PAY_CODE);
								msg.obj = bank_type;
								messageHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						// A malformed success payload is only printed; the progress dialog is
						// already closed, so nothing further appears. Bind status values other
						// than "0" or "1" are likewise ignored.
						e.printStackTrace();
					}
					
				} else {
					// Falls back to the raw result text when it is not JSON or has no retmsg.
					String retmsg = result_msg;
					try {
						JSONObject object = new JSONObject(result_msg);
						retmsg = object.getString("retmsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = messageHandler.obtainMessage(SHOW_ERROR_DIALOG_CODE);
					msg.obj = retmsg;
					messageHandler.sendMessage(msg);
				}
			}
		};
		// The signature values from getTencentRSA authorise the bind-status query for this user.
		Tenpay.queryPayBindStatus(getApplicationContext(), bargainor_id, user_id, timestamp, offer, payCallback);
	}
	
	
	/**
	 * 请求财付通银行列表
	 */
	private void requestTencentPayBankList(final String tradeno){
		// Fetches the banks available for this trade and opens TencentPayTabActivity with them;
		// this activity stays open.
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {
			@Override
			public void onStart() {
				Message msg = null;
				msg = messageHandler.obtainMessage(SHOW_PROGRESS_DIALOG_CODE);
				msg.obj = "正在请求银行列表...";
				messageHandler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(Feed feed) {
				// The whole feed is passed as the pay_bank_type extra, together with the trade
				// number.
				Intent intent = new Intent(PayMethodActivity.this,TencentPayTabActivity.class);
				intent.putExtra("TRADENO", tradeno);
				intent.putExtra("pay_bank_type", feed);
				startActivity(intent);
			}
			
			@Override
			public void onFinish() {
				messageHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG_CODE);
			}
			
			@Override
			public void onFailure() {
				Message msg = messageHandler.obtainMessage(SHOW_TOAST_MESSAGE);
				msg.obj = "请求失败";
				messageHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(String resultMsg) {
				showToastMessage(PayMethodActivity.this,resultMsg);
			}
		};
		PaymentService.getTencentPayBankList(taskListener, tradeno);
	}
	
	/**
	 * 财付通SDK支付
	 */
	private void toTencentSDKPay(String bankType){
		// Pays with the values the server returned in payFeed; success opens the success screen
		// with payFeed.due and finishes this activity.
		IPayCallback payCallback = new IPayCallback() {
			@Override
			public void onPayCallback(String result_code, String result_msg) {
				// Any code other than "0" shows result_msg in an error dialog through
				// messageHandler.
				if("0".equalsIgnoreCase(result_code)){
					Intent intent = new Intent(PayMethodActivity.this,OrderSuccessActivity.class);
					intent.putExtra("payPrice", payFeed.due);
					startActivity(intent);
					finish();
				}else{
					Message msg = messageHandler.obtainMessage(SHOW_ERROR_DIALOG_CODE);
					msg.obj = result_msg;
					messageHandler.sendMessage(msg);
				}
			}
		};
		// The local names differ from their sources: public_key holds bargainor_id, jsonString
		// holds user_id and offerId holds token_id, in the order Tenpay.pay takes them.
		String public_key = payFeed.getPayValue("bargainor_id");
		String jsonString = payFeed.getPayValue("user_id");
		String offerId = payFeed.getPayValue("token_id");
		String timestamp = payFeed.getPayValue("timestamp");
		String offer = payFeed.getPayValue("sign");
		Tenpay.pay(getApplicationContext(), public_key, jsonString, offerId, bankType, timestamp, offer, payCallback);
	}
}
