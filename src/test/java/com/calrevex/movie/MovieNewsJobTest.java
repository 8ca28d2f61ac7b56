/*
 * Opens a movie's news list from the detail and waits for a known headline. It clicks the first
 * row whose adapter item is not null and checks that the news screen shows the headline and its
 * source line.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** A movie's news, from the detail's news button, and one news item from the list. */
@RunWith(RobolectricTestRunner.class)
public class MovieNewsJobTest {
    @Test
    public void listsTheNewsAndOpensOne() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final MovieNewsListActivity list = (MovieNewsListActivity) Screens.tap(detail, R.id.btnZiXun);
        Screens.waitUntil(() -> Screens.texts(list).contains("《星河归途》票房破十亿"), 15000);
        ListView rows = (ListView) list.findViewById(R.id.movie_news_mylist);
        int at = 0;
        // Positions whose adapter item is null are skipped, so the click lands on the first real
        // news item.
        while (rows.getAdapter().getItem(at) == null) {
            at++;
        }
        // The position is also used as the child index, which holds only while that row is among
        // the laid-out children.
        rows.performItemClick(rows.getChildAt(at), at, at);
        final MovieNewsDetailActivity news = (MovieNewsDetailActivity) Screens.followNext(list);
        Screens.waitUntil(() -> Screens.texts(news).contains("《星河归途》票房破十亿"), 15000);
        // The texts are the failure message, so a missing source line shows everything the news
        // screen displayed.
        assertTrue(Screens.texts(news).toString(), Screens.texts(news).contains("来源:电影周刊"));
    }
}
