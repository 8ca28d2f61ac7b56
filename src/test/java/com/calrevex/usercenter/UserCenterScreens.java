package com.calrevex.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.CalrevexApp;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;

import testutil.Screens;

/** Steps the user-centre tests share: a login through the login screen, the user centre once the member shows, a tap. */
public final class UserCenterScreens {
    /** The data-set member of these tests (stubdata-shop.xml): its own messages, cards and orders. */
    public static final String MOBILE = "13800005901";
    public static final String PASSWORD = "590159";
    public static final String NICKNAME = "中心小周";

    private UserCenterScreens() {
    }

    public static void login(String user, String password) {
        CalrevexApp.session.put("city_code", "310000");
        CalrevexApp.session.put("user_state", 0);
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> Integer.valueOf(1).equals(CalrevexApp.session.get("user_state")), 15000);
    }

    /** The user centre of the logged-in member, once the server's member info shows. */
    public static UserCenterFragment userCentre(String nickname) {
        final UserCenterFragment uc = Screens.open(UserCenterFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterFragment.class));
        Screens.waitUntil(() -> nickname.equals(((TextView) uc.findViewById(R.id.more_account_manager_nickname)).getText().toString()), 15000);
        return uc;
    }

    /** Taps a view of the screen and opens what it started. */
    public static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        Screens.settle(100);
        return Screens.followNext(on);
    }

    /** Answers the latest dialog with the button that reads the given text. */
    public static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.equals(b.getText().toString())) {
                b.performClick();
                Screens.settle(100);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
