/*
 * Opens the long-review screen directly with the movieid and moviename extras and waits until both
 * known review titles appear.
 */
package com.calrevex.movie;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Screens;

/** The long reviews of a movie, opened with the extras MovieDetailActivity sets. */
@RunWith(RobolectricTestRunner.class)
public class LongCommentsJobTest {
    @Test
    public void listsTheReviews() {
        // The intent targets the activity class explicitly; the extras below are the only input
        // the screen receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LongCommentsActivity.class);
        intent.putExtra("movieid", "1001");
        intent.putExtra("moviename", "星河归途");
        final LongCommentsActivity reviews = Screens.open(LongCommentsActivity.class, intent);
        Screens.waitUntil(() -> Screens.texts(reviews).contains("星河之下, 皆是归途") && Screens.texts(reviews).contains("慢一点也好"), 15000);
    }
}
