package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.CalrevexApp;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;

import testutil.Screens;

/**
 * A partner's showtime: its seat page runs in a web view; when the page hands back the order it
 * made (a link to the partner order path with the trade number), the app loads that order from the
 * server and goes on to the discount page.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatWapJobTest {
    @Test
    public void partnerSeatPageHandsBackTheOrderAndTheDiscountPageShowsIt() {
        // The order the partner page made: seats locked for this member on the server.
        DiscountActivity first = PayScreens.toDiscount(PayScreens.BUYER, "9011", 1, 8);
        String tradeNo = ((CalrevexApp) first.getApplication()).order.tradeNo;
        // Closed so the order is all that remains for the web view's order link to load.
        first.finish();

        Intent intent = new Intent().putExtra("mpid", "9011").putExtra("title", "星河归途");
        final SeatWapActivity wap = Screens.open(SeatWapActivity.class, intent);
        WebView page = (WebView) wap.findViewById(R.id.pay_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page address carries the show, the member and a filled memberEncode, never the text
        // null.
        assertTrue(url, url.contains("?mpid=9011&memberid=5003&") && !url.contains("memberEncode=null"));

        // The page handing back its order link is what moves the app on.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.movie-app.example/app/partner/order/" + tradeNo);
        final Activity discount = PayScreens.next(wap);
        assertTrue(discount instanceof DiscountActivity);
        // The web view closes once it hands the order on.
        assertTrue(wap.isFinishing());
        // The discount page shows the locked seat and its price, loaded from the server.
        assertEquals("1排8座40元", ((TextView) discount.findViewById(R.id.movie_seat_text)).getText().toString());
        assertEquals("徐汇星光影城", ((TextView) discount.findViewById(R.id.cinema_text)).getText().toString());
    }
}
