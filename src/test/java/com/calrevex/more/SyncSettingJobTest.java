/*
 * Checks the two sync authorizations started from the sync settings screen and the separate
 * sign-in screen that returns a nick. No sign-in page is loaded. Instead, redirect() calls the web
 * view client's onPageStarted with the URL the page would redirect to. The token exchange goes to
 * OAuthRequest.serviceRoot, which is set before each test and cleared after it. Results are read
 * from the preferences the screens write and from the result intents of the finished screens.
 */
package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;
import unnamed.OAuthRequest;

/**
 * Sina / QQ sync switched on from the sync settings, and the Taobao sign-in. The sign-in page is
 * not rebuilt: the test plays its redirect to the app's redirect URI with a code, and the token
 * endpoint is the replacement server's stand-in (OAuthRequest.serviceRoot).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingJobTest {

    @Before
    public void pointSignInServicesAtTheServer() {
        // The static root is taken from the calrevex.baseUrl system property and is null when that
        // property is unset.
        OAuthRequest.serviceRoot = System.getProperty("calrevex.baseUrl");
    }

    @After
    public void restore() {
        // serviceRoot is static, so it is reset to keep later tests in the same JVM from
        // inheriting it.
        OAuthRequest.serviceRoot = null;
    }

    /** Plays the sign-in page's redirect to the given URL in the screen's web view. */
    private static void redirect(Activity screen, String url) {
        // The settle lets the screen set up its web view and client before the client is fetched.
        Screens.settle(300);
        WebView web = (WebView) screen.findViewById(R.id.authorize);
        // Calling onPageStarted directly with the redirect URL runs the client's handling as if
        // the page had navigated there.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    }

    /**
     * Clicks a sync button, follows it to the authorize screen, plays the redirect carrying the
     * code, and returns the screen once it is finishing, so its result can be inspected.
     */
    private static AuthorizeActivity authorize(SyncSettingActivity sync, int button, String code) {
        sync.findViewById(button).performClick();
        final AuthorizeActivity auth = (AuthorizeActivity) Screens.followNext(sync);
        redirect(auth, "http://m.film.example/?code=" + code);
        Screens.waitUntil(() -> auth.isFinishing(), 15000);
        return auth;
    }

    @Test
    public void sinaAndQqSyncAreAuthorized() {
        SyncSettingActivity sync = Screens.open(SyncSettingActivity.class, null);
        SharedPreferences prefs = sync.getSharedPreferences("Calrevex", 0);

        AuthorizeActivity sina = authorize(sync, R.id.sync_setting_sina, "sina-code-1");
        assertEquals(Activity.RESULT_OK, shadowOf(sina).getResultCode());
        assertTrue(prefs.getBoolean("sync_sina", false));
        // Keys ending in 1 belong to the sync_sina authorization and keys ending in 3 to sync_qq;
        // each stored token must carry its service's prefix.
        assertTrue(prefs.getString("AccessToken1", "").startsWith("sina-"));
        // The user id handed back in the result intent must equal the one saved in preferences.
        assertEquals(shadowOf(sina).getResultIntent().getStringExtra("USER_ID"), prefs.getString("AccessUserId1", null));

        // This code is followed by an extra state parameter, so reading the code must stop at the
        // '&'.
        AuthorizeActivity qq = authorize(sync, R.id.sync_setting_qq, "qq-code-1&state=x");
        assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
        assertTrue(prefs.getBoolean("sync_qq", false));
        assertTrue(prefs.getString("AccessToken3", "").startsWith("qq-"));
        // The saved open id must be exactly 12 characters long.
        assertEquals(12, prefs.getString("AccessOpenId3", "").length());
    }

    @Test
    public void taobaoSignInReturnsTheNick() throws Exception {
        final AuthorizeTaoBaoActivity taobao = Screens.open(AuthorizeTaoBaoActivity.class, null);
        // Taobao's answer: base64 parameters and their sign, base64(md5(parameters + app secret)).
        String params = Base64.encodeToString("visitor_id=88&nick=tbuser01".getBytes("UTF-8"), Base64.NO_WRAP);
        String sign = Base64.encodeToString(MessageDigest.getInstance("MD5")
                .digest((params + taobao.getString(R.string.taobao_app_secret)).getBytes("UTF-8")), Base64.NO_WRAP);
        // Both values are URL-encoded because base64 output can contain '+', '/' and '=', which
        // have meaning in a query string.
        redirect(taobao, "http://m.film.example/?top_parameters=" + URLEncoder.encode(params, "UTF-8")
                + "&top_sign=" + URLEncoder.encode(sign, "UTF-8"));
        // There is no wait here: the screen must finish within the redirect handling itself.
        assertTrue(taobao.isFinishing());
        assertEquals("tbuser01", shadowOf(taobao).getResultIntent().getStringExtra("USER_ID"));
        // The result marks this sign-in with 5 in FLAG_SNS; the default of 0 makes a missing extra
        // fail.
        assertEquals(5, shadowOf(taobao).getResultIntent().getIntExtra("FLAG_SNS", 0));
    }
}
