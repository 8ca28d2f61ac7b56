package com.calrevex.movie;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** The cinemas of the city that show a movie, from the detail's buy button. */
@RunWith(RobolectricTestRunner.class)
public class MovieCinemaListJobTest {
    @Test
    public void listsTheCinemasShowingTheMovie() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        // The buy button opens the list of cinemas showing the movie.
        final MovieCinemaListActivity list = (MovieCinemaListActivity) Screens.tap(detail, R.id.movie_layout_play);
        // Both showing cinemas must appear before the absence check, or an empty list would pass
        // it.
        Screens.waitUntil(() -> Screens.texts(list).contains("徐汇星光影城") && Screens.texts(list).contains("浦东海港影院"), 15000);
        // 黄浦大光明老影院 is in the city but does not show this movie
        assertFalse(Screens.texts(list).contains("黄浦大光明老影院"));
    }
}
