/*
 * Opens a movie's cinema list, where two known cinemas must both appear. Through choose(), it
 * picks one entry in the cinema chooser and then a named entry in the list that follows. The date
 * test picks an entry in the date dialog instead. After each filter, the test waits until the
 * filtered list keeps one cinema and drops the other.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.unicom.R;

import testutil.Screens;

/** The filters of a movie's cinema list: district, subway line and show date. */
@RunWith(RobolectricTestRunner.class)
public class MovieCinemaFiltersTest {
    /**
     * Each test starts from a list showing both cinemas, so each filter can be judged by which
     * cinema disappears.
     */
    private MovieCinemaListActivity openList() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final MovieCinemaListActivity list = (MovieCinemaListActivity) Screens.tap(detail, R.id.movie_layout_play);
        Screens.waitUntil(() -> Screens.texts(list).contains("徐汇星光影城") && Screens.texts(list).contains("浦东海港影院"), 15000);
        return list;
    }

    /** Opens the cinema chooser, picks an entry, then the entry of the list that follows. */
    private void choose(MovieCinemaListActivity list, int viewId, int first, String second) {
        // Opens the chooser; the settle lets its dialog appear before ShadowDialog is asked for
        // it.
        list.findViewById(viewId).performClick();
        Screens.settle(100);
        // A negative first index skips the first-level pick and treats the dialog that opened as
        // the final list.
        if (first >= 0) {
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(first);
            // The settle lets the follow-up dialog replace the first one as the latest dialog.
            Screens.settle(500);
        }
        final AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second list may fill asynchronously, so it is searched only once it has items.
        Screens.waitUntil(() -> options.getListView().getCount() > 0, 15000);
        int at = 0;
        // Entries are matched by their string form; if none matches, getItem runs past the end and
        // throws, failing the test.
        while (!second.equals(String.valueOf(options.getListView().getAdapter().getItem(at)))) {
            at++;
        }
        shadowOf(options).clickOnItem(at);
    }

    @Test
    public void districtKeepsItsCinemas() {
        final MovieCinemaListActivity list = openList();
        // First-level item 3 is picked, then the entry with this district name.
        choose(list, R.id.cinema_sp, 3, "徐汇");
        Screens.waitUntil(() -> !Screens.texts(list).contains("浦东海港影院") && Screens.texts(list).contains("徐汇星光影城"), 15000);
        // After the pick, the chooser's label shows the chosen entry's text.
        assertEquals("徐汇", ((TextView) list.findViewById(R.id.cinema_sp)).getText().toString());
    }

    @Test
    public void subwayLineKeepsItsCinemas() {
        final MovieCinemaListActivity list = openList();
        choose(list, R.id.cinema_sp, 5, "2号线");
        Screens.waitUntil(() -> !Screens.texts(list).contains("徐汇星光影城") && Screens.texts(list).contains("浦东海港影院"), 15000);
    }

    @Test
    public void dateKeepsTheCinemasShowingThatDay() {
        final MovieCinemaListActivity list = openList();
        list.findViewById(R.id.date_sp).performClick();
        Screens.settle(100);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // At least two dates must be offered, so that index 1 exists.
        assertTrue(dates.getListView().getCount() >= 2);
        shadowOf(dates).clickOnItem(1); // tomorrow: only 徐汇星光影城 shows it
        Screens.waitUntil(() -> !Screens.texts(list).contains("浦东海港影院") && Screens.texts(list).contains("徐汇星光影城"), 15000);
        assertFalse(Screens.texts(list).contains("浦东海港影院"));
    }
}
