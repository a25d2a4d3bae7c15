/*
 * Groups raffles by calendar day. addRaffle clears the time of each raffle's Date in the default
 * time zone and uses that midnight in milliseconds as the key. It then adds the raffle to that
 * day's list, creating the list on first use, so Date must be non-null.
 */
package com.lanvitix.ff.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo {
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String name) {
        this.Name = name;
        this.RaffleDates = new LongSparseArray<>();
    }

    public void addRaffle(RaffleInfo raffle) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(raffle.Date.getTimeInMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long ms = c.getTimeInMillis();

        ArrayList<RaffleInfo> list = RaffleDates.get(ms);
        if (list == null) {
            list = new ArrayList<>();
            RaffleDates.append(ms, list);
        }
        list.add(raffle);
    }
}
