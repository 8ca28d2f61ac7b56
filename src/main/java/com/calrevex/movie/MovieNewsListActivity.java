/*
 * Shows a paged list of news items for one movie, taking the movie id and name from the launching
 * intent. The first page comes from a per-movie feed cached in the app session when one exists;
 * otherwise a background NewsLoadTask fetches it. Later pages of MAX_NUM items are requested when
 * the list asks for history, and pull-to-refresh reloads from offset 0. NewsLoadTask's
 * onPostExecute merges into or replaces the shared newsFeed, which NewsAdapter reads directly. It
 * then sets the list footer state through iLoadStateListener and writes the feed back to the
 * cache.
 */
package com.calrevex.movie;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.IListLoadStateListener;
import com.calrevex.view.MyListView;
import com.calrevex.view.MyListView.OnLoadHistoryListener;
import com.calrevex.view.MyListView.OnRefreshListener;
import com.calrevex.xml.model.MovieNews;
import com.calrevex.xml.model.MovieNewsFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader;

public class MovieNewsListActivity extends BaseActivity {
	
	private MyListView myList;
	private TextView tip;
	private View loadingTip;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private String movieid;
	private String moviename;
	private View back, next, top;
	private TextView title;
	private NewsAdapter newsAdapter;
	/**
	 * Shared by NewsAdapter, the cache helpers and every NewsLoadTask result; it is null until a
	 * first page arrives, and the adapter reports zero rows while it is null.
	 */
	private MovieNewsFeed newsFeed;
	private boolean pullToRefresh = false;
	/**
	 * initView points this at myList, so the show and hide helpers below drive the list footer
	 * only after that call has run.
	 */
	protected IListLoadStateListener iLoadStateListener;
	
