/*
 * Walks the password-reset pager from the login screen's forgot link. Page 0 takes the mobile,
 * page 1 the code and the new password twice, and page 2 confirms success. Each step waits on the
 * pager's current screen, so the server reply has arrived before the next click. The test then
 * logs in with the new password on the LoginActivity that stayed open behind the reset screen.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.CheckCodes;
import testutil.Screens;

/** Reset a password from the login screen's "forgot" link: mobile, check code, new password; the member then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    private static void text(android.view.View screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void resetsThePasswordAndLogsInWithIt() throws Exception {
        String mobile = "13912340011";
        // The account must exist with the old password before a reset can be asked for.
        Accounts.register(mobile, "改密小李", "oldpass1");
        final LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_forget).performClick();
        final ResetPasswordActivity reset = (ResetPasswordActivity) Screens.followNext(login);
        final com.calrevex.view.Workspace pages = (com.calrevex.view.Workspace) reset.findViewById(R.id.pager);

        text(pages, R.id.reset_mobile, mobile);
        pages.findViewById(R.id.reset_mobile_confirm).performClick();
        Screens.waitUntil(() -> pages.getCurrentScreen() == 1, 15000);

        // A wrong code is refused with the server's message; the code sent still works after it.
        String sent = CheckCodes.nth(mobile, 2);
        // Picks a six-digit code that differs from the one sent: 111111 if the sent code is
        // 000000, otherwise 000000.
        text(pages, R.id.reset_code, "000000".equals(sent) ? "111111" : "000000");
        text(pages, R.id.reset_password, "newpass2");
        text(pages, R.id.reset_password_2, "newpass2");
        pages.findViewById(R.id.reset_password_confirm).performClick();
        Screens.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // After the refusal the pager stays on screen 1, so the same fields can be refilled with
        // the right code.
        assertEquals(1, pages.getCurrentScreen());

        text(pages, R.id.reset_code, sent);
        pages.findViewById(R.id.reset_password_confirm).performClick();
        Screens.waitUntil(() -> pages.getCurrentScreen() == 2, 15000);
        pages.findViewById(R.id.reset_success_confirm).performClick();

        // Login is still alive behind the finished reset screen, so its fields are reached through
        // its window's decor view.
        text(login.getWindow().getDecorView(), R.id.login_username, mobile);
        text(login.getWindow().getDecorView(), R.id.login_password, "newpass2");
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> login.isFinishing(), 15000);
        // 10 is the result code a successful login leaves on LoginActivity, the same value the
        // sign-up test checks.
        assertEquals(10, shadowOf(login).getResultCode());
    }
}
