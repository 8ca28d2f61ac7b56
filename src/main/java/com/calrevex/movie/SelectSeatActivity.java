/*
 * Shows the seat map for one movie screening, identified by mpid, lets the user switch screenings
 * from a grid and zoom the map, and passes the chosen seats on to goods selection or order
 * confirmation. onCreate runs findViews, initViews and initData in that order, and initData starts
 * GetSeatInfoTask. That task caches each fetched SeatInfoFeed by mpid and, if the screening is
 * still current, hands it to setSeatView. setSeatView rebuilds the SeatView, RowView and
 * DashLineView, sizing them as rows or cols times the shared cell size, which zoomIn and zoomOut
 * later change. SeatView reports selections back through IBtnStateListener, and the OK button
 * leads through toOrder to fillIntent.
 */
package com.calrevex.movie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.ConfirmOrderActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.TimeHelper;
import com.calrevex.util.Utils;
import com.calrevex.view.DashLineView;
import com.calrevex.view.RowView;
import com.calrevex.view.SeatView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.SeatInfo;
import com.calrevex.xml.model.SeatInfoFeed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import unnamed.ApiRequests;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.PlayDao;

/**
 * Implements SeatView.IBtnStateListener so the seat view can call selected, setOn and setOff on
 * this activity as the selection changes.
 */
public class SelectSeatActivity extends BaseActivity implements SeatView.IBtnStateListener {

	/**
	 * Request code sent with LoginActivity; onActivityResult resumes ordering when that request
	 * returns result code 10.
	 */
	public static final int LOGIN_REQUEST_CODE = 2;

	private PlayDao playService;
	/** 演出场次列表 */
	private Vector<Play> playlist;

	/**
	 * Seat feed of the screening on screen; fillIntent reads room, time, prices and goods data
	 * from it, so it must be set before ordering.
	 */
	public SeatInfoFeed feed;
	private GoodsFeed goodsFeed;
	/**
	 * Cache of fetched seat feeds keyed by mpid, so switching back to a screening reuses its feed
	 * without a new request; initData replaces it with an empty map.
	 */
	private HashMap<String, SeatInfoFeed> feeds = new HashMap<String, SeatInfoFeed>();

	private boolean isNeedSlid = true;// 画面是否需要自动滚动定位到指定的位置

	private View seatbotttom;
	private TextView topTitle;
	private TextView nameText;
	public TextView playTimeText, gewaPriceText;
	private LinearLayout rowLayout;
	private RelativeLayout seatLayout;
	public ScrollView seatScroll;
	public HorizontalScrollView hScroll;
	private Button okBtn;

	/**
	 * Taken from the feed's lineNum and rankNum, and multiplied by size to get the pixel height
	 * and width of the map.
	 */
	private int rows, cols;
	/**
	 * Edge of one seat cell, used directly as pixels in layout params; zoomIn and zoomOut keep it
	 * between SEAT_THUMB_NUM and ZOOM_MAX_NUM.
	 */
	public int size = Constant.SEAT_THUMB_NUM;// 单个座位格的宽度
	private String cinemaName, playRoom, opendate, movieName, movieScore;
	/**
	 * Map from a seat count, as a string, to a goods quantity, parsed from the feed's rateinfo;
	 * null when the feed has no rateinfo.
	 */
	public HashMap<String, String> rate;

	// --以下为座位控件
	private SeatView seatView;
	private DashLineView dash;
	private RowView rowView;
	private PlayAdapter playAdapter;

	/**
	 * mpid is the current screening; seat is a preselection read from the intent only when from_wx
	 * is set, and passed to SeatView.setSelectedCache.
	 */
	private String mpid, seat;// 场次id，座位信息
	private int listPos = 0;
	public String state = "放大";// 当前的场景
	/**
	 * Static flag that onResume resets to false each time this screen comes back to the
	 * foreground.
	 */
	public static boolean dropGoods = false;
	private String movieLength;

	private LinearLayout layoutCover;
	private ProgressDialog mProgressDialog;
	private AlertDialog.Builder login_builder;
	private GridView gridview;
	private LinearLayout gridseat;
	private RelativeLayout handler;
	private ImageView expansion;
	private int itemHeight = 0;// 单个item的高度
	public boolean hasGoods = false;
	public int goodsPrice;
	private boolean firstClick = true;
	private boolean togglefortest = false;
	private LinearLayout select_seat1, select_time, select_seat2;
	private LayoutInflater mInflater;
	/**
	 * False while GetSeatInfoTask runs and true once setSeatView finishes; the share button
	 * ignores clicks until then.
	 */
	private boolean dataLoaded = false;
	private View shareLayout;
	private ImageView shareImg;

