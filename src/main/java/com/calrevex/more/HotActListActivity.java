/*
 * Shows a list of hot activities, either for one movie (when a "movieid" extra arrives) or for the
 * current city. onCreate registers a receiver that reloads on a "change_hotmovie" broadcast, binds
 * the views, then initData looks for a feed cached in app.session under a key built from the city
 * name and the optional movie id. A cached feed is shown directly; otherwise RequestActListTask
 * fetches the list in the background. On success onPostExecute passes the parsed list to
 * showActList, which creates or refreshes HotActAdapter, and saveActivityList caches the feed
 * under the same key so a later visit skips the request. On failure a tap-to-reload view appears
 * that reruns the same request.
 */
package com.calrevex.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.DateUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.view.IListLoadStateListener;
import com.calrevex.view.MyListView;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.HotActListFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;

/**
 * 手机端的“更多”菜单中的“文化活动列表”界面
 */
public class HotActListActivity extends BaseActivity {
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	private MyListView activityLV;
	private TextView moreEventTv;
	private View top;
	private List<HotAct> mHotActList;
	private HotActListFeed mHotActListFeed;
	
	private BroadcastReceiver receiver;
	private Handler handler;

	protected IListLoadStateListener iLoadStateListener;
	private String citycode;
	// 页面数据加载失败提示
	private View loadingCover;
	private View clickToReload;
	/**
	 * Written by the response callback inside RequestActListTask and read after the HTTP call
	 * returns and again in onPostExecute; the field is shared by every task run, so it keeps the
	 * last parsed value until a later response overwrites it.
	 */
	private HotActListFeed feed;
	private ImageLoader imageLoader;
	private String MOVIE_ID = "";//影片ID
	private String MOVIE_NAME = "";//影片名称
	/**
	 * Sent as the "maxnum" request parameter; every request in this class pairs it with offset
	 * "0", so one call loads up to 99 items and no paging is done.
	 */
	private int MAX_NUM = 99;
	private Context context;
	private HotActAdapter hotactAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act_list);
		context = this;
		mHotActList = new ArrayList<HotAct>();
		// The city code comes from the app-wide session and may be absent.
		citycode = ((String)app.session.get("city_code"));
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		
		// Registration happens before the views exist. The receiver only posts to the handler, and
		// the handler is assigned inside the same method before onCreate returns.
		initBroadcastReceiver();

		findViews();
		initViews();
		initData();
	}

	private void initData() {
		// Both extras are read again on every call, so a reload triggered by the broadcast uses
		// the values from the launching intent.
		MOVIE_ID = getIntent().getStringExtra("movieid");
		MOVIE_NAME = getIntent().getStringExtra("moviename");
		String cityName = ((String) app.session.get("city_name"));
		// The movie name wins over the city name. For example, a movie name "X" gives "X热门活动" and
		// a city "Y" with no movie gives "Y一周热门活动"; with neither, the title is left unchanged.
		if(StringUtils.isNotEmpty(MOVIE_NAME)){
			topTitle.setText(MOVIE_NAME+"热门活动");
		}else if(StringUtils.isNotEmpty(cityName)){
			topTitle.setText(cityName+"一周热门活动");
		}
		// The cache key is "hot_activitylistFeed" plus the city name, plus the movie id when there
		// is one. For example, city "A" with movie "123" gives "hot_activitylistFeedA123". It must
		// match the keys written in saveActivityList.
		if (StringUtils.isNotEmpty(MOVIE_ID)) {
			HotActListFeed feed = (HotActListFeed) app.session.get("hot_activitylistFeed" + app.session.get("city_name") + MOVIE_ID);
			if (feed != null) {
				showActList(feed.mHotActList);
				// Returning here skips the network request; showActList also hides the loading
				// cover.
				return;
			}
		} else {
			HotActListFeed feed = (HotActListFeed) app.session.get("hot_activitylistFeed" + app.session.get("city_name"));
			if (feed != null) {
				showActList(feed.mHotActList);
				return;
			}
		}
		if (StringUtils.isEmpty(citycode)) {
			citycode = "310000";// 默认城市
		}
		// The parameters are positional: offset "0", limit "99" and the movie id (possibly empty).
		// requestActList reads them as params[0..2].
		new RequestActListTask().execute(new String[]{"0", MAX_NUM + "", MOVIE_ID});
	}
	
	/**
	 * Both actions are registered, but only "change_hotmovie" leads to a reload. It posts message
	 * 0 to the handler, which calls initData again.
	 */
	private void initBroadcastReceiver(){
		IntentFilter filter = new IntentFilter();

		filter.addAction("change_setting_change");
		filter.addAction("change_hotmovie");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("change_hotmovie")) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};

		// Paired with the unregisterReceiver call in onDestroy; each registration needs exactly
		// one matching unregistration.
		registerReceiver(receiver, filter);

		// The no-argument Handler binds to the looper of the creating thread, so initData runs on
		// the UI thread. It shows the cached feed if one exists, otherwise it starts a new
		// request.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					initData();	
					break;
				}
				super.handleMessage(msg);
			}

		};
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops broadcasts from reaching a destroyed
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 视图变量初始化
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		activityLV = (MyListView) findViewById(R.id.myListHotAct);
		activityLV.setSelector(android.R.color.transparent);
		moreEventTv = (TextView) findViewById(R.id.text_event_more);
		top = findViewById(R.id.top);
		loadingCover = findViewById(R.id.hot_act_list_loading_tip);
		clickToReload = (RelativeLayout) findViewById(R.id.click_to_reload);
		// A retry hides the reload prompt, shows the loading cover again and sends the same
		// request as initData.
		clickToReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickToReload.setVisibility(View.GONE);
				loadingCover.setVisibility(View.VISIBLE);
				new RequestActListTask().execute(new String[]{"0", MAX_NUM + "", MOVIE_ID});
			}
		});
	}

	/**
	 * 视图变量赋值
	 */
	private void initViews() {
		// The header buttons are hidden; the hardware back key is handled in onKeyDown instead.
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
		// 点击TAB 栏，返回顶端
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLV.smoothScrollToPosition(0);
			}
		});
	}

	/**
	 * 请求数据更新UI
	 */
	void showActList(List<HotAct> hotActList) {
		mHotActList = hotActList;
		// An empty list replaces the footer text with a "no activities" message; a non-empty list
		// hides the footer.
		if (mHotActList.size() == 0) {
			moreEventTv.setText("暂无活动信息！");
		} else {
			moreEventTv.setVisibility(View.GONE);
		}
		// The adapter is created only once. Later calls give it the current list and notify it.
		if (hotactAdapter == null) {
			hotactAdapter = new HotActAdapter(mHotActList, this);
			activityLV.setAdapter(hotactAdapter);
		} else {
			hotactAdapter.acts = mHotActList;
			hotactAdapter.notifyDataSetChanged();
		}
		// These listeners are set again on every call, and each call replaces the previous ones.
		// getItemAtPosition goes through the list view, so header rows are taken into account when
		// mapping the position to an item.
		activityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HotAct hotAct = (HotAct) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// Items without an id are not clickable. The HotAct itself travels in the "HOTACT"
				// extra, which is why it must be serializable or parcelable.
				if (StringUtils.isNotEmpty(hotAct.hotActId)) {
					intent.setClass(HotActListActivity.this, HotActDetailActivity.class);
					intent.putExtra("HOTACT", hotAct);
					startActivity(intent);
				}
			}
		});
		// The list view itself is stored as the load-state listener.
		setIListLoadStateListener(activityLV);
		// Loading older items does nothing. Pull-to-refresh reloads the whole list from offset 0
		// and bypasses the session cache.
		activityLV.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			@Override
			public void onLoad() {

			}
		});
		activityLV.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new RequestActListTask().execute(new String[]{"0", MAX_NUM + "", MOVIE_ID});
			}
		});
		// Runs after both cached and network loads, so the cover disappears once any list is on
		// screen.
		loadingCover.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the base-class MENU_SELECT field to 2 on every resume.
		MENU_SELECT = 2;
	}

	protected void setIListLoadStateListener(IListLoadStateListener loadStateListener) {
		this.iLoadStateListener = loadStateListener;
	}

	@Override
	public void showErrorDialog(Context context, String msg) {
		// The dialog's only button closes the whole activity, so a server error ends this screen.
		new AlertDialog.Builder(context).setMessage(msg).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HotActListActivity.this.finish();
					}
				}).create().show();
	}
	
	/**
	 * 请求活动列表数据
	 */
	class RequestActListTask extends MyAsyncTask {
		
		/**
		 * Holds this run's movie id so onPostExecute can cache the result under the key initData
		 * will look up.
		 */
		private String relatedId = "";
		
		@Override
		protected Object doInBackground(Object... params) {
			// execute receives a String[] as its whole varargs array, so params is a String[] at
			// runtime and this cast succeeds.
			Integer result = requestActList((String[])params);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Integer requestActList(String... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			// The city is read from the session on each request. The atype, tag and method values
			// are fixed, and "relatedid" is added only for a movie-specific list.
			paraMap.put("citycode", (String)app.session.get("city_code"));
			paraMap.put("atype", "gewa");
			paraMap.put("tag", "cinema");
			paraMap.put("from", params[0]);
			paraMap.put("maxnum", params[1]);
			relatedId = params[2];
			if (StringUtils.isNotEmpty(relatedId)) {
				paraMap.put("relatedid", relatedId);
			}
			paraMap.put("method", "com.calrevex.mobile.activity.movieAweekActivityList");
			HashMap<String, String> param = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paraMap);
			try {
				// The feed check right after this call relies on the callback having run before
				// makeHTTPRequest returns. A null stream leaves feed untouched.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieActivityListUrl, param, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if (is != null) {
							FeedParser fp = new FeedParser();
							feed = (HotActListFeed) fp.parseFeed(47, is);
						}
					}
				}, 1);
				// A missing feed is routed into the catch block, so both a failed parse and an I/O
				// error give -2.
				if (feed == null) {
					throw new IOException();
				}
				// The results are 1 for a parsed feed and -2 for a failure; onPostExecute branches
				// on exactly these two values.
				return 1;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return -2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 加载结束后调用
			activityLV.onRefreshComplete();
			super.onPostExecute(result);
			loadingCover.setVisibility(View.GONE);
			// 数据加载失败，显示页面重新加载提示
			if (result == -2) {
				// 显示重新加载提示
				clickToReload.setVisibility(View.VISIBLE);
			} else if (result == 1) {
				// A non-blank error text from the server takes priority over any list in the same
				// feed.
				if (StringUtils.isNotBlank(feed.error)) {
					showErrorDialog(HotActListActivity.this, feed.error);
				} else {
					// 设置解析得到的活动列表
					if (mHotActListFeed == null) {
						mHotActListFeed = new HotActListFeed();
					}
					if (feed != null && feed.mHotActList != null) {
						mHotActListFeed.setList(feed.getHotMovieList());
						showActList(mHotActListFeed.mHotActList);
						// Caching after display means the next initData with the same city and
						// movie will use this list instead of a new request.
						saveActivityList(mHotActListFeed, relatedId);
					}
				}
			}
		}
	}

	/**
	 * An existing entry under the same key is overwritten, and a null feed is ignored. The key
	 * scheme mirrors initData: city name, plus the movie id when one is present.
	 */
	public void saveActivityList(HotActListFeed feed, String relatedId) {
		if (feed != null) {
			if (StringUtils.isNotEmpty(relatedId)) {
				app.session.put("hot_activitylistFeed"+app.session.get("city_name")+relatedId, feed);
			} else {
				app.session.put("hot_activitylistFeed"+app.session.get("city_name"), feed);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The city-wide list goes back to the main screen through the base-class helper, while
			// a movie list just finishes. In both cases the key is consumed.
			if (StringUtils.isBlank(MOVIE_ID)) {
				backToMainActivity();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * An adapter over acts, a list that showActList may swap out before calling
	 * notifyDataSetChanged; acts must be non-null, because getCount and getItem read it directly.
	 */
	class HotActAdapter extends BaseAdapter {

		private List<HotAct> acts;

		private LayoutInflater inflater;
		
		private Activity activity;

		public HotActAdapter(List<HotAct> acts, Activity context) {
			this.acts = acts;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			activity = context;
		}

		@Override
		public int getCount() {
			return acts.size();
		}

		@Override
		public Object getItem(int position) {
			return acts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// 如果视图还没有生成，就根据原型去生成
			ViewHolder vh = null;
			/***************************** 找到原型视图 ***********************************/
			if (convertView == null) {
				// The child views are looked up once per inflated row and kept in the tag, so
				// recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.hot_act_item, null);

				vh = new ViewHolder();

				vh.logo = (ImageView) convertView.findViewById(R.id.imgActLogo);
				vh.title = (TextView) convertView.findViewById(R.id.tvActTitle);
				vh.address = (TextView) convertView.findViewById(R.id.tvActAddress);
				vh.dateTime = (TextView) convertView.findViewById(R.id.tvActDateTime);

				vh.dayLeft = (TextView) convertView.findViewById(R.id.tvActDayLeft);
				vh.dayLeftSecond = (TextView) convertView.findViewById(R.id.tvActDayLeft2);

				vh.careCount = (TextView) convertView.findViewById(R.id.tvActCareCount);
				vh.joinCount = (TextView) convertView.findViewById(R.id.tvActJoinCount);

				vh.addressLayout = (LinearLayout) convertView.findViewById(R.id.llActAddress);
				vh.dateTimeLayout = (LinearLayout) convertView.findViewById(R.id.llActDateTime);

				// 设置缓存
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();// 从缓存中取数据
			}

			/****************************** 为View赋值 **************************************/
			HotAct act = acts.get(position);

			// Recycled rows reuse the same ImageView, so its tag is reset to this row's logo URL
			// before the loader is asked to fill it.
			vh.logo.setTag(act.getHotActLogo());
			imageLoader.display(act.getHotActLogo(), activity, vh.logo);

			vh.title.setText((act.hotActTitle));
			// The address row is hidden when the address is empty or equals one of two fixed
			// placeholder values. Both branches set the visibility, because a recycled row may
			// carry the other state.
			if (StringUtils.isEmpty(act.hotActAddress) || act.hotActAddress.equals("沃·电影秀生活网") || act.hotActAddress.equals("沃·电影秀")) {
				vh.addressLayout.setVisibility(View.GONE);
			} else {
				vh.addressLayout.setVisibility(View.VISIBLE);
				vh.address.setText((act.hotActAddress));
			}

			vh.dateTime.setText(act.getDateTimerString());

			// 计算活动剩余天数
			String[] _daysLeft = DateUtil.TimeLeftFromNowOn(DateUtil.parseTimestamp(act.getHotActEndTime()));

			vh.dayLeft.setText(_daysLeft[0]);
			vh.dayLeftSecond.setText(_daysLeft[1]);

			// For an ended activity only the first part is shown. Every branch sets both views so
			// recycled rows do not keep a hidden second line.
			if (_daysLeft[0].equals("已结束")) {
				vh.dayLeft.setVisibility(View.VISIBLE);
				vh.dayLeftSecond.setVisibility(View.GONE);
			} else {
				vh.dayLeft.setVisibility(View.VISIBLE);
				vh.dayLeftSecond.setVisibility(View.VISIBLE);
			}

			vh.careCount.setText(act.hotActClickedTimes);
			vh.joinCount.setText(act.hotActMemberCount);
			return convertView;
		}

	}
	
	/**
	 * Holds the child views of one row, stored as the row's tag by getView.
	 */
	class ViewHolder {
		ImageView logo;
		TextView title; // 活动标题
		TextView address; // 活动地址
		TextView dateTime; // 活动日期与时间

		TextView dayLeft; // 剩余天数
		TextView dayLeftSecond; // 剩余天数 2

		TextView careCount; // 被关注次数
		TextView joinCount; // 参与人数
		
		LinearLayout addressLayout;
		LinearLayout dateTimeLayout;
	}
}
