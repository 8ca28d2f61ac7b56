/*
 * Shows the member's discount cards for one order, lets the user apply or cancel each one on the
 * server, and keeps the displayed price, discount and amount due in step with the server's
 * answers. initData reads the order from the intent as a TicketOrderFeed, an Order or both. It
 * then starts LoadCardListTask, whose result initCardList turns into one row per card. Row clicks
 * run UseCardTask or CancelCardTask, and every applied discount is kept in btnDiscountList as a
 * button id mapped to its discountId. The back key uses that list to cancel each applied discount
 * before leaving. Rows for the loaded card list get ids from 0, and rows built from a UseCardFeed
 * get ids from 10000; onClick and both result handlers rely on that split. PayMethodTask confirms
 * the card payment, and toPay then picks the success screen or the payment-method screen.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.MoreCardInfoActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.CancelPayCard;
import com.calrevex.xml.model.CancelPayCardFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayCard;
import com.calrevex.xml.model.PayCardFeed;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.TicketOrderFeed;
import com.calrevex.xml.model.UseCard;
import com.calrevex.xml.model.UseCardFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ModelXmlParser;

/**
 * 优惠券使用
 */
public class CardActivity extends BaseActivity implements OnClickListener {

	/**
	 * Holds the card rows plus one separator line on top; refreshCards and the password path clear
	 * it before rows are rebuilt.
	 */
	private LinearLayout cardListLayout;
	private LayoutInflater mInflater;
	private EditText cardPwEdit;
	/**
	 * Every text set on these ends in "元"; onClick compares totalTxt with the exact string "0元" to
	 * refuse further card use.
	 */
	private TextView priceTxt, disTxt, totalTxt;
	private Button toPayBtn;

	/**
	 * Server results written by the tasks' response listeners and read by the matching result
	 * handlers on the UI thread.
	 */
	private UseCardFeed useCardFeed;
	private PayCardFeed payCardFeed;
	private PayMethodFeed payMethodFeed;
	/**
	 * When both order and orderFeed are present, each request puts order's tradeNo after
	 * orderFeed's, so order's value is the one sent.
	 */
	private Order order;
	private TicketOrderFeed orderFeed;
	private CancelPayCardFeed cancelPayCardFeed;

	/**
	 * Buttons of the loaded card list; index i holds the button whose id is i, matching entry i of
	 * payCardFeed's list.
	 */
	private List<Button> useBtnList = new ArrayList<Button>();
	/** 记录discountId以及该属于哪一张优惠券 **/
	private List<HashMap<Integer, String>> btnDiscountList = new ArrayList<HashMap<Integer, String>>();
	/**
	 * cardNo and discountId are set by onClick before a task starts, and the background request
	 * reads them from these fields.
	 */
	private String cardNo, cardPw, discountId;
	/**
	 * Shared by the pay-method, use and cancel tasks; their result handlers dismiss it and set it
	 * back to null.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Chooses whether useCard sends cardPass or cardNo and which feed field receives the parsed
	 * result; reset to false after a successful application.
	 */
	private boolean useCardPw = false;
	private UseCardFeed useCardPwFeed;

	/**
	 * Next id for rows built from a UseCardFeed; it starts at 10000 and goes up by one for each
	 * such row, keeping these ids apart from the loaded-list ids 0, 1, 2 and so on.
	 */
	private int usePwBtnId = 10000;
	/**
	 * Parallel lists: onClick maps button id 10000 + i back to position i in both lists.
	 */
	private List<Button> usePwBtnList;
	private List<PayCard> usePwPaycardList;

	/**
	 * Set when back is pressed while discounts are applied; CancelCardTask then skips its progress
	 * dialog, takes the discountId from its argument, and finishes the activity on its result.
	 */
	private boolean isBack = false;

	private ImageView nextBtn;
	private LinearLayout llNext;
	/**
	 * Looked up with the same id as llNext, so both fields refer to the same layout.
	 */
	private LinearLayout llrefresh;

	private TextView titleTxt;

	private LinearLayout toPayLayout;

	/**
	 * Id of the last row button clicked; the use and cancel handlers restyle the button it names,
	 * and a value of 10000 or more means a row from the second list.
	 */
	private int clickedBtnId;
	private Button cardBindBtn;
	/**
	 * Original price from the intent; it may carry a trailing "元", which calPrice strips.
	 */
	private String oriPrice = null;

	private Context context;

