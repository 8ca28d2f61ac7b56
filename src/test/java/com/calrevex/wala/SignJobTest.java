package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;

import testutil.CheckCodes;
import testutil.Screens;

/** Register with a mobile number and its check code from the login screen's register link; the new member is logged in. */
@RunWith(RobolectricTestRunner.class)
public class SignJobTest {

    private LoginActivity login;

    private SignActivity openSign() {
        login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_register).performClick();
        SignActivity sign = (SignActivity) Screens.followNext(login);
        Screens.settle(500);
        sign.findViewById(R.id.sign_nomember).performClick();
        sign.findViewById(R.id.next_btn).performClick();
        return sign;
    }

    /** Asks for a check code, fills the form and signs up; returns the code the server sent. */
    private static void fill(SignActivity sign, String mobile, String code, String nickname, String password) {
        ((EditText) sign.findViewById(R.id.edt_mobile_number_input)).setText(mobile);
        sign.findViewById(R.id.btnGetKey).performClick();
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) sign.findViewById(R.id.edt_dkey_number_input)).setText(code == null ? CheckCodes.nth(mobile, 1) : code);
        ((EditText) sign.findViewById(R.id.sign_nickname)).setText(nickname);
        ((EditText) sign.findViewById(R.id.sign_password)).setText(password);
        ((CheckBox) sign.findViewById(R.id.read_pact)).setChecked(true);
        sign.findViewById(R.id.sign_up_btn).performClick();
    }

    @Test
    public void registersAndLogsInTheNewMember() {
        final SignActivity sign = openSign();
        fill(sign, "13912340001", null, "注册小张", "pass1234");
        Screens.waitUntil(() -> shadowOf(sign).getResultCode() == SignActivity.SIGN_SUCCESS_CODE, 15000);
        assertTrue(sign.findViewById(R.id.successll).isShown());
        Intent data = shadowOf(sign).getResultIntent();
        assertEquals("13912340001", data.getStringExtra(SignActivity.EMAIL));

        sign.findViewById(R.id.sure_btn).performClick();
        assertTrue(sign.isFinishing());
        shadowOf(login).receiveResult(sign.getIntent(), SignActivity.SIGN_SUCCESS_CODE, data);
        Screens.waitUntil(() -> login.isFinishing(), 15000);
        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("注册小张", CalrevexApp.session.get("nickName"));
        assertEquals("13912340001", CalrevexApp.session.get("mobile"));
    }

    @Test
    public void takenNicknameIsRefused() {
        final SignActivity sign = openSign();
        fill(sign, "13912340002", null, "阿丽", "pass1234");
        Screens.waitUntil(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void wrongCheckCodeIsRefused() {
        final SignActivity second = openSign();
        fill(second, "13912340003", "000000".equals(CheckCodes.nth("13912340003", 1)) ? "111111" : "000000", "新用户甲", "pass1234");
        Screens.waitUntil(() -> second.findViewById(R.id.failll).isShown(), 15000);
        assertEquals(0, shadowOf(second).getResultCode());
    }
}
