/*
 * Drives the push client's broadcast receivers and its notification service under Robolectric, and
 * checks the services and activities they start or stop. Each broadcast goes through send, which
 * idles the main looper so the receivers have run before assertions read Robolectric's queues.
 * Those queues are consumed by the getNext calls, so each assertion reads the entry after the one
 * read before it. Push intents carry a JSON extra whose packetname, at and ap fields decide
 * whether the cover activity opens and with what.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calrevex.a.CoverActivity;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import testutil.Screens;

/** The push client's receivers, sent their broadcasts as Android would. */
@RunWith(RobolectricTestRunner.class)
public class PushClientJobTest {
	/**
	 * The Robolectric application both sends the broadcasts and records every service and activity
	 * they start or stop.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void send(Intent intent) {
		// Broadcast delivery is queued on the main looper; idling it runs the receivers now, so
		// assertions after send see their effects.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a notification-click broadcast in which only the JSON extdata varies between tests;
	 * the receiver reads the target package, the action type and its parameter from that JSON.
	 */
	private static Intent push(String extdata) {
		return new Intent("org.elderen.client.NOTIFICATION_CLICKED").putExtra("NOTIFICATION_ID", "n1")
				.putExtra("NOTIFICATION_TITLE", "新片").putExtra("NOTIFICATION_EXTDATA", extdata);
	}

	@Test
	public void bootStartsThePushService() {
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void connectivityStartsOrStopsThePushService() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Polls until a started service is queued, because the start after a connectivity change
		// is not done within send alone; peek leaves the intent in the queue for the getNext call
		// below.
		Screens.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 6000);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With no active network, the same broadcast must stop the service instead of starting it.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent[] stopped = new Intent[1];
		// The lambda stores the polled intent in a one-element array because getNextStoppedService
		// removes it from the queue, and a local captured by a lambda must be effectively final.
		Screens.waitUntil(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null, 3000);
		assertEquals(NotificationService.class.getName(), stopped[0].getComponent().getClassName());
	}

	@Test
	public void stopRequestFromAnotherAppStopsThePushService() {
		// A stop request that names this app's own package stops nothing, while one from another
		// package stops the service.
		send(new Intent("org.elderen.client.STOP_PUSH_SERVICE").putExtra("fromApp", app.getPackageName()));
		assertNull(shadowOf(app).getNextStoppedService());
		send(new Intent("org.elderen.client.STOP_PUSH_SERVICE").putExtra("fromApp", "com.other.app"));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pushedActionOpensTheCoverWithItsParameter() {
		// This static flag is set before the push so the receiver sees the app as not in the
		// foreground.
		Constant.APP_ON_FOREGROUND = false;
		send(push("{\"packetname\":\"com.calrevex\",\"at\":\"3\",\"ap\":\"8001\"}"));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("push_action_type"));
		assertEquals("8001", open.getStringExtra("push_action_param0"));

		send(push("{\"packetname\":\"com.calrevex\",\"at\":\"5\",\"ap\":\"m.example.com/act\"}"));
		assertEquals("http://m.example.com/act", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void pushIsIgnoredForAnotherAppOrWhenSwitchedOff() {
		// A push for another package opens nothing. Then, with the push switch turned off in the
		// app's preferences, even a push for the app's own package opens nothing.
		send(push("{\"packetname\":\"com.other\",\"at\":\"0\"}"));
		assertNull(shadowOf(app).getNextStartedActivity());
		app.getSharedPreferences("Calrevex", 0).edit().putBoolean(SharedPrefrence.PUSH_SWITCH, false).commit();
		send(push("{\"packetname\":\"com.calrevex\",\"at\":\"0\"}"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void runningServiceFollowsTheNetworkUntilStopped() {
		// Creating the service registers exactly one ConnectivityReceiver, and destroying it must
		// unregister that receiver again.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		assertEquals(1, connectivityReceivers());
		service.destroy();
		assertEquals(0, connectivityReceivers());
	}

	/**
	 * Counts the registered receivers for the connectivity action that are ConnectivityReceiver
	 * instances, and ignores any others.
	 */
	private long connectivityReceivers() {
		return shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
				.filter(r -> r instanceof ConnectivityReceiver).count();
	}
}
