/*
 * Collects raffles under one group name, bucketed by the calendar day of each raffle's date in the
 * device's default time zone.
 */
package com.lanvitix.jb_clube.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String name) {
        Name = name;
        RaffleDates = new LongSparseArray<>();
    }

    /**
     * The key is local midnight of raffle.Date in milliseconds, e.g. raffles at 14:00 and 19:00 on
     * the same day share one list. raffle.Date must not be null.
     */
    public void addRaffle(RaffleInfo raffle) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(raffle.Date.getTimeInMillis());
        date.set(java.util.Calendar.HOUR_OF_DAY, 0);
        date.set(java.util.Calendar.MINUTE, 0);
        date.set(java.util.Calendar.SECOND, 0);
        date.set(java.util.Calendar.MILLISECOND, 0);

        long key = date.getTimeInMillis();

        ArrayList<RaffleInfo> arr = RaffleDates.get(key);
        if (arr == null) {
            arr = new ArrayList<>();
            // append is cheap when keys arrive in increasing order; any other order still stores
            // correctly through put.
            RaffleDates.append(key, arr);
        }

        arr.add(raffle);
    }
}
