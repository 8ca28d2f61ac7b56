/*
 * Opens the detail of cinema 102 and taps its address to reach the map screen. It checks that the
 * map is centred on the cinema's coordinates. It then sends a hand-built tap onto the marker and
 * requires the popup to open with the address. Each step waits or settles first, because the
 * layout and the map centre are only ready after the screen has run for a while.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.amap.mapapi.map.MapView;
import com.calrevex.unicom.R;

import testutil.Screens;

/** The cinema on a map, opened by tapping the address on the cinema detail (no map app installed). */
@RunWith(RobolectricTestRunner.class)
public class CinemaMapJobTest {
    @Test
    public void showsCinemaAndItsPopupOnMarkerTap() {
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class,
                CinemaDetailJobTest.fromCinemaList("102", "浦东海港影院", null));
        Screens.waitUntil(() -> Screens.texts(detail).contains("浦东新区世纪大道200号[icon]"), 15000);
        detail.findViewById(R.id.cinema_detail_address).performClick();
        CinemaMapsActivity map = (CinemaMapsActivity) Screens.followNext(detail);
        // Lets the map lay out and centre itself before its size and centre are read below.
        Screens.settle(200);

        assertTrue(Screens.texts(map).contains("浦东海港影院"));
        MapView mapView = (MapView) map.findViewById(R.id.cinema_mapview);
        // E6 values are degrees times one million: 31230000 is 31.23 degrees north and 121525000
        // is 121.525 degrees east.
        assertEquals(31230000, mapView.getMapCenter().getLatitudeE6());
        assertEquals(121525000, mapView.getMapCenter().getLongitudeE6());

        // a tap on the cinema's marker (standing on the centre) opens its popup
        float x = mapView.getWidth() / 2f;
        // Two pixels above the centre, so the point falls inside a marker that is drawn upward
        // from the centre point.
        float y = mapView.getHeight() / 2f - 2;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share down time t, and the up event comes 50 ms later, which makes one short
        // tap at one point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(100);
        TextView title = (TextView) map.findViewById(R.id.map_title);
        // The title's parent is the popup, so VISIBLE means the marker tap opened it.
        assertEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());
        List<String> texts = Screens.texts(map);
        assertTrue(texts.toString(), texts.contains("浦东新区世纪大道200号"));
    }
}
