/*
 * Tests the image screens. The first test follows the detail's still strip into ShowImageActivity,
 * then into the grid of all stills, then taps a grid cell. It checks, without opening it, the
 * intent that cell would start. The second opens ShowBigImageActivity directly on a picture
 * address built from the calrevex.baseUrl system property. It asserts that the picture view, not
 * the img_no fallback, becomes visible.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.unicom.R;

import testutil.Screens;

/** Stills: one still from the detail's strip, the grid of all, a still from the grid; a wala picture large. */
@RunWith(RobolectricTestRunner.class)
public class StillsJobTest {
    @Test
    public void browsesTheStills() {
        MovieDetailActivity detail = MovieScreens.detail("1001", "星河归途", "配乐很好听。");
        ViewGroup stills = (ViewGroup) detail.findViewById(R.id.movie_detail_gallery_container);
        // Index 1 is the second still of the strip.
        stills.getChildAt(1).findViewById(R.id.imgScShot).performClick();
        ShowImageActivity still = (ShowImageActivity) Screens.followNext(detail);
        Screens.settle(1000);
        GridImageActivity grid = (GridImageActivity) Screens.tap(still, R.id.movie_top_home_layout);
        final GridView cells = (GridView) grid.findViewById(R.id.gridView);
        // Both a null adapter and a partly filled one are ruled out before clicking, so cell index
        // 2 exists.
        Screens.waitUntil(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 3, 15000);
        // Position and id are both 2, the third of the three stills.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        // The started intent is only read from the shadow; the next ShowImageActivity is never
        // created.
        Intent next = org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing PIC_INDEX extra fail instead of reading as 0.
        assertEquals(2, next.getIntExtra(ShowImageActivity.PIC_INDEX, -1));
    }

    @Test
    public void showsAWalaPictureLarge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class);
        intent.putExtra("imgpath", System.getProperty("calrevex.baseUrl") + "/img/pic4101.jpg");
        final ShowBigImageActivity big = Screens.open(ShowBigImageActivity.class, intent);
        // Either outcome ends the wait, so a failed load fails at the assert below instead of
        // running out the 15000 ms.
        Screens.waitUntil(() -> big.findViewById(R.id.pic).getVisibility() == View.VISIBLE
                || big.findViewById(R.id.img_no).getVisibility() == View.VISIBLE, 15000);
        assertTrue(big.findViewById(R.id.pic).getVisibility() == View.VISIBLE);
    }
}
