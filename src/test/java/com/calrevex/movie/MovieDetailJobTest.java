package com.calrevex.movie;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.xml.model.HotMovie;

import testutil.Screens;

/** Movie detail, opened from a hot-movie item as HotMovieFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailJobTest {
    @Test
    public void showsInfoScoreStillsAndWalas() {
        CalrevexApp.session.put("city_code", "310000");
        HotMovie hot = new HotMovie();
        hot.movieId = "1001";
        hot.movieName = "星河归途";
        hot.generalMark = "8.7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("movieModel", hot);
        final MovieDetailActivity detail = Screens.open(MovieDetailActivity.class, intent);
        Screens.waitUntil(() -> Screens.texts(detail).contains("配乐很好听。"), 15000);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("导演 : 林川"));
        assertTrue(texts.toString(), texts.contains("主演 : 周远,陈默"));
        assertTrue(texts.toString(), texts.contains("特效震撼, 结尾很感人。"));
        assertTrue(detail.findViewById(com.calrevex.unicom.R.id.movie_detail_gallery_container).isShown());
    }
}
