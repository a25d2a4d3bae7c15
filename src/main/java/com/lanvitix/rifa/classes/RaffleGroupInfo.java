/*
 * Groups raffles under one name and buckets them by the calendar day they close on, so each
 * midnight key maps to the list of raffles closing that day.
 */
package com.lanvitix.rifa.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String name) {
        this.Name = name;
        RaffleDates = new LongSparseArray<>();
    }

    public void addRaffle(RaffleInfo raffle) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(raffle.ClosingDate.getTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The key is local midnight of the closing day, so closings at 09:00 and at 14:30 on the
        // same day share one list. ClosingDate must be non-null here.
        long key = cal.getTimeInMillis();
        ArrayList<RaffleInfo> list = RaffleDates.get(key);
        if (list == null) {
            list = new ArrayList<>();
            RaffleDates.append(key, list);
        }
        list.add(raffle);
    }
}
