/*
 * Checks the update row of the settings screen in two cases. checkUpdate opens the screen, taps
 * the row, confirms the REQUEST_FRESH_UPGRADE broadcast went out, and then calls reDo(65537)
 * itself to run the check. With the app's own version code, the check offers a new version.
 * Accepting it downloads the APK and ends in notification 1, which holds an install intent for the
 * saved file. With the version code at 31, only a toast appears and no dialog is shown.
 */
package com.calrevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.calrevex.unicom.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Screens;

/**
 * "Check for update" in the settings tab. The row broadcasts REQUEST_FRESH_UPGRADE, on which the
 * main screen runs the tab's upgrade check (reDo 65537); Robolectric's LocalActivityManager starts
 * no tab content, so the test plays the main screen's part.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingUpdateJobTest {

	private SettingFragment checkUpdate() {
		SettingFragment settings = Screens.open(SettingFragment.class, new Intent());
		settings.findViewById(R.id.more_appupdate).performClick();
		// The last entry is the newest broadcast, the one the tap just sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("REQUEST_FRESH_UPGRADE", sent.get(sent.size() - 1).getAction());
		settings.reDo(65537);
		return settings;
	}

	@Test
	public void newVersionIsOfferedAndDownloaded() {
		SettingFragment settings = checkUpdate();
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题, 选座更流畅。", shadowOf(offer).getMessage().toString());
		assertTrue(SettingFragment.hasNewVersion);

		// The negative button starts the download here. The wait polls notification 1 until its
		// content intent opens an activity, and only then is the APK on disk checked.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitUntil(() -> {
			Notification n = shadowOf(nm).getNotification(1);
			return n != null && n.contentIntent != null && shadowOf(n.contentIntent).isActivityIntent();
		}, 15000);
		// The file the download writes on external storage; a length above zero means bytes
		// arrived.
		File apk = new File(Environment.getExternalStorageDirectory(), "calrevex/download/Calrevex3_new.apk");
		assertTrue(apk.length() > 0);
		Intent install = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		// The install intent must point at that same file.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void noUpdateWhenTheVersionIsCurrent() {
		// With the installed versionCode raised to 31, the check finds nothing newer and ends with
		// the not_update toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 31;
		SettingFragment settings = checkUpdate();
		Screens.waitUntil(() -> settings.getString(R.string.not_update).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(SettingFragment.hasNewVersion);
	}
}
