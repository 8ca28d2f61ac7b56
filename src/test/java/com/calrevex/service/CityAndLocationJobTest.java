package com.calrevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.AbsListView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.CoverActivity;
import com.calrevex.more.CitySettingActivity;
import com.calrevex.view.FlowExpandableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import testutil.Screens;
import unnamed.CityDao;

/**
 * The background parts the launcher starts: the city list service, and the user's city from a
 * location given to the device (through the Baidu stand-in, and through AppLocationService).
 */
@RunWith(RobolectricTestRunner.class)
public class CityAndLocationJobTest {
	private Application app;

	@Before
	public void startTheAppAndItsServices() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Robolectric.buildActivity(CoverActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// the services the cover asked for, started as Android would
		Intent city = shadowOf(app).getNextStartedService();
		assertEquals(AppCityService.class.getName(), city.getComponent().getClassName());
		Robolectric.buildService(AppCityService.class, city).create().startCommand(0, 1);
		Screens.waitUntil(() -> sent("notice_updated_all_citys").size() > 0, 10000);
	}

	private List<Intent> sent(String action) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	/** A fix near the Beijing cinema of the server's data. */
	private static Location beijing(String provider) {
		Location l = new Location(provider);
		l.setLatitude(39.94);
		l.setLongitude(116.48);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void cityListIsStoredFromTheServer() {
		assertEquals("110000", CityDao.getInstance(app).findByName("北京").citycode);
		assertEquals("320100", CityDao.getInstance(app).findByName("南京").citycode);
	}

	@Test
	public void baiduLocationGivesTheGpsCity() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, beijing(LocationManager.GPS_PROVIDER));
		// a screen with enableGps() starts the location on its creation
		Robolectric.buildActivity(CitySettingActivity.class).setup();
		Screens.waitUntil(() -> sent("notice_change").size() > 0, 10000);
		assertEquals("北京", CalrevexApp.getSession().get("gps_cityname"));
		assertEquals("110000", CalrevexApp.getSession().get("gps_citycode"));
		assertEquals("北京", sent("notice_change").get(0).getStringExtra("gps_cityname"));
	}

	@Test
	public void cityListAsksOncePerLoadingFooter() {
		// the city screen's list, here with all its rows (none) on screen
		FlowExpandableListView list = new FlowExpandableListView(app, null);
		final int[] loads = new int[1];
		list.setOnLoadNextPageListener(() -> loads[0]++);
		// the user stops twice at the bottom before the page comes
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads[0]);
		list.onShowFootLoading();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads[0]);
	}

	@Test
	public void locationServiceFollowsTheDevicesFixes() {
		Intent next = shadowOf(app).getNextStartedService();
		assertEquals(AppLocationService.class.getName(), next.getComponent().getClassName());
		Robolectric.buildService(AppLocationService.class, next).create().startCommand(0, 1);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// the city of a fix is looked up in the background before the fix is reported
		Screens.waitUntil(() -> {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the fixes come every 3 s
			shadowOf(lm).simulateLocation(beijing(LocationManager.NETWORK_PROVIDER));
			return sent("notice_change").size() > 0;
		}, 10000);
		assertEquals("北京", CalrevexApp.getSession().get("gps_cityname"));
		assertEquals("110000", CalrevexApp.getSession().get("gps_citycode"));
		assertTrue(CalrevexApp.getSession().get("gps_cur_location") instanceof Location);
	}
}
