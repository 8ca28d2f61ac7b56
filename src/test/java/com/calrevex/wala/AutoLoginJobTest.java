/*
 * Checks the silent login that runs at start. In the first test, a saved login with auto-login on
 * makes opening the home screen log the member in. The member's session fields are set, and a
 * later "change_account" broadcast loads only the member discount. In the second test, AutoLogin
 * runs directly with nothing saved: it reports failure to its callback and leaves the session
 * without a member. Both tests read the shared static CalrevexApp.session.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.util.SharedPrefrence;

import testutil.Screens;
import unnamed.AutoLogin;

/** Silent re-login at start from the saved login, and the member discount loaded after it. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginJobTest {

    /**
     * The same preferences file the app saves its login in.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0);
    }

    @Test
    public void startLogsInTheSavedMemberAndLoadsItsDiscount() {
        // commit() writes synchronously, so the saved login is in place before the home screen
        // starts.
        prefs().edit().putString(SharedPrefrence.SP_USERID, "wang@example.com")
                .putString(SharedPrefrence.SP_USERPWD, "123456").putBoolean(SharedPrefrence.AUTO_LOGIN, true).commit();
        final HotMovieFragment home = Screens.open(HotMovieFragment.class, null);
        // The login runs in the background; polling the session until memberID matches the saved
        // member waits for it to finish.
        Screens.waitUntil(() -> "5001".equals(CalrevexApp.session.get("memberID")), 15000);
        assertEquals(1, CalrevexApp.session.get("user_state"));
        assertEquals("影迷小王", CalrevexApp.session.get("nickName"));
        assertEquals("1", CalrevexApp.session.get("unicomMember"));

        // An account change reruns the start's login step: logged in now, only the discount loads.
        home.sendBroadcast(new android.content.Intent("change_account"));
        // The discount arrives after the rerun login step, so this waits for it in the session and
        // then checks it was also written to the preferences.
        Screens.waitUntil(() -> "1".equals(CalrevexApp.session.get("memberunicomdiscount")), 15000);
        assertEquals("1", prefs().getString("memberunicomdiscount", null));
    }

    @Test
    public void noSavedLoginStaysLoggedOut() {
        // Stays null until the callback runs, which tells "not finished yet" apart from a reported
        // failure.
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AutoLogin(activity, new AutoLogin.LoginCallback() {
            public void onLoginFinished(boolean success) {
                result.set(success);
            }
        }).run();
        // Waits up to 5 s for the callback, which may come after run() returns.
        Screens.waitUntil(() -> result.get() != null, 5000);
        assertFalse(result.get());
        assertEquals(null, CalrevexApp.session.get("memberEncode"));
    }
}
