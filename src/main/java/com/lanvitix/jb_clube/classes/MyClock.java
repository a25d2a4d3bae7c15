/*
 * Keeps one process-wide offset from the device clock and returns calendars shifted by it; the
 * offset is zero until adjust is called.
 */
package com.lanvitix.jb_clube.classes;

import java.util.Calendar;

public class MyClock {

    private static long DeltaMs;

    public static void adjust(Calendar now){
        // A reference 5000 ms ahead of the device clock stores 5000.
        DeltaMs = now.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }

    public static Calendar getInstance(){
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(ret.getTimeInMillis() + DeltaMs);
        return ret;
    }

    public static Calendar getInstanceLocal(){
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(ret.getTimeInMillis() + DeltaMs);
        return ret;
    }

}
