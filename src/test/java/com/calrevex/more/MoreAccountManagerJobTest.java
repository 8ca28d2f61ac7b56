/*
 * Logs a member in by email through the login screen and opens the account manager. It checks that
 * the screen shows the member's email and nickname. Checking the Sina box must start
 * AuthorizeActivity with FLAG_SNS set to 1. The log-out button must set result code 56, clear
 * memberEncode from the session and leave the screen not logged in.
 */
package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;

import testutil.Screens;

/** The account manager of a logged-in member: its profile from the server, the Sina sync box, and the log-out button. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountManagerJobTest {
    @Test
    public void showsTheMemberStartsSinaSyncAndLogsOut() {
        final LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_username)).setText("li@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("abcdef");
        login.findViewById(R.id.login_submit).performClick();
        // The login screen finishes once the login succeeds, which leaves the member in the
        // session that the account manager reads.
        Screens.waitUntil(() -> login.isFinishing(), 15000);

        // Opened with a null intent, so the screen takes nothing from it.
        final MoreAccountManagerActivity account = Screens.open(MoreAccountManagerActivity.class, null);
        Screens.waitUntil(() -> Screens.texts(account).contains("邮箱: li@example.com"), 15000);
        assertTrue(Screens.texts(account).contains("阿丽"));

        ((CheckBox) account.findViewById(R.id.checkBox1)).setChecked(true);
        // Checking the box in code is enough to fire its listener and start the authorization
        // screen.
        Intent auth = shadowOf(account).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(1, auth.getIntExtra("FLAG_SNS", 0));

        account.findViewById(R.id.btn_next).performClick();
        // After log-out the caller sees result 56, memberEncode is gone from the session and
        // isLogin turns false.
        assertEquals(56, shadowOf(account).getResultCode());
        assertNull(CalrevexApp.session.get("memberEncode"));
        assertFalse(account.isLogin());
    }
}
