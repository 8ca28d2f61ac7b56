/*
 * Shows one wala comment in detail, with a header for the author, body, rating, picture, reshipped
 * original and reply/reship counts, and a paged list of replies below it. The Comment passed in
 * the intent is drawn at once, then fresh detail is fetched from the server; that redraw loads the
 * first reply page when there are replies. Further pages come through the list view's load-history
 * callback, maxNum at a time. Reply, reship and agree need login, and successful results come back
 * through onActivityResult, keyed by request code and result 10.
 */
package com.calrevex.wala;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.movie.ShowBigImageActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.DateUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.FlowDialog;
import com.calrevex.view.MyListView;
import com.calrevex.view.ScoreView;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.ReComment;
import com.calrevex.xml.model.ReCommentFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ApiTask;
import unnamed.CommentApi;
import unnamed.ImageLoader;
import unnamed.ReplyAdapter;

/**
 * Handles every tap in onClick by switching on the view id; the logo, reply, reship, agree and
 * picture views all register this activity as their listener.
 */
public class WalaDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the Parcelable Comment that initData reads and draws before the server
	 * answers.
	 */
	public static final String COMMENT = "comment";

	/**
	 * Intent extra key for the parent name, used to strip the body's topic tag and to build the
	 * "评《…》" title.
	 */
	public static final String WALA_PARENT_NAME = "wala_parent_name";

	public static final String WALA_PARENT_ID = "wala_parent_id";

	/**
	 * Request codes that onActivityResult switches on; the LOGIN_ codes repeat the action the user
	 * tapped once login returns 10.
	 */
	private static final int LOGIN_REPLY_REQUEST_CODE = 1;

	private static final int LOGIN_RESHIP_REQUEST_CODE = 2;

	private static final int REPLY_REQUEST_CODE = 3;

	private static final int RESHIP_REQUEST_CODE = 4;

	private static final int LOGIN_USER_REQUEST_CODE = 5;

	/**
	 * Set only after a reply or reship returns 10, so that finish() reports the change to the
	 * caller.
	 */
	private boolean walaChanged = false;

	private Button backBtn;

	private TextView topTitle;

	private Button nextBtn;

	private MyListView listView;

	private View agreeLayout;

	private ImageView reshipBtn;

	private ImageView replyBtn;

	private LayoutInflater mInflater;

	private ImageView logoImg;

	private TextView nicknameText;

	private TextView walaFrom;

	private TextView walaParentNameTV;

	private RatingBar ratingBar;

	private ScoreView scoreView;

	private TextView contentText;

	private ImageView picImg;

	private TextView dateText;

	private TextView replyAndReshipText;

	private LinearLayout transferLayout;

	private TextView transferBodyText;

	private ImageView transferPicImg;

	private ImageView agreeIconIV;

	private TextView agreeText;

	/**
	 * True until the first reply page after a (re)load arrives; that page clears the list instead
	 * of appending to it.
	 */
	private boolean isFirstLoad = true;

	private ReplyAdapter commentAdapter;

	private List<ReComment> commentReplyList;

	private Comment comment;

	private String commentid;

	/**
	 * Offset of the next reply page, taken from the adapter count before each request.
	 */
	private int fromIndex = 0;

	private final int maxNum = 10;

	private ImageLoader imageLoader;

	/**
	 * Comment body with the leading topic tag removed; passed as the "body" extra to the send
	 * screen.
	 */
	private String body;

	private String nickname;

	private String memberid;

	private String walaParentName;

	private String walaParentId;

	/**
	 * The order matters: setCommentInfo, reached from initData, writes into the views that
	 * findViews looks up and initViews wires.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wala_detail_new);
		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		findViews();
		initViews();
		initData();
		enableShakeListener();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		reshipBtn = (ImageView) findViewById(R.id.wala_detail_reship);
		replyBtn = (ImageView) findViewById(R.id.wala_detail_reply);
		listView = (MyListView) findViewById(R.id.wala_detail_listview);
		mInflater = LayoutInflater.from(this);
		// Header views live in a separately inflated layout added above the replies, so they must
		// be found through header.findViewById.
		View header = mInflater.inflate(R.layout.wala_detail_new_header, null);
		listView.addHeaderView(header);
		View noResultThisPageView = mInflater.inflate(R.layout.wala_no_result,
				null);
		View retryView = mInflater.inflate(R.layout.wala_retry, null);
		View loadingView = mInflater.inflate(R.layout.wala_loading, null);
		listView.setLoadingView(loadingView);
		listView.setRetryView(retryView);
		listView.setNoMoreView(noResultThisPageView);

		logoImg = (ImageView) header.findViewById(R.id.wala_detail_logo);
		nicknameText = (TextView) header.findViewById(R.id.wala_detail_nickname);
		walaFrom = (TextView) header.findViewById(R.id.wala_detail_from);
		walaParentNameTV = (TextView) header
				.findViewById(R.id.wala_detail_movie_name);
		ratingBar = (RatingBar) header.findViewById(R.id.wala_detail_mark);
		scoreView = (ScoreView) header.findViewById(R.id.wala_detail_mark_score);
		contentText = (TextView) header.findViewById(R.id.wala_detail_content);
		picImg = (ImageView) header.findViewById(R.id.wala_detail_image);
		dateText = (TextView) header.findViewById(R.id.wala_detail_date);
		replyAndReshipText = (TextView) header
				.findViewById(R.id.wala_detail_header_reply_reship_text);

		transferLayout = (LinearLayout) header
				.findViewById(R.id.wala_detail_transfer);
		transferBodyText = (TextView) header
				.findViewById(R.id.wala_detail_transfer_body);
		transferPicImg = (ImageView) header
				.findViewById(R.id.wala_detail_transfer_pic);
		// The agree controls are looked up in the activity layout, not in the header.
		agreeLayout = findViewById(R.id.wala_detail_agree_layout);
		agreeIconIV = (ImageView) findViewById(R.id.wala_detail_agree_icon);
		agreeText = (TextView) findViewById(R.id.wala_detail_agree_text);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_wala);
		logoImg.setOnClickListener(this);
		reshipBtn.setOnClickListener(this);
		replyBtn.setOnClickListener(this);
		agreeLayout.setOnClickListener(this);

		listView.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			@Override
			public void onLoad() {
				// Adapter count 20 is a full second page, so offset 20 is requested; 15 means the
				// last page was short and 0 means nothing loaded, so neither requests more.
				fromIndex = commentAdapter.getCount();
				// only request the next page when the last one was full
				if (fromIndex == 0 || fromIndex % maxNum != 0) {
					return;
				}
				getCommentReplyListTask(commentid, fromIndex, maxNum);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// When the extra is present the comment is drawn at once with isFromLocal true, which
		// skips the reply fetch; the detail request below redraws it from the server.
		comment = intent.getParcelableExtra(COMMENT);
		walaParentName = intent.getStringExtra(WALA_PARENT_NAME);
		walaParentId = intent.getStringExtra(WALA_PARENT_ID);
		if (comment != null) {
			commentid = comment.commentid;
			setCommentInfo(comment, true);
		}
		getCommentDetailTask(commentid);
	}

	/**
	 * Runs once for the local comment and again for each server result, so everything here must
	 * work when called repeatedly.
	 */
	private void setCommentInfo(Comment comment, boolean isFromLocal) {
		this.comment = comment;
		memberid = comment.memberid;
		body = comment.body;
		nickname = comment.nickname;

		// strip the leading "#parent name#" topic tag from the body
		String replaceStr = "#" + walaParentName + "#";
		// Only a body that starts with exactly "#name#" is trimmed; a tag elsewhere in the text
		// stays.
		if (StringUtils.isNotBlank(body) && body.startsWith(replaceStr)) {
			body = body.replaceFirst(replaceStr, "");
		}

		Spannable span = WalaContentTool.getSpanContent(this, body);
		contentText.setText(span);
		String generalmark = comment.generalmark;
		if (StringUtils.isNotBlank(generalmark)) {
			// The bar gets half the mark, so a generalmark of "8" shows as 4.0 stars, while the
			// score view shows the raw text.
			ratingBar.setRating(Float.valueOf(generalmark) / 2);
			scoreView.setText(generalmark, 20, 14);
		} else {
			ratingBar.setVisibility(View.GONE);
			scoreView.setVisibility(View.GONE);
		}
		walaFrom.setText("来自" + comment.address);
		walaParentNameTV.setText("评《" + walaParentName + "》");
		logoImg.setTag(comment.logo);
		imageLoader.displayOptionalScaled(true, comment.logo, this, logoImg, 6);
		nicknameText.setText(comment.nickname);
		if (StringUtils.isBlank(comment.smallpicture)) {
			picImg.setVisibility(View.GONE);
		} else {
			picImg.setVisibility(View.VISIBLE);
			// The tag carries the picture path that onClick reads to open the large image view;
			// the transfer picture uses its tag the same way.
			picImg.setTag(comment.smallpicture);
			imageLoader.display(comment.smallpicture, this, picImg);
			String bigPicPath = comment.smallpicture;
			picImg.setOnClickListener(this);
		}
		// The reshipped-original block appears only when transferid is non-blank; otherwise it is
		// hidden.
		if (StringUtils.isNotBlank(comment.transferid)) {
			transferLayout.setVisibility(View.VISIBLE);
			if (StringUtils.isBlank(comment.transferpicture)) {
				transferPicImg.setVisibility(View.GONE);
			} else {
				transferPicImg.setVisibility(View.VISIBLE);
				transferPicImg.setTag(comment.transferpicture);
				imageLoader
						.display(comment.transferpicture, this, transferPicImg);
				transferPicImg.setOnClickListener(this);
			}
			// Builds HTML of the reship label, the original author as a colored "@nickname", and
			// the original body, rendered through WalaContentTool.
			StringBuffer buf = new StringBuffer();
			buf.append(getString(R.string.reship0)).append(
					"<FONT COLOR=\"#cc6600\">@")
					.append(comment.transfernickname).append("</FONT>")
					.append(comment.transferbody);
			transferBodyText.setText(WalaContentTool.getSpanContent(this,
					buf.toString()));
		} else {
			transferLayout.setVisibility(View.GONE);
		}
		// addtime is treated as epoch milliseconds for Date.
		dateText.setText(DateUtil.getDateDesc(new Date(comment.addtime)));
		// Each redraw replaces the list and adapter, dropping any replies loaded before it.
		commentReplyList = new ArrayList<ReComment>();
		commentAdapter = new ReplyAdapter(commentReplyList, this, walaParentName);
		listView.setAdapter(commentAdapter);
		// An id already in the app's ding list means this user has agreed: the layout stops taking
		// taps, and the enabled icon is the flag onClick checks.
		if (CalrevexApp.getDingList().contains(comment.commentid)) {
			agreeLayout.setClickable(false);
			agreeIconIV.setEnabled(true);
			agreeText.setText("已赞");

		} else {
			agreeLayout.setClickable(true);
			agreeIconIV.setEnabled(false);
			agreeText.setText("赞同");
		}
		// Counts line with only the numbers colored, e.g. "回复  3 • 转发  1".
		StringBuffer buf = new StringBuffer();
		buf.append("回复  ").append("<FONT COLOR=\"#cc6600\">")
				.append(comment.replycount).append("</FONT>").append(" • ")
				.append("转发  ").append("<FONT COLOR=\"#cc6600\">")
				.append(comment.transfercount).append("</FONT>");
		Spanned span1 = Html.fromHtml(buf.toString());
		replyAndReshipText.setText(span1);
		// Integer.parseInt needs replycount to be a numeric string. With replies, the whole line
		// is recolored and pressed, and a server redraw loads the first page from fromIndex.
		if (Integer.parseInt(comment.replycount) > 0) {
			replyAndReshipText.setPressed(true);
			buf.setLength(0);
			buf.append("<FONT COLOR=\"#cc6600\">").append("回复  ")
					.append(comment.replycount).append("</FONT>").append(" • ")
					.append("转发  ").append("<FONT COLOR=\"#cc6600\">")
					.append(comment.transfercount).append("</FONT>");
			span1 = Html.fromHtml(buf.toString());
			replyAndReshipText.setText(span1);
			if (!isFromLocal) {
				listView.onShowLoading();
				getCommentReplyListTask(commentid, fromIndex, maxNum);
			}
		}
	}

	/**
	 * Only the first comment of the returned feed is used; an empty or null list leaves the screen
	 * as it is.
	 */
	private void getCommentDetailTask(String commentid) {
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(Feed feed) {
				CommentFeed commentFeed = (CommentFeed) feed;
				List<Comment> commentList = commentFeed.getCommentList();
				if (commentList != null && !commentList.isEmpty()) {
					setCommentInfo(commentList.get(0), false);
				}
			}

			@Override
			public void onError(String error) {
				Utils.Log(TAG, "Add Collection failure! error:" + error);
				showToast(error);
			}

			@Override
			public void onFailure() {

			}

		};
		CommentApi.fetchCommentDetail(taskListener, commentid);
	}

	/**
	 * maxnum is final because the listener below compares the page size against it.
	 */
	private void getCommentReplyListTask(String commentid, int fromIndex,
			final int maxnum) {
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(Feed feed) {
				ReCommentFeed reCommentFeed = (ReCommentFeed) feed;
				List<ReComment> reCommentList = reCommentFeed.getReCommentList();
				// A full page (e.g. 10 of 10) keeps the loading footer so onLoad can ask for more;
				// a short page (e.g. 7) hides it, ending paging.
				if (reCommentList != null && reCommentList.size() >= maxnum) {
					listView.onShowLoading();
				} else {
					listView.onHideLoading();
				}
				// After a reload the first page clears the old rows once; later pages append.
				if (isFirstLoad) {
					commentReplyList.clear();
					isFirstLoad = false;
				}
				if (reCommentList != null) {
					commentReplyList.addAll(reCommentList);
				}
				commentAdapter.notifyDataSetChanged();
			}

			// Both error paths switch the footer to its retry view.
			@Override
			public void onError(String error) {
				showToast(error);
				listView.onShowRetry();
			}

			@Override
			public void onFailure() {
				listView.onShowRetry();
			}

		};
		CommentApi.fetchReplyComments(taskListener, commentid, fromIndex,
				maxnum);
	}

	/**
	 * Shows a waiting dialog while the agree request runs; every result path dismisses it.
	 */
	private void addFlowerTask(final String commentId) {
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {

			@Override
			public void onStart() {
				WalaDetailActivity.this.showWatingDialog();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(Feed feed) {
				WalaDetailActivity.this.dismissWaitingDialog();
				new FlowDialog(WalaDetailActivity.this, agreeIconIV).show();
				// Recording the id in the app's ding list makes later redraws show the agreed
				// state; enabling the icon makes onClick ignore further taps.
				CalrevexApp.addDing(commentId);
				agreeIconIV.setEnabled(true);
				agreeText.setText("已赞");
			}

			@Override
			public void onError(String error) {
				WalaDetailActivity.this.dismissWaitingDialog();
				Toast.makeText(WalaDetailActivity.this, error,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				WalaDetailActivity.this.dismissWaitingDialog();
				Toast.makeText(WalaDetailActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}

		};
		CommentApi.addCommentFlower(taskListener, commentId);
	}

	/** Opens the reship form for the loaded comment. */
	private void startReship() {
		Intent intent = new Intent(this, SendWalaActivity.class);
		// When this comment is itself a reship, its original's id is passed, so the new reship
		// points at the original; otherwise this comment's id is passed.
		String transferId = StringUtils.isNotBlank(comment.transferid) ? comment.transferid
				: comment.commentid;
		intent.putExtra("relatedid", walaParentId);
		intent.putExtra("transferid", transferId);
		intent.putExtra("name", comment.nickname);
		intent.putExtra("tag", "topic");
		intent.putExtra("body", body);
		intent.putExtra("wala_type", 3);
		startActivityForResult(intent, RESHIP_REQUEST_CODE);
	}

	/**
	 * Result code 10 marks success from both the login screen and the send screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == LOGIN_REPLY_REQUEST_CODE) {
			if (resultCode == 10) {
				// Opens the same reply form as tapping reply while logged in.
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("relatedid", commentid);
				intent.putExtra("name", "");
				intent.putExtra("body", body);
				intent.putExtra("wala_type", 2);
				startActivityForResult(intent, REPLY_REQUEST_CODE);
			}
		} else if (requestCode == LOGIN_USER_REQUEST_CODE) {
			if (resultCode == 10) {
				Intent intent = new Intent(this, UserDetailActivity.class);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		} else if (requestCode == LOGIN_RESHIP_REQUEST_CODE) {
			// The reship is only started when a comment has been loaded.
			if (resultCode == 10 && comment != null) {
				startReship();
			}
		} else if ((requestCode == RESHIP_REQUEST_CODE || requestCode == REPLY_REQUEST_CODE)) {
			if (resultCode == 10) {
				// Resetting the paging state makes the detail reload's setCommentInfo fetch the
				// first reply page and clear the old list.
				fromIndex = 0;
				isFirstLoad = true;
				getCommentDetailTask(commentid);
				walaChanged = true;
			}
		}
	}

	@Override
	public void finish() {
		// The caller receives result 10 only if a reply or reship succeeded on this screen.
		if (walaChanged) {
			setResult(10, new Intent());
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wala_detail_agree_layout:
			// An enabled icon means already agreed, so the tap does nothing. Login here opens
			// without a request code, so the agree is not repeated after login.
			if (!agreeIconIV.isEnabled()) {
				if (isLogin()) {
					addFlowerTask(commentid);
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.wala_detail_reply:
			if (isLogin()) {
				if (comment != null) {
					Intent intent = new Intent(WalaDetailActivity.this,
							SendWalaActivity.class);
					intent.putExtra("relatedid", commentid);
					intent.putExtra("name", "");
					intent.putExtra("body", body);
					intent.putExtra("wala_type", 2);
					startActivityForResult(intent, REPLY_REQUEST_CODE);
				}
			} else {
				Intent intent = new Intent(WalaDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, LOGIN_REPLY_REQUEST_CODE);
			}
			break;
		case R.id.wala_detail_reship:
			if (isLogin()) {
				if (comment != null) {
					startReship();
				}
			} else {
				Intent intent = new Intent(WalaDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, LOGIN_RESHIP_REQUEST_CODE);
			}
			break;
		case R.id.wala_detail_logo:
			// The author screen opens only when the comment carries a memberid.
			if (StringUtils.isNotBlank(memberid)) {
				Intent intent = new Intent(WalaDetailActivity.this,
						UserDetailActivity.class);
				intent.putExtra("memberid", memberid);
				startActivity(intent);
			}
			break;
		case R.id.wala_detail_image:
		case R.id.wala_detail_transfer_pic:
			// The path was stored as the view's tag in setCommentInfo.
			String bigPicPath = (String) v.getTag();
			Intent intent = new Intent(WalaDetailActivity.this,
					ShowBigImageActivity.class);
			intent.putExtra("imgpath", bigPicPath);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
