/*
 * Drives the app's broadcast receivers with push-service and download-cancel intents, and checks
 * what each receiver leaves behind. Every broadcast goes through send, which runs the main looper
 * so the receiver has finished before the assertions. The effects are read from the "Calrevex"
 * shared preferences, from the broadcasts the app sent, from the activities it started, or from a
 * static flag on BaseActivity. All tests share the one Application that Robolectric provides.
 */
package com.calrevex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.calrevex.a.BaseActivity;
import com.calrevex.a.CommonInvokerActivity;
import com.calrevex.a.CoverActivity;
import com.calrevex.util.SharedPrefrence;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Screens;

/** Baidu push broadcasts and the download-cancel broadcast, sent to the manifest's receivers as Android would. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric queues broadcasts on the main looper, so without idle() the receiver would not
	 * yet have run when the assertions read its effects.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the action of the newest broadcast the app sent. It throws if nothing was sent, so
	 * it is only called after a receiver that broadcasts.
	 */
	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/**
	 * The error code goes in "error_msg". The content bytes hold JSON whose response_params carry
	 * channel_id "c7" and user_id "u9", which the success path stores.
	 */
	private Intent bindResult(int error) {
		return new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("error_msg", error).putExtra("content",
						"{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c7\",\"user_id\":\"u9\"}}".getBytes());
	}

	@Test
	public void bindResultIsSavedOrRetried() {
		SharedPreferences prefs = app.getSharedPreferences("Calrevex", 0);
		// Error 0 is the success case: the ids are saved under the push keys and a success notice
		// is broadcast.
		send(bindResult(0));
		assertEquals("u9", prefs.getString("baidu_push_user_id", null));
		assertEquals("c7", prefs.getString("baidu_push_channel_id", null));
		assertEquals("notice_baidu_push_register_success", lastBroadcast());

		// A nonzero error is not stored as a bind: the push switch is written false and the plain
		// register notice goes out instead of the success one.
		send(bindResult(30607));
		assertFalse(prefs.getBoolean(SharedPrefrence.PUSH_SWITCH, true));
		assertEquals("notice_baidu_push_register", lastBroadcast());
	}

	@Test
	public void notificationClickOpensThePushedMovieThroughTheCover() {
		// The custom content carries at "1" and ap "1001"; they must reach the cover as
		// push_action_type and push_action_param0.
		send(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("extra_extra_custom_content", "{\"at\":\"1\",\"ap\":\"1001\"}"));
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonInvokerActivity.class.getName(), click.getComponent().getClassName());
		assertTrue(click.getBooleanExtra("from_push_click", false));

		CommonInvokerActivity opened = Screens.open(CommonInvokerActivity.class, click);
		// The invoker only relays the push: it finishes at once and starts the cover with the
		// extras.
		assertTrue(opened.isFinishing());
		Intent next = shadowOf(opened).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("push_action_type"));
		assertEquals("1001", next.getStringExtra("push_action_param0"));
	}

	@Test
	public void downloadNotificationClickCancelsTheDownload() {
		// The flag is static and outlives each test, so it is reset first; otherwise the assertion
		// could pass without the broadcast.
		BaseActivity.bCancleDownload = false;
		send(new Intent("com.android.packageinstaller.CLEAR_CACHE"));
		assertTrue(BaseActivity.bCancleDownload);
	}
}
