package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;

import testutil.CheckCodes;
import testutil.Screens;

/** My account from the user centre: the account tab (binding a mobile there), the tickets tab, and the VIP tab asking for a pay password first. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest {
    @Test
    public void showsTheAccountTabs() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        final UsercenterMyaccount account = (UsercenterMyaccount) Screens.tap(uc, R.id.usercenter_myaccount_RL);
        assertTrue(Screens.texts(account).containsAll(Arrays.asList("我的账户", "我的票券", "贵宾卡激活")));
        // The account tab fills in from the server, so this waits for the nickname before reading
        // the mobile.
        Screens.waitUntil(() -> ("昵称：" + UserCenterScreens.NICKNAME).equals(text(account, R.id.account_info_nickname)), 15000);
        assertEquals("手机：" + UserCenterScreens.MOBILE, text(account, R.id.account_info_mobile));

        TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1);
        // The tickets tab loads separately, so this waits until the member's data shows there.
        Screens.waitUntil(() -> Screens.texts(account).contains("C590001"), 15000);

        // the member has no complete account (no email, no real name): the VIP tab is refused
        tabs.setCurrentTab(2);
        Screens.settle(200);
        // The refusal puts the host back on the first tab instead of keeping the VIP one.
        assertEquals(0, tabs.getCurrentTab());
        // Confirming the refusal leads to setting a pay password.
        Screens.answer(account.getString(R.string.confirm));
        assertTrue(Screens.followNext(account) instanceof PayPwSettingActivity);
    }

    @Test
    public void bindsAMobileFromTheAccountTab() {
        // a Sina member has no mobile; the start logs it in from its saved login
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0).edit().putInt(SharedPrefrence.LOGINTYPE, 1)
                .putString(SharedPrefrence.LOGINUSERNAME, "s-5990").putString(SharedPrefrence.LOGINNICKNAME, "微博小林").commit();
        // Opening the home screen runs the start's login; memberEncode is set once it finishes.
        Screens.open(HotMovieFragment.class, null);
        Screens.waitUntil(() -> CalrevexApp.session.get("memberEncode") != null, 15000);
        // The user-centre steps run in Shanghai (310000), as UserCenterScreens.login sets before
        // its own login.
        CalrevexApp.session.put("city_code", "310000");
        final UsercenterMyaccount account = (UsercenterMyaccount) Screens.tap(UserCenterScreens.userCentre("微博小林"), R.id.usercenter_myaccount_RL);
        // The bind entry appears only for a member without a mobile, and only after the tab has
        // loaded.
        Screens.waitUntil(() -> view(account, R.id.account_info_bind_mobile).isShown(), 15000);
        view(account, R.id.account_info_bind_mobile).performClick();
        BindingMobileActivity bind = (BindingMobileActivity) Screens.followNext(account);
        ((EditText) bind.findViewById(R.id.edt_mobile_number_input)).setText("13912340052");
        bind.findViewById(R.id.btnGetKey).performClick();
        Screens.waitUntil(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()), 15000);
        ((EditText) bind.findViewById(R.id.edt_dkey_number_input)).setText(CheckCodes.nth("13912340052", 1));
        bind.findViewById(R.id.confirm_binding_btn).performClick();
        Screens.waitUntil(() -> PayScreens.alert("绑定成功") != null, 15000);
        Screens.answer("确定");
        // After the alert is answered, the account tab refreshes to show the newly bound mobile.
        Screens.waitUntil(() -> "手机：13912340052".equals(text(account, R.id.account_info_mobile)), 15000);
    }

    /**
     * This searches only the current tab's view, so it returns null for a view on another tab.
     */
    static View view(Activity a, int id) {
        return ((TabHost) a.findViewById(R.id.tabHost)).getCurrentView().findViewById(id);
    }

    /** A view of the current tab: the tab's activity has its own window, which the host's findViewById does not search. */
    static String text(Activity a, int id) {
        View v = view(a, id);
        // A missing view reads as "", so waitUntil keeps polling instead of throwing before the
        // tab is up.
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
