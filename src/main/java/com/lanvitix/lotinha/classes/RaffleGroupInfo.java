/*
 * Collects a named group's raffles into lists keyed by the start of their calendar day.
 */
package com.lanvitix.lotinha.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String name){
        Name = name;
        RaffleDates = new LongSparseArray<>();
    }

    public void addRaffle(RaffleInfo raffleInfo){
        // Truncates the raffle time to local midnight in the default time zone, so a raffle at
        // 14:30 and one at 19:00 on the same day share one key; Date must not be null.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(raffleInfo.Date.getTimeInMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long dateKey = cal.getTimeInMillis();

        ArrayList<RaffleInfo> list = RaffleDates.get(dateKey);
        if(list == null) {
            list = new ArrayList<>();
            // A new key gets an empty list; raffles keep their insertion order within a day's
            // list.
            RaffleDates.append(dateKey, list);
        }
        list.add(raffleInfo);
    }
}