	private String playOpendate;
	/**
	 * Set from the from_wx extra; when true, ordering requires a login and the seat extra is read.
	 */
	private boolean isFromWX = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.largeScreen) {
			setContentView(R.layout.select_seat_layout);
		} else {
			setContentView(R.layout.select_seat_layout_low);
		}
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		playService = new PlayDao(this);
		// Screen metrics are measured into Constant only while screenHeight is still 0. On screens
		// taller than 900 px, cells start at the maximum zoom, and that maximum is raised to 60
		// when the width is also over 800.
		if (Constant.screenHeight == 0)
			islargeScreen();
		if (Constant.screenHeight > 900) {// 屏幕太大了,座位格子也要变大
			if (Constant.screenWidth > 800) {
				Constant.ZOOM_MAX_NUM = 60;
			}
			size = Constant.ZOOM_MAX_NUM;
		}

		// findViews must run first, because initViews and initData attach listeners to these views
		// and write into them; initData also starts the first seat load.
		findViews();
		initViews();
		initData();

		enableShakeListener();

	}

	private void findViews() {
		topTitle = (TextView) findViewById(R.id.movie_top_title);
		nameText = (TextView) findViewById(R.id.select_seat_name);
		select_time = (LinearLayout) findViewById(R.id.select_time);
		playTimeText = (TextView) findViewById(R.id.select_seat_play_time);
		gewaPriceText = (TextView) findViewById(R.id.select_seat_gewa_price);
		layoutCover = (LinearLayout) findViewById(R.id.select_seat_cover);
		seatLayout = (RelativeLayout) findViewById(R.id.seat_layout);
		expansion = (ImageView) findViewById(R.id.expansion);
		rowLayout = (LinearLayout) findViewById(R.id.row_layout);
		seatScroll = (ScrollView) findViewById(R.id.seatScroll);
		hScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
		okBtn = (Button) findViewById(R.id.select_seat_ok);
		okBtn.setBackgroundResource(R.drawable.btn_orange_xml);
		seatbotttom = findViewById(R.id.seatbottom);
		seatbotttom.setVisibility(View.GONE);
		gridseat = (LinearLayout) findViewById(R.id.seatgrid);
		gridview = (GridView) findViewById(R.id.gridtime);
		select_seat1 = (LinearLayout) findViewById(R.id.select_seat1);
		select_seat2 = (LinearLayout) findViewById(R.id.select_seat2);
		// The share area stays invisible until setSeatView shows it, and its click does nothing
		// until dataLoaded is true.
		shareLayout = findViewById(R.id.movie_top_home_layout);
		shareImg = (ImageView) findViewById(R.id.movie_top_home);
		shareImg.setImageResource(R.drawable.icon_share);
		shareImg.setVisibility(View.GONE);
		shareLayout.setVisibility(View.INVISIBLE);
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dataLoaded) {
					showShareModule(true, true, true, false);
				}
			}
		});

	}

	private void initViews() {
		// Giving the cover a listener makes it clickable, so taps on it are consumed instead of
		// reaching the views behind it.
		layoutCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When opened with from_wx, ordering needs a login first; after login,
				// onActivityResult calls toOrder again.
				if (isFromWX) {
					if (isLogin()) {
						toOrder();
					} else {
						showLoginDialog(LOGIN_REQUEST_CODE);
					}
				} else {
					toOrder();
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				final Play play = (Play) arg0.getItemAtPosition(index);
				// Padding cells added by PlayAdapter carry the id "empty" and only collapse the
				// grid.
				if (play.id.equals("empty")) {
					gridseat.setVisibility(View.GONE);
					expansion.setBackgroundResource(R.drawable.expansion);
				} else {
					state = "放大";
					if (Constant.screenHeight > 900) {// 屏幕太大了,座位格子也要变大
						if (Constant.screenWidth > 800) {
							Constant.ZOOM_MAX_NUM = 60;
						}
						size = Constant.ZOOM_MAX_NUM;
					}
					// Changing mpid before notifyDataSetChanged moves the highlight in the grid to
					// the newly picked screening.
					mpid = play.id;
					playTimeText.setText(TimeHelper.convertFormat(play.playtime));
					gridseat.setVisibility(View.GONE);
					expansion.setBackgroundResource(R.drawable.expansion);

					nameText.setText(cinemaName + play.playroom + "银幕");
					playAdapter.notifyDataSetChanged();
					// A cached feed is shown at once; otherwise a fetch starts, and its result is
					// shown only if mpid still matches when it arrives.
					if (feeds.get(mpid) == null) {
						new GetSeatInfoTask().execute(new String[] { mpid });
					} else {
						feed = feeds.get(mpid);
						setSeatView(feeds.get(mpid), true);
						goodsFeed = feed.optionalGoods;
					}

				}
			}
		});

		if (isNeedSlid) {
		}

	}

	/**
	 * With no goods, or an empty goods list, fillIntent(null) goes straight to
	 * ConfirmOrderActivity; otherwise the goods feed sends the user to SelectGoodsActivity.
	 */
	private void toOrder() {
		if (goodsFeed == null || goodsFeed.goods == null || goodsFeed.goods.size() == 0)
			fillIntent(null);
		else
			fillIntent(goodsFeed);
	}

	private void getMeasureHeight() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		dropGoods = false;
	}

	/**
	 * Reads the screening, movie name and score from the intent. It loads the other screenings of
	 * that open date from PlayDao, sets up the screening grid and starts the first seat fetch.
	 */
	private void initData() {
		Intent data = getIntent();
		movieLength = data.getStringExtra("length");
		mpid = data.getStringExtra("mpid");
		movieName = data.getStringExtra("movieName");
		movieScore = data.getStringExtra("generalMark");
		if (StringUtils.isEmpty(movieName)) {
			movieName = data.getStringExtra("moviename");
		}
		playOpendate = data.getStringExtra("playOpendate");
		topTitle.setText(movieName);
		feeds = new HashMap<String, SeatInfoFeed>();
		this.state = "放大";
		// The else belongs to the inner isEmpty test; nothing is loaded when playlist already
		// exists.
		if (playlist == null)
			if (StringUtils.isEmpty(playOpendate)) {
				playlist = new Vector<Play>();
			} else {
				playlist = playService.search("", "", playOpendate, "1");
			}
		// With one screening or none, the expand arrow is hidden and the time bar gets no toggle
		// listener, so the grid cannot be opened.
		if (playlist == null || playlist.size() <= 1) {
			expansion.setVisibility(View.GONE);
		} else {
			select_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gridseat.getVisibility() == View.VISIBLE) {
						gridseat.setVisibility(View.GONE);
						expansion.setBackgroundResource(R.drawable.expansion);
					} else {
						gridseat.setVisibility(View.VISIBLE);
						expansion.setBackgroundResource(R.drawable.expansion_up);
					}
				}
			});
		}
		// PlayAdapter pads this same Vector with empty items, so playlist changes size here.
		playAdapter = new PlayAdapter(playlist);
		gridview.setAdapter(playAdapter);
		isFromWX = data.getBooleanExtra("from_wx", false);
		if (isFromWX) {
			seat = data.getStringExtra("seat");
		}
		new GetSeatInfoTask().execute(new String[] { mpid });
	}

	private void loadCachedSeatInfo() {
		ApiRequests.fetchSeatInfo(new ApiTask.TaskListener() {
			@Override
			public void onSuccess(Feed feed) {
				SeatInfoFeed seatInfoFeed = (SeatInfoFeed) feed;
				int size = seatInfoFeed.getOpiSeatInfoCount();
				String cacheseat = seatInfoFeed.cacheseat;
				if (StringUtils.isNotBlank(cacheseat)) {
					String[] seatlist = cacheseat.split("@@");
					if (seatlist.length == size) {
						for (int index = 0; index < size; index++) {
							String seatstr = seatlist[index];
							SeatInfo info = seatInfoFeed.getOpiSeatInfo(index);
							info.columns = seatstr.replace("O", "ZL");
						}
					}
				}
				SelectSeatActivity.this.feed = seatInfoFeed;
				setSeatView(seatInfoFeed, false);
			}
			@Override
			public void onFailure() {
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onError(String errorMsg) {
			}
		}, this.mpid);
	}

	/**
	 * Picks the target screen by whether goods are passed and copies screening details from
	 * this.feed. With no seat chosen it only shows a notice. Any exception inside is printed and
	 * swallowed, so the screen just stays where it is.
	 */
	private void fillIntent(GoodsFeed feed) {
		try {
			Intent intent;
			if (feed == null)
				intent = new Intent(this, ConfirmOrderActivity.class);
			else {
				intent = new Intent(this, SelectGoodsActivity.class);
				intent.putExtra("goodsfeed", feed);
			}
			intent.putExtra("mpid", mpid);
			intent.putExtra("movieName", movieName);
			intent.putExtra("cinemaName", this.cinemaName);
			intent.putExtra("language", this.feed.language);
			intent.putExtra("edition", this.feed.edition);
			intent.putExtra("roomname", this.feed.roomname);
			intent.putExtra("playTime", this.feed.playtime);
			intent.putExtra("costPrice", this.feed.costPrice + "");
			intent.putExtra("gewaPrice", this.feed.gewaPrice + "");
			intent.putExtra("serviceFee", this.feed.servicefee);

			ArrayList<SeatView.Coordinate> counts = seatView.coordinates;
			if (counts.size() <= 0) {
				Dialog dialog = new AlertDialog.Builder(this).setMessage("还没有选择座位!")
						.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				dialog.show();
			} else {

				// Builds parallel arrays, one entry per chosen seat: r gets the row id of the
				// seat's y and c its seat number at [y][x], so (x=3, y=1) gives rows[1] and
				// mSeatNo[1][3].
				String[][] mSeatNo = seatView.mSeatNo;
				String[] rows = seatView.mRowids;
				String[] r = new String[counts.size()];
				String[] c = new String[counts.size()];

				for (int i = 0; i < counts.size(); i++) {
					SeatView.Coordinate co = counts.get(i);
					r[i] = rows[co.y];
					c[i] = mSeatNo[co.y][co.x];
				}
				// The rate key is the number of seats chosen. With unitprice "0" the text states
				// the goods quantity; otherwise it states unitprice times quantity. For example,
				// unitprice 15 with two seats mapped to 1 gives 15.
				if (rate != null) {
					String info = "";
					if ("0".equals(this.feed.unitprice)) {
						info = "[包含" + this.feed.goodsname + Integer.parseInt(rate.get(c.length + "")) + "份" + "]";
					} else {
						info = "[" + this.feed.goodsname + Integer.parseInt(this.feed.unitprice) * Integer.parseInt(rate.get(c.length + ""))
								* 1 + "元" + "]";
					}
					intent.putExtra("descriptionOld", info);
					intent.putExtra("goodsTotalPriceOld", (Integer.parseInt(this.feed.unitprice) * Integer.parseInt(rate.get(c.length + "")) * 1) + "");
				}
				intent.putExtra("rows", r);
				intent.putExtra("cols", c);
				// The seat numbers and row ids are also stored on app, in its cityCodes and
				// cityNames fields.
				this.app.cityCodes = c;
				this.app.cityNames = r;

				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// The first back press closes an open screening grid; only a back press while the grid is
		// closed finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gridseat.getVisibility() == View.VISIBLE) {
				gridseat.setVisibility(View.GONE);
				expansion.setBackgroundResource(R.drawable.expansion);
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回后继续下单
		switch (requestCode) {
		case LOGIN_REQUEST_CODE:
			if (resultCode == 10) {
				toOrder();
			}
			break;
		}
	}

	private void initSliderDrawer(boolean isEnabled) {
	}

	/**
	 * Clears all four containers before the null check, so a failed load leaves an empty map.
	 * Otherwise it copies header fields from the feed and builds fresh seat, row and dash views
	 * sized from rows, cols and size.
	 */
	public void setSeatView(SeatInfoFeed feed, boolean fromRemote) {
		seatLayout.removeAllViews();
		rowLayout.removeAllViews();
		select_seat1.removeAllViews();
		select_seat2.removeAllViews();
		if (feed == null) {
			return;
		}
		this.cinemaName = feed.cinemaname;
		this.playRoom = feed.roomname;
		this.opendate = feed.playtime;
		this.movieName = feed.moviename;
		nameText.setText(cinemaName + playRoom + "银幕");
		shareLayout.setVisibility(View.VISIBLE);
		playTimeText.setText(TimeHelper.convertFormat(this.opendate));
		gewaPriceText.setText("0");
		rows = feed.lineNum;
		cols = feed.rankNum;

		rowView = new RowView(this);
		rowView.rowHeight = size;
		dash = new DashLineView(this, rows * size);
		seatView = new SeatView(this, rowView, dash);
		seatView.setRowsAndColumns(rows, cols);
		List<SeatInfo> list = feed.getAllOpiSeatInfo();
		seatView.setRowids(list);
		seatView.setColumnData(list);
		seatView.setSelectedCache(seat);
		seatView.setIBtnStateListener(this);

		// Seat map size in pixels; for example, 10 rows by 20 columns at size 40 gives 800 by 400.
		RelativeLayout.LayoutParams seatlp = new RelativeLayout.LayoutParams(cols * size, rows * size);
		rowView.setRowids(list);
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rows * size);

		rowLayout.addView(rowView, rowlp);

		seatlp.bottomMargin = 15;
		seatlp.topMargin = 8;

		seatLayout.addView(seatView, seatlp);
		// Scrolls both scroll views toward the middle of the map. The scroll is posted, so it runs
		// later on the UI thread, after the newly added view has had a chance to be laid out.
		final int scrollX = cols * size / 2 ;
		final int scrollY = rows * size / 2 ;
		seatScroll.post(new Runnable() {                     
			@Override                    
			public void run() {
				seatScroll.scrollTo(scrollX, scrollY);
			}
		});
		hScroll.post(new Runnable() {                     
			@Override                    
			public void run() {                         
				hScroll.scrollTo(scrollX, scrollY);
			}                 
		});
		RelativeLayout.LayoutParams dashLp = new RelativeLayout.LayoutParams(10, rows * size);
		dashLp.leftMargin = (cols * size / 2);
		if (StringUtils.isNotBlank(feed.remark)) {// 可选座 + 重要提示
			Dialog dialog = new AlertDialog.Builder(this).setMessage(feed.remark).setIcon(android.R.drawable.ic_dialog_info).setTitle("重要提示")
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			dialog.show();
		}
		// rateinfo has the form "k:v,k:v"; for example, "2:1,4:2" gives {"2"="1", "4"="2"}. rate
		// is cleared first so a previous screening's table does not carry over.
		rate = null;
		if (StringUtils.isNotBlank(feed.rateinfo)) {
			rate = new HashMap<String, String>();
			String[] kv = feed.rateinfo.split(",");
			for (int i = 0; i < kv.length; i++) {
				String seat = kv[i];
				String[] seatNum = seat.split(":");
				rate.put(seatNum[0], seatNum[1]);
			}
		}

		// Goods count as present only when both unitprice and rateinfo are non-blank; goodsPrice
		// is the parsed unitprice.
		this.hasGoods = false;
		if (StringUtils.isNotBlank(feed.unitprice) && StringUtils.isNotBlank(feed.rateinfo)) {
			this.hasGoods = true;
			this.goodsPrice = Integer.parseInt(feed.unitprice);
		}
		dataLoaded = true;
	}

	/** 放大 */
	public void zoomIn(int sizeAdd) {
		// From the thumbnail size it jumps straight to 40; otherwise it grows by sizeAdd, capped
		// at ZOOM_MAX_NUM. With max 60 and step 8, 40 goes to 48, 56 and then 60. At the maximum
		// nothing changes. The seat, row and dash views are then resized and redrawn at the new
		// size.
		try {
			if(size < Constant.ZOOM_MAX_NUM ){
				if (size == Constant.SEAT_THUMB_NUM)
					size = 40;
				else{
					size += sizeAdd;
					if(size > Constant.ZOOM_MAX_NUM ){
						size = Constant.ZOOM_MAX_NUM ;
					}
				}
				RelativeLayout.LayoutParams seatlp = new RelativeLayout.LayoutParams(cols * size, rows * size);// 重新设置行列之间的距离
				seatView.setLayoutParams(seatlp);
				seatView.calSize(cols * size, rows * size);
				seatView.init();
				LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(20, rows * size);
				rowView.rowHeight = size;
				rowView.setLayoutParams(rowlp);
				seatView.invalidate();
				rowView.invalidate();

				RelativeLayout.LayoutParams dashLp = new RelativeLayout.LayoutParams(10, rows * size);
				dashLp.leftMargin = (cols * size / 2);
				dash.setLayoutParams(dashLp);
				dash.setY(rows * size);
				dash.invalidate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 缩小 */
	public void zoomOut(int sizeAdd) {
		// Mirror of zoomIn: exactly 40 drops straight to the thumbnail size, and any other size
		// shrinks by sizeAdd with a floor of SEAT_THUMB_NUM. For example, 52 with step 8 gives 44.
		// At the thumbnail size nothing changes.
		try {
			if(size > Constant.SEAT_THUMB_NUM ){
				if (size == 40)
					size = Constant.SEAT_THUMB_NUM;
				else {
					size -= sizeAdd;
					if(size < Constant.SEAT_THUMB_NUM ){
						size = Constant.SEAT_THUMB_NUM ;
					}
				}

				RelativeLayout.LayoutParams seatlp = new RelativeLayout.LayoutParams(cols * size, rows * size);// 重新设置行列之间的距离
				seatView.setLayoutParams(seatlp);
				seatView.calSize(cols * size, rows * size);
				seatView.init();
				LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(20, rows * size);
				rowView.rowHeight = size;
				rowView.setLayoutParams(rowlp);
				seatView.invalidate();
				rowView.invalidate();

				RelativeLayout.LayoutParams dashLp = new RelativeLayout.LayoutParams(10, rows * size);
				dashLp.leftMargin = (cols * size / 2);
				dash.setLayoutParams(dashLp);
				dash.setY(rows * size);
				dash.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * requestCode goes to startActivityForResult so onActivityResult can resume ordering; nothing
	 * is shown once the activity is finishing.
	 */
	private void showLoginDialog(final int requestCode) {
		// The builder doubles as a guard against stacking login dialogs. It is cleared by either
		// button or by cancelling the dialog, so the dialog can be shown again.
		if (!isActivityFinish && login_builder == null) {
			login_builder = new AlertDialog.Builder(this);
			login_builder.setTitle("提示");
			login_builder.setMessage("登录后,可以快速选座购票!").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(SelectSeatActivity.this, LoginActivity.class);
					startActivityForResult(intent, requestCode);
					login_builder = null;
				}

			}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					login_builder = null;
				}
			});
			login_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					login_builder = null;
				}
			});
			login_builder.create().show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}


	@Override
	public void setOff() {
		// Called through IBtnStateListener to hide the bottom bar with the chosen seat labels.
		seatbotttom.setVisibility(View.GONE);

	}

	@Override
	public void setOn() {
		// Shows the bottom bar with the chosen seat labels; selected also calls this.
		seatbotttom.setVisibility(View.VISIBLE);

	}

	@Override
	public void selected(String seat) {
		select_seat1.removeAllViews();
		select_seat2.removeAllViews();
		String[] txt = seat.split("、");
		if (txt != null) {
			setOn();
			for (int i = 0; i < txt.length; i++) {
				String m = txt[i];
				if (m == null) {
					m = "";
				}
				if (!StringUtils.isBlank(m.trim())) {
					View v = mInflater.inflate(R.layout.seat_item, null);
					TextView t = (TextView) v.findViewById(R.id.seatnum);
					t.setText(m);
					if (select_seat1.getChildCount() < 3) {
						select_seat1.addView(v);
					} else {
						select_seat2.addView(v);
					}
				}
			}
		}
	}

	/**
	 * Loads one screening's seat feed off the UI thread. loadedMpid remembers which screening was
	 * asked for, so a late result for a screening the user left is cached but not shown.
	 */
	class GetSeatInfoTask extends MyAsyncTask {
		private SeatInfoFeed loadedFeed;
		private String loadedMpid;

		@Override
		protected Object doInBackground(Object[] s) {
			return loadSeatInfo((String[]) s);
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + getClass().getSimpleName());
			super.onPreExecute();
			// Marks data as not loaded for the duration; the back key can dismiss the progress
			// dialog without stopping the task.
			dataLoaded = false;
			mProgressDialog = ProgressDialog.show(SelectSeatActivity.this, getString(R.string.load_title), getString(R.string.load_message));
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					return false;
				}
			});
		}

		/**
		 * Returns 1 on success, or -2 if the request throws IOException or no feed was parsed.
		 * encryptCode is an MD5 of the mpid joined with two fixed strings.
		 */
		protected Integer loadSeatInfo(String... s) {
			int threshold = 1;
			loadedMpid = s[0];

			HashMap<String, String> querys = new HashMap<String, String>();
			querys.put("key", "YOUR_APP_KEY");
			querys.put("encryptCode", StringUtils.md5(s[0] + "YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			querys.put("version", "1.0");
			querys.put("appVersion", (String) getAppSession().get("version"));
			querys.put("mpid", s[0]);
			querys.put("method", "com.calrevex.mobile.playItem.opiSeatInfo");
			HashMap<String, String> params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(querys);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.opiSeatInfoUrl, params, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream feedStream, int pageNum) {
						if (feedStream != null) {
							FeedParser parser = new FeedParser();
							// Parsing writes into this task's own field, which onPostExecute
							// reads on the UI thread.
							loadedFeed = (SeatInfoFeed) parser.parseFeed(14, feedStream);
						}
					}
				}, 1);

				// loadedFeed is read right after makeHTTPRequest returns; a missing feed is
				// treated like a network failure.
				if (loadedFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				threshold = -2;
			}
			return threshold;
		}

		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// On failure the user gets a toast, and setSeatView(null) empties the map.
			if (result == -2) {// 请求失败
				Utils.Log(TAG, "GetSeatInfoTask failure!");
				initSliderDrawer(false);
				showToast("请求失败，请检查网络状况");
				setSeatView(null, false);
			} else if (result == 1) {// 请求成功
				// A server error message is shown in a dialog whose button finishes the activity;
				// that feed is neither cached nor shown.
				if (StringUtils.isNotBlank(loadedFeed.error)) {
					try {
						Dialog dialog = new AlertDialog.Builder(SelectSeatActivity.this).setMessage(loadedFeed.error)
								.setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
						dialog.show();
					} catch (Exception e) {
						Utils.Log(TAG, e.toString());
					}
					return;
				} else {
					// The feed is cached even when the user has moved to another screening, but it
					// is shown, and stored in app.seatInfoFeed, only while loadedMpid is still
					// current.
					SelectSeatActivity.this.feeds.put(loadedMpid, loadedFeed);
					if (!loadedMpid.equals(mpid))
						return;
					feed = loadedFeed;
					setSeatView(feed, true);
					goodsFeed = feed.optionalGoods;
				}
				app.seatInfoFeed = feed;
			}

		}
	}

	/**
	 * Grid adapter for the screenings. It pads the list passed in, and also the activity's
	 * playlist, so the grid fills whole rows of three.
	 */
	class PlayAdapter extends BaseAdapter {
		private PlayViewHolder holder;
		private Vector<Play> playlist;
		private Play play;

		public PlayAdapter(Vector<Play> playlist) {
			super();
			this.playlist = playlist;

			// 补齐空白项,使场次数为3的倍数
			if (this.playlist != null && this.playlist.size() > 0 && this.playlist.size() % 3 != 0) {
				// For example, 7 screenings get 3 - 7 % 3 = 2 empty items, giving 9.
				int size = 3 - this.playlist.size() % 3;
				for (int i = 0; i < size; i++) {
					Play play = new Play();
					play.id = "empty";
					play.playtime = "";
					play.language = "";
					play.edittion = "";
					play.playroom = "";
					play.gewaprice = "";
					this.playlist.add(play);
				}
			}

		}

		@Override
		public int getCount() {
			return this.playlist.size();
		}

		@Override
		public Object getItem(int index) {
			return this.playlist.get(index);
		}

		@Override
		public long getItemId(int time) {
			return time;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				holder = (PlayViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.schedule_item_grid, null);
				holder = new PlayViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.schedule_item_layout);
				holder.playtimeText = (TextView) convertView.findViewById(R.id.schedule_item_playtime);
				holder.scoreText = (TextView) convertView.findViewById(R.id.schedule_item_score);
				holder.priceText = (TextView) convertView.findViewById(R.id.schedule_item_gewaprice);
				holder.selectedImg = (ImageView) convertView.findViewById(R.id.selected);
				holder.selectedBg = convertView.findViewById(R.id.selectedbg);
				holder.emptyView = convertView.findViewById(R.id.empty);
				convertView.setTag(holder);
			}
			play = this.playlist.get(position);
			holder.emptyView.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			Typeface face = Typeface.createFromAsset(getAssets(), "font/DS-DIGII.TTF");
			holder.playtimeText.setTypeface(face);
			holder.playtimeText.setText(play.playtime);
			holder.scoreText.setText(play.language + "/" + play.edittion + "/" + play.playroom);
			// When Utils.isLoginForvip is true, the price passes through Utils.milePrice before
			// display.
			if (Utils.isLoginForvip(mthis)) {
				holder.priceText.setText("￥" + Utils.milePrice(play.gewaprice, mthis));
			} else {
				holder.priceText.setText("￥" + play.gewaprice);
			}
			// Empty cells show their placeholder, and the cell whose id equals mpid is
			// highlighted.
			if (play.id.equals("empty")) {
				holder.selectedImg.setVisibility(View.INVISIBLE);
				holder.selectedBg.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.VISIBLE);
			} else if (mpid.equals(play.id)) {
				holder.selectedImg.setVisibility(View.VISIBLE);
				holder.selectedBg.setVisibility(View.VISIBLE);
			} else {
				holder.selectedImg.setVisibility(View.INVISIBLE);
				holder.itemLayout.setBackgroundResource(R.color.white);
				holder.selectedBg.setVisibility(View.GONE);
			}
			// Padding draws grid lines: right padding 1 except in the last column, and bottom
			// padding 1 when the items after this one number at least count % 3. With 9 items that
			// is every cell, and positions 2, 5 and 8 get no right padding.
			int b = 0;
			int r = 0;

			int rows = getCount() - (position + 1);
			int lastRows = getCount() % 3;
			if (rows >= lastRows)
				b = 1;
			else
				b = 0;

			if ((position + 1) % 3 == 0) {
				r = 0;
			} else {
				r = 1;
			}

			convertView.setPadding(0, 0, r, b);

			return convertView;
		}
	}

	class PlayViewHolder {
		TextView playtimeText, priceText, scoreText;
		ImageView selectedImg;
		View selectedBg;
		RelativeLayout itemLayout;
		View emptyView;

	}

	@Override
	public String getSource() {
		return "seat";
	}

	/**
	 * Renders the window's decor view through its drawing cache and encodes it as PNG bytes;
	 * getData returns these for sharing.
	 */
	private byte[] generateScreenShot() {
		View dView = this.getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		dView.buildDrawingCache();
		Bitmap bmp = dView.getDrawingCache();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Uses the same drawing cache of the decor view, but returns it after ImageParamUtils.parsePic
	 * instead of as bytes.
	 */
	@Override
	public Bitmap getBitmap() {
		View dView = this.getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		dView.buildDrawingCache();
		Bitmap bmp = dView.getDrawingCache();
		return ImageParamUtils.parsePic(bmp);
	}

	@Override
	public byte[] getData() {
		return generateScreenShot();
	}

	@Override
	public String getShareImg() {
		return "";
	}

	@Override
	public String getShareContent() {
		// Share text combines the movie name, the optional score from getMovieScore, the cinema
		// and the formatted show time from parseDate.
		return "电影#" + movieName + "# " + getMovieScore() + " #" + cinemaName + "# " + parseDate() + "，好座位等你来选哦~ 沃·电影秀 @ 电影APP下载 http://dl.seatshare.example/app";
	}

	/**
	 * Reformats opendate from "yyyy-MM-dd HH:mm:ss" to "MM/dd HH:mm" with a fixed prefix; any
	 * parse failure, including a null opendate, returns "".
	 */
	private String parseDate() {
		String date = "";
		try {
			SimpleDateFormat sdfPlayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfPlayDateFormat2 = new SimpleDateFormat("MM/dd HH:mm");
			date = "放映时间" + sdfPlayDateFormat2.format(sdfPlayDateFormat.parse(this.opendate));
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Star-prefixed score text, or "" when movieScore is blank, so the share text has no gap
	 * marker for it.
	 */
	private String getMovieScore(){
		return StringUtils.isNotBlank(movieScore)?"★ " + movieScore + "分":"";
	}

	@Override
	public String getName() {
		return movieName;
	}

	@Override
	public String getScore() {
		return StringUtils.isNotBlank(movieScore)?movieScore:"";
	}

	@Override
	public String getShareSms() {
		return "";
	}

	@Override
	public Feed getFeed() {
		return null;
	}

	@Override
	public String getWXName() {
		return "我想约你去看\"" + movieName + "\"";
	}

	@Override
	public String getWXShareContent() {
		return cinemaName + "\n(" + TimeHelper.convertFormat(this.opendate) + ")\n座位还可以自由选哦";
	}

	@Override
	public String getUrl() {
		String url = "";
		try {
			ArrayList<SeatView.Coordinate> counts = seatView.coordinates;
			if (counts == null)
				return "";
			String s = "";
			for (int i = 0; i < counts.size(); i++) {
				SeatView.Coordinate co = counts.get(i);
				s += co.x + "-" + co.y;
				if (i != counts.size() - 1) {
					s += "@@";
				}
			}
			url = "http://m.seatshare.example/touch/share/seat.xhtml?mpid=" + mpid + "&seat=" + s + "&moviename=" + movieName;
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * Stores the pixel size in Constant. largeScreen is true when densityDpi is at least 240,
	 * isXLarge is set when the screen is over 700 wide and 900 tall, and isXXLarge when it is over
	 * 1000 wide. The last two are only ever set to true here.
	 */
	private void islargeScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 取得窗口属性
		int width_pixels = dm.widthPixels;
		int height_pixels = dm.heightPixels;
		Constant.screenWidth = dm.widthPixels;
		Constant.screenHeight = dm.heightPixels;
		float density = dm.density;
		Utils.Log(TAG, "device screen: " + width_pixels + "*" + height_pixels + " desity: " + density);
		int densityDpi = dm.densityDpi;
		Utils.Log(TAG, "densityDpi=" + densityDpi);
		if (densityDpi < 240) {
			Constant.largeScreen = false;
		} else {
			Constant.largeScreen = true;
		}
		if (Constant.screenWidth > 700 && Constant.screenHeight > 900) {
			Constant.isXLarge = true;
		}
		if (Constant.screenWidth > 1000) {
			Constant.isXXLarge = true;
		}
	}
}