	/**
	 * Full-screen retry cover, shown through showErrorCover(ERROR) when a load fails before any
	 * adapter exists.
	 */
	private View clickToReload;
	private static final int ERROR = 1;
	private static final int NO_RESULT = 2;
	/**
	 * Sent as maxnum; a page shorter than this is taken to mean no more items remain on the
	 * server.
	 */
	private static final int MAX_NUM = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_news_list_view);
		inflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		movieid = getIntent().getStringExtra("movieid");
		moviename = getIntent().getStringExtra("moviename");
		findView();
		initView();
		initData();
		enableShakeListener();
	}

	private void findView() {
		myList = (MyListView) findViewById(R.id.movie_news_mylist);
		myList.setSelector(android.R.color.transparent);
		tip = ((TextView) findViewById(R.id.movie_news_tip));
		loadingTip = findViewById(R.id.movie_news_loading_tip);
		back = findViewById(R.id.btn_back);
		next = findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.top_title);
		top = (findViewById(R.id.movie_news_list_top));
		clickToReload = (RelativeLayout) findViewById(R.id.click_to_reload);
		// Tapping the cover hides it, shows the loading overlay and retries the first page from
		// offset 0.
		clickToReload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickToReload.setVisibility(View.GONE);
				loadingTip.setVisibility(View.VISIBLE);
				new NewsLoadTask().execute(new String[]{"0", "" + MAX_NUM});
			}
		});
	}

	private void initView() {
		back.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		title.setText("电影资讯");
		setIListLoadStateListener(myList);
		myList.setOnLoadHistoryListener(new OnLoadHistoryListener() {
			@Override
			public void onLoad() {
				// The next request offset is the number of rows already shown.
				int count = 0;
				if (newsAdapter == null)
					count = 0;
				else
					count = newsAdapter.getCount();
				// Zero rows means nothing has loaded yet, and a count that is not a multiple of 10
				// means the last page came back short, so no request is made; with 20 rows it asks
				// for from=20, maxnum=10, while with 15 rows it stops.
				if (count == 0 || count % 10 != 0) {
					return;
				}
				new NewsLoadTask().execute(new String[]{"" + count, "" + MAX_NUM});
			}
		});
		myList.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This flag makes onPostExecute replace the feed instead of appending to it, and
				// show a toast on failure instead of the retry cover. It is cleared after every
				// load, whether it succeeds or fails.
				pullToRefresh = true;
				new NewsLoadTask().execute(new String[]{"0", "" + MAX_NUM});
			}
		});
		myList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView< ?> parent, View view, int position, long id) {
				Intent intent = new Intent(MovieNewsListActivity.this, MovieNewsDetailActivity.class);
				// The tapped MovieNews goes to the detail screen as the news extra, with the movie
				// name as the title extra.
				intent.putExtra("news", (MovieNews)(parent.getAdapter().getItem(position)));
				intent.putExtra("title", moviename);
				startActivity(intent);
			}
		});
		top.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the header scrolls the list back to its first row.
				myList.smoothScrollToPosition(0);
			}
		});
	}
	
	private void initData() {
		// A cached feed for this movie skips the network entirely; a cache miss starts a
		// first-page load instead.
		ErrorCode<MovieNewsFeed> errorCode = getCacheMovieNewsList(movieid);
		if (errorCode.isSuccess()) {
			newsFeed = errorCode.getRetval();
			if (null == newsFeed) {
				tip.setVisibility(View.VISIBLE);
				loadingTip.setVisibility(View.GONE);
			} else {
				tip.setVisibility(View.GONE);
				loadingTip.setVisibility(View.GONE);
				newsAdapter = new NewsAdapter();
				myList.setAdapter(newsAdapter);
				// A cached total that is not divisible by MAX_NUM, such as 23, means the last page
				// was short, so the footer shows no-more instead of offering to load.
				if (newsFeed.getCount() % MAX_NUM != 0) {
					showNoMore();
				}
			}
		} else {
			new NewsLoadTask().execute(new String[]{"0", "" + MAX_NUM});
		}
	}
	
	
	protected void setIListLoadStateListener(IListLoadStateListener view) {
		this.iLoadStateListener = view;
	}
	
	protected void showLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowLoading();
	     }
    }

    protected void showRetry() {
		// Before any adapter exists, a failure covers the screen with the tap-to-reload view;
		// after that only the footer switches to a retry state.
		if (getAdapter() == null) {
			showErrorCover(ERROR);
		} else {
			if (iLoadStateListener != null) {
				iLoadStateListener.onShowRetry();
			}
		}
	}

	protected void showNoMore() {
		// With no rows the empty-data tip fills the screen; with rows already shown, only the
		// footer reports that nothing more is available.
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			showErrorCover(NO_RESULT);
		} else {
			if (iLoadStateListener != null) {
				iLoadStateListener.onShowNoResult();
			}
		}
	}

	protected void hideLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideLoading();
		}
	}

	protected void hideRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideRetry();
		}
	}
	
	protected Adapter getAdapter() {
		return newsAdapter;
	}
	
	/**
	 * Tags other than ERROR and NO_RESULT change nothing.
	 */
	protected void showErrorCover(int tag) {
		if (tag == ERROR) {
			clickToReload.setVisibility(View.VISIBLE);
		} else if (tag == NO_RESULT) {
			tip.setVisibility(View.VISIBLE);
			tip.setText("暂无数据");
		}
	}

	/**
	 * Reads newsFeed at call time rather than keeping its own list, so replacing or merging
	 * newsFeed and then calling notifyDataSetChanged is enough to update the rows.
	 */
	class NewsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return newsFeed == null ? 0 : newsFeed.getCount();
		}

		@Override
		public Object getItem(int position) {
			return newsFeed == null ? null : newsFeed.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and then reused; the ViewHolder stored in the view's tag
			// avoids repeating the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.movie_news_item, null);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.news_item_logo);
				holder.content = (TextView) convertView
						.findViewById(R.id.news_item_content);
				holder.title = (TextView) convertView
						.findViewById(R.id.news_item_title);
				holder.logoLayout = convertView
						.findViewById(R.id.news_item_logo_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MovieNews item = newsFeed.getItem(position);
			holder.title.setText(item.title);
			holder.content.setText(item.summary);
			// Items without a logo hide the whole image area; otherwise the ImageView is tagged
			// with the logo URL before ImageLoader is asked to display that URL into it.
			if (StringUtils.isNotBlank(item.logo)) {
				holder.logoLayout.setVisibility(View.VISIBLE);
				holder.logo.setTag(item.logo);
				imageLoader.display(item.logo, MovieNewsListActivity.this,holder.logo);
			} else {
				holder.logoLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView logo;
		TextView title;
		TextView content;
		View logoLayout;
	}
	
	/**
	 * Loads one page in the background; the two string parameters are the start offset and the
	 * page size.
	 */
	class NewsLoadTask extends MyAsyncTask {
		
		/**
		 * Set by the response callback; it stays null when no content arrives or nothing is
		 * parsed, and fetchNews reports that as a failure.
		 */
		private MovieNewsFeed feedResult;
		@Override			
		protected Object doInBackground(Object[] params) {
			return fetchNews((String[])params);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tip.setVisibility(View.GONE);
			// The centred loading overlay is used only before the first page; later loads rely on
			// the list footer.
			if (newsAdapter == null) {
				loadingTip.setVisibility(View.VISIBLE);
			}
		}
				
		/**
		 * Returns 1 on success and -2 on any IOException, including the one thrown below when no
		 * feed was parsed.
		 */
		protected Integer fetchNews(String... params) {
			Integer result = 1;
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", "YOUR_APP_KEY");
			// encryptCode is the MD5 of the app key and the secret concatenated.
			paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			paramMap.put("category", "movie");
			paramMap.put("categoryid", movieid);
			// from and maxnum come straight from the task parameters, for example 20 and 10 for
			// the third page.
			paramMap.put("from", params[0]);
			paramMap.put("maxnum", params[1]);
			paramMap.put("version", "1.0");
			paramMap.put("appVersion", (String)app.session.get("version"));
			paramMap.put("method", "com.calrevex.mobile.news.newsList");
			// The map is replaced by whatever ParserParamsAPI2 returns, so the request carries
			// those processed parameters.
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
								ApiUrls.newsListUrl, paramMap,
								null,
								new OnResponseReceivedListener() {
									@Override
									public void onResponseReceived(
											InputStream content, int dataType) {
										if (null != content) {
											FeedParser parser = new FeedParser();
											feedResult = (MovieNewsFeed) parser.parseFeed(
															50,
															content);
										}
									}
								}, 1);
				// The check right after the call treats a feed the callback did not set as a
				// failure, sending it down the same path as a network error.
				if (feedResult == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// The overlay and the footer loading state are both cleared before the outcome
				// decides what to show next.
				loadingTip.setVisibility(View.GONE);
				hideLoading();
				if (result == -2) {
					Utils.Log(TAG, "GetLongCommentListTask failure!");
					// A failed refresh keeps the current rows, shows a toast and ends the refresh
					// gesture instead of showing a retry state.
					if (pullToRefresh) {
						showToast("刷新失败");
						myList.onRefreshComplete();
						pullToRefresh = false;
					} else {
						showRetry();
					}
				} else if (result == 1) {
					if (pullToRefresh) {
						// A refresh starts a new feed holding only the returned list, so earlier
						// pages are dropped rather than merged.
						newsFeed = new MovieNewsFeed();
						newsFeed.mergeList(feedResult.getList());
						if (newsAdapter == null) {
							newsAdapter = new NewsAdapter();
							myList.setAdapter(newsAdapter);
						} else {
							newsAdapter.notifyDataSetChanged();
						}
						myList.onRefreshComplete();
						// A short page, such as 7 items, ends paging with the no-more footer;
						// exactly 10 keeps the loading footer so the list can ask for more.
						if (feedResult.getCount() % MAX_NUM != 0) {
							showNoMore();
						} else {
							showLoading();
						}
					} else {
						// Rows are appended only when the response code is blank and the page is
						// non-empty; otherwise an empty list shows the tip, and a non-empty list
						// shows no-more.
						if (StringUtils.isBlank(feedResult.code)
								&& feedResult.getCount() > 0) {
							if (newsFeed == null) {
								newsFeed = new MovieNewsFeed();
							}
							newsFeed.mergeList(feedResult.getList());
							if (newsAdapter == null) {
									newsAdapter = new NewsAdapter();
									myList.setAdapter(newsAdapter);
								} else {
									newsAdapter.notifyDataSetChanged();
								}
								if (feedResult.getCount() % MAX_NUM != 0) {
									showNoMore();
								} else {
									showLoading();
								}
							} else {
								if (newsAdapter == null
										|| newsAdapter.getCount() == 0) {
									tip.setVisibility(View.VISIBLE);
								} else {
									showNoMore();
								}
							}
						}
					// Must run before pullToRefresh is cleared, because the cache helper reads the
					// flag: a refresh overwrites the cached feed, while a normal load stores it
					// only when this movie has no entry yet. newsFeed can still be null here, and
					// it is then ignored.
					putCacheMovieNewsList(newsFeed, movieid);
					pullToRefresh = false;
					}
				}
	}
	
	/**
	 * Adapts a View.OnClickListener to a text span, so a click on the span is forwarded to that
	 * listener.
	 */
	class ClickListenerSpan extends ClickableSpan implements
	OnClickListener {
	
		private final OnClickListener listener;
	
		public ClickListenerSpan(OnClickListener listener) {
			this.listener = listener;
		}
	
		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
	}
	
	/**
	 * Builds a message whose last two characters are drawn black and made clickable; a tap reruns
	 * initData, so the cache is checked again before any network load. With the nine-character
	 * text, both spans cover the range 7 to 9, the final two characters.
	 */
	private SpannableString getClickableSpan() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		};
		String str = "加载失败，点击重试";
		SpannableString spanString = new SpannableString(str);
		int index = str.length();
		spanString.setSpan(new ForegroundColorSpan(Color.BLACK), index - 2,
				index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickListenerSpan span = new ClickListenerSpan(listener);
		spanString.setSpan(span, index - 2, index,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * Keeps feeds in the MovieDetailCache held in the app session under the movieDetailActivity
	 * key, keyed there by movie id; the cache is created when absent, and null feeds are ignored.
	 */
	private void putCacheMovieNewsList(MovieNewsFeed item, String movieid) {
		if (null != item) {
			MovieDetailCache detailCache = (MovieDetailCache) MovieNewsListActivity.app.session.get(CalrevexApp.movieDetailActivity);
			if (detailCache == null) {
				detailCache = new MovieDetailCache();
			}
			// Outside a refresh, an existing entry for this movie is never overwritten and an
			// empty list is never stored.
			if (!pullToRefresh && (detailCache.movieNewsMap.containsKey(movieid) || item.getList().isEmpty())) {
				return;
			}
			detailCache.movieNewsMap.put(movieid, item);
			MovieNewsListActivity.app.session.put(CalrevexApp.movieDetailActivity, detailCache);
		}
	}
	
	/**
	 * Returns success only when a cache exists, contains this movie id and maps it to a non-null
	 * feed; each other case is reported as a failure.
	 */
	private ErrorCode<MovieNewsFeed> getCacheMovieNewsList(String movieid) {
		ErrorCode<MovieNewsFeed> errorCode = null;
		MovieDetailCache detailCache = (MovieDetailCache) MovieNewsListActivity.app.session.get(CalrevexApp.movieDetailActivity);
		if (null == detailCache) {
			errorCode = ErrorCode.getFailure("");
		} else {
			if (!detailCache.movieNewsMap.containsKey(movieid)) {
				errorCode = ErrorCode.getFailure("");
			} else {
				MovieNewsFeed movieNewsFeed = detailCache.movieNewsMap.get(movieid);
				if (null != movieNewsFeed) {
					errorCode = ErrorCode.getSuccessReturn(movieNewsFeed);
				} else {
					errorCode = ErrorCode.getFailure("");
				}
			}
		}
		return errorCode;
	}
}
