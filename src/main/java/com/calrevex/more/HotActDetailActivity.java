/*
 * Shows one activity's page and pages the walas about it into a ListView. onCreate either takes
 * the HotAct from the extras or has FetchHotActTask fetch it by id; either way showHotAct fills
 * the header and loadWalas asks CommentApi for a page. Each page's result goes to
 * HotActDetailHandler as what 3 with the comment list on success, 1 on error or 2 on failure. The
 * handler reaches back through the static accessors and the public showLoading, showNoMore and
 * showRetry methods. Further pages come from the scroll listener or a retry tap, and the
 * walaLoading flag keeps those requests from overlapping.
 */
package com.calrevex.more;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Goods;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.HotActFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.CommentApi;
import unnamed.CommentListAdapter;
import unnamed.FeedParser;
import unnamed.GoodsService;
import unnamed.HotActDetailHandler;
import unnamed.ImageLoader;

/**
 * One activity's page: its summary, a link to the full content (FullContentActivity), joining, and
 * the walas about it, loaded ten at a time (HotActDetailHandler shows each page). Opened with the
 * HotAct in extra HOTACT, or with only its id in extra hotActID (then the detail is fetched).
 */
public class HotActDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = HotActDetailActivity.class.getSimpleName();
	public static final String HOTACT = "HOTACT";
	/**
	 * Sent as the page size to fetchCommentList, with commentsFrom as the offset;
	 * HotActDetailHandler moves the offset on through setCommentsFrom.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Only STATE_LOADING lets scrolling fetch more, and only STATE_RETRY lets a tap reload;
	 * STATE_NO_MORE stops both.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_NO_MORE = 1;
	private static final int STATE_RETRY = 2;

	private HotAct hotAct;
	private String hotActId;
	private ListView listView;
	private View header;
	private View walaTitleLL;
	private TextView footer;
	private int footerState = STATE_LOADING;
	private WalaAdapter walaAdapter;
	/**
	 * While true, the scroll listener never loads; the first page comes from onCreate or
	 * FetchHotActTask, and HotActDetailHandler clears the flag through setFirstWalaLoad.
	 */
	private boolean firstWalaLoad = true;
	/**
	 * Set before each request and cleared in onFinish, so a second loadWalas during a request
	 * returns at once.
	 */
	private boolean walaLoading = false;
	private int commentsFrom = 0;
	private final Handler handler = new HotActDetailHandler(this);

	/**
	 * The walas of the activity; CommentListAdapter with the list calls HotActDetailHandler uses.
	 */
	public static class WalaAdapter extends CommentListAdapter {
		private final List<Comment> items;

		public WalaAdapter(List<Comment> list, Activity activity) {
			super(list, activity);
			// getItems hands back this same reference the adapter was built with.
			this.items = list;
		}

		public void clearItems() {
			clearComments();
		}

		public void addItems(List list) {
			addComments(list);
		}

		public List<Comment> getItems() {
			return items;
		}
	}

	/**
	 * These static accessors give HotActDetailHandler the private state it needs.
	 */
	public static boolean isFirstWalaLoad(HotActDetailActivity activity) {
		return activity.firstWalaLoad;
	}

	public static void setFirstWalaLoad(HotActDetailActivity activity, boolean first) {
		activity.firstWalaLoad = first;
	}

	public static WalaAdapter getWalaAdapter(HotActDetailActivity activity) {
		return activity.walaAdapter;
	}

	public static View getWalaTitleLL(HotActDetailActivity activity) {
		return activity.walaTitleLL;
	}

	public static void setCommentsFrom(HotActDetailActivity activity, int from) {
		activity.commentsFrom = from;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_act_detail);

		TextView titleTxt = (TextView) findViewById(R.id.top_title);
		titleTxt.setText(R.string.hot_act_detail_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.hot_act_detail_list);
		header = getLayoutInflater().inflate(R.layout.hot_act_detail_header, null);
		walaTitleLL = header.findViewById(R.id.hot_act_detail_wala_title);
		header.findViewById(R.id.hot_act_detail_content).setOnClickListener(this);
		header.findViewById(R.id.hot_act_detail_join).setOnClickListener(this);
		footer = (TextView) getLayoutInflater().inflate(R.layout.list_state_footer, null);
		footer.setOnClickListener(this);
		// Header and footer are added before setAdapter, which older Android versions require, and
		// neither can be selected.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		walaAdapter = new WalaAdapter(new ArrayList<Comment>(), this);
		listView.setAdapter(walaAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// total counts the header and the footer. For example, with 10 walas total is 12, and
			// first 5 with 7 visible gives 12 >= 12, so the next page loads.
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// The next page loads when the footer comes into view in the loading state.
				if (!firstWalaLoad && footerState == STATE_LOADING && first + visible >= total) {
					loadWalas();
				}
			}
		});

		Intent intent = getIntent();
		// When the whole HotAct is passed in, the header is filled at once and no detail request
		// is made.
		hotAct = (HotAct) intent.getSerializableExtra(HOTACT);
		if (hotAct != null) {
			hotActId = hotAct.hotActId;
			showHotAct();
			loadWalas();
		} else {
			hotActId = intent.getStringExtra("hotActID");
			// With no usable id, nothing is fetched and the header stays empty.
			if (StringUtils.isNotEmpty(hotActId))
				new FetchHotActTask().execute();
		}
		enableShakeListener();
	}

	private void showHotAct() {
		((TextView) header.findViewById(R.id.hot_act_detail_name)).setText(hotAct.hotActTitle);
		((TextView) header.findViewById(R.id.hot_act_detail_time)).setText(hotAct.getDateTimerString());
		((TextView) header.findViewById(R.id.hot_act_detail_address)).setText(hotAct.hotActAddress);
		((TextView) header.findViewById(R.id.hot_act_detail_count)).setText(
				StringUtils.isEmpty(hotAct.hotActMemberCount) ? "" : hotAct.hotActMemberCount);
		Button join = (Button) header.findViewById(R.id.hot_act_detail_join);
		// The check ignores case, so "y" also shows joined; null or any other value shows the join
		// text.
		join.setText("Y".equalsIgnoreCase(hotAct.isJoin) ? HotAct.HOTACT_JOINED : HotAct.HOTACT_JOIN);
		ImageLoader.getInstance(getApplicationContext()).display(hotAct.getHotActLogo(), this,
				(ImageView) header.findViewById(R.id.hot_act_detail_logo));
	}

	private void loadWalas() {
		// Also returns before FetchHotActTask has supplied an id, so nothing is requested without
		// one.
		if (walaLoading || StringUtils.isEmpty(hotActId))
			return;
		walaLoading = true;
		// Requests comments of type "activity" for this id, using the session's city code, offset
		// commentsFrom and PAGE_SIZE items.
		CommentApi.fetchCommentList(new ApiTask.TaskListener() {
			public void onStart() {
			}

			public void onSuccess(Feed feed) {
				Message msg = handler.obtainMessage(3);
				msg.obj = ((CommentFeed) feed).commentList;
				handler.sendMessage(msg);
			}

			public void onError(String errorMsg) {
				handler.sendEmptyMessage(1);
			}

			public void onFailure() {
				handler.sendEmptyMessage(2);
			}

			public void onFinish() {
				walaLoading = false;
			}
		}, "activity", hotActId, (String) getAppSession().get("city_code"), null, commentsFrom, PAGE_SIZE);
	}

	public void showLoading() {
		footerState = STATE_LOADING;
		footer.setText(R.string.list_loading);
	}

	public void showNoMore() {
		footerState = STATE_NO_MORE;
		// An empty list leaves the footer blank instead of saying there is no more.
		footer.setText(walaAdapter.getCount() == 0 ? "" : getString(R.string.list_no_more));
	}

	public void showRetry() {
		footerState = STATE_RETRY;
		footer.setText(R.string.list_retry);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.hot_act_detail_content:
			if (hotAct != null) {
				Intent intent = new Intent(this, FullContentActivity.class);
				intent.putExtra("fromWhere", TAG);
				intent.putExtra(FullContentActivity.CONTENT_OB, hotAct);
				startActivity(intent);
			}
			break;
		case R.id.hot_act_detail_join:
			// The goods list is fetched first; the join screen opens only on success, and errors
			// or failures just show a toast.
			GoodsService.getActivityGoodsList(new ApiTask.TaskListener() {
				public void onStart() {
				}

				public void onSuccess(Feed feed) {
					Intent intent = new Intent(HotActDetailActivity.this, HotActEnterJoinActivity.class);
					List<Goods> goods = ((GoodsFeed) feed).goods;
					// An activity with several goods sells the first one; one without goods joins as before.
					if (goods != null && !goods.isEmpty())
						intent.putExtra(HotActGoodsBuyActivity.ACTIVITY_ID, hotActId).putExtra(HotActGoodsBuyActivity.GOODS, goods.get(0));
					startActivity(intent);
				}

				public void onError(String errorMsg) {
					showToast(errorMsg);
				}

				public void onFailure() {
					showToast(getString(R.string.network_error_message));
				}

				public void onFinish() {
				}
			}, hotActId);
			break;
		case R.id.list_state_text:
			// A tap reloads only in the retry state; showLoading also puts the scroll paging back
			// into the loading state.
			if (footerState == STATE_RETRY) {
				showLoading();
				loadWalas();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void reDo(int id) {
		// Only the retry of the network error dialog shown by FetchHotActTask refetches the
		// detail.
		if (id == DIALOG_NETWORK_ERROR)
			new FetchHotActTask().execute();
	}

	/** Fetches the activity by id (activity.getMovieActivityDetail), as FullContentActivity does. */
	class FetchHotActTask extends AsyncTask<String, Integer, Integer> {
		private HotActFeed hotActFeed;

		@Override
		protected void onPreExecute() {
			showWatingDialog();
		}

		@Override
		protected Integer doInBackground(String... args) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The request carries the activity id and the method name, after ParserParamsAPI2
			// processes the map.
			paramMap.put("activityid", hotActId);
			paramMap.put("method", "com.calrevex.mobile.activity.getMovieActivityDetail");
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieActivityDetailUrl,
						paramMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is, int cacheType) {
								if (is != null)
									hotActFeed = (HotActFeed) new FeedParser().parseFeed(48, is);
							}
						}, 1);
				// A null stream and a parse that gives nothing both leave hotActFeed null, so both
				// end as -2 like any IOException.
				if (hotActFeed == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissWaitingDialog();
			// -2 shows the network error dialog, whose retry comes back through reDo.
			if (result == -2) {
				showDialog(DIALOG_NETWORK_ERROR, getString(R.string.network_error_title),
						getString(R.string.network_error_message));
			} else if (StringUtils.isNotBlank(hotActFeed.code)) {
				showErrorDialog(HotActDetailActivity.this, hotActFeed.error);
			} else {
				hotAct = hotActFeed.getHotAct();
				// When the response leaves the id empty, it is taken from the requested id.
				if (StringUtils.isEmpty(hotAct.hotActId))
					hotAct.hotActId = hotActId;
				showHotAct();
				loadWalas();
			}
		}
	}
}
