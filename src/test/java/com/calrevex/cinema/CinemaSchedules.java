package com.calrevex.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import com.calrevex.util.DateUtil;

/** The schedule screen waits 500 ms before loading, so its tests let the main looper's clock run. */
final class CinemaSchedules {
    private CinemaSchedules() {
    }

    /** Sets the server time the app goes by to today at the given hour (:30). */
    static void atHour(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        DateUtil.CALREVEX_TIME = c.getTimeInMillis();
        DateUtil.LOCAL_TIME = System.currentTimeMillis();
    }

    /** Back to the real time, so later tests see the clock they expect. */
    static void reset() {
        DateUtil.CALREVEX_TIME = System.currentTimeMillis();
        DateUtil.LOCAL_TIME = DateUtil.CALREVEX_TIME;
    }

    /** Like Screens.waitUntil, but the looper's clock moves on with the real one. */
    static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
