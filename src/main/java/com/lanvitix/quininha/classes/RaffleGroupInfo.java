/*
 * Collects raffles under a group name, bucketed by calendar day. Each raffle's date is truncated
 * to local midnight and used as the key, so raffles at 10:00 and 19:00 on the same day share one
 * list in insertion order. addRaffle requires the raffle's Date to be set.
 */
package com.lanvitix.quininha.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String group) {
        Name = group;
        RaffleDates = new LongSparseArray<>();
    }

    public void addRaffle(RaffleInfo raffle) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(raffle.Date.getTimeInMillis());

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long time = c.getTimeInMillis();

        ArrayList<RaffleInfo> list = RaffleDates.get(time);

        if(list == null) {
            list = new ArrayList<>();
            RaffleDates.append(time, list);
        }

        list.add(raffle);
    }
}
