/*
 * Shows the confirmation screen for a paid order and fills it from the app-wide ticketOrderFeed
 * and order. initData reads the feed first and then the order, so any non-empty order field
 * overwrites the feed value. It then starts two background lookups. OrderDetailTask fetches the
 * payment status and whether custom ticket text is offered. checkActivity11 fetches per-channel
 * OrderShare entries, and when any arrive they switch the layout and the share getters to those
 * entries. whichShare picks mCurretnShare, which most of the getters below read. A panel capped at
 * 15 characters posts custom text with the trade number through ApiClient.printTicketOrderMsg.
 */
package com.calrevex.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.OrderShare;
import com.calrevex.xml.model.OrderShareFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.ModelXmlParser;
import unnamed.ImageLoader;

/**
 * Every button registered in findViews routes its clicks through onClick.
 */
public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backToMain;
	private TextView tradeNoTxt, movieTxt, cinemaTxt, playtimeTxt, priceTxt, tvgoods, titleTxt, cinemaTitle;
	private LinearLayout  llmovie, llplay,llgoods,llseat;
	private View llcinema,llgoods2,llgoods3,llstatus,successtitle;
	private View shareLL;
	private View btnSendMessage;
	private View btnCustombills;
	private View customBillView,share11View;
	private EditText customCont;
	private LinearLayout  btnClose, btnSure;
	private TextView seatTxt,descriptionTxt,goods2Name,status,goods_detail;
	private TextView limitnum;
	private Button share11Btn; 
	/**
	 * Values of Order.status that updateStatus maps to labels; any status not matched there gets
	 * the paid label.
	 */
	private static final String PAY_STATUS_NEW = "new";
	private static final String PAY_STATUS_SUCCESS = "success";
	private static final String PAY_STATUS_PAID = "paid";
	private static final String PAY_STATUS_REFUND = "refund";
	/**
	 * Intent extra key for the amount shown in the price label; initData reads it.
	 */
	public static final String PAY_PRICE = "payPrice";
	private String payPrice;
	private ProgressDialog proDialog;
	private String moveName;
	/**
	 * Character limit for the custom text, used by both the length filter and the remaining-count
	 * label.
	 */
	private final int MAX_NUM = 15;
	/**
	 * Parallel arrays taken from app.cityNames and app.cityCodes. rows[i] and cols[i] together
	 * describe one seat, and rows.length serves as the seat count for the price.
	 */
	private String[] rows, cols;
	/**
	 * Filled by checkActivity11 according to each entry's msgtype; a field stays null when the
	 * response has no entry of that type.
	 */
	private OrderShare weiboShare, wxSessionShare, wxTimeLineShare, messageShare;
	/**
	 * Set by whichShare; while it is null, the getters return empty strings, null or the movie
	 * name.
	 */
	private OrderShare mCurretnShare;
	private TicketOrderFeed ticketOrderFeed;
	private Order order;
	private ImageLoader imgLoader;
	
	/**
	 * Becomes true only when the share lookup returns at least one entry; getData, getBitmap and
	 * getShareSms change behaviour on it.
	 */
	private boolean activity11 = false;
	/**
	 * Loaded from the share logos when the entries arrive. Each getBitmap call replaces the stored
	 * bitmap with the result of ImageParamUtils.parsePic.
	 */
	private Bitmap wxTimeLineBitmap,wxSessionBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success);
		// Created before initData, because the callback of the share lookup started there loads
		// logos through imgLoader.
		imgLoader = ImageLoader.getInstance(this);
		findViews();
		initData();
		enableShakeListener();
	}

	/**
	 * Binds every view and registers the click targets; it must run before initData, which writes
	 * to these fields.
	 */
	private void findViews() {
		titleTxt = (TextView) findViewById(R.id.movie_top_title);
		backToMain = (LinearLayout) findViewById(R.id.movie_top_home_layout);
		backToMain.setVisibility(View.VISIBLE);
		descriptionTxt = (TextView) findViewById(R.id.order_description);
		tradeNoTxt = (TextView) findViewById(R.id.success_tradeno);
		movieTxt = (TextView) findViewById(R.id.success_movie);
		cinemaTxt = (TextView) findViewById(R.id.success_cinema);
		playtimeTxt = (TextView) findViewById(R.id.success_time);
		seatTxt = (TextView) findViewById(R.id.success_seat);
		priceTxt = (TextView) findViewById(R.id.success_price);
		shareLL = findViewById(R.id.order_success_share);
		
		btnSendMessage=findViewById(R.id.btnSendMessage);
		btnSendMessage.setOnClickListener(this);
		
		btnCustombills=findViewById(R.id.btnCustombills);
		btnCustombills.setOnClickListener(this);
		
		customBillView=findViewById(R.id.bill_custom_view);
		customCont=(EditText) findViewById(R.id.customCont);
		
		btnClose=(LinearLayout)findViewById(R.id.btnClose);
		btnSure=(LinearLayout) findViewById(R.id.btnSure);
		btnClose.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		limitnum = (TextView) findViewById(R.id.limitnum);
		
		llgoods = (LinearLayout) findViewById(R.id.llgoods);
		tvgoods = (TextView) findViewById(R.id.success_goods);
		llmovie = (LinearLayout) findViewById(R.id.llmovie);
		llplay = (LinearLayout) findViewById(R.id.llplay);
		llseat = (LinearLayout) findViewById(R.id.llseat);
		llcinema = findViewById(R.id.llcinema);
		llgoods2 = findViewById(R.id.llgoods_2);
		llgoods3 = findViewById(R.id.llgoods_3);
		cinemaTitle = (TextView) findViewById(R.id.success_cinema_title);
		goods2Name = (TextView) findViewById(R.id.success_goods_2);
		goods_detail = (TextView) findViewById(R.id.goods_detail);
		status = (TextView) findViewById(R.id.success_status);
		llstatus = findViewById(R.id.llstatus);
		share11View = findViewById(R.id.share11rl);
		share11Btn = (Button) findViewById(R.id.share11_btn);
		// Stays hidden until checkActivity11 receives share entries.
		share11Btn.setVisibility(View.GONE);
		divideline = findViewById(R.id.dividline);
		successtitle = findViewById(R.id.successtitle);
		share11Btn.setOnClickListener(this);
	}

	private View divideline;
	@SuppressWarnings("deprecation")
	private void initData() {
		String tradeNo = "";
		backToMain.setOnClickListener(this);
		titleTxt.setText(getString(R.string.order_success));
		payPrice = getIntent().getStringExtra(PAY_PRICE);
		ticketOrderFeed = app.ticketOrderFeed;
		String goodsInfo = app.goodsInfo;
		// Goods text from the app is shown when present; otherwise the goods row is hidden. A
		// goods order may show the row again further down.
		if(StringUtils.isNotEmpty(goodsInfo)){
			tvgoods.setText(goodsInfo);
		}else{
			llgoods.setVisibility(View.GONE);
		}

		if (ticketOrderFeed != null) {
			if (StringUtils.isNotEmpty(ticketOrderFeed.tradeno)) {
				tradeNo = ticketOrderFeed.tradeno;
				tradeNoTxt.setText(ticketOrderFeed.tradeno);
			}

			if (StringUtils.isNotEmpty(ticketOrderFeed.moviename)) {
				moveName = ticketOrderFeed.moviename;
				movieTxt.setText(ticketOrderFeed.moviename);
			}

			if (StringUtils.isNotEmpty(ticketOrderFeed.cinemaname)) {
				cinemaTxt.setText(ticketOrderFeed.cinemaname);
				llcinema.setVisibility(View.VISIBLE);
			}else{
				llcinema.setVisibility(View.GONE);
			}

			if (StringUtils.isNotEmpty(ticketOrderFeed.playtime)) {
				playtimeTxt.setText(ticketOrderFeed.playtime);
			}
		}
		order = app.order;
		if (order != null) {
			// The detail request runs only when an order exists, since queryOrderDetail reads
			// order.tradeNo directly.
			new OrderDetailTask().execute(new String[0]);
			// A "bmh" tag shows the goods description and "activity" hides the description. A
			// blank tag shows the default description. Any other tag leaves the text from the
			// layout.
			if(StringUtils.isNotBlank(order.goodstag)){
				if("bmh".equals(order.goodstag)){
					descriptionTxt.setText(getResources().getString(R.string.order_goods_description));
				}else if("activity".equals(order.goodstag)){
					descriptionTxt.setVisibility(View.GONE);
				}
			}else{
				descriptionTxt.setText(getResources().getString(R.string.order_description));
			}
			if (StringUtils.isNotEmpty(order.tradeNo)) {
				tradeNo = order.tradeNo;
				tradeNoTxt.setText(order.tradeNo);
			}

			if (StringUtils.isNotEmpty(order.movieName)) {
				moveName = order.movieName;
				movieTxt.setText(order.movieName);
			}

			if (StringUtils.isNotEmpty(order.cinemaName)) {
				cinemaTxt.setText(order.cinemaName);
				llcinema.setVisibility(View.VISIBLE);
			}else{
				llcinema.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(order.openTime)) {
				playtimeTxt.setText(order.openTime);
			}
			// Goods orders hide the movie, showtime, seat and share rows. An "activity" tag also
			// hides the cinema and first goods rows and uses the second goods row instead.
			if(order.isGoodsOrder || "goods".equals(order.orderType)){
				llmovie.setVisibility(View.GONE);
				llplay.setVisibility(View.GONE);
				llseat.setVisibility(View.GONE);
				llgoods.setVisibility(View.VISIBLE);
				tvgoods.setText(order.goodsname);
				shareLL.setVisibility(View.GONE);
				if(StringUtils.isNotBlank(order.goodstag) && "activity".equals(order.goodstag)){
					llcinema.setVisibility(View.GONE);
					llgoods.setVisibility(View.GONE);
					llgoods2.setVisibility(View.VISIBLE);
					goods2Name.setText(order.goodsname);
				}
			}
		}
		
		// The share lookup is skipped when neither source supplied a trade number.
		if(StringUtils.isNotEmpty(tradeNo)){
			checkActivity11(tradeNo);
		}

		// When both arrays exist, each index i adds rows[i], the row marker, cols[i], the seat
		// marker and two spaces. For example, rows {"5","5"} and cols {"7","8"} give two seat
		// entries. cols must be at least as long as rows. Without the arrays the text falls back
		// to order.seat.
		StringBuffer buf = new StringBuffer();
		if (app.cityNames != null && app.cityCodes != null) {
			rows = app.cityNames;
			cols = app.cityCodes;
			for (int i = 0; i < rows.length; i++) {
				buf.append(rows[i]).append("排").append(cols[i]).append("座")
						.append("  ");
			}
		} else if (order != null) {
			buf.append(order.seat);
		}

		seatTxt.setText(buf.toString());
		// The seat count passed to milePrice is 0 when the seats came from order.seat rather than
		// the arrays.
		priceTxt.setText(Utils.milePrice(payPrice, mthis, rows != null ? rows.length : 0) + "元");
		limitnum.setText(MAX_NUM + "");
		customCont.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_NUM) });
		// Shows how many characters remain: 4 typed characters give 11. Input that is blank or
		// only spaces counts as 0, so the label shows 15. Past the limit, btnSure is disabled and
		// the label shows the raw length.
		customCont.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String obj = customCont.getText().toString();
				int cnum=0;
				if(StringUtils.isNotBlank(obj)){
					cnum=obj.length();
				}	
				if(cnum<=MAX_NUM){
					cnum=MAX_NUM-cnum;
					if(!btnSure.isEnabled()){
						btnSure.setEnabled(true);
					}
				}else{
					if(btnSure.isEnabled()){
						btnSure.setEnabled(false);
					}
				}
				limitnum.setText(cnum+"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_top_home_layout:
			backToMainActivity();
			break;
		case R.id.share11_btn:
			// Each flag says whether that share entry was returned; the presence of weiboShare is
			// passed for both of the first two flags.
			showShareModule(weiboShare != null, weiboShare != null, wxSessionShare != null, wxTimeLineShare != null, messageShare != null);
			break;
		case R.id.btnCustombills:
			setBillCustom(true);
			break;
		case R.id.btnSendMessage:
			sendMessageToFriend();
			break;
		case R.id.btnClose:
			setBillCustom(false);
			break;
		case R.id.btnSure:
			customBill();
			break;
		}
	}
	
	/**
	 * Opening shows the panel, focuses the input and toggles the soft keyboard. Closing hides the
	 * panel and the keyboard.
	 */
	private void setBillCustom(boolean isSetCustom){
		if(isSetCustom){
			customBillView.setVisibility(View.VISIBLE);
			customCont.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(R.id.customCont, 0);
		}else{
			customBillView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customCont.getWindowToken(), 0);
		}
	}
	
	/**
	 * Prefills the SMS body from the feed when there is one, otherwise from the order. With
	 * neither, the messaging view opens with no body.
	 */
	private void sendMessageToFriend(){
		Intent intent = new Intent();
		intent = new Intent(Intent.ACTION_VIEW);  
        if (ticketOrderFeed != null) {
        	intent.putExtra("sms_body", "亲~我刚在沃·电影秀@电影客户端买好票了，" + ticketOrderFeed.playtime+ " " + ticketOrderFeed.cinemaname + "/" + ticketOrderFeed.moviename+"，不许迟到哦！");
        }else if (order != null) {
        	intent.putExtra("sms_body", "亲~我刚在沃·电影秀@电影客户端买好票了，" + order.openTime + " "+ order.cinemaName + "/" + order.movieName+"，不许迟到哦！");
        }
        
        intent.setType("vnd.android-dir/mms-sms");  
        startActivity(intent);  
	}

	/**
	 * Blank content only shows a toast and sends no request. The trade number comes from the order
	 * and falls back to the feed when the order's is empty.
	 */
	private void customBill() {
		String content=customCont.getText().toString();
		if(StringUtils.isBlank(content)){
			showToast("请输入定制内容");
			return;
		}
		String tradeNo="";
		if (order != null) {
			tradeNo = order.tradeNo;
		}
		if(ticketOrderFeed!=null && StringUtils.isEmpty(tradeNo)){
			tradeNo=ticketOrderFeed.tradeno;
		}
		// onStart shows a progress dialog. Its back-key handler dismisses the dialog but returns
		// false, so the key event is not consumed. onFinish dismisses the dialog and clears it,
		// and a successful post closes the panel.
		ApiTask.TaskListener printTicketOrderTasklisteners=new ApiTask.TaskListener(){
			@Override
			public void onStart() {
				proDialog=new ProgressDialog(OrderSuccessActivity.this);
				proDialog.setMessage(getString(R.string.loading));
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							if(proDialog!=null && proDialog.isShowing()){
								proDialog.dismiss();
							}
						}
						return false;
					}
					
				});
			}
			@Override
			public void onFinish() {
				if(proDialog!=null && proDialog.isShowing()){
					proDialog.dismiss();
					proDialog=null;
				}	
			}
			
			@Override
			public void onSuccess(Feed feed) {
				showToast("定制成功");
				setBillCustom(false);
			}
			
			@Override
			public void onError(String paramString) {
				showToast(paramString);	
			}
			
			@Override
			public void onFailure() {
				showToast("网络不稳定哦！");	
			}
			
		};
		ApiClient.printTicketOrderMsg(printTicketOrderTasklisteners, content, tradeNo);
		
	}

	/**
	 * Back with the custom panel open only closes the panel and consumes the key. Otherwise it
	 * calls backToMainActivity and still passes the key on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(customBillView.getVisibility()==View.VISIBLE){
				setBillCustom(false);
				return true;
			}
			backToMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public byte[] getData() {
		// With share entries there is no screenshot (null); otherwise the current window is
		// captured as PNG bytes.
		return activity11 ? null : generateScreenShot();
	}
	
	@Override
	public String getUrl() {
		return mCurretnShare != null ? mCurretnShare.link : "";
	}
	
	/**
	 * Returns a bitmap only when activity11 is set and the chosen share is one of the two
	 * bitmap-backed entries; every other case returns null.
	 */
	@Override
	public Bitmap getBitmap() {
		if(activity11){
			if(mCurretnShare == wxSessionShare){
				wxSessionBitmap = ImageParamUtils.parsePic(wxSessionBitmap);
				return wxSessionBitmap;
			}else if(mCurretnShare == wxTimeLineShare){
				wxTimeLineBitmap = ImageParamUtils.parsePic(wxTimeLineBitmap);
				return wxTimeLineBitmap;
			}
		}
		return null;
	}
	
	@Override
	public String getWXName() {
		// Without a chosen share, the movie name is used.
		return mCurretnShare != null ? mCurretnShare.title : moveName;
	}
	
	@Override
	public String getWXShareContent() {
		return mCurretnShare != null ? mCurretnShare.content : "";
	}
	
	@Override
	public String getShareImg() {
		return mCurretnShare != null ? mCurretnShare.logo : "";
	}

	@Override
	public String getShareContent() {
		return mCurretnShare != null ? mCurretnShare.content : "";
	}
	
	@Override
	public String getId() {
		// Returns null when there is no order.
		return order != null ? order.orderId : null;
	}

	@Override
	public String getName() {
		return mCurretnShare != null ? mCurretnShare.title : moveName;
	}

	@Override
	public String getScore() {
		return "";
	}

	@Override
	public String getExtra() {
		return "";
	}

	@Override
	public Feed getFeed() {
		return null;
	}
	
	@Override
	public String getShareSms() {
		if(activity11){
			return messageShare != null ? messageShare.content : "";
		}
		return order != null ? "亲~我刚在沃·电影秀@电影客户端买好票了，"
		+ order.openTime + " " + order.cinemaName + "/"
		+ order.movieName + "，不许迟到哦！" : "";
	}
	
	/**
	 * Reads the decor view's drawing cache and compresses it losslessly, since PNG ignores the
	 * quality value of 100.
	 */
	private byte[] generateScreenShot() {
		// generate share screen photo
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}
	
	@Override
	public void whichShare(int mode) {
		if(1 == mode){
			mCurretnShare = weiboShare;
		}else if(2 == mode){
			mCurretnShare = weiboShare;
		}else if(5 == mode){
			mCurretnShare = messageShare;
		}else if(3 == mode){
			mCurretnShare = wxSessionShare;
		}else if(4 == mode){
			mCurretnShare = wxTimeLineShare;
		}
	}
	
	/**
	 * Shared between OrderDetailTask and the activity. mOrder is written by the response callback
	 * and read in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private Order mOrder;
	/**
	 * Started from initData with an empty argument array. It loads the order detail off the UI
	 * thread and updates the custom-text button and the status row.
	 */
	class OrderDetailTask extends MyAsyncTask{
		/**
		 * Cleared for goods orders in queryOrderDetail; it selects the element name ("ticketOrder"
		 * or "goodsOrder") used to parse the response.
		 */
		private boolean isTicketOrder = true;
		@Override
		protected Object doInBackground(Object... params) {
			return queryOrderDetail((String[]) params);
		}
		@Override
		protected void onPreExecute() {
			// A dialog is created only when none is already held.
			if(mProgressDialog == null){
				mProgressDialog = ProgressDialog.show(OrderSuccessActivity.this, getString(R.string.load_title),
						getString(R.string.load_message));
			}
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		protected Integer queryOrderDetail(String... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("tradeNo", order.tradeNo);
			paramsMap.put("qrybank", "1");
			paramsMap.put("method", "com.calrevex.mobile.order.orderDetail");
			paramsMap.put("memberEncode", (String) getAppSession().get("memberEncode"));
			if(order.isGoodsOrder || "goods".equals(order.orderType)){
				isTicketOrder = false;
			}
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.ticketOrderDetailUrl, paramsMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream, int responseCode) {
								if(inputStream != null){
									mOrder = (Order) ModelXmlParser.parseObject(Order.class, Order.getParserPropertyMap(), 
											isTicketOrder ? "ticketOrder" : "goodsOrder", inputStream);
								}
							}
				}, 1);
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			// Errors from dismissing, such as a null dialog, are swallowed so the result is still
			// processed.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}catch (Exception e) {}
			switch (result) {
				case -2:
					return;
				case 1:
					// The status row needs a non-empty orderId. The custom-text button also needs
					// definePaper "1" and an order that is not a goods order.
					if(mOrder != null && StringUtils.isNotEmpty(mOrder.orderId) ){
						if(mOrder.definePaper != null && "1".equals(mOrder.definePaper) && !order.isGoodsOrder && !"goods".equals(order.orderType)){
							btnCustombills.setVisibility(View.VISIBLE);
							divideline.setVisibility(View.VISIBLE);
						}
						updateStatus(mOrder.status);
					}
					break;
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * "new" gets the unpaid label in one colour. "success", "refund" and any other value get their
	 * labels in a second colour, with unmatched values shown as paid.
	 */
	private void updateStatus(String status){
		llstatus.setVisibility(View.VISIBLE);
		if(PAY_STATUS_NEW.equals(status)){
			this.status.setText(Html.fromHtml("<font color='#d23900'>" + getString(R.string.more_order_unpay)));
		}else if(PAY_STATUS_SUCCESS.equals(status)){
			this.status.setText(Html.fromHtml("<font color='#10a30c'>" + getString(R.string.more_order_paysuccess)));
		}else if(PAY_STATUS_REFUND.equals(status)){
			this.status.setText(Html.fromHtml("<font color='#10a30c'>" + getString(R.string.more_order_payrefund)));
		}else {
			this.status.setText(Html.fromHtml("<font color='#10a30c'>" + getString(R.string.more_order_paid)));
		}
	}
	
	/**
	 * Only a success carrying a non-empty share list changes anything. Empty lists, errors and
	 * failures leave the default layout and activity11 false.
	 */
	private void checkActivity11(String tradeNo){
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onSuccess(Feed feed) {
				if(feed != null && feed instanceof OrderShareFeed){
					OrderShareFeed mOrderShareFeed = (OrderShareFeed) feed;
					// Switches to the share layout by showing the share area and button and hiding
					// the divider, SMS button and success title.
					if(mOrderShareFeed != null && mOrderShareFeed.orderShares != null && mOrderShareFeed.orderShares.size() > 0){
						activity11 = true;
						share11View.setVisibility(View.VISIBLE);
						share11Btn.setVisibility(View.VISIBLE);
						divideline.setVisibility(View.GONE);
						btnSendMessage.setVisibility(View.GONE);
						successtitle.setVisibility(View.GONE);
						// For a repeated msgtype the last entry wins, and unrecognised msgtypes
						// are ignored. Logos are loaded only for the two bitmap-backed types.
						for(OrderShare data : mOrderShareFeed.orderShares){
							if("weibo".equals(data.msgtype)){
								weiboShare = data;
							}else if("wxscenetimeline".equals(data.msgtype)){
								wxTimeLineShare = data;
								wxTimeLineBitmap = imgLoader.getBitmap(OrderSuccessActivity.this, wxTimeLineShare.logo);
							}else if("wxscenesession".equals(data.msgtype)){
								wxSessionShare = data;
								wxSessionBitmap = imgLoader.getBitmap(OrderSuccessActivity.this, wxSessionShare.logo);
							}else if("message".equals(data.msgtype)){
								messageShare = data;
							}
						}
					}
				}
			}
			@Override
			public void onError(String paramString) {}
			@Override
			public void onFailure() {}
		};
		ApiClient.shareOrder(taskListener, tradeNo, (String) CalrevexApp.session.get("memberEncode"));
	}
	
}
