/*
 * Each test registers a new member and logs them in through openAs, then opens
 * BindingMobileActivity with a "nickname" extra, as the user centre does. The test enters a new
 * mobile number, requests a check code with btnGetKey and confirms with confirm_binding_btn. It
 * reads the outcome from the latest toast or AlertDialog, and CheckCodes.nth supplies the code
 * sent to a number. titleWhileTheServerFails adds an interceptor to the shared HTTP client that
 * turns every answer into 503 and removes it afterwards. Each test uses its own pair of numbers,
 * so registrations do not collide.
 */
package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;

import testutil.Accounts;
import testutil.CheckCodes;
import testutil.Screens;

/** Bind a new mobile number with its check code (opened as the user centre opens it, with the nickname); the member then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class BindingMobileJobTest {

    /** Logs in through the login screen and waits until it closes. */
    @Test
    public void bindsTheMobileAfterItsCheckCode() throws Exception {
        // Member 41 binds number 42, which no member has.
        final BindingMobileActivity bind = openAs("13912340041", "绑定小陈");
        ((EditText) bind.findViewById(R.id.edt_mobile_number_input)).setText("13912340042");
        bind.findViewById(R.id.btnGetKey).performClick();
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText(CheckCodes.nth("13912340042", 1));
        // Confirms with the first code sent to the new number.
        bind.findViewById(R.id.confirm_binding_btn).performClick();
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "绑定成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000);
        // Accepting the success dialog closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertTrue(bind.isFinishing());
        // The last broadcast asks account screens to refresh.
        assertEquals("account_info_refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());

        // The new number and the member's old password now log in, and the login screen ends with
        // result code 10.
        assertEquals(10, shadowOf(Accounts.logIn("13912340042", "bindpass1")).getResultCode());
    }

    /** When the server fails a request, the screen says so, and not what the request before it answered. */
    @Test
    public void aFailedRequestShowsTheNetworkErrorNotTheAnswerBeforeIt() throws Exception {
        BindingMobileActivity bind = openAs("13912340051", "绑定小林");
        ((EditText) bind.findViewById(R.id.edt_mobile_number_input)).setText("13912340052");
        bind.findViewById(R.id.btnGetKey).performClick();
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText(CheckCodes.nth("13912340052", 1));
        // While the server fails, the confirm shows the network-error title and not the earlier
        // toast. The screen stays open.
        assertEquals(bind.getString(R.string.network_error_title), titleWhileTheServerFails(bind, R.id.confirm_binding_btn));
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText("000000");
        // A wrong code with the server back gets the server's wrong-code message.
        bind.findViewById(R.id.confirm_binding_btn).performClick();
        Screens.waitUntil(() -> "验证码错误".equals(message(ShadowAlertDialog.getLatestAlertDialog())), 15000);
        // 61 s of idle time outlasts the resend countdown, so btnGetKey works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend countdown
        // Requesting a code while the server fails also reports the network error.
        assertEquals(bind.getString(R.string.network_error_title), titleWhileTheServerFails(bind, R.id.btnGetKey));
    }

    /** Back closes the progress and then the screen before the server answers: the answer shows no dialog. */
    @Test
    public void anAnswerAfterTheScreenIsLeftShowsNoDialog() throws Exception {
        BindingMobileActivity code = openAs("13912340061", "绑定小周");
        ((EditText) code.findViewById(R.id.edt_mobile_number_input)).setText("13912340061"); // registered: an error answer
        code.findViewById(R.id.btnGetKey).performClick();
        // Back is pressed while the code request is still out.
        code.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // A second screen for the same logged-in member. open skips registering again.
        BindingMobileActivity bind = open("绑定小周");
        ((EditText) bind.findViewById(R.id.edt_mobile_number_input)).setText("13912340062");
        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText("000000");
        bind.findViewById(R.id.confirm_binding_btn).performClick();
        // Closes the progress dialog, then back closes the screen, before the server answers.
        ShadowDialog.getLatestDialog().dismiss();
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AtomicBoolean answered = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker is set only after
        // tasks queued on it earlier have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true)); // after both requests
        Screens.waitUntil(answered::get, 15000);
        // Lets results posted to the main thread run before dialogs are checked.
        Screens.settle(100);
        // Every alert dialog shown so far must be closed. The message is kept in the failure text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                assertFalse(message(d), d.isShowing());
            }
        }
    }

    /**
     * Registers with a fixed password and logs in, so the bind screen has a member.
     */
    private static BindingMobileActivity openAs(String mobile, String nickname) throws Exception {
        Accounts.register(mobile, nickname, "bindpass1");
        Accounts.logIn(mobile, "bindpass1");
        return open(nickname);
    }

    private static BindingMobileActivity open(String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingMobileActivity.class);
        intent.putExtra("nickname", nickname);
        return Screens.open(BindingMobileActivity.class, intent);
    }

    private static String message(Dialog d) {
        // Handles null for the waits. String.valueOf turns a dialog without a message into "null".
        return d == null ? null : String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** Taps the button while the server answers every request with 503; returns the title of the dialog shown. */
    private static String titleWhileTheServerFails(BindingMobileActivity bind, int button) throws Exception {
        // The HTTP client is private in the CommHttpClientUtil singleton, so it is reached by
        // reflection.
        Field field = CommHttpClientUtil.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        DefaultHttpClient client = (DefaultHttpClient) field.get(CommHttpClientUtil.getInstance());
        // Rewrites each response's status to 503 after the server has answered.
        HttpResponseInterceptor unavailable = (response, context) -> response.setStatusCode(503);
        // Remembered so the wait needs a dialog that appears after the tap.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        client.addResponseInterceptor(unavailable);
        try {
            bind.findViewById(button).performClick();
            // Skips the request's ProgressDialog and waits for the answer dialog.
            Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 15000);
        } finally {
            // Removed in finally, by the interceptor's class, so later requests reach the server
            // normally even if the wait fails.
            client.removeResponseInterceptorByClass(unavailable.getClass());
        }
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
