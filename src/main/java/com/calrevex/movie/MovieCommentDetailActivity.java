/*
 * Shows one long review, fetched by its diary id, in a CommonWebHtmlView, and lets a logged-in
 * user give it a flower. The detail request's success callback feeds setContentInfo, which takes
 * the first comment of the feed and wires up the web view's listeners. The web view's bar callback
 * posts message 1 or 2 to the handler, and the static showTopBar and hideTopBar run the bar
 * animations. Flowering goes through login when needed: dialog 65539 leads through reDo to
 * LoginActivity, and onActivityResult tries again. Tapping an image in the review opens an
 * enlarged view, which a tap or the back key closes.
 */
package com.calrevex.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.CommonWebHtmlView;
import com.calrevex.view.TouchView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.LongComment;
import com.calrevex.xml.model.LongCommentFeed;

import unnamed.ApiTask;
import unnamed.ImageLoader;
import unnamed.MovieApi;
import unnamed.MovieCommentDetailHandler;
import unnamed.MovieCommentDetailLoadListener;

public class MovieCommentDetailActivity extends BaseActivity implements
		View.OnClickListener, CommonWebHtmlView.OnLoadBigImgListener, CommonWebHtmlView.OnLoadCompleteListener {

	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	private final static int LOGING = 1;

	public final static String LONGCOMMENT_MOVIEID = "movieid";
	public final static String LONGCOMMENT_MOVIENAME = "moviename";
	public final static String LONGCOMMENT_DIARYID = "diaryid";

	/**
	 * The review on screen, set in setContentInfo; the flower actions use its commentId, so they
	 * depend on the detail having loaded.
	 */
	private LongComment comment;
	private String movieId;
	private View back, top;
	private View next;
	private View loadingCover;
	private TextView title;
	private CommonWebHtmlView webview;
	private ScrollView scrollView;
	private Animation topIn, topOut;
	private View imgViewLayout;
	private TouchView touchView;
	private ProgressBar loadingBar;

	/* ImageLoader for loading the enlarged image */
	private ImageLoader imageLoader;

	private Handler handler = new MovieCommentDetailHandler(this);
	/**
	 * Given to touchView before each enlarged image load.
	 */
	private TouchView.ILoadCompleteListener iLoadListener = new MovieCommentDetailLoadListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_comment_detail);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initView();
		initData();
		enableShakeListener();
	}

	private void initView() {
		back = findViewById(R.id.btn_back);
		next = findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.top_title);
		webview = (CommonWebHtmlView) findViewById(R.id.movies_longcomment_detail);
		imgViewLayout = findViewById(R.id.movie_comment_img_layout);
		loadingBar = (ProgressBar) findViewById(R.id.small_loading);
		touchView = (TouchView) findViewById(R.id.small_img);
		top = findViewById(R.id.movies_longcomment_top);
		scrollView = (ScrollView) findViewById(R.id.movies_longcomment_detail_layout);
		// Tapping the top bar scrolls the review back to its start.
		top.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
			}
		});
		imgViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getImgViewLayout(MovieCommentDetailActivity.this).setVisibility(View.GONE);
			}
		});
		loadingCover = findViewById(R.id.movie_comment_layout_loading_cover);
	}

	private void setContentInfo(LongCommentFeed feed) {
		// A missing or empty list closes the activity, since there is nothing to show.
		if (feed.getCommentList() != null && !feed.getCommentList().isEmpty()) {
			comment = (LongComment) feed.getCommentList().get(0);
		} else {
			finish();
			return;
		}
		webview.setOnLoadCompleteListener(this);
		webview.setOnLoadBigImgListener(this);
		// Tells the web view whether the app's ding list already holds this comment.
		boolean isDing = CalrevexApp.getDingList().contains(comment.commentId);
		webview.setCommonWebHtmlView(comment.content, comment.subject,
				comment.addTime, comment.nickname,
				String.valueOf(comment.flowerNum), this, isDing);
		// 默认为长评显示模式
		webview.setCommentState(true);
		webview.setIBarStateListener(new CommonWebHtmlView.IBarStateListener() {
			@Override
			public void show() {
				Message msg = new Message();
				// Sends what 1 when the top bar is not visible and 2 when it is; the handler acts
				// on the value.
				if (top.getVisibility() != View.VISIBLE) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		movieId = intent.getStringExtra(LONGCOMMENT_MOVIEID);
		String movieName = intent.getStringExtra(LONGCOMMENT_MOVIENAME);
		String diaryId = intent.getStringExtra(LONGCOMMENT_DIARYID);
		// The back and next buttons are hidden on this screen.
		back.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		title.setText("\"" + movieName + "\" 影评");
		topIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		topOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		// The page is filled by this request's result, not by onCreate.
		getDirayDetailTask(diaryId);
	}

	private void showBar() {
		top.setAnimation(topIn);
		// Slides the bar from one bar height above its place down to its place over 700 ms; the
		// bar becomes visible when the animation starts.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -top.getHeight(), 0.0F);
		animation.setDuration(700L);
		top.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				top.setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				top.clearAnimation();
			}
		});
	}

	private void hideBar() {
		top.startAnimation(topOut);
		topOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				top.clearAnimation();
				// INVISIBLE keeps the bar's space in the layout after it slides out.
				top.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A logged-in user whose ding list already holds this comment is told it can't be
		// repeated; otherwise the flower is sent.
		if (isLogin()) {
			boolean isDing = CalrevexApp.getDingList().contains(comment.commentId);
			if (isDing) {
				showToast("不能重复操作");
			} else {
				addFlowerTask(comment.commentId);
			}
		} else {
			showLoginDialog();
		}
	}

	private void addFlowerTask(String id) {
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {
			@Override public void onStart() {}
			@Override public void onError(String msg) { showToast(msg); }
			@Override public void onFinish() {}
			@Override public void onFailure() { showDialog(65537); }
			// The shown count and the ding list change only on success, so a later tap is refused
			// only after a flower went through.
			@Override public void onSuccess(Feed feed) {
				webview.flowerIncrease();
				CalrevexApp.addDing(comment.commentId);
			}
		};
		MovieApi.addDiaryFlower(taskListener, id);
	}

	@Override
	protected void reDo(int taskId) {
		switch (taskId) {
			// 65537 is the failure dialog from addFlowerTask, so a retry resends the flower; 65539
			// is the login dialog.
			case 65537:
				addFlowerTask(comment.commentId);
				break;
			case 65539:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, LOGING);
				break;
			default:
				break;
		}
	}

	private void showLoginDialog() {
		showDialog(65539, "提示",
				"登录后发表哇啦,即刻与百万瓦友分享你的观影感受!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks only the request code, not the result code; the ding list is checked again
		// because the account now logged in may already have flowered this comment.
		if (requestCode == LOGING) {
			boolean isDing = CalrevexApp.getDingList().contains(comment.commentId);
			if (isDing) {
				webview.changeFlowerState(true);
				showToast("不能重复操作");
			} else {
				addFlowerTask(comment.commentId);
			}
		}
	}

	/**
	 * Shows the overlay with a fade-in and a spinner, hides touchView, and tags it with the url
	 * before the load; iLoadListener is attached for when the image finishes.
	 */
	public void onShow(String url) {
		imgViewLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		imgViewLayout.startAnimation(animation);
		loadingBar.setVisibility(View.VISIBLE);
		touchView.setVisibility(View.GONE);
		touchView.setTag(url);
		touchView.setILoadCompleteListener(iLoadListener);
		imageLoader.displayConditional(url, null, touchView, false);
	}

	/**
	 * The cover over the page is removed only when the web view reports that its load is complete.
	 */
	@Override public void onLoadComplete() { loadingCover.setVisibility(View.GONE); }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open enlarged image.
		if (keyCode == KeyEvent.KEYCODE_BACK && imgViewLayout.getVisibility() == View.VISIBLE) {
			imgViewLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getDirayDetailTask(String id) {
		ApiTask.TaskListener taskListener = new ApiTask.TaskListener() {
			@Override public void onStart() {}
			// An error is shown and closes the activity; failures are ignored here, so a failed
			// detail load leaves the loading cover in place.
			@Override public void onError(String msg) { showToast(msg); finish(); }
			@Override public void onFinish() {}
			@Override public void onFailure() {}
			@Override public void onSuccess(Feed feed) {
				LongCommentFeed commFeed = (LongCommentFeed) feed;
				setContentInfo(commFeed);
			}
		};
		MovieApi.fetchDiaryDetail(taskListener, id);
	}

	/**
	 * Static entry points that let code outside the class run the bar animations and reach the
	 * image overlay, spinner and touchView.
	 */
	public static void showTopBar(MovieCommentDetailActivity activity) { activity.showBar(); }

	public static void hideTopBar(MovieCommentDetailActivity activity) { activity.hideBar(); }

	public static View getImgViewLayout(MovieCommentDetailActivity activity) { return activity.imgViewLayout; }

	public static ProgressBar getLoadingBar(MovieCommentDetailActivity activity) { return activity.loadingBar; }

	public static TouchView getTouchView(MovieCommentDetailActivity activity) { return activity.touchView; }

}
