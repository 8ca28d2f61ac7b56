package com.calrevex.usercenter;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** Steps the user-centre tests share: a login in Shanghai through the login screen, the user centre once the member shows. */
public final class UserCenterScreens {
    /** The data-set member of these tests (stubdata-shop.xml): its own messages, cards and orders. */
    public static final String MOBILE = "13800005901";
    public static final String PASSWORD = "590159";
    public static final String NICKNAME = "中心小周";

    private UserCenterScreens() {
    }

    public static void login(String user, String password) {
        // The city is set before logging in, so the steps after it run in Shanghai (310000).
        CalrevexApp.session.put("city_code", "310000");
        Accounts.logIn(user, password);
    }

    /** The user centre of the logged-in member, once the server's member info shows. */
    public static UserCenterFragment userCentre(String nickname) {
        final UserCenterFragment uc = Screens.open(UserCenterFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterFragment.class));
        // A matching nickname means the member info has arrived; a wrong nickname times out after
        // 15 s.
        Screens.waitUntil(() -> nickname.equals(((TextView) uc.findViewById(R.id.more_account_manager_nickname)).getText().toString()), 15000);
        return uc;
    }
}
