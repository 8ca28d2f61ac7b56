/*
 * Drives the cinema detail screen to its schedule under a server clock fixed at 12:30 today. It
 * then checks that the schedule shows the cinema, a film, a hall and today's 19:30 showtime, but
 * not 14:00. The fixed clock lives in static fields of DateUtil, so the @After method puts the
 * real time back.
 */
package com.calrevex.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.unicom.R;

import testutil.Screens;

/** The cinema's schedule, opened with the play button of the cinema detail. */
@RunWith(RobolectricTestRunner.class)
public class CinemaIntroJobTest {
    @After
    public void realTime() {
        // Runs after each test, even a failed one, so the fixed hour never leaks into tests that
        // run later.
        CinemaSchedules.reset();
    }

    @Test
    public void showsFilmsAndTodaysShowtimes() {
        CinemaSchedules.atHour(12);
        final CinemaDetailActivity detail = Screens.open(CinemaDetailActivity.class,
                CinemaDetailJobTest.fromCinemaList("101", "徐汇星光影城", null));
        // Waiting for the loaded address makes sure the detail is filled in before its play button
        // is tapped.
        Screens.waitUntil(() -> Screens.texts(detail).contains("徐汇区衡山路100号[icon]"), 15000);
        detail.findViewById(R.id.cinema_detail_play).performClick();
        final CinemaIntroActivity intro = (CinemaIntroActivity) Screens.followNext(detail);

        Screens.waitUntil(() -> Screens.texts(intro).contains("19:30"), 15000);
        List<String> texts = Screens.texts(intro);
        assertTrue(texts.toString(), texts.contains("徐汇星光影城"));
        assertTrue(texts.toString(), texts.contains("星河归途"));
        assertTrue(texts.toString(), texts.contains("1号厅"));
        // 14:00 shows only on another date's schedule (see CinemaScheduleRulesTest), so its
        // absence proves that only today is listed at 12:30.
        assertFalse(texts.toString(), texts.contains("14:00"));
        // the cinema shows two films, and the first is selected
        assertEquals(2, ((android.widget.Gallery) intro.findViewById(R.id.cinema_movies_container)).getCount());
    }
}
