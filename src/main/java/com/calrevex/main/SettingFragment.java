/*
 * Shows the app's settings screen. Its rows open other screens, clear cached images and local
 * cinema and movie data, share the app by SMS, or open the store page for rating. It also runs the
 * upgrade flow. UpgradeTask asks the server for the latest version and compares version codes; the
 * upgrade choice in its dialog posts a progress notification and starts downloadApk. The download
 * thread reports progress to the handler as MSG_PROGRESS and MSG_DONE messages. The public static
 * hasNewVersion and cancelDownload flags live beyond any one instance of the screen.
 */
package com.calrevex.main;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.a.BaseActivity;
import com.calrevex.more.MoreAboutUsActivity;
import com.calrevex.more.MoreAppActivity;
import com.calrevex.more.MoreBookHelpActivity;
import com.calrevex.more.MoreBrowseTypeActivity;
import com.calrevex.more.MoreComplainActivity;
import com.calrevex.more.MorePushActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.UpGrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.ApiUrls;
import unnamed.ImageLoader;
import unnamed.LocalCinemaStore;
import unnamed.LocalMovieStore;
import unnamed.ModelXmlParser;
import unnamed.SettingDownloadHandler;

/**
 * 更多信息设置
 */
public class SettingFragment extends BaseActivity implements View.OnClickListener {
	/** 最新版本标记 **/
	public static boolean hasNewVersion = false;
	/** 取消下载 **/
	public static boolean cancelDownload = false;
	private static String TAG = SettingFragment.class.getSimpleName();

	// components
	private Button backButton;
	private TextView titleText;
	private Button nextButton;

	private TextView versionText;

	private TextView browseModeText;
	private View moreAppView;
	private View moreAboutView;
	private View moreShareView;
	private View moreAppUpdateView;
	private View moreComplainView;
	private View moreBookingView;
	private View morePushView;
	private View moreScoreView;
	private View moreBrowseTypeView;
	private View moreClearPictureView;

	private ImageView newUpdateImage;

	private UpGrade upgrade;

	private AlertDialog clearCacheDialog;

	/**
	 * These static accessors give code holding an instance the notification and its manager. Both
	 * fields stay null until showDownloadNotification has run at least once.
	 */
	public static Notification getNotification(SettingFragment moreFragment) {
		return moreFragment.notification;
	}

	public static NotificationManager getNotificationManager(SettingFragment moreFragment) {
		return moreFragment.notificationManager;
	}

	// 进度
	private final int MSG_PROGRESS = 0x1;
	// 下载完成
	private final int MSG_DONE = 0x2;
	/**
	 * Percentage from 0 to 100, written by the download thread and read when the notification text
	 * is first built.
	 */
	private int downloadProgress = 0;

	private NotificationManager notificationManager;
	private Notification notification;

	private final int MSG_UPGRADE_FAILED = 0x1;

