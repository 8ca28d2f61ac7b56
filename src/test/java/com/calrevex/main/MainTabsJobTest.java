package com.calrevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Movie;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import testutil.Screens;

/** The main screen and its five tabs, each filled from the replacement server (saved city: Shanghai). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {
    private CalrevexMainActivity main;
    private TabHost tabs;

    @Before
    public void openMainWithSavedCity() {
        BaseActivity.MENU_SELECT = 0; // as in a fresh process
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE).edit()
                .putString("city_code", "310000").putString("city_name", "上海").commit();
        main = Screens.open(CalrevexMainActivity.class, new Intent());
        tabs = (TabHost) main.findViewById(R.id.main_tabhost);
    }

    private void showsSoon(final String text) {
        Screens.waitUntil(() -> Screens.texts(main).contains(text), 8000);
    }

    private static void choose(android.app.Dialog dialog, int item) {
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Screens.settle(100);
    }

    private static Movie firstMovie(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Movie) {
                return (Movie) list.getItemAtPosition(i);
            }
        }
        return null;
    }

    private View tabView(int id) {
        return tabs.getCurrentView().findViewById(id);
    }

    @Test
    public void hotMovieTabShowsHotComingAndRankedMoviesWithAdverts() {
        assertEquals(CalrevexMainActivity.TAB_HOT_MOVIE, tabs.getCurrentTab());
        showsSoon("星河归途");
        assertFalse(Screens.texts(main).contains("熊猫小队"));
        // Adverts show two seconds after they arrive: Shanghai's two and the one for every city.
        ViewFlipper adverts = (ViewFlipper) tabView(R.id.advert_flipper);
        for (int i = 0; i < 40 && adverts.getChildCount() == 0; i++) {
            Screens.elapse(250);
        }
        assertEquals(3, adverts.getChildCount());
        adverts.getChildAt(2).performClick(); // the advert for every city links to a page
        Intent ad = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.calrevex.movie.AdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("link").endsWith("/download/calrevex-3.1.0.apk"));

        tabView(R.id.menu_futuremovie).performClick();
        showsSoon("熊猫小队");
        tabView(R.id.menu_weekrank).performClick();
        final ListView list = ((PullToRefreshListView) tabView(R.id.hotmovie_listview)).getRefreshableView();
        Screens.waitUntil(() -> firstMovie(list) != null, 8000);
        assertEquals("星河归途", firstMovie(list).movieName);
    }

    @Test
    public void cinemaTabListsTheCitysCinemasAndFiltersByDistrict() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        assertTrue(Screens.texts(main).contains("黄浦大光明老影院"));
        assertFalse(Screens.texts(main).contains("朝阳蓝港影城"));

        // District choice: the mode list, "by district", then the server's districts of the city.
        tabView(R.id.cinema_sp_layout).performClick();
        choose(ShadowAlertDialog.getLatestAlertDialog(), 3);
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000);
        AlertDialog counties = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("徐汇", counties.getListView().getAdapter().getItem(1));
        choose(counties, 1);
        Screens.waitUntil(() -> !Screens.texts(main).contains("黄浦大光明老影院"), 8000);
        showsSoon("徐汇星光影城");
    }

    @Test
    public void cinemaTabsFirstSubwayChoiceOpensTheLinePicker() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        tabView(R.id.cinema_sp_layout).performClick();
        final AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        choose(modes, 5);
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != modes
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 8000);
        assertEquals("1号线", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void hotActTabShowsTheWeeksActivitiesOfTheCity() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_HOT_ACT);
        showsSoon("《星河归途》观影见面会");
        assertFalse(Screens.texts(main).contains("《疾速追踪》IMAX首映"));
    }

    @Test
    public void userCenterTabShowsAGuestTheLogin() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_USER_CENTER);
        showsSoon("离线状态，请登录");
    }

    @Test
    public void settingTabShowsItsList() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_SETTING);
        showsSoon("v1.0");
        assertTrue(Screens.texts(main).contains("智能模式"));
    }

    @Test
    public void changeTabBroadcastSelectsTheTabAndMenuSelectFollows() {
        main.sendBroadcast(new Intent("change_tab").putExtra(CalrevexMainActivity.EXTRA_TAB,
                CalrevexMainActivity.TAB_HOT_ACT));
        Screens.settle(100);
        assertEquals(CalrevexMainActivity.TAB_HOT_ACT, tabs.getCurrentTab());
        assertEquals(CalrevexMainActivity.TAB_HOT_ACT, BaseActivity.MENU_SELECT);
    }
}
