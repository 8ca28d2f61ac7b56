package com.calrevex.movie;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.xml.model.HotMovie;

import testutil.Screens;

/** The movie tests' detail screen, opened as the hot-movie list opens it. */
public final class MovieScreens {
    private MovieScreens() {
    }

    /** The detail of a movie of Shanghai, opened from its hot-movie item; waits until the given text shows. */
    public static MovieDetailActivity detail(String movieId, String movieName, String shown) {
        CalrevexApp.session.put("city_code", "310000");
        HotMovie hot = new HotMovie();
        hot.movieId = movieId;
        hot.movieName = movieName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("movieModel", hot);
        final MovieDetailActivity detail = Screens.open(MovieDetailActivity.class, intent);
        Screens.waitUntil(() -> Screens.texts(detail).contains(shown), 15000);
        return detail;
    }
}
