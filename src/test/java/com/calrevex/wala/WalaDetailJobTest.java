/*
 * Two Robolectric tests of the wala detail screen. The first scans a movie's wala list for the
 * Comment with id 3001, clicks its row and waits for a reply text. The second opens wala 3008
 * three times through Walas.detail. As a guest, a flower tap starts LoginActivity; logged in, the
 * tap turns the label to 已赞. On a third fresh screen the control is not clickable, and after one
 * more tap the server list still counts one flower.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.MovieScreens;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Comment;

import testutil.Accounts;
import testutil.Screens;

/** A wala with its replies, opened from a movie's wala list; a flower for it. */
@RunWith(RobolectricTestRunner.class)
public class WalaDetailJobTest {
    @Test
    public void opensFromMovieWalasWithReplies() {
        final MovieDetailActivity movie = MovieScreens.detail("1001", "星河归途", "特效震撼, 结尾很感人。");
        ListView walas = (ListView) movie.findViewById(R.id.movie_detail_wala_listview);
        // row stays -1 until the first item that is a Comment with id 3001; the loop condition
        // stops at that match, and items of other types are skipped.
        int row = -1;
        for (int i = 0; i < walas.getAdapter().getCount() && row < 0; i++) {
            Object item = walas.getAdapter().getItem(i);
            if (item instanceof Comment && "3001".equals(((Comment) item).commentid)) {
                row = i;
            }
        }
        // With no view and the row index as both position and id, performItemClick calls the
        // list's item listener directly.
        walas.performItemClick(null, row, row);
        final Activity wala = Screens.followNext(movie);
        Screens.waitUntil(() -> Screens.texts(wala).contains("同感!"), 15000);
        assertTrue(Screens.texts(wala).toString(), Screens.texts(wala).contains("影迷小王"));
        assertTrue(Screens.texts(wala).contains("评《星河归途》"));
    }

    /** A flower needs a login; it is given once: afterwards the screen shows it and a second tap sends nothing. */
    @Test
    public void flowerNeedsLoginAndIsGivenOnce() {
        Comment c = Walas.comment("3008");
        final WalaDetailActivity guest = Walas.detail(c, "1002", "老城旧事");
        Screens.waitUntil(() -> Screens.texts(guest).contains("配角演得比主角好。"), 15000);
        guest.findViewById(R.id.wala_detail_agree_layout).performClick();
        // The guest's tap starts LoginActivity instead of sending a flower.
        Intent next = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Accounts.logIn("li@example.com", "abcdef");
        final WalaDetailActivity wala = Walas.detail(c, "1002", "老城旧事");
        Screens.waitUntil(() -> Screens.texts(wala).contains("配角演得比主角好。"), 15000);
        wala.findViewById(R.id.wala_detail_agree_layout).performClick();
        Screens.waitUntil(() -> Screens.texts(wala).contains("已赞"), 15000);

        final WalaDetailActivity again = Walas.detail(c, "1002", "老城旧事");
        Screens.settle(1500);
        assertTrue(Screens.texts(again).contains("已赞"));
        // After the flower is given, a freshly opened screen disables the control.
        assertFalse(again.findViewById(R.id.wala_detail_agree_layout).isClickable());
        again.findViewById(R.id.wala_detail_agree_layout).performClick();
        Screens.settle(1000);
        // Counts are read back from the newest-walas list for movie 1002, so a second send would
        // show as 2.
        for (Comment w : Walas.newest("movie", "1002").getCommentList()) {
            if ("3008".equals(w.commentid)) {
                assertEquals(1, w.flowernum); // counted once on the server
            }
        }
    }
}
