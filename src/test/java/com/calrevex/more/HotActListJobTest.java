/*
 * Opens the detail of movie 1001, taps its activity button, and waits up to 15000 ms for the
 * movie's activities list to show an activity named after the film.
 */
package com.calrevex.more;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.MovieScreens;
import com.calrevex.unicom.R;

import testutil.Screens;

/** The activities of a movie, from the detail's activity button. */
@RunWith(RobolectricTestRunner.class)
public class HotActListJobTest {
    @Test
    public void listsTheMoviesActivities() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        detail.findViewById(R.id.btnHuoDong).performClick();
        final HotActListActivity acts = (HotActListActivity) Screens.followNext(detail);
        Screens.waitUntil(() -> Screens.texts(acts).contains("《星河归途》观影见面会"), 15000);
    }
}
