/*
 * Builds the common parameter map that each service task starts from: a fixed key, a
 * StringUtils.md5 digest of the key followed by a secret, the session's memberEncode when it is
 * not blank, and two version fields.
 */
package unnamed;

import com.calrevex.CalrevexApp;
import com.calrevex.util.StringUtils;

import java.util.HashMap;

public abstract class BaseApi {
    /**
     * 获得基本参数
     */
    HashMap<String, String> buildParams() {
        HashMap<String, Object> session = CalrevexApp.getSession();
        HashMap<String, String> mParams = new HashMap<String, String>();
        String key = "YOUR_API_KEY";
        mParams.put("key",key);
        String encryptCode = StringUtils.md5(key + "YOUR_API_SECRET");
        mParams.put("encryptCode", encryptCode);
        if (StringUtils.isNotBlank((String) session.get("memberEncode"))) {
            mParams.put("memberEncode", (String) session.get("memberEncode"));
        }
        mParams.put("version", "1.0");
        mParams.put("appVersion", (String) session.get("version"));
        return mParams;
    }
}
