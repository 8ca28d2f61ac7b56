/*
 * Plays a trailer for the video id passed in the launching intent, showing a progress dialog as
 * soon as the screen opens. When a network is active, Wi-Fi starts playback at once, while any
 * other network first shows a warning dialog with id WIFI_NOTE; reDo starts playback when handed
 * that id. doPlay runs VideoPathTask, which fetches the video's stream details in the background.
 * handleResult then picks a stream URL and gives it to the VideoView. The prepared callback starts
 * playback and closes the dialog, and the completion callback finishes the activity.
 */
package com.calrevex.movie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.YoukuVideoFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.FeedParser;

public class MovieVideoActivity extends BaseActivity {
	
	private YoukuVideoFeed youkuVideoFeed;
	private VideoView videoView;
	private ProgressDialog progressDialog;
	private String videoid;
	private String videoPath;
	private VideoPathTask getVideoPathTask;
	public static final int REQUEST_CODE = 1;
	
	/**
	 * Dialog id for the non-Wi-Fi warning; reDo maps it to doPlay.
	 */
	private static final int WIFI_NOTE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		videoView = (VideoView) findViewById(R.id.videoView);
	}

	private void initViews() {
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		progressDialog = ProgressDialog.show(MovieVideoActivity.this, null,
				getString(R.string.load_video));
		// The user can cancel the loading dialog while the stream is being resolved.
		progressDialog.setCancelable(true);
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Utils.Log(TAG, "onCompletion");
				finish();
			}
		});
		// Playback starts only once the media is prepared, which is also when the loading dialog
		// goes away.
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				progressDialog.dismiss();
				Utils.Log(TAG, "onPreparedListener");
			}
		});
	}
	
	@Override
	protected void reDo(int id) {
		switch (id) {
		case WIFI_NOTE:
			doPlay();
			break;

		default:
			break;
		}
	}
	
	private void initData() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this 
				.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
        // With no active network, neither the warning nor playback is started.
        if(activeNetInfo != null)
		{
        	if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI)
        	{
        		showDialog(WIFI_NOTE, "提示", "当前使用的不是Wifi网络，是否继续观看预告片？");
        	}
        	else
        	{
        		doPlay();
        	}
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result, whatever its code, retries playback.
		doPlay();
	}
	
	private void doPlay()
	{
		// The id is read from the intent again on each call; a blank id closes the screen.
		videoid = getIntent().getStringExtra("videoid");
		if (StringUtils.isNotBlank(videoid)) {
			getVideoPathTask = new VideoPathTask();
			getVideoPathTask.execute(new String[]{videoid});
		} else {
			finish();
		}
	}

	class VideoPathTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object[] params) {

			return fetchVideoPath((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {

			handleResult((Integer) result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Returns 1 when a feed was parsed and -2 on an IOException, including the one thrown when
		 * the callback produced no feed.
		 */
		protected Integer fetchVideoPath(String... params) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("pid", "YOUR_YOUKU_PID");
			paramMap.put("vid", params[0]);
			paramMap.put("format", "1,2,3,4,5,6");
			paramMap.put("rp", "1");
			paramMap.put("rt", "1");
			try {
				// The endpoint can be overridden through the calrevex.videoUrl system property;
				// otherwise the built-in default address is used.
				CommHttpClientUtil.getInstance().makeHTTPRequest(
								System.getProperty("calrevex.videoUrl", "http://api.3g.youku.com/openapi-wireless/getVideoDetail"),
								paramMap,
								null,
								new OnResponseReceivedListener() {

									@Override
									public void onResponseReceived(
											InputStream content, int dataType) {
										if (null != content) {
											FeedParser parser = new FeedParser();
											youkuVideoFeed = (YoukuVideoFeed) parser
													.parseFeed(
															20,
															content);
										}
									}
								}, 1);
				// A feed left unset by the callback goes down the same failure path as a network
				// error.
				if (youkuVideoFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * Runs on the UI thread through onPostExecute; each failure path shows the load-failure
		 * toast and finishes the activity.
		 */
		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result == -2) {
				Utils.Log(TAG, "GetVideoPathTask failure!");
				showToast(R.string.video_load_failure);
				finish();
			} else if (result == 1) {
				Utils.Log(TAG, "::" + youkuVideoFeed.getYoukuVideo().toString());
				// A play attempt is made only when status is success and at least one of the 3GP
				// HD, m3u8 or MP4 URLs is non-blank.
				if ("success".equals(youkuVideoFeed.getYoukuVideo().status)
						&& (StringUtils.isNotBlank(youkuVideoFeed.getYoukuVideo().stream3gphd)
								|| StringUtils.isNotBlank(youkuVideoFeed.getYoukuVideo().streamm3u8)
								|| StringUtils.isNotBlank(youkuVideoFeed.getYoukuVideo().youkuVideoMp4.getUrl()))) {
					// Selection starts from the 3GP HD stream and is replaced by a non-empty m3u8,
					// or failing that by a non-empty MP4 URL; for example, an empty m3u8 with a
					// non-empty MP4 URL plays the MP4.
					videoPath = youkuVideoFeed.getYoukuVideo().stream3gphd;
					//优先选择m3u8格式
					String strm3u8 = youkuVideoFeed.getYoukuVideo().streamm3u8;
					if (StringUtils.isNotEmpty(strm3u8)) {
						videoPath = strm3u8;
					} else {
						String mp4url = youkuVideoFeed.getYoukuVideo().youkuVideoMp4.getUrl();
						if (StringUtils.isNotEmpty(mp4url)) {
							videoPath = mp4url;
						}
					}
					
					if (videoPath != null) {
						Utils.Log(TAG, "GetVideoPathTask success!-->"
										+ videoPath);
						// Setting the URI begins preparation; the prepared listener then starts
						// playback and dismisses the dialog.
						videoView.setVideoURI(Uri
								.parse(videoPath));
					} else {
						showToast(R.string.video_load_failure);
						finish();
					}
				} else {
					progressDialog.dismiss();
					Utils.Log(TAG, "GetVideoPathTask failure!");
					showToast(R.string.video_load_failure);
					finish();
				}
			}
		}
	}
}
