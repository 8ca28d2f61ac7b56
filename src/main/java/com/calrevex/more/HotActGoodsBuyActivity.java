/*
 * Runs a purchase form for a goods item that arrives as a serialized Goods in the launching
 * intent: it shows name, unit price, a quantity stepper and a running total. It then fetches pay
 * info for the goods id, and the returned formInput decides which of the mobile, real-name and
 * address fields are shown and required. Submitting requires a login, checks the required fields,
 * creates an order, fetches that order's detail by the returned id, and opens DiscountActivity
 * with it. Both network tasks share one progress dialog field.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.GoodsOrder;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.StatisticFeed;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.GoodsService;

public class HotActGoodsBuyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Passed to startActivityForResult for LoginActivity and matched again in onActivityResult.
	 */
	private static final int LOGIN_USER_REQUEST_CODE = 0;

	/**
	 * Intent extra keys that callers must set; the GOODS extra must hold a serialized Goods or the
	 * activity finishes at once.
	 */
	public static final String ACTIVITY_ID = "activity_id";
	public static final String GOODS = "goods";
	
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	
	private TextView goodsNameTV;
	private TextView goodsPriceTV;
	private TextView goodsTotalTV;
	private EditText goodsCountET;
	private ImageButton countMinusIB;
	private ImageButton countPlusIB;
	
	private EditText mobileET;
	private EditText realNameET;
	private EditText addressET;
	
	/**
	 * Set to true only by updateMainView from the pay-info formInput and never reset; submit
	 * treats a field as required only when its flag is set.
	 */
	private boolean realNameFlag = false;
	private boolean mobileFlag = false;
	private boolean addressFlag = false;
	
	private Button submit;
	
	private String activityId;
	private Goods goods;
	private String goodsId;
	
	/**
	 * Shared by the pay-info and order-create tasks; a null value makes the next onStart build a
	 * new dialog.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act_detail_buy);
		// The views must be found before initData, because initData writes to them and starts the
		// pay-info request.
		findViews();
		initViews();
		initData();
		enableShakeListener();
	}
	
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		
		goodsNameTV = (TextView) findViewById(R.id.hot_act_buy_goods_name);
		goodsPriceTV = (TextView) findViewById(R.id.hot_act_buy_goods_price);
		goodsTotalTV = (TextView) findViewById(R.id.hot_act_buy_goods_total);
		goodsCountET = (EditText) findViewById(R.id.hot_act_buy_goods_count);
		
		mobileET = (EditText) findViewById(R.id.hot_act_buy_goods_mobile);
		realNameET = (EditText) findViewById(R.id.hot_act_buy_goods_realname);
		addressET = (EditText) findViewById(R.id.hot_act_buy_goods_address);
		
		countMinusIB = (ImageButton) findViewById(R.id.hot_act_buy_goods_count_minus);
		countPlusIB = (ImageButton) findViewById(R.id.hot_act_buy_goods_count_plus);
		
		submit = (Button) findViewById(R.id.hot_act_buy_goods_submit);
	}
	
	private void initViews() {
		backBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		topTitle.setText("参加活动");
		
		countMinusIB.setOnClickListener(this);
		countPlusIB.setOnClickListener(this);
		
		submit.setOnClickListener(this);
	}
	
	private void initData() {
		final Intent intent = this.getIntent();
		activityId = intent.getStringExtra(ACTIVITY_ID);
		goods = (Goods) intent.getSerializableExtra(GOODS);
		
		// With no goods extra there is nothing to buy, so the screen closes instead of showing an
		// empty form.
		if(this.goods != null) {
			goodsId = goods.goodsId;
			goodsNameTV.setText(goods.goodsName);
			goodsPriceTV.setText("￥" + goods.unitPrice + "元");
			goodsCountET.setText("1");
			countMinusIB.setImageResource(R.drawable.icon_minus_grey);
			goodsTotalTV.setText("￥" + goods.unitPrice + "元");
			
			// The quantity starts at 1, so the minus button is grey and the total equals one unit
			// price until this request returns.
			loadActivityGoodsPayInfoTask(goodsId);
		}else {
			finish();
		}
	}
	
	/**
	 * Refreshes the labels from the fetched goods and resets the quantity to 1, but the stepper
	 * totals in onClick still use the unitPrice and maxBuy of the intent's goods.
	 */
	private void updateMainView(Goods tmpGoods) {
		if(tmpGoods != null) {
			goodsNameTV.setText(tmpGoods.goodsName);
			goodsPriceTV.setText("￥" + tmpGoods.unitPrice + "元");
			goodsCountET.setText("1");
			goodsTotalTV.setText("￥" + tmpGoods.unitPrice + "元");
			
			String formInput = tmpGoods.formInput;//由逗号隔开
			if(StringUtils.isNotBlank(formInput)) {
				// Entries are matched case-insensitively but not trimmed; for "realname,mobile"
				// the name and mobile fields are shown and flagged, while address is not touched.
				String[] strArr = formInput.split(",");
				for(int i=0; i<strArr.length; i++) {
					String str = strArr[i];
					if("realname".equalsIgnoreCase(str)) {
						realNameET.setVisibility(View.VISIBLE);
						realNameFlag = true;
					}else if("mobile".equalsIgnoreCase(str)) {
						// Prefills the mobile from the app session and falls back to the phone
						// number the app stored after an earlier successful order.
						String tmpMobile = (String) getAppSession().get("mobile");
						if(StringUtils.isBlank(tmpMobile)) {
							tmpMobile = CalrevexApp.getPhoneNum();
						}
						mobileET.setText(tmpMobile);
						mobileET.setVisibility(View.VISIBLE);
						mobileFlag = true;
					}else if("address".equalsIgnoreCase(str)) {
						addressET.setVisibility(View.VISIBLE);
						addressFlag = true;
					}
				}
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.hot_act_buy_goods_count_minus: {
			// Stops at 1; for example, count 3 with unitPrice "15" becomes 2, the minus icon stays
			// coloured, and the total reads ￥30元.
			int tmpCount = getCurrentCount();
			if(tmpCount != 1) {
				tmpCount--;
				if(tmpCount == 1) {
					countMinusIB.setImageResource(R.drawable.icon_minus_grey);
				}else {
					countPlusIB.setImageResource(R.drawable.icon_plus_color);
					countMinusIB.setImageResource(R.drawable.icon_minus_color);
				}
				goodsCountET.setText(String.valueOf(tmpCount));
				
				//总价
				goodsTotalTV.setText("￥" + tmpCount * Integer.valueOf(goods.unitPrice) + "元");
			}
			break;
		}
		case R.id.hot_act_buy_goods_count_plus: {
			int tmpCount = getCurrentCount();
			// Stops at maxBuy; with maxBuy "5", count 4 becomes 5 and the plus icon turns grey.
			if(tmpCount != Integer.valueOf(goods.maxBuy)) {
				tmpCount++;
				if(tmpCount == Integer.valueOf(goods.maxBuy)) {
					countPlusIB.setImageResource(R.drawable.icon_plus_grey);
				}else {
					countPlusIB.setImageResource(R.drawable.icon_plus_color);
					countMinusIB.setImageResource(R.drawable.icon_minus_color);
				}
				goodsCountET.setText(String.valueOf(tmpCount));
				
				//总价
				goodsTotalTV.setText("￥" + tmpCount * Integer.valueOf(goods.unitPrice) + "元");
			}
			break;
		}
		// When the user is not logged in, a dialog is shown and nothing is sent; after a
		// successful login onActivityResult clicks this button again.
		case R.id.hot_act_buy_goods_submit: {
			if (!isLogin()) {
				showLoginDialog();
				return;
			}
			
			// Checks run in the order mobile, name, address; the first blank required field shows
			// a toast and the break leaves the switch, so no order is created.
			String tmpMobile = null;
			if(mobileFlag) {
				tmpMobile = mobileET.getText().toString();
				if(StringUtils.isBlank(tmpMobile)) {
					showToast("手机号为必填项");
					break;
				}
			}
			
			String tmpRealName = null;
			if(realNameFlag) {
				tmpRealName = realNameET.getText().toString();
				if(StringUtils.isBlank(tmpRealName)) {
					showToast("姓名为必填项");
					break;
				}
			}
			
			String tmpAddress = null;
			if(addressFlag) {
				tmpAddress = addressET.getText().toString();
				if(StringUtils.isBlank(tmpAddress)) {
					showToast("地址为必填项");
					break;
				}
			}
			
			// The quantity is sent as the raw text of the field, not as the parsed value from
			// getCurrentCount.
			String tmpCount  = goodsCountET.getText().toString();
			
			loadCreateActivityGoodsOrderTask(goodsId, tmpCount, tmpRealName, tmpMobile, tmpAddress);
			
			break;
		}}
	}
	
	/**
	 * Falls back to 1 when the text is empty or not a number, so the stepper always works from a
	 * valid start.
	 */
	private int getCurrentCount() {
		try {
			return Integer.parseInt(goodsCountET.getText().toString());
		} catch (NumberFormatException e) {
			return 1;
		}
	}
	
	@Override
	protected void reDo(int taskId) {
		switch (taskId) {
		// Handles the same dialog id that showLoginDialog passes to showDialog and opens the login
		// screen for a result.
		case 65539:
			Intent userLoginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(userLoginIntent, LOGIN_USER_REQUEST_CODE);
			break;
		}
	}
	/**
	 * 登录提示框
	 */
	private void showLoginDialog() {
		showDialog(65539, "提示", "登录后,可以购买商品!");
	}

	private void loadActivityGoodsPayInfoTask(String goodsid) {
		GoodsService.getGoodsPayInfo(new ApiTask.TaskListener() {
			@Override
			public void onStart() {
				// The dialog is built only once and reused through show() until the back key
				// clears it.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(
							HotActGoodsBuyActivity.this,
							HotActGoodsBuyActivity.this
									.getString(R.string.load_title),
							HotActGoodsBuyActivity.this
									.getString(R.string.load_message));
					mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning false keeps the default back handling; nulling the field
							// makes the next task build a fresh dialog.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss(); // 关闭进度对话框
									mProgressDialog = null;
								}
							}
							return false;
						}
					});
				}
				mProgressDialog.show();
			}

			@Override
			public void onFailure() {
				showDialog(-3);
			}

			@Override
			public void onSuccess(Feed feed) {
				GoodsFeed goodsFeed = (GoodsFeed) feed;
				// Only the first goods of the feed is used; an empty or missing list leaves the
				// form as initData filled it.
				if (goodsFeed.goods != null && !goodsFeed.goods.isEmpty()) {
					updateMainView(goodsFeed.goods.get(0));
				}
			}

			@Override
			public void onError(String errorInfo) {
				showToast(errorInfo);
			}

			@Override
			public void onFinish() {
				// Cancels but keeps the dialog object, so the next task reuses it.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}
		}, goodsid);
	}
	
	private void loadCreateActivityGoodsOrderTask(String goodsid, String amount, String realname, final String mobile, String address) {
		GoodsService.addGoodsOrder(new ApiTask.TaskListener() {
			@Override
			public void onStart() {
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(
							HotActGoodsBuyActivity.this,
							HotActGoodsBuyActivity.this.getString(R.string.load_title),
							HotActGoodsBuyActivity.this.getString(R.string.load_message));
					mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss(); // 关闭进度对话框
									mProgressDialog = null;
								}
							}
							return false;
						}
					});
				}
				mProgressDialog.show();
			}

			@Override
			public void onFailure() {
				showToast("提交失败");
			}

			@Override
			public void onSuccess(Feed feed) {
				StatisticFeed statisticFeed = (StatisticFeed) feed;
				// The result of the statistic holds the new order id, which is needed to fetch the
				// order detail; without it nothing further happens.
				if (statisticFeed.getStatistic() != null && statisticFeed.getStatistic().result != null) {
					CalrevexApp.setPhoneNum(mobile);
					//下单成功后，通过订单号获取订单
					getActivityGoodsOrder(statisticFeed.getStatistic().result);
				}
			}

			@Override
			public void onError(String errorInfo) {
				showToast(errorInfo);
			}

			@Override
			public void onFinish() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}
		}, goodsid, amount, realname, mobile, address);
	}
	
	private Order mOrder;
	/**
	 * Only onSuccess acts; on start, error or failure nothing is shown and the user stays on this
	 * form.
	 */
	private void getActivityGoodsOrder(String orderId) {
		ApiRequests.fetchOrderDetail(new ApiTask.TaskListener() {
			@Override
			public void onSuccess(Feed feed) {
				// parseOrder fills mOrder only when the feed is a GoodsOrder; otherwise mOrder
				// keeps its earlier value, null before the first order, and is still passed on.
				parseOrder(feed);
				Intent intent = new Intent(HotActGoodsBuyActivity.this, DiscountActivity.class);
				intent.putExtra("order", mOrder);
				startActivity(intent);
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFinish() {
				
			}
			@Override
			public void onError(String errorInfo) {
				
			}
			@Override
			public void onFailure() {
				
			}
		}, orderId, (String) getAppSession().get("memberEncode"));
	}

	private void parseOrder(Feed feed) {
		// Copies the goods order into the general Order model; isGoodsOrder marks it so the
		// cinema-style fields can be read as goods data.
		if (feed != null && feed instanceof GoodsOrder) {
			GoodsOrder goodsOrder = (GoodsOrder) feed;
			mOrder = new Order();
			mOrder.isGoodsOrder = true;
			
			//订单id
			mOrder.orderId = goodsOrder.orderid;
			//交易流水号
			mOrder.tradeNo = goodsOrder.tradeno;
			
			mOrder.mobile = goodsOrder.mobile;
			
			//订单总价
			mOrder.amount = goodsOrder.amount;
			//产品单价
			mOrder.unitprice = goodsOrder.unitprice;
			//数量
			mOrder.quantity = goodsOrder.quantity;
			//商品名称
			mOrder.goodsname = goodsOrder.goodsname;
			//商品名称
			mOrder.movieName = goodsOrder.goodsname;
			//场馆名称
			mOrder.cinemaName = goodsOrder.placename;
			//添加时间
			mOrder.openTime = goodsOrder.addtime;
			//场馆id
			mOrder.cinemaid = goodsOrder.placeid;
			
			mOrder.transport = goodsOrder.transport;
			mOrder.linename = goodsOrder.linename;
			mOrder.stationname = goodsOrder.stationname;
			mOrder.address = goodsOrder.address;
			
			mOrder.orderType = goodsOrder.ordertype;
			mOrder.goodstag = goodsOrder.goodstag;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replays the submit click so the purchase continues with the form as the user left it.
		if(requestCode == LOGIN_USER_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
			submit.performClick();
		}
	}

}
