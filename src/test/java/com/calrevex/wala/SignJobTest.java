/*
 * Drives sign-up through LoginActivity's register link under Robolectric. openSign opens the login
 * screen, keeps it in the login field, follows to SignActivity, optionally ticks "another phone",
 * then picks non-member and goes next. fill types the mobile, requests a check code and waits for
 * the sent toast. It then supplies the code either by typing it or through a faked SMS_RECEIVED
 * broadcast built by receiveSms, and submits. Each test waits for the success, waiting or failure
 * layout, or for a toast; the first hands the sign-up result back to login by hand.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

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

    /**
     * Replaced by every openSign call; only registersAndLogsInTheNewMember uses it, to deliver the
     * sign-up result.
     */
    private LoginActivity login;

    private SignActivity openSign() {
        return openSign(false);
    }

    /** Opens the sign-up as a non-member; with anotherPhone the "another phone" box is ticked first. */
    private SignActivity openSign(boolean anotherPhone) {
        login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_register).performClick();
        SignActivity sign = (SignActivity) Screens.followNext(login);
        // Lets the sign-up screen settle before its controls are clicked.
        Screens.settle(500);
        if (anotherPhone) {
            sign.findViewById(R.id.is_not_selfe).performClick();
        }
        // Non-member must be chosen before next, or the form fields filled by fill are not the
        // ones shown.
        sign.findViewById(R.id.sign_nomember).performClick();
        sign.findViewById(R.id.next_btn).performClick();
        return sign;
    }

    /** Asks for a check code, fills the form and signs up; returns the code the server sent. */
    private static void fill(SignActivity sign, String mobile, String code, String nickname, String password) {
        ((EditText) sign.findViewById(R.id.edt_mobile_number_input)).setText(mobile);
        sign.findViewById(R.id.btnGetKey).performClick();
        // A check code exists only once the server has sent it, so both the SMS path and the typed
        // path wait for this toast.
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        if (code == null) {
            // the code arrives by SMS from the service number and fills the field; another sender's is ignored
            receiveSms("10086", "验证码 123456");
            receiveSms("1065502182225", "您的验证码为" + CheckCodes.nth(mobile, 1) + "，请在页面中输入");
            // The field must hold only the second message's code, which proves the 10086 message
            // left it untouched.
            assertEquals(CheckCodes.nth(mobile, 1), ((EditText) sign.findViewById(R.id.edt_dkey_number_input)).getText().toString());
        } else {
            ((EditText) sign.findViewById(R.id.edt_dkey_number_input)).setText(code);
        }
        ((EditText) sign.findViewById(R.id.sign_nickname)).setText(nickname);
        ((EditText) sign.findViewById(R.id.sign_password)).setText(password);
        ((CheckBox) sign.findViewById(R.id.read_pact)).setChecked(true);
        // The pact box is ticked before submitting, since sign-up depends on it.
        sign.findViewById(R.id.sign_up_btn).performClick();
    }

    /** Android's SMS_RECEIVED broadcast of one GSM message (UCS-2 text) from the given number. */
    private static void receiveSms(String sender, String body) {
        // Builds a 3GPP SMS-DELIVER PDU byte by byte; ByteArrayOutputStream.write(int) keeps only
        // the low eight bits of each value.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The originating-address length counts digits, not bytes: 5 for "10086".
        pdu.write(sender.length());
        // Type of address: unknown number type, ISDN telephone numbering plan, as in 3GPP TS
        // 23.040.
        pdu.write(0x81);
        // Digits are packed two per byte, so an odd count is padded with F: "10086" becomes
        // "10086F".
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is nibble-swapped: "10","08","6F" give bytes 0x01, 0x80, 0xF6.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        // Fills the seven-byte service-centre timestamp that SMS-DELIVER carries before the user
        // data.
        pdu.write(new byte[] {0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user-data length counts octets: "验证码 123456" is 10 characters, so 20
        // bytes, and a body over 127 characters would not fit this one byte.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent sms = new Intent(SMSListener.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        // "3gpp" tells the platform's SMS parsing to read the PDU as GSM rather than CDMA.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Gives the receiver time to run and fill the code field before the caller asserts.
        Screens.settle(100);
    }

    @Test
    public void registersAndLogsInTheNewMember() {
        final SignActivity sign = openSign();
        fill(sign, "13912340001", null, "注册小张", "pass1234");
        // The result code is set when the server accepts the sign-up, before the success layout's
        // button is pressed.
        Screens.waitUntil(() -> shadowOf(sign).getResultCode() == SignActivity.SIGN_SUCCESS_CODE, 15000);
        assertTrue(sign.findViewById(R.id.successll).isShown());
        Intent data = shadowOf(sign).getResultIntent();
        assertEquals("13912340001", data.getStringExtra(SignActivity.EMAIL));

        sign.findViewById(R.id.sure_btn).performClick();
        assertTrue(sign.isFinishing());
        // Robolectric does not route results between activities, so the sign-up's result is
        // delivered to login by hand, which then logs the new member in.
        shadowOf(login).receiveResult(sign.getIntent(), SignActivity.SIGN_SUCCESS_CODE, data);
        Screens.waitUntil(() -> login.isFinishing(), 15000);
        assertEquals(10, shadowOf(login).getResultCode());
        assertEquals("注册小张", CalrevexApp.session.get("nickName"));
        assertEquals("13912340001", CalrevexApp.session.get("mobile"));
    }

    /** A non-member signs up a Unicom number for another phone: the confirm step's button ends the sign-up. */
    @Test
    public void signsUpUnicomNumberForAnotherPhone() {
        final SignActivity sign = openSign(true);
        // This path types the first code sent instead of receiving it by SMS.
        fill(sign, "13012340004", CheckCodes.nth("13012340004", 1), "联通新人", "pass1234");
        // For another phone's number the waiting layout appears in place of the success layout.
        Screens.waitUntil(() -> sign.findViewById(R.id.waitll).isShown(), 15000);

        sign.findViewById(R.id.succes_next_btn).performClick();
        assertTrue(sign.isFinishing());
        // Pressing the waiting layout's button finishes with the same success code and mobile as
        // the normal path.
        assertEquals(SignActivity.SIGN_SUCCESS_CODE, shadowOf(sign).getResultCode());
        assertEquals("13012340004", shadowOf(sign).getResultIntent().getStringExtra(SignActivity.EMAIL));
    }

    @Test
    public void takenNicknameIsRefused() {
        final SignActivity sign = openSign();
        fill(sign, "13912340002", null, "阿丽", "pass1234");
        // 阿丽 is expected to be in use already, so the server's refusal toast is awaited.
        Screens.waitUntil(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void wrongCheckCodeIsRefused() {
        final SignActivity second = openSign();
        // Same rule as the reset test: 111111 if the sent code is 000000, otherwise 000000, so the
        // code is always wrong.
        fill(second, "13912340003", "000000".equals(CheckCodes.nth("13912340003", 1)) ? "111111" : "000000", "新用户甲", "pass1234");
        Screens.waitUntil(() -> second.findViewById(R.id.failll).isShown(), 15000);
        // 0 is Activity.RESULT_CANCELED: a refused sign-up leaves no result.
        assertEquals(0, shadowOf(second).getResultCode());
    }
}
