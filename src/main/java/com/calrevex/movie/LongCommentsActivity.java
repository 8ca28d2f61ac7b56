/*
 * Shows a movie's long reviews as a paged list of twenty per page, and opens one review's full
 * text in a scrolling detail pane. Startup reads the session cache first, and it fetches page zero
 * over HTTP through LoadCommentsTask only when nothing is cached. Each fetched page is appended to
 * the adapter and merged back into the cache. Stopping a scroll with the footer as the last row
 * fetches the next page, until a short or empty page clears goOnLoading. Tapping an item records
 * its index and starts a background runnable, and the static accessors at the end expose private
 * views, the adapter and the handler outside the class.
 */
package com.calrevex.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.LongComment;
import com.calrevex.xml.model.LongCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.LongCommentLoadRunnable;
import unnamed.LongCommentsHandler;
import unnamed.LongCommentsImageGetter;

public class LongCommentsActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public final static String LONGCOMMENT_MOVIEID = "movieid";
	public final static String LONGCOMMENT_MOVIENAME = "moviename";

	/**
	 * Holds the cached feed at startup, then only the latest fetched page, because loadComments
	 * replaces it; the adapter keeps the full list.
	 */
	private LongCommentFeed longCommentFeed;
	private String movieId;

	/** 当前加载到的页码 */
	private int currentPage = 0;

	/** detail 长评html的图片获取器 */
	private Html.ImageGetter imgGetter = new LongCommentsImageGetter(this);

	/**
	 * Footer row below the last comment whose loading, complete and no-more marks are toggled as
	 * pages arrive; its list position equals the comment count, which onScrollStateChanged tests.
	 */
	private View footer;

	private ListView listview;
	private ProgressBar progressBar;
	private LayoutInflater inflater;

	/**
	 * 按位置缓存已创建的列表项view
	 */
	private HashMap<String, View> recycle = new HashMap<String, View>();

	/**
	 * Created once, either from the cache or from the first non-empty page; null means no comment
	 * has been shown yet, which initCommentList and onScrollStateChanged both test.
	 */
	private CommentAdapter adapter;

	/**
	 * Last visible position seen at the previous scroll-state change, starting at -1 so the first
	 * idle stop at the footer can load; it keeps a second stop at the same position from loading
	 * again.
	 */
	private int lastVisiblePos = -1;

	/** 标题栏 */
	private ImageView back;
	private TextView title, detail, noCommentsToast;
	private ScrollView scrollView;

	/** detail 长评的内容 */
	public Spanned spannedText = null;
	/**
	 * Fills each row's content text after the row is built; getView queues the comment content
	 * together with its target TextView.
	 */
	private CommentsTextLoader commentsLoader;

	/**
	 * Runnable started on a new thread for each item tap; index is set before it starts.
	 */
	private Runnable task = new LongCommentLoadRunnable(this);
	private Handler mHandler = new LongCommentsHandler(this);

	/** 记录当前点击查看的评论位置 */
	private int index = -1;

	/**
	 * 是否还有更多评论可加载
	 * */
	private boolean goOnLoading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constant.largeScreen) {
			setContentView(R.layout.long_comment_layout);
		} else {
			setContentView(R.layout.long_comment_layout_low);
		}
		// Created before initView because initView ends in initData, which may build the adapter
		// at once from the cache, and getView needs both this loader and the inflater.
		commentsLoader = new CommentsTextLoader(LongCommentsActivity.this);
		inflater = LayoutInflater.from(LongCommentsActivity.this);
		initView();
		enableShakeListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.movie_top_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.movie_top_title);
		listview = (ListView) findViewById(R.id.long_comment_listview);
		progressBar = (ProgressBar) findViewById(R.id.long_comment_loading);
		noCommentsToast = (TextView) findViewById(R.id.long_comment_nocomments);

		// 初始化footer
		footer = inflater.inflate(R.layout.movie_detail_footer_special, null);
		// Added before any adapter is set, which older ListView versions require for footer views.
		listview.addFooterView(footer);

		// 详细评论detail
		detail = (TextView) findViewById(R.id.long_comment_detail);
		scrollView = (ScrollView) findViewById(R.id.long_comment_scroll);

		// getData
		initData();
	}

	/**
	 * 获取传递进来的参数
	 */
	private void initData() {
		Intent intent = getIntent();
		movieId = intent.getStringExtra(LONGCOMMENT_MOVIEID);
		String movieName = intent.getStringExtra(LONGCOMMENT_MOVIENAME);
		title.setText(movieName + "影评");

		// 获取缓存数据
		ErrorCode<LongCommentFeed> errorCode = getCacheCommentsDetail(movieId);
		// A cache hit shows the stored comments without any request.
		if (errorCode.isSuccess()) {
			longCommentFeed = errorCode.getRetval();
			// Pages hold 20 comments, so a cached list whose size is not a multiple of 20 already
			// ended with a short page and nothing more is fetched. For 40 cached items the last
			// loaded page is 40 / 20 - 1 = 1, and scrolling asks for page 2; for 45 loading stops.
			if (longCommentFeed.getCommentList().size() % 20 != 0) {
				goOnLoading = false;
			} else {
				currentPage = longCommentFeed.getCommentList().size() / 20 - 1;
			}
			adapter = new CommentAdapter(longCommentFeed.getCommentList());
			listview.setAdapter(adapter);
			listview.setOnScrollListener(LongCommentsActivity.this);
			listview.setOnItemClickListener(LongCommentsActivity.this);
		} else {
			// Nothing cached, so page currentPage (still zero here) is fetched; the list and its
			// listeners are set up in initCommentList when the result arrives.
			LoadCommentsTask task = new LoadCommentsTask();
			task.execute(new String[] { currentPage + "" });
		}
	}

	@Override
	protected void reDo(int taskId) {
		// Task id 65539 retries the page load with the unchanged currentPage.
		switch (taskId) {
			case 65539:
				LoadCommentsTask task = new LoadCommentsTask();
				task.execute(new String[] { currentPage + "" });
				break;
			default:
				break;
		}
	}

	class LoadCommentsTask extends MyAsyncTask {
		private LoadCommentsTask() {
		}

		/**
		 * The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute()
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// Returns 1 or -2 from loadComments, which onPostExecute turns into UI updates.
			return loadComments((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass()
					.getSimpleName());
			super.onPreExecute();
			showWatingDialog("正在加载...");
		}

		protected Integer loadComments(String... currentPages) {
			// The page number comes from the single argument; the map that ParserParamsAPI2
			// returns replaces this one before sending.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", "YOUR_APP_KEY");
			params.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_CHECK_CODE"));
			params.put("mid", movieId);
			params.put("from", currentPages[0]);
			params.put("version", "1.0");// 协议版本号
			params.put("appVersion", (String) CalrevexApp.session.get("version"));
			params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);
			longCommentFeed = null;
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.movieDiaryListUrl, params, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is,
															int httpstatus) {
								// A null stream leaves the feed null, which the check below turns
								// into a failure.
								if (is != null) {
									FeedParser feedParser = new FeedParser();
									longCommentFeed = (LongCommentFeed) feedParser
											.parseFeed(44, is);
								}
							}
						}, 1);
				// The field is cleared before the request, so any page that yields no new feed is
				// caught by this check.
				if (longCommentFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// -2 stands for any network or parse failure; 1 means longCommentFeed now holds
				// the fetched page.
				return -2;
			}
			return 1;
		}

		/**
		 * 执行结束时记录任务结束并处理结果
		 */
		@Override
		protected void onPostExecute(Integer errCode){
			saveTaskRecordEnd(taskRcd);
			super.onPostExecute(errCode);
			dismissWaitingDialog();
			// The full-screen progress bar is hidden on the first result of either kind and stays
			// hidden afterwards.
			progressBar.setVisibility(View.GONE);
			if (errCode == -2) {
				// Failure shows dialog 65537 and leaves the list unchanged.
				showDialog(65537);
				Utils.Log(TAG, "GetLongCommentListTask failure!");
			} else if (errCode == 1) {
				initCommentList();
			}
		}
	}

	/**
	 * Applies the page now in longCommentFeed. A non-empty page either builds the adapter or is
	 * appended to it, and fewer than 20 items end paging; for example, 13 items clear goOnLoading
	 * and show the load-complete mark. An empty page after earlier pages ends paging, steps
	 * currentPage back and shows the no-more mark. An empty first load shows the no-comments text
	 * instead.
	 */
	private void initCommentList() {
		if (longCommentFeed != null
				&& longCommentFeed.getCommentList().size() > 0) {
			if (adapter == null) {
				adapter = new CommentAdapter(longCommentFeed.getCommentList());
				listview.setAdapter(adapter);
				listview.setOnScrollListener(LongCommentsActivity.this);
				listview.setOnItemClickListener(LongCommentsActivity.this);
			} else {
				footer.findViewById(R.id.movie_footer_loading).setVisibility(
						View.GONE);
				// addComments copies the page into the adapter's own ArrayList, so the displayed
				// list is separate from the cached feed's list.
				adapter.addComments(longCommentFeed.getCommentList());
				adapter.notifyDataSetChanged();
			}
			if (longCommentFeed.getCommentList().size() < 20) {
				goOnLoading = false;
				// 加载完毕
				footer.findViewById(R.id.movie_footer_load_complete)
						.setVisibility(View.VISIBLE);
			}
			// Merges this page into the session cache, so reopening the screen for the same movie
			// starts from the cached pages.
			putCacheCommentsDetail(longCommentFeed, movieId);
		} else {
			if (adapter != null) {
				goOnLoading = false;
				// Steps back so the counter names the last page that had data; a zero counter is
				// left as it is.
				if (currentPage > 0) {
					currentPage--;
				}
				footer.findViewById(R.id.movie_footer_loading).setVisibility(
						View.GONE);
				footer.findViewById(R.id.movie_footer_nowala).setVisibility(
						View.VISIBLE);
			} else {
				noCommentsToast.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Adapter over a growing list of comments; the list is created by the first addComments call
	 * and is only ever appended to.
	 */
	public class CommentAdapter extends BaseAdapter {

		private List<LongComment> comments;
		/**
		 * Shared holder that is reassigned for each newly built row; each row keeps its own holder
		 * as its tag.
		 */
		private CommentViewHolder holder;

		public CommentAdapter(List<LongComment> comments) {
			addComments(comments);
		}

		public List<LongComment> getComments() {
			return comments;
		}

		/**
		 * 添加评论
		 *
		 * @param comments
		 */
		public void addComments(List<LongComment> comments) {
			if (this.comments == null) {
				this.comments = new ArrayList<LongComment>();
			}
			this.comments.addAll(comments);
		}

		/*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getCount()
         */
		public int getCount() {
			return comments.size();
		}

		/*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItem(int)
         */
		public Object getItem(int position) {
			return comments.get(position);
		}

		/*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItemId(int)
         */
		public long getItemId(int position) {
			return position;
		}

		/*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
		public View getView(final int position, View convertView,
								ViewGroup parent) {
			// Each position's row is built once and then returned from recycle, keyed by the
			// position as a string; convertView is not used.
			final LongComment comment = comments.get(position);
			View view = recycle.get(position + "");
			if (view == null) {
				holder = new CommentViewHolder();
				view = inflater.inflate(R.layout.long_comment_item, null);
				holder.title = (TextView) view.findViewById(R.id.long_comment_title);
				holder.author = (TextView) view.findViewById(R.id.long_comment_author);
				holder.time = (TextView) view.findViewById(R.id.long_comment_time);
				holder.flower = (TextView) view.findViewById(R.id.long_comment_flower);
				holder.pooh = (TextView) view.findViewById(R.id.long_comment_pooh);

				holder.content = (TextView) view.findViewById(R.id.long_comment_content);
				holder.flowerLogo = (ImageView) view.findViewById(R.id.long_comment_logo_flower);
				holder.poohLogo = (ImageView) view.findViewById(R.id.long_comment_logo_pooh);

				holder.author.setText(comment.memberName);
				if (StringUtils.isNotBlank(comment.addTime)) {
					// Keeps the first 16 characters of the time; shorter values are shown whole.
					if (comment.addTime.length() >= 16) {
						holder.time.setText(comment.addTime.substring(0, 16));
					} else {
						holder.time.setText(comment.addTime);
					}
				}
				holder.title.setText(comment.subject);
				// Placeholder text until commentsLoader fills in the content.
				holder.content.setText("正在加载");
				commentsLoader.queueCommentRequest(comment.content, holder.content);
				// A zero flower count hides both the number and its icon; the pooh count, which is
				// a string, is hidden when blank or "0".
				if (comment.flowerNum != 0) {
					holder.flower.setText(String.valueOf(comment.flowerNum));
				} else {
					holder.flower.setVisibility(View.GONE);
					holder.flowerLogo.setVisibility(View.GONE);
				}
				if (StringUtils.isNotBlank(comment.poohNum) && !comment.poohNum.equals("0")) {
					holder.pooh.setText(comment.poohNum);
				} else {
					holder.pooh.setVisibility(View.GONE);
					holder.poohLogo.setVisibility(View.GONE);
				}
				view.setTag(holder);
				recycle.put(position + "", view);
			}
			return view;
		}
	}

	class CommentViewHolder {
		TextView title;
		TextView author;
		TextView time;
		TextView flower;
		TextView pooh;
		ImageView flowerLogo;
		ImageView poohLogo;
		TextView content;

		private CommentViewHolder() {
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the footer as the last visible row. The
		// footer sits at position comments.size(), so with 20 comments it is position 20. The
		// lastVisiblePos test skips a repeated stop at the same spot, and goOnLoading is false
		// once a short or empty page has arrived.
		if (adapter != null && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == adapter.getComments().size()
				&& lastVisiblePos != view.getLastVisiblePosition()
				&& goOnLoading) {
			// The counter advances before the request; initCommentList steps it back if the page
			// comes back empty.
			currentPage++;
			footer.findViewById(R.id.movie_footer_loading).setVisibility(
					View.VISIBLE);

			LoadCommentsTask loadCommentsTask = new LoadCommentsTask();
			loadCommentsTask.execute(new String[] { currentPage + "" });
		}
		// Updated on every state change, including those that start no load.
		lastVisiblePos = view.getLastVisiblePosition();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past getCount are the footer, which is not a comment.
		if (position < adapter.getCount()) {
			showWatingDialog("正在加载...");
			// Holds the tapped position for the runnable started next; it can be read through
			// getIndex.
			index = position;
			new Thread(task).start();
		}
	}

	/**
	 * 虚拟按键返回监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open detail pane and consumes the key; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& scrollView.getVisibility() == View.VISIBLE) {
			scrollView.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Succeeds only when the session holds a MovieDetailCache with a non-null feed for this movie
	 * id; a missing cache, a missing key or a null entry each return a failure.
	 */
	private ErrorCode<LongCommentFeed> getCacheCommentsDetail(String movieId) {
		ErrorCode<LongCommentFeed> errorCode;
		MovieDetailCache cache = (MovieDetailCache) CalrevexApp.session.get(CalrevexApp.movieLongcomment);
		if (cache == null) {
			errorCode = ErrorCode.getFailure("");
		} else if (!cache.longCommentMap.containsKey(movieId)) {
			errorCode = ErrorCode.getFailure("");
		} else {
			LongCommentFeed feed = cache.longCommentMap.get(movieId);
			if (feed != null) {
				errorCode = ErrorCode.getSuccessReturn(feed);
			} else {
				errorCode = ErrorCode.getFailure("");
			}
		}
		return errorCode;
	}

	/**
	 * Ignores a null feed or an empty page. The first page for a movie becomes that movie's map
	 * entry, and later pages are appended to the entry with addCommentList.
	 */
	private void putCacheCommentsDetail(LongCommentFeed feed, String movieId) {
		if (feed == null) {
			return;
		}
		MovieDetailCache cache = (MovieDetailCache) CalrevexApp.session.get(CalrevexApp.movieLongcomment);
		// A new cache object reaches the session only through the put below, when this movie has
		// no entry yet.
		if (cache == null) {
			cache = new MovieDetailCache();
		}
		if (!feed.getCommentList().isEmpty()) {
			if (!cache.longCommentMap.containsKey(movieId)) {
				cache.longCommentMap.put(movieId, feed);
				CalrevexApp.session.put(CalrevexApp.movieLongcomment, cache);
			} else {
				cache.longCommentMap.get(movieId).addCommentList(feed.getCommentList());
			}
		}
	}

	/**
	 * Static accessors that expose the tapped index, adapter, image getter, handler and detail
	 * views to code outside this class.
	 */
	public static int getIndex(LongCommentsActivity activity) {
		return activity.index;
	}

	public static CommentAdapter getAdapter(LongCommentsActivity activity) {
		return activity.adapter;
	}

	public static Html.ImageGetter getImgGetter(LongCommentsActivity activity) {
		return activity.imgGetter;
	}

	public static Handler getHandler(LongCommentsActivity activity) {
		return activity.mHandler;
	}

	public static TextView getDetail(LongCommentsActivity activity) {
		return activity.detail;
	}

	public static void dismissWaiting(LongCommentsActivity activity) {
		activity.dismissWaitingDialog();
	}

	public static ScrollView getScrollView(LongCommentsActivity activity) {
		return activity.scrollView;
	}

}
