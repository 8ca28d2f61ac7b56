package testutil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.calrevex.util.CommHttpClientUtil;

/** A fresh member of a test's own, registered through the app's HTTP client with the first check code sent to its mobile. */
public final class Accounts {
    private Accounts() {
    }

    public static void register(String mobile, String nickname, String password) throws Exception {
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
}
