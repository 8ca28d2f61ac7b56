/*
 * Shows an order's summary before payment, lists the discounts the server offers for it, and runs
 * a payment countdown. Creating the screen reads the order from the launch intent and builds the
 * ticket or goods summary. It then starts background requests that share this activity's fields:
 * the discount list, which fills disList and the clickable rows, and the order's remaining valid
 * time, which drives the countdown text. A row or pay tap fetches the pay-method list and leads on
 * to PayMethodActivity, CardActivity or PointPayActivity. Rows, use buttons and the pay entry are
 * told apart only by view ids assigned from counters, so initData resets those counters before
 * every rebuild, and a one-second Timer posts to timerHandler while the screen is in front.
 */
package com.calrevex.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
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
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.CancelDiscountFeed;
import com.calrevex.xml.model.Discount;
import com.calrevex.xml.model.DiscountFeed;
import com.calrevex.xml.model.DiscountLeftTime;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.PointDiscount;
import com.calrevex.xml.model.SeatInfoFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiUrls;
import unnamed.DiscountCountdownHandler;
import unnamed.FeedParser;
import unnamed.ModelXmlParser;

public class DiscountActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Broadcast action that marks the shown order as stale; the receiver registered in onCreate
	 * matches it case-insensitively, and onRestart acts on it.
	 */
	public static final String ACTION_FRESH_ORDER = "ACTION_FRESH_ORDER";
	private LayoutInflater mInflater;
	private TextView nameTxt,cinemaTxt,dateTxt,seatTxt,phoneTxt,priceTxt,titleTxt;
	private TextView nameFlag,cinemaFlag,remarkTxt;
	private ImageView phoneArrow,contArrow,imgVisableArrow;
	private TextView foodTxt;
	private TextView movie_food_detail;	
	private TextView LeftTimer0;
	private TextView priceDesTxt;
	private ImageView info;
	private LinearLayout toPayLayout,foodLayout,discount_goods,dateView,discountInfoLL;
	private View buy_help;
	private LinearLayout discountLayout,llViewGone;
	private LinearLayout LL_part2;
	private RelativeLayout labelLayout;
	/**
	 * Next id for a discount row; rows get 0, 1, 2 and so on in disList order, which is how
	 * onClick maps a tapped row back to its Discount.
	 */
	private int layoutId=0;
	/**
	 * Next id for a use-discount button, counting up from 10000; onClick matches buttons by
	 * 10000+i.
	 */
	private int btnId=10000;
	/**
	 * Id of the pay-without-discount entry, kept outside both id ranges above.
	 */
	private final int TOPAY_ID=20000;
	private String[] cols,rows;
	private List<View> desLayoutList;
	private List<Button> useDisBtnList;
	private List<View> disItemList;
	private List<TextView> disTxtList;
	/**
	 * Entries in display order: card entry, points entry, then the server's discounts. Every
	 * hasDiscount call rebuilds it.
	 */
	private List<Discount> disList;
	private SeatInfoFeed seatInfoFeed;
	private DiscountFeed discountFeed;
	private CancelDiscountFeed cancelDisFeed;
	private TicketOrderFeed orderFeed;
	private PayMethodFeed payMethodFeed;
	private Order order;
	private View backToMain;
	private ProgressDialog mProgressDialog;
	private ProgressDialog cancelDialog;
	/**
	 * Set when the pay entry is tapped, so toPay leaves out the discount title and description;
	 * only initData resets it.
	 */
	private boolean payNow = false;
	private boolean hasCard = false;
	/**
	 * True once any entry carries a usedDiscountId; it locks the rows and is passed on to
	 * PayMethodActivity.
	 */
	private boolean hasUsedDiscount = false;
	public boolean isTipsShowed=false;
	private List<ImageView>arrowList;
	private String totalPrice=null;
	private BroadcastReceiver receiver;
	private IntentFilter iff;
	/**
	 * Set by the receiver and cleared by RefreshOrderTask, whatever that task's result.
	 */
	private boolean needFreshOrder = false;
	private ScrollView mScrollView;
	private boolean isGoneViewVisable;
	
	/**
	 * Stays 0 until GetValidTimeTask finishes: 1 after a failed request, 2 after the remaining
	 * time was stored, 3 when the server returned a blank time.
	 */
	private int status;	
	/**
	 * Action code that reDo reacts to by broadcasting ACTION_RESELECT and closing.
	 */
	private static final int EXPIRED = 100;
	
	private Timer timer;
	
	/**
	 * True when LeftTimer0 shows a running countdown rather than the fixed hours message;
	 * setUpTimeTip sets it.
	 */
	private boolean countdown;
	
	DiscountLeftTime leftTime;
	
	private String discountId;
	private String discountTitle;
	private String discountDes;
	
	/**
	 * Target of the per-second message 0 from StartThread's timer; it is built with this activity
	 * as its argument.
	 */
	Handler timerHandler = new DiscountCountdownHandler(this);
	
	/**
	 * Fetches how long the order may still be paid for and turns it into the countdown.
	 */
	class GetValidTimeTask extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return loadValidTime((String[])params);
		}
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG+"->"+this.getClass().getSimpleName());
			super.onPreExecute();
		}
		/**
		 * When both order and orderFeed are set, the trade number comes from order, because its
		 * put comes second. leftTime is filled inside the listener, and the null check after
		 * makeHTTPRequest returns turns a missing or unparsed response into the same -2 as a
		 * network IOException.
		 */
		protected Integer loadValidTime(String... args){
			HashMap<String,String>params=new HashMap<String,String>();
			params.put("key","YOUR_APP_KEY");
            params.put("encryptCode",StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			if(orderFeed!=null){
				params.put("tradeNo", orderFeed.tradeno);
			}
			if(order!=null){
				params.put("tradeNo", order.tradeNo);
			}
			params.put("method", "com.calrevex.mobile.order.getValidTime");
			params.put("version", "1.0");
			params.put("appVersion", (String)CalrevexApp.session.get("version"));
			
			HashMap<String,String>p=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);			
			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketValidTimeUrl, p, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int responseCode) {
						if(response!=null){
								leftTime = (DiscountLeftTime) ModelXmlParser.parseObject(DiscountLeftTime.class,DiscountLeftTime.getParserPropertyMap(),"data",response);															   
						}
					}	        	
				}, 1);
				if(leftTime==null){
					throw new IOException();
				}
			}catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			return 1;
		}	
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			// Only result 1 parses leftTime.result as milliseconds; for example "900000" stores
			// 900000 and sets status 2 before setUpTimeTip draws it. A value Long.parseLong
			// rejects is dropped silently and status keeps its old value, while a blank value sets
			// status 3, shows a toast and closes the screen.
			if(result==-2){
				status = 1;
			}else if(result==1){
				if(StringUtils.isNotBlank(leftTime.result)){
					try
					{
						long validTime = Long.parseLong(leftTime.result);
						app.setRemainingMillis(validTime);
						Utils.Log(TAG, leftTime.result);
						status = 2;
						setUpTimeTip();
					}catch(Exception e)
					{
						return;
					}
				}else {
					status = 3;
					showToast("无效订单");
					finish();
				}
			}			
		}		
	}
	/**
	 * findViews must run before initData, which clears and fills the containers that findViews
	 * looks up. The receiver stays registered from here until onDestroy, so a refresh broadcast is
	 * recorded even while the screen is stopped.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);		
		setContentView(R.layout.discount);   
		receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent data) {
				if(data!=null){
					String action = data.getAction();
					if(StringUtils.isNotBlank(action)){
						if(ACTION_FRESH_ORDER.equalsIgnoreCase(action)){
							// A broadcast only marks the order stale; the reload itself happens in
							// onRestart.
							if(order!=null){
								needFreshOrder=true;
							}
						}
					}
				}
			}
		};
		iff=new IntentFilter();
		iff.addAction(ACTION_FRESH_ORDER);
		registerReceiver(receiver, iff);
		isTipsShowed=false;
		findViews();	
		initData();
		StartThread();
		enableShakeListener();
	}	
	/**
	 * Rebuilds the whole screen from the launch intent's order, which restarts both fetch tasks.
	 * If a refresh broadcast came in meanwhile, it then reloads that order from the server to
	 * update the price.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
		if(needFreshOrder){
			new RefreshOrderTask().execute(new String[]{order.tradeNo,order.orderType});
		}
		StartThread();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StartThread cancels any running timer first, so calling it from onCreate, onRestart and
		// onResume in turn leaves a single timer.
		StartThread();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The countdown timer is stopped while the screen is not in front; onResume starts a fresh
		// one.
		EndThread();
	}
	@Override
	protected void onDestroy() {
		// The timer is stopped before teardown, and the receiver is unregistered here because
		// onCreate registered it for the whole lifetime of the activity.
		EndThread();
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Back while the help page is shown returns to the order view and consumes the key instead of
	 * leaving the screen.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK && mScrollView.getVisibility()!=View.VISIBLE
				){
			titleTxt.setText(R.string.discount_info);
			mScrollView.setVisibility(View.VISIBLE);
			buy_help.setVisibility(View.GONE);
			return true;
		}		
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Cancelling and nulling the field lets StartThread and toPay call this without checking
	 * whether a timer is running.
	 */
	private void EndThread(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}

	/**
	 * Finds only the views that belong to R.layout.discount itself; the order-summary views live
	 * in a layout inflated later and are found by initDiscount.
	 */
	private void findViews(){
		buy_help=findViewById(R.id.help_layout);
		titleTxt=(TextView)findViewById(R.id.movie_top_title);
		backToMain=(LinearLayout)findViewById(R.id.movie_top_home_layout);
		backToMain.setVisibility(View.VISIBLE);
		backToMain.setOnClickListener(this);
		info=(ImageView)findViewById(R.id.movie_top_home);
		remarkTxt=(TextView)findViewById(R.id.discount_seat_remark);
		discountLayout=(LinearLayout)findViewById(R.id.discount_info_list_layout);				
		toPayLayout=(LinearLayout)findViewById(R.id.discount_to_pay);		
		labelLayout=(RelativeLayout)findViewById(R.id.discount_label);
		LeftTimer0 = (TextView)findViewById(R.id.discount_timer0);
		mScrollView=(ScrollView) findViewById(R.id.discount_scroll);
		// The extra-details section starts collapsed; tapping LL_part2 toggles it.
		isGoneViewVisable=false;
		discountInfoLL=(LinearLayout) findViewById(R.id.discount_info);
	}
	/**
	 * Must run after initData inflates the goods or movie layout into discountInfoLL, because
	 * every id here belongs to that inflated layout. It is rerun on each rebuild since the old
	 * views were removed.
	 */
	private void initDiscount(){		
		nameTxt=(TextView)findViewById(R.id.movie_name_text);
		cinemaTxt=(TextView)findViewById(R.id.cinema_text);
		dateView=(LinearLayout)findViewById(R.id.movie_date_view);
		dateTxt=(TextView)findViewById(R.id.movie_date_text);
		seatTxt=(TextView)findViewById(R.id.movie_seat_text);
		phoneTxt=(TextView)findViewById(R.id.phone_text);
		priceTxt=(TextView)findViewById(R.id.price_text);		
		nameFlag=(TextView)findViewById(R.id.discount_item_name);
		cinemaFlag=(TextView)findViewById(R.id.discount_place_name);
		phoneArrow=(ImageView)findViewById(R.id.expand_phone);
		contArrow=(ImageView)findViewById(R.id.expand_cont);
		movie_food_detail = (TextView)findViewById(R.id.movie_food_detail);
		foodLayout=(LinearLayout)findViewById(R.id.discount_movie_food_layout);
		foodTxt=(TextView)findViewById(R.id.movie_food_text);
		discount_goods=(LinearLayout)findViewById(R.id.discount_goods);	
		priceDesTxt=(TextView)findViewById(R.id.discount_price_description);	
		llViewGone = (LinearLayout)findViewById(R.id.ll_ViewGone);
		imgVisableArrow=(ImageView)findViewById(R.id.imgArrow);
		LL_part2=(LinearLayout)findViewById(R.id.LL_part2);
	}

	private void initData(){

		// Clearing the containers and resetting the id counters lets the rebuilt rows get ids from
		// 0 and 10000 again, which onClick relies on. Without this, a rebuild after a cancel would
		// append duplicate rows.
		discountLayout.removeAllViews();
		discountInfoLL.removeAllViews();
		toPayLayout.removeAllViews();
		layoutId=0;
		btnId=10000;
		payNow = false;
		hasCard = false;
		hasUsedDiscount = false;
		labelLayout.setVisibility(View.GONE);
		// The order always comes from the launch intent, and the code below dereferences it
		// without a null check, so the extra must be present.
		order=(Order) getIntent().getSerializableExtra("order");
		app.order=order;

		// An order counts as goods when isGoodsOrder is set or orderType is "goods"; the same test
		// picks the layout, date row, seat text and countdown mode throughout.
		if(order.isGoodsOrder || "goods".equals(order.orderType)){
			mInflater.inflate(R.layout.discount_goods, discountInfoLL);
		}else{
			mInflater.inflate(R.layout.discount_movie, discountInfoLL);
		}
		initDiscount();

		nameTxt.setText(order.movieName);
		cinemaTxt.setText(order.cinemaName);
		cinemaTxt.setVisibility(View.VISIBLE);
		cinemaFlag.setVisibility(View.VISIBLE);
		if("goods".equals(order.orderType)||order.isGoodsOrder){
			if(!StringUtils.isBlank(order.summary)){
				discount_goods.setVisibility(View.VISIBLE);
				movie_food_detail.setText(order.summary);					
			}
			nameTxt.setText(order.goodsname);
			cinemaTxt.setText(order.placeName);
			// For goods with a tag, "activity" shows the phone arrow and relabels the name row,
			// and "bmh" shows the other arrow. Any non-blank tag turns the second row into a
			// quantity row.
			if(StringUtils.isNotBlank(order.goodstag)){
				if("activity".equals(order.goodstag)){
					phoneArrow.setVisibility(View.VISIBLE);
					nameFlag.setText(R.string.discount_goods_name);
				}else if("bmh".equals(order.goodstag)){
					contArrow.setVisibility(View.VISIBLE);
				}
				cinemaFlag.setText(R.string.discount_goods_count);
				cinemaTxt.setText(order.quantity);
			}
				
		}
		if(order.isGoodsOrder || "goods".equals(order.orderType)){
			dateView.setVisibility(View.GONE);
		}else{
			dateTxt.setText(order.openTime);//普通电影的排期时间
		}
		phoneTxt.setText(order.mobile);
		totalPrice=order.amount;
		// order.quantity must parse as an int here, or Integer.parseInt throws and creation fails;
		// Utils.milePrice formats the amount with that quantity.
		priceTxt.setText(Utils.milePrice(order.amount+"", mthis, Integer.parseInt(order.quantity))+"元");
		
		if(StringUtils.isNotBlank(order.goodsname) && StringUtils.isNotBlank(order.unitprice) && StringUtils.isNotBlank(order.quantity)){
			// The amount shown is unitprice times quantity; the price may have decimals. For
			// example, unitprice 20 and quantity 2 give "name*2份 40".
			String foodInfo = order.goodsname+"*"+order.quantity+"份 "+order.goodsTotal();
			foodTxt.setText(foodInfo);			
		}else{
			foodLayout.setVisibility(View.GONE);
		}
		// app.goodsInfo keeps whatever foodTxt shows, including the layout's own text when the
		// food row is hidden.
		app.goodsInfo=foodTxt.getText().toString();
		
		rows = getIntent().getStringArrayExtra("rows");
		cols = getIntent().getStringArrayExtra("cols");
		StringBuffer seatInfoBuffer = new StringBuffer();

		// The seat price is taken from the first seat only, between the first "座" and the final
		// character. For example, "1排2座45元" gives "45", and "45元" in the full seat text is then
		// replaced with the formatted price. Goods orders have no seats.
		if(!order.isGoodsOrder && !"goods".equals(order.orderType)){
		String[] seatArr = order.seat.split(",");

		// Without a "座", indexOf gives -1, so the price starts at index 0: "45元" still yields
		// "45".
		String sp = seatArr[0].substring(seatArr[0].indexOf("座")+1, seatArr[0].length()-1);
		String npp = Utils.milePrice(sp, mthis);
		seatTxt.setText(order.seat.replace(sp+"元", npp+"元"));			
		}
		
		titleTxt.setText(R.string.discount_info);

		info.setImageResource(R.drawable.icon_info);
		mInflater = getLayoutInflater();

		//支持此版本的用户跳过帮助
		if(!Utils.isLoginForvip(mthis)){
				// isTipsShowed is cleared right before doHelp, so users who fail the isLoginForvip
				// check see the tips on every initData.
				isTipsShowed=false;
				doHelp();
		}
		// The pay-without-discount entry reuses the discount row layout and is always added, even
		// when no discounts come back.
		View lvi = mInflater.inflate(R.layout.discount_item, null);
		if("AS124".equalsIgnoreCase(Constant.APP_SOURCE) && CalrevexApp.loginRequired)
		{
			TextView tv = (TextView)lvi.findViewById(R.id.discount_text);
			tv.setText("支付宝支付");
		}
		lvi.setId(TOPAY_ID);
		lvi.setOnClickListener(this);		
		toPayLayout.addView(lvi);		
												
		// The seat remark comes from the seat feed stored on the app; a missing feed or a blank
		// remark hides the remark line.
		seatInfoFeed=app.seatInfoFeed;
		
		if(seatInfoFeed!=null){
			if(StringUtils.isBlank(seatInfoFeed.remark))			
				remarkTxt.setVisibility(View.GONE);
			else
				remarkTxt.setText(seatInfoFeed.remark);
		}else{
			remarkTxt.setVisibility(View.GONE);
		}
		
		// Fresh lists on each rebuild keep indexes in step with the new rows; initInfoList fills
		// them alongside disList.
		desLayoutList=new ArrayList<View>();
		useDisBtnList=new ArrayList<Button>();
		arrowList=new ArrayList<ImageView>();
		disItemList=new ArrayList<View>();
		disTxtList=new ArrayList<TextView>();
		// This is set after doHelp has already run, so it only affects later doHelp calls.
		if(order.isGoodsOrder || "goods".equals(order.orderType)){
			isTipsShowed=true;
		}
		// Both requests run concurrently: discount rows appear when GetDiscountTask finishes, and
		// the countdown appears when GetValidTimeTask does.
		new GetDiscountTask().execute(new String[]{});
		new GetValidTimeTask().execute(new String[]{});
		// Posted so that the scroll runs after layout, when the scroll view's full content height
		// is known.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		 
		LL_part2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				isGoneViewVisable = !isGoneViewVisable;
				if(isGoneViewVisable)
				{
					imgVisableArrow.setVisibility(View.GONE);
					llViewGone.setVisibility(View.VISIBLE);
				}
				else
				{
					imgVisableArrow.setVisibility(View.VISIBLE);
					llViewGone.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Builds one row per disList entry and, for every entry except a first entry that is not the
	 * points entry, a description panel with a use button. For example, with [card, A, B] the rows
	 * get ids 0, 1 and 2, and only A and B get panels, with buttons 10000 and 10001. Afterwards
	 * the first entry may be auto-selected, and an applied discount locks every row.
	 */
	private void initInfoList(){		
		for(int i=0;i<disList.size();i++){
			View lvi=mInflater.inflate(R.layout.discount_item, null);
			disItemList.add(lvi);
			ImageView iv=(ImageView)lvi.findViewById(R.id.arrowsImg);
			arrowList.add(iv);
			RelativeLayout pitemLayout=(RelativeLayout)lvi.findViewById(R.id.discount_item_layout);
			RelativeLayout.LayoutParams   lp   =   new   RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);  
			pitemLayout.setLayoutParams(lp);
			// The backgrounds give the list rounded ends: a lone row uses the single-item
			// drawable; otherwise the first, last and middle rows get the top, bottom and middle
			// drawables.
			if(disList.size()==1){
				pitemLayout.setBackgroundResource(R.drawable.more_item_xml);
			}else if(i==0){
				pitemLayout.setBackgroundResource(R.drawable.more_top_xml);
			}else if(i==disList.size()-1){
				pitemLayout.setBackgroundResource(R.drawable.more_bottom_xml);
			}else{
				pitemLayout.setBackgroundResource(R.drawable.more_middle_xml);
			}

			TextView discountTxt=(TextView)lvi.findViewById(R.id.discount_text);
			discountTxt.setText(disList.get(i).getTitle());
			disTxtList.add(discountTxt);

			discountLayout.addView(lvi);
			// The row's id is its disList index, which onClick compares against tapped view ids.
			pitemLayout.setId(layoutId);

			pitemLayout.setOnClickListener(this);
			// Index 0 gets a panel only when it is the points entry; a leading card entry or
			// server discount gets none.
			if(i>0 || disList.get(0).isPoint){
				View plvi=mInflater.inflate(R.layout.discount_description, null);

				LinearLayout sitemLayout=(LinearLayout)plvi.findViewById(R.id.description_layout);
				// Panels that are not last get the middle background and 15px padding; the last
				// one keeps its layout background unless it is the only entry.
				if(i!=disList.size()-1){
					sitemLayout.setBackgroundResource(R.drawable.more_middle_xml);
					sitemLayout.setPadding(15, 15, 15, 15);
				}
				if(disList.size()==1){
					sitemLayout.setBackgroundResource(R.drawable.more_item_xml);
					sitemLayout.setPadding(15, 15, 15, 15);
				}
				TextView pdescriptionTxt=(TextView)plvi.findViewById(R.id.description_text);
				pdescriptionTxt.setTextColor(Color.GRAY);
				Button useBtn=(Button)plvi.findViewById(R.id.use_discount);
				useBtn.setOnClickListener(this);
				if(disList.get(i).getDescription()!=null)
					pdescriptionTxt.setText(Html.fromHtml(disList.get(i).getDescription()));
				String cancelable=disList.get(i).getCancelable();
				
				if(StringUtils.isNotEmpty(cancelable)&&cancelable.equals("true")){

				}
				
				if(StringUtils.isNotBlank(disList.get(i).usedDiscountId)){
					hasUsedDiscount=true;
				}
				// A discount that is applied and cancelable shows its panel, with the description
				// and cancel button, instead of its row; every other entry shows the row with its
				// panel hidden.
				if(StringUtils.isNotBlank(disList.get(i).usedDiscountId)&&StringUtils.isNotEmpty(cancelable)&&cancelable.equals("true")){
					hasUsedDiscount=true;
					lvi.setVisibility(View.GONE);
					plvi.setVisibility(View.VISIBLE);
				}else{				
					lvi.setVisibility(View.VISIBLE);
					plvi.setVisibility(View.GONE);
				}
				
				// Isenable "0" greys the row text, hides its arrow and clears the row's clickable
				// flag.
				if("0".equals(disList.get(i).getIsenable())){
					lvi.setClickable(false);
					iv.setVisibility(View.GONE);
					discountTxt.setTextColor(Color.GRAY);
				}
				discountLayout.addView(plvi);
				desLayoutList.add(plvi);
				// Button ids run 10000, 10001 and so on in panel order, not disList order; onClick
				// converts back using the i+1 offset.
				useBtn.setId(btnId);				
				useDisBtnList.add(useBtn);
				btnId++;
			}			
			layoutId++;
		}
		
		// This is the same condition as in toPay. When it holds, pay methods are fetched for the
		// first discount at once, and toPay later closes this screen.
		if(disList.size() >0&&
				!"0".equals(disList.get(0).getIsenable())&&
				Utils.isLoginForvip(mthis)){
			discountId=disList.get(0).getId();
			discountTitle=disList.get(0).getTitle();
			discountDes=disList.get(0).getDescription();
			new GetPayMethodTask().execute(new String[]{discountId});
		}
				
		// Once any discount is applied, every row is greyed, has its arrow hidden and has its row
		// view made non-clickable.
		if(hasUsedDiscount){
			for(TextView dTxt:disTxtList){
				dTxt.setTextColor(Color.GRAY);
			}
			for(ImageView v:arrowList){
				v.setVisibility(View.INVISIBLE);
			}
			for(View tl:disItemList){
				tl.setClickable(false);
			}
		}
	}
	
	/**
	 * Rebuilds disList from discountFeed in display order: a card entry when the feed enables
	 * cards, a points entry from the PointDiscount, then the server's own discounts. It returns
	 * true and shows the label and list when at least one entry exists; without a feed the list
	 * stays empty. loadPayMethods also calls this from doInBackground, so disList is replaced on
	 * that thread too.
	 */
	public boolean hasDiscount(){
		boolean hasDiscount=false;
		disList=new ArrayList<Discount>();

		List<Discount> dList = new ArrayList<Discount>();
		if(discountFeed!=null){
			dList = discountFeed.getDiscountList();
			Discount ticketDis = new Discount();
			if(discountFeed.isCardDiscountEnable()){
				// onClick recognises this entry only by its title containing "票券抵值", not by a
				// flag.
				ticketDis.setTitle(getString(R.string.ticket_for_discount));
				hasCard=true;
				disList.add(ticketDis);
			}
			
			//有积分
			PointDiscount pd = discountFeed.getPointDiscount();
			if(pd!=null){
				Discount pointDis = new Discount();
				String title = pd.getTitle();
				// An empty points title falls back to a fixed label; the fields are copied so the
				// row code can treat the entry like any Discount, with isPoint marking it.
				pointDis.setTitle(StringUtils.isEmpty(title)?"积分抵值":title);
				pointDis.setCancelable(pd.getCancelable());
				pointDis.setDescription(pd.getDescription());
				pointDis.setIsenable(pd.getIsenable());
				pointDis.usedDiscountId = pd.getUseDiscountId();
				pointDis.isPoint = true;
				disList.add(pointDis);
				// The point limits go into PointPayActivity's static fields; a non-numeric max or
				// min makes Integer.valueOf throw NumberFormatException, which is not caught here.
				PointPayActivity.MAX_INPUT = Integer.valueOf(pd.getMaxpoint());
				PointPayActivity.MIN_INPUT = Integer.valueOf(pd.getMinpoint());
			}			
		}
        if(dList!=null){
        	for(int j=0;j<dList.size();j++){
        		disList.add(dList.get(j));
        	}
        }
		if(disList.size()!=0){
			try {
				labelLayout.setVisibility(View.VISIBLE);
				discountLayout.setVisibility(View.VISIBLE);
			}catch(Exception e){
				e.printStackTrace();
			}
			hasDiscount=true;
		}
		return hasDiscount;
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order: the help toggle, then rows by index id, then use buttons by
		// 10000+i, then the pay entry. Any exception is caught and printed, so a failing tap has
		// no visible effect.
		try {
			if(v.getId()==R.id.movie_top_home_layout){
				if(mScrollView.getVisibility()==View.VISIBLE){
					titleTxt.setText("购票帮助");
					mScrollView.setVisibility(View.GONE);
					buy_help.setVisibility(View.VISIBLE);
				}else{
					titleTxt.setText(R.string.discount_info);
					mScrollView.setVisibility(View.VISIBLE);
					buy_help.setVisibility(View.GONE);
				}						
				return;
			}
			for(int i=0;i<disList.size();i++){
				if(v.getId()==i){					
					// The card row opens CardActivity and the points row opens PointPayActivity;
					// any other row fetches pay methods for that discount and continues to
					// PayMethodActivity.
					if(disList.get(i).getTitle().contains("票券抵值")){
						toCard();						
					}else if(disList.get(i).isPoint){										
						toPointPay();						
					}else{						
						discountId=disList.get(i).getId();
						discountTitle=disList.get(i).getTitle();
						discountDes=disList.get(i).getDescription();
						new GetPayMethodTask().execute(new String[]{discountId});
					}
					return;
				}
			}
			
			for(int i=0;i<useDisBtnList.size();i++){
				if(v.getId()==10000+i){					
					// No use button is created for the first entry unless it is the points entry.
					// When any other entry is first, button i therefore belongs to disList entry
					// i+1. For example, with [card, A, B], button 10001 maps to B.
					String uDistId = disList.get(0).isPoint?disList.get(i).usedDiscountId:disList.get(i+1).usedDiscountId;
					new CancelDiscountTask().execute(new String[]{uDistId});
					return;
				}
			}
			
			if(v.getId()==TOPAY_ID){				
				payNow=true;
				// The empty id means loadPayMethods sends no discountId.
				new GetPayMethodTask().execute(new String[]{""});
				doUmengCustomEvent("MOVIE_PAY", "支付方式-直接去支付");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads the discount list for the order behind a progress dialog, then builds the rows.
	 */
	class GetDiscountTask extends MyAsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return loadDiscounts((String[])params);
		}
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG+"->"+this.getClass().getSimpleName());
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(DiscountActivity.this,getString(R.string.load_title_getting_discount), getString(R.string.load_message));
		}
		/**
		 * As in loadValidTime, order's trade number wins over orderFeed's. The feed is read in the
		 * listener, and a null feed afterwards counts as failure (-2).
		 */
		protected Integer loadDiscounts(String... args){
			HashMap<String,String>params=new HashMap<String,String>();
			params.put("key","YOUR_APP_KEY");
            params.put("encryptCode",StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			if(orderFeed!=null){
				params.put("tradeNo", orderFeed.tradeno);
			}
			if(order!=null){
				params.put("tradeNo", order.tradeNo);
			}
			params.put("memberEncode", (String)CalrevexApp.session.get("memberEncode"));
			params.put("method", "com.calrevex.mobile.order.getDiscountList");
			HashMap<String,String>p=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);			
			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.discountListUrl, p, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int responseCode) {
						if(response!=null){
			    			FeedParser parser = new FeedParser();
			    			// 23: discount list feed type
			    			discountFeed = (DiscountFeed) parser.parseFeed(23, response);
						}
					}	        	
				}, 1);
				if(discountFeed==null){
					throw new IOException();
				}
			}catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			return 1;
		}	
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			// Views and the shared progress dialog are touched only while the activity is still
			// open. A failed load only logs and leaves the list empty; rows are built only when
			// hasDiscount finds entries.
			if(!isActivityFinish){
				mProgressDialog.dismiss();
				mProgressDialog=null;
				if(result==-2){
					Utils.Log(TAG, "GetDiscountTask net error");
				}else{								
					if(hasDiscount())					
						initInfoList();
				}
			}
		}		
	}

	/**
	 * Cancels an applied discount by its usedDiscountId and rebuilds the screen on success. It
	 * extends AsyncTask directly and records no task start or end.
	 */
	class CancelDiscountTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return cancelDiscount((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			handleCancelResult((Integer)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancelDialog=ProgressDialog.show(
					DiscountActivity.this,
					getString(R.string.load_title_cancling_card),
					getString(R.string.load_message));
		}
		protected Integer cancelDiscount(String... args){
			HashMap<String,String>params=new HashMap<String,String>();
			params.put("key","YOUR_APP_KEY");
            params.put("encryptCode",StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			if(orderFeed!=null){
				params.put("tradeNo", orderFeed.tradeno);
			}
			if(order!=null){
				params.put("tradeNo", order.tradeNo);
			}
			params.put("memberEncode", (String)CalrevexApp.session.get("memberEncode"));
			params.put("discountId", args[0]);
			params.put("method", "com.calrevex.mobile.order.cancelDiscount");
			params.put("version", "1.0");
			params.put("appVersion", (String)CalrevexApp.session.get("version"));
			
			HashMap<String,String>p=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);			
			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.cancelDiscountUrl, p, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int responseCode) {
						if(response!=null){
			    			FeedParser parser = new FeedParser();
			    			// 32: cancel discount feed type
			    			cancelDisFeed = (CancelDiscountFeed) parser.parseFeed(32, response);
						}
					}	        	
				}, 1);
				if(cancelDisFeed==null){
					throw new IOException();
				}
			}catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		/**
		 * A server error is shown in a dialog and the screen is left as it is. Otherwise initData
		 * rebuilds everything and refetches the discount list and valid time, so the rows reflect
		 * the order after the cancel.
		 */
		protected void handleCancelResult(Integer result) {			
			super.onPostExecute(result);
			cancelDialog.dismiss();
			cancelDialog=null;
			if(result==-2){
				Utils.Log(TAG, "CancelDiscountTask net error");
			}else{				
				if(StringUtils.isNotBlank(cancelDisFeed.error)){
					new AlertDialog.Builder(DiscountActivity.this)
					.setMessage(cancelDisFeed.error)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("提示")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							}).create().show();
				}else{					
					initData();
				}
			}			
		}		
	}

	/**
	 * Fetches the payment methods, with the chosen discount applied when one is passed, and opens
	 * PayMethodActivity on success.
	 */
	class GetPayMethodTask extends MyAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return loadPayMethods((String[])params);
		}
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG+"->"+this.getClass().getSimpleName());
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(DiscountActivity.this,getString(R.string.load_title_getting_paymethod), getString(R.string.load_message));
		}
		protected Integer loadPayMethods(String... args){
			HashMap<String,String>params=new HashMap<String,String>();
			params.put("key","YOUR_APP_KEY");
            params.put("encryptCode",StringUtils.md5("YOUR_APP_KEY"+"YOUR_APP_SECRET"));
			if(orderFeed!=null){
				params.put("tradeNo", orderFeed.tradeno);
			}
			if(order!=null){
				params.put("tradeNo", order.tradeNo);
			}
			params.put("memberEncode", (String)CalrevexApp.session.get("memberEncode"));
			// hasDiscount rebuilds disList here as a side effect. The discountId is sent only when
			// some entry exists and the argument is non-blank, so the pay entry's "" never sends
			// one.
			if(hasDiscount()&&StringUtils.isNotBlank(args[0])){
				params.put("discountId", args[0]);
			}
			params.put("method", "com.calrevex.mobile.order.showPayMethodList");
			params.put("version", "3.0");
			params.put("appVersion", (String)CalrevexApp.session.get("version"));
			
			HashMap<String,String>p=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);			
			// Cleared first so that a feed from an earlier call cannot pass the null check below.
			payMethodFeed = null;
			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.showPayMethodListUrl, p, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int responseCode) {
						if(response!=null){
			    			FeedParser parser = new FeedParser();
			    			// 22: pay method feed type
			    			payMethodFeed = (PayMethodFeed) parser.parseFeed(22, response);
						}
					}	        	
				}, 1);
				if(payMethodFeed==null){
					throw new IOException();
				}
			}catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			return 1;
		}	
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			// Dismissing is wrapped because mProgressDialog, shared with GetDiscountTask, may be
			// null here; any exception is ignored.
			try{
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}catch(Exception e){
			}
			if(result==-2){
				Utils.Log(TAG, "GetPayMethodTask net error");
			}else{
				// A non-blank server error is shown and the user stays here; otherwise toPay
				// continues with the fetched feed.
				if(StringUtils.isNotBlank(payMethodFeed.error)){
					new AlertDialog.Builder(DiscountActivity.this)
					.setMessage(payMethodFeed.error)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("提示")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
								}
							}).create().show();
				}else{
					toPay();
				}				
			  }
			}		
	 } 
	/**
	 * Reloads the order from the server after a refresh broadcast and updates the stored order and
	 * price.
	 */
	class RefreshOrderTask extends MyAsyncTask {
		boolean isTicketOrder = true;
		@Override
		protected Object doInBackground(Object... args) {
			return loadOrder((String[])args);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	 	protected Integer loadOrder(String... args){
	 		HashMap<String,String>params=new HashMap<String,String>();
			params.put("tradeNo", args[0]);
			String type = args[1];			
	 		// Type "goods" selects the goodsOrder element of the response; anything else selects
	 		// the ticketOrder element.
	 		if(StringUtils.isNotBlank(type)&&type.equals("goods")){
	 			isTicketOrder = false;
	 		}
			params.put("method", "com.calrevex.mobile.order.orderDetail");
			params.put("memberEncode", (String)getAppSession().get("memberEncode"));
			HashMap<String,String>p=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);

			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, p, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int responseCode) {
						if(response!=null){
							// The result goes straight into the activity's order field; null from
							// the parser makes the check below return -2.
							order = (Order) ModelXmlParser.parseObject(Order.class,Order.getParserPropertyMap(),isTicketOrder?"ticketOrder":"goodsOrder",response);
						}
					}	        	
				}, 1);
				if(order==null){
					throw new IOException();
				}
			}catch(IOException e){
				e.printStackTrace();
				return -2;
			}
			return 1;
		}	

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			// The flag is cleared whatever the result, so a failed refresh is not retried on the
			// next restart unless another broadcast arrives.
			needFreshOrder = false;
			if(result!=-2){
				// Only a result with a non-empty orderId updates app.order, totalPrice and the
				// price text; here the raw amount is shown, without the milePrice formatting used
				// by initData.
				if(result==1 && order!=null && StringUtils.isNotEmpty(order.orderId)){
					app.order=order;
					totalPrice = order.amount;
					priceTxt.setText(order.amount+"元");
				}
				super.onPostExecute(result);				
			}
		}		
	}	
	/**
	 * The flag is set as soon as the dialog is shown, so the OK button needs no handler, and a
	 * second call does nothing until isTipsShowed is cleared.
	 */
	private void doHelp(){
		if(!isTipsShowed){
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.confirm_order_hint1)+"\n\n"+getString(R.string.confirm_order_hint2))
			.setTitle("提示")
			.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			isTipsShowed=true;
		}
	}
	/**
	 * Passes the fetched pay-method feed and the order to PayMethodActivity; the discount title
	 * and description are added only when a discount row started the fetch.
	 */
	private void toPay(){		
		Intent paymethodActivity=new Intent(this,PayMethodActivity.class);
		if(!payNow){
			paymethodActivity.putExtra("discountTitle", discountTitle);
			paymethodActivity.putExtra("discountDes", discountDes);
		}
		if(hasUsedDiscount){
			paymethodActivity.putExtra("hasDiscount", "true");
		}
		paymethodActivity.putExtra("payMethodFeed", payMethodFeed);		
		if(orderFeed!=null)
			paymethodActivity.putExtra("orderFeed", orderFeed);
		if(order!=null)
			paymethodActivity.putExtra("order", order);
		// The countdown timer is stopped before leaving; onResume restarts it if the user comes
		// back.
		EndThread();
		startActivity(paymethodActivity);
		// The screen closes only when the same condition that made initInfoList auto-select the
		// first discount holds; otherwise it stays behind PayMethodActivity.
		if(disList.size() >0&&
				!"0".equals(disList.get(0).getIsenable())&&
				Utils.isLoginForvip(mthis)){
			finish();
		}
	}
	/**
	 * Opens the card screen with the order and totalPrice as oriPrice; totalPrice is order.amount
	 * from initData or from the latest refresh.
	 */
	private void toCard(){
		Intent cardActivity=new Intent(this,CardActivity.class);
		if(orderFeed!=null)
			cardActivity.putExtra("orderFeed", orderFeed);
		if(order!=null)
			cardActivity.putExtra("order", order);
		
		cardActivity.putExtra("oriPrice", totalPrice);
		startActivity(cardActivity);
	}
	/**
	 * Opens the points screen with the same extras as toCard; its input limits were set in
	 * hasDiscount.
	 */
	private void toPointPay(){
		Intent pointActivity=new Intent(this,PointPayActivity.class);
		if(orderFeed!=null)
			pointActivity.putExtra("orderFeed", orderFeed);
		if(order!=null)
			pointActivity.putExtra("order", order);
		
		pointActivity.putExtra("oriPrice", totalPrice);
		startActivity(pointActivity);
	}	
	
	/**
	 * Ticket orders always show a digital-font countdown. Goods orders show it only when at most
	 * 15 minutes (900000 ms) remain; for example, 1200000 ms instead shows the hours message in
	 * plain 16sp text with no background. The remaining time is cast to int, so values above
	 * Integer.MAX_VALUE milliseconds (about 24.8 days) wrap.
	 */
	private void setUpTimeTip()
	{
				
		if(!order.isGoodsOrder && !"goods".equals(order.orderType))
		{
			countdown = true;
			String text = Utils.getLeftTime((int) app.getRemainingMillis());
			Typeface typeFace = Typeface.createFromAsset(getAssets(),"font/DS-DIGII.TTF");
			LeftTimer0.setTypeface(typeFace, Typeface.BOLD);
			LeftTimer0.setText(text);
		}else
		{
			if(app.getRemainingMillis()<=15*60*1000)//剩余时间小于15分钟时显示倒计时
			{
				countdown = true;
				String text = Utils.getLeftTime((int) app.getRemainingMillis());
				Typeface typeFace = Typeface.createFromAsset(getAssets(),"font/DS-DIGII.TTF");
				LeftTimer0.setTypeface(typeFace, Typeface.BOLD);
				LeftTimer0.setText(text);
			}else
			{
				countdown = false;
				LeftTimer0.setBackgroundDrawable(null);
				LeftTimer0.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
				LeftTimer0.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				LeftTimer0.setTextColor(this.getResources().getColor(R.color.order_lefttime_tip));
				String text = "请于"+Utils.getHour(app.getRemainingMillis())+"小时内完成付款";
				LeftTimer0.setText(text);
			}
		}
		LeftTimer0.setVisibility(View.VISIBLE);
	}
	/**
	 * Replaces any running timer with a daemon Timer that sends message 0 to timerHandler at once
	 * and then every 1000 ms; the task itself only sends the message and touches no views.
	 */
	private void StartThread(){
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			timer = new Timer(true);	        
			Utils.Log(TAG, "START THREAD!!!");
			timer.schedule(new TimerTask() {

				public void run() {
					timerHandler.sendEmptyMessage(0);
				}}, 0, 1000);
	}
	/**
	 * Only EXPIRED is handled: other screens are told to reselect through the ACTION_RESELECT
	 * broadcast and this one closes. Other codes do nothing.
	 */
	@Override
	protected void reDo(int what) {
		switch(what)
		{
			case EXPIRED:
			{
				sendBroadcast(new Intent("ACTION_RESELECT"));
				finish();
				break;
			}
		}
	}
	
	/**
	 * These static accessors take the activity as a parameter and read or replace its private
	 * fields for code outside this class.
	 */
	public static Timer getTimer(DiscountActivity discountActivity) {
		return discountActivity.timer;
	}
	public static int getStatus(DiscountActivity discountActivity) {
		return discountActivity.status;
	}
	public static TextView getLeftTimerView(DiscountActivity discountActivity) {
		return discountActivity.LeftTimer0;
	}
	public static boolean isCountdown(DiscountActivity discountActivity) {
		return discountActivity.countdown;
	}
	/**
	 * Forwards to the base class's showDialog with the given action code, title and text.
	 */
	public static void showMessageDialog(DiscountActivity discountActivity,
			int action, String title, String text) {
		discountActivity.showDialog(action, title, text);		
	}	
	/**
	 * Returns the timer it stores, so a caller can set it and use it in one expression.
	 */
	public static Timer setTimer(DiscountActivity discountActivity,Timer timer) {
		return discountActivity.timer = timer;
	}
	public static Order getOrder(DiscountActivity discountActivity) {
		return discountActivity.order;
	}
}
