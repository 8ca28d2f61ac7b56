package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;

import testutil.Screens;

/** My account from the user centre: the account tab, the tickets tab, and the VIP tab asking for a pay password first. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest {
    @Test
    public void showsTheAccountTabs() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        final UsercenterMyaccount account = (UsercenterMyaccount) Screens.tap(uc, R.id.usercenter_myaccount_RL);
        assertTrue(Screens.texts(account).containsAll(Arrays.asList("我的账户", "我的票券", "贵宾卡激活")));
        Screens.waitUntil(() -> ("昵称：" + UserCenterScreens.NICKNAME).equals(text(account, R.id.account_info_nickname)), 15000);
        assertEquals("手机：" + UserCenterScreens.MOBILE, text(account, R.id.account_info_mobile));

        TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1);
        Screens.waitUntil(() -> Screens.texts(account).contains("C590001"), 15000);

        // the member has no complete account (no email, no real name): the VIP tab is refused
        tabs.setCurrentTab(2);
        Screens.settle(200);
        assertEquals(0, tabs.getCurrentTab());
        Screens.answer(account.getString(R.string.confirm));
        assertTrue(Screens.followNext(account) instanceof PayPwSettingActivity);
    }

    /** A view of the current tab: the tab's activity has its own window, which the host's findViewById does not search. */
    static String text(Activity a, int id) {
        View v = ((TabHost) a.findViewById(R.id.tabHost)).getCurrentView().findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
