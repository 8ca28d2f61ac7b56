/*
 * Logs in as a member and opens a movie's review list from the detail. It finds the row of a known
 * review in the adapter and opens the review screen that row leads to. It then clicks the flower
 * area and waits until the flower count has grown by exactly one.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** One long review, from the review list; a member gives it a flower. */
@RunWith(RobolectricTestRunner.class)
public class MovieCommentDetailJobTest {
    @Test
    public void showsTheReviewAndTakesAFlower() {
        // The flower is given while logged in as a member.
        Accounts.logIn("13800000002", "abcdef");
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        final CommentsAndWalaListActivity list = (CommentsAndWalaListActivity) Screens.tap(detail, R.id.btnYingPing);
        Screens.waitUntil(() -> Screens.texts(list).contains("星河之下, 皆是归途"), 15000);
        ListView rows = (ListView) list.findViewById(R.id.comments_list);
        int at = 0;
        // Rows are matched through their adapter item's string form, which must contain the review
        // title.
        while (!String.valueOf(rows.getAdapter().getItem(at)).contains("星河之下, 皆是归途")) {
            at++;
        }
        // The adapter position is also used as the child index, which holds only while the row is
        // among the first laid-out children.
        rows.performItemClick(rows.getChildAt(at), at, at);
        final MovieCommentDetailActivity review = (MovieCommentDetailActivity) Screens.followNext(list);
        Screens.waitUntil(() -> Screens.texts(review).contains("星河之下, 皆是归途"), 15000);
        final TextView flowers = (TextView) review.findViewById(R.id.movies_news_num);
        // The count label must hold a plain integer; otherwise parseInt throws.
        final int before = Integer.parseInt(flowers.getText().toString());
        review.findViewById(R.id.movies_news_ll).performClick();
        // The test waits for the exact value before plus one, so a count that jumps by more than
        // one never satisfies the wait.
        Screens.waitUntil(() -> Integer.parseInt(flowers.getText().toString()) == before + 1, 15000);
        assertEquals(String.valueOf(before + 1), flowers.getText().toString());
    }
}
