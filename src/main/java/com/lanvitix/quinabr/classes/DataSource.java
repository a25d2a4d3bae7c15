/*
 * Caches the prize table and raffle list from the server in static lists, and runs one-shot
 * callbacks after each successful refresh. The constructor must run first, because it stores the
 * Context that the static update methods pass to NetServices. Each update method issues a GET,
 * parses the JSON reply with PrizeInfo or RaffleInfo, and replaces the shared list. It then runs
 * the matching notifier list and clears it. The lookup methods scan those shared lists directly.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.quinabr.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource
{
    private static Context context;

    public static ArrayList<PrizeInfo> Prizes;
    public static ArrayList<RaffleInfo> Raffles;

    /**
     * Set to true when a raffle fetch starts, and set back to false inside the callback only when
     * the response reports success.
     */
    public static boolean isUpdatingRaffles;

    /**
     * Listeners run once per refresh and are then dropped, so a caller that wants every update
     * must register again.
     */
    private static ArrayList<Runnable> prizeNotifiers;
    private static ArrayList<Runnable> rafflesNotifiers;

    public DataSource(Context context)
    {
        DataSource.context = context;
    }

    public static void updatePrizeData()
    {
        NetServices.getInstance(context).get("?f=getPrizes", null, object ->
        {
            // A failed request or unparsable JSON leaves the previous list in place and runs no
            // listeners.
            if (object.Success)
            {
                String json = (String) object.ResponseData;

                try
                {
                    Prizes = PrizeInfo.arrayFromJson(json);

                    notifyPrizeListeners();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData()
    {
        isUpdatingRaffles = true;

        NetServices.getInstance(context).get("?f=getRaffles", null, object ->
        {
            if (object.Success)
            {
                String json = (String) object.ResponseData;

                try
                {
                    Raffles = RaffleInfo.arrayFromJson(json);

                    notifyRafflesListeners();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            isUpdatingRaffles = false;
        });
    }

    /**
     * Returns the first prize whose Hits equals the argument, or null if there is none. Prizes
     * must already have been loaded.
     */
    public static PrizeInfo getPrizeByHits(int hits)
    {
        for (PrizeInfo prize : Prizes)
        {
            if (prize.Hits == hits)
                return prize;
        }

        return null;
    }

    /**
     * The Integer argument is unboxed to compare with the int Id.
     */
    public static RaffleInfo getRaffleById(Integer raffle_id)
    {
        for (RaffleInfo raffle : Raffles)
        {
            if (raffle.Id == raffle_id)
            {
                return raffle;
            }
        }

        return null;
    }

    public static void addPrizesNotifier(Runnable listener)
    {
        if (prizeNotifiers == null)
            prizeNotifiers = new ArrayList<>();

        // Runnable does not override equals, so this check stops the same listener instance from
        // being stored twice.
        if (!prizeNotifiers.contains(listener))
            prizeNotifiers.add(listener);
    }

    public static void addRafflesNotifier(Runnable listener)
    {
        if (rafflesNotifiers == null)
            rafflesNotifiers = new ArrayList<>();

        if (!rafflesNotifiers.contains(listener))
            rafflesNotifiers.add(listener);
    }

    private static void notifyPrizeListeners()
    {
        if (prizeNotifiers == null)
            return;

        ArrayList<Runnable> listeners = new ArrayList<>(prizeNotifiers);
        prizeNotifiers.clear();

        try
        {
            for (Runnable listener : listeners)
            {
                try
                {
                    listener.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException e)
        {
            // The pass iterates a copy, so a listener registered during it, for example by a
            // listener that registers again, is kept for the next refresh.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }
    }

    private static void notifyRafflesListeners()
    {
        if (rafflesNotifiers == null)
            return;

        try
        {
            for (Runnable listener : rafflesNotifiers)
            {
                try
                {
                    listener.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException e)
        {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.clear();
    }
}
