/*
 * Opens the schedule screen directly, with a bare Cinema model, and checks three rules under a
 * fixed server hour. At 22:30 the next day's schedule replaces today's. Tapping the second date
 * tab switches the showtimes. A guest who buys goes through login and then on to seat selection,
 * carrying the chosen play's id and hall. Each test sets the hour first, and the @After restores
 * the real time, because the clock is static state.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrevex.CalrevexApp;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Cinema;

import testutil.Screens;

/** Rules of the cinema's schedule: the late-evening day, picking a date, buying as a guest. */
@RunWith(RobolectricTestRunner.class)
public class CinemaScheduleRulesTest {
    /**
     * Builds the intent the schedule screen takes, with only the cinema's id and name set on the
     * model; the city code is put into the shared session before the screen opens.
     */
    static CinemaIntroActivity openSchedule(String cinemaId, String cinemaName) {
        CalrevexApp.session.put("city_code", "310000");
        Cinema cinema = new Cinema();
        cinema.cinemaId = cinemaId;
        cinema.cinemaName = cinemaName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaIntroActivity.class);
        intent.putExtra("topTitle", "影院详情");
        intent.putExtra("cinemaModel", cinema);
        return Screens.open(CinemaIntroActivity.class, intent);
    }

    @After
    public void realTime() {
        CinemaSchedules.reset();
    }

    @Test
    public void fromTenInTheEveningTomorrowIsShown() {
        // At 22:30 the schedule moves on to the next day, so 14:00 appears and today's 19:30 does
        // not.
        CinemaSchedules.atHour(22);
        final CinemaIntroActivity intro = openSchedule("101", "徐汇星光影城");
        Screens.waitUntil(() -> Screens.texts(intro).contains("14:00"), 15000);
        assertFalse(Screens.texts(intro).contains("19:30"));
    }

    @Test
    public void tappingAnotherDateShowsItsShowtimes() {
        CinemaSchedules.atHour(12);
        final CinemaIntroActivity intro = openSchedule("101", "徐汇星光影城");
        Screens.waitUntil(() -> Screens.texts(intro).contains("19:30"), 15000);
        // At 12:30 the date strip holds three tabs, and index 1 is the one after the first.
        ViewGroup dates = (ViewGroup) intro.findViewById(R.id.cinema_play_inditator);
        assertEquals(3, dates.getChildCount());
        dates.getChildAt(1).performClick();
        Screens.waitUntil(() -> Screens.texts(intro).contains("14:00"), 15000);
        assertFalse(Screens.texts(intro).contains("19:30"));
    }

    @Test
    public void guestBuyingLogsInFirstThenGoesToSeats() {
        CinemaSchedules.atHour(12);
        final CinemaIntroActivity intro = openSchedule("102", "浦东海港影院");
        Screens.waitUntil(() -> Screens.texts(intro).contains("20:00"), 15000);
        intro.findViewById(R.id.play_item_buy).performClick();
        // Tapping buy with no member logged in first shows a question, and here its negative
        // button is the one that leads to login.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.settle(100);

        // The login request is only peeked, so followNext can still start it; its intent is kept
        // to match the result handed back below.
        Intent toLogin = shadowOf(intro).peekNextStartedActivityForResult().intent;
        final LoginActivity login = (LoginActivity) Screens.followNext(intro);
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> login.isFinishing(), 15000);
        // Robolectric does not pass a finished activity's result back on its own, so the login's
        // result code and intent are delivered to the schedule screen here, as onActivityResult
        // would receive them.
        shadowOf(intro).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // After login the screen goes on to seat selection, carrying the play id (mpid) and hall
        // name of the showtime that was tapped.
        Intent seats = shadowOf(intro).getNextStartedActivity();
        assertEquals(SelectSeatActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals("9004", seats.getStringExtra("mpid"));
        assertEquals("巨幕厅", seats.getStringExtra("playroom"));
    }
}
