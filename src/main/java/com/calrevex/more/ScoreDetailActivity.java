/*
 * Shows the score detail for an item named by intent extras and lets the user send a wala about
 * it. onCreate fills the title, score text and a read-only rating bar, then fetches the mark
 * breakdown through MovieApi.fetchMovieMark. On success the marks become MarkData rows for
 * ScoreDetailBarView, with refreshHandler attached first. A failure shows dialog -3, and reDo maps
 * the same code back to a reload. Sending a wala goes through LoginActivity when the user is not
 * logged in, and a result of 10 from SendWalaActivity is passed on to this screen's caller.
 */
package com.calrevex.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.ScoreDetailBarView;
import com.calrevex.view.ScoreView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Mark;
import com.calrevex.xml.model.MarkFeed;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiTask;
import unnamed.MovieApi;
import unnamed.ScoreDetailHandler;
import unnamed.ScoreDetailRefreshListener;

public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys a caller uses to pass the score, title, tag and related id.
	 */
	public static final String SCORE = "score";
	public static final String TITLE_NAME = "title_name";
	public static final String TAG = "tag";
	public static final String RELATED_ID = "relatedid";
	private ProgressDialog mProgressDialog;
	/**
	 * Distinguishes the login result from the 1005 request used for SendWalaActivity.
	 */
	private static final int  LOGIN_SENDWALA_REQUEST_CODE= 3;
	
	private RatingBar ratingBar = null;
	private ScoreDetailBarView scoreDetailBar = null;
	private ScoreView scoreView = null;
	private Button sendWala = null;
	private TextView titleTV;
	private View loadingCover;
	
	private String score;//评分
	private String titleName;//传过来的标题名字
	private String tag;
	private String relatedid;
	
	
	private final  int REFLUSE_SCORE = 1;
	
	/**
	 * Static accessors that expose private fields to helpers built with this activity, such as
	 * ScoreDetailHandler and ScoreDetailRefreshListener.
	 */
	public static ScoreDetailBarView getScoreDetailBar(ScoreDetailActivity act){
		return act.scoreDetailBar;
	}
	public static Handler getHandler(ScoreDetailActivity act){
		return act.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_detail_layout);
		Intent intent = getIntent();
		
		score = intent.getStringExtra(SCORE);
		titleName = intent.getStringExtra(TITLE_NAME);
		tag = intent.getStringExtra(TAG);
		relatedid = intent.getStringExtra(RELATED_ID);
		ratingBar = (RatingBar) findViewById(R.id.score_detail_rating_bar);
		scoreView = (ScoreView) findViewById(R.id.score_detail_grade);
		scoreDetailBar = (ScoreDetailBarView) findViewById(R.id.score_detail_bar);
		sendWala = (Button) findViewById(R.id.score_detail_send_wala);
		titleTV = (TextView) findViewById(R.id.movie_top_title);
		loadingCover = findViewById(R.id.layout_loading_cover);
		
		titleTV.setText(titleName);
		scoreView.setText(score);
		// The score extra must parse as a float; the bar shows half of it, so "8.6" gives 4.3
		// stars.
		ratingBar.setRating(Float.valueOf(score)/2);
		sendWala.setOnClickListener(this);
		
		// Consuming every touch keeps the rating bar display-only.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadMovieMarkDetailTask(relatedid);
		
		enableShakeListener();
	}
	
	private void putScoreDetailView(List<Mark> list) {
		// A null mark list closes the screen instead of showing an empty breakdown.
		if (list == null) {
			finish();
			return;
		}
		List<ScoreDetailBarView.IData> deList = new ArrayList<ScoreDetailBarView.IData>();
		for (Mark mark : list) {
			deList.add(new MarkData(mark.name, mark.percent, mark.perentY, mark.perentN));
		}
		// The refresh handler is set before initViews so it is in place when the bars are built.
		scoreDetailBar.setRefreshHandler(refreshHandler);
		scoreDetailBar.initViews(deList);
	}

	/**
	 * Reuses the existing dialog when there is one; onKeyDown nulls it after a back-key dismiss,
	 * so the next call creates a fresh one.
	 */
	private void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this,
					getString(R.string.load_title),
					getString(R.string.load_message));
		}else {
			mProgressDialog.show();
		}
	}
	
	private void closeLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing() ) {
			mProgressDialog.dismiss();
		}
	}

	
	private void loadMovieMarkDetailTask(String id) {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {
			
			public void onStart() {

			}
			
			// The loading cover is hidden only on success; failure and error leave it shown.
			public void onSuccess(Feed feed) {
				loadingCover.setVisibility(View.GONE);
				MarkFeed mFeed = (MarkFeed) feed;
				putScoreDetailView(mFeed.getMarkList());
			}
			
			public void onFinish() {
				
			}
			
			// Dialog id -3 matches the case handled in reDo.
			public void onFailure() {
				showDialog(-3);
			}

			// Errors show their message and close the screen rather than offering a retry.
			public void onError(String error) {
				showToast(error);
				finish();
			}
		};
		MovieApi.fetchMovieMark(listener, id);
	}

	@Override
	protected void reDo(int ERROR_CODE) {
		switch (ERROR_CODE) {
		case -3:
			// reload movie mark detail
			loadMovieMarkDetailTask(relatedid);
			break;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_detail_send_wala:
			if (isLogin()) { // 如果已经登录： 发哇啦
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("name", titleName);
				intent.putExtra("tag", tag);
				intent.putExtra("relatedid", relatedid);
				intent.putExtra("wala_type", 1);
				startActivityForResult(intent, 1005);
			}else {
				// 没有登录：跳转到登录界面
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, LOGIN_SENDWALA_REQUEST_CODE);
			}
			break;

		default:
			break;
		}
	}
	
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("登录后进行评分").setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent loginIntent = new Intent(ScoreDetailActivity.this, LoginActivity.class);
						startActivityForResult(loginIntent, LOGIN_SENDWALA_REQUEST_CODE);
					}
				}).setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_SENDWALA_REQUEST_CODE) {
			if (resultCode == 10) {
				Intent intent = new Intent(this, SendWalaActivity.class);
				intent.putExtra("name", titleName);
				intent.putExtra("tag", tag);
				intent.putExtra("relatedid", relatedid);
				intent.putExtra("wala_type", 1);
				startActivityForResult(intent, 1005);
			}
		}else if (requestCode == 1005
				&& resultCode == 10) {
			setResult(10, new Intent());
			finish();
		}
	}
	
	/**
	 * Adapts a Mark to the bar view's data interface; getHit returns the mark's name.
	 */
	class MarkData implements ScoreDetailBarView.IData {
		public MarkData(String name, int percent, int by, int nbuy) {
			this.name = name;
			this.percent = percent;
			this.buyedPercent = by;
			this.noBuyPercent = nbuy;
		}
		private String name;
		private int percent;
		private int buyedPercent;
		private int noBuyPercent;
		
		public int getPercent() {
			return percent;
		}
		public String getHit() {
			return name;
		}
		public int getBuyedPercent() {
			return buyedPercent;
		}
		public int getNoBuyPercent() {
			return noBuyPercent;
		}
	};
	/**
	 * 评分条的刷新回调<br>
	 */
	private ScoreDetailBarView.RefreshHandler refreshHandler = new ScoreDetailRefreshListener(this);
	private Handler handler = new ScoreDetailHandler(this);
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses a showing progress dialog and drops the reference, then still goes to the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
