package com.calrevex.cinema;

import java.util.Calendar;

import com.calrevex.util.DateUtil;

/** The server time the schedule tests set and put back. */
final class CinemaSchedules {
    private CinemaSchedules() {
    }

    /** Sets the server time the app goes by to today at the given hour (:30). */
    static void atHour(int hour) {
        // Only hour and minute are set; the date and seconds stay as now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        // Server time and local time are set as a pair; reset makes them equal again.
        DateUtil.CALREVEX_TIME = c.getTimeInMillis();
        DateUtil.LOCAL_TIME = System.currentTimeMillis();
    }

    /** Back to the real time, so later tests see the clock they expect. */
    static void reset() {
        DateUtil.CALREVEX_TIME = System.currentTimeMillis();
        DateUtil.LOCAL_TIME = DateUtil.CALREVEX_TIME;
    }
}
