package testutil;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs as plain data and never starts a tab's content. This
 * shadow (named in robolectric.properties, with the two below) lets the real TabHost run, so a tab whose content is an
 * Intent starts its activity through LocalActivityManager, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Lets the real TabSpec keep its indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * LocalActivityManager starts a tab's activity through ActivityThread.performLaunchActivity,
     * which asks whether the intent is an SDK-sandbox one; Robolectric's package manager cannot
     * answer that. This app has no SDK sandbox, so no intent is one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Static like the method it replaces; Robolectric matches shadow methods by name and
         * parameter types, so the signature must stay as it is.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // false sends every intent down the ordinary activity launch.
            return false;
        }
    }
}
