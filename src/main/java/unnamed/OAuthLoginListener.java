/*
 * On completion, an AuthValidator is built from the bundle's token and expiry. Only if it reports
 * valid are a toast shown, the token saved as type 1 and the callback called with true. An invalid
 * token produces no toast and no callback. Exception, error and cancel paths only show a toast and
 * never call the callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.cangol.oauth1.OAuthToken;

/**
 * Handles the result of an OAuth login. It stores the token in the "Calrevex" preferences and passes
 * it on to the callback.
 */
public class OAuthLoginListener implements AuthListener {
	private Activity activity;

	private AuthResultCallback listener;

	public interface AuthResultCallback {
		public void onAuthResult(boolean isSuccess, OAuthToken token);
	}

	public OAuthLoginListener(Activity activity, AuthResultCallback listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Every key ends with the type, e.g. type 1 gives "AccessToken1". Types 1 and 3 also set a
	 * sync flag; other types store only the token fields.
	 */
	private void saveToken(OAuthToken accessToken, int type) {
		SharedPreferences settings = activity.getSharedPreferences(
				"Calrevex", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		switch (type) {
		case 1:
			editor.putBoolean("sync_sina", true);
			break;
        case 3:
            editor.putBoolean("sync_qq", true);
            break;
		}
		editor.putString("AccessToken" + type, accessToken.b());
		editor.putString("AccessSecret" + type, accessToken.a());
		editor.putString("AccessUserId" + type, accessToken.c());
		editor.putString("AccessOpenId" + type, accessToken.d());
		editor.putString("AccessExpireIn" + type, accessToken.e());
		// The save time is stored as epoch milliseconds in text form.
		editor.putString("AccessDate" + type, "" + System.currentTimeMillis());
		editor.putString("AccessRefreshToken" + type, accessToken.f());
		// commit writes synchronously, so the values are stored before the callback runs.
		editor.commit();
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		AuthValidator accessToken = new AuthValidator(token, expires_in);
		if (accessToken.isValid()) {
			Toast.makeText(this.activity, "认证成功", Toast.LENGTH_SHORT).show();
			// The bundle's token, uid and expires_in fill three of the six fields; the rest are
			// empty strings.
			OAuthToken accessOAuthToken = new OAuthToken(token, "", uid, "",expires_in, "");
			// Always saved as type 1, which also sets "sync_sina".
			saveToken(accessOAuthToken, 1);
			if(listener!=null){
				listener.onAuthResult(true, accessOAuthToken);
			}
		}
	}

	@Override
	public void onException(AuthException e) {
		Toast.makeText(this.activity, "认证失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(this.activity, "认证已取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(AuthError e) {
		Toast.makeText(this.activity, "认证失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
	
}
