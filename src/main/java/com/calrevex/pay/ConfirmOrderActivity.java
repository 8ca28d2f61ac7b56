/*
 * Shows a confirmation screen for either a cinema ticket order or a standalone goods order, chosen
 * by the "goodsOrder" intent extra. It fills prices and seats from intent extras and submits the
 * order when the pay button is pressed with a valid mobile number. Ticket orders go through
 * AddTicketOrderTask, doResult and OrderDetailTask, while goods orders go through addGoodsOrder,
 * loadGoodsOrder and parseOrder. Both paths end in toDiscount, which opens DiscountActivity with
 * the resulting Order. The status flag blocks repeat submissions until a path fails or reaches
 * toDiscount, and mProgressDialog, feed and mOrder are shared between the tasks and their
 * callbacks.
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
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.Constant;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.ResizeLayout;
import com.calrevex.view.ResizeLayout.OnResizeListener;
import com.calrevex.wala.UnicomMemberActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.GoodsOrder;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.TicketOrderFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ModelXmlParser;

public class ConfirmOrderActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Action string this screen listens for; any broadcast carrying it finishes the activity
	 * through the receiver built in onCreate.
	 */
	public static final String ACTION_RESELECT = "ACTION_RESELECT";

	private BroadcastReceiver receiver;
	private ResizeLayout root;
	private ScrollView scrollview;
	private Handler handler;

	private TextView topTitle;
	private Button payBtn;
	private LinearLayout llViewHead;

	private TextView movieText;
	private TextView type;
	private TextView cinemaText;
	private TextView playtimeText;
	private TextView seatText;

	private TextView ticketPrice;
	private TextView serviceFee;
	private TextView ticketPriceOri;
	private TextView gewapriceText;
	private TextView costpriceText;

	private TextView unicomPrice;// 联通会员折扣价

	private TextView desTxt;
	/**
	 * Seat row and column labels from the intent, paired by index: rows[i] goes with cols[i] in
	 * the seat label, the seat description and the extras passed on to DiscountActivity.
	 */
	private String[] rows;
	private String[] cols;
	/**
	 * Goods subtotal in whole currency units for ticket orders; stays 0 when no goods description
	 * was passed.
	 */
	private int goodsTotal = 0;
	/**
	 * Ticket total: seat count times gewaPrice, plus goodsTotalPriceOld when that extra is
	 * present.
	 */
	private int totalprice = 0;

	private EditText phoneText;
	private ImageView clearImg;

	/**
	 * Goods id and count from the intent; sent with a ticket order only when both are non-blank,
	 * but passed to submitGoodsOrder unconditionally for goods orders.
	 */
	private String quantity = null;
	private String goodsid = null;
	// 商品部分
	private LinearLayout goodsNameDetail;
	private TextView goodsName;

	private LinearLayout goodsDetail;
	private TextView goodsPrice;
	private TextView goodsOriPrice;
	private View divider;

	private View GoodsOrder;
	private TextView GoodsCinema;
	private TextView GoodsName;
	private TextView GoodsDetail;
	private TextView GoodsPrice;
	private TextView GoodsOriPrice;
	private TextView GoodsGewaPrice;
	private TextView GoodsOrderPrice;
	/**
	 * Result of the last addTicketOrder request, written by the response callback in
	 * submitTicketOrder and read by doResult; a non-blank code means the server rejected the
	 * order.
	 */
	private TicketOrderFeed feed;

	private String mpid;
	/**
	 * Seats as "row:col" pairs joined by commas, built in initData and sent both as a request
	 * field and inside the encryptCode digest.
	 */
	private String seatLabel;
	private String mobile;
	private AddTicketOrderTask addTicketOrderTask;
	private ProgressDialog mProgressDialog;
	/**
	 * Submission gate: cleared when a submit starts and set back to true on each failure branch
	 * and in toDiscount, so the pay button does nothing while a request is in flight.
	 */
	private boolean status = true;
	/**
	 * Order handed to DiscountActivity; filled from the order-detail response on the ticket path
	 * or by parseOrder on the goods path.
	 */
	private Order mOrder;
	private String description;
	private String goods_cont;
	private String goodsTotalPrice;
	/**
	 * Set once in initData from the goodsOrder extra; decides which panel is shown, which submit
	 * path runs and whether seats are passed to DiscountActivity.
	 */
	private boolean isGoodsOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		// Closes this screen when an ACTION_RESELECT broadcast arrives; null intents, blank
		// actions and other actions are ignored.
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if (StringUtils.isNotBlank(action)
							&& ConfirmOrderActivity.this.ACTION_RESELECT
									.equals(action)) {
						finish();
					}
				}
			}
		};
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction(this.ACTION_RESELECT);
		// Registered here and unregistered in onDestroy, so the receiver stays live for the
		// activity's lifetime.
		registerReceiver(this.receiver, inFilter);
		// Order matters: initViews and initData use the view fields that findViews assigns, and
		// setting the phone text in initData fires the TextWatcher that initViews attached.
		findViews();
		initViews();
		initData();
		enableShakeListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.receiver != null) {
			unregisterReceiver(this.receiver);
		}
	}

	private void findViews() {
		this.root = (ResizeLayout) findViewById(R.id.root_layout);
		this.scrollview = (ScrollView) findViewById(R.id.scrollview);
		this.topTitle = (TextView) findViewById(R.id.movie_top_title);
		this.phoneText = (EditText) findViewById(R.id.confirm_order_phone);
		this.clearImg = (ImageView) findViewById(R.id.confirm_order_clear_phone);
		this.payBtn = (Button) findViewById(R.id.pay_btn);
		this.llViewHead = (LinearLayout) findViewById(R.id.viewHead);
		this.gewapriceText = (TextView) findViewById(R.id.confirm_order_gewaprice);
		this.costpriceText = (TextView) findViewById(R.id.confirm_order_costprice);

		this.movieText = (TextView) findViewById(R.id.confirm_order_movie);
		this.type = (TextView) findViewById(R.id.confirm_order_type);
		this.cinemaText = (TextView) findViewById(R.id.confirm_order_cinema);
		this.playtimeText = (TextView) findViewById(R.id.confirm_order_playtime);
		this.seatText = (TextView) findViewById(R.id.confirm_order_seat);
		this.desTxt = (TextView) findViewById(R.id.confirm_description);
		this.ticketPrice = (TextView) findViewById(R.id.confirm_order_ticket_price);
		this.serviceFee = (TextView) findViewById(R.id.tvServiceFee);

		this.unicomPrice = (TextView) findViewById(R.id.confirm_order_ticket_price_unicom);// 联通月会员折扣价
		this.ticketPriceOri = (TextView) findViewById(R.id.confirm_order_ticket_price_pre);

		this.goodsNameDetail = (LinearLayout) findViewById(R.id.confirm_goodsname_layout);
		this.goodsName = (TextView) findViewById(R.id.confirm_goods_name);
		this.goodsDetail = (LinearLayout) findViewById(R.id.confirm_order_goods_layout);
		this.goodsPrice = (TextView) findViewById(R.id.confirm_order_goods_price);
		this.goodsOriPrice = (TextView) findViewById(R.id.confirm_order_goods_price_pre);
		this.divider = findViewById(R.id.confirm_order_goods_divider);

		// Views of the standalone goods-order panel, shown instead of llViewHead when isGoodsOrder
		// is true; they are separate from the lower-case goods views used inside a ticket order.
		this.GoodsOrder = findViewById(R.id.viewGoods);
		this.GoodsCinema = (TextView) findViewById(R.id.confirm_goods_order_movie);
		this.GoodsName = (TextView) findViewById(R.id.confirm_goods_goods_name);
		this.GoodsDetail = (TextView) findViewById(R.id.goods_description);
		this.GoodsPrice = (TextView) findViewById(R.id.confirm_goods_order_goods_price);
		this.GoodsOriPrice = (TextView) findViewById(R.id.confirm_goods_order_goods_price_pre);
		this.GoodsGewaPrice = (TextView) findViewById(R.id.confirm_goods_order_gewaprice);
		this.GoodsOrderPrice = (TextView) findViewById(R.id.confirm_goods_order_costprice);

	}

	private void initViews() {
		this.topTitle.setText(R.string.top_title_confirmorder);
		this.payBtn.setOnClickListener(this);
		this.clearImg.setOnClickListener(this);
		// When the root layout resizes, the scroll view is nudged down; posting to the handler
		// runs the scroll on a later turn of the message loop instead of inside the resize
		// callback.
		if (this.root != null) {
			this.handler = new Handler();
			this.root.setOnResizeListener(new OnResizeListener() {

				@Override
				public void OnResize(int arg0, int arg1, int arg2, int arg3) {
					if (ConfirmOrderActivity.this.scrollview != null) {
						ConfirmOrderActivity.this.handler.post(new Runnable() {

							@Override
							public void run() {
								// Scroll distance in pixels: 190 when Constant.isXXLarge is set,
								// 100 otherwise.
								int top = Constant.isXXLarge ? 190 : 100;
								ConfirmOrderActivity.this.scrollview
										.smoothScrollBy(0, top);
							}

						});
					}
				}

			});
		}
		// Shows the clear icon only while the field holds non-blank text and, except on large
		// screens, uses font size 20 when text is present and 15 when empty.
		this.phoneText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				if (StringUtils.isNotBlank(s.toString())) {
					ConfirmOrderActivity.this.clearImg
							.setVisibility(View.VISIBLE);
				} else {
					ConfirmOrderActivity.this.clearImg.setVisibility(View.GONE);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (StringUtils
						.isNotBlank(ConfirmOrderActivity.this.phoneText
								.getText().toString())
						&& StringUtils.isNotBlank(s.toString())) {
					if (!Constant.largeScreen) {
						ConfirmOrderActivity.this.phoneText.setTextSize(20);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNotBlank(ConfirmOrderActivity.this.phoneText
						.getText().toString())) {
					if (!Constant.largeScreen) {
						ConfirmOrderActivity.this.phoneText.setTextSize(20);
					}
				} else {
					if (!Constant.largeScreen) {
						ConfirmOrderActivity.this.phoneText.setTextSize(15);
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The pay branch is ignored while status is false; otherwise it validates the typed number
		// with StringUtils.checkMobile and stores it in mobile for the request before starting the
		// goods or ticket submit.
		switch (v.getId()) {
		case R.id.pay_btn:
			if (this.status) {
				this.mobile = this.phoneText.getText().toString();
				if (!StringUtils.checkMobile(this.mobile)) {
					showToast("请输入正确的手机号码!");
					return;
				}
				// Locked before the request starts so a second tap cannot submit twice.
				this.status = false;
				if (isGoodsOrder) {
					addGoodsOrder();
				} else {
					this.addTicketOrderTask = new AddTicketOrderTask();
					this.addTicketOrderTask.execute(new String[0]);
				}
			}
			break;
		// Clear icon: empties the field, restores the small font and hides itself.
		case R.id.confirm_order_clear_phone:
			if (!Constant.largeScreen) {
				this.phoneText.setTextSize(15);
			}
			this.phoneText.setText("");
			v.setVisibility(View.GONE);
			break;
		}
	}

	private void initData() {
		Intent intent = getIntent();
		isGoodsOrder = intent.getBooleanExtra("goodsOrder", false);
		if (isGoodsOrder) {
			GoodsOrder.setVisibility(View.VISIBLE);
			llViewHead.setVisibility(View.GONE);
			description = intent.getStringExtra("description");// 商品名称
			goods_cont = intent.getStringExtra("goodsdetail");// 商品描述
			goodsTotalPrice = intent.getStringExtra("goodsTotalPrice");
			String goodsOriPrice = intent.getStringExtra("goodsOriPrice");// 商品原价
			// Goods prices are parsed as floats, so an extra of "25" prints as "￥25.0"; a missing
			// extra makes parseFloat throw.
			float numgoodsTotalPrice = Float.parseFloat(goodsTotalPrice);
			float numgoodsOriPrice = Float.parseFloat(goodsOriPrice);
			goodsid = intent.getStringExtra("optionalGoods");
			quantity = intent.getStringExtra("optionalCount");
			String cinemaname = intent.getStringExtra("cinemaname");
			GoodsCinema.setText(cinemaname);
			GoodsName.setText(description);
			GoodsDetail.setText(goods_cont);
			GoodsPrice.setText("￥" + numgoodsTotalPrice);
			GoodsOriPrice.setText("￥" + numgoodsOriPrice);
			// Strike-through marks the original price as superseded; the same is done for the
			// other original-price fields.
			GoodsOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			GoodsGewaPrice.setText(""
					+ Utils.milePrice("" + numgoodsTotalPrice, mthis,
							Integer.parseInt(quantity)));
			GoodsOrderPrice.setText("￥" + numgoodsOriPrice);
			GoodsOrderPrice.getPaint().setColor(Color.BLACK);
			GoodsOrderPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// Ticket branch: every price extra must be an integer string, since Integer.parseInt
			// throws on decimals or null.
			this.mpid = intent.getStringExtra("mpid");
			this.movieText.setText(intent.getStringExtra("movieName"));
			this.type.setText("("
					+ intent.getStringExtra("language")
					+ intent.getStringExtra("edition") + ")");
			this.cinemaText.setText(intent.getStringExtra("cinemaName") + "  "
					+ intent.getStringExtra("roomname"));
			this.playtimeText.setText(TimeHelper.getFormatTime(intent
					.getStringExtra("playTime")));
			this.rows = intent.getStringArrayExtra("rows");
			this.cols = intent.getStringArrayExtra("cols");
			// Shows the ticket count, which equals the number of selected seats.
			this.seatText.setText(this.rows.length + "张");
			String seatPriceTotal = null;
			int origTotal = 0;
			this.totalprice = 0;
			this.goodsTotal = 0;
			// goodsTotalPriceOld, when present, is added to both totals. Example: 2 seats,
			// gewaPrice 40, costPrice 50 and goodsTotalPriceOld 15 give totalprice 2*40+15 = 95
			// and origTotal 2*50+15 = 115.
			seatPriceTotal = intent.getStringExtra("goodsTotalPriceOld");
			if (StringUtils.isNotBlank(seatPriceTotal)) {
				this.totalprice = this.rows.length
						* Integer.parseInt(intent.getStringExtra("gewaPrice"))
						+ Integer.parseInt(seatPriceTotal);
				origTotal = this.rows.length
						* Integer.parseInt(intent.getStringExtra("costPrice"))
						+ Integer.parseInt(seatPriceTotal);
			} else {
				this.totalprice = this.rows.length
						* Integer.parseInt(intent.getStringExtra("gewaPrice"));
				origTotal = this.rows.length
						* Integer.parseInt(intent.getStringExtra("costPrice"));
			}
			this.description = intent.getStringExtra("description");
			int goodsOriTotal = 0;
			// A non-blank description means goods were bundled with the tickets; the goods row is
			// then shown and its prices feed into the grand total and the difference line.
			if (StringUtils.isNotBlank(this.description)) {
				this.goodsTotalPrice = intent.getStringExtra("goodsTotalPrice");
				String goodsOriPrice = intent.getStringExtra("goodsOriPrice");
				this.goodsid = intent.getStringExtra("optionalGoods");
				this.quantity = intent.getStringExtra("optionalCount");
				this.goodsTotal = Integer.parseInt(this.goodsTotalPrice);
				goodsOriTotal = Integer.parseInt(goodsOriPrice);
				this.goodsDetail.setVisibility(View.VISIBLE);
				this.divider.setVisibility(View.VISIBLE);
				this.goodsNameDetail.setVisibility(View.VISIBLE);
				this.goodsName.setText(this.description);
				this.goodsPrice.setText("￥" + this.goodsTotal);
				this.goodsOriPrice.setText("￥" + goodsOriTotal);
				this.goodsOriPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}
			int totals = this.rows.length;
			// Per-seat service fee times seat count, e.g. a fee of 3 with 2 seats shows 6.
			int fees = Integer.parseInt(intent.getStringExtra("serviceFee"))
					* totals;
			this.serviceFee.setText("（含服务费" + fees + "元）");
			this.ticketPrice.setText("￥"
					+ Utils.milePrice("" + this.totalprice, mthis,
							this.rows.length));// 移动格瓦拉影票价
			this.ticketPriceOri.setText("￥" + origTotal);
			this.ticketPriceOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// The unicomPrice line and the member sign-up entry further down appear only when
			// Utils.isLoginForvip returns false.
			if (!Utils.isLoginForvip(mthis)) {
				this.unicomPrice.setText("会员价￥"
						+ Utils.milePrice("" + this.totalprice, mthis,
								this.rows.length, true));// 联通会员价
				this.unicomPrice.setVisibility(View.VISIBLE);
			}

			this.gewapriceText.setText(""
					+ Utils.milePrice(
							"" + (this.totalprice + this.goodsTotal), mthis,
							this.rows.length));
			// Shows the combined difference between original and payable prices. With origTotal
			// 115, goodsOriTotal 30, totalprice 95 and goodsTotal 25, the result is 115+30-95-25 =
			// 25.
			this.costpriceText
					.setText("￥"
							+ (origTotal + goodsOriTotal - this.totalprice - this.goodsTotal));
			this.costpriceText.getPaint().setColor(Color.BLACK);
			this.costpriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Builds comma-prefixed "row:col" pairs, then drops the first comma: rows {5,5} and
			// cols {7,8} give ",5:7,5:8" and then "5:7,5:8"; with no seats the label is empty.
			StringBuffer seatLabels = new StringBuffer();
			for (int i = 0; i < this.rows.length; i++) {
				seatLabels.append(",").append(this.rows[i]).append(":")
						.append(this.cols[i]);
			}
			this.seatLabel = seatLabels.toString().length() == 0 ? ""
					: seatLabels.toString().substring(1);
			if (this.rows != null) {
				StringBuffer desc = new StringBuffer();
				for (int i = 0; i < this.rows.length; i++) {
					desc.append(this.rows[i]).append("排").append(this.cols[i])
							.append("座").append("  ");
					// A line break follows the second seat, so a third or later seat starts a new
					// line; trim removes the trailing spaces and, for exactly two seats, the
					// trailing break.
					if (i == 1) {
						desc.append("\n");
					}
				}

				this.desTxt.setText("(" + desc.toString().trim() + ")");
				this.desTxt.setVisibility(View.VISIBLE);
			}
		}
		// Prefills the phone from the session's mobile value, falling back to
		// CalrevexApp.getPhoneNum (updated by toDiscount), and puts the cursor at the end.
		String mobile = (String) getAppSession().get("mobile");// 手机
		if (StringUtils.isBlank(mobile)) {
			mobile = CalrevexApp.getPhoneNum();
		}
		if (StringUtils.isNotBlank(mobile)) {
			this.phoneText.setText(mobile);
			this.phoneText.setSelection(mobile.length());
			this.clearImg.setVisibility(View.VISIBLE);
		}
		// Animates whichever panel is visible; setFillBefore applies the animation's first frame
		// before it starts.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_up_down);
		animation.setFillBefore(true);
		if (!isGoodsOrder) {
			llViewHead.startAnimation(animation);
		} else {
			GoodsOrder.startAnimation(animation);
		}
		// Entry to UnicomMemberActivity, shown under the same condition as the member price line.
		if (!Utils.isLoginForvip(mthis)) {
			findViewById(R.id.groudup_liantong).setVisibility(View.VISIBLE);
			findViewById(R.id.groudup_liantong).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mthis,
									UnicomMemberActivity.class);
							startActivity(intent);

						}

					});
		}
	}

	/**
	 * Goods submit path: sends goodsid, quantity, mobile and the session memberEncode, and on
	 * success uses the returned tradeno to load the full order. The progress dialog opened in
	 * onStart is closed in onFinish.
	 */
	private void addGoodsOrder() {
		ApiRequests.submitGoodsOrder(new ApiTask.TaskListener() {

			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(
						ConfirmOrderActivity.this,
						getString(R.string.load_title),
						getString(R.string.load_message));
			}

			@Override
			public void onSuccess(Feed feed) {
				Utils.Log(TAG, "AddTicketOrderTask success!");
				TicketOrderFeed orderFeed = (TicketOrderFeed) feed;
				loadGoodsOrder(orderFeed.tradeno);
			}

			@Override
			public void onFailure() {
				// Failure branches reopen submission by resetting status.
				status = true;
				Utils.Log(TAG, "AddTicketOrderTask failure!");
				showToast("订单提交失败！");
			}

			@Override
			public void onError(String msg) {
				// Server errors are shown in a dialog with full-width semicolons turned into
				// full-width full stops; confirming the dialog closes the screen.
				status = true;
				new AlertDialog.Builder(ConfirmOrderActivity.this)
						.setMessage(
								msg.replace("；", "。"))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create().show();
			}

			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
				mProgressDialog = null;

			}
		}, goodsid, quantity, mobile, (String) getAppSession().get(
				"memberEncode"));
	}

	/**
	 * Fetches the goods order by trade number, converts it with parseOrder and moves on to
	 * toDiscount; failures only reset status and show no message.
	 */
	private void loadGoodsOrder(String tradeno) {
		ApiRequests.fetchOrderDetail(new ApiTask.TaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Feed feed) {
				parseOrder(feed);
				toDiscount();
			}

			@Override
			public void onFailure() {
				status = true;
			}

			@Override
			public void onError(String msg) {
				status = true;
			}

			@Override
			public void onFinish() {
			}
		}, tradeno, (String) getAppSession().get("memberEncode"));
	}

	/**
	 * Copies a GoodsOrder's fields into a new Order marked isGoodsOrder. goodsname fills both
	 * goodsname and movieName, and placename fills both cinemaName and placeName. For a null feed
	 * or another Feed type, mOrder is left unchanged.
	 */
	private void parseOrder(Feed feed) {
		GoodsOrder goodsOrder;
		if (feed != null && feed instanceof GoodsOrder) {
			goodsOrder = (GoodsOrder) feed;
			mOrder = new Order();
			mOrder.isGoodsOrder = true;
			mOrder.orderId = goodsOrder.orderid;
			mOrder.tradeNo = goodsOrder.tradeno;
			mOrder.mobile = goodsOrder.mobile;
			mOrder.amount = goodsOrder.amount;
			mOrder.unitprice = goodsOrder.unitprice;
			mOrder.quantity = goodsOrder.quantity;
			mOrder.goodsname = goodsOrder.goodsname;
			mOrder.movieName = goodsOrder.goodsname;
			mOrder.cinemaName = goodsOrder.placename;
			mOrder.placeName = goodsOrder.placename;
			mOrder.openTime = goodsOrder.addtime;
			mOrder.cinemaid = goodsOrder.placeid;
			mOrder.transport = goodsOrder.transport;
			mOrder.linename = goodsOrder.linename;
			mOrder.stationname = goodsOrder.stationname;
			mOrder.address = goodsOrder.address;
			mOrder.orderType = goodsOrder.ordertype;
			mOrder.summary = goodsOrder.summary;
			mOrder.goodstag = goodsOrder.goodstag;
		}
	};

	/**
	 * Ticket submit task: shows the progress dialog, posts the addTicketOrder request in the
	 * background and passes its result code to doResult.
	 */
	class AddTicketOrderTask extends MyAsyncTask {
		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->"
					+ this.getClass().getSimpleName());
			mProgressDialog = ProgressDialog.show(ConfirmOrderActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return submitTicketOrder((String[]) params);
		}

		/**
		 * Returns 1 when a TicketOrderFeed was parsed and -2 when the request threw IOException or
		 * left feed null; whether the server accepted the order is decided later from feed.code.
		 */
		protected Integer submitTicketOrder(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			// mobile and seatLabel must already be set by onClick and initData before this runs,
			// since they enter the encryptCode digest as well as the plain fields.
			params.put("key", "YOUR_APP_KEY");
			// request signature: order fields followed by the app key and secret
			params.put(
					"encryptCode",
					StringUtils.md5(mpid + mobile + seatLabel + "YOUR_APP_KEY"
							+ "YOUR_APP_SECRET"));
			params.put("memberEncode", (String) getAppSession().get(
					"memberEncode"));

			params.put("mobile", mobile);
			params.put("mpid", mpid);
			params.put("seatLabel", seatLabel);
			// Goods are attached only when both id and count are non-blank.
			if (StringUtils.isNotBlank(goodsid)
					&& StringUtils.isNotBlank(quantity)) {
				params.put("goodsid", goodsid);
				params.put("quantity", quantity);
			}
			params.put("appSource", Constant.APP_SOURCE);
			params.put("osType", "ANDROID");
			params.put("osVersion", Build.VERSION.RELEASE);
			params.put("memberId", (String) getAppSession().get("memberID"));
			params.put("version", "1.0");
			params.put("appVersion", (String) getAppSession().get("version"));
			params.put("apptype", "cinema");
			params.put("mobileType", app.mobileType);
			params.put("citycode",
					"" + getAppSession().get("city_code"));
			params.put("method", "com.calrevex.mobile.order.addTicketOrder");
			// The map is replaced by what ParserParamsAPI2 returns, so entries added to the old
			// map after this point would not reach the request.
			params = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(params);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.addTicketOrderUrl, params, null,
						new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream stream,
									int method) {
								if (stream != null) {
									FeedParser parser = new FeedParser();
									feed = (TicketOrderFeed) parser.parseFeed(
											16, stream);
								}
							}
						}, 1);
				// A missing or unparsed response leaves feed null and is reported with the same -2
				// as a network error.
				if (feed == null)
					throw new IOException();
			} catch (IOException e1) {
				e1.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			ConfirmOrderActivity.this.doResult(result);
		}
	}

	/**
	 * Handles the AddTicketOrderTask code. -2 reopens submission with a toast. A result of 1 with
	 * a non-blank feed.code shows the server error in a dialog whose button closes the screen. A
	 * result of 1 with a blank code starts OrderDetailTask for the returned tradeno. The dialog is
	 * dismissed and nulled first, so OrderDetailTask opens a fresh one.
	 */
	private void doResult(Integer result) {
		this.mProgressDialog.dismiss();
		this.mProgressDialog = null;
		if (result == -2) {
			this.status = true;
			Utils.Log(this.TAG, "AddTicketOrderTask failure!");
			showToast("订单提交失败！");
		} else if (result == 1) {
			if (StringUtils.isNotBlank(this.feed.code)) {
				this.status = true;
				Utils.Log(this.TAG,
						"AddTicketOrderTask failure!" + " error:"
								+ this.feed.code + "," + this.feed.error);
				new AlertDialog.Builder(ConfirmOrderActivity.this)
						.setMessage(
								this.feed.error.replace("；", "。"))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("提示")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
									}
								}).create().show();
			} else {
				Utils.Log(this.TAG, "AddTicketOrderTask success!");
				new OrderDetailTask().execute(new String[] { this.feed.tradeno });
			}
		}
	}

	/**
	 * Loads the created ticket order by trade number into mOrder and continues to toDiscount when
	 * it carries an orderId.
	 */
	class OrderDetailTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			// Opens a dialog only when none is recorded, so two dialogs are not stacked.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(ConfirmOrderActivity.this,
						getString(R.string.load_title),
						getString(R.string.load_message));
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchOrderDetail((String[]) params);
		}

		protected Integer fetchOrderDetail(String... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tradeNo", args[0]);
			params.put("method", "com.calrevex.mobile.order.orderDetail");
			params.put("memberEncode", (String) getAppSession().get(
					"memberEncode"));
			params = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(params);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.ticketOrderDetailUrl, params, null,
						new OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream stream,
									int method) {
								if (stream != null) {
									HashMap<String, String> parserMap = Order
											.getParserPropertyMap();
									// mOrder is replaced only when a stream arrives; the null
									// check below then decides success.
									mOrder = (Order) ModelXmlParser.parseObject(
											Order.class, parserMap,
											"ticketOrder", stream);
								}
							}
						}, 1);
				if (mOrder == null)
					throw new IOException();
			} catch (IOException e1) {
				e1.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			// Dismissal errors are swallowed so the result handling below still runs.
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
			if (result == -2) {
				status = true;
			} else {
				if (result == 1) {
					// An order without an orderId counts as failed and reopens submission.
					if (mOrder != null && StringUtils.isNotEmpty(mOrder.orderId)) {
						toDiscount();
					} else {
						status = true;
					}
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Saves the entered phone so initData can prefill it next time, opens DiscountActivity with
	 * mOrder and, for ticket orders, the seats, then reopens submission for when the user comes
	 * back.
	 */
	private void toDiscount() {
		CalrevexApp
				.setPhoneNum(ConfirmOrderActivity.this.phoneText.getText().toString());
		Intent intent = new Intent(ConfirmOrderActivity.this,
				DiscountActivity.class);
		if (!isGoodsOrder) {
			intent.putExtra("rows", this.rows);
			intent.putExtra("cols", this.cols);
		}
		intent.putExtra("order", mOrder);
		startActivity(intent);
		status = true;
	}
}
