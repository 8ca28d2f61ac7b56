package com.calrevex.movie;

import android.content.Intent;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.util.DateUtil;
import com.calrevex.xml.model.HotMovie;

import testutil.Screens;

/** The movie tests' detail screen, opened as the hot-movie list opens it. */
public final class MovieScreens {
    private MovieScreens() {
    }

    /** The detail of a movie of Shanghai, opened from its hot-movie item; waits until the given text shows. */
    public static MovieDetailActivity detail(String movieId, String movieName, String shown) {
        // The city code the movie lists are read for.
        CalrevexApp.session.put("city_code", "310000");
        // From 22:00 on the app opens a movie's shows on tomorrow; these tests read today's, so the
        // app's clock (the server time it keeps) reads noon today.
        Calendar noon = Calendar.getInstance();
        // Only the hour is set, so minutes stay: at 09:37 the clock reads 12:37, still before
        // 22:00.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        DateUtil.CALREVEX_TIME = noon.getTimeInMillis();
        // The local time is taken right after the server time, so the two mark the same moment.
        DateUtil.LOCAL_TIME = System.currentTimeMillis();
        HotMovie hot = new HotMovie();
        hot.movieId = movieId;
        hot.movieName = movieName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        // The detail reads its movie from the movieModel extra.
        intent.putExtra("movieModel", hot);
        final MovieDetailActivity detail = Screens.open(MovieDetailActivity.class, intent);
        // Callers get a detail whose data has loaded.
        Screens.waitUntil(() -> Screens.texts(detail).contains(shown), 15000);
        return detail;
    }
}
