/*
 * Lets the user pick one goods item and a quantity, then builds the intent for
 * ConfirmOrderActivity. IS_CINEMA_GOODS chooses the mode. Cinema mode loads the list with
 * ApiRequests.fetchMealList for CINEMA_ID. Otherwise the GoodsFeed arrives as the "goodsfeed"
 * extra, and the movie and seat extras are forwarded unchanged. Item clicks set selectedIndex,
 * selectedMax, selectedNum and lists; the quantity dialog and setUpResponseGoods read them.
 * Confirming requires login. If the user is not logged in, a dialog leads through reDo to
 * LoginActivity for result, and onActivityResult then starts the same order intent.
 */
package com.calrevex.movie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.ConfirmOrderActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;

import java.util.Vector;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ImageLoader;

public class SelectGoodsActivity extends BaseActivity {
	/**
	 * Extra keys read by initData from the starting intent.
	 */
	public static final String IS_CINEMA_GOODS = "CINEMA_GOODS";
	public static final String CINEMA_ID = "CINEMA_ID";
	public static final String CINEMA_NAME = "CINEMA_NAME";
	
	/**
	 * Used both as the login dialog code and as the startActivityForResult request code.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;

	private TextView title;
	/** 确定 */
	private Button confirm;
	/** 套餐选择 */
	private GoodsFeed goodFeed;
	private ListView listview;
	private GoodsAdapter adapter;
	/** 图像加载 */
	private ImageLoader imageLoader;
	/**
	 * The starting intent, read again by fillIntent for the forwarded seat extras.
	 */
	private Intent seatsIntent;
	private ProgressDialog mProgressDialog;
	private boolean isCinemaGoods = false;
	private LayoutInflater mInflater;
	private String cinemaId = "";
	private String cinemaName = "";
	private View noDataLayout;
	/**
	 * Quantity labels "1份" through selectedMax "份", rebuilt on each new selection.
	 */
	private String[] lists;
	private TextView selectNum;
	/**
	 * selectedMax 0 and selectedIndex -1 both mean nothing is selected; selectedNum is the chosen
	 * quantity, from 1 to selectedMax.
	 */
	private int selectedMax = 0;
	private int selectedNum = 0;
	private int selectedIndex = -1;
	private String selectedName;
	private String selectedDes;
	private String selectedId;
	private AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_goods_layout);
		seatsIntent = getIntent();
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		mInflater = LayoutInflater.from(this);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When SelectSeatActivity.dropGoods is set, this screen closes as soon as it comes back to
		// the front.
		if (SelectSeatActivity.dropGoods) {
			finish();
		}
	}

	/** 初始化views */
	private void initView() {
		confirm = (Button) findViewById(R.id.select_goods_confirm);
		title = (TextView) findViewById(R.id.movie_top_title);
		listview = (ListView) findViewById(R.id.select_goods_list);
		noDataLayout = findViewById(R.id.select_goods_blank_ll);
	}

	/** 初始化数据 */
	private void initData() {
		title.setText("选择套餐");
		// 判断是否来自影院卖品提交过来
		isCinemaGoods = seatsIntent.getBooleanExtra(IS_CINEMA_GOODS, false);
		cinemaId = seatsIntent.getStringExtra(CINEMA_ID);
		cinemaName = seatsIntent.getStringExtra(CINEMA_NAME);
		if (isCinemaGoods) {
			loadGoods(cinemaId);
		} else {
			goodFeed = (GoodsFeed) seatsIntent.getSerializableExtra("goodsfeed");
			// A missing or empty feed shows a toast and finishes; the return skips wiring the
			// buttons.
			if (goodFeed == null || goodFeed.goods == null || goodFeed.goods.size() == 0) {
				showToast("没有可选套餐");
				finish();
				return;
			}
			setData();
		}
		selectNum = (TextView)findViewById(R.id.select_goods_num);
		selectNum.setText("0份");
		selectNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedMax == 0){
					showToast("您还没有选择套餐");
					return;
				}
						AlertDialog alertDialog = new AlertDialog.Builder(SelectGoodsActivity.this)
								.setSingleChoiceItems(lists, selectedNum - 1, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectedNum = which +1;
										selectNum.setText(selectedNum + "份");
										dialog.dismiss();
									}
								}).setTitle("选择套餐份数").create();
						alertDialog.show();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only cinema mode requires a selection. In seat mode, setUpResponseGoods can
				// return null, and fillIntent then forwards only the seat data.
				if (isCinemaGoods && selectedNum == 0) {
					showToast("请选择卖品");
					return;
				}
				if (isLogin()) {
					// 拼接套餐求会传递到选座订单那
					Intent intent = fillIntent(setUpResponseGoods());
					startActivity(intent);
				} else {
					showLoginDialog();
				}
				
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 from the login screen continues to the order; any other result is
		// ignored.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == 10) {
			Intent intent = fillIntent(setUpResponseGoods());
			startActivity(intent);
		}
	}

	private void showLoadingDialog() {
		// The progress dialog is created on first use and reused after that.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getString(R.string.load_title),
					getString(R.string.load_message));
		} else {
			mProgressDialog.show();
		}
	}

	private void closeLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showLoginDialog() {
		showDialog(LOGIN_REQUEST_CODE, "提示", "登录后,可以快速购买套餐!");
	}

	/** 加载数据 */
	private void loadGoods(String cinemaId) {
		// A blank cinema id shows a parameter-error toast and finishes the activity.
		if (StringUtils.isBlank(cinemaId)) {
			showToast("参数错误");
			finish();
		}
		ApiRequests.fetchMealList(new ApiTask.TaskListener() {

			@Override
			public void onSuccess(Feed feed) {
				try {
					goodFeed = (GoodsFeed) feed;
					// A count of 0 shows the blank layout; a failed cast or any other exception in
					// this block shows it too.
					if (goodFeed.count == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						setData();
						noDataLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					noDataLayout.setVisibility(View.VISIBLE);
				}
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
			public void onError(String msg) {
				showToast(msg);
			}

			@Override
			public void onFailure() {
				noDataLayout.setVisibility(View.VISIBLE);
				// Any network failure also shows the blank layout before the error dialog appears.
				showDialog(65537, getResources().getString(R.string.network_error_title),
						getResources().getString(getNetWorkFailedStrID()));
			}

		}, cinemaId);
	}

	@Override
	protected void reDo(int requestCode) {
		// Opens LoginActivity with LOGIN_REQUEST_CODE whatever requestCode is passed in.
		Intent loginIntent = new Intent(SelectGoodsActivity.this, LoginActivity.class);
		startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
	}

	private void setData() {
		adapter = new GoodsAdapter(goodFeed.goods);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Goods goods = goodFeed.getItem(position);
				GoodsViewHolder holder = (GoodsViewHolder) view.getTag();
				// The selector's tag holds the row position as a string, set in getView.
				int index = Integer.parseInt((String) holder.selector.getTag());
				if(selectedIndex != index){ //选中
					holder.selector.setImageResource(R.drawable.btn_carduse1);
					if(selectedIndex != -1){
						// Child views are indexed from the first visible row. If the previously
						// selected row has scrolled off, the child is null, and getView later
						// repaints that row from selectedIndex.
						View selectedView = parent.getChildAt(selectedIndex - parent.getFirstVisiblePosition());
						if (selectedView != null) {
							GoodsViewHolder goodsViewHolder = (GoodsViewHolder) selectedView.getTag();
							goodsViewHolder.selector.setImageResource(R.drawable.btn_carduse0);
						}
					}
					selectedIndex = index;
					selectedNum = 1;
					// maxBuy must be integer text. For "3", lists becomes {"1份","2份","3份"} and the
					// quantity resets to 1.
					selectedMax = Integer.valueOf(goods.maxBuy);
					lists = new String[selectedMax];
					for(int i=1; i<=selectedMax; i++){
						lists[i - 1] = i + "份";
					}
					selectNum.setText(selectedNum + "份");
				}else{ //反选
					// Tapping the selected row again clears the whole selection.
					selectedIndex = -1;
					selectedMax = 0;
					selectedNum = 0;
					holder.selector.setImageResource(R.drawable.btn_carduse0);
					selectNum.setText(selectedNum + "份");
				}
			}
		});
	}

	/** 从页面获取选择的套餐数据 */
	private Goods setUpResponseGoods() {
		Goods cinemaGoods = null;
		if(selectedIndex >= 0){
			cinemaGoods = new Goods();
			Goods goods = goodFeed.getItem(selectedIndex);
			cinemaGoods.goodsId = goods.goodsId;
			cinemaGoods.goodsName = goods.goodsName;
			cinemaGoods.shortName = goods.shortName;
			// The copy reuses maxBuy to carry the chosen quantity, not the item's purchase limit.
			cinemaGoods.maxBuy = String.valueOf(selectedNum);
			cinemaGoods.unitPrice = goods.unitPrice;
			cinemaGoods.oriPrice = goods.oriPrice;
		}
		return cinemaGoods;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/** 拼接求代传递到选座订单那的intent */
	private Intent fillIntent(Goods goods) {
		Intent intent = new Intent(SelectGoodsActivity.this, ConfirmOrderActivity.class);
		int goodsCount = 0;
		if (isCinemaGoods) {
			if (goods != null) {
				intent.putExtra("goodsOrder", true);
				// Prices are parsed with Integer.valueOf, so non-integer text throws
				// NumberFormatException. For example, unitPrice "25" with a quantity of 2 gives
				// goodsTotalPrice "50".
				goodsCount = Integer.valueOf(goods.maxBuy);
				intent.putExtra("goodsdetail", goods.shortName);
				intent.putExtra("optionalGoods", goods.goodsId);
				intent.putExtra("optionalCount", goods.maxBuy + "");
				intent.putExtra("cinemaname", cinemaName);
				intent.putExtra("description", goods.goodsName + "*" + goods.maxBuy + "份");
				intent.putExtra("goodsTotalPrice", String.valueOf(Integer.valueOf(goods.unitPrice) * goodsCount));
				intent.putExtra("goodsOriPrice", String.valueOf(goodsCount * Integer.valueOf(goods.oriPrice)));
			}
		} else {
			// Seat mode copies the movie, showtime and price extras unchanged from the starting
			// intent.
			intent.putExtra("mpid", seatsIntent.getStringExtra("mpid"));
			intent.putExtra("movieName", seatsIntent.getStringExtra("movieName"));
			intent.putExtra("cinemaName", seatsIntent.getStringExtra("cinemaName"));
			intent.putExtra("language", seatsIntent.getStringExtra("language"));
			intent.putExtra("edition", seatsIntent.getStringExtra("edition"));
			intent.putExtra("roomname", seatsIntent.getStringExtra("roomname"));
			intent.putExtra("playTime", seatsIntent.getStringExtra("playTime"));
			intent.putExtra("costPrice", seatsIntent.getStringExtra("costPrice"));
			intent.putExtra("gewaPrice", seatsIntent.getStringExtra("gewaPrice"));
			intent.putExtra("serviceFee", seatsIntent.getStringExtra("serviceFee"));
			String descriptionOld = seatsIntent.getStringExtra("descriptionOld");
			String goodsTotalPriceOld = seatsIntent.getStringExtra("goodsTotalPriceOld");
			// The earlier goods description and its total price are forwarded only when the
			// description is not blank.
			if (StringUtils.isNotBlank(descriptionOld)) {
				intent.putExtra("descriptionOld", descriptionOld);
				intent.putExtra("goodsTotalPriceOld", goodsTotalPriceOld);
			}
			if (goods != null) {
				goodsCount = Integer.valueOf(goods.maxBuy);
				intent.putExtra("goodsdetail", goods.shortName);
				intent.putExtra("optionalGoods", goods.goodsId);
				intent.putExtra("optionalCount", goods.maxBuy);
				intent.putExtra("description", goods.goodsName + "*" + goods.maxBuy + "份");
				intent.putExtra("goodsTotalPrice", String.valueOf(Integer.valueOf(goods.unitPrice) * goodsCount));
				intent.putExtra("goodsOriPrice", String.valueOf(goodsCount * Integer.valueOf(goods.oriPrice)));
			}
			// The row and column arrays of the chosen seats are passed through as they arrived.
			intent.putExtra("rows", seatsIntent.getStringArrayExtra("rows"));
			intent.putExtra("cols", seatsIntent.getStringArrayExtra("cols"));
		}
		return intent;
	}

	class GoodsViewHolder {
		ImageView logo;
		TextView name;
		TextView shortName;
		TextView oriPrice;
		TextView gewalaPrice;
		ImageView selector;
		View divider;

		private GoodsViewHolder() {}
	}

	class GoodsAdapter extends BaseAdapter {
		/**
		 * The holder and goods fields are reused across getView calls and hold only the row being
		 * bound.
		 */
		private GoodsViewHolder holder;
		private Goods goods;
		private Vector<Goods> goodsList;

		public GoodsAdapter(Vector<Goods> goodsList) {
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; row data is read from goodsList here and from goodFeed in the click
			// handler.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.select_goods_item, null);
				holder = new GoodsViewHolder();
				holder.selector = (ImageView)convertView.findViewById(R.id.select_goods_selector);
				holder.logo = (ImageView) convertView.findViewById(R.id.select_goods_logo);
				holder.shortName = (TextView) convertView.findViewById(R.id.select_goods_shortname);
				holder.name = (TextView) convertView.findViewById(R.id.select_goods_name);
				holder.oriPrice = (TextView) convertView.findViewById(R.id.select_goods_ori_price);
				holder.gewalaPrice = (TextView) convertView.findViewById(R.id.select_goods_gewala_price);
				holder.divider = convertView.findViewById(R.id.select_goods_divider);
				convertView.setTag(holder);
			} else {
				holder = (GoodsViewHolder) convertView.getTag();
			}
			goods = goodsList.get(position);
			holder.logo.setTag(goods.logo);
			imageLoader.display(goods.logo, SelectGoodsActivity.this, holder.logo);
			holder.shortName.setText(goods.goodsName);
			holder.name.setText(goods.shortName);
			holder.oriPrice.setText("￥" + goods.oriPrice);
			// Strikes through the original price so it reads as the old price.
			holder.oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.gewalaPrice.setText("￥" + goods.unitPrice);
			holder.selector.setTag("" + position);
			// Recycled views are repainted from selectedIndex, so the highlight stays with the
			// chosen row and not with a reused view.
			holder.selector.setImageResource(position == selectedIndex ? R.drawable.btn_carduse1 : R.drawable.btn_carduse0);
			holder.divider.setVisibility(View.VISIBLE);
			// The last row's divider is hidden only when there are at least 3 rows on large
			// screens or 2 rows otherwise. For example, 2 rows on a large screen keep the divider.
			if (Constant.largeScreen) {
				if (getCount() >= 3 && position == getCount() - 1) {
					holder.divider.setVisibility(View.GONE);
				}
			} else {
				if (getCount() >= 2 && position == getCount() - 1) {
					holder.divider.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
}
