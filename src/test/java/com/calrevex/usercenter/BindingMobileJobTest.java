package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.CheckCodes;
import testutil.Screens;

/** Bind a new mobile number with its check code (opened as the user centre opens it, with the nickname); the member then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class BindingMobileJobTest {

    /** Logs in through the login screen and waits until it closes. */
    @Test
    public void bindsTheMobileAfterItsCheckCode() throws Exception {
        // Registers with 13912340041. 13912340042 is the number to bind.
        Accounts.register("13912340041", "绑定小陈", "bindpass1");
        Accounts.logIn("13912340041", "bindpass1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingMobileActivity.class);
        intent.putExtra("nickname", "绑定小陈");
        final BindingMobileActivity bind = Screens.open(BindingMobileActivity.class, intent);
        ((EditText) bind.findViewById(R.id.edt_mobile_number_input)).setText("13912340042");
        bind.findViewById(R.id.btnGetKey).performClick();
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText(CheckCodes.nth("13912340042", 1));
        bind.findViewById(R.id.confirm_binding_btn).performClick();
        // Null check first, because no alert exists until the server answers.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "绑定成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the finish run before the check.
        Screens.settle(100);
        assertTrue(bind.isFinishing());
        // The refresh notice must be the last broadcast sent.
        assertEquals("account_info_refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

        // The bound number logs in with the old password, and the login screen returns result code
        // 10.
        assertEquals(10, shadowOf(Accounts.logIn("13912340042", "bindpass1")).getResultCode());
    }
}
