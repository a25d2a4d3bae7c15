/*
 * Collects draws under one group name and buckets them by local calendar day, keyed on the epoch
 * millis of that day's midnight.
 */
package com.lanvitix.keno20.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String name)
    {
        Name = name;
        RaffleDates = new LongSparseArray<>();
    }

    public void addRaffle(RaffleInfo raffle)
    {
        // Works on a copy so that raffle.Date is not altered. For example, draws at 10:00 and
        // 21:30 on the same day get the same midnight key and share one list in insertion order.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(raffle.Date.getTimeInMillis());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        long key = date.getTimeInMillis();

        ArrayList<RaffleInfo> list = RaffleDates.get(key);
        if(list == null) {
            list = new ArrayList<>();
            // append is cheapest when keys arrive in increasing order, but it still stores keys
            // correctly when they do not.
            RaffleDates.append(key, list);
        }
        list.add(raffle);
    }
}
