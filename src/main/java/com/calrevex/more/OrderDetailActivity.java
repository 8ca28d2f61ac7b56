/*
 * Shows one order fetched from the server, signing the user in first when needed. OrderDetailTask
 * requests the order by trade number and parses it into mOrder, and doShowOrderStatusDetail then
 * fills the views according to the order's type and payment status. Tapping the pickup-machine row
 * chains TicketHelpTask, which fills helperFeed, into MachineSpanTask, which renders that feed's
 * HTML into the machine overlay that the back key later hides. The tasks talk through the
 * activity's fields: their background callbacks write the feeds and their onPostExecute reads
 * them, while one shared mProgressDialog is created, reused and nulled across tasks.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.CinemaDetailCache;
import com.calrevex.cinema.CinemaMapsActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.CinemaDetailFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.SeatInfoFeed;
import com.calrevex.xml.model.TicketHelperFeed;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.AutoLogin;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.ModelXmlParser;
import unnamed.OrderDetailImageGetter;

/**
 * 订单详细
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key; its value is sent unchanged as the tradeNo request parameter.
	 */
	public static final String ORDER_ID = "orderid" ;
	/**
	 * Intent extra key; only the value "goods" makes the response parse as a goods order, and
	 * anything else, including a missing extra, parses as a ticket order.
	 */
	public static final String ORDER_TYPE = "ordertype" ;
	/**
	 * Order status values compared in doShowOrderStatusDetail: "new" shows the pay buttons and
	 * prefetches seats, "success" and "refund" show the full details, and any other status,
	 * including null, takes the paid branch.
	 */
	private static final String PAY_STATUS_NEW = "new" ;//支付状态：未支付
	private static final String PAY_STATUS_SUCCESS = "success" ;//支付成功
	private static final String PAY_STATUS_PAID = "paid" ;
	private static final String PAY_STATUS_REFUND = "refund" ;//退款
	/**
	 * Matched in onActivityResult; the detail request is retried only if LoginActivity returns
	 * result code 10.
	 */
	private final int LOGIN_REQUEST_CODE = 1;

	private String orderId;
	private String orderType;
	/**
	 * Written by TicketHelpTask's response callback, then read in its onPostExecute and by
	 * MachineSpanTask.
	 */
	private TicketHelperFeed helperFeed;
	/**
	 * Built off the main thread by MachineSpanTask and set on machineContent in its onPostExecute.
	 */
	private Spanned machineSpan;
	private String cinemaId;
	/**
	 * Set by OrderDetailTask's response callback; it stays null when the stream is null or parsing
	 * yields nothing, and the task treats null as a failure.
	 */
	private Order mOrder;

	/**
	 * Shared by every task and the back key; null means no dialog exists, so the next showDialog
	 * or OrderDetailTask creates a new one.
	 */
	private ProgressDialog mProgressDialog;

	//头部
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	//导引
	private LinearLayout machinePositionLayout;
	private TextView machineContent;
	private LinearLayout orderDetailLayout;
	//订单详细
	private ImageLoader imageLoader;
	private ImageView imgOrderLogo;
	private RelativeLayout rlOrderLogo;
	private TextView tvOrderMovieName;
	private TextView tvOrderCinemaName;
	private TextView tvOrderDateTime;
	private TextView tvOrderTimeLeft;
	private TextView tvOrderSeatInfo;
	private TextView tvOrderGoodsInfo;
	private TextView tvOrderTrafficInfo;
	private TextView tvOrderAddressInfo;
	private TextView tvOrderTicketMsg;
	private TextView tvOrderOrderNumber;
	private TextView tvOrderAddTime;
	private TextView tvOrderStatus;
	private RelativeLayout rlPosPosition;
	private RelativeLayout rlOrderGoods;
	private RelativeLayout rlOrderTraffic;
	private RelativeLayout rlOrderAddress;
	private RelativeLayout rlOrderTicketSMS;
	private RelativeLayout rlOrderID;
	private RelativeLayout rlOrderAddTime;
	private RelativeLayout rlOrderStatus;
	private LinearLayout more_order_btn_ll;
	private RelativeLayout rlOrderSeatInfo;
	/**
	 * Written by CinemaDetailTask's response callback and cached per cinema in its onPostExecute.
	 */
	CinemaDetailFeed cinemaDetailFeed;
	//取票机位置内容中的图片加载
	Html.ImageGetter imageGetter = new OrderDetailImageGetter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		findViews();//加载布局元素
		initViews();//初始化视图
		// Runs last because the order request fills the views that findViews looked up above.
		initData();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		machineContent = (TextView) findViewById(R.id.ticket_machine_position_text);
		machinePositionLayout = (LinearLayout) findViewById(R.id.ticket_machine_position_layout);
		orderDetailLayout = (LinearLayout) findViewById(R.id.llOrderItemDetail);
		findOrderDetailLayout();
	}

	//订单
	private void findOrderDetailLayout() {
		imgOrderLogo = (ImageView) findViewById(R.id.imgOrderLogo);
		rlOrderLogo = (RelativeLayout)findViewById(R.id.rlOrderLogo);
		tvOrderMovieName = (TextView) findViewById(R.id.tvOrderMovieName);
		tvOrderCinemaName = (TextView) findViewById(R.id.tvOrderCinemaName);
		tvOrderDateTime = (TextView) findViewById(R.id.tvOrderMpiDateTime);
		tvOrderTimeLeft = (TextView) findViewById(R.id.tvOrderMpiTimeLeft);
		tvOrderSeatInfo = (TextView) findViewById(R.id.tvOrderSeatInfo1);
		tvOrderGoodsInfo = (TextView) findViewById(R.id.tvOrderGoodsInfo1);
		tvOrderTrafficInfo = (TextView) findViewById(R.id.tvOrderTrafficInfo1);
		tvOrderAddressInfo = (TextView) findViewById(R.id.tvOrderAddressInfo1);
		tvOrderTicketMsg = (TextView) findViewById(R.id.tvOrderTicketSMSInfo1);
		tvOrderOrderNumber = (TextView) findViewById(R.id.tvOrderIDInfo1);
		tvOrderAddTime = (TextView) findViewById(R.id.tvOrderAddTimeInfo1);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatusInfo1);
		rlPosPosition = (RelativeLayout) findViewById(R.id.rlOrderPosPosition);
		rlOrderGoods = (RelativeLayout) findViewById(R.id.rlOrderGoods);
		rlOrderTraffic = (RelativeLayout) findViewById(R.id.rlOrderTraffic);
		rlOrderAddress = (RelativeLayout) findViewById(R.id.rlOrderAddress);
		rlOrderTicketSMS = (RelativeLayout) findViewById(R.id.rlOrderTicketSMS);
		rlOrderID = (RelativeLayout) findViewById(R.id.rlOrderID);
		rlOrderAddTime = (RelativeLayout) findViewById(R.id.rlOrderAddTime);
		rlOrderStatus = (RelativeLayout) findViewById(R.id.rlOrderStatus);
		more_order_btn_ll = (LinearLayout) findViewById(R.id.more_order_btn_ll);
		rlOrderSeatInfo = (RelativeLayout) findViewById(R.id.rlOrderSeatInfo);
	}
    

	private void initData() {
		// Either extra may be null; a null orderType is treated as a ticket order by
		// OrderDetailTask.
		orderId = getIntent().getStringExtra(ORDER_ID);
		orderType = getIntent().getStringExtra(ORDER_TYPE);
		if(isLogin()) {
			new OrderDetailTask().execute(new String[0]);
		}else {
			//未登录时先尝试自动登录，失败则跳转到登录界面
			AutoLogin.LoginCallback callback = new AutoLogin.LoginCallback()  {
				@Override
				public void onLoginFinished(boolean bLogined) {
					if(bLogined) {
						new OrderDetailTask().execute(new String[0]);
					} else {
						OrderDetailActivity.this.startActivityForResult(new Intent(OrderDetailActivity.this, LoginActivity.class), LOGIN_REQUEST_CODE);
					}
				}
			};
			// AutoLogin runs on its own thread so the login attempt does not block onCreate.
			new Thread(new AutoLogin(this, callback)).start();
		}
	}

	private void initViews() {
		// Both header buttons are hidden, so leaving the screen or closing the overlay goes
		// through onKeyDown.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_account_manager_order);
		nextBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent event) {
		return super.onKeyUp(i, event);
	}
    
	/*
	 * 展现订单详细信息
	 */
	private void doShowOrderStatusDetail(final Order order){
		// The detail layout is shown and the machine overlay hidden before any field is filled, so
		// a reload always starts from the detail view.
		orderDetailLayout.setVisibility(View.VISIBLE);
		machinePositionLayout.setVisibility(View.GONE);
		//加载logo
		imgOrderLogo.setImageBitmap(null);
		if(StringUtils.isNotEmpty(order.getMovielogo())) {
			imgOrderLogo.setTag(order.getMovielogo());
			imageLoader.display(order.getMovielogo(), this, imgOrderLogo);
		}else{
			rlOrderLogo.setVisibility(View.GONE);
		}

		// This is the server's order type from the parsed order, which shadows the intent-supplied
		// orderType field.
		String orderType = order.orderType;
		// Without a type the screen closes and returns before any other view is touched.
		if(StringUtils.isEmpty(orderType)){
			showToast("订单有误");
			finish();
			return;
		}
		if(orderType.equals("ticket")){
			// Brackets are added only when the name lacks the opening one: "Avatar" becomes
			// "《Avatar》", while "《Avatar》" is kept as is.
			if(order.movieName.startsWith("《")){
				tvOrderMovieName.setText(order.movieName);
			}else{
				tvOrderMovieName.setText("《" + order.movieName + "》");
			}
			tvOrderCinemaName.setText(order.cinemaName);
			Calendar cal;
			// openTime is parsed only to find its weekday, which is then appended in parentheses;
			// a Friday showing gives openTime followed by " (周五)", and a parse failure shows
			// openTime alone.
			try{ //yyyy-MM-dd hh:mm:ss
				cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Date d = sdf.parse(order.openTime);
				cal.setTime(d);
				int weekday = cal.get(Calendar.DAY_OF_WEEK);
				String weekStr = "";
				switch (weekday) {
					case Calendar.SUNDAY: weekStr = "周日";
										  break;
					case Calendar.MONDAY: weekStr = "周一"; 
										  break;
					case Calendar.TUESDAY: weekStr = "周二";
										   break;
					case Calendar.WEDNESDAY: weekStr = "周三"; 
											 break;
					case Calendar.THURSDAY: weekStr = "周四";
						 				    break;
					case Calendar.FRIDAY: weekStr = "周五"; 
										  break;
					case Calendar.SATURDAY: weekStr = "周六"; 
											break;
					default:
						break;
				}
				tvOrderDateTime.setText(order.openTime + " (" + weekStr + ")");		
			}catch(Exception e){
				tvOrderDateTime.setText(order.openTime);
			}
			// A blank countdown hides the row rather than showing an empty label.
			String timeLeft = TimeHelper.CountTimeLeft(order.openTime);
			if(StringUtils.isNotBlank(timeLeft)) tvOrderTimeLeft.setText("距离放映：" + timeLeft);
			else tvOrderTimeLeft.setVisibility(View.GONE);

			rlOrderSeatInfo.setVisibility(View.VISIBLE);
			tvOrderSeatInfo.setText(order.seat);
			if(StringUtils.isNotBlank(order.unitprice) && StringUtils.isNotBlank(order.quantity) && StringUtils.isNotBlank(order.goodsname)){
				// unitprice and quantity must be numbers (a decimal price is allowed); any other
				// non-numeric text throws NumberFormatException out of this method. Example:
				// unitprice "25", quantity "2" shows "name*2份 50元".
				tvOrderGoodsInfo.setText(order.goodsname + "*" + order.quantity + "份 " +  order.goodsTotal() +"元");
			}else{
				rlOrderGoods.setVisibility(View.GONE);
			}

			if(StringUtils.isNotEmpty(order.linename)){
				tvOrderTrafficInfo.setText(order.linename + "(" + order.stationname + order.exitnumber + ")");
			}else if(StringUtils.isNotEmpty(order.transport)){
				tvOrderTrafficInfo.setText(order.transport);
			}else{
				rlOrderTraffic.setVisibility(View.GONE);
			}

			if(StringUtils.isNotEmpty(order.address)){
				tvOrderAddressInfo.setText(order.address);
				//影院地址跳转到地图
				rlOrderAddress.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 打开地址
						try {
							doOpenMapAddress(order.cinemaName,order.address,Double.valueOf(order.pointx), Double.valueOf(order.pointy));
						} catch (Exception e) {
							showToast("影院坐标信息不全，无法找到影院地址");
						}
					}
				});
				
			}else{
				rlOrderAddress.setVisibility(View.GONE);
			}

			String passmsg = order.passmsg;//设置取票短信一些字段的颜色，包括满8位数字
			// If the message contains an 8-digit number, it is wrapped in an orange font tag and
			// the text after it goes through execStringFor8bit. For example, "code 12345678 at
			// desk" becomes "code " + <font color='#e36a35'>12345678</font> + the processed " at
			// desk".
			String num = StringUtils.get8bitNumberInString(passmsg);
			if(StringUtils.isNotEmpty(num)){
				// The -1 limit keeps a trailing empty piece, so index 1 exists even when the
				// number ends the message.
				String postion = passmsg.split(num, -1)[0];
				String end = passmsg.split(num, -1)[1];
				String color = "<font color='#e36a35'>"+num+"</font>";
				end = StringUtils.execStringFor8bit(end);
				passmsg = postion + color +end;
			}

			if(StringUtils.isNotEmpty(passmsg)){
				// fromHtml turns the inserted font tag into colored text.
				tvOrderTicketMsg.setText(Html.fromHtml(passmsg));
			}else{
				tvOrderTicketMsg.setText("无内容");
			}

			tvOrderOrderNumber.setText(order.tradeNo);
			tvOrderAddTime.setText(order.addTime);
		}else if(orderType.equals("goods")){
			// Goods orders reuse the movie and cinema rows for the goods name and the quantity.
			tvOrderMovieName.setText(order.goodsname);
			tvOrderCinemaName.setText("数量:" + order.quantity);
			tvOrderTimeLeft.setText("金额:<font color='#e36a35'>" + order.unitprice + "</font>");

			String timeLeft = TimeHelper.CountTimeLeft(order.openTime);
			if(StringUtils.isNotBlank(timeLeft)) tvOrderTimeLeft.setText("距离放映：" + timeLeft.toString());
			else tvOrderTimeLeft.setVisibility(View.GONE);

			if(StringUtils.isNotEmpty(order.linename)){
				tvOrderTrafficInfo.setText(order.linename + "(" + order.stationname + order.exitnumber + ")");
			}else if(StringUtils.isNotEmpty(order.transport)){
				tvOrderTrafficInfo.setText(order.transport);
			}else{
				rlOrderTraffic.setVisibility(View.GONE);
			}

			// Goods orders have no seats, so this row is hidden.
			rlOrderSeatInfo.setVisibility(View.GONE);

			if(StringUtils.isNotEmpty(order.address)){
				tvOrderAddressInfo.setText(order.address);
				//影院地址跳转到地图
				rlOrderAddress.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 打开地址
						try {
							doOpenMapAddress(order.cinemaName,order.address,Double.valueOf(order.pointx), Double.valueOf(order.pointy));
						} catch (Exception e) {
							showToast("影院坐标信息不全，无法找到影院地址");
						}
					}
				});
				
			}else{
				rlOrderAddress.setVisibility(View.GONE);
			}

			String passmsg = order.passmsg;
			// Unlike the ticket branch, the number search runs only on non-blank text.
			if(StringUtils.isNotBlank(passmsg)){
				String num = StringUtils.get8bitNumberInString(passmsg);
				if(StringUtils.isNotEmpty(num)){
					String postion = passmsg.split(num, -1)[0];
					String end = passmsg.split(num, -1)[1];
					String color = "<font color='#e36a35'>"+num+"</font>";
					end = StringUtils.execStringFor8bit(end);
					passmsg = postion + color +end;
				}
				tvOrderTicketMsg.setText(Html.fromHtml(passmsg));
			}else{
				tvOrderTicketMsg.setText("无内容");
			}

			tvOrderOrderNumber.setText(order.tradeNo);
			tvOrderAddTime.setText(order.addTime);
		}else{
			showToast("无法解析的订单");
			finish();
		}


		// The SMS row is hidden by default and shown again only for success or refund orders that
		// have a pickup message.
		rlOrderTicketSMS.setVisibility(View.GONE);
		if(PAY_STATUS_NEW.equals(order.status)){//未支付
			//如果是新增加的订单，获取最新的座位信息供后面使用
			doGetSeatInfo(order);
			tvOrderStatus.setText(Html.fromHtml("<font color='#d23900'>" +
							getString(R.string.more_order_unpay)));
			more_order_btn_ll.setVisibility(View.VISIBLE);
			rlOrderTraffic.setVisibility(View.GONE);
			rlOrderID.setVisibility(View.VISIBLE);
			rlOrderAddTime.setVisibility(View.VISIBLE);
			rlOrderStatus.setVisibility(View.VISIBLE);
			rlPosPosition.setVisibility(View.GONE);
		}else if(PAY_STATUS_SUCCESS.equals(order.status) || PAY_STATUS_REFUND.equals(order.status)){//支付成功
			//显示详细信息
			if(PAY_STATUS_REFUND.equals(order.status)){//退款
				tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>" +
						             getString(R.string.more_order_payrefund)));
			}else{
				tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>" +
						             getString(R.string.more_order_paysuccess)));
			}
			more_order_btn_ll.setVisibility(View.GONE);

			if(StringUtils.isNotEmpty(order.passmsg)){
				rlOrderTicketSMS.setVisibility(View.VISIBLE);
			}
			rlOrderTraffic.setVisibility(View.VISIBLE);
			rlOrderAddTime.setVisibility(View.VISIBLE);
			rlOrderStatus.setVisibility(View.VISIBLE);
			rlPosPosition.setVisibility(View.VISIBLE);
			rlOrderID.setVisibility(View.VISIBLE);
		}else{
			// Every other status, including "paid" and null, hides the ID, time, status and
			// position rows.
			tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>" +
			             getString(R.string.more_order_paid)));
			more_order_btn_ll.setVisibility(View.GONE);
			rlOrderID.setVisibility(View.GONE);
			rlOrderAddTime.setVisibility(View.GONE);
			rlOrderStatus.setVisibility(View.GONE);
			rlPosPosition.setVisibility(View.GONE);
		}
		// Without a diaryid, the position row stays hidden whatever the status branch chose.
		if(StringUtils.isEmpty(order.diaryid)){
			rlPosPosition.setVisibility(View.GONE);
		}
		rlPosPosition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// diaryid is read again on each tap, and TicketHelpTask starts only when it is
				// non-empty.
				String diaryid = order.diaryid;
				if(StringUtils.isNotEmpty(diaryid)){
					new TicketHelpTask().execute(new String[]{diaryid});
				}
			}
		});
	}



	@Override
	protected void reDo(int requestCode) {
		switch(requestCode) {
		
		}
	}
    
	/**
	 * Fetches the cinema detail, whose diaryid then chains into TicketHelpTask.
	 */
	protected void doGetCinemaPosPosition() {
		new CinemaDetailTask().execute(new String[]{cinemaId});
	}
	private void showDialog() {
		// An existing dialog is reshown if hidden; otherwise a new one is created whose back-key
		// release dismisses it and clears the field, so the next call builds a fresh dialog.
		if(mProgressDialog != null){
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		}else{
			mProgressDialog = ProgressDialog.show(this, getString(R.string.load_title), getString(R.string.load_message));
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
						if(mProgressDialog != null) {
							mProgressDialog .dismiss();
							mProgressDialog = null;
						}
					}
					// Returning false leaves the key to the dialog's default handling after the
					// dismissal.
					return false;
				}
			});
		}
	}
	
	
	private void closeDialog(){
		// The reference is kept, so showDialog can reshow the same dialog later.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	private void putCacheCinemaDetail(CinemaDetailFeed feed, String cinemaid){
		//缓存最后一次查询的影院信息
		CinemaDetailCache cinemaDetailCache = ((CinemaDetailCache)getAppSession().get(CalrevexApp.cinemaDetailActivity)) ;
		if(cinemaDetailCache == null) cinemaDetailCache = new CinemaDetailCache() ;
		cinemaDetailCache.cinemaDetailMap.put(cinemaid, feed) ;
		getAppSession().put(CalrevexApp.cinemaDetailActivity, cinemaDetailCache) ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case LOGIN_REQUEST_CODE :
			// Only result code 10 retries the request; any other result, including a cancelled
			// login, closes this screen.
			if(resultCode == 10) {
				new OrderDetailTask().execute(new String[0]);
			}else {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { /*返回键：关闭进度框；取票机位置正在显示时将其隐藏*/
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mProgressDialog!=null){
				try{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}catch (Exception e)  {
					
				}
			}
			// While the machine overlay is visible, the key only hides it and restores the title,
			// and returning true keeps the activity open; otherwise the default handling applies.
			if(machinePositionLayout.getVisibility() == View.VISIBLE) {
				topTitle.setText(R.string.more_account_manager_order);
				machinePositionLayout.setVisibility(View.GONE);
				topTitle.setText(R.string.more_account_manager_order);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
	public void doGetSeatInfo(final Order order) {
		// Nothing is requested for a null order, an order without mpid, or when a feed is already
		// cached, so an existing app.seatInfoFeed is never replaced here.
		if(order == null || app.seatInfoFeed != null || StringUtils.isEmpty(order.mpid)){
			return;
		}
		ApiTask.TaskListener listner = new ApiTask.TaskListener() {

			@Override
			public void onSuccess(Feed result) {
				try{
				   // A result of another type fails the cast, and the exception is swallowed,
				   // leaving the field unchanged.
				   app.seatInfoFeed = (SeatInfoFeed) result;
				}catch (Exception e) {
					
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure() {
				
			}
			
			@Override
			public void onError(String errorMsg) {
				
			}
			
		};
		// The encoded member token saved in the session identifies the user to the seat request.
		String member = (String)getAppSession().get("memberEncode");
		ApiRequests.fetchSeatDetail(listner, order.mpid, member);
		
	}
    
	@Override
	public void onClick(View v) {
        // No view id is matched, so any click routed here is ignored.
        switch (v.getId()){
		default:
			break;
		}
	}
	
	/**
	 * Opens the map screen with the cinema name, address and both coordinates as extras; the
	 * coordinates are passed under the keys "pointX" and "pointY".
	 */
	private void doOpenMapAddress(String cinemaName,String cinemaAddress,double dpointX ,double dpointY) {
		Utils.Log(TAG, "打开地图，影院地址  X:" + dpointX + " Y:" + dpointY);
		Intent intent = new Intent(OrderDetailActivity.this, CinemaMapsActivity.class);
		intent.putExtra("cinemaName", cinemaName);
		intent.putExtra("address", cinemaAddress);
		intent.putExtra("pointX", dpointX);
		intent.putExtra("pointY", dpointY);
		startActivity(intent);
	}
    
	
	
	/**
	 * Fetches the detail of the cinema given by the first argument; on success it caches the feed
	 * and starts TicketHelpTask with the cinema's diaryid.
	 */
	class CinemaDetailTask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {		
			// The arguments are cast to String[], so the task must be started with a String array,
			// as doGetCinemaPosPosition does.
			return loadCinemaDetail((String[])arg0);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		protected Integer loadCinemaDetail(String... params) {
			try {
				HashMap<String, String> prop = new HashMap<String, String>();
				prop.put("key", "your_app_key");
				// encryptCode is the MD5 of the key and secret joined together.
				prop.put("encryptCode", StringUtils.md5("your_app_key" + "your_app_secret"));
				prop.put("memberEncode",(String)getAppSession().get("memberEncode"));
				prop.put("cinemaid", params[0]);
				prop.put("citycode", (String)getAppSession().get("city_code"));
				prop.put("method", "com.calrevex.mobile.cinema.cinemaDetail");
				prop.put("version", "1.0");
				prop.put("appVersion", (String)getAppSession().get("version"));
				prop = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(prop);
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, prop, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int len) {
						if( is != null ){
							//解析XML
							FeedParser parser = new FeedParser();
							cinemaDetailFeed = (CinemaDetailFeed)parser.parseFeed(11, is);
						}
					}
				}, 1);
				// A null stream or a failed parse leaves the feed null, and this is turned into an
				// IOException so the method returns -2.
				if(cinemaDetailFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissWaitingDialog();
			if(result==-2){
				showDialog(-3);
			}else if(result==1){
				//缓存影院详情
				putCacheCinemaDetail(cinemaDetailFeed, cinemaId) ;
				String diaryId = cinemaDetailFeed.getCinemaDetail().diaryid ;
				if(StringUtils.isNotEmpty(diaryId)){
					new TicketHelpTask().execute(new String[]{diaryId});
				}
			}
		}
	}
	

	
	/**
	 * Fetches pickup-help content for a diaryid. On success the progress dialog stays open for
	 * MachineSpanTask, whose showDialog reuses it and whose onPostExecute closes it.
	 */
	class TicketHelpTask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return requestTicketHelp((String[])arg0);
		}
		
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			super.onPreExecute();
			showDialog();
		}
		
		protected Integer requestTicketHelp(String... params) {
			
			try {
				HashMap<String, String> prop = new HashMap<String, String>();
				prop.put("key", "your_app_key");
				prop.put("encryptCode",StringUtils.md5("your_app_key" + "your_app_secret"));
				prop.put("diaryid", params[0]);
				prop.put("version", "1.0");
				prop.put("method", "com.calrevex.mobile.cinema.ticketHelp");
				prop = (HashMap<String, String>)CommHttpClientUtil.ParserParamsAPI2(prop);
				
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketHelpUrl, prop, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int len) {
						if(is != null){
							//解析XML
							FeedParser parser = new FeedParser();
							helperFeed = (TicketHelperFeed)parser.parseFeed(36, is);
						}
					}
				}, 1);
				// The feed is null when no stream arrived or parsing failed, and that maps to the
				// -2 failure result.
				if(helperFeed == null) {
					throw new IOException();
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if(result==-2){
				closeDialog();
				showDialog(-3);
			}else if(result==1){
				if(OrderDetailActivity.this == null) {
					closeDialog();
					return;
				}
				/*加载成功后，有错误信息则提示，否则解析并显示取票机位置*/
				if(StringUtils.isNotBlank(helperFeed.error)){
					closeDialog();
					showErrorDialog(OrderDetailActivity.this, helperFeed.error);
				}else{
					// The overlay and its title are shown at once, while the content is still
					// being converted in MachineSpanTask.
					new MachineSpanTask().execute(new String[0]);
					machinePositionLayout.setVisibility(View.VISIBLE);
					topTitle.setText("取票机位置");
				}
			}
		}
	}
	
	/**
	 * Converts helperFeed.content from HTML into a Spanned in the background, so any image loading
	 * by imageGetter stays off the main thread.
	 */
	class MachineSpanTask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return parseMachineContent((String[])arg0);
		}
		
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			super.onPreExecute();
			showDialog();
		}

		protected Integer parseMachineContent(String... params) {
			Integer result = 1;
			// A null result or any exception during conversion yields -2, which onPostExecute
			// reports with the dialog id -3.
			try{
				machineSpan =  Html.fromHtml(helperFeed.content, imageGetter, null);
				if(machineSpan == null){
					return -2;
				}
			}catch (Exception e) { 
				result = -2;
			}
			return result;
		}
		
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			closeDialog();
			if(OrderDetailActivity.this == null) return;
			if(result == -2){
				showDialog(-3);
			}else{
				// If setting the text fails, a toast is shown, the overlay is hidden and the order
				// title is restored.
				try{
					machineContent.setText(machineSpan);
					machinePositionLayout.setVisibility(View.VISIBLE);
					topTitle.setText("取票机位置");
				}catch (Exception e) {
					showToast("解析错误");
					machinePositionLayout.setVisibility(View.GONE);
					topTitle.setText(R.string.more_account_manager_order);
				}
			}
		}
	}

	/**
	 * Requests the order named by orderId; the intent's type chooses which root element of the
	 * response is parsed into mOrder.
	 */
	class OrderDetailTask extends MyAsyncTask {

		private boolean isTicketOrder = true;

		@Override
		protected Object doInBackground(Object... arg0) {
			return requestOrderDetail((String[])arg0);
		}
		
		@Override
		protected void onPreExecute() {
			// A dialog is created only when none exists, so one left over from another task is
			// reused.
			if(mProgressDialog == null)
				mProgressDialog = ProgressDialog.show(OrderDetailActivity.this, getString(R.string.load_title),getString(R.string.load_message));
			super.onPreExecute();
		}
			
		protected Integer requestOrderDetail(String... params) {
			try {

				HashMap<String, String> prop = new HashMap<String, String>();
				prop.put("tradeNo", orderId);
				prop.put("method", "com.calrevex.mobile.order.orderDetail");
				prop.put("memberEncode", (String)getAppSession().get("memberEncode"));
				// At this point orderType is the activity field from the intent, not the server's
				// order type.
				if(StringUtils.isNotBlank(orderType) && orderType.equals("goods")){
					  isTicketOrder = false;
				}
				prop = (HashMap<String, String>)CommHttpClientUtil.ParserParamsAPI2(prop);
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, prop, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int len) {
						if(is != null){
							// The response is parsed from the "ticketOrder" or "goodsOrder"
							// element into an Order, using the property map supplied by Order.
							mOrder = (Order) ModelXmlParser.parseObject(Order.class, Order.getParserPropertyMap(), isTicketOrder ? "ticketOrder" : "goodsOrder", is);
						}
					}
				}, 1);
				if(mOrder == null) {
					throw new IOException();
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			// The back key may already have dismissed the dialog and set it to null; the resulting
			// exception is caught so this cleanup cannot crash.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {  }
			if(result == 1){
				// An order without orderId, or a -2 result, leaves the screen without details and
				// shows no message.
				if(mOrder != null && StringUtils.isNotEmpty(mOrder.orderId)) {
					doShowOrderStatusDetail(mOrder);
				}
				super.onPostExecute(result);
			}
		}
		
	}
	
}
