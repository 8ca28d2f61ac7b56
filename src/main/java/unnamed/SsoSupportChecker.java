package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Single sign-on needs the Sina Weibo client on the device.
 */
public class SsoSupportChecker {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static boolean isSupported(Context context) {
		try {
			// Throws NameNotFoundException when the package is absent; flags 0 asks for no extra
			// details.
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
