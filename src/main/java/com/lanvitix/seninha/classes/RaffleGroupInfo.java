/*
 * Groups raffles under one name, bucketed by calendar day. addRaffle truncates each raffle's date
 * to local midnight and uses that millisecond value as the key. The raffle is then appended to
 * that day's list, and the list is created the first time a day appears.
 */
package com.lanvitix.seninha.classes;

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

    public void addRaffle(RaffleInfo raffle) {
        Calendar zeroCal = Calendar.getInstance();
        zeroCal.setTimeInMillis(raffle.Date.getTimeInMillis());
        zeroCal.set(Calendar.HOUR_OF_DAY, 0);
        zeroCal.set(Calendar.MINUTE, 0);
        zeroCal.set(Calendar.SECOND, 0);
        zeroCal.set(Calendar.MILLISECOND, 0);
        // Raffles at 10:00 and 20:00 on the same day both give that day's midnight key, so they
        // share one list. raffle.Date must be non-null here.
        long key = zeroCal.getTimeInMillis();
        ArrayList<RaffleInfo> list = RaffleDates.get(key);
        if (list == null) {
            list = new ArrayList<>();
            RaffleDates.append(key, list);
        }
        list.add(raffle);
    }
}
