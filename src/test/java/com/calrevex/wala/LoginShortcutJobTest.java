/*
 * Drives a phone registration end to end under Robolectric, then checks that the wallet login
 * finds the new member. Wallet userid, authcode and appid go into the "Calrevex" preferences
 * before the login screen opens. The quick-link screen's pager form is filled and submitted, and
 * its second page leads back to LoginActivity. The same preferences are then switched to the
 * wallet login type and AutoLogin runs, its callback result handed to the test thread in an
 * AtomicReference. Order matters: the wallet values are stored before registration, and the login
 * type is set before AutoLogin starts.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.view.Workspace;

import testutil.Screens;
import unnamed.AutoLogin;

/**
 * Quick registration by phone for an Alipay-wallet user (the wallet's userid and authcode saved as
 * its launch leaves them), from the login screen's quick link; the wallet login then finds the member.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginShortcutJobTest {
    @Test
    public void registersByPhoneAndTheWalletLoginFindsTheMember() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0);
        // commit() writes synchronously, so the values are in place before LoginActivity is opened
        // on the next line.
        prefs.edit().putString(Constant.ALIPAY_WALLET_USERID, "2088000000000021")
                .putString(Constant.ALIPAY_WALLET_AUTHCODE, "wallet-auth-21").putString(Constant.ALIPAY_WALLET_APPID, "app-1").commit();
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_quick).performClick();
        final LoginShortcutActivity quick = (LoginShortcutActivity) Screens.followNext(login);
        final Workspace pages = (Workspace) quick.findViewById(R.id.pager);
        ((EditText) pages.findViewById(R.id.sign_quick_mobile)).setText("13912340021");
        ((EditText) pages.findViewById(R.id.sign_quick_pwd)).setText("quick123");
        pages.findViewById(R.id.sign_quick_submit).performClick();
        // The pager moves to screen 1 only after the registration reply arrives; waitUntil polls
        // for up to 15000 ms.
        Screens.waitUntil(() -> pages.getCurrentScreen() == 1, 15000);
        pages.findViewById(R.id.sign_quick_login).performClick();
        // The quick screen's login button must start LoginActivity as its next activity.
        assertTrue(Screens.followNext(quick) instanceof LoginActivity);

        prefs.edit().putInt(SharedPrefrence.LOGINTYPE, SharedPrefrence.AUTH_ALIPAY_WALLET).commit();
        // Null means no answer yet; the callback may run off the test thread, so the
        // AtomicReference makes its value visible to the polling test.
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        new AutoLogin(quick, new AutoLogin.LoginCallback() {
            public void onLoginFinished(boolean success) {
                result.set(success);
            }
        }).run();
        Screens.waitUntil(() -> result.get() != null, 15000);
        assertTrue(result.get());
        // The session must carry the mobile used at registration, proving the wallet login matched
        // that member.
        assertEquals("13912340021", CalrevexApp.session.get("mobile"));
    }
}
