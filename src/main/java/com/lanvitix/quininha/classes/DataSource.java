/*
 * Holds the prize and raffle lists downloaded from the server in static fields and lets screens
 * wait for the next download. updatePrizeData and updateRafflesData fetch JSON through NetServices
 * and replace the matching list. They then run every registered notifier once and clear them, so a
 * screen must register again for each refresh. The lookup methods scan the current lists linearly.
 * A DataSource must be constructed first, because its constructor sets the static context that
 * every request uses.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quininha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    private static final long TICKER_INTERVAL = 30000;
    public static ArrayList<PrizeInfo> Prizes;
    public static ArrayList<RaffleInfo> Raffles;

    public static boolean FreeRun;

    private static Context context;

    private static ArrayList<Runnable> prizeNotifiers;
    private static ArrayList<Runnable> rafflesNotifiers;

    private static boolean UpdatingRecurrentData;

    /**
     * Overwrites the shared static context on every construction, so the last instance created
     * decides which context the static requests use.
     */
    public DataSource(Context ctx){
        context = ctx;
    }

    /**
     * If the request fails or the reply can't be parsed, the old Prizes list is kept and no
     * notifier runs.
     */
    public static void updatePrizeData() {
        NetServices.getInstance(context).get("?f=getPrizes", null, res -> {
            if(res.Success) {
                String result = (String)res.ResponseData;

                try {
                    Prizes = PrizeInfo.arrayFromJson(result);

                    notifyPrizeListeners();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData() {
        NetServices.getInstance(context).get("?f=getRaffles", null, res -> {
            if(res.Success) {
                String result = (String)res.ResponseData;

                try {
                    Raffles = RaffleInfo.arrayFromJson(result);

                    notifyRafflesListeners();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first prize with this id, or null when none matches; Prizes must already be
     * loaded, since the loop reads it directly.
     */
    public static PrizeInfo getPrizeById(int id) {
        for(PrizeInfo prize : Prizes) {
            if(prize.Id == id)
                return prize;
        }

        return null;
    }

    /**
     * Returns the first prize whose Quantity equals the argument, or null when none matches.
     */
    public static PrizeInfo getPrizeByQuantity(int quantity) {
        for(PrizeInfo prize : Prizes) {
            if(prize.Quantity == quantity)
                return prize;
        }

        return null;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        for(RaffleInfo raffle : Raffles) {
            if(raffle.Id == id)
                return raffle;
        }

        return null;
    }

    /**
     * Registers a one-shot listener: the same Runnable instance is stored only once, and it is
     * dropped after the next prize refresh runs it.
     */
    public static void addPrizesNotifier(Runnable r) {
        if(prizeNotifiers == null)
            prizeNotifiers = new ArrayList<>();

        if(!prizeNotifiers.contains(r))
            prizeNotifiers.add(r);
    }

    public static void addRafflesNotifier(Runnable r) {
        if(rafflesNotifiers == null)
            rafflesNotifiers = new ArrayList<>();

        if(!rafflesNotifiers.contains(r))
            rafflesNotifiers.add(r);
    }

    public static void removePrizesNotifier(Runnable r) {
        if(prizeNotifiers == null)
            return;

        prizeNotifiers.remove(r);
    }

    /**
     * Runs each notifier and logs any exception, so one failing listener doesn't stop the others.
     */
    private static void notifyPrizeListeners() {
        if(prizeNotifiers == null)
            return;

        try {
            for (Runnable r : prizeNotifiers) {
                try {
                    r.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException cmex) {
            // If the list changes while it is being walked, for example because a listener
            // registers or removes itself, the whole pass is retried 100 ms later on the current
            // thread's looper, starting again from the first listener and without clearing.
            new Handler().postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }

        // Clearing only after a complete pass is what makes every notifier one-shot.
        prizeNotifiers.clear();
    }

    private static void notifyRafflesListeners() {
        if(rafflesNotifiers == null)
            return;

        try {
            for (Runnable r : rafflesNotifiers) {
                try {
                    r.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException cmex) {
            new Handler().postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.clear();
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo info);
    }

    private static boolean isUpdating() { return UpdatingRecurrentData; }
}
