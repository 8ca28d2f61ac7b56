package com.calrevex.movie;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** Movie detail, opened from a hot-movie item as HotMovieFragment opens it: info, score, stills, trailer mark, walas. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailJobTest {
    @Test
    public void showsInfoScoreStillsAndWalas() {
        // The detail loads asynchronously; it is returned only once the wala text shows.
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        List<String> texts = Screens.texts(detail);
        // Each message carries every text on screen, so a failure shows what did load.
        assertTrue(texts.toString(), texts.contains("导演 : 林川"));
        assertTrue(texts.toString(), texts.contains("主演 : 周远,陈默"));
        assertTrue(texts.toString(), texts.contains("地区 : 中国大陆(国语)"));
        assertTrue(texts.toString(), texts.contains("特效震撼, 结尾很感人。"));
        // The stills strip must be visible.
        assertTrue(detail.findViewById(R.id.movie_detail_gallery_container).isShown());
        assertTrue(detail.findViewById(R.id.movie_detail_video).isShown()); // the logo leads to the trailer
    }
}
