package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Single sign-on through the Sina Weibo client: authorize starts the client's sign-on screen, and
 * the starting Activity hands its onActivityResult to handleActivityResult, which reports to the
 * listener. A result carries access_token, expires_in and uid, or an error.
 */
public class WeiboAuthFlow {
	public static final int REQUEST_CODE = 32973;
	private static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

	private Activity activity;
	private WeiboClient client;
	private AuthListener listener;

	public WeiboAuthFlow(Activity activity, WeiboClient client) {
		this.activity = activity;
		this.client = client;
	}

	public void authorize(AuthListener listener) {
		// Stored before starting, so both the exception path and the later result reach this
		// listener.
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClassName(SsoSupportChecker.WEIBO_PACKAGE, SSO_ACTIVITY);
		intent.putExtra("appKey", client.getAppKey());
		intent.putExtra("redirectUri", client.getRedirectUrl());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			listener.onException(new AuthException("未安装新浪微博客户端"));
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or arriving before any authorize, are ignored.
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		String error = data == null ? null : data.getStringExtra("error");
		// A RESULT_OK with no data still completes, with an empty Bundle.
		if (resultCode == Activity.RESULT_OK && error == null) {
			Bundle values = data == null ? null : data.getExtras();
			listener.onComplete(values == null ? new Bundle() : values);
		} else if (error != null && !"access_denied".equals(error)) {
			listener.onError(new AuthError(error));
		} else {
			listener.onCancel();
		}
	}
}
