/*
 * Shows the signed-in member's ticket and goods orders, either as a detail panel for one order or
 * as a paged list, and runs the server calls behind both views. On start the member is logged in,
 * directly or through AutoLogin and then LoginActivity. OrderListTask then fetches the first page,
 * and its first non-empty result hands one order to OrderDetailTask, whose result
 * doShowOrderStatusDetail renders. The scroll listener, deleteOrder and OrderListTask share from,
 * orderCount, allOrderList and freshLoading to keep paging in step, while SHOW_STATE records which
 * view is up and steers both the detail layout and Back handling. From the detail panel the member
 * can pay, cancel, share by SMS, open a map, or follow TicketHelperTask into MachinePositionTask
 * to read the rendered ticket-machine instructions. Most tasks and deleteOrder share the single
 * mProgressDialog field, so each one's dismiss logic depends on which task created the dialog.
 */
package com.calrevex.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.CinemaDetailCache;
import com.calrevex.cinema.CinemaMapsActivity;
import com.calrevex.cinema.SMSDetailActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MapUtils;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.AutoLogin;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.ModelXmlParser;
import unnamed.MoreOrderImageGetter;

public class MoreOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key; when the launching intent carries a trade number, the first load opens
	 * that order in the SHOW_STATE_CHOOSE_SINGLE state and Back then leaves the activity instead
	 * of returning to the list.
	 */
	public static final String ORDER_TRADE_NO = "trade_no";
	/**
	 * Request code used when LoginActivity is started after a failed auto-login; onActivityResult
	 * matches on it.
	 */
	private final int LOGIN_REQUEST_CODE = 1;
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private ListView orderLV;
	private ProgressDialog mProgressDialog;
	/**
	 * Member token sent with every order request; it is re-read from the app session in onResume
	 * and after each login so later requests use the current member.
	 */
	private String memberEncode;
	/**
	 * Status values compared with Order.status; any status other than new, success or refund falls
	 * through to the branch that shows the "paid" label.
	 */
	private static final String PAY_STATUS_NEW = "new";
	private static final String PAY_STATUS_PAID = "paid";
	private static final String PAY_STATUS_SUCCESS = "success";
	private static final String PAY_STATUS_REFUND = "refund";
    /**
     * Page returned by the latest OrderListTask; it is set to null before each request, so null
     * after the request means nothing was parsed.
     */
    private ArrayList<Order> orderList;
    /**
     * Cumulative list behind the adapter and the click handlers: replaced when a load starts at
     * offset 0, appended to for later pages.
     */
    private ArrayList<Order> allOrderList;
    /**
     * Result of the cancel request; handleCancelResult reads its error text when the server
     * reports one.
     */
    private Feed feed;
    private int selection;

    /**
     * Offset of the next page request; reset to 0 on a reload or after a cancel.
     */
    private Integer from = 0;
    /**
     * Number of rows currently in the list, kept in step by onScroll and by OrderListTask after
     * each load.
     */
    private Integer orderCount = 0;
    /**
     * Page size of 10 used by every list request.
     */
    private static final Integer maxnum = 10;

	private TextView orderMoreTv;

	private LinearLayout more_order_btn_ll;

	
	private LinearLayout machinePositionLayout;
	private TextView machineContent;
	private TicketHelperFeed helperFeed;
	/**
	 * Resolves img tags while the ticket-helper HTML is turned into machineSpan.
	 */
	Html.ImageGetter imageGetter = new MoreOrderImageGetter(this);
	private Spanned machineSpan;
	/**
	 * SHOW_STATE_LIST_SINGLE is the detail opened automatically on first entry, the only state
	 * that shows the "check all" button.
	 */
	private int SHOW_STATE_LIST_SINGLE = 1;
	/**
	 * SHOW_STATE_LIST_ALL is the full order list; in this state Back is passed to the superclass.
	 */
	private int SHOW_STATE_LIST_ALL = 2;
	/**
	 * SHOW_STATE_CHOOSE_SINGLE is a detail opened from the list or through the trade-number extra.
	 */
	private int SHOW_STATE_CHOOSE_SINGLE = 3;
	/**
	 * The initial value is replaced by SHOW_STATE_LIST_SINGLE in onCreate before any view is
	 * shown.
	 */
	private int SHOW_STATE = SHOW_STATE_LIST_ALL;
	/**
	 * Filled from a background thread by CinemaDetailTask and read in its onPostExecute.
	 */
	CinemaDetailFeed cinemaDetail;
	private String cinemaId;
	private LinearLayout orderDetailLayout;
	private ImageView imgOrderLogo;
	private RelativeLayout rlOrderLogo;
	private RelativeLayout rlOrderAddress;
	private TextView tvOrderCinemaName;
	private TextView tvOrderMovieName;
	private TextView tvOrderDateTime;
	private TextView tvOrderTimeLeft;
	private TextView tvOrderContent;
	private TextView tvOrderSeatInfo;
	private TextView tvOrderGoodsInfo;
	private TextView tvOrderTrafficInfo;
	private TextView tvOrderAddressInfo;
	private TextView tvOrderTicketMsg;
	private TextView tvOrderOrderNumber;
	private TextView tvOrderStatus;
	private Button btnCheckAllOrder;
	private ImageLoader imageLoader;
	private RelativeLayout rlOrderTraffic;
	private RelativeLayout rlOrderID;
	private RelativeLayout rlOrderAddTime;
	private RelativeLayout rlOrderGoods;
	private RelativeLayout rlOrderStatus;
	private LinearLayout llListAll;
	private RelativeLayout rlPosPosition;
	private Button btnOrderPayNow;
	private Button btnOrderCancel;
	private OrderAdapter orderAdapter;
	private ImageView shareOrder;
	private RelativeLayout rlOrderTicketSMS;
	private TextView tvOrderAddTime;
	private TextView tvOrderPhone;
	private RelativeLayout rlOrderPhone;
	private RelativeLayout rlOrderSeatInfo;
	/**
	 * True until the first non-empty list load has started an OrderDetailTask; while true,
	 * OrderListTask leaves its progress dialog open for that detail task to reuse.
	 */
	private boolean isFirstLoading = true;
	/**
	 * Set after a deletion leaves a whole number of pages; the next bottom-of-list scroll then
	 * reloads from offset 0.
	 */
	private boolean freshLoading = false;
	private String currentOrderTradeNo;


	/**
	 * Order fetched by the latest OrderDetailTask; sendMessageToFriend reads it to build the share
	 * text.
	 */
	private Order mOrder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The layout must be set before findViews looks up any view, and findViews must run before
	    // initViews, which attaches listeners and starts the first load.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.more_order);
	    memberEncode = (String)getAppSession().get("memberEncode");
	    imageLoader = ImageLoader.getInstance(getApplicationContext());
	    // Starting in the list-single state makes the first detail panel show the "check all"
	    // button.
	    SHOW_STATE = SHOW_STATE_LIST_SINGLE;
	    isFirstLoading = true;
	    currentOrderTradeNo = (String)getIntent().getStringExtra(ORDER_TRADE_NO);
	    findViews();
	    initViews();
	}
   @Override
   protected void onResume() {
	   super.onResume();
	   // The session token can change while this activity is paused, for example after a login
	   // elsewhere.
	   memberEncode = (String)getAppSession().get("memberEncode");
   }

	private void findViews() {
		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView)findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		orderLV = (ListView)findViewById(R.id.more_order_list);
		// A transparent selector stops rows from flashing a highlight when tapped.
		orderLV.setSelector(android.R.color.transparent);
		orderMoreTv = (TextView)findViewById(R.id.text_order_more);
		machinePositionLayout = (LinearLayout)findViewById(R.id.ticket_machine_position_layout);
		machineContent = (TextView)findViewById(R.id.ticket_machine_position_text);
		orderDetailLayout = (LinearLayout)findViewById(R.id.llOrderItemDetail);
		llListAll = (LinearLayout)findViewById(R.id.llAll0);
		// The detail views must be found first, because initOrderDetailLayout sets listeners on
		// buttons found there.
		findOrderDetailLayout();
		initOrderDetailLayout();
	}


	/**
	 * Registers the activity as click listener for the three detail buttons; onClick only acts on
	 * the "check all" id, and doShowOrderStatusDetail later replaces the pay and cancel listeners
	 * with order-specific ones.
	 */
	private void initOrderDetailLayout() {
		//注释"查看全部订单"按钮
	    btnCheckAllOrder.setOnClickListener(this);
	    //注释"取消订单"按钮
	    btnOrderCancel.setOnClickListener(this);
	    //注释"立即支付"按钮
	    btnOrderPayNow.setOnClickListener(this);
	}


	/**
	 * Looks up every widget of the detail panel once, so doShowOrderStatusDetail can toggle rows
	 * and set text without further lookups.
	 */
	private void findOrderDetailLayout() {
        imgOrderLogo = (ImageView)findViewById(R.id.imgOrderLogo);
        //注释-订单logo所在的Relavitelayout
        rlOrderLogo = (RelativeLayout)findViewById(R.id.rlOrderLogo);
        //注释-订单电影名称
        tvOrderMovieName = (TextView)findViewById(R.id.tvOrderMovieName);
        //注释-订单影院名称
        tvOrderCinemaName = (TextView)findViewById(R.id.tvOrderCinemaName);
        //注释-放映时间
        tvOrderDateTime = (TextView)findViewById(R.id.tvOrderMpiDateTime);
        //注释-放映还剩余的时间
        tvOrderTimeLeft = (TextView)findViewById(R.id.tvOrderMpiTimeLeft);
        //注释 -商品所在的layout  显示商品内容
        tvOrderContent = (TextView)findViewById(R.id.tvOrderContent);
        //注释 -显示订单详情-座位信息
        tvOrderSeatInfo = (TextView)findViewById(R.id.tvOrderSeatInfo1);
        //注释-显示订单详情-商品信息
        tvOrderGoodsInfo = (TextView)findViewById(R.id.tvOrderGoodsInfo1);
        //注释-显示订单详情-交通信息
        tvOrderTrafficInfo = (TextView)findViewById(R.id.tvOrderTrafficInfo1);
        //注释-显示订单详情-影院地址信息
        tvOrderAddressInfo = (TextView)findViewById(R.id.tvOrderAddressInfo1);
        //注释-显示订单详情-取票信息
        tvOrderTicketMsg = (TextView)findViewById(R.id.tvOrderTicketSMSInfo1);
        //注释-显示订单详情-订单编号
        tvOrderOrderNumber = (TextView)findViewById(R.id.tvOrderIDInfo1);
        //订单详情的创建时间
        tvOrderAddTime = (TextView)findViewById(R.id.tvOrderAddTimeInfo1);
        //注释-显示订单详情-订单状态
        tvOrderStatus = (TextView)findViewById(R.id.tvOrderStatusInfo1);
        //注释-订单详情中电话控件
        tvOrderPhone = (TextView)findViewById(R.id.tvOrderPhoneInfo1);
        //注释-显示订单详情-查询全部订单
        btnCheckAllOrder = (Button)findViewById(R.id.btnOrderCheckAll);
        //注释-订单详情中 未支付-取消订单按钮
        btnOrderCancel = (Button)findViewById(R.id.more_order_cancel);
        //注释-订单详情中 未支付-立即支付按钮
        btnOrderPayNow = (Button)findViewById(R.id.more_order_confirm);
        //影院具体位置所在的relativelayout
	    rlOrderAddress = (RelativeLayout)findViewById(R.id.rlOrderAddress);
	    //取票机所在relativelayout
	    rlPosPosition = (RelativeLayout)findViewById(R.id.rlOrderPosPosition);
	    //商品名称－数量所在的relativeLayout
	    rlOrderGoods = (RelativeLayout)findViewById(R.id.rlOrderGoods);
	    //交通线路所在relativelayout
	    rlOrderTraffic = (RelativeLayout)findViewById(R.id.rlOrderTraffic);
	    //影院地址所在的relativelayout
	    rlOrderAddress = (RelativeLayout)findViewById(R.id.rlOrderAddress);
	    //短信取票信息所在的relativelayout
	    rlOrderTicketSMS = (RelativeLayout)findViewById(R.id.rlOrderTicketSMS);
	    //订单编号所在的relativelayout
	    rlOrderID = (RelativeLayout)findViewById(R.id.rlOrderID);
	    //下单时间所在的relativelayout
	    rlOrderAddTime = (RelativeLayout)findViewById(R.id.rlOrderAddTime);
	    //电话所在的relativelayout
	    rlOrderPhone = (RelativeLayout)findViewById(R.id.rlOrderPhone);
	    //订单状态所在的relativelayout
	    rlOrderStatus = (RelativeLayout)findViewById(R.id.rlOrderStatus);
	    //订单操作按钮所在的layout
	    more_order_btn_ll = (LinearLayout)findViewById(R.id.more_order_btn_ll);
	    //座位信息所在的relativelayout
	    rlOrderSeatInfo = (RelativeLayout)findViewById(R.id.rlOrderSeatInfo);
	    // Share icon; doShowOrderStatusDetail hides it for every order and shows it again only for
	    // successful or refunded ticket orders.
	    shareOrder = (ImageView)findViewById(R.id.imgOrderShare);
	    
	}


	/**
	 * Hides the unused top buttons, wires the list's click, long-press and scroll handlers plus
	 * the share icon, and then starts the first list load once a member token is available.
	 */
	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
	    topTitle.setText(R.string.more_account_manager_order);
	    nextBtn.setVisibility(View.INVISIBLE);
	    //注释-订单列表每一log的点击事件
	    orderLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes allOrderList directly, because the adapter is built on that
				// same list.
				Order order = null;
				if(position <= allOrderList.size()){
					order = (Order)allOrderList.get(position);
				} 
				if(order != null){
					// Arguments are the trade number, the display state and the order type; the
					// type picks which XML element the detail response is parsed from.
					new OrderDetailTask().execute(new String[]{order.tradeNo,String.valueOf(SHOW_STATE_CHOOSE_SINGLE),order.orderType});
				}
			}});
	    // 注释-订单列表中看的log的长按事件
	    orderLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A confirmation dialog guards the delete; returning true consumes the long press
				// so the normal click does not also open the detail.
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreOrderActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否要删除此订单").
				setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Order order = null;
						if(position <= allOrderList.size()){
							order = (Order)allOrderList.get(position);
						} 
						if(order != null){
							// Only orders whose delenable flag is exactly "1" can be deleted; any
							// other value, including blank, only shows a toast.
							if(StringUtils.isNotBlank(order.delenable) && order.delenable.equals("1")){//可以删除
								deleteOrder(order.orderId,order.tradeNo);
							} else {
								showToast("此订单无法被删除");
							}
						}					
						}

					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					} 
				});
				builder.create().show();
				return true;
			}		    	
		    	}); 
	    orderLV.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps orderCount equal to the adapter's row count, which the paging check below
				// compares against.
				orderCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			     //判断是否需要读取更多数据 加载后台
                 //当滑动状态发生转换：后台传回来的数据数目和实际解析获得的数据数据有一定差值，所以需要判断
                
                 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1){
								 	 // Another page is requested only when a reload is flagged or
								 	 // the list holds exactly from + maxnum rows, which means the
								 	 // last request returned a full page. Example: from=10 and 20
								 	 // rows loaded gives a request at from=20. Otherwise a short
								 	 // page (for example 17 rows) means the end was reached, so
								 	 // nothing is requested.
								 	 if(freshLoading || from + maxnum == orderCount){
										
											// The reload asks for orderCount + maxnum rows
											// starting at 0, so the whole current list and one
											// more page come back in one call. Example: 19 rows
											// after a deletion gives a request for 29 rows from 0.
											if(freshLoading){//要重新开始读
												from = 0;
												new OrderListTask().execute(new String[]{memberEncode,""+String.valueOf(from)
														,""+String.valueOf(orderCount + maxnum)});
											} else {
												// The next page starts right after the rows already
												// held; with 20 rows loaded, from becomes 20 and 10
												// more are requested.
												from = orderCount;
												new OrderListTask().execute(new String[]{memberEncode,""+String.valueOf(from)
														,""+String.valueOf(maxnum)});
									             
											}
										 
									 }
                                    // Records the row count at the moment the list was scrolled to
                                    // its bottom.
                                    selection = view.getCount();
                 }
			}});
	    //分享订单
	    shareOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMessageToFriend();
			}});
	    
	    // With a session already logged in, the first page is requested at once; otherwise
	    // AutoLogin runs on a separate thread and its callback decides.
	    if (isLogin()) {
		new OrderListTask().execute(new String[]{memberEncode,String.valueOf(from),String.valueOf(maxnum)}); 
	    } else {
	    	// On success the refreshed token is used for the first page; on failure LoginActivity
	    	// is opened and onActivityResult continues the flow.
	    	AutoLogin.LoginCallback loginCallback = new AutoLogin.LoginCallback(){

				@Override
				public void onLoginFinished(boolean success) {
					if(success){
						memberEncode = (String)getAppSession().get("memberEncode");
						new OrderListTask().execute(new String[]{memberEncode,String.valueOf(from),String.valueOf(maxnum)});
					} else {
						startActivityForResult(new Intent(MoreOrderActivity.this,
		   					       LoginActivity.class), LOGIN_REQUEST_CODE);
					}
				}};
	   Thread orderThread = new Thread(new AutoLogin(this,loginCallback)); 
	    orderThread.start();
	   }
	}
	/**
	 * Opens the SMS composer with a share message built from the order in mOrder; nothing happens
	 * if no detail has been loaded yet.
	 */
	private void sendMessageToFriend(){
		
		
		Intent sendIntent = new Intent();
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		if(mOrder != null){
			intent.putExtra("sms_body", "亲~我刚在星光影迷@电影客户端买好票了，" + mOrder.openTime + " " + mOrder.cinemaName + "/"+ mOrder.movieName + "，不许迟到哦！");
			// This MIME type asks the platform for its SMS composer, and the sms_body extra
			// pre-fills the message text.
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);      
		} 
	}
	/**
	 * Asks the server to delete one order; on success the matching row is removed locally and the
	 * adapter refreshed, without a new list request.
	 */
	private void deleteOrder(final String orderId,String tradeNo){
		ApiRequests.deleteOrder(new ApiTask.TaskListener() {
			
			@Override
			public void onSuccess(Feed feed) {
		    	// Example: with 20 rows loaded, 20 % 10 == 0 sets freshLoading. After removal the
		    	// list holds 19 rows, so the check from + maxnum == orderCount fails, and without
		    	// the flag the end of the list would be taken as reached.
		    	if ((orderCount % maxnum) == 0){//订单数目刚好是整页
	    			freshLoading = true;
	       		} 
		    	if(allOrderList != null){
		    		for (int i = 0; i < allOrderList.size(); i++) {
		    			// Rows are matched by orderId, and only the first match is removed.
		    			if(allOrderList.get(i).orderId.equals(orderId)){//订单编号
		    			    allOrderList.remove(i);
		    			    if(orderAdapter != null){
		    			    	orderAdapter.setOrders(allOrderList);
		    			    	orderAdapter.notifyDataSetChanged();
		    			    }
		    			    break;
		    			}
		    		}
		    	}
			}
			
			@Override
			public void onStart() {
				// The shared progress dialog is shown for the request and hidden again in
				// onFinish.
				showDialog();
			}
			
			@Override
			public void onFinish() {
				closeDialog();
			}
			
			@Override
			public void onFailure() {
				showToast("出错了");
			}
			
			@Override
			public void onError(String message) {
				showToast(message);  
			}}, tradeNo, (String)getAppSession().get("memberEncode"));
	}
    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
    	return super.onKeyUp(keyCode, event);
    }

	/**
	 * Fills the detail panel for one order and hides the list and machine overlay. Which rows
	 * appear depends on the order type (ticket or goods), its pay status, the display state passed
	 * in, and whether the order has a diaryid, checked in that order so later checks override
	 * earlier ones.
	 */
	private  void doShowOrderStatusDetail(final Order order,int mShow_state) {
		SHOW_STATE = mShow_state; //注释判断应该显示什么样的页面
		orderDetailLayout.setVisibility(View.VISIBLE);
		machinePositionLayout.setVisibility(View.GONE);
		llListAll.setVisibility(View.GONE);
        //Handle data
		imgOrderLogo.setImageBitmap(null);
		// The movie logo is preferred; the goods logo is the fallback, and with neither the logo
		// row is hidden.
		String logo = null;
		if(StringUtils.isNotEmpty(order.getMovielogo())){
			logo = order.getMovielogo();
		} else {
			logo = order.getGoodsLogo();
		}
		if(StringUtils.isNotEmpty(logo)){
			rlOrderLogo.setVisibility(View.VISIBLE);
			imgOrderLogo.setTag(logo);  
			imageLoader.display(logo, this, imgOrderLogo);
		} else {
			rlOrderLogo.setVisibility(View.GONE);
		}
		String orderType = order.orderType;
		// The method returns after finish(), so a missing orderType is never used below.
		if(StringUtils.isEmpty(orderType)){
			showToast("订单有误");
			finish();
			return;
		}
		shareOrder.setVisibility(View.GONE);//注释判断是否显示share按钮
		tvOrderCinemaName.setVisibility(View.VISIBLE);
		// The phone row appears only when the order carries a non-blank mobile number.
		if(StringUtils.isNotBlank(order.mobile)){
			tvOrderPhone.setText(order.mobile);
			rlOrderPhone.setVisibility(View.VISIBLE);
		} else {
			rlOrderPhone.setVisibility(View.GONE);
		}
		if(orderType.equals("ticket")){//if the order is a "ticket" order
			tvOrderContent.setVisibility(View.GONE);
			// The movie name is wrapped in 《》 unless the server already sent it starting with 《.
			if(order.movieName.startsWith("《")){
				tvOrderMovieName.setText(order.movieName);
			} else {
			   tvOrderMovieName.setText("《"+order.movieName+"》");
			}
			tvOrderCinemaName.setVisibility(View.VISIBLE);
			tvOrderCinemaName.setText(order.cinemaName);
			tvOrderDateTime.setVisibility(View.VISIBLE);
			try{
			   Calendar cal = Calendar.getInstance();  
			   // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the switch maps to
			   // weekday labels. Example: a Monday show gives 2 and the second label. If parsing
			   // throws, only the raw time is shown.
			   cal.setTime(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(order.openTime));
			   int w = cal.get(Calendar.DAY_OF_WEEK);  
			   String week = "";
			   switch (w) {
			   case 1:
			   week = "周日";
			   break;
			   case 2:
			   week = "周一";
			   break;
			   case 3:
			   week = "周二";
			   break;
			   case 4:
			   week = "周三";
			   break;
			   case 5:
			   week = "周四";
			   break;
			   case 6:
			   week = "周五";
			   break;
			   case 7:
			   week = "周六";
			   break;
			  }
			   tvOrderDateTime.setText(order.openTime + " ("+week+")");
			} catch ( Exception e){
				tvOrderDateTime.setText(order.openTime);
			}
			
			// A blank result from CountTimeLeft hides the countdown row.
			String timeLeft = TimeHelper.CountTimeLeft(order.openTime);
			if(StringUtils.isNotBlank(timeLeft)){
				tvOrderTimeLeft.setVisibility(View.VISIBLE);
				tvOrderTimeLeft.setText("距离放映："+timeLeft);
			} else {
				tvOrderTimeLeft.setVisibility(View.GONE);
			}
			rlOrderSeatInfo.setVisibility(View.VISIBLE);
			// The price is taken from the first comma-separated seat entry, between its first 座
			// and its last character. Example: "1排2座45元,1排3座45元" gives "1排2座45元" and then "45".
			String price = order.seat.split(",")[0]; 
			price = price.substring(price.indexOf("座")+1,price.length()-1);
			tvOrderSeatInfo.setText(order.seat.replace(price+"元",price+"元"));
			if(StringUtils.isNotBlank(order.unitprice) && StringUtils.isNotBlank(order.quantity) && StringUtils.isNotBlank(order.goodsname)){
			    // Goods subtotal = unit price × quantity, for example 15 × 2 gives "…*2份 30元".
			    // A decimal unit price is allowed; non-numeric text throws NumberFormatException.
			    tvOrderGoodsInfo.setText(order.goodsname + "*"+ order.quantity+"份"+" "+order.goodsTotal()+"元");
			    rlOrderGoods.setVisibility(View.VISIBLE);
			} else {
				rlOrderGoods.setVisibility(View.GONE);
			}
			rlOrderTraffic.setVisibility(View.VISIBLE);
			// The traffic row prefers line, station and exit, falls back to free transport text,
			// and is hidden when neither is present.
			if(StringUtils.isNotEmpty(order.linename)){
			    tvOrderTrafficInfo.setText(order.linename + "(" + order.stationname + order.exitnumber + ")");
			} else if(StringUtils.isNotEmpty(order.transport)){
				tvOrderTrafficInfo.setText(order.transport);
			} else {
				rlOrderTraffic.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(order.address)){
				rlOrderAddress.setVisibility(View.VISIBLE);
				tvOrderAddressInfo.setText(order.address);
				rlOrderAddress.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							 // The pattern keeps at most six decimal places. Example: 39.12345678
							 // is formatted as "39.123457" before being passed to the map chooser.
							 DecimalFormat d = new DecimalFormat("###.######");
							 double X = Double.valueOf(order.pointy);
							 double Y = Double.valueOf(order.pointx);
							 String sPointY = d.format(X);
							 String sPointX = d.format(Y);
						 	// MapUtils is given the y coordinate first. When it returns false, the
						 	// in-app CinemaMapsActivity is opened instead, and any coordinate that
						 	// is null or not a number ends in the toast below.
						 	if(!MapUtils.selectMap(MoreOrderActivity.this, sPointY, sPointX, order.cinemaName)){
						 		doOpenMapAddress(order.cinemaName,order.address,Double.valueOf(order.pointx),Double.valueOf(order.pointy));
						 	}
						} catch (Exception e) {
							showToast("影院坐标信息不全，无法找到影院地址");
						    return;					
						}
						
					}});
			} else {
				rlOrderAddress.setVisibility(View.GONE);
			}
			String passmsg = order.passmsg;
			//判断短信是否有8位码
			String textRing = StringUtils.get8bitNumberInString(passmsg);
			if(StringUtils.isNotEmpty(textRing)){
				String[] passmsgS = passmsg.split(textRing, -1);
				passmsg = passmsgS[0]+"<font color='#e36a35'>"+textRing+"</font>"+StringUtils.execStringFor8bit(passmsgS[1]);
				
			}
			if(StringUtils.isNotEmpty(passmsg)){
				tvOrderTicketMsg.setText(Html.fromHtml(passmsg));
			} else {
				// An empty pickup message shows the placeholder text instead of a blank row.
				tvOrderTicketMsg.setText("无内容");
			}
			tvOrderOrderNumber.setText(order.tradeNo);
			tvOrderAddTime.setText(order.addTime);
		} else if(orderType.equals("goods")){
			//验证该订单为只包含goods的订单
			//更改影院名称，时间，座位信息，距离放映时间，交通线路，影院内容，影院电话信息
			tvOrderContent.setVisibility(View.VISIBLE);
			tvOrderMovieName.setText(order.goodsname);
			tvOrderContent.setText(order.summary);
			tvOrderCinemaName.setVisibility(View.GONE);
			tvOrderDateTime.setVisibility(View.GONE);
			tvOrderTimeLeft.setVisibility(View.GONE);
			rlOrderTraffic.setVisibility(View.GONE);
			rlOrderSeatInfo.setVisibility(View.GONE);
			rlOrderGoods.setVisibility(View.GONE);
			rlOrderAddress.setVisibility(View.GONE);
			if(StringUtils.isNotBlank(order.passmsg)){
				String passmsg = order.passmsg;
				//判断短信是否有8位码
				String textRing = StringUtils.get8bitNumberInString(passmsg);
				if(StringUtils.isNotEmpty(textRing)){
					String[] passmsgS = passmsg.split(textRing, -1);
					passmsg = passmsgS[0]+"<font color='#e36a35'>"+textRing+"</font>"+StringUtils.execStringFor8bit(passmsgS[1]);
					
				}
				tvOrderTicketMsg.setText(Html.fromHtml(passmsg));
			} else {tvOrderTicketMsg.setText("无内容");}
			tvOrderOrderNumber.setText(order.tradeNo);
			tvOrderAddTime.setText(order.addTime);
		} else {
			showToast("无法解析的订单");
			finish();
		}	  
		// The SMS row starts hidden; only the success and refund branch below can show it again.
		rlOrderTicketSMS.setVisibility(View.GONE);
		//更改订单的信息
		if(PAY_STATUS_NEW.equals(order.status)){//订单未支付
			//先请求一下订单座位信息
		    doGetSeatInfo(order);
		    // These listeners replace the activity-wide listener set in initOrderDetailLayout and
		    // capture this order, so pay and cancel act on the order shown.
		    btnOrderPayNow.setOnClickListener(
		    		new View.OnClickListener(){
		    			@Override
		    			public void onClick(View v) {
							Intent intent = new Intent(MoreOrderActivity.this, DiscountActivity.class);
							intent.putExtra("order", order);
							startActivity(intent);
		    				
		    			}});
		    // Cancel sends the member token, order id and trade number to CancelOrderTask, in that
		    // order.
		    btnOrderCancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					new CancelOrderTask().execute(memberEncode,order.orderId,order.tradeNo);//cancel order
				}});
		    	// Unpaid orders show the pay and cancel buttons along with the id, add-time and
		    	// status rows, and hide traffic and the ticket-machine row.
		    	tvOrderStatus.setText(Html.fromHtml("<font color='#d23900'>"+getString(R.string.more_order_unpay)));
		    	more_order_btn_ll.setVisibility(View.VISIBLE);
		    	rlOrderTraffic.setVisibility(View.GONE);
		    	rlOrderID.setVisibility(View.VISIBLE);
		    	rlOrderAddTime.setVisibility(View.VISIBLE);
		    	rlOrderStatus.setVisibility(View.VISIBLE);
		    	rlPosPosition.setVisibility(View.GONE);
		} else if(PAY_STATUS_SUCCESS.equals(order.status) || PAY_STATUS_REFUND.equals(order.status) ){//支付成功/已退款
			// Both success and refund hide the action buttons; only the status label and its text
			// differ.
			if(PAY_STATUS_REFUND.equals(order.status)){
				tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>"+getString(R.string.more_order_payrefund)));
			} else {
				tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>"+getString(R.string.more_order_paysuccess)));
			}
	    	more_order_btn_ll.setVisibility(View.GONE);
	    	if(StringUtils.isNotEmpty(order.passmsg)){//如果短信不为空
	    		rlOrderTicketSMS.setVisibility(View.VISIBLE);
	    		rlOrderTicketSMS.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {
	    				Intent intent = new Intent(MoreOrderActivity.this, SMSDetailActivity.class);
	    				intent.putExtra(SMSDetailActivity.SMS_CONTENT, order.passmsg);
	    				startActivity(intent);
	    			}});
	    	} 
	    	// On the automatic first detail of a ticket order, the id, time and status rows are
	    	// hidden and the ticket-machine row shown; a detail chosen from the list shows all
	    	// four.
	    	if(SHOW_STATE == SHOW_STATE_LIST_SINGLE && !"goods".equals(order.orderType)){
	    		rlOrderAddTime.setVisibility(View.GONE);
		    	rlOrderStatus.setVisibility(View.GONE);
                rlPosPosition.setVisibility(View.VISIBLE);
                rlOrderID.setVisibility(View.GONE);
	    	} else if(SHOW_STATE == SHOW_STATE_CHOOSE_SINGLE){//从全部订单列表进来的
	            rlOrderAddTime.setVisibility(View.VISIBLE);
	    	    rlOrderStatus.setVisibility(View.VISIBLE);
                rlPosPosition.setVisibility(View.VISIBLE);
                rlOrderID.setVisibility(View.VISIBLE);
	    	}
	    	if(orderType.equals("ticket")){
	    		shareOrder.setVisibility(View.VISIBLE);//出现分享的快捷按钮  
	    	}
		} else {
			// Every other status, including paid and any unknown value, gets the "paid" label; the
			// id, time and status rows are hidden except for goods orders.
			tvOrderStatus.setText(Html.fromHtml("<font color='#10a30c'>"+getString(R.string.more_order_paid)));
			//状态行先更改(绿色)
	    	more_order_btn_ll.setVisibility(View.GONE);
	    	if(!("goods".equals(order.orderType))){
	    		rlOrderID.setVisibility(View.GONE);
	    		rlOrderAddTime.setVisibility(View.GONE);
	    		rlOrderStatus.setVisibility(View.GONE);
	    	}
	    	rlPosPosition.setVisibility(View.GONE);
		}
		// The "check all" button appears only on the first detail, which is the only way from it
		// to the list; a detail opened from the list hides it.
		if(SHOW_STATE == SHOW_STATE_LIST_SINGLE){//是初始进入
	    	btnCheckAllOrder.setVisibility(View.VISIBLE);
	    } else if(SHOW_STATE == SHOW_STATE_CHOOSE_SINGLE){//从全部订单列表进来的
	    	btnCheckAllOrder.setVisibility(View.GONE);
	    }
		//判断订单的取票机是否可以被显示
		if(StringUtils.isEmpty(order.diaryid)){//不能显示取票机信息
			rlPosPosition.setVisibility(View.GONE);
		}
        // Tapping the ticket-machine row fetches its instructions through TicketHelperTask, which
        // then starts MachinePositionTask.
        rlPosPosition.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String diaryid = order.diaryid;
				if(StringUtils.isNotEmpty(diaryid)){
					new TicketHelperTask().execute(new String[]{diaryid});
				}
				
			}});
	    
	   
	}

	/**
	 * Switches to the full-list state, hides the detail and machine panels, and binds allOrderList
	 * to the list view.
	 */
	private void doShowOrderList() {
					SHOW_STATE = SHOW_STATE_LIST_ALL;
					orderDetailLayout.setVisibility(View.GONE);
					machinePositionLayout.setVisibility(View.GONE);
					llListAll.setVisibility(View.VISIBLE);
	    	        setOrderListAdapter();
	}


	/**
	 * No retry actions are defined for this screen, so every code is ignored.
	 */
	@Override
	protected void reDo(int what) {
		switch (what) {
			default:
				break;
		}
	} 

	/**
	 * Creates the adapter on first use; later calls hand it the current allOrderList, since that
	 * reference is replaced whenever a load starts at offset 0.
	 */
	private void setOrderListAdapter() {
		if(orderAdapter == null){
		    orderAdapter = new OrderAdapter(this, allOrderList);
		    orderLV.setAdapter(orderAdapter);
		    
		} else {
			orderAdapter.setOrders(allOrderList);
			orderAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * List adapter over the order rows; it uses the activity's image loader and status constants,
	 * and requests seat info for unpaid rows.
	 */
	class OrderAdapter extends BaseAdapter{
		 private ArrayList<Order> orders;
		 private LayoutInflater inflater;
		 private Activity activity;

		 public OrderAdapter(Activity activity,ArrayList<Order> d){
			 orders=d;
			 inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 this.activity = activity;
		 }

		 public void setOrders(ArrayList<Order> orders){
			 this.orders = orders;
		 }
		 public int getCount() {
			 return orders.size();
		 }
         /**
          * Returns the position itself, not the Order; the click handlers read allOrderList
          * directly instead.
          */
         public Object getItem(int position) {
			 return position;
		 }
         public long getItemId(int position) {
			 return position;
		 }
         /**
          * Recycles convertView through an OrderViewHolder stored as its tag. The child views are
          * looked up again on each call, and the tag is set at the end for both new and recycled
          * views.
          */
         public View getView(int position, View convertView, ViewGroup parent) {
				OrderViewHolder holder ;  
		 
				 if(convertView == null) {
					 convertView = inflater.inflate(R.layout.order_list_item, null);
					 holder = new OrderViewHolder();
				 } else {
					 holder = (OrderViewHolder) convertView.getTag();
				 }
				 //获取控件
                 holder.logo = (ImageView) convertView.findViewById(R.id.imgOrderLogo);
                 holder.movieName = (TextView) convertView.findViewById(R.id.tvMovieName);
                 holder.cinemaName = (TextView) convertView.findViewById(R.id.tvCinemaName);
                 holder.time = (TextView) convertView.findViewById(R.id.tvOrderTime);
                 holder.status = (TextView) convertView.findViewById(R.id.tvOrderStatus);
                 holder.logoLayout = convertView.findViewById(R.id.llOrderLogo);
                 //填入数据
                 Order order = orders.get(position);
     			// Ticket rows show movie, cinema and show time; any other type shows goods name,
     			// quantity and add time.
     			String orderType = order.orderType;
     			holder.cinemaName.setVisibility(View.VISIBLE);
     			if(orderType.equals("ticket")){//if the order is a "ticket" order
     			   if(order.movieName.startsWith("《")){
     				  holder.movieName.setText(order.movieName);
     			    } else {
     			      holder.movieName.setText("《"+order.movieName+"》");
     			    }
     			    holder.cinemaName.setText(order.cinemaName);
     			    holder.time.setText(order.openTime);
     			} else {
     				holder.movieName.setText(order.goodsname);
     				holder.cinemaName.setText("数量 ："+order.quantity);
     				holder.time.setText(order.addTime);	
     			}
				 // Logo choice follows the detail panel: movie logo, then goods logo, else the
				 // logo area is hidden.
				 if(StringUtils.isNotEmpty(order.getMovielogo())){
					 holder.logo.setTag(order.getMovielogo());
					 imageLoader.display(order.getMovielogo(), activity, holder.logo);
					 holder.logoLayout.setVisibility(View.VISIBLE);
				 } else if(StringUtils.isNotEmpty(order.getGoodsLogo())){
					 holder.logo.setTag(order.getGoodsLogo());
					 imageLoader.display(order.getGoodsLogo(), activity, holder.logo);
					 holder.logoLayout.setVisibility(View.VISIBLE);
				 } else {
					 holder.logoLayout.setVisibility(View.GONE);
				 }
				 // Unpaid rows start a seat-info request, but doGetSeatInfo skips it once
				 // app.seatInfoFeed is set.
				 if(PAY_STATUS_NEW.equals(order.status)){//订单未支付
					//先请求一下订单座位信息
					doGetSeatInfo(order);
				    holder.status.setText(Html.fromHtml(getString(R.string.more_order_status)+"<font color='#d23900'>"+getString(R.string.more_order_unpay)));
				 } else if(PAY_STATUS_SUCCESS.equals(order.status)){
					 holder.status.setText(Html.fromHtml(getString(R.string.more_order_status)+"<font color='#10a30c'>"+getString(R.string.more_order_paysuccess)));
				 }  else if(PAY_STATUS_REFUND.equals(order.status)){
					 holder.status.setText(Html.fromHtml(getString(R.string.more_order_status)+"<font color='#10a30c'>"+getString(R.string.more_order_payrefund)));
				 }else {
					//状态行先更改(绿色)
					holder.status.setText(Html.fromHtml(getString(R.string.more_order_status)+"<font color='#10a30c'>"+getString(R.string.more_order_paid)));
				 }
				 convertView.setTag(holder);
				return convertView;
			}



     
	}
	 /**
	  * Holds one row's child views between getView calls for a recycled row.
	  */
	 class OrderViewHolder {
		 ImageView logo;
		 TextView movieName;
		 TextView cinemaName;
		 TextView time;
		 TextView status;
		 View logoLayout;

	 }
    
    
	/**
	 * Starts the chain that ends in the ticket-machine panel: cinema detail, then ticket helper,
	 * then MachinePositionTask.
	 */
	protected void doGetCinemaPosPosition(){
		  new CinemaDetailTask().execute(new String[]{cinemaId});
	  }
	  
	/**
	 * Reuses the existing progress dialog when there is one; otherwise creates it with a key
	 * listener that dismisses it on Back and clears the field, so the next call builds a new one.
	 */
	private void showDialog() {
		if (mProgressDialog != null) {
			if(!mProgressDialog.isShowing()){
				mProgressDialog.show();
			}
		} else {
	        mProgressDialog = ProgressDialog.show(this,
	          		getString(R.string.load_title),
	          		getString(R.string.load_message));
	        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
		           	 if (keyCode == KeyEvent.KEYCODE_BACK
		    				&& event.getAction() == KeyEvent.ACTION_UP
		    				&& mProgressDialog != null) {
		    			mProgressDialog.dismiss();
		    			mProgressDialog = null;
		    		}
		    		return false;
				}});
		}
	}
	/**
	 * Only hides the dialog and keeps the reference, so a later showDialog can show the same
	 * instance again.
	 */
	private void closeDialog() {
	    if(mProgressDialog != null && mProgressDialog.isShowing()){
	    	mProgressDialog.dismiss();
	    }
	}
	/**
	 * Stores the cinema detail under its id in the session-wide cache, creating the cache when
	 * absent and putting it back into the session afterwards.
	 */
	private void putCacheCinemaDetail(CinemaDetailFeed cinemaDetailFeed, String id){
		CinemaDetailCache cinemaDetailCache = (CinemaDetailCache)getAppSession().get(CalrevexApp.cinemaDetailActivity);
		if(cinemaDetailCache == null){
		   cinemaDetailCache = new CinemaDetailCache();
		}
		cinemaDetailCache.cinemaDetailMap.put(id, cinemaDetailFeed);
		getAppSession().put(CalrevexApp.cinemaDetailActivity, cinemaDetailCache);
	}
	
	/**
	 * Back first closes any progress dialog, then the ticket-machine overlay if it is open, then
	 * acts by state: from the list or from a trade-number detail the activity handles Back
	 * normally, from a detail chosen in the list it returns to the list.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if(mProgressDialog != null){//如果进度条不为空，则关闭进度条
	            	try{
	            		mProgressDialog.dismiss();
	            		mProgressDialog = null;
	            	}catch(Exception e){
	            	
	            	}
	            }
	            if(machinePositionLayout.getVisibility() == View.VISIBLE){
	            	topTitle.setText(R.string.more_account_manager_order);
	            	machinePositionLayout.setVisibility(View.GONE);
	            	topTitle.setText(R.string.more_account_manager_order);
	            	return handled;
	            }
	            if(SHOW_STATE == SHOW_STATE_LIST_ALL){
	            	handled = super.onKeyDown(keyCode, event);
	            	return handled;
	            } else if(SHOW_STATE == SHOW_STATE_CHOOSE_SINGLE){
	            	// A detail opened through the trade-number extra has no list step to return
	            	// to, so Back goes straight to the superclass.
	            	if(currentOrderTradeNo != null){
	            		handled = super.onKeyDown(keyCode, event);
		            	return handled;
	            	} 
	            	// Returns to the list already loaded, without a new request.
	            	SHOW_STATE = SHOW_STATE_LIST_ALL;
					orderDetailLayout.setVisibility(View.GONE);
					machinePositionLayout.setVisibility(View.GONE);
					llListAll.setVisibility(View.VISIBLE);
					return handled;
	            }
			}
			handled = super.onKeyDown(keyCode, event);
			return handled;
		}
	
	  /**
	   * Fetches one cinema's detail in the background, caches it, and then continues to
	   * TicketHelperTask with the cinema's diaryid.
	   */
	  class CinemaDetailTask extends MyAsyncTask{

		  

			@Override
			protected Object doInBackground(Object... params) {
				return fetchCinemaDetail((String[])params);
			}

			protected Integer fetchCinemaDetail(String[] params) {
				  HashMap<String, String> paramMap = new HashMap<String, String>();
				  paramMap.put("key", "YOUR_APP_KEY");
				  paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
				  paramMap.put("memberEncode", (String)MoreOrderActivity.this.getAppSession().get("memberEncode"));
				  paramMap.put("cinemaid", params[0]);
				  paramMap.put("citycode", (String)MoreOrderActivity.this.getAppSession().get("city_code"));
				  paramMap.put("method", "com.calrevex.mobile.cinema.cinemaDetail");
				  paramMap.put("version", "1.0");
				  paramMap.put("appVersion", (String)MoreOrderActivity.this.getAppSession().get("version"));
				  HashMap<String, String> signParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
				  try {
					// The null check right after this call relies on the response callback having
					// run before makeHTTPRequest returns.
					CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cinemaDetailUrl, signParamMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
	                  
					  
					@Override
					public void onResponseReceived(InputStream responseStream,
							int responseCode) {
						if (responseStream != null) {
							FeedParser cinemaDetailParser = new FeedParser();
							cinemaDetail = (CinemaDetailFeed) cinemaDetailParser.parseFeed(11,responseStream);
						}
					}}, 1);
					   if(cinemaDetail == null){
					    		throw  new IOException();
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
				// -2 covers both a missing response and a failed parse; dialog id -3 is the error
				// dialog every task here uses.
				if(result == -2){//解析出现问题
					showDialog(-3);
				} else if(result == 1){
					putCacheCinemaDetail(cinemaDetail, cinemaId);
					// A cinema without a diaryid stops the chain with no message.
					String diaryid = cinemaDetail.getCinemaDetail().diaryid;
					if(StringUtils.isNotEmpty(diaryid)){
						new TicketHelperTask().execute(new String[]{diaryid});
					}
				}
				
			}
		}
	  
	  /**
	   * Fetches ticket-machine help for a diaryid; on success without a server error it starts
	   * MachinePositionTask, which renders the help text.
	   */
	  class TicketHelperTask extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return fetchTicketHelper((String[])params);
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd,TAG+"->"+this.getClass().getSimpleName());
			super.onPreExecute();
			// The progress dialog shown here stays up for MachinePositionTask, which closes it
			// when rendering ends.
			showDialog();
		}

		protected Integer fetchTicketHelper(String[] params) {
			  HashMap<String, String> paramMap = new HashMap<String, String>();
			  paramMap.put("key", "YOUR_APP_KEY");
			  paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			  paramMap.put("diaryid", params[0]);
			  paramMap.put("version", "1.0");
			  paramMap.put("method", "com.calrevex.mobile.cinema.ticketHelp");
			  HashMap<String, String> signParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			  try {
			    CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketHelpUrl, signParamMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {

				@Override
				public void onResponseReceived(InputStream responseStream,
						int responseCode) {
					if (responseStream != null) {
						FeedParser ticketHelperParser = new FeedParser();
						helperFeed = (TicketHelperFeed) ticketHelperParser.parseFeed(36,responseStream);
					}
				}}, 1);
			    if(helperFeed == null){
		    		throw  new IOException();
				}   
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if(result == -2){//解析出现问题
				closeDialog();
				showDialog(-3);
			} else if(result == 1){
				if(MoreOrderActivity.this == null){
				    closeDialog();
				} else {
					//判断是否有错误
					if(StringUtils.isNotBlank(helperFeed.error)){
						closeDialog();
						showErrorDialog(MoreOrderActivity.this, helperFeed.error);
					} else {
						 // The task needs no arguments because it reads helperFeed directly.
						 new MachinePositionTask().execute(new String[0]);
						 machinePositionLayout.setVisibility(View.VISIBLE);
			             topTitle.setText("取票机位置");
					}
				}
			}
		}
	  }
	  
	  
	  class MachinePositionTask extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return buildMachineSpan((String[])params);
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd,TAG+"->"+this.getClass().getSimpleName());
			super.onPreExecute();
			showDialog();
		}

		/**
		 * Turns the helper HTML into a Spanned in the background, so the image getter's loads run
		 * off the main thread; any exception or a null result becomes -2.
		 */
		protected Integer buildMachineSpan(String[] params) {
			int result = 1;
			try{
				machineSpan = Html.fromHtml(helperFeed.content, imageGetter, null);
				if(machineSpan == null){
				   throw new RuntimeException();
				}
			} catch (Exception e){//无法渲染解析机位置数据
				result = -2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			// The dialog is closed before either outcome is shown.
			closeDialog();
			if(MoreOrderActivity.this != null){
				if(result == -2){//解析出现问题
					showDialog(-3);
				} else {
					try{
					machineContent.setText(machineSpan);
					machinePositionLayout.setVisibility(View.VISIBLE);
		            topTitle.setText("取票机位置");
					} catch(Exception e){
						showToast("解析错误");
						machinePositionLayout.setVisibility(View.GONE);
			            topTitle.setText(R.string.more_account_manager_order);
					}
				}
			}
		}
	  }
	  /**
	   * Cancels one unpaid order; params are the member token, order id and trade number.
	   */
	  class CancelOrderTask extends AsyncTask<String, Void, Integer>{

			@Override
			protected void onPreExecute() {
				// Each cancel creates a new dialog in the shared field, and handleCancelResult
				// dismisses it and clears the field.
				mProgressDialog = ProgressDialog.show(MoreOrderActivity.this,
						MoreOrderActivity.this.getString(R.string.load_title),
						MoreOrderActivity.this.getString(R.string.load_message));
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer result) {
				handleCancelResult(result);
			}

			@Override
			protected Integer doInBackground(String... params) {
				return cancelOrder(params);
			}

			/**
			 * Returns 1 on success, -1 when the server's feed carries error text, and -2 when no
			 * feed was produced.
			 */
			protected Integer cancelOrder(String[] params) {
				  HashMap<String, String> paramMap = new HashMap<String, String>();
				  paramMap.put("key", "YOUR_APP_KEY");
				  paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
				  paramMap.put("version", "1.0");
				  paramMap.put("appVersion", (String)getAppSession().get("version"));
				  paramMap.put("memberEncode", params[0]);
				  paramMap.put("orderid", params[1]);
				  paramMap.put("tradeNo", params[2]);
				  paramMap.put("method", "com.calrevex.mobile.order.cancelOrder");
				  HashMap<String, String> signParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
				  try {
					  CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cancelOrderUrl, signParamMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){

						@Override
						public void onResponseReceived(InputStream responseStream,
								int responseCode) {
							if (responseStream != null) {
								feed = (Feed)ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", responseStream);
							}
						}}, 1);  
				    // This assumes the callback set feed. If the stream was null and feed was
				    // never set, -2 is returned.
				    if(feed == null){
				    	throw new IOException();
				    }
				    if(StringUtils.isNotBlank(feed.error)){
				    	return -1;
				    }
			 	} catch(IOException e){
					return -2;
				}
				  return 1;
			}
			
			/**
			 * 处理返回的结果
			 * @param result
			 */
			protected void handleCancelResult(Integer result) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
				if(result == -2){//解析出现问题
					showDialog(-3);
				} else {
					if(result == -1){//后台返回了出错的信息
						new AlertDialog.Builder(MoreOrderActivity.this).setTitle(
						R.string.exit_title).setMessage(feed.error).setPositiveButton(
							  R.string.confirm, new AlertDialog.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						          	dialog.dismiss();
						          	}}).show();    
					} else if(result == 1){
						// Clearing isFirstLoading makes the reload below fill the list instead of
						// opening a detail. Pressing OK resets the offset, empties the held list,
						// requests the first page and switches to the list view.
						isFirstLoading = false;
						new AlertDialog.Builder(MoreOrderActivity.this).setTitle(
						R.string.exit_title).setMessage(R.string.more_order_cancelsuccess).setPositiveButton(
								R.string.confirm, new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
						         // 点击“确认”后的操作
						          	dialog.dismiss();
						          	from = 0;
						 		   allOrderList.clear();
						 		    new OrderListTask().execute(new String[]{memberEncode,""+String.valueOf(from),""+String.valueOf(maxnum)});
									 doShowOrderList();
							          }}).setCancelable(false).show();
					}
			  super.onPostExecute(result);
			  }}
		 }
	  /**
	   * Fetches one order's full detail and hands it to doShowOrderStatusDetail; params are trade
	   * number, display state and order type.
	   */
	  class OrderDetailTask extends MyAsyncTask{

		  /**
		   * Defaults used until fetchOrderDetail reads the parameters: list-single state and the
		   * ticket element.
		   */
		  int showState = SHOW_STATE_LIST_SINGLE; 
		  boolean ticketOrder = true;
		@Override
		protected Object doInBackground(Object... params) {
			return fetchOrderDetail((String[]) params);
		}

		@Override
		protected void onPreExecute() {
      	// During the first load, OrderListTask leaves its dialog open, so this task reuses it
      	// rather than stacking a second one.
      	if(mProgressDialog == null){
        	mProgressDialog = ProgressDialog.show(MoreOrderActivity.this,
      	          			MoreOrderActivity.this.getString(R.string.load_title),
      	          			MoreOrderActivity.this.getString(R.string.load_message));
      	}
			super.onPreExecute();
		}

		protected Integer fetchOrderDetail(String[] params) {
			  HashMap<String, String> paramMap = new HashMap<String, String>();
			  paramMap.put("tradeNo", params[0]);
			  showState = Integer.valueOf(params[1]);
			  String type = params[2];
			  // Only the type "goods" switches parsing to the goodsOrder element; blank or any
			  // other type uses ticketOrder.
			  if(StringUtils.isNotBlank(type) && type.equals("goods")){
				  ticketOrder = false;
			  }
			  paramMap.put("method", "com.calrevex.mobile.order.orderDetail");
			  paramMap.put("memberEncode", (String)getAppSession().get("memberEncode"));
			  HashMap<String, String> signParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			  try {
				  // mOrder is cleared first, so a failed request cannot leave the previous order
				  // in place to be shown or shared.
				  mOrder = null;
				  CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, signParamMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){

					@Override
					public void onResponseReceived(InputStream responseStream,
							int responseCode) {
						if (responseStream != null) {
							mOrder = (Order)ModelXmlParser.parseObject(Order.class, Order.getParserPropertyMap(), ticketOrder?"ticketOrder":"goodsOrder", responseStream);
						}
					}}, 1);  
			    if(mOrder == null){
			    	throw new IOException();
			    }
		 	} catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			  return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			try{
			mProgressDialog.dismiss();
			mProgressDialog = null;
			} catch (Exception e){
				
			}
			// On -2 nothing is shown; a detail is shown only when the parsed order has a non-empty
			// orderId.
			if(result != -2){
				if(result == 1 && mOrder != null && StringUtils.isNotEmpty(mOrder.orderId)){
					doShowOrderStatusDetail(mOrder,showState);
				}
			    super.onPostExecute(result);
			}
			}
	  }

	  /**
	   * Fetches one page of orders; params are the member token, start offset and row count.
	   */
	  class OrderListTask extends MyAsyncTask{

			@Override
			protected Object doInBackground(Object[] params) {
				return fetchOrderList((String[])params);
			}

			@Override
			protected void onPreExecute() {
				saveTaskRecordStart(taskRcd,TAG+"->"+this.getClass().getSimpleName());
	        	mProgressDialog = ProgressDialog.show(MoreOrderActivity.this,
	        			MoreOrderActivity.this.getString(R.string.load_title),
	        			MoreOrderActivity.this.getString(R.string.load_message));
				super.onPreExecute();
			}

			protected Integer fetchOrderList(String[] params) {
				  HashMap<String, String> paramMap = new HashMap<String, String>();
				  paramMap.put("key", "YOUR_APP_KEY");
				  paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
				  paramMap.put("version", "1.0");
				  paramMap.put("appVersion", (String)getAppSession().get("version"));
				  paramMap.put("memberEncode", params[0]);
				  paramMap.put("from", params[1]);
				  paramMap.put("maxnum", params[2]);
				  // Ticket and goods orders are requested together, so a single list holds both
				  // types.
				  paramMap.put("ordertype", "ticket,goods");
				  paramMap.put("method", "com.calrevex.mobile.order.myTicketOrderList");
				  HashMap<String, String> signParamMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
				  orderList = null;
				  try {
					  CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.orderListUrl, signParamMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){

						@Override
						public void onResponseReceived(InputStream responseStream,
								int responseCode) {
							if (responseStream != null) {
								orderList = ModelXmlParser.parseObjectList(Order.class, Order.getParserPropertyMap(), "order", responseStream);
							}
						}}, 1);  
				    if(orderList == null){
				    	throw new IOException();
				    }
			 	} catch(IOException e){
					e.printStackTrace();
					return -2;
				}
				  return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				saveTaskRecordEnd(taskRcd);
			        // During the first load the dialog stays open for the OrderDetailTask started
			        // below, which reuses and dismisses it.
			        if(!isFirstLoading){
						mProgressDialog.dismiss();
						mProgressDialog = null;
			        }

                if(result == -2){//解析出现问题
                	closeDialog();
                	mProgressDialog = null;
                	showDialog(-3);
                } else {
                  if(result == 1){  
                	// Example of a reload: 29 rows returned makes orderCount 29 and from 19, so
                	// the next bottom scroll sees 19 + 10 == 29 and asks for offset 29.
                	boolean reloaded = freshLoading;
                	freshLoading = false;
					// A page after the first is appended; a load from offset 0 replaces the list,
					// which also covers reloads.
					if(from > 0){//加载后面的就关联着刚刚读到的订单
                        allOrderList.addAll(orderList);
					} else {//第一次
                        allOrderList = orderList;
					}
                    orderCount = allOrderList.size();
                    // A reload asked for the whole list at once; paging goes on from its last page.
                    if(reloaded && orderCount >= maxnum) from = orderCount - maxnum;
				    // With no orders the empty message and the list view are shown, and no detail
				    // is opened.
				    if(orderCount == 0){
	                    orderMoreTv.setVisibility(View.VISIBLE);
	                    orderMoreTv.setText("暂无订单信息！");
	                    try{
						mProgressDialog.dismiss();
						mProgressDialog = null;
	                    }catch (Exception e){
							
						}
						doShowOrderList();
				    } else {
	                    orderMoreTv.setVisibility(View.GONE);
					    // On the first load the order matching the trade-number extra is opened in
					    // choose-single state; if none is found, or no extra was given, the first
					    // order is opened in list-single state. Only the first page is searched.
					    if(isFirstLoading){
					    	   Order theOrder = null;
					    	   int showState = SHOW_STATE_LIST_SINGLE;
					    	   if(currentOrderTradeNo != null){
							      for(Order order : allOrderList){
							    	  if(currentOrderTradeNo.equals(order.tradeNo)){
							    		  showState = SHOW_STATE_CHOOSE_SINGLE;
							    		  theOrder = order;
							    		  break;
							    	  }
							      }   
					    	   }
                           if(theOrder == null)
                        	   theOrder = allOrderList.get(0); 
						        new OrderDetailTask().execute(new String[]{theOrder.tradeNo,String.valueOf(showState),theOrder.orderType});
						        isFirstLoading = false;
					    } else { 
						      // Later loads only refresh the list; the current view is left as it
						      // is.
						      setOrderListAdapter();
					    }
				    }
                  }
			     super.onPostExecute(result);
			    }
			}  
		}
	
	
	/**
	 * Only the "check all" button is handled here; the pay and cancel buttons get their own
	 * listeners in doShowOrderStatusDetail.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOrderCheckAll:	
			doShowOrderList();
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches seat details for an order's mpid and keeps them on the app object; it does nothing
	 * once a seat feed is stored or when the order has no mpid, and a cast failure is ignored.
	 */
	public void doGetSeatInfo(Order order){
		if(order != null && app.seatInfoFeed == null && !StringUtils.isEmpty(order.mpid)){
			//注释座位信息请求接口
			ApiRequests.fetchSeatDetail(new ApiTask.TaskListener() {
				
				@Override
				public void onSuccess(Feed feed) {
					try {
						app.seatInfoFeed =  (SeatInfoFeed) feed;						
					}catch (Exception e) {}					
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
				public void onError(String message) {
				}}, order.mpid, (String)getAppSession().get("memberEncode"));
		}
	}
	
	/**
	 * Opens the in-app cinema map with name, address and both coordinates; it is used when
	 * MapUtils did not open a map.
	 */
	private void doOpenMapAddress(String cinemaName, String address, double pointX, double pointY) {
		  Utils.Log(TAG, "打开地图，影院地址  X:"+pointX+" Y:"+pointY);
		  Intent intent = new Intent(this,CinemaMapsActivity.class);
		  intent.putExtra("cinemaName", cinemaName);
		  intent.putExtra("address", address);
		  intent.putExtra("pointX", pointX);
		  intent.putExtra("pointY", pointY);
		  startActivity(intent);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LOGIN_REQUEST_CODE:
			// Result code 10 is taken as a completed login, which loads the list with the new
			// token; any other result closes this screen.
			if (resultCode == 10) {
				memberEncode = (String)getAppSession().get("memberEncode");
				new OrderListTask().execute(new String[]{memberEncode, String.valueOf(from), String.valueOf(maxnum)});
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
