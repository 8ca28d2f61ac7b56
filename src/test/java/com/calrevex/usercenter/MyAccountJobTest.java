package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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

/** My account from the user centre: its tabs, the VIP tab asking for a pay password first, the account tab. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest {
    @Test
    public void showsTheAccountTabs() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        UsercenterMyaccount account = (UsercenterMyaccount) UserCenterScreens.tap(uc, R.id.usercenter_myaccount_RL);
        assertTrue(Screens.texts(account).containsAll(Arrays.asList("我的账户", "我的票券", "贵宾卡激活")));

        // the member has no complete account (no email, no real name): the VIP tab is refused
        TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
        tabs.setCurrentTab(2);
        Screens.settle(200);
        assertEquals(0, tabs.getCurrentTab());
        UserCenterScreens.answer(account.getString(R.string.confirm));
        assertTrue(Screens.followNext(account) instanceof PayPwSettingActivity);

        // the account tab (Robolectric does not run the tab activities inside the TabHost: opened as the tab opens it)
        final MyAccountTabAccountInfo info = Screens.open(MyAccountTabAccountInfo.class, new Intent(account, MyAccountTabAccountInfo.class));
        Screens.waitUntil(() -> ("昵称：" + UserCenterScreens.NICKNAME).equals(text(info, R.id.account_info_nickname)), 15000);
        assertEquals("手机：" + UserCenterScreens.MOBILE, text(info, R.id.account_info_mobile));
        assertEquals(View.GONE, info.findViewById(R.id.account_info_bind_mobile).getVisibility());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
