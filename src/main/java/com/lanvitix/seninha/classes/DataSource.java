/*
 * Keeps app-wide caches of prizes and raffles in static fields, refreshed from the server through
 * NetServices and read by lookup helpers such as getRaffleById. Callers register Runnables that
 * run once after the next successful refresh of the matching list and are then removed. A
 * DataSource must be constructed first, because it stores the Context that the network calls use.
 */
package com.lanvitix.seninha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.seninha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    public static ArrayList<PrizeInfo> Prizes;
    public static ArrayList<RaffleInfo> Raffles;
    private static ArrayList<Runnable> prizeNotifiers;
    private static ArrayList<Runnable> rafflesNotifiers;
    private static Context context;
    /**
     * True from the start of updateRafflesData until its callback ends, whether the request fails,
     * parsing fails or both succeed.
     */
    public static boolean isUpdatingRaffles = false;

    public DataSource(Context context) {
        DataSource.context = context;
    }

    public static void updatePrizeData() {
        // On a failed request or a parse error the old Prizes list is kept and no listeners run.
        NetServices.getInstance(context).get("?f=getPrizes", null, object -> {
            if (!object.Success) return;

            String data = (String) object.ResponseData;
            try {
                Prizes = PrizeInfo.arrayFromJson(data);
                notifyPrizeListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void updateRafflesData() {
        isUpdatingRaffles = true;
        NetServices.getInstance(context).get("?f=getRaffles", null, object -> {
            if (!object.Success) {
                isUpdatingRaffles = false;
                return;
            }

            String data = (String) object.ResponseData;
            try {
                Raffles = RaffleInfo.arrayFromJson(data);
                notifyRafflesListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isUpdatingRaffles = false;
        });
    }

    /**
     * Returns the first prize with that quantity, or null if none matches. Prizes must already be
     * loaded, otherwise the loop throws NullPointerException.
     */
    public static PrizeInfo getPrizeByQuantity(int quantity) {
        for (PrizeInfo prizeInfo : Prizes) {
            if (prizeInfo.Quantity == quantity)
                return prizeInfo;
        }

        return null;
    }

    public static RaffleInfo getRaffleById(Integer raffleId) {
        for (RaffleInfo raffleInfo : Raffles) {
            // raffleId is unboxed here, so this compares numbers, not Integer identity.
            if (raffleInfo.Id == raffleId)
                return raffleInfo;
        }

        return null;
    }

    public static void addPrizesNotifier(Runnable runnable) {
        if (prizeNotifiers == null)
            prizeNotifiers = new ArrayList<>();

        // Registering the same Runnable twice keeps a single entry.
        if (!prizeNotifiers.contains(runnable))
            prizeNotifiers.add(runnable);
    }

    public static void addRafflesNotifier(Runnable runnable) {
        if (rafflesNotifiers == null)
            rafflesNotifiers = new ArrayList<>();

        if (!rafflesNotifiers.contains(runnable))
            rafflesNotifiers.add(runnable);
    }

    /**
     * Each listener's exception is logged so the rest still run. The list is cleared afterwards,
     * which makes each registration one-shot.
     */
    private static void notifyPrizeListeners() {
        if (prizeNotifiers == null) return;

        try {
            for (Runnable runnable : prizeNotifiers) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the list changes during iteration, the whole pass is retried 100 ms later on the
            // current thread's looper, and listeners that already ran run again.
            Handler handler = new Handler();
            handler.postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }

        prizeNotifiers.clear();
    }

    /**
     * Applies the same one-shot, retrying pass as notifyPrizeListeners, but to the raffle
     * listeners.
     */
    private static void notifyRafflesListeners() {
        if (rafflesNotifiers == null) return;

        try {
            for (Runnable runnable : rafflesNotifiers) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            Handler handler = new Handler();
            handler.postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.clear();
    }
}