	/**
	 * 检查升级
	 */
	class UpgradeTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Returns one of three codes. -2 means no response object was parsed or an IOException
		 * occurred, -1 means the server filled in its code field, and 1 means a usable upgrade
		 * description. upgrade is read as soon as makeHTTPRequest returns, so a listener that has
		 * not set it by then leads to the -2 path.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("key", "YOUR_APP_KEY");
			parameter.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			parameter.put("tag", getString(R.string.tag));
			parameter.put("appSource", Constant.APP_SOURCE);
			parameter.put("apptype", "cinema");
			parameter.put("version", "1.0");
			parameter.put("appVersion", (String) getAppSession().get("version"));
			parameter.put("method", "com.calrevex.mobile.app.upGrade");
			parameter = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(parameter);
			try {

				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.upGradeUrl, parameter, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream is, int resultCode) {
								if (is != null)
									upgrade = (UpGrade) ModelXmlParser.parseObject(UpGrade.class, UpGrade.getParserPropertyMap(), "data",
											is);
							}
						}, 1);

				if (upgrade == null) {
					throw new IOException();
				} else {
					if (StringUtils.isNotBlank(upgrade.code)) {
						return -1;
					} else {
						return 1;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		}

		/**
		 * Runs on the UI thread. -2 shows dialog 65537, which reDo maps back to a new UpgradeTask,
		 * so a retry reruns the whole check. -1 shows the server's error text.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == -2) {
				showDialog(65537);
			} else if (result == 1) {
				PackageManager manager = getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					Integer appSourceVersive = info.versionCode; // 版本
					// A blank server version becomes "0", which can never exceed an installed
					// versionCode, so it counts as no update. Example: server "12" against
					// installed 11 gives 12 > 11, so the dialog appears.
					String newVersiveCode = StringUtils.isBlank(upgrade.versionCode) ? "0" : upgrade.versionCode; // 新版本
					// The installed name is recorded before the label refresh, so getVersionText
					// can compare it with the app version.
					app.installedVersionName = info.versionName;
					versionText.setText(getVersionText());
					if (Integer.valueOf(newVersiveCode) > appSourceVersive) {
						SettingFragment.this.setUpdateIndicator(true);
						// 升级
						AlertDialog upgradeDialog = new AlertDialog.Builder(SettingFragment.this).setMessage(upgrade.remark)
								.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Thread curThread = Thread.currentThread();
										if (curThread.getName().equals("downloadApp")) {
											curThread.stop();
										}
										dialog.dismiss();
									}
								}).setNegativeButton("立即升级", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The notification is built first so that the notification
										// and notificationManager fields exist before the download
										// thread starts sending progress messages.
										showDownloadNotification();
										downloadApk(upgrade.upGradeUrl);
									}
								}).show();

						upgradeDialog.setCancelable(true);
					} else {
						Toast.makeText(SettingFragment.this, getString(R.string.not_update), Toast.LENGTH_SHORT).show();
						SettingFragment.this.setUpdateIndicator(false);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (result == -1) {

				// upgrade.error is shown as the message. The dialog only dismisses and changes no
				// state.
				AlertDialog upgradeFailedDialog = new AlertDialog.Builder(SettingFragment.this).setTitle(R.string.exit_title)
						.setMessage(upgrade.error).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initViews();
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This refresh runs on every resume, not only in onCreate, so a mode chosen in the
		// browse-type screen is shown on return.
		refreshBrowseModeText();
	}

	/**
	 * 刷新浏览模式文字
	 */
	private void refreshBrowseModeText() {
		// The stored mode is an int. 0 means smart, 1 list, and 2 poster; any other value keeps
		// the default smart-mode label set just below.
		int browseMode = getSharedPreferences("Calrevex", MODE_PRIVATE).getInt(
				SharedPrefrence.HOTMOVIE_SHOW_MODE_SETTING, 0);
		String modeText = "智能模式";
		switch (browseMode) {
		case 0:
			modeText = "智能模式";
			break;
		case 1:
			modeText = "列表模式";
			break;
		case 2:
			modeText = "海报模式";
			break;
		}
		browseModeText.setText(modeText);
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.top_title);
		nextButton = (Button) findViewById(R.id.btn_next);

		versionText = (TextView) findViewById(R.id.version_txt);

		newUpdateImage = (ImageView) findViewById(R.id.imgNewUpdate);

		moreAppView = findViewById(R.id.more_app);
		moreAboutView = findViewById(R.id.more_about_gw);
		moreShareView = findViewById(R.id.more_share);
		moreAppUpdateView = findViewById(R.id.more_appupdate);
		moreComplainView = findViewById(R.id.more_complain);
		moreBookingView = findViewById(R.id.more_booking);
		morePushView = findViewById(R.id.more_push);

		moreScoreView = findViewById(R.id.more_score);

		moreBrowseTypeView = findViewById(R.id.more_browse_type);
		moreClearPictureView = findViewById(R.id.more_clear_picture);

		browseModeText = (TextView) findViewById(R.id.more_browse_text);
	}

	/**
	 * 设置显示组件
	 */
	private void setupViews() {
		backButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.top_title_more);
		nextButton.setVisibility(View.INVISIBLE);
		// For the AS128 app source the recommended-apps row is hidden. Its listener is still
		// attached but cannot be clicked.
		if ("AS128".equalsIgnoreCase(Constant.APP_SOURCE)) {
			moreAppView.setVisibility(View.GONE);
		}

		moreAppView.setOnClickListener(this);
		moreAboutView.setOnClickListener(this);
		moreShareView.setOnClickListener(this);
		moreAppUpdateView.setOnClickListener(this);
		moreComplainView.setOnClickListener(this);
		moreBookingView.setOnClickListener(this);
		morePushView.setOnClickListener(this);

		moreBrowseTypeView.setOnClickListener(this);
		moreClearPictureView.setOnClickListener(this);

		moreScoreView.setOnClickListener(this);

		versionText.setText(getVersionText());
		// hasNewVersion is static, so a result found by an earlier instance still shows the
		// new-version image here.
		setUpdateIndicator(hasNewVersion);
	}

	// 已安装版本与当前版本一致时显示为最新版
	private String getVersionText() {
		// Example: installed "3.2" and appVersion "3.2" give "最新版(v3.2)", while "3.1" against
		// "3.2" gives "v3.2". The installed name is set only after a successful upgrade check, so
		// before that the plain "v" form is shown.
		return StringUtils.isNotBlank(app.installedVersionName) && app.installedVersionName.equalsIgnoreCase(app.appVersion) ? "最新版(v" + app.appVersion + ")" : "v" + app.appVersion;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.more_browse_type:
			openBrowseType();
			break;
		case R.id.more_clear_picture:
			clearCache();
			break;
		case R.id.more_push:
			openPush();
			break;
		case R.id.more_complain:
			openComplain();
			break;
		case R.id.more_appupdate:
			checkUpdate();
			break;
		case R.id.more_share:
			shareApp();
			break;
		case R.id.more_score:
			openMarket();
			break;
		case R.id.more_about_gw:
			openAboutUs();
			break;
		case R.id.more_booking:
			openBookHelp();
			break;
		case R.id.more_app:
			openMoreApp();
			break;
		default:
			break;
		}
	}

	private void openMarket() {
		// Any exception while starting the market intent, such as no store app able to handle it,
		// becomes a toast instead of a crash.
		try {

			Uri uri = Uri.parse("market://details?id=com.calrevex");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			showToast("手机没有安装应用市场，暂时无法评分");
		}
	}

	private void openBrowseType() {
		Intent intent = new Intent(this, MoreBrowseTypeActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开清除缓存的对话框
	 */
	private void clearCache() {
		// The dialog is built once and reused on later clicks.
		if (this.clearCacheDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定要清除缓存？");
			// The confirm action sits on the negative button and cancel on the positive one.
			// Confirm starts the clearing work off the UI thread.
			builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ClearCacheTask().execute();
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			this.clearCacheDialog = builder.create();
		}
		this.clearCacheDialog.show();
	}

	/**
	 * 清除缓存Task
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(getApplicationContext(), "正在清理缓存", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Clears the image cache, the stored cinemas and the stored movies in that order, then
		 * always reports 1.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			ImageLoader.getInstance(getApplicationContext()).clearCache();
			LocalCinemaStore.getInstance(getApplicationContext()).clearCinemas();
			LocalMovieStore.getInstance(getApplicationContext()).clearMovies();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Toast.makeText(getApplicationContext(), "清理完成", Toast.LENGTH_SHORT).show();
			// The dialog was already dismissed by the confirm handler. Cancelling here runs only
			// when it exists and is harmless if it is not showing.
			if (clearCacheDialog != null) {
				clearCacheDialog.cancel();
			}
		}
	}

	/**
	 * 打开精彩推荐
	 */
	void openMoreApp() {
		doUmengCustomEvent("MOVIE_MORE", "更多-精彩推荐");
		Intent intent = new Intent(this, MoreAppActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	void openAboutUs() {
		doUmengCustomEvent("MOVIE_MORE", "更多-关于我们");
		Intent intent = new Intent(this, MoreAboutUsActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	void shareApp() {
		doUmengCustomEvent("MOVIE_MORE", "更多-软件共享");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", "全国各大影院放映信息一手掌控，还能自由选座购电影票，快去下载吧～ http://m.movieapp.example/download/index.xhtml");
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * 检查软件升级
	 */
	void checkUpdate() {
		doUmengCustomEvent("MOVIE_MORE", "更多-版本更新");
		Toast.makeText(this, "检测新版本中，请稍候！", Toast.LENGTH_SHORT).show();
		// This method sends a broadcast instead of running the check. Within this class,
		// UpgradeTask is started only from reDo.
		Intent intent = new Intent();
		intent.setAction("REQUEST_FRESH_UPGRADE");
		sendBroadcast(intent);
	}

	/**
	 * 意见反馈
	 */
	void openComplain() {
		doUmengCustomEvent("MOVIE_MORE", "更多-意见反馈");
		Intent intent = new Intent(this, MoreComplainActivity.class);
		startActivity(intent);
	}

	/**
	 * 新手帮助
	 */
	void openBookHelp() {
		doUmengCustomEvent("MOVIE_MORE", "更多-新手帮助");
		Intent intent = new Intent(this, MoreBookHelpActivity.class);
		intent.putExtra("fromWhere", "more");
		startActivity(intent);
	}

	/**
	 * 推送设置
	 */
	void openPush() {
		doUmengCustomEvent("MOVIE_MORE", "更多-推送开关");
		Intent intent = new Intent(this, MorePushActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置最新版的显示标识
	 * 
	 * @param hasNewVersion 是否有新版本
	 */
	private void setUpdateIndicator(boolean hasNewVersion) {
		// The static flag is updated along with the views. The new-version image and the version
		// text are never visible at the same time.
		SettingFragment.hasNewVersion = hasNewVersion;
		if (SettingFragment.hasNewVersion) {
			newUpdateImage.setVisibility(View.VISIBLE);
			versionText.setVisibility(View.GONE);
		} else {
			newUpdateImage.setVisibility(View.GONE);
			versionText.setVisibility(View.VISIBLE);
		}
	}

	void downloadApk(final String urlPath) {

		// The thread name "downloadApp" is the name that the dialog's later button and onKeyDown
		// compare against the current thread's name.
		new Thread("downloadApp") {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(urlPath);

				// Both cancel flags are reset before the request, so a cancellation from an
				// earlier download does not stop this one.
				cancelDownload = bCancleDownload = false;

				try {
					HttpEntity entity = client.execute(get).getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// The APK goes to a fixed path under external storage. mkdirs creates the
						// missing folders, and an existing file is overwritten.
						File file = new File(Environment.getExternalStorageDirectory(), "calrevex/download/Calrevex3_new.apk");
						file.getParentFile().mkdirs();
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = 0;
						int count = 0;

						Integer percent = Integer.valueOf(5 * 1000 * 1000 + "") / 100;
						int base = 1;
						long startTime = System.currentTimeMillis();
						// Reads in chunks of up to 1024 bytes. The cancel check runs before each
						// write, so a cancelled download returns with a partial file and sends no
						// MSG_DONE.
						while ((ch = is.read(buf)) != -1) {

							// the notification's cancel broadcast reaches DownLoadReceiver, which sets bCancleDownload
							if (cancelDownload || bCancleDownload) {
								return;
							}
							fileOutputStream.write(buf, 0, ch);

							count += ch;

							// A progress message is sent only when the elapsed milliseconds happen
							// to be a multiple of 50, so updates are sparse and irregular.
							if ((System.currentTimeMillis() - startTime) % 50 == 0) {
								// Progress is measured against a fixed 5,000,000 bytes, not the
								// response length. Example: 1,000,000 bytes written gives
								// 1,000,000 / 5,000,000 × 100 = 20.
								downloadProgress = (int) ((double) file.length() / (5 * 1000 * 1000) * 100);
								Message msg = handler.obtainMessage();
								msg.arg1 = downloadProgress;
								msg.what = MSG_PROGRESS;
								msg.sendToTarget();
							}

							if (count > percent * base) {
								base++;
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// After the loop ends, a final 100 is sent before MSG_DONE, so the handler
					// sees a full bar before completion. Network or file errors only print a stack
					// trace, and the handler gets neither message.
					downloadProgress = 100;
					Message msg = handler.obtainMessage();
					msg.arg1 = downloadProgress;
					msg.what = MSG_PROGRESS;
					msg.sendToTarget();

					msg = handler.obtainMessage();
					msg.what = MSG_DONE;
					msg.sendToTarget();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * The back key is never passed to super and is reported as not handled. All other keys keep
	 * the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Thread curThread = Thread.currentThread();
			if (curThread.getName().equals("downloadApp")) {
				curThread.stop();
			}
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 进度条
	private Handler handler = new SettingDownloadHandler(this);

	/**
	 * Code 65537 matches the retry dialog shown when UpgradeTask gets -2. Other codes are ignored.
	 */
	@Override
	protected void reDo(int codeRedo) {
		switch (codeRedo) {
		case 65537: // 重试升级
			new UpgradeTask().execute();
			break;
		default:
			break;
		}
	}

	private void showDownloadNotification() {
		PendingIntent p;
		// 定义通知栏展现的内容信息
		int icon = R.drawable.more_about_gw;// 创建内容图标
		CharSequence tickerText = getString(R.string.app_name) + "更新";// 标题
		long when = System.currentTimeMillis();
		// The notification is rebuilt on each call and stored in the field that getNotification
		// returns.
		notification = new Notification(icon, tickerText, when);
		notification.icon = R.drawable.more_about_gw;

		// 定义下拉通知栏时要展现的内容信息：图标、标题、下载进度
		RemoteViews contentView = new RemoteViews(app.getPackageName(), R.layout.process_bar); // 进度
		notification.contentView = contentView;
		// The bar starts at 0 of 100 and is determinate. The label uses the current
		// downloadProgress value, and the text asks the user to tap to cancel.
		notification.contentView.setProgressBar(R.id.downApp_process, 100, 0, false);
		notification.contentView.setTextViewText(R.id.process_detail, "进度" + downloadProgress + "%,点击取消更新");
		notification.contentView.setTextViewText(R.id.notice_titile, getString(R.string.app_name) + "更新");
		notification.contentView.setImageViewResource(R.id.notice_icon, R.drawable.more_about_gw);

		// Tapping the notification fires this broadcast through a one-shot PendingIntent with
		// request code 3, so only the first tap sends it.
		Intent notificationIntent = new Intent("com.android.packageinstaller.CLEAR_CACHE");
		// PendingIntent 为延迟执行，给上边Intent 包装的动作
		p = PendingIntent.getBroadcast(this, 3, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		notification.contentIntent = p;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 1 must be reused by any later notify call that updates this same notification rather
		// than adding a second one.
		notificationManager.notify(1, notification);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returning result code 0, the value of RESULT_CANCELED, opens
		// UserCenterFragment.
		if (requestCode == 1 && resultCode == 0) {
			Intent intent = new Intent();
			intent.setClass(this, UserCenterFragment.class);
			startActivity(intent);
		}
	}

	/**
	 * Only delegates to super, so no fields of this screen are saved, including the upgrade data
	 * and download state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
