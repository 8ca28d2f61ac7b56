/*
 * Opens all reviews from the detail's review button, waits for two known review titles, then
 * switches to walas with comments_walas_btn. It waits for a wala text to confirm the switch.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** All reviews and walas of a movie, from the detail's review button. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAndWalaListJobTest {
    @Test
    public void showsReviewsThenWalas() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final CommentsAndWalaListActivity list = (CommentsAndWalaListActivity) Screens.tap(detail, R.id.btnYingPing);
        // Reviews load asynchronously, so the first title is awaited before the second is asserted
        // directly.
        Screens.waitUntil(() -> Screens.texts(list).contains("星河之下, 皆是归途"), 15000);
        assertTrue(Screens.texts(list).contains("慢一点也好"));
        list.findViewById(R.id.comments_walas_btn).performClick();
        // The wala text is only awaited, because it appears only after the switch loads its list.
        Screens.waitUntil(() -> Screens.texts(list).contains("配乐很好听。"), 15000);
    }
}
