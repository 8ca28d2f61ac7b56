package unnamed;

import android.os.Bundle;

/**
 * Receives the outcome of a Weibo single sign-on started by WeiboAuthFlow.
 */
public interface AuthListener {
	/** values holds access_token, expires_in and uid. */
	public void onComplete(Bundle values);

	/**
	 * Failures on this side come here; errors from the Weibo client go to onError.
	 */
	public void onException(AuthException e);

	public void onError(AuthError e);

	public void onCancel();
}
