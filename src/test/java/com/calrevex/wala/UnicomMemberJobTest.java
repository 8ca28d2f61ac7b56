package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/**
 * Become a Unicom VIP member from the user centre: the packages come from the server, and the
 * chosen one is ordered by the SMS the screen prepares (its text the package id, to the package's number).
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomMemberJobTest {
    @Test
    public void ordersTheChosenPackageBySms() throws Exception {
        UnicomMemberActivity vip = openForNewMember("18612340031", "联通小赵", "vippass1");
        LinearLayout packages = (LinearLayout) vip.findViewById(R.id.couponll);
        assertTrue(Screens.texts(vip).contains("购票9折"));

        packages.getChildAt(0).findViewById(R.id.mainCoupon).performClick();
        vip.findViewById(R.id.next_btn).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        vip.findViewById(R.id.succes_next_btn).performClick();
        Intent sms = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10655000001", sms.getDataString());
        assertEquals("1", sms.getStringExtra("sms_body"));
        assertTrue(vip.isFinishing());
    }

    /** A package picked, then "not a member", then "member" again: the same package can be picked and the upgrade goes on. */
    @Test
    public void packageChosenBeforeNotAMemberCanBeChosenAgain() throws Exception {
        UnicomMemberActivity vip = openForNewMember("18612340032", "联通小钱", "vippass2");
        LinearLayout packages = (LinearLayout) vip.findViewById(R.id.couponll);

        packages.getChildAt(0).findViewById(R.id.mainCoupon).performClick();
        vip.findViewById(R.id.sign_nomember).performClick();
        vip.findViewById(R.id.sign_member).performClick();
        packages.getChildAt(0).findViewById(R.id.mainCoupon).performClick();
        vip.findViewById(R.id.next_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否选择本机号码", shadowOf(choice).getTitle().toString());
    }

    /** Registers a member, logs in through the login form and opens the Unicom member screen from the user centre once its two packages are listed. */
    private static UnicomMemberActivity openForNewMember(String mobile, String nickname, String password) throws Exception {
        Accounts.register(mobile, nickname, password);
        Accounts.logIn(mobile, password);
        UserCenterFragment center = Screens.open(UserCenterFragment.class, null);
        center.findViewById(R.id.usercenter_unicom_RL).performClick();
        final UnicomMemberActivity vip = (UnicomMemberActivity) Screens.followNext(center);
        Screens.waitUntil(() -> ((LinearLayout) vip.findViewById(R.id.couponll)).getChildCount() == 2, 15000);
        return vip;
    }
}