	private ImageView imgInfo;
	/**
	 * Result of the bind request; onBindResult reads its error text.
	 */
	private Feed feed;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.bill);
		context = this;
		// findViews must run first because initData writes into the views and attaches listeners
		// to them.
		findViews();
		initData();
		enableShakeListener();
	}

	private void findViews() {
		cardListLayout = (LinearLayout) findViewById(R.id.card_list);
		cardPwEdit = (EditText) findViewById(R.id.card_password_text);
		priceTxt = (TextView) findViewById(R.id.card_price_text);
		disTxt = (TextView) findViewById(R.id.card_discount_text);
		totalTxt = (TextView) findViewById(R.id.card_total_text);
		toPayBtn = (Button) findViewById(R.id.card_to_pay_btn);
		nextBtn = (ImageView) findViewById(R.id.movie_top_home);
		llNext = (LinearLayout) findViewById(R.id.movie_top_home_layout);
		titleTxt = (TextView) findViewById(R.id.movie_top_title);
		toPayLayout = (LinearLayout) findViewById(R.id.card_to_pay_layout);

		cardBindBtn = (Button) findViewById(R.id.more_card_bind);
		cardBindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank password only shows a prompt and returns, so no bind request is sent.
				String cardPass = cardPwEdit.getText().toString();
				if(StringUtils.isBlank(cardPass)){
					new AlertDialog.Builder(CardActivity.this).setTitle(R.string.exit_title).setMessage(CardActivity.this.getString(R.string.more_card_bind)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).show();
					return;
				}
				
				BindCardTask task = new BindCardTask();
				// bindCard reads the member code as params[0] and the typed password as params[1].
				task.execute(new String[] {(String) app.session.get("memberEncode"), cardPass });
			}
		});
		imgInfo = (ImageView)findViewById(R.id.imgInfo);
		imgInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(CardActivity.this,MoreCardInfoActivity.class));
			}
		});
		llrefresh = (LinearLayout) findViewById(R.id.movie_top_home_layout);
		// Makes the top-right layout visible; initData gives it the refresh icon and routes its
		// clicks to onClick, which reloads the list.
		llrefresh.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);

	}

	private void initData() {
		// The caller supplies the original price, and either or both order objects, as intent
		// extras.
		oriPrice = getIntent().getStringExtra("oriPrice");
		orderFeed = (TicketOrderFeed) getIntent().getSerializableExtra("orderFeed");
		order = (Order) getIntent().getSerializableExtra("order");
		mInflater = getLayoutInflater();
		usePwBtnList = new ArrayList<Button>();
		if (orderFeed != null) {
			// Starting price is quantity times unit price, so 2 tickets at 35 show "70元" for both
			// price and total.
			priceTxt.setText(orderFeed.quantity * orderFeed.unitprice + "元");
			totalTxt.setText(orderFeed.quantity * orderFeed.unitprice + "元");
		}if(order!=null){
			// An Order, when present, overwrites the values above: price shows 0 and total shows
			// the order amount.
			priceTxt.setText(0+"元");
			totalTxt.setText(order.amount+"元");
		}
		// No discount is shown until the card list reports or applies one.
		disTxt.setText(0 + "元");

		toPayBtn.setOnClickListener(this);

		// Clears the existing icon before setting the refresh drawable.
		nextBtn.setBackgroundDrawable(null);
		nextBtn.setImageBitmap(null);
		nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh32));
		nextBtn.setOnClickListener(this);
		llNext.setOnClickListener(this);
		llrefresh.setOnClickListener(this);

		titleTxt.setText(R.string.card_info);

		usePwPaycardList = new ArrayList<PayCard>();
		// Rows are built only after this request returns, in LoadCardListTask's result handler.
		new LoadCardListTask().execute(new String[0]);
	}
	
	/**
	 * 填充优惠券列表
	 */
	private void initCardList(UseCardFeed feed){
		// Builds rows in two passes: first from the given UseCardFeed (null when called after
		// loading), then one row for each entry of payCardFeed, which must already be loaded. Rows
		// from the feed start in the applied state and are copied into usePwPaycardList. A null
		// cardNo in any feed entry shows the feed's error as a toast and returns before the second
		// pass.
		if(feed != null){
			for(int i=0;i < feed.getUseCardList().size(); i++){
				if(feed.getUseCardList().get(i).cardNo == null){
					Toast.makeText(this, feed.error, Toast.LENGTH_LONG).show();
					return;
				}
				LinearLayout cardItem = (LinearLayout) mInflater.inflate(R.layout.bill_item, null);
				TextView cardNoText = (TextView)cardItem.findViewById(R.id.cardno_text);
				TextView usageText = (TextView)cardItem.findViewById(R.id.cardusage_text);
				TextView cardNameText = (TextView)cardItem.findViewById(R.id.cardname_text);
				Button useItem = (Button) cardItem.findViewById(R.id.use_card_item);
				useItem.setId(usePwBtnId);
				
				// Records the new button id with a discountId so that cancel and the back key can
				// find it later.
				HashMap<Integer, String> dialog = new HashMap<Integer, String>();
				dialog.put(usePwBtnId, feed.getUseCardList().get(0).discountId);
				btnDiscountList.add(dialog);
				useItem.setTextColor(Color.BLACK);
				useItem.setText("取消");
				useItem.setBackgroundResource(R.drawable.btn_carduse1);
				useItem.setOnClickListener(this);
				cardNoText.setText("票券号："+feed.getUseCardList().get(i).cardNo);
				cardNameText.setText("票     券："+feed.getUseCardList().get(i).name);
				usageText.setText("说     明："+feed.getUseCardList().get(i).usage);
				// 加载卡片的时候先加载上面的线
				if(cardListLayout.getChildCount() == 0) {
					View line = mInflater.inflate(R.layout.bill_item_line, null);
					cardListLayout.addView(line);
				}
				// 加载卡片
				cardListLayout.addView(cardItem);
				usePwBtnList.add(useItem);
				// Advances the id so that the next row's button does not reuse this one.
				usePwBtnId ++;
				
				PayCard pc = new PayCard();
				pc.cardNo = feed.getUseCardList().get(i).cardNo;
				pc.cardType = feed.getUseCardList().get(i).cardType;
				pc.name = feed.getUseCardList().get(i).name;
				pc.usage = feed.getUseCardList().get(i).usage;
				pc.discountId = feed.getUseCardList().get(i).discountId;
				usePwPaycardList.add(pc);
			}
		}
		// Rebuilt on every call so that index i matches both the button id and entry i of
		// payCardFeed.
		useBtnList = new ArrayList<Button>();

		boolean isDiscount = false;
		/** 记录用户所有优惠券的总折扣 */
		int disCount = 0;
		for (int i = 0; i < payCardFeed.getPayCardList().size(); i++) {
			LinearLayout cardItem = (LinearLayout) mInflater.inflate(R.layout.bill_item, null);
			TextView cardNoText = (TextView)cardItem.findViewById(R.id.cardno_text);
			TextView cardNameText = (TextView)cardItem.findViewById(R.id.cardname_text);
			TextView usageText = (TextView)cardItem.findViewById(R.id.cardusage_text);
			Button useItem = (Button) cardItem.findViewById(R.id.use_card_item);
			// The button id equals the list index; onClick relies on this to find the card number.
			useItem.setId(i);
			useItem.setOnClickListener(this);
			// A non-blank discountId means the server already has this card applied to the order,
			// so the row starts as "取消" (cancel), and its amount is added to the total. For
			// example, amounts "5" and "10" give disCount 15.
			if(StringUtils.isNotBlank(payCardFeed.getPayCardList().get(i).discountId)){
				useItem.setText("取消");
				useItem.setTextColor(Color.BLACK);
				useItem.setBackgroundResource(R.drawable.btn_carduse1);
				HashMap<Integer, String> dialog = new HashMap<Integer, String>();
				dialog.put(i, payCardFeed.getPayCardList().get(i).discountId);
				btnDiscountList.add(dialog);
				isDiscount = true;
				if(payCardFeed.getPayCardList().get(i).discountAmount != null) {
					disCount += Integer.valueOf(payCardFeed.getPayCardList().get(i).discountAmount);
				}
				// The pay button is shown only once at least one discount is applied.
				toPayLayout.setVisibility(View.VISIBLE);
			}
			cardNoText.setText("票券号："+payCardFeed.getPayCardList().get(i).cardNo);
			cardNameText.setText("票    券："+payCardFeed.getPayCardList().get(i).name);
			// The third line shows the card's validity range instead of its usage text.
			usageText.setText("" + getTimerString(payCardFeed.getPayCardList().get(i).timefrom,payCardFeed.getPayCardList().get(i).timeto));
			// 加载卡片的时候先加载上面的线
			if(cardListLayout.getChildCount() == 0) {
				View line = mInflater.inflate(R.layout.bill_item_line, null);
				cardListLayout.addView(line);
			}
			cardListLayout.addView(cardItem);
			useBtnList.add(useItem);
		}
		
		// The price texts are rewritten only when some card is already applied. With oriPrice
		// "80元" and disCount 15, they show price "80元", discount "15元" and total "65元"; otherwise
		// the values from initData stay.
		if(isDiscount){
			priceTxt.setText(oriPrice + "元");
			disTxt.setText(disCount + "元");
			totalTxt.setText(calPrice(oriPrice, disCount + "") + "元");
		}
	}
	
	private int calPrice(String oriPrice2, String st1) {
		// Cuts each string at its first "元", parses both as int and returns the difference, so
		// "80元" and "15" give 65. If either part is blank after cutting, it returns 0. A value
		// such as "80.5" makes Integer.parseInt throw NumberFormatException, and oriPrice2 must be
		// non-null.
		int t = 0;
		if(oriPrice2.contains("元"))
			oriPrice2 = oriPrice2.substring(0,oriPrice2.indexOf("元"));
		if(st1.contains("元"))
			st1  = st1.substring(0, st1.indexOf("元"));
		if(StringUtils.isNotBlank(oriPrice2) && StringUtils.isNotBlank(st1)){
			t = Integer.parseInt(oriPrice2) - Integer.parseInt(st1);
			return t;
		}
		return t;
	}

	/**
	 * 取日期字符串
	 */
	public static String getTimerString(String st1, String st2) {
		// Keeps the part of each string before its first space and joins them with " ~ ", so "d1
		// 08:00" and "d2 23:59" give "d1 ~ d2". If either string is null or empty, it returns "".
		if (StringUtils.isNotEmpty(st1) && StringUtils.isNotEmpty(st2)) {
			String[] s1 = st1.split(" ");
			String[] s2 = st2.split(" ");
			if (s1 != null && s2 != null) {
				return s1[0] + " ~ " + s2[0];
			}

		}
		return "";
	}
	
	/**
	 * 点击选择支付方式
	 */
	private void toPay() {
		// Runs only after PayMethodTask has stored a non-null feed. With no error and due equal to
		// the exact string "0", it opens the success screen, but only if status is "success". With
		// no error and any other due, including "0.00", it opens PayMethodActivity with the feed
		// and whichever order objects exist. With an error, it shows the error in a dialog.
		if (StringUtils.isBlank(payMethodFeed.error)&& "0".equals(payMethodFeed.due)) {
			if ("success".equals(payMethodFeed.status)) {
				payPrice = payMethodFeed.due;
				Intent intent = new Intent(this, OrderSuccessActivity.class);
				intent.putExtra("payPrice", payPrice);
				startActivity(intent);
				// The activity closes only on the zero-due success path; the payment-method path
				// keeps it on the back stack.
				finish();
			}
			
		} else if (StringUtils.isBlank(payMethodFeed.error)&& !"0".equals(payMethodFeed.due)) {
			Intent intent = new Intent(this, PayMethodActivity.class);
			intent.putExtra("payMethodFeed", payMethodFeed);
			if (orderFeed != null) {
				intent.putExtra("orderFeed", orderFeed);
			}
			if (order != null) {
				intent.putExtra("order", order);
			}
			startActivity(intent);
		} else if (StringUtils.isBlank(payMethodFeed.error) == false) {
			new AlertDialog.Builder(this).setMessage(payMethodFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}

	}
	
	/**
	 * The due amount last passed to the success screen.
	 */
	private String payPrice;

	/**
	 * 用户绑定的优惠券和密码绑定的优惠券的点击事件 1.使用优惠券就调优使用接口将优惠code传递给服务器 2.取消优惠券就调用优惠券的取消接口取消优惠
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id in this order: loaded-list row buttons (ids 0 up to the list
		// size), second-list rows (10000 + i), the pay button, then the refresh icon. Each row
		// branch returns, so the later checks do not run for it. Any exception is printed and
		// otherwise ignored, so a failed click has no visible effect.
		try {
			for (int i = 0; i < useBtnList.size(); i++) {
				if (v.getId() == i) {
					cardNo = payCardFeed.getPayCardList().get(i).cardNo;
					clickedBtnId = i;
					// The label shows the state: "使用" (use) means not applied, and "取消" (cancel)
					// means applied. A use is refused while the total already shows "0元".
					if(useBtnList.get(i).getText().toString().equals("使用") && "0元".equals(totalTxt.getText().toString())){
						Toast.makeText(this, "应付总额已经为0元，不必再使用票券", Toast.LENGTH_LONG).show();
						return;
					}
					if (useBtnList.get(i).getText().toString().equals("使用") && !totalTxt.getText().equals("0元")) {
						UseCardTask useTask = new UseCardTask();
						useTask.execute(new Void[] { null });
					}else if(useBtnList.get(i).getText().toString().equals("取消")){
						// Finds this button's discountId in btnDiscountList, and the first match
						// wins. If nothing matches, discountId keeps the value from an earlier
						// click.
						for (int j = 0; j < btnDiscountList.size(); j++) {
							HashMap<Integer, String> dis = btnDiscountList.get(j);
							if(dis.containsKey(clickedBtnId)){
								discountId = dis.get(clickedBtnId);
								break;
							}
						}
						CancelCardTask c = new CancelCardTask();
						// The argument is ignored unless isBack is set; cancelCard otherwise reads
						// the discountId field.
						c.execute(new String[] { "" });
					}
					return;
				}
			}
			//如果用户的优惠券是通过密码获取的，那么就调用优惠券。调用方式和平常一样
			if (usePwBtnList != null) {
				for (int i = 0; i < usePwBtnList.size(); i++) {
					// Ids from 10000 map back to index i of usePwBtnList and usePwPaycardList.
					if (v.getId() == i + 10000) {
						cardNo = usePwPaycardList.get(i).cardNo;
						clickedBtnId = i + 10000;
						
						if("0元".equals(totalTxt.getText().toString())){
							Toast.makeText(this, "应付总额已经为0元，不必再使用票券", Toast.LENGTH_LONG).show();
							return;
						}
						
						if (!totalTxt.getText().equals("0元")) {
							UseCardTask useTask = new UseCardTask();
							useTask.execute(new Void[] { null });
						}else if(usePwBtnList.get(i).getText().toString().equals("取消")){
							for (int j = 0; j < btnDiscountList.size(); j++) {
								HashMap<Integer, String> dis = btnDiscountList.get(j);
								if(dis.containsKey(clickedBtnId)){
									discountId = dis.get(clickedBtnId);
									break;
								}
							}
							CancelCardTask c = new CancelCardTask();
							c.execute(new String[] { "" });
						}
						return;
						}
				}
			}
			
			// The server confirms the card payment first; toPay then chooses the next screen from
			// the returned due amount.
			if (v.getId() == R.id.card_to_pay_btn) {
				// 获取支付的优惠的钱
				PayMethodTask payTask = new PayMethodTask();
				payTask.execute(new Void[] { null });
			}
			
			// The icon and its layout both trigger a reload of the card list.
			if (v.getId() == R.id.movie_top_home || v.getId() == R.id.movie_top_home_layout ) {
				refreshCards();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取所有优惠券的参数，用于刷新
	 */
	void refreshCards(){
		// Clears the typed password, all rows, the discount records and the loaded-list buttons,
		// then reloads from the server. Discounts still applied on the server come back as "取消"
		// rows and re-enter btnDiscountList through initCardList.
		cardPwEdit.setText("");
		cardListLayout.removeAllViews();
		btnDiscountList.clear();
		useBtnList.clear();
		new LoadCardListTask().execute(new String[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With discounts recorded, back cancels each one on the server and leaves only when a
		// cancel result arrives; with none, it broadcasts and finishes at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btnDiscountList.size() != 0) {
				isBack = true;
				cancelDiscounts();
			} else {
				setResult();
				finish();
			}
		}
		// Returns true for every key, so this activity consumes all key-down events.
		return true;
	}
	
	/**
	  * 退出时发送广播刷新结算订单页面
	  */
	private void setResult(){
		 // Sends the refresh broadcast on each exit path shown, before finish is called.
		 Intent freshOrder = new Intent();
		 freshOrder.setAction("ACTION_FRESH_ORDER");
		 sendBroadcast(freshOrder);
	}
	
	/** 退出时取消所有已使用的优惠券 */
	void cancelDiscounts() {
		// Starts one CancelCardTask for each recorded entry, passing that entry's single
		// discountId value. Each successful result calls setResult and finish, so the activity
		// leaves after the first success.
		if (isBack) {
			for (int j = 0; j < btnDiscountList.size(); j++) {
				String disCnt = (String) btnDiscountList.get(j).values().toArray()[0];
				CancelCardTask c = new CancelCardTask();
				c.execute(new String[] { disCnt });
			}
		}
	}

	/**
	 * 选择支付方式
	 */
	class PayMethodTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// The untyped AsyncTask passes Object[]; the cast matches the Void[] array given to
			// execute in onClick.
			return loadPayMethod((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPayMethodResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared field so that onPayMethodResult can dismiss it.
			mProgressDialog = ProgressDialog.show(CardActivity.this, getString(R.string.load_title_getting_paymethod), getString(R.string.load_message));
		}

		protected Integer loadPayMethod(Void... params) {
			// Sends the order's trade number and the member code; when both order objects exist,
			// order's tradeNo replaces orderFeed's because it is put second.
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("key", "YOUR_APP_KEY");
			if (orderFeed != null) {
				requestParams.put("tradeNo", orderFeed.tradeno);
			}
			if (order != null) {
				requestParams.put("tradeNo", order.tradeNo);
			}
			requestParams.put("memberEncode", (String) app.session.get("memberEncode"));
			requestParams.put("method", "com.calrevex.mobile.order.confirmCardPay");
			requestParams.put("version", "3.0");
			requestParams.put("appVersion", (String) app.session.get("version"));
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);
			// Cleared first so that a null response stream leaves it null, and the check below
			// returns -2 instead of reusing an older feed.
			payMethodFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.confirmCardPayUrl, requestParams, null, new OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int responseCode) {
								if (null == responseStream)
									return;

								FeedParser parser = new FeedParser();
								payMethodFeed = (PayMethodFeed) parser.parseFeed(22, responseStream);
							}
						}, 1);

				if (payMethodFeed == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// -2 marks any failure to get a feed, and 1 marks success; the result handler
				// checks only for -2.
				return -2;
			}

			return 1;
		}

		protected void onPayMethodResult(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed on every outcome; on -2 nothing else is shown.
			mProgressDialog.dismiss();
			mProgressDialog = null;

			if (result != -2) {
				toPay();
			}
		}
	}

	// 取消优惠券
	class CancelCardTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return cancelCard((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCancelResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skipped when leaving, because several cancel tasks may start at once from
			// cancelDiscounts.
			if (!isBack) {
				mProgressDialog = ProgressDialog.show(CardActivity.this, getString(R.string.load_title_cancling_card), getString(R.string.load_message));
			}
		}

		protected Integer cancelCard(String... params) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("key", "YOUR_APP_KEY");
			if (orderFeed != null) {
				requestParams.put("tradeNo", orderFeed.tradeno);
			}
			if (order != null) {
				requestParams.put("tradeNo", order.tradeNo);
			}
			requestParams.put("memberEncode", (String) app.session.get("memberEncode"));

			if (isBack) {
				// When leaving, each task carries its own discountId from cancelDiscounts;
				// otherwise onClick's lookup set the discountId field.
				requestParams.put("discountId", params[0]);
			} else {
				requestParams.put("discountId", discountId);
			}
			requestParams.put("method", "com.calrevex.mobile.order.cancelPayCard");
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cancelPayCardUrl, requestParams, null, new OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream, int responseCode) {
								if (null == responseStream)
									return;

								FeedParser parser = new FeedParser();
								cancelPayCardFeed = (CancelPayCardFeed) parser.parseFeed(27, responseStream);
							}
						}, 1);

				if (cancelPayCardFeed == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}

		protected void onCancelResult(Integer result) {
			super.onPostExecute(result);
			// Null-checked because no dialog is created while isBack is set.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (result != -2) {
				// When leaving, any non-failed result closes the activity, even if the server
				// returned an error message.
				if (isBack) {
					setResult();
					finish();
				} else if (StringUtils.isNotBlank(cancelPayCardFeed.error)) {
					new AlertDialog.Builder(CardActivity.this).setMessage(cancelPayCardFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				} 
				else {
					// 更改按钮为使用
					if (clickedBtnId >= 10000) {
						usePwBtnList.get(clickedBtnId - 10000).setText("使用");
						usePwBtnList.get(clickedBtnId - 10000).setTextColor(Color.WHITE);
						usePwBtnList.get(clickedBtnId - 10000).setBackgroundResource(R.drawable.btn_carduse0);
					} else {
						useBtnList.get(clickedBtnId).setText("使用");
						useBtnList.get(clickedBtnId).setTextColor(Color.WHITE);
						useBtnList.get(clickedBtnId).setBackgroundResource(R.drawable.btn_carduse0);
					}
					// 更改价格
					priceTxt.setText(cancelPayCardFeed.getCancelPayCardList().get(0).totalAmount + "元");
					disTxt.setText(cancelPayCardFeed.getCancelPayCardList().get(0).discountAmount + "元");
					totalTxt.setText(cancelPayCardFeed.getCancelPayCardList().get(0).due + "元");
					
					
					// The pay button is hidden only when the remaining discount is exactly "0".
					if(StringUtils.isNotBlank(cancelPayCardFeed.getCancelPayCardList().get(0).discountAmount) && 
							cancelPayCardFeed.getCancelPayCardList().get(0).discountAmount.equals("0")){
						toPayLayout.setVisibility(View.GONE);
					}
					
					/** 取消优惠券之后才把btnDiscountList中删除相关项 **/
					for (int k = 0; k < btnDiscountList.size(); k++) {
						if ((btnDiscountList.get(k)).containsValue(discountId)) {
							btnDiscountList.remove(k);
						}
					}
				}
			}
		}
	}

	// 使用优惠券
	class UseCardTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return useCard((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUseCardResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(CardActivity.this, getString(R.string.load_title_using_card), getString(R.string.load_message));
		}

		protected Integer useCard(Void... params) {
			// Sends cardNo, or the typed card password when useCardPw is set, together with the
			// trade number and member code.
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("key", "YOUR_APP_KEY");
			if (!useCardPw) {
				requestParams.put("cardNo", cardNo);
			} else {
				requestParams.put("cardPass", cardPw);
			}
			if (orderFeed != null) {
				requestParams.put("tradeNo", orderFeed.tradeno);
			}
			if (order != null) {
				requestParams.put("tradeNo", order.tradeNo);
			}
			requestParams.put("method", "com.calrevex.mobile.order.useCard");
			requestParams.put("memberEncode", (String) app.session.get("memberEncode"));
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.useCardUrl, requestParams, null, new OnResponseReceivedListener() {
					public void onResponseReceived(InputStream responseStream, int responseCode) {
						if (null == responseStream)
							return;

						FeedParser parser = new FeedParser();
						if (!useCardPw) {
							useCardFeed = (UseCardFeed) parser.parseFeed(26, responseStream);
						} else {
							useCardPwFeed = (UseCardFeed) parser.parseFeed(26, responseStream);
						}
					}
				}, 1);

				// Only the feed matching the current mode is checked, since only that one was
				// written by the listener.
				if (useCardPw == false && useCardFeed == null) {
					throw new IOException();
				}

				if (useCardPw && useCardPwFeed == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}

		protected void onUseCardResult(Integer result) {
			super.onPostExecute(result);
			// The dialog is always dismissed here; a -2 result then leaves every button and price
			// unchanged.
			mProgressDialog.dismiss();
			mProgressDialog = null;

			if (result != -2) {
				if (useCardPw == false && useCardFeed != null) {
					if (StringUtils.isNotBlank(useCardFeed.error)) {
						new AlertDialog.Builder(CardActivity.this).setMessage(useCardFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
						return;
					} else {
						// 密码使用情况clickedBtn>=10000，选择卡使用情况clickedBtn< 10000
						int realBtn = clickedBtnId;

						// Turns a second-list id into a list position, so 10001 becomes 1.
						if (clickedBtnId >= 10000) {
							realBtn = clickedBtnId - 10000;
						}
						if (useBtnList.size() != 0) {
							useBtnList.get(realBtn).setText("取消");
							useBtnList.get(realBtn).setTextColor(Color.BLACK);
							useBtnList.get(realBtn).setBackgroundResource(R.drawable.btn_carduse1);
						}
						if (usePwBtnList.size() != 0) {
							usePwBtnList.get(realBtn).setText("取消");
							usePwBtnList.get(realBtn).setTextColor(Color.BLACK);
							usePwBtnList.get(realBtn).setBackgroundResource(R.drawable.btn_carduse1);
						}
							// 更改价格
						priceTxt.setText(useCardFeed.getUseCardList().get(0).totalAmount + "元");
						disTxt.setText(useCardFeed.getUseCardList().get(0).discountAmount + "元");
						totalTxt.setText(useCardFeed.getUseCardList().get(0).due + "元");

						// Recorded so that a later cancel or the back key can find this discount
						// by button id.
						HashMap<Integer, String> bd = new HashMap<Integer, String>();
						bd.put(clickedBtnId, useCardFeed.getUseCardList().get(0).discountId);
						btnDiscountList.add(bd);
						
						if(StringUtils.isNotBlank(useCardFeed.getUseCardList().get(0).discountAmount) && 
								!useCardFeed.getUseCardList().get(0).discountAmount.equals("0")){
							toPayLayout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (StringUtils.isNotBlank(useCardPwFeed.error)) {
						new AlertDialog.Builder(CardActivity.this).setMessage(useCardPwFeed.error).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
						return;
					} else {
						// Clears all rows and rebuilds them: rows from the returned feed come
						// first, then initCardList rebuilds the loaded list from payCardFeed.
						cardListLayout.removeAllViews();
						initCardList(useCardPwFeed);
						// 更改价格
						priceTxt.setText(useCardPwFeed.getUseCardList().get(0).totalAmount + "元");
						disTxt.setText(useCardPwFeed.getUseCardList().get(0).discountAmount + "元");
						totalTxt.setText(useCardPwFeed.getUseCardList().get(0).due + "元");

						HashMap<Integer, String> bd = new HashMap<Integer, String>();
						bd.put(clickedBtnId, useCardPwFeed.getUseCardList().get(0).discountId);
						btnDiscountList.add(bd);
						
						if(StringUtils.isNotBlank(useCardPwFeed.getUseCardList().get(0).discountAmount) && 
								!useCardPwFeed.getUseCardList().get(0).discountAmount.equals("0")){
							toPayLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// Reached only when no server error was shown, because both error branches return
				// before it.
				useCardPw = false;
			}
		}
	}


	/**
	 * 获取可用优惠券列表
	 */
	class LoadCardListTask extends MyAsyncTask {
		/**
		 * Owned by this task and separate from the shared mProgressDialog.
		 */
		private ProgressDialog dialog;
		
		@Override
		protected Object doInBackground(Object[] params) {
			return loadCardList((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			CardActivity.this.saveTaskRecordStart(taskRcd, CardActivity.this.TAG + "->"
					+ getClass().getSimpleName());
			super.onPreExecute();
			dialog = new ProgressDialog(CardActivity.this);
			dialog.setMessage("数据加载中");
			dialog.show();
			// Back only closes the dialog; returning false lets the dialog handle the key as well,
			// and the request keeps running.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}

		protected Integer loadCardList(String... params) {
			// Asks for the member's cards for this order's trade number.
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("key", "YOUR_APP_KEY");
			if (orderFeed != null) {
				requestParams.put("tradeNo", orderFeed.tradeno);
			}
			if (order != null) {
				requestParams.put("tradeNo", order.tradeNo);
			}
			requestParams.put("memberEncode", (String) app.session.get("memberEncode"));
			requestParams.put("method", "com.calrevex.mobile.order.memberPayCardList");
			requestParams = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(requestParams);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.memberPayCardListUrl, requestParams, null,
						new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream responseStream, int responseCode) {
								if (null == responseStream)
									return;

								FeedParser parser = new FeedParser();
								payCardFeed = (PayCardFeed) parser.parseFeed(
										25,
										responseStream);
							}
						}, 1);

				if (payCardFeed == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}

		protected void onPostExecute(Integer result) {
			CardActivity.this.saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// On success, initCardList builds rows only from payCardFeed, since no UseCardFeed is
			// passed.
			if (result != -2) {
				// 给列表注册功能
				initCardList(null);
			}
		}
	}
	
	class BindCardTask extends AsyncTask{
		/**
		 * Per-task dialog, shown in onPreExecute and dismissed in onBindResult.
		 */
		private ProgressDialog dialog;
		
		@Override
		protected Object doInBackground(Object[] params) {
			return bindCard((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onBindResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, getString(R.string.load_title), getString(R.string.load_message));
		}

		@SuppressWarnings("unchecked")
		protected Integer bindCard(String... params) {
			// Unlike the other requests, this one sends no trade number; it sends an encryptCode,
			// version "1.0", the member code and the typed password.
			HashMap requestParams = new HashMap();
			requestParams.put("key", "YOUR_APP_KEY");
			requestParams.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			requestParams.put("version", "1.0");
			requestParams.put("appVersion", (String) app.session.get("version"));
			requestParams.put("memberEncode", params[0]);
			requestParams.put("cardPass", params[1]);
			requestParams.put("method", "com.calrevex.mobile.member.bindCard");
			
			requestParams = (HashMap) CommHttpClientUtil.ParserParamsAPI2(requestParams);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.bindCardInfoUrl, requestParams, null, new OnResponseReceivedListener() {
							public void onResponseReceived(InputStream responseStream,int responseCode) {
								if (null == responseStream) {
									return;
								}
								feed = (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", responseStream);
							}
						}, 1);
				if (feed == null) {
					throw new IOException();
				}
				// A non-blank server error becomes -1, so the result handler can show that
				// message; -2 stays reserved for a missing response.
				if(StringUtils.isNotBlank(feed.error)){
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onBindResult(Integer result) {
			dialog.dismiss();
			dialog = null;
			// show error
			if (result == -2) {
				// A missing response shows the activity's dialog with id -3; -1 shows the server's
				// message, and 1 shows a toast and reloads the list so the new card appears.
				showDialog(-3);
			} else {
				// success
				if (result == 1) {
					/******* 这里实现刷新功能********/
					showToast("绑定成功");
					refreshCards();
				}else if(result == -1){
					new AlertDialog.Builder(CardActivity.this).setTitle(R.string.exit_title).setMessage(feed.error).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).show();
				}
				super.onPostExecute(result);
			}
		}
	}
}
