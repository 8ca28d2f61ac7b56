/*
 * Opens a movie's detail and clicks its score area to reach the score breakdown screen. Once the
 * loading cover is hidden, it draws the score bar onto an offscreen bitmap canvas. Robolectric's
 * legacy canvas shadow records each text draw call, so the test joins the recorded strings and
 * checks that a score band label and the ticket-buying label were drawn.
 */
package com.calrevex.more;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.MovieScreens;
import com.calrevex.unicom.R;

import testutil.Screens;

/** The score breakdown of a movie, from the detail's score. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailJobTest {
    @Test
    public void drawsTheScoreBands() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        detail.findViewById(R.id.movie_detail_score_layout).performClick();
        // The cast fails with a ClassCastException if the click led to any screen other than the
        // score breakdown.
        final ScoreDetailActivity score = (ScoreDetailActivity) Screens.followNext(detail);
        // The bar is drawn only after the loading cover stops being visible, so it is read once
        // the screen has finished its loading phase.
        Screens.waitUntil(() -> score.findViewById(R.id.layout_loading_cover).getVisibility() != View.VISIBLE, 15000);
        // The bitmap is only a drawing target and is never inspected; the assertion reads the
        // shadow's recorded text events.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
        score.findViewById(R.id.score_detail_bar).draw(canvas);
        ShadowLegacyCanvas drawnOn = Shadow.extract(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < drawnOn.getTextHistoryCount(); i++) {
            drawn.append(drawnOn.getDrawnTextEvent(i).text).append(' ');
        }
        // The joined text is the failure message, so a failing run shows everything the bar drew.
        assertTrue(drawn.toString(), drawn.indexOf("9-10分") >= 0 && drawn.indexOf("购票") >= 0);
    }
}
