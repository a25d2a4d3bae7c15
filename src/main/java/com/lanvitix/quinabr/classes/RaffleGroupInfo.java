/*
 * Groups raffles by calendar day under a single name. Each day is keyed by the millisecond time of
 * its local midnight.
 */
package com.lanvitix.quinabr.classes;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class RaffleGroupInfo
{
    public String Name;
    public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

    public RaffleGroupInfo(String group_name)
    {
        Name = group_name;
        RaffleDates = new LongSparseArray<>();
    }

    /**
     * Truncates the raffle's Date to 00:00:00.000 in the default time zone, so a raffle at 14:30
     * and one at 20:00 on the same day share a key. Date must be non-null.
     */
    public void addRaffle(RaffleInfo raffle)
    {
        Calendar tmp_calendar = Calendar.getInstance();
        tmp_calendar.setTimeInMillis(raffle.Date.getTimeInMillis());
        tmp_calendar.set(Calendar.HOUR_OF_DAY, 0);
        tmp_calendar.set(Calendar.MINUTE, 0);
        tmp_calendar.set(Calendar.SECOND, 0);
        tmp_calendar.set(Calendar.MILLISECOND, 0);

        long key = tmp_calendar.getTimeInMillis();
        ArrayList<RaffleInfo> date_list = RaffleDates.get(key);

        if (date_list == null)
        {
            date_list = new ArrayList<>();
            // LongSparseArray.append is fastest when keys arrive in ascending order; otherwise it
            // inserts in sorted position.
            RaffleDates.append(key, date_list);
        }

        date_list.add(raffle);
    }
}
