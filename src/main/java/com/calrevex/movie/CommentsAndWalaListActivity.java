/*
 * Shows one of two lists for a movie in a single ListView: short walas fetched through CommentApi
 * and bound with CommentListAdapter, or long reviews fetched by DiaryListTask and bound with a
 * SimpleAdapter. onCreate reads the movie extras and posts the starting side to the handler. The
 * tab buttons post a message only when the side actually changes. Both loaders share whichSide,
 * and every result callback checks it, so a response that arrives after the user switched sides
 * leaves the other list alone. Writing a wala goes through login when needed, and coming back from
 * the send screen posts side 0 again.
 */
package com.calrevex.movie;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.LongComment;
import com.calrevex.xml.model.LongCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.CommentApi;
import unnamed.CommentListAdapter;
import unnamed.CommentsAndWalaHandler;
import unnamed.FeedParser;

/**
 * All walas (side 0, comment.commentList) and long reviews (side 1, diary.movieDiaryList) of one
 * movie; extras SIDE, MOVIEID, MOVIENAME. CommentsAndWalaHandler switches the side.
 */
public class CommentsAndWalaListActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = CommentsAndWalaListActivity.class.getSimpleName();
	public static final String SIDE = "SIDE";
	public static final String MOVIEID = "MOVIEID";
	public static final String MOVIENAME = "MOVIENAME";
	/**
	 * Walas are requested from offset 0 with this count, so only the first 20 are asked for.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Marks a login started from the write-wala button, so onActivityResult can go on to the send
	 * screen after a successful login.
	 */
	private static final int LOGIN_SENDWALA_REQUEST_CODE = 1;

	private String movieId;
	private String movieName;
	/**
	 * 0 means walas and 1 means long reviews. Callbacks compare against it to drop results meant
	 * for the side that is no longer shown.
	 */
	private int whichSide = 0;
	private View noDatatip;
	private View loadingTip;
	private View writeWala;
	private ListView listView;
	private final CommentsAndWalaHandler handler = new CommentsAndWalaHandler(this);
	/**
	 * Row positions in the review list index into this list to find the diary id. It starts empty,
	 * so a click before the first load opens nothing.
	 */
	private List<LongComment> longComments = new ArrayList<LongComment>();

	/**
	 * Static accessors that take the activity explicitly, giving code outside the class the
	 * private tip views and the side field.
	 */
	public static View getNoDatatip(CommentsAndWalaListActivity a) {
		return a.noDatatip;
	}

	public static View getLoadingTip(CommentsAndWalaListActivity a) {
		return a.loadingTip;
	}

	public static View getWriteWala(CommentsAndWalaListActivity a) {
		return a.writeWala;
	}

	public static void setWhichSide(CommentsAndWalaListActivity a, int side) {
		a.whichSide = side;
	}

	/**
	 * Starts a fresh asynchronous wala request each time it is called.
	 */
	public static void reloadWalaFeed(CommentsAndWalaListActivity a) {
		a.loadWalas();
	}

	/**
	 * Builds a new task on every call, because an AsyncTask instance can be executed only once.
	 */
	public static void reloadCommentFeed(CommentsAndWalaListActivity a) {
		new DiaryListTask(a).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_and_walas);
		Intent intent = getIntent();
		movieId = intent.getStringExtra(MOVIEID);
		movieName = intent.getStringExtra(MOVIENAME);

		((TextView) findViewById(R.id.top_title)).setText(movieName);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		findViewById(R.id.comments_walas_btn).setOnClickListener(this);
		findViewById(R.id.comments_reviews_btn).setOnClickListener(this);
		noDatatip = findViewById(R.id.comments_no_data_tip);
		loadingTip = findViewById(R.id.comments_loading_tip);
		writeWala = findViewById(R.id.comments_write_wala);
		writeWala.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.comments_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only review rows open a detail screen. The size check keeps a position from a
				// wala adapter that is still shown, or from the empty initial list, from indexing
				// past longComments.
				if (whichSide == 1 && position < longComments.size()) {
					Intent detail = new Intent(CommentsAndWalaListActivity.this,
							MovieCommentDetailActivity.class);
					detail.putExtra(MovieCommentDetailActivity.LONGCOMMENT_MOVIEID, movieId);
					detail.putExtra(MovieCommentDetailActivity.LONGCOMMENT_MOVIENAME, movieName);
					detail.putExtra(MovieCommentDetailActivity.LONGCOMMENT_DIARYID,
							longComments.get(position).commentId);
					startActivity(detail);
				}
			}
		});

		// Any SIDE value other than 1, including a missing extra, starts on walas. The first load
		// is left to this message and is not done directly in onCreate.
		handler.sendEmptyMessage(intent.getIntExtra(SIDE, 0) == 1 ? 1 : 0);
	}

	/**
	 * Asks for the walas of this movie in the session's city_code. onFinish hides the loading tip
	 * on every outcome, while the other callbacks act only if walas are still the chosen side.
	 */
	private void loadWalas() {
		CommentApi.fetchCommentList(new ApiTask.TaskListener() {
			public void onStart() {
			}

			public void onSuccess(Feed feed) {
				if (whichSide != 0)
					return;
				List<Comment> comments = ((CommentFeed) feed).commentList;
				listView.setAdapter(new CommentListAdapter(comments, CommentsAndWalaListActivity.this));
				// An empty list shows the no-data tip, and a non-empty one hides it.
				noDatatip.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
			}

			public void onError(String errorMsg) {
				if (whichSide == 0)
					showToast(errorMsg);
			}

			// A network failure shows only the no-data tip, whereas onError toasts the server's
			// message.
			public void onFailure() {
				if (whichSide == 0)
					noDatatip.setVisibility(View.VISIBLE);
			}

			public void onFinish() {
				loadingTip.setVisibility(View.GONE);
			}
		}, "movie", movieId, (String) getAppSession().get("city_code"), null, 0, PAGE_SIZE);
	}

	/**
	 * Called from onPostExecute on the UI thread. It hides the loading tip before the side check.
	 * A null feed (an IOException, or no response stream) shows no-data. A non-blank code is
	 * treated as a server error: it is toasted and the current adapter is kept.
	 */
	private void showLongComments(LongCommentFeed feed) {
		loadingTip.setVisibility(View.GONE);
		if (whichSide != 1)
			return;
		if (feed == null) {
			noDatatip.setVisibility(View.VISIBLE);
			return;
		}
		if (StringUtils.isNotBlank(feed.code)) {
			showToast(feed.error);
			return;
		}
		// A null list becomes an empty one, so the click handler and the empty check below still
		// work.
		longComments = feed.getCommentList() == null ? new ArrayList<LongComment>() : feed.getCommentList();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (LongComment c : longComments) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("subject", c.subject);
			// Second line of each row is the member name, two spaces, then the add time. For
			// example, memberName "abc" with a null addTime gives "abc  ".
			row.put("member", c.memberName + "  " + (c.addTime == null ? "" : c.addTime));
			rows.add(row);
		}
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "subject", "member" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		noDatatip.setVisibility(longComments.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The side buttons post a message only when switching, so tapping the tab already shown
		// does not reload it.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.comments_walas_btn:
			if (whichSide != 0)
				handler.sendEmptyMessage(0);
			break;
		case R.id.comments_reviews_btn:
			if (whichSide != 1)
				handler.sendEmptyMessage(1);
			break;
		case R.id.comments_write_wala:
			// A guest goes to login first with LOGIN_SENDWALA_REQUEST_CODE, and onActivityResult
			// continues to the send screen if login succeeds.
			if (isLogin()) {
				openSendWala();
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_SENDWALA_REQUEST_CODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the send screen with the movie as the related object, tag "movie" and wala_type 1. It
	 * is started for a result so the return can refresh the walas.
	 */
	private void openSendWala() {
		Intent intent = new Intent(this, SendWalaActivity.class);
		intent.putExtra("name", movieName);
		intent.putExtra("relatedid", movieId);
		intent.putExtra("tag", "movie");
		intent.putExtra("wala_type", 1);
		startActivityForResult(intent, SENDWALA_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login success continues to the send screen. Any return from the send screen, whatever
		// its resultCode, posts side 0 again while walas are shown, so a new wala can appear.
		if (requestCode == LOGIN_SENDWALA_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
			openSendWala();
		} else if (requestCode == SENDWALA_REQUEST_CODE && whichSide == 0) {
			handler.sendEmptyMessage(0);
		}
	}

	/** diary.movieDiaryList, built as MovieDetailActivity builds it. */
	static class DiaryListTask extends AsyncTask<String, Void, LongCommentFeed> {
		/**
		 * Supplies movieId and the session to the request, and receives the result through
		 * showLongComments.
		 */
		private final CommentsAndWalaListActivity activity;
		/**
		 * Set by the response listener and returned from doInBackground. It stays null when the
		 * listener gets no stream.
		 */
		private LongCommentFeed feed;

		DiaryListTask(CommentsAndWalaListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected LongCommentFeed doInBackground(String... params) {
			// Parameters for diary.movieDiaryList: app key, md5 of key plus secret as encryptCode,
			// movie id, start 0, and API and app versions. The map returned by ParserParamsAPI2 is
			// what gets sent.
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", "YOUR_APP_KEY");
			paramMap.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			paramMap.put("mid", activity.movieId);
			paramMap.put("from", "0");
			paramMap.put("version", "1.0");
			paramMap.put("appVersion", (String) activity.getAppSession().get("version"));
			paramMap.put("method", "com.calrevex.mobile.diary.movieDiaryList");
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDiaryListUrl, paramMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is, int code) {
								// A null stream leaves feed null, which showLongComments shows as
								// no data.
								if (is != null)
									feed = (LongCommentFeed) new FeedParser().parseFeed(44, is);
							}
						}, 1);
			} catch (IOException e) {
				// A request error also returns null, which ends in the no-data tip.
				e.printStackTrace();
				return null;
			}
			return feed;
		}

		@Override
		protected void onPostExecute(LongCommentFeed result) {
			// Runs on the main thread, so showLongComments may touch views.
			activity.showLongComments(result);
		}
	}
}
