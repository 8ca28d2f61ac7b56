/*
 * Walks the app by touch from its launch intent, on a 360 by 740 dp phone drawn natively: cover,
 * the guide pager, the city list, every tab of the main tab host, and then the sign-in screen
 * opened from the user-centre tab. Each screen is checked with Layouts.faults, which must come
 * back empty. The next helper polls until the current screen has started another activity, follows
 * it, and lets it run, so every step depends on the touch before it. A failed check names the
 * screen reached so far.
 */
package com.calrevex.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.more.MoreBookHelpActivity;
import com.calrevex.unicom.R;
import com.calrevex.wala.LoginActivity;

import testutil.Layouts;
import testutil.Screens;

/**
 * The way in from the start on a phone of 360 by 740 dp, by touch alone: each screen on the way
 * shows the texts, pictures and controls its code uses, with none at 0 px, off the screen or out
 * of a finger's reach, and each touch opens the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreenWalkTest {

    /**
     * Called once a screen opens or a tab changes, so that checks see the screen after its
     * services have started and 2500 ms have elapsed on the Screens clock.
     */
    private static void pass(Activity screen) {
        Screens.startServices(screen);
        Screens.elapse(2500);
    }

    /**
     * Comparing the list's text with "[]" makes a failure print every fault at once, headed by the
     * screen's label.
     */
    private static void looksRight(Activity screen, String where) {
        Screens.settle(200);
        assertEquals(where, "[]", Layouts.faults(Layouts.root(screen)).toString());
    }

    /** The screen that the given one opens, once it opens one. */
    private static Activity next(Activity on) {
        // Services are started again on each poll because a screen may open its successor only
        // after its own work runs. peekNextStartedActivity leaves the intent in place for
        // Screens.followNext to take, and the wait is limited to 10000.
        Screens.waitUntil(() -> {
            Screens.startServices(on);
            return shadowOf(on).peekNextStartedActivity() != null;
        }, 10000);
        Activity next = Screens.followNext(on);
        pass(next);
        return next;
    }

    @Test
    public void firstStartToEachTabAndTheSignIn() {
        // The package's own launch intent makes the cover open the way a launcher would open it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity cover = Screens.open(CoverActivity.class, launch);
        looksRight(cover, "cover");
        pass(cover);

        Activity guide = next(cover);
        looksRight(guide, "guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.help_pager);
        // Only a touch on the last guide page is expected to lead on. The scroll is smooth, so 500
        // ms elapse before the touch lands on the settled page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, true);
        Screens.elapse(500);
        Layouts.touch(pager);
        Activity city = next(guide);
        assertTrue(city instanceof CitySettingActivity);
        looksRight(city, "city choice");

        ExpandableListView cities = (ExpandableListView) city.findViewById(R.id.city_expandable_listview);
        // getChildAt counts only laid-out rows, so the flat position is shifted by the first
        // visible one. For example, with group 0's header at flat 0, its first child is at flat 1,
        // which is row 1 when nothing is scrolled.
        int first = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        Layouts.touch(cities.getChildAt(first - cities.getFirstVisiblePosition()));
        Activity main = next(city);
        assertTrue(main instanceof CalrevexMainActivity);
        looksRight(main, "hot movies");

        TabHost tabs = (TabHost) main.findViewById(R.id.main_tabhost);
        // Starts at 1 because tab 0 is already current and was checked as the hot movies screen.
        for (int tab = 1; tab < tabs.getTabWidget().getTabCount(); tab++) {
            Layouts.touch(tabs.getTabWidget().getChildTabViewAt(tab));
            pass(main);
            assertEquals(tab, tabs.getCurrentTab());
            looksRight(main, "tab " + tab);
        }

        // The loop leaves the last tab current, so the user-centre tab is touched by its index,
        // and its btn_next is looked up in that tab's content.
        Layouts.touch(tabs.getTabWidget().getChildTabViewAt(CalrevexMainActivity.TAB_USER_CENTER));
        pass(main);
        Layouts.touch(tabs.getCurrentView().findViewById(R.id.btn_next));
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        looksRight(login, "sign-in");
    }
}
