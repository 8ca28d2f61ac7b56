/*
 * Pays an order from the member's account balance. initData reads the pay-method feed, ticket
 * order feed and order from the intent extras, then fills the amount rows. loadMemberInfo then
 * fills the balance rows and picks the payment source. Pressing the pay button runs
 * BalancePayTask, which sends a signed request on a background thread. Depending on the reply, the
 * screen opens the success screen, shows the error, or runs PayMethodTask and hands off to
 * PayMethodActivity. Alongside this, a daemon Timer posts a message every second to
 * BalancePayCountdownHandler, which reaches the order, the timer and the countdown label through
 * the static accessors below.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.a.BaseActivity;
import com.calrevex.more.MoreChargeActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.BalancePayFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.BalancePayCountdownHandler;
import unnamed.FeedParser;

public class BalancePayActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAY_METHOD_NONE = 0; //none
	private static final int PAY_METHOD_WABI = 1;  //wabi
	private static final int PAY_METHOD_BANK = 2;   // card
	/**
	 * Current payment source. The two checkbox listeners set it, and loadMemberInfo sets it when
	 * one of the sources has a zero amount.
	 */
	private int PAY_METHOD = PAY_METHOD_NONE;
	/**
	 * Dialog id that reDo handles by broadcasting ACTION_RESELECT and closing the screen.
	 */
	private static final int EXPIRED = 0x00000064;
	private Button useBalanceBtn, backBtn, nextBtn;
	private ProgressDialog mProgressDialog;
	private EditText balancePwEdit;
	private TextView titleTxt;
	private TextView accountTxt, bankChargeTxt,wabiTxt,discountPayTxt, totalPayTxt,orderPayTxt,notEnoughTxt,LeftTimer0,LeftTimer1; 
	private LinearLayout pwLayout, LL_DISCOUNTPAY, LL_METHOD;
	private String balancePass;
	private String AlreadyPay, hasDiscount;
	private PayMethodFeed payMethodFeed;
	private CheckBox cbMethodWabi,cbMethodBank;
	private BalancePayFeed balancePayFeed;
	private Member member;
	private TicketOrderFeed orderFeed;
	private Order order;
	/**
	 * Created as a daemon timer. EndThread cancels it and sets it to null, so any later scheduling
	 * needs a new Timer, which setTimer can store.
	 */
	private Timer timer = new Timer(true);
	/**
	 * True only when StartThread has scheduled the per-second ticks instead of showing the fixed
	 * deadline tip.
	 */
	private boolean countdown;
	/**
	 * Receives the empty message 0 that the timer task posts once a second.
	 */
	Handler messageHandler = new BalancePayCountdownHandler(this);
	/**
	 * Static accessors let code outside the class read or replace private state. setTimer returns
	 * the same Timer it stores.
	 */
	public static Timer setTimer(BalancePayActivity balancePayActivity, Timer timer2) {
		balancePayActivity.timer = timer2;
		return timer2;
	}
	public static void showMessageDialog(BalancePayActivity balancePayActivity,
			int expired, String string, String string2) {
		balancePayActivity.showDialog(expired,string,string2);
	}

	public static Order getOrder(BalancePayActivity balancePayActivity) {
		return balancePayActivity.order;
	}
	public static boolean isCountdown(BalancePayActivity balancePayActivity) {
		return balancePayActivity.countdown;
	}
	public static TextView getLeftTimer0(BalancePayActivity balancePayActivity) {
		return balancePayActivity.LeftTimer0;
	}
	public static Timer getTimer(BalancePayActivity balancePayActivity) {
		return balancePayActivity.timer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_pay);
		findViews();
		// Must run after findViews, because initData writes to the views found there and
		// StartThread uses the timer labels.
		initData();
	
		enableShakeListener();
	}
	private void findViews() {
		accountTxt = (TextView) findViewById(R.id.tvAccount);//账号
		bankChargeTxt = (TextView) findViewById(R.id.tvBankCharge);// 银行卡
		wabiTxt = (TextView) findViewById(R.id.tvWabi);// 挖币
		orderPayTxt = (TextView) findViewById(R.id.tvOrderPay); //订单支付
		discountPayTxt = (TextView) findViewById(R.id.tvDiscountPay);// 优惠支付
		totalPayTxt = (TextView) findViewById(R.id.tvTotalPay);//支付总额
		cbMethodWabi = (CheckBox) findViewById(R.id.cb_methodWabi);
		cbMethodBank = (CheckBox) findViewById(R.id.cb_methodBank);
		
		backBtn = (Button) findViewById(R.id.btn_back);
		nextBtn = (Button) findViewById(R.id.btn_next);
		titleTxt = (TextView) findViewById(R.id.top_title);
		balancePwEdit = (EditText) findViewById(R.id.balance_password_text);
		useBalanceBtn = (Button) findViewById(R.id.use_balance);
		pwLayout = (LinearLayout)findViewById(R.id.balance_password_layout);
		pwLayout.setVisibility(View.GONE);
		notEnoughTxt = (TextView)findViewById(R.id.balance_not_enough_text);
		notEnoughTxt.setOnClickListener(this);
		LL_DISCOUNTPAY = (LinearLayout)findViewById(R.id.LL_DiscountPay);
		LL_METHOD = (LinearLayout) findViewById(R.id.LL_METHOD);
		LeftTimer0 = (TextView) findViewById(R.id.discount_timer0);
		LeftTimer1 = (TextView) findViewById(R.id.discount_timer1);
	}

	private void initData() {
		// The pay-method feed must be present in the intent, because its due amount is read a few
		// lines below without a null check.
		payMethodFeed = (PayMethodFeed) getIntent().getSerializableExtra("payMethodFeed");
		this.orderFeed = (TicketOrderFeed)getIntent().getSerializableExtra("orderFeed");
		this.order = (Order)getIntent().getSerializableExtra("order");
		
		StartThread();
		backBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		titleTxt.setText(getString(R.string.balance_pay));
		totalPayTxt.setText(Html.fromHtml(getString(R.string.pay_total_pay) +"<font color='#e26609'>" +  payMethodFeed.due + "元" +"</font>"));
		
		useBalanceBtn.setOnClickListener(this);
		loadMemberInfo();	
		String str_discountPay = payMethodFeed.discountAmount;
		String str_orderPay = payMethodFeed.totalAmout;
		orderPayTxt.setText(Html.fromHtml(getString(R.string.pay_order_pay) + str_orderPay + "元"));
		discountPayTxt.setText(Html.fromHtml(getString(R.string.pay_discount_pay) + "<font color='#40b60c'>" + str_discountPay + "元" + "</font>"));
		// The discount row appears only for a non-empty amount other than the exact string "0".
		// For example, "5" shows the row and "0" keeps it at its layout default.
		if (StringUtils.isNotEmpty(str_discountPay) && !str_discountPay.equals("0")) {
			this.setDiscountPayVisibility(View.VISIBLE);
		}
		
		// The two checkboxes act like radio buttons: checking one unchecks the other. Unchecking a
		// box leaves PAY_METHOD unchanged.
		cbMethodWabi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					PAY_METHOD = PAY_METHOD_WABI;
					cbMethodBank.setChecked(false);
				}
			}
		});
		cbMethodBank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					PAY_METHOD = PAY_METHOD_BANK;
					cbMethodWabi.setChecked(false);
				}
				
			}
		});
	}
    private void loadMemberInfo(){
    	// Queries member info asynchronously with memberEncode and city_code from the session.
    	// onStart and onFinish bracket the request with the loading dialog.
    	ApiClient.queryMemberInfo(new ApiTask.TaskListener() {
			
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onSuccess(Feed feed) {
				member = (Member) feed;
				accountTxt.setText(getString(R.string.pay_account) + member.nickName);
				AlreadyPay = member.banlance;
				bankChargeTxt.setText(getString(R.string.pay_bankcharge) + member.bankcharge + "元");
				wabiTxt.setText(getString(R.string.pay_wabi) + member.wabi);
				// The balance string is parsed as an int, so a non-integer value throws here. A
				// zero balance hides the password and method rows and shows the not-enough link,
				// which onClick turns into a jump to MoreChargeActivity.
				if (Integer.parseInt(member.banlance) == 0) {
					pwLayout.setVisibility(View.GONE);
					LL_METHOD.setVisibility(View.GONE);
					notEnoughTxt.setVisibility(View.VISIBLE);
				}else{
					pwLayout.setVisibility(View.VISIBLE);
					// A zero bank charge locks the bank box and selects wabi. A zero wabi does the
					// reverse. If both are zero, the second block runs last and PAY_METHOD ends as
					// bank.
					if (Integer.parseInt(member.bankcharge) == 0) {
						cbMethodBank.setClickable(false);
						cbMethodBank.setTextColor(0xff6e6e6e);
						cbMethodWabi.setSelected(true);
						cbMethodBank.setSelected(false);
						PAY_METHOD = PAY_METHOD_WABI;
					}
					if (Integer.parseInt(member.wabi) == 0) {
						cbMethodWabi.setClickable(false);
						cbMethodWabi.setTextColor(0xff6e6e6e);
						cbMethodWabi.setSelected(false);
						cbMethodBank.setSelected(true);
						PAY_METHOD = PAY_METHOD_BANK;
					}
				}
			}
			
			@Override
			public void onFinish() {
				closeLoadingDialog();
			}
			
			@Override
			public void onFailure() {
				// A failed query shows the activity's dialog with this id. onError does nothing.
				showDialog(65537);
			}
			
			@Override
			public void onError(String errorMsg) {
				
			}
		}, (String)getAppSession().get("memberEncode"), (String)getAppSession().get("city_code"));
    }
	/**
	 * Creates the progress dialog once and shows the same instance again on later calls.
	 * BalancePayTask replaces it with its own dialog.
	 */
	private void showLoadingDialog() {
		if (mProgressDialog == null)
			mProgressDialog = ProgressDialog.show(this, getString(R.string.load_title),
					getString(R.string.load_message));
		else
			mProgressDialog.show();
	}

	private void closeLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Supplies the wbpay value for the balance-pay request. It returns "bank" whatever the
	 * checkboxes say.
	 */
	private String getPayMethodFirst(){
		return "bank";
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_balance:
			// The password is trimmed, and a blank entry only shows a toast, so no request is
			// sent.
			balancePass = balancePwEdit.getText().toString().trim();
			if ("".equals(balancePass)) {
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_LONG)
				.show();
			} else {
				BalancePayTask balancePayTask = new BalancePayTask();
				balancePayTask.execute();
			}
			break;
		case R.id.balance_not_enough_text:
			startActivity(new Intent(this, MoreChargeActivity.class));
			break;
		}
	}
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
      // Back stops the timer and closes this screen. When hasDiscount is set, it also closes every
      // open activity of the pay flow, walking app.activityList from newest to oldest. The method
      // returns true for every key, so all key presses are consumed here.
      if (paramInt == KeyEvent.KEYCODE_BACK){
    	  EndThread();
    	  finish();
    	  if(StringUtils.isNotBlank(hasDiscount)){
    		for(int i=app.activityList.size()-1;i>=0;i--){
    			if (app.activityList.get(i).getClass().getName().equals(DiscountActivity.class.getName())
    					|| app.activityList.get(i).getClass().getName().equals(PayMethodActivity.class.getName())
    					|| app.activityList.get(i).getClass().getName().equals(CardActivity.class.getName())
    					|| app.activityList.get(i).getClass().getName().equals(PayActivity.class.getName())
    					|| app.activityList.get(i).getClass().getName().equals(BalancePayActivity.class.getName())
    					|| app.activityList.get(i).getClass().getName().equals(ConfirmOrderActivity.class.getName()))
    				app.activityList.get(i).finish();
    		}
    	}  
      }      
      return true;
    }
    private void StartThread(){
    	// A goods order with more than 15 minutes (900000 ms) left shows a fixed "pay within N
    	// hours" tip. For example, 1200000 ms remaining takes this branch with no ticks. Any other
    	// case, including a null order, starts the countdown.
    	if (order != null && (order.isGoodsOrder || "goods".equals(order.orderType))&& app.getRemainingMillis() > 15 * 60 * 1000) {
  		  countdown = false;
  		  LeftTimer1.setVisibility(View.VISIBLE);
  		  LeftTimer1.setTextColor(getResources().getColor(R.color.order_lefttime_tip));
  		  LeftTimer1.setText(("请于" + Utils.getHour(app.getRemainingMillis()) + "小时内完成付款"));
  		
  	  } else {
  		  countdown = true;
  		  LeftTimer0.setVisibility(View.VISIBLE);
  		  // The task runs on the Timer thread, so it only posts a message. The handler does the
  		  // view updates on the main thread, with the first tick immediately and then one every
  		  // 1000 ms.
  		  timer.schedule(new TimerTask() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(0);				
			}
		}, 0, 1000);
  	  }  			
    }
    /**
     * Nulling the timer after cancel makes later calls skip it. This matters because back, toPay
     * and onDestroy can all reach here for the same screen.
     */
    private void EndThread(){
  	  if(timer != null){
  		Utils.Log(this.TAG, "EndTread...");
  		  timer.cancel();
  		  timer = null;
  	  }  	  
    }
    @Override
	protected void reDo(int operate) {
		switch(operate) {
		case EXPIRED:
            Intent intent = new Intent("ACTION_RESELECT");
            sendBroadcast(intent);
            finish();
			break;
		}
	}
    void setDiscountPayVisibility(int visibility) {
        this.LL_DISCOUNTPAY.setVisibility(visibility);
    }
    @Override
    protected void onDestroy()
    {
      EndThread();
      super.onDestroy();
    }
	/**
	 * Forwards the member balance as ALREADY_PAY, plus the current pay-method feed and whichever
	 * order objects exist. The timer is stopped before this screen finishes.
	 */
	private void toPay() {
		Intent intent = new Intent(this, PayMethodActivity.class);
		intent.putExtra("ALREADY_PAY", this.AlreadyPay);
		intent.putExtra("payMethodFeed", payMethodFeed);
		if(orderFeed!=null){
			intent.putExtra("orderFeed", orderFeed);
		}
		if(order!=null){
			intent.putExtra("order", order);
		}
		EndThread();
		startActivity(intent);
		finish();
	}
	// 余额和银行卡支付
	class BalancePayTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces mProgressDialog with a "paying" dialog. onPayResult dismisses it and sets
			// it to null.
			mProgressDialog= ProgressDialog.show(BalancePayActivity.this, getString(R.string.load_title_paying), getString(R.string.load_message));
		}
		@Override
		protected Integer doInBackground(Void... params) {
			return requestBalancePay(params);
		}

		/**
		 * Runs on the background thread. It returns -2 when the request throws IOException or
		 * yields no parsed feed, and 1 otherwise.
		 */
		protected Integer requestBalancePay(Void... aParams) {
			HashMap< String,String> aParamsMap = new HashMap<String,String>();
			aParamsMap.put("key", "YOUR_APP_KEY");
			aParamsMap.put("wbpay", getPayMethodFirst());
			aParamsMap.put("version", "3.0");
			if (orderFeed != null) {
				// encryptCode is the MD5 of tradeNo, password, memberEncode, key and secret
				// concatenated in that order. If both orderFeed and order exist, the order block
				// below overwrites both encryptCode and tradeNo.
				aParamsMap.put("encryptCode", StringUtils.md5(orderFeed.tradeno + balancePass + (String)getAppSession().get("memberEncode") + "YOUR_APP_KEY" + "YOUR_APP_SECRET"));
				aParamsMap.put("tradeNo", orderFeed.tradeno);
			}
			if (getOrder(BalancePayActivity.this) != null) {
				aParamsMap.put("encryptCode", StringUtils.md5(getOrder(BalancePayActivity.this).tradeNo + balancePass + (String)getAppSession().get("memberEncode") + "YOUR_APP_KEY" + "YOUR_APP_SECRET"));
				aParamsMap.put("tradeNo", getOrder(BalancePayActivity.this).tradeNo);
			}
			aParamsMap.put("memberEncode", (String)getAppSession().get("memberEncode"));
			aParamsMap.put("payPass", balancePass);
			aParamsMap.put("method", "com.calrevex.mobile.order.confirmBalancePay");
			HashMap< String,String> paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(aParamsMap);
			CommHttpClientUtil httpUtil = CommHttpClientUtil.getInstance();
			// Cleared first so a reply left over from an earlier attempt can't pass the null check
			// below.
			balancePayFeed = null;
			try {
				httpUtil.makeHTTPRequest(ApiUrls.confirmBalancePayUrl, paramsMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is,int clientId) {
								if (is != null) {
									FeedParser parser = new FeedParser();
									balancePayFeed = (BalancePayFeed) parser.parseFeed(28, is);
								}
							}
						}, 1);
				// This check relies on the listener having run before makeHTTPRequest returns. A
				// null input stream leaves the feed null and is reported as -2.
				if (balancePayFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}		

		protected void onPayResult(Integer result) {
			// Called here because onPostExecute only delegates to this method.
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// A -2 result is only logged, and the user sees no message.
			if (result == -2) {
				Utils.Log(TAG,"BalancePayTask new error");
			} else if (StringUtils.isBlank(balancePayFeed.error)) {
				// 支付成功，跳到订单成功页面
					if ("success".equals(balancePayFeed.status)) {
						Intent intent = new Intent(BalancePayActivity.this,OrderSuccessActivity.class);
						intent.putExtra("payPrice", payMethodFeed.due);
						startActivity(intent);
						finish();
					} else if (balancePayFeed.chargefee != null) { // 获取支付方式
						PayMethodTask localAsyncTask = new PayMethodTask();
						localAsyncTask.execute(new String[]{balancePayFeed.tradeNo});
					}
			} else {
				// Shows the server error. The OK button only closes the dialog.
				AlertDialog ad = new AlertDialog.Builder(BalancePayActivity.this)
															.setMessage(((BalancePayFeed) balancePayFeed).error)
															.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
															.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface paramDialogInterface, int paramInt) {
																}
															})
															.create();
				ad.show();
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			onPayResult(result);
		}
	}

	class PayMethodTask extends MyAsyncTask {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(BalancePayActivity.this, getString(R.string.load_title_getting_paymethod), getString(R.string.load_message));
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchPayMethod((String[]) params);
		}

		/**
		 * encryptCode here hashes only the key and secret. aParams[0] must hold the tradeNo passed
		 * by onPayResult.
		 */
		protected Integer fetchPayMethod(String... aParams) {
			HashMap<String, String> aParamsMap = new HashMap<String,String>();
			aParamsMap.put("key", "YOUR_APP_KEY");
			aParamsMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			aParamsMap.put("tradeNo", aParams[0]);
			aParamsMap.put("memberEncode", (String)getAppSession().get("memberEncode"));
			aParamsMap.put("method", "com.calrevex.mobile.order.showWbPaymethod");
			aParamsMap.put("version", "3.0");
			aParamsMap.put("appVersion", (String)getAppSession().get("version"));
			
			HashMap<String, String> paramsMap = (HashMap<String, String>)CommHttpClientUtil.ParserParamsAPI2(aParamsMap);
			CommHttpClientUtil httpUtil = CommHttpClientUtil.getInstance();
			// A one-element array lets the anonymous listener hand back the parsed feed, since it
			// can't assign a local variable.
			final PayMethodFeed[] fetched = new PayMethodFeed[1];
			try {
				httpUtil.makeHTTPRequest(ApiUrls.showWbPaymethodUrl, paramsMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is,int clientId) {
								if (is != null) {
									FeedParser parser = new FeedParser();
									fetched[0] = (PayMethodFeed) parser.parseFeed(22, is);
								}
							}
						}, 1);
				if (fetched[0] == null)
					throw new IOException();
				// payMethodFeed is replaced only after a successful parse, so a failed fetch keeps
				// the earlier feed.
				payMethodFeed = fetched[0];
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog = null;
			// Network failure is only logged. On success, a non-blank error shows an alert.
			// Otherwise toPay forwards the freshly fetched payMethodFeed.
			if (result == -2) {
				Utils.Log(TAG, "GetPayMethodTask net error");
			} else {
				if (StringUtils.isNotBlank(payMethodFeed.error)) {
					AlertDialog ad = new AlertDialog.Builder(BalancePayActivity.this)
																.setMessage(((PayMethodFeed) payMethodFeed).error)
																.setIcon(android.R.drawable.ic_dialog_info)
																.setTitle("提示")
																.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface paramDialogInterface,
																			int paramInt) {
																	}
														}).create();
					ad.show();
				} else {
					// 成功获取到支付方式
					toPay();
				}
			}
		}
	}
}
