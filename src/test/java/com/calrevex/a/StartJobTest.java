/*
 * These Robolectric tests follow the app's start. launch resolves the package's launcher intent,
 * checks that it names CoverActivity and opens it. pass runs started services and moves the clock
 * on 2.5 seconds, and Screens.followNext opens whichever screen was started next. The later-start
 * test seeds city_code in the "Calrevex" shared preferences, and the cover then goes straight to
 * the main screen instead of the guide.
 */
package com.calrevex.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.more.MoreBookHelpActivity;

import testutil.Screens;

/** The start: cover, then on a first start the guide and the city choice, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The test fails early if the manifest's launcher is not the cover.
        assertEquals(CoverActivity.class.getName(), intent.getComponent().getClassName());
        return Screens.open(CoverActivity.class, intent);
    }

    /** Runs started services, the background work and the delayed posts of the screen. */
    private static void pass(Activity screen) {
        Screens.startServices(screen);
        Screens.elapse(2500);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartGoesThroughGuideAndCityChoiceToMain() {
        Activity cover = launch();
        pass(cover);
        Activity guide = Screens.followNext(cover);
        assertTrue(guide instanceof MoreBookHelpActivity);
        // With fromWhere set to "cover", the guide moves on to the city choice, as the last test
        // also shows.
        assertEquals("cover", guide.getIntent().getStringExtra("fromWhere"));

        Screens.tapGuidesLastPicture(guide);
        Activity city = Screens.followNext(guide);
        assertTrue(city instanceof CitySettingActivity);
        pass(city);
        // The cities the server lists (AppCityService -> CityDao), not the built-in fallback list.
        assertTrue(Screens.texts(city).contains("南京"));
        assertFalse(Screens.texts(city).contains("广州"));

        Screens.tapFirstCity(city);
        Screens.elapse(300);
        // The first city listed has code 310000, and the 300 ms wait lets the choice be saved
        // before the preference is read.
        assertEquals("310000", prefs().getString("city_code", null));
        assertTrue(Screens.followNext(city) instanceof CalrevexMainActivity);
    }

    @Test
    public void laterStartGoesStraightToMain() {
        prefs().edit().putString("city_code", "110000").putString("city_name", "北京").commit();
        Activity cover = launch();
        pass(cover);
        assertTrue(Screens.followNext(cover) instanceof CalrevexMainActivity);
        // Besides opening the main screen, the cover copies the stored city into the app session.
        assertEquals("110000", ((BaseActivity) cover).getAppSession().get("city_code"));
    }

    @Test
    public void backOnTheCoverLeavesWithoutOpeningAScreen() {
        Activity cover = launch();
        // Back is pressed before pass runs the delayed posts, so the test checks that no screen
        // opens even after they have run.
        cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(cover);
        assertNull(shadowOf(cover).getNextStartedActivity());
    }

    @Test
    public void anyKeyOnTheFirstStartGuideGoesOnToTheCityChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreBookHelpActivity.class);
        intent.putExtra("fromWhere", "cover");
        Activity guide = Screens.open(MoreBookHelpActivity.class, intent);
        // MENU stands for any key here. The guide answers it by starting the city choice with its
        // own TAG as fromWhere and by finishing itself.
        guide.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Activity city = Screens.followNext(guide);
        assertTrue(city instanceof CitySettingActivity);
        assertEquals(MoreBookHelpActivity.TAG, city.getIntent().getStringExtra("fromWhere"));
        assertTrue(guide.isFinishing());
    }
}
