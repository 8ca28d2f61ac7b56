/*
 * Shows a single image full screen, loaded from the path passed in the launching Intent under
 * "imgpath". onCreate inflates the layout, binds and sets up the views, gets the shared
 * ImageLoader and then starts LoadImageTask. The task loads the bitmap on a background thread.
 * Back on the UI thread it hides the progress view and shows either the image or the "no image"
 * text. Tapping the image closes the activity.
 */
package com.calrevex.movie;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Utils;
import com.calrevex.view.ProgressView;

import unnamed.ImageLoader;

/**
 * 展示大图
 */

public class ShowBigImageActivity extends BaseActivity implements OnClickListener {

	/**
	 * 大图展示imageview
	 */
	private ImageView imageView;
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader;
	/**
	 * 加载图片进度
	 */
	private ProgressView progressBar;
	private TextView imgNo;
	/**
	 * 图片
	 */
	private Bitmap image;
	private String imgpath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image);
		findViews();
		initViews();
		// The loader must be set before initData, because initData starts the task at once and the
		// task's background step reads this field.
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initData();
		enableShakeListener();
	}

	private void initData() {
		imgpath = getIntent().getStringExtra("imgpath");
		new LoadImageTask().execute(imgpath);
	}

	private void findViews() {
		progressBar = (ProgressView) findViewById(R.id.img_progress);
		imgNo = (TextView) findViewById(R.id.img_no);
		imageView = (ImageView) findViewById(R.id.pic);
	}

	private void initViews() {
		progressBar.setColor(Color.WHITE);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			finish();
			break;
		default:
			break;
		}
	}

	class LoadImageTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loadImage(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		protected Integer loadImage(String... params) {
			// Runs on the background thread. The bitmap goes into the activity field so showResult
			// can read it on the UI thread. 1 or -1 reports only whether a bitmap came back.
			image = imageLoader.loadBitmap(params[0]);
			return image != null ? 1 : -1;
		}

		protected void showResult(Integer result) {
			// attention:progressBar is gone
			progressBar.setVisibility(View.GONE);
			// -1 means loadBitmap returned null.
			if (result == -1) {
				Utils.Log(TAG, "GetBigImage failure");
				imgNo.setVisibility(View.VISIBLE);
			} else {
				Utils.Log(TAG, "GetBigImage success");
				imageView.setImageBitmap(image);
				imageView.setVisibility(View.VISIBLE);
			}
			
		}
	}
}
