/*
 * Drives the app-update notification held by SettingFragment. Code 1 updates the progress bar and
 * text, and code 2 marks completion and attaches an install intent. Both post with notification id
 * 1, so each post replaces the previous one.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.calrevex.main.SettingFragment;
import com.calrevex.unicom.R;

import java.io.File;

public class SettingDownloadHandler extends Handler{
			final SettingFragment fragment;
			
			public SettingDownloadHandler(SettingFragment context) {
				this.fragment = context;
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// arg1 is the percent done on a 0-100 bar. The false argument makes the bar
					// determinate.
					SettingFragment.getNotification(fragment).contentView.setProgressBar(R.id.downApp_process, 100, msg.arg1, false);
					SettingFragment.getNotification(fragment).contentView.setTextViewText(R.id.process_detail, "进度" +msg.arg1+ "%,点击取消更新");
					SettingFragment.getNotificationManager(fragment).notify(1, SettingFragment.getNotification(fragment));
					break;
				case 2:
					SettingFragment.getNotification(fragment).contentView.setTextViewText(R.id.notice_titile, fragment.getString(R.string.app_name)+"更新完成,请点击安装");
					SettingFragment.getNotification(fragment).contentView.setTextViewText(R.id.process_detail, "进度" +msg.arg1+ "%");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Points at the downloaded APK under external storage with the package-archive
					// MIME type, so sending the intent opens the package installer.
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "calrevex/download/Calrevex3_new.apk")), "application/vnd.android.package-archive");
					// Uses request code 3 with FLAG_ONE_SHOT, so this pending intent can be sent
					// only once.
					SettingFragment.getNotification(fragment).contentIntent = PendingIntent.getActivity(fragment, 3, intent, PendingIntent.FLAG_ONE_SHOT);
					SettingFragment.getNotificationManager(fragment).notify(1, SettingFragment.getNotification(fragment));
					break;
				default:
					break;
				}	
			}
		};
