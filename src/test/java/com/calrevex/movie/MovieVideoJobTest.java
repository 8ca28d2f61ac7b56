/*
 * Tests the two ways the movie detail screen opens a trailer. Each test starts from
 * MovieScreens.detail, which returns only once a review text of movie 1001 shows, so the detail
 * data is in place before any tap. Tapping the poster leads to the video screen, whose stream
 * address is checked after the network prompt is confirmed. Tapping the second item of the trailer
 * strip leads to the video screen with that trailer's id as the "videoid" extra.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** A trailer, from the detail's poster: its stream address comes from the trailer host. */
@RunWith(RobolectricTestRunner.class)
public class MovieVideoJobTest {
    @Test
    public void playsTheTrailerStream() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        // Screens.tap is taken to return the screen the poster tap opens, so the cast fails if
        // anything other than MovieVideoActivity opens.
        MovieVideoActivity video = (MovieVideoActivity) Screens.tap(detail, R.id.movie_detail_logo);
        Screens.answer(video.getString(R.string.confirm)); // not on Wi-Fi: watch anyway
        final VideoView view = (VideoView) video.findViewById(R.id.videoView);
        // The stream address is set on the VideoView only after it has been fetched, so the URI is
        // polled until it is non-null before the suffix is checked.
        Screens.waitUntil(() -> shadowOf(view).getVideoURIString() != null, 15000);
        assertTrue(shadowOf(view).getVideoURIString(), shadowOf(view).getVideoURIString().endsWith("/download/trailer-v1001.mp4"));
    }

    @Test
    public void trailerStripOpensTheTappedTrailer() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final ViewGroup strip = (ViewGroup) detail.findViewById(R.id.movie_detail_gallery_container2);
        // The strip fills only after loading, and exactly two items are expected, so index 1 below
        // is the second trailer, whose id is "v1001b".
        Screens.waitUntil(() -> strip.getChildCount() == 2, 15000);
        assertTrue(strip.isShown());
        strip.getChildAt(1).findViewById(R.id.imgScShot).performClick();
        MovieVideoActivity video = (MovieVideoActivity) Screens.followNext(detail);
        assertEquals("v1001b", video.getIntent().getStringExtra("videoid"));
    }
}
