/*
 * These Robolectric tests toggle the cinema favourite with the interest button and check where it
 * is kept. For a guest it goes to LocalCinemaStore, shown by the toast 收藏成功 or 取消成功; for a member
 * logged in through LoginActivity it goes to the server. openLoaded opens a detail screen and
 * waits until its address shows, and collectedOnClose finishes the screen and reads the IS_COLLECT
 * flag it returns. Each guest test first removes its cinema from the store, so it starts
 * uncollected.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Cinema;

import testutil.Screens;
import unnamed.LocalCinemaStore;

/** The favourite on the cinema detail: kept on the phone for a guest, on the server for a member. */
@RunWith(RobolectricTestRunner.class)
public class CinemaFavouriteTest {
    static CinemaDetailActivity openLoaded(String id, String name, final String address) {
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class, CinemaDetailJobTest.fromCinemaList(id, name, null));
        // The address with its [icon] marker shows that the cinema's data has loaded, and the wait
        // allows 15 seconds for it.
        Screens.waitUntil(() -> Screens.texts(detail).contains(address + "[icon]"), 15000);
        return detail;
    }

    /** The favourite state the screen hands back to its caller when closed. */
    static boolean collectedOnClose(CinemaDetailActivity detail) {
        // The result is read after finish, and false is used when the extra is absent.
        detail.finish();
        return shadowOf(detail).getResultIntent().getBooleanExtra(CinemaDetailActivity.IS_COLLECT, false);
    }

    @Test
    public void guestFavouriteIsKeptInTheLocalStore() {
        final LocalCinemaStore store = LocalCinemaStore.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the store first makes the click below a collect rather than an uncollect.
        store.removeCinema("103");
        final CinemaDetailActivity detail = openLoaded("103", "黄浦大光明老影院", "黄浦区南京西路216号");
        detail.findViewById(R.id.cinema_layout_interest).performClick();
        Screens.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(store.containsCinema("103"));

        // reopened from the session cache, the screen still shows it collected
        CinemaDetailActivity again = openLoaded("103", "黄浦大光明老影院", "黄浦区南京西路216号");
        assertTrue(collectedOnClose(again));

        // A third screen toggles the collected cinema off, so both the store and the close flag
        // turn false.
        final CinemaDetailActivity third = openLoaded("103", "黄浦大光明老影院", "黄浦区南京西路216号");
        third.findViewById(R.id.cinema_layout_interest).performClick();
        Screens.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(store.containsCinema("103"));
        assertFalse(collectedOnClose(third));
    }

    /** A cinema from the list with no popcorn text, collected by a guest, is still collected when the screen is opened again. */
    @Test
    public void guestFavouriteWithoutPopcornTextIsKept() {
        LocalCinemaStore.getInstance(RuntimeEnvironment.getApplication()).removeCinema("102");
        Intent fromList = CinemaDetailJobTest.fromCinemaList("102", "浦东海港影院", null);
        ((Cinema) fromList.getSerializableExtra("cinemaModel")).popcorn = "";
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class, fromList);
        Screens.waitUntil(() -> Screens.texts(detail).contains("浦东新区世纪大道200号[icon]"), 15000);
        detail.findViewById(R.id.cinema_layout_interest).performClick();
        Screens.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

        assertTrue(collectedOnClose(openLoaded("102", "浦东海港影院", "浦东新区世纪大道200号")));
    }

    @Test
    public void memberFavouriteIsKeptOnTheServer() {
        // Logging in as a member sends the favourite to the server instead of the local store.
        final LoginActivity login = Screens.open(LoginActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("abcdef");
        login.findViewById(R.id.login_submit).performClick();
        Screens.waitUntil(() -> login.isFinishing(), 15000);

        // The starting state is read from the server, so the test holds whichever way the account
        // begins.
        boolean before = serverSays();
        final CinemaDetailActivity detail = openLoaded("101", "徐汇星光影城", "徐汇区衡山路100号");
        detail.findViewById(R.id.cinema_layout_interest).performClick();
        // 1.5 seconds lets the server request sent by the click complete.
        Screens.settle(1500);
        assertEquals(!before, serverSays());

        // back as it was
        openLoaded("101", "徐汇星光影城", "徐汇区衡山路100号").findViewById(R.id.cinema_layout_interest).performClick();
        Screens.settle(1500);
        assertEquals(before, serverSays());
    }

    /** What the server holds, as a freshly loaded detail screen shows it. */
    static boolean serverSays() {
        // Removing the cached detail from the session forces a fresh load from the server instead
        // of the copy kept by an earlier screen.
        CalrevexApp.session.remove(CalrevexApp.cinemaDetailActivity);
        CinemaDetailActivity detail = openLoaded("101", "徐汇星光影城", "徐汇区衡山路100号");
        // The extra second lets the favourite-state request finish before the screen is closed and
        // its flag read.
        Screens.settle(1000);
        return collectedOnClose(detail);
    }
}
