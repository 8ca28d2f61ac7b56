/*
 * Checks logging in from the user centre's button and logging out again, a wrong password, and the
 * three third-party sign-ins. openLogin reaches LoginActivity the way a logged-out user does. Each
 * sign-in is driven by feeding the authorize screen's WebView client a page start at a URL
 * carrying the redirect's query, then handing the auth screen's result back to the login screen.
 * Success is judged by the result code 10, the "login_success" broadcast, the session and the
 * saved preferences. The sign-in test calls app.init() to act as a fresh, logged-out start.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrevex.CalrevexApp;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;

import testutil.Screens;

/**
 * Log in from the user centre's login button, then log out from it; a wrong password shows the server's error.
 * Sina, QQ and Taobao sign-ins: the test plays the sign-in page's redirect to the app's redirect URI.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static LoginActivity openLogin() {
        UserCenterFragment center = Screens.open(UserCenterFragment.class, null);
        // With no member logged in, this button opens the login screen.
        center.findViewById(R.id.btn_next).performClick();
        return (LoginActivity) Screens.followNext(center);
    }

    private static void submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    /**
     * Collects the actions of every broadcast the app has sent so far, in order.
     */
    private static List<String> broadcasts() {
        List<String> out = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            out.add(i.getAction());
        }
        return out;
    }

    @Test
    public void logsInSavesTheLoginAndLogsOut() {
        final LoginActivity login = openLogin();
        submit(login, "li@example.com", "abcdef");
        Screens.waitUntil(() -> login.isFinishing(), 15000);

        // The login screen finishes with result code 10 and returns the username and password it
        // used.
        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("li@example.com", shadowOf(login).getResultIntent().getStringExtra("email"));
        assertEquals("abcdef", shadowOf(login).getResultIntent().getStringExtra("password"));
        assertEquals("5002", CalrevexApp.session.get("memberID"));
        assertTrue(broadcasts().contains("login_success"));
        SharedPreferences prefs = login.getSharedPreferences("Calrevex", 0);
        // A password login saves both the username and the password, and turns auto-login on for
        // the next start.
        assertEquals("li@example.com", prefs.getString(SharedPrefrence.SP_USERID, null));
        assertEquals("abcdef", prefs.getString(SharedPrefrence.SP_USERPWD, null));
        assertTrue(prefs.getBoolean(SharedPrefrence.AUTO_LOGIN, false));

        // The user centre now shows the member; its button logs out after the confirm dialog.
        final UserCenterFragment center = Screens.open(UserCenterFragment.class, null);
        Screens.waitUntil(() -> Screens.texts(center).contains("阿丽"), 15000);
        center.findViewById(R.id.btn_next).performClick();
        // The confirm dialog's logout is on its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.settle(200);
        assertFalse(center.isLogin());
        assertTrue(broadcasts().contains("logout_success"));
        // Logging out turns auto-login off, so the next start does not sign the member back in.
        assertFalse(prefs.getBoolean(SharedPrefrence.AUTO_LOGIN, true));
    }

    @Test
    public void signsInWithSinaQqAndTaobaoAndTheNextStartKeepsIt() throws Exception {
        CalrevexApp app = (CalrevexApp) RuntimeEnvironment.getApplication();
        // Taobao's answer: base64 parameters and their sign, base64(md5(parameters + app secret)).
        String params = Base64.encodeToString("visitor_id=88&nick=tbuser01".getBytes("UTF-8"), Base64.NO_WRAP);
        String sign = Base64.encodeToString(MessageDigest.getInstance("MD5")
                .digest((params + app.getString(R.string.taobao_app_secret)).getBytes("UTF-8")), Base64.NO_WRAP);
        int[] entries = { R.id.login_sina, R.id.login_qq, R.id.login_taobao };
        String[] redirects = { "code=sina-login", "code=qq-login&state=x",
                "top_parameters=" + URLEncoder.encode(params, "UTF-8") + "&top_sign=" + URLEncoder.encode(sign, "UTF-8") };
        // Each iteration covers one sign-in entry with its matching redirect query, starting from
        // a fresh, logged-out app.
        for (int i = 0; i < 3; i++) {
            app.init(); // a fresh start, logged out
            final LoginActivity login = openLogin();
            login.findViewById(entries[i]).performClick();
            // Peeking leaves the intent queued for followNext, and keeps it for receiveResult
            // below, which must match the original request.
            Intent toAuth = shadowOf(login).peekNextStartedActivityForResult().intent;
            final Activity auth = Screens.followNext(login);
            Screens.settle(300);
            WebView web = (WebView) auth.findViewById(R.id.authorize);
            // The auth screen reacts to the page start whose URL carries the redirect's query, so
            // calling the client directly stands in for the sign-in page redirecting.
            shadowOf(web).getWebViewClient().onPageStarted(web, "http://m.film.example/?" + redirects[i], null);
            Screens.waitUntil(() -> auth.isFinishing(), 15000);
            // Robolectric does not pass results between activities by itself, so the auth screen's
            // result is delivered to the login screen by hand.
            shadowOf(login).receiveResult(toAuth, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
            Screens.waitUntil(() -> login.isFinishing(), 15000);
            assertEquals(10, shadowOf(login).getResultCode());
            assertTrue(broadcasts().contains("login_success"));
            // The member and nickname are captured now, because app.init() below clears the
            // session.
            final Object member = CalrevexApp.session.get("memberID");
            final String nick = (String) CalrevexApp.session.get("nickName");
            final UserCenterFragment center = Screens.open(UserCenterFragment.class, null);
            Screens.waitUntil(() -> Screens.texts(center).contains(nick), 15000);

            // The next start signs the same member in again (AutoLogin).
            app.init();
            // Opening the home screen after a restart starts AutoLogin, which must sign the same
            // member in again.
            Screens.open(HotMovieFragment.class, null);
            Screens.waitUntil(() -> member.equals(CalrevexApp.session.get("memberID")), 15000);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        final LoginActivity login = openLogin();
        submit(login, "li@example.com", "wrong-pass");
        // Polls until the latest dialog shows the server's error text; an earlier dialog would not
        // match.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "用户名或密码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
        // After a failed login the screen stays open and nobody is logged in.
        assertFalse(login.isFinishing());
        assertFalse(login.isLogin());
    }
}
