package com.calrevex.movie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.HotMovie;

import testutil.Screens;

/** Steps the movie tests share: the detail screen as the hot-movie list opens it, a login, a dialog answer. */
public final class MovieScreens {
    private MovieScreens() {
    }

    /** The detail of a movie of Shanghai, opened from its hot-movie item; waits until the given text shows. */
    public static MovieDetailActivity detail(String movieId, String movieName, String shown) {
        CalrevexApp.session.put("city_code", "310000");
        HotMovie hot = new HotMovie();
        hot.movieId = movieId;
        hot.movieName = movieName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("movieModel", hot);
        final MovieDetailActivity detail = Screens.open(MovieDetailActivity.class, intent);
        Screens.waitUntil(() -> Screens.texts(detail).contains(shown), 15000);
        return detail;
    }

    /** Taps a view of the screen and opens what it started. */
    public static Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        Screens.settle(100);
        return Screens.followNext(on);
    }

    /** Logs in through the login screen. */
    public static void login(String user, String password) {
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> Integer.valueOf(1).equals(CalrevexApp.session.get("user_state")), 15000);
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
