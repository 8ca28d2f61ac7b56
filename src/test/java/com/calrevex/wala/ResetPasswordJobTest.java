package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;

import testutil.CheckCodes;
import testutil.Screens;

/** Reset a password from the login screen's "forgot" link: mobile, check code, new password; the member then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest {

    /** A fresh member of its own, registered through the app's HTTP client with the first check code. */
    private static void register(String mobile, String nickname, String password) throws Exception {
        call("login.unicomvac.sendMobileCheck", "mobile", mobile);
        call("login.unicomvac.mobileRegister", "mobile", mobile, "nickname", nickname, "password", password,
                "dynamicNumber", CheckCodes.nth(mobile, 1));
    }

    private static void call(String method, String... kv) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("method", "com.calrevex.mobile." + method);
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        CommHttpClientUtil.getInstance().makeHTTPRequest(null, CommHttpClientUtil.ParserParamsAPI2(p), null,
                new CommHttpClientUtil.OnResponseReceivedListener() {
                    public void onResponseReceived(InputStream is, int code) {
                    }
                }, 1);
    }

    private static void text(android.view.View screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void resetsThePasswordAndLogsInWithIt() throws Exception {
        String mobile = "13912340011";
        register(mobile, "改密小李", "oldpass1");
        final LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_forget).performClick();
        final ResetPasswordActivity reset = (ResetPasswordActivity) Screens.followNext(login);
        final com.calrevex.view.Workspace pages = (com.calrevex.view.Workspace) reset.findViewById(R.id.pager);

        text(pages, R.id.reset_mobile, mobile);
        pages.findViewById(R.id.reset_mobile_confirm).performClick();
        Screens.waitUntil(() -> pages.getCurrentScreen() == 1, 15000);

        // A wrong code is refused with the server's message; the code sent still works after it.
        String sent = CheckCodes.nth(mobile, 2);
        text(pages, R.id.reset_code, "000000".equals(sent) ? "111111" : "000000");
        text(pages, R.id.reset_password, "newpass2");
        text(pages, R.id.reset_password_2, "newpass2");
        pages.findViewById(R.id.reset_password_confirm).performClick();
        Screens.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(1, pages.getCurrentScreen());

        text(pages, R.id.reset_code, sent);
        pages.findViewById(R.id.reset_password_confirm).performClick();
        Screens.waitUntil(() -> pages.getCurrentScreen() == 2, 15000);
        pages.findViewById(R.id.reset_success_confirm).performClick();

        text(login.getWindow().getDecorView(), R.id.login_username, mobile);
        text(login.getWindow().getDecorView(), R.id.login_password, "newpass2");
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> login.isFinishing(), 15000);
        assertEquals(10, shadowOf(login).getResultCode());
    }
}
