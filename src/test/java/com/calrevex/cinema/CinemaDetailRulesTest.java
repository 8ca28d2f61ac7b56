/*
 * These Robolectric tests check two rules of the cinema detail. Cinema 103, loaded through
 * CinemaFavouriteTest.openLoaded, hides its tickets, gallery and subway sections. Cinema 999
 * brings up an alert whose positive button finishes the screen.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrevex.unicom.R;

import testutil.Screens;

/** Rules of the cinema detail: what a cinema without extras hides, and an unknown cinema. */
@RunWith(RobolectricTestRunner.class)
public class CinemaDetailRulesTest {
    @Test
    public void cinemaWithoutTicketHelpOrFeaturesHidesThem() {
        CinemaDetailActivity detail = CinemaFavouriteTest.openLoaded("103", "黄浦大光明老影院", "黄浦区南京西路216号");
        // GONE rather than INVISIBLE, so the hidden sections take no room.
        assertEquals(View.GONE, detail.findViewById(R.id.cinema_detail_tickets_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cinema_detail_gallery_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llcinemaSubWay).getVisibility());
    }

    @Test
    public void unknownCinemaShowsTheServersErrorAndCloses() {
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class,
                CinemaDetailJobTest.fromCinemaList("999", "不存在的影院", null));
        // The server's error arrives as the latest AlertDialog, and the test polls up to 15
        // seconds for it.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short settle lets the click's handler finish the screen.
        Screens.settle(100);
        assertTrue(detail.isFinishing());
    }
}
