package com.calrevex.movie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        MovieVideoActivity video = (MovieVideoActivity) Screens.tap(detail, R.id.movie_detail_logo);
        Screens.answer(video.getString(R.string.confirm)); // not on Wi-Fi: watch anyway
        final VideoView view = (VideoView) video.findViewById(R.id.videoView);
        Screens.waitUntil(() -> shadowOf(view).getVideoURIString() != null, 15000);
        assertTrue(shadowOf(view).getVideoURIString(), shadowOf(view).getVideoURIString().endsWith("/download/trailer-v1001.mp4"));
    }
}
