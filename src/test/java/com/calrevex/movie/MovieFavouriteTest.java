/*
 * Checks the detail's favourite button. For a guest, the first click adds the movie to the local
 * store and the second removes it. For a member, a click toggles the favourite without touching
 * the local store. The new state shows in the IS_COLLECT extra that the detail hands back when it
 * is reopened.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;
import unnamed.LocalMovieStore;

/** The detail's favourite button: a guest's favourites stay on the phone, a member's on the server. */
@RunWith(RobolectricTestRunner.class)
public class MovieFavouriteTest {
    /** What the detail hands back to its caller when closed: whether the movie is a favourite. */
    private static boolean shownAsFavourite(MovieDetailActivity detail) {
        // There is no result intent when the detail never set one, and that case counts as not a
        // favourite.
        Intent result = Shadows.shadowOf(detail).getResultIntent();
        return result != null && result.getBooleanExtra(MovieDetailActivity.IS_COLLECT, false);
    }

    @Test
    public void guestFavouriteGoesToTheLocalStore() {
        LocalMovieStore store = LocalMovieStore.getInstance(RuntimeEnvironment.getApplication());
        // Precondition: the movie is not yet in the local store.
        assertFalse(store.containsMovie("1002"));
        MovieDetailActivity detail = MovieScreens.detail("1002", "老城旧事", "导演 : 许安");
        // The first click adds the movie, and the test waits for the add toast.
        detail.findViewById(R.id.movie_layout_interest).performClick();
        Screens.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(store.containsMovie("1002"));
        // The second click on the same button removes the movie again.
        detail.findViewById(R.id.movie_layout_interest).performClick();
        Screens.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(store.containsMovie("1002"));
    }

    @Test
    public void memberFavouriteGoesToTheServer() {
        Accounts.logIn("13800000001", "123456");
        MovieDetailActivity detail = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        // The detail is finished so that the result it hands back can be read.
        detail.finish();
        // The member's starting state is unknown, so it is captured here and only a flip is
        // checked later.
        boolean before = shownAsFavourite(detail);
        // The cached detail is dropped from the session so that the next open builds its state
        // anew.
        CalrevexApp.session.remove(CalrevexApp.movieDetailActivity); // forget the cached detail
        final MovieDetailActivity again = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        again.findViewById(R.id.movie_layout_interest).performClick();
        // Either toast is accepted because the click may add or remove, depending on the captured
        // state.
        Screens.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) || "取消成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // A member's favourite must not be written to the local store.
        assertFalse(LocalMovieStore.getInstance(RuntimeEnvironment.getApplication()).containsMovie("1003"));
        CalrevexApp.session.remove(CalrevexApp.movieDetailActivity);
        MovieDetailActivity reread = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        reread.finish();
        // The reread detail must report the opposite of the state captured first.
        assertEquals(!before, shownAsFavourite(reread));
    }
}
