/*
 * Shows a list of promotional events for a city, either from a feed cached in the app session or
 * fetched over the network. onCreate takes the cached "activitylistFeed" when present; otherwise
 * ActivityListTask sends the request in the background and onPostExecute shows the result on the
 * UI thread. The response listener stores the parsed feed in mActListFeed, and onPostExecute reads
 * it from there. showActivities binds the list to ActivityListAdapter and opens
 * MoreEventDetailActivity on a click. A displayed feed is saved back to the session, so a later
 * onCreate skips the network while the session keeps it.
 */
package com.calrevex.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.MovieActivity;
import com.calrevex.xml.model.MovieActivityListFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;

public class MoreEventListActivity extends BaseActivity {

	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	private ListView activityLV;
	
	private ImageLoader imageLoader;
	/**
	 * Replaced wholesale by showActivities; the adapter holds the same list reference.
	 */
	private ArrayList<MovieActivity> adList;
	private String citycode;
	/**
	 * Written from the response listener during doInBackground and read in onPostExecute; it is
	 * never reset before a new request.
	 */
	private MovieActivityListFeed mActListFeed;
	private TextView moreEventTv;
	private TextView tvtitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_event_list);

		adList = new ArrayList<MovieActivity>();
		// May be null or empty here; the fallback below only applies on the network path.
		citycode = (String) getAppSession().get("city_code");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		
		findViews();
		initViews();
		// A non-null cached feed is shown as-is, and no request is made.
		MovieActivityListFeed feed = (MovieActivityListFeed) getAppSession().get("activitylistFeed");
		if (feed != null) {
			showActivities((ArrayList<MovieActivity>) feed.mActList);
		} else {
			// With no stored city a fixed default code is used; the task's parameters are
			// citycode, from and maxnum in that order, here from = 0 and maxnum = 20.
			if (StringUtils.isEmpty(citycode)) {
				citycode = "310000";
			}
			new ActivityListTask().execute(new String[] { citycode, "0", "20" });
		}
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		
		activityLV = (ListView) findViewById(R.id.more_event_list);
		moreEventTv = (TextView) findViewById(R.id.text_event_more);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("全部活动");
		nextBtn.setVisibility(View.INVISIBLE);
	}

	class ActivityListTask extends MyAsyncTask{
		private ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object[] params) {
			// The Object[] from execute is the String[] built in onCreate, so the cast holds for
			// that caller.
			return requestActivityList((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			// Paired with saveTaskRecordEnd in onPostExecute, so start and end are recorded around
			// each run.
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
			super.onPreExecute();
			progressDialog = new ProgressDialog(MoreEventListActivity.this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
			// Back dismisses only the dialog and returns false, so the key event is not consumed;
			// nothing here cancels the running task.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}

		/**
		 * Returns 1 when a feed was parsed and -2 on any IOException, including the one raised
		 * below for a missing feed.
		 */
		protected Integer requestActivityList(String... params) {
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("key", "YOUR_APP_KEY");
			// encryptCode is the MD5 of the app key concatenated with the private key.
			params2.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_PRIVATE_KEY"));
			params2.put("apptype", "cinema");
			params2.put("osType", "ANDROID");
			params2.put("citycode", params[0]);
			params2.put("from", params[1]);
			params2.put("maxnum", params[2]);
			params2.put("version", "1.0");
			params2.put("appVersion", (String) getAppSession().get("version"));
			params2.put("method", "com.calrevex.mobile.phoneActivity.phoneActivityList");

			// The request uses the map returned by ParserParamsAPI2, not params2 itself.
			HashMap<String, String> params3 = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params2);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.phoneActivityListUrl, params3,null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream result, int size) {
								if (result != null) {
									FeedParser parser = new FeedParser();
									// The parsed feed is stored in the field rather than returned,
									// which is how it reaches the null check below and
									// onPostExecute.
									mActListFeed = (MovieActivityListFeed) parser.parseFeed(38, result);
								}
							}
						}, 1);
				// A null feed, whether no stream arrived or parsing gave nothing, becomes an
				// IOException so it takes the same -2 path as a network error.
				if (mActListFeed == null) {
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
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Result 1 shows the feed and any other result shows a load error. A server error message in the feed takes precedence
			// over the list, and only a list that gets displayed is cached in the session.
			if (result != -2 && result == 1) {
				if(StringUtils.isNotBlank(mActListFeed.error)){
					showErrorDialog(MoreEventListActivity.this, mActListFeed.error);
				}else if (mActListFeed != null && mActListFeed.mActList != null) {
					// show activities
					showActivities((ArrayList<MovieActivity>) mActListFeed.mActList);
					saveActivityList(mActListFeed);
				}
			} else {
				showErrorDialog(MoreEventListActivity.this, "加载活动信息失败，请检查网络后重试！");
			}
		}
	}

	/**
	 * The parameter shadows the field; both the field and the adapter get this list.
	 */
	void showActivities(ArrayList<MovieActivity> adList) {
		this.adList = adList;
		// An empty list shows a notice text and hides the title; a non-empty one hides the notice.
		if (adList.size()==0) {
			moreEventTv.setText("暂无活动信息！");
			tvtitle.setVisibility(View.GONE);
		}else{
			moreEventTv.setVisibility(View.GONE);
			tvtitle.setVisibility(View.VISIBLE);
		}
		activityLV.setAdapter(new ActivityListAdapter(adList, MoreEventListActivity.this));
		// Set again on every call, replacing any earlier listener.
		activityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				MovieActivity act = (MovieActivity) arg0.getItemAtPosition(position);
				Intent intent = new Intent();
				// Items with an empty relatedId do nothing on click; others pass it under the
				// "relateid" extra and log a custom event first.
				if (StringUtils.isNotEmpty(act.relatedId) ) {
					intent.setClass(MoreEventListActivity.this, MoreEventDetailActivity.class);
					intent.putExtra("relateid", act.relatedId);
					doUmengCustomEvent("MOVIE_MORE_ACT",act.relatedId);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * A null feed is ignored, so the session keeps whatever it held before.
	 */
	public void saveActivityList(MovieActivityListFeed feed){
		if (feed!=null) {
			getAppSession().put("activitylistFeed", feed);
		}
	}

	class ActivityListAdapter extends BaseAdapter {

		public ActivityListAdapter(List<MovieActivity> movies,Activity activity) {
			this.movies = movies;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
		}

		private List<MovieActivity> movies;
		private LayoutInflater inflater;
		private Activity activity;

		public int getCount() {
			return movies.size();
		}

		public Object getItem(int position) {
			return movies.get(position);
		}

		/**
		 * Ids are positions, so they are stable only while the list is unchanged.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ActivityItemHolder holder;
			// A row view is inflated only when none is recycled; its holder rides in the view's
			// tag so later binds skip findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.more_event_item, null);
				holder = new ActivityItemHolder();
				holder.logo = (ImageView) view.findViewById(R.id.more_event_logo);
				holder.title = (TextView) view.findViewById(R.id.more_event_title);
				holder.content = (TextView) view.findViewById(R.id.more_event_content);
				view.setTag(holder);
			} else {
				holder = (ActivityItemHolder) view.getTag();
			}
			MovieActivity act  = movies.get(position);
			// The logo view is tagged with its current URL before the image loader is asked to
			// display it.
			holder.logo.setTag(act.advLogo);
			imageLoader.display(act.advLogo, activity, holder.logo);
			holder.title.setText(act.title);
			String summary = act.summary;
			// A blank summary clears the text so a recycled row keeps no earlier summary.
			if (!StringUtils.isBlank(summary)) {
				holder.content.setText(summary);
			}else {
				holder.content.setText("");
			}
			return view;
		}
	}
	class ActivityItemHolder {
		ImageView logo;
		TextView title;
		TextView content;
	}
}
