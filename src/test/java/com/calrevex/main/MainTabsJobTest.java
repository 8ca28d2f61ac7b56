/*
 * Drives CalrevexMainActivity under Robolectric with Shanghai stored as the saved city, and checks
 * what each tab shows once the server's data arrives. Before each test, @Before resets the static
 * menu selection, writes the city to the "Calrevex" preferences, opens the activity and keeps its
 * TabHost. Tests switch tabs with setCurrentTab, with taps on views of the current tab, or with
 * the change_tab broadcast. They then poll screen texts, dialogs or list adapters with
 * Screens.waitUntil. tabView searches only the tab being shown, so it has to be called after each
 * switch.
 */
package com.calrevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.HotActDetailActivity;
import com.calrevex.more.MoreEventListActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Movie;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import testutil.Accounts;
import testutil.Screens;

/** The main screen and its five tabs, each filled from the replacement server (saved city: Shanghai). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {
    private CalrevexMainActivity main;
    private TabHost tabs;

    @Before
    public void openMainWithSavedCity() {
        // MENU_SELECT is static and keeps its value from earlier tests in the same run. The last
        // test checks that it follows the chosen tab, so it must start from 0.
        BaseActivity.MENU_SELECT = 0; // as in a fresh process
        // commit() writes synchronously, so the city is stored before Screens.open creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE).edit()
                .putString("city_code", "310000").putString("city_name", "上海").commit();
        main = Screens.open(CalrevexMainActivity.class, new Intent());
        tabs = (TabHost) main.findViewById(R.id.main_tabhost);
    }

    /**
     * Searches every text in main's view tree, on any tab, for up to 8000 ms of waiting.
     */
    private void showsSoon(final String text) {
        Screens.waitUntil(() -> Screens.texts(main).contains(text), 8000);
    }

    /**
     * performItemClick needs a row view, so the row is built from the adapter. Position and id are
     * both the item index. The 100 ms settle lets the click's handling run before the caller
     * checks the screen.
     */
    private static void choose(android.app.Dialog dialog, int item) {
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Screens.settle(100);
    }

    /**
     * Returns the first adapter item that is a Movie and skips rows of other types. A missing
     * adapter or a list with no Movie gives null, which callers keep polling on.
     */
    private static Movie firstMovie(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Movie) {
                return (Movie) list.getItemAtPosition(i);
            }
        }
        return null;
    }

    /**
     * Resolves ids only inside the current tab's content, so the same id can refer to a view of
     * the tab shown now.
     */
    private View tabView(int id) {
        return tabs.getCurrentView().findViewById(id);
    }

    /** Adverts show two seconds after they arrive: Shanghai's two and the one for every city. */
    private ViewFlipper adverts() {
        // Polls up to 40 times at 250 ms, which is 10 s of elapsed time, until the flipper has
        // children. It returns the flipper even when it is still empty, so the caller's count
        // assertion reports the failure.
        ViewFlipper adverts = (ViewFlipper) tabView(R.id.advert_flipper);
        for (int i = 0; i < 40 && adverts.getChildCount() == 0; i++) {
            Screens.elapse(250);
        }
        return adverts;
    }

    @Test
    public void hotMovieTabShowsHotComingAndRankedMoviesWithAdverts() {
        // With nothing chosen, the hot-movie tab is the one shown.
        assertEquals(CalrevexMainActivity.TAB_HOT_MOVIE, tabs.getCurrentTab());
        showsSoon("星河归途");
        // The coming movie is absent until the future-movie menu is chosen.
        assertFalse(Screens.texts(main).contains("熊猫小队"));
        ViewFlipper adverts = adverts();
        // 3 = Shanghai's two adverts plus the one for every city, which sits at index 2.
        assertEquals(3, adverts.getChildCount());
        final ImageView picture = (ImageView) adverts.getChildAt(0);
        // Robolectric reports -1 when a drawable was not created from a resource id, so this waits
        // until a loaded picture has replaced a resource image.
        Screens.waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() == -1, 8000); // its picture, loaded
        adverts.getChildAt(2).performClick(); // the advert for every city links to a page
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(com.calrevex.movie.AdActivity.class.getName(), ad.getComponent().getClassName());
        // The advert's link reaches AdActivity through the "link" extra.
        assertTrue(ad.getStringExtra("link").endsWith("/download/calrevex-3.1.0.apk"));

        tabView(R.id.menu_futuremovie).performClick();
        showsSoon("熊猫小队");
        tabView(R.id.menu_weekrank).performClick();
        // PullToRefreshListView wraps the real ListView, and the adapter is on its refreshable
        // view.
        final ListView list = ((PullToRefreshListView) tabView(R.id.hotmovie_listview)).getRefreshableView();
        Screens.waitUntil(() -> firstMovie(list) != null, 8000);
        // The weekly ranking puts this movie first.
        assertEquals("星河归途", firstMovie(list).movieName);
    }

    @Test
    public void cityChooserShowsAgainBackOnTheHotTab() {
        showsSoon("星河归途");
        assertEquals(View.VISIBLE, tabView(R.id.main_choosePlace).getVisibility());
        tabView(R.id.menu_futuremovie).performClick();
        showsSoon("熊猫小队");
        // INVISIBLE rather than GONE: the chooser keeps its place in the layout on the
        // future-movie menu.
        assertEquals(View.INVISIBLE, tabView(R.id.main_choosePlace).getVisibility());
        tabView(R.id.menu_hotmovie).performClick();
        // Lets the UI updates posted by the menu tap run before the visibility check.
        Screens.settle(200);
        assertEquals(View.VISIBLE, tabView(R.id.main_choosePlace).getVisibility());
    }

    @Test
    public void advertsOpenTheirActivityAndTheirEvent() {
        // Index 1 is Shanghai's activity advert and index 0 is its event advert, as the next tap
        // shows.
        adverts().getChildAt(1).performClick(); // Shanghai's advert for an activity
        // Launches the activity whose intent main started last, so the test can read that screen.
        final Activity act = Screens.followNext(main);
        assertTrue(act instanceof HotActDetailActivity);
        Screens.waitUntil(() -> Screens.texts(act).contains("《星河归途》观影见面会"), 10000);
        adverts().getChildAt(0).performClick(); // and for a nearby event, whose 全部 lists the events
        final Activity event = Screens.followNext(main);
        Screens.waitUntil(() -> Screens.texts(event).contains("手机购票立减5元"), 10000);
        // The event detail's next button opens the list of all events.
        final Activity all = Screens.tap(event, R.id.btn_next);
        assertTrue(all instanceof MoreEventListActivity);
        Screens.waitUntil(() -> Screens.texts(all).contains("午夜场特惠"), 10000);
    }

    @Test
    public void hotMovieMenuOpensOnTheFirstTap() {
        // The hot-movie menu starts hidden, so this is the first tap.
        assertEquals(View.GONE, tabView(R.id.hot_movie_menu).getVisibility());
        tabView(R.id.main_top).performClick();
        // Advances one second of clock time before the check, so work posted with a delay can run.
        Screens.elapse(1000);
        assertEquals(View.VISIBLE, tabView(R.id.hot_movie_menu).getVisibility());
        assertEquals(View.VISIBLE, tabView(R.id.hot_movie_mask).getVisibility());
    }

    @Test
    public void cinemaTabGetsTheLoginItAskedAGuestFor() {
        // Switches the tab directly rather than tapping a tab button.
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        final ListView list = (ListView) tabView(R.id.cinema_list);
        tabView(R.id.cinema_sp_layout).performClick();
        // Item 2 of the mode dialog is the member's cinemas. For a guest it starts LoginActivity
        // instead of filtering.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 2); // the member's cinemas ask a guest to log in
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        LoginActivity login = Accounts.logIn("13800000001", "123456");
        // Hands main the login screen's result code and intent for the recorded request, as
        // onActivityResult would, so main carries on with the choice it asked the login for.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The mode label then shows item 2 of the cinema array.
        showsSoon(main.getResources().getStringArray(R.array.cinema)[2]);
        // "可订座": the bookable ones only (103 sells no tickets)
        Screens.waitUntil(() -> cinemaIds(list).contains("101") && !cinemaIds(list).contains("103"), 8000);
    }

    @Test
    public void pushSwitchedOnInSettingsBindsAndAFailedBindTurnsItOff() {
        // The settings tab, whose list carries the version text waited for next.
        tabs.setCurrentTab(CalrevexMainActivity.TAB_SETTING);
        showsSoon("v1.0");
        tabView(R.id.more_push).performClick();
        Activity push = Screens.followNext(main);
        // Two taps: the first turns push off, the second turns it on again and so registers.
        push.findViewById(R.id.more_push_status).performClick(); // off
        push.findViewById(R.id.more_push_status).performClick(); // on: register
        Screens.settle(200);
        boolean bind = false;
        // Scans every broadcast the app sent for one whose "method" extra is "method_bind".
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            bind |= "method_bind".equals(sent.getStringExtra("method"));
        }
        assertTrue(bind); // the stand-in answered; no push server, so the switch goes off again
        // getBoolean defaults to true here, so false proves that false was written.
        assertFalse(main.getSharedPreferences("Calrevex", 0).getBoolean(SharedPrefrence.PUSH_SWITCH, true));
    }

    @Test
    public void cinemaTabListsTheCitysCinemasAndFiltersByDistrict() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        assertTrue(Screens.texts(main).contains("黄浦大光明老影院"));
        // The city is Shanghai, so the Beijing cinema is not listed.
        assertFalse(Screens.texts(main).contains("朝阳蓝港影城"));

        // District choice: the mode list, "by district", then the server's districts of the city.
        tabView(R.id.cinema_sp_layout).performClick();
        // Item 3 of the mode list is by district. It opens a second dialog filled from the server.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 3);
        // Waits until the latest alert dialog is one that is showing, which is the district list
        // once it is loaded.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000);
        AlertDialog counties = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 holds the first district, Xuhui.
        assertEquals("徐汇", counties.getListView().getAdapter().getItem(1));
        choose(counties, 1);
        // Waits for the Huangpu cinema to leave the list, then checks that the Xuhui one stays.
        Screens.waitUntil(() -> !Screens.texts(main).contains("黄浦大光明老影院"), 8000);
        showsSoon("徐汇星光影城");
    }

    /**
     * Joins the cinemaId of each Cinema row, each followed by a space. Three rows give "103 102
     * 101 ", which the sort test compares exactly.
     */
    private static String cinemaIds(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Cinema) {
                ids.append(((Cinema) list.getItemAtPosition(i)).cinemaId).append(' ');
            }
        }
        return ids.toString();
    }

    /** Nearby while the location is in another city: "switch" lists the located city's cinemas in nearby mode. */
    @Test
    public void nearbySwitchListsTheLocatedCitysCinemas() {
        // The located city goes into the session before the cinema tab opens, so nearby mode finds
        // it different from the saved Shanghai.
        CalrevexApp.getSession().put("gps_citycode", "110000");
        CalrevexApp.getSession().put("gps_cityname", "北京");
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        tabView(R.id.cinema_sp_layout).performClick();
        // Item 1 is nearby. The app asks whether to switch city, and Screens.answer taps the
        // button with that label.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 1);
        Screens.answer("切换");
        showsSoon("朝阳蓝港影城");
        assertFalse(Screens.texts(main).contains("徐汇星光影城"));
        // The mode label reads "Nearby" after the switch.
        assertEquals("Nearby", ((android.widget.TextView) tabView(R.id.cinema_sp)).getText().toString());
    }

    @Test
    public void cinemaTabSortsByRating() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("黄浦大光明老影院");
        final ListView list = (ListView) tabView(R.id.cinema_list);
        tabView(R.id.sort_sp_layout).performClick();
        // Item 2 sorts by rating from high to low: 103 at 8.9, 102 at 8.7, 101 at 8.6. That gives
        // the exact string below, trailing space included.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 2); // by rating: 8.9, 8.7, 8.6
        Screens.waitUntil(() -> "103 102 101 ".equals(cinemaIds(list)), 8000);
    }

    @Test
    public void cinemaTabsFirstSubwayChoiceOpensTheLinePicker() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        tabView(R.id.cinema_sp_layout).performClick();
        final AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the mode list is by subway.
        choose(modes, 5);
        // The line picker is a new dialog other than the mode list and has a list view. Both
        // conditions keep the wait from passing on the mode dialog.
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != modes
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 8000);
        assertEquals("1号线", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void cinemaTabKeepsTheFeatureFilterForASubwayLine() {
        tabs.setCurrentTab(CalrevexMainActivity.TAB_CINEMA);
        showsSoon("徐汇星光影城");
        final ListView list = (ListView) tabView(R.id.cinema_list);
        tabView(R.id.date_sp_layout).performClick();
        // The feature dialog on date_sp_layout, where item 6 filters to cinemas that sell popcorn.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 6); // popcorn: 101 and 103 sell it, 102 not
        Screens.waitUntil(() -> cinemaIds(list).contains("103") && !cinemaIds(list).contains("102"), 8000);
        tabView(R.id.cinema_sp_layout).performClick();
        final AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        choose(modes, 5);
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != modes
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 8000);
        choose(ShadowAlertDialog.getLatestAlertDialog(), 1); // line 2 passes 102 and 103; 102 sells no popcorn
        Screens.waitUntil(() -> cinemaIds(list).length() > 0, 8000);
        // After the list fills, a further 500 ms lets any later refresh land before the exact
        // check. Only 103 passes both the line and the popcorn filter.
        Screens.settle(500);
        assertEquals("103 ", cinemaIds(list));
    }

    @Test
    public void hotActTabShowsTheWeeksActivitiesOfTheCity() {
        // The activities tab lists only this week's activities for the city.
        tabs.setCurrentTab(CalrevexMainActivity.TAB_HOT_ACT);
        showsSoon("《星河归途》观影见面会");
        assertFalse(Screens.texts(main).contains("《疾速追踪》IMAX首映"));
    }

    @Test
    public void userCenterTabShowsAGuestTheLogin() {
        // A guest gets the offline prompt instead of account details.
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
        // Sends the "change_tab" broadcast with the tab index in EXTRA_TAB, as another screen
        // would.
        main.sendBroadcast(new Intent("change_tab").putExtra(CalrevexMainActivity.EXTRA_TAB,
                CalrevexMainActivity.TAB_HOT_ACT));
        Screens.settle(100);
        assertEquals(CalrevexMainActivity.TAB_HOT_ACT, tabs.getCurrentTab());
        // The broadcast also updates the static menu selection, which @Before set to 0.
        assertEquals(CalrevexMainActivity.TAB_HOT_ACT, BaseActivity.MENU_SELECT);
    }
}
