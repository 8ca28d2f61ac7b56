/*
 * Both calls pass the held Context the intent that NotificationService.getIntent returns, and the
 * controller keeps no other state.
 */
package unnamed;

import android.content.Context;

import org.elderen.client.NotificationService;

/**
 * Starts and stops the push client's NotificationService.
 */
public class PushServiceController {
	private Context context;

	public PushServiceController(Context context) {
		this.context = context;
	}

	public void startPushService() {
		context.startService(NotificationService.getIntent());
	}

	public void stopPushService() {
		context.stopService(NotificationService.getIntent());
	}
}
