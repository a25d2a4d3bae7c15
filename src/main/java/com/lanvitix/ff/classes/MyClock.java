/*
 * Server-aligned clock: adjust stores the offset between a reference time and the device clock,
 * and both getters return now shifted by that offset.
 */
package com.lanvitix.ff.classes;

import java.util.Calendar;

public class MyClock {
    /**
     * Stays zero until adjust runs, so both getters return device time until then.
     */
    private static long DeltaMs = 0;

    public static void adjust(Calendar day) {
        Calendar now = Calendar.getInstance();
        DeltaMs = day.getTimeInMillis() - now.getTimeInMillis();
    }

    public static Calendar getInstance() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(c.getTimeInMillis() + DeltaMs);
        return c;
    }

    public static Calendar getInstanceLocal() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(c.getTimeInMillis() + DeltaMs);
        return c;
    }
}
