package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.MovieDetailFeed;

import testutil.Screens;
import unnamed.LocalMovieStore;

/** The detail's favourite button: a guest's favourites stay on the phone, a member's on the server. */
@RunWith(RobolectricTestRunner.class)
public class MovieFavouriteTest {
    private static boolean shownAsFavourite(MovieDetailActivity detail) {
        android.content.Intent result = org.robolectric.Shadows.shadowOf(detail).getResultIntent();
        return result != null && result.getBooleanExtra(MovieDetailActivity.IS_COLLECT, false);
    }

    @Test
    public void guestFavouriteGoesToTheLocalStore() {
        LocalMovieStore store = LocalMovieStore.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(store.containsMovie("1002"));
        MovieDetailActivity detail = MovieScreens.detail("1002", "老城旧事", "导演 : 许安");
        detail.findViewById(R.id.movie_layout_interest).performClick();
        Screens.settle(3000);
        System.out.println("DBG toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " movies " + store.getMovies() + " login " + detail.isLogin());
        Screens.waitUntil(() -> store.containsMovie("1002"), 15000);
        detail.findViewById(R.id.movie_layout_interest).performClick();
        Screens.waitUntil(() -> !store.containsMovie("1002"), 15000);
    }

    @Test
    public void memberFavouriteGoesToTheServer() {
        MovieScreens.login("13800000001", "123456");
        MovieDetailActivity detail = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        detail.finish();
        boolean before = shownAsFavourite(detail);
        CalrevexApp.session.remove(CalrevexApp.movieDetailActivity); // forget the cached detail
        final MovieDetailActivity again = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        again.findViewById(R.id.movie_layout_interest).performClick();
        Screens.settle(1500);
        assertFalse(LocalMovieStore.getInstance(RuntimeEnvironment.getApplication()).containsMovie("1003"));
        CalrevexApp.session.remove(CalrevexApp.movieDetailActivity);
        MovieDetailActivity reread = MovieScreens.detail("1003", "疾速追踪", "动作戏干净利落。");
        reread.finish();
        assertEquals(!before, shownAsFavourite(reread));
    }
}
