/*
 * Logs in as the buyer and opens the cinema list from a movie detail. A simulated touch on one
 * cinema's row item opens that cinema's showtimes. Clicking the buy button on the 16:00 row must
 * start the seat web page with mpid 9011. The helper row() returns the first laid-out child of a
 * list whose view tree contains a TextView with exactly the given text. The helper tap() sends a
 * touch-down and a touch-up to a view.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** The showtimes of a movie in one cinema, from a row of the movie's cinema list; a partner's show opens the partner's seat page. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayJobTest {
    @Test
    public void showsTheShowtimesOfTheCinema() {
        // Logs in with the buyer account from PayScreens before any screen is opened.
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final MovieCinemaListActivity list = (MovieCinemaListActivity) Screens.tap(detail, R.id.movie_layout_play);
        Screens.waitUntil(() -> Screens.texts(list).contains("徐汇星光影城"), 15000);
        // The row item is driven with raw touch events rather than performClick.
        tap(row((ListView) list.findViewById(R.id.cinema_list), "徐汇星光影城").findViewById(R.id.movie_ciname_list_item));
        final MoviePlayActivity plays = (MoviePlayActivity) Screens.followNext(list);
        Screens.waitUntil(() -> Screens.texts(plays).toString().contains("19:30"), 15000);

        // the partner's show
        row((ListView) plays.findViewById(R.id.movie_play_list), "16:00").findViewById(R.id.play_item_buy).performClick();
        // The click must start a new activity, not change the current screen, so the started
        // intent is inspected.
        Intent next = org.robolectric.Shadows.shadowOf(plays).getNextStartedActivity();
        assertEquals(SeatWapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9011", next.getStringExtra("mpid"));
    }

    /** The row of the list that shows the text. */
    private static View row(ListView rows, String text) {
        // Only children that are currently laid out are searched; null is returned when none shows
        // the text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rowShows(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth first, and a TextView matches only when its whole text equals the
     * given text.
     */
    private static boolean rowShows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof check inside the loop condition ends the loop at once for views that are
        // not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (rowShows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger down and up on the row, as FlingActionView receives a tap. */
    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        // Both events hit the point (5, 5) inside the view, and the up follows the down by 50 ms,
        // well under Android's long-press timeout, so the pair reads as a tap.
        row.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
