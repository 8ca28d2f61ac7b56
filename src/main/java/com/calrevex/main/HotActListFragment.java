/*
 * Shows a list of hot events for the current city or, when a movie id is passed in the launching
 * intent, for that movie. loadContent first looks for a feed cached in the app session under a key
 * built from the city name and optional movie id. If none is cached, HotActFetchTask requests the
 * list over HTTP and parses it into fetchedFeed, and onPostExecute shows it and caches it under
 * the same key. A broadcast receiver and handler rerun loadContent when the setting or hot-movie
 * actions arrive. HotActAdapter renders whatever list hotActs currently points to.
 */
package com.calrevex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.calrevex.a.BaseActivity;
import com.calrevex.more.HotActDetailActivity;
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
 * 显示热门活动列表
 */
public class HotActListFragment extends BaseActivity{

	protected IListLoadStateListener loadStateListener;
	private MyListView listView;
    private TextView eventMoreText;
    private LayoutInflater inflater;
	private HotActAdapter adapter;
	private Button btnBack, btnNext;
	private TextView topTitle;
	private View loadingView,reloadView;
	/**
	 * Fresh holder built on each successful fetch; it is shown and then stored in the session
	 * cache.
	 */
	private HotActListFeed hotActFeed;
	/**
	 * Written by the response listener inside fetchHotActs and read back in onPostExecute.
	 */
	private HotActListFeed fetchedFeed;
	private List<HotAct> hotActs;
	private String cityCode;
	private ImageLoader imageLoader;
	private String movieId = "";
	private String movieName = "";
	private BroadcastReceiver changeReceiver;
	private Handler handler;
	private View topView;
	/**
	 * Page size sent as the "maxnum" request parameter; every fetch starts from offset "0".
	 */
	private int maxNum = 99;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act_list);
		hotActs = new ArrayList<HotAct>();
		cityCode = (String) getAppSession().get("city_code");
		imageLoader = ImageLoader.getInstance(this
				.getApplicationContext());
		inflater = LayoutInflater.from(this);
		
		// Views must exist before initListeners uses them, and loadContent runs last because it
		// sets topTitle and may call showHotActs, which needs the adapter created in
		// initListeners.
		initReceiver();
		initViews();
		initListeners();
		loadContent();
	}
	/**
	 * Rereads the intent extras on every call, so a broadcast-triggered reload keeps the same
	 * movie filter. A movie name takes priority over the city name for the title; if both are
	 * empty the title is left as it is.
	 */
	private void loadContent(){
		Intent intent = this.getIntent();
		movieId = intent.getStringExtra("movieid");
		movieName = intent.getStringExtra("moviename");
		String cityName = (String) getAppSession().get("city_name");
		if (StringUtils.isNotEmpty(movieName)){
			topTitle.setText(movieName+"热门活动");
		} else if (StringUtils.isNotEmpty(cityName)){
			topTitle.setText(cityName+"一周热门活动");
		}
		HotActListFeed feed = null;
		if (StringUtils.isNotEmpty(movieId)){
			// Key is the prefix plus city name plus movie id, e.g. city "X" and movie "12" give
			// "hot_activitylistFeedX12"; cacheFeed builds the same key.
			feed = (HotActListFeed) getAppSession().get("hot_activitylistFeed"+getAppSession().get("city_name") + movieId);
		} else {
			feed = (HotActListFeed) getAppSession().get("hot_activitylistFeed"+getAppSession().get("city_name"));
		}
		if (null != feed) {
			showHotActs(feed.mHotActList);
		} else {
			// An empty city code is replaced with a fixed default before fetching.
			if (StringUtils.isEmpty(cityCode)) {
				cityCode = "310000";
			}
			// Arguments are from, maxnum and related id, in the order fetchHotActs reads them;
			// ""+maxNum gives "99".
			new HotActFetchTask().execute(new String[]{"0", ""+maxNum, movieId});
		}
		
	}
	/**
	 * onReceive does no loading itself; it posts message 0 so loadContent runs through the
	 * handler. With no scheduler given, the receiver runs on the main thread, so handler is
	 * assigned before any broadcast can reach it.
	 */
	private	void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_setting_change");
		filter.addAction("change_hotmovie");
		changeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("change_hotmovie")||"change_setting_change"
						.equals(action)) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};
		registerReceiver(changeReceiver, filter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loadContent();
				}
				super.handleMessage(msg);
			}
		};
	
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}
	private void initViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		btnNext = (Button) findViewById(R.id.btn_next);
		listView = (MyListView) findViewById(R.id.myListHotAct);
		// A transparent selector removes the pressed highlight from rows.
		listView.setSelector(android.R.color.transparent);
		eventMoreText = (TextView)findViewById(R.id.text_event_more);
		topView = findViewById(R.id.top);
		loadingView = findViewById(R.id.hot_act_list_loading_tip);
		reloadView = (RelativeLayout) findViewById(R.id.click_to_reload);
		// Hides the reload prompt, shows the loading tip again and repeats the same request.
		reloadView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				reloadView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				new HotActFetchTask().execute(new String[]{"0", ""+maxNum, movieId});
			}
		});
	}
	private void initListeners(){
		btnBack.setVisibility(View.INVISIBLE);
		btnNext.setVisibility(View.INVISIBLE);
		// Tapping the top bar scrolls the list back to the first row.
		topView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
			}
		});
		adapter = new HotActAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
			HotAct hotAct = (HotAct) parent.getItemAtPosition(pos);
			Intent intent = new Intent();
			// Rows without an id do nothing. putExtra compiles here only because HotAct is
			// Serializable or Parcelable.
			if (StringUtils.isNotEmpty(hotAct.hotActId)){
				doUmengCustomEvent("MOVIE_MORE_ACT", hotAct.hotActId);
				intent.setClass(HotActListFragment.this,HotActDetailActivity.class);				
				intent.putExtra("HOTACT", hotAct);
				startActivity(intent);
			}
			}
		});
		// The list view itself is stored as the load-state listener, so MyListView implements
		// IListLoadStateListener.
		setLoadStateListener(listView);
		// Loading older items is left as a no-op; the list always holds one page.
		listView.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			@Override
			public void onLoad() {
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reuses the first-page request; onPostExecute calls
				// onRefreshComplete to end the refresh state.
				new HotActFetchTask().execute(new String[]{"0", ""+maxNum, movieId});
			}
		});
	}
	
	/**
	 * Swaps the reference the adapter reads, so notifyDataSetChanged redraws with the new list.
	 */
	void showHotActs(List<HotAct> hotActList) {
		this.hotActs = hotActList;
		// With an empty list, the "no activities" text is set and the adapter is notified, but
		// the loading view keeps its current visibility.
		if (this.hotActs.size()==0){
	    	eventMoreText.setText("暂无活动信息！");
	    	adapter.notifyDataSetChanged();
		}else{
			eventMoreText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
		}
	}
	

	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	protected void setLoadStateListener(IListLoadStateListener listener) {
		this.loadStateListener = listener;
	}
	
	/**
	 * Every method reads the outer hotActs field at call time instead of holding its own copy.
	 */
	class HotActAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotActs.size();
		}

		@Override
		public Object getItem(int position) {
			return hotActs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			HotActViewHolder holder;
			// A new row inflates its layout once and stores its view lookups in a holder tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				view = inflater.inflate(R.layout.hot_act_item, null);
				holder = new HotActViewHolder();
				holder.logoView = (ImageView) view
						.findViewById(R.id.imgActLogo);
				holder.titleView = (TextView) view
						.findViewById(R.id.tvActTitle);
				holder.addressView = (TextView) view
						.findViewById(R.id.tvActAddress);
				holder.dateTimeView = (TextView) view.findViewById(R.id.tvActDateTime);
				holder.dayLeftView = (TextView) view
						.findViewById(R.id.tvActDayLeft);
				holder.dayLeft2View = (TextView) view
						.findViewById(R.id.tvActDayLeft2);
				holder.careCountView = (TextView) view
						.findViewById(R.id.tvActCareCount);
				holder.joinCountView = (TextView) view
						.findViewById(R.id.tvActJoinCount);				
				holder.addressLayout = (LinearLayout) view.findViewById(R.id.llActAddress);
				holder.dateTimeLayout = (LinearLayout) view.findViewById(R.id.llActDateTime);
				view.setTag(holder);
			} else {
				holder = (HotActViewHolder) view.getTag();
			}
			HotAct act = (HotAct) hotActs.get(pos);
			// The tag is set to this row's logo URL before the load starts, since the ImageView
			// may be a recycled one.
			holder.logoView.setTag(act.getHotActLogo());
			imageLoader.display(act.getHotActLogo(),HotActListFragment.this, holder.logoView);

			holder.titleView.setText(act.hotActTitle);
			// The address row is hidden when the address is empty or is one of two specific
			// site-name strings.
			if(!StringUtils.isEmpty(act.hotActAddress)&&!act.hotActAddress.equals("沃·电影秀生活网")&&!act.hotActAddress.equals("沃·电影秀")){
			    holder.addressLayout.setVisibility(View.VISIBLE);
			    holder.addressView.setText(act.hotActAddress);
			}else{
				holder.addressLayout.setVisibility(View.GONE);
			}
			holder.dateTimeView.setText(act.getDateTimerString());
			
			//计算时间差
			String[] timeSpan = DateUtil.TimeFromNowOn(DateUtil.parseTimestamp(act.getHotActFromTime()), DateUtil.parseTimestamp(act.getHotActEndTime()));
			holder.dayLeftView.setText(timeSpan[0]);
			holder.dayLeft2View.setText(timeSpan[1]);
			// Both branches set visibility so a recycled row that showed the ended state is reset.
			// When the first span text equals the ended marker, the second text is hidden.
			if (timeSpan[0].equals("已结束")){
				holder.dayLeftView.setVisibility(View.VISIBLE);
				holder.dayLeft2View.setVisibility(View.GONE);
			}else {
				holder.dayLeftView.setVisibility(View.VISIBLE);
				holder.dayLeft2View.setVisibility(View.VISIBLE);
			}

			holder.careCountView.setText(act.hotActClickedTimes);
			holder.joinCountView.setText(act.hotActMemberCount);
			return view;
		}

	}
	
	public void cacheFeed(HotActListFeed feed, String movieId){
		if (null != feed) {
			if (StringUtils.isNotEmpty(movieId)){
				getAppSession().put(
						"hot_activitylistFeed"+getAppSession().get("city_name") + movieId,
						feed);
			} else {
				getAppSession().put(
						"hot_activitylistFeed"+getAppSession().get("city_name"),
						feed);
			}
		}
		
	}
	
	class HotActViewHolder {
		ImageView logoView;
		TextView titleView,dateTimeView;
		TextView addressView;
		TextView dayLeftView;
		TextView dayLeft2View;
		TextView careCountView;
		TextView joinCountView;
		LinearLayout addressLayout,dateTimeLayout;
	}
	
	class HotActFetchTask extends MyAsyncTask {
		/**
		 * Keeps the movie id used in the request so onPostExecute caches under the key that
		 * matches it.
		 */
		private String relatedId = "";
		@Override
		protected Object doInBackground(Object[] params) {
			String[] strArray = (String[]) params;
			return fetchHotActs(strArray);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		protected Integer fetchHotActs(String... params) {
			HashMap<String,String> queryStringMaps = new HashMap<String,String>();
			queryStringMaps.put("citycode",(String)getAppSession().get("city_code"));
			queryStringMaps.put("atype","gewa");
			queryStringMaps.put("tag", "cinema");
			queryStringMaps.put("from", params[0]);
			queryStringMaps.put("maxnum", params[1]);
			relatedId = params[2];
			// relatedid is sent only when a movie id is present; otherwise the request is
			// city-wide.
			if (StringUtils.isNotEmpty(relatedId)){
				queryStringMaps.put("relatedid", relatedId);
			}
			queryStringMaps.put("method", "com.calrevex.mobile.activity.movieAweekActivityList");
			// The map is replaced by whatever ParserParamsAPI2 returns, and that result is what
			// gets sent.
			queryStringMaps = (HashMap<String,String>) CommHttpClientUtil.ParserParamsAPI2(queryStringMaps);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieActivityListUrl,
						queryStringMaps, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is,
									int size) {
								if (null != is) {
									FeedParser parser = new FeedParser();
									fetchedFeed = (HotActListFeed) parser
											.parseFeed(47
													, is);
								}
							}
						}, 1);
				if (null == fetchedFeed) { // 返回数据为空
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				// -2 marks a failed request or an empty parse; 1 marks a parsed feed, which may
				// still carry an error message.
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The refresh state is ended and the loading tip hidden before the result is checked,
			// so the list looks the same for every outcome.
			listView.onRefreshComplete();
			super.onPostExecute(result);
			loadingView.setVisibility(View.GONE);

			if (result == -2) {
				// On failure only the reload prompt appears, and the list keeps its previous
				// contents.
				reloadView.setVisibility(View.VISIBLE);
			} else {

				if (result == 1) {
					if (StringUtils.isNotBlank(fetchedFeed.error)){
						// A server error message opens a dialog; nothing is shown or cached in
						// that case.
						showErrorDialog(HotActListFragment.this,fetchedFeed.error);
					} else {
						// A new feed holder is created on each success, so cached feeds stay separate.
						hotActFeed = new HotActListFeed();
						if (null != fetchedFeed && null != fetchedFeed.mHotActList) {
							hotActFeed.setList(fetchedFeed.getHotMovieList());
							showHotActs(hotActFeed.mHotActList);
							cacheFeed(hotActFeed, relatedId);
	
						}
					}

				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves the back key unhandled here, so this
		// activity does not start its own back handling and the event goes on to whatever handles
		// unconsumed keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
