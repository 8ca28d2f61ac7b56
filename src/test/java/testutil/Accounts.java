package testutil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.wala.LoginActivity;

/** Members for the tests: a fresh one registered through the app's HTTP client, and logging in through the app's login form. */
public final class Accounts {
    private Accounts() {
    }

    /**
     * Order matters: sendMobileCheck makes the server send code 1 for this mobile, which
     * mobileRegister must echo. Registering the same mobile again sends code 2 while this still
     * passes code 1.
     */
    public static void register(String mobile, String nickname, String password) throws Exception {
        call("login.unicomvac.sendMobileCheck", "mobile", mobile);
        call("login.unicomvac.mobileRegister", "mobile", mobile, "nickname", nickname, "password", password,
                "dynamicNumber", CheckCodes.nth(mobile, 1));
    }

    /** Logs the member in through the app's login form; returns the login screen once it has finished. */
    public static LoginActivity logIn(String account, String password) {
        final LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_username)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // Both must hold; 15 s leaves room for the login request over real HTTP.
        Screens.waitUntil(() -> login.isFinishing() && login.isLogin(), 15000);
        return login;
    }

    private static void call(String method, String... kv) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("method", "com.calrevex.mobile." + method);
        for (int i = 0; i < kv.length; i += 2) {
            // A repeated name keeps the last value; a "method" pair would replace the prefixed
            // one.
            p.put(kv[i], kv[i + 1]);
        }
        // The answer is ignored, so a failed call shows up only in a later step.
        CommHttpClientUtil.getInstance().makeHTTPRequest(null, CommHttpClientUtil.ParserParamsAPI2(p), null,
                new CommHttpClientUtil.OnResponseReceivedListener() {
                    public void onResponseReceived(InputStream is, int code) {
                    }
                }, 1);
    }
}
