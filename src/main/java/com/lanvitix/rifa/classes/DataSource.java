/*
 * Keeps the app-wide raffle list in static state, refreshes it from the server and tells
 * registered Runnables when it changes. The constructor must run first so that updateRecurrentData
 * has a context. update sets a busy flag and posts a fetch. The fetch response replaces Raffles,
 * clears the flag and notifies listeners, and each notification restarts a 30-second ticker. When
 * the ticker fires with a logged-in user and FreeRun set, it calls update again, which keeps the
 * refresh loop going.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.rifa.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {

    /**
     * The ticker delay, in milliseconds (30 seconds).
     */
    private static final long TICKER_INTERVAL = 30000;
    private static Context context;
    private static final Handler handler = new Handler();
    /**
     * The busy flag is set by update and cleared only when the fetch response arrives, so calls
     * made in between are ignored.
     */
    private static boolean UpdatingRecurrentData = false;
    public static ArrayList<RaffleInfo> Raffles;
    public static boolean FreeRun = false;

    public DataSource(Context context) {
        DataSource.context = context;
    }

    /**
     * synchronized only makes the flag check and set atomic. The fetch itself runs later on the
     * handler.
     */
    public static synchronized void update() {
        if (isUpdating())
            return;
        Log.d("DataSource", "Update");
        UpdatingRecurrentData = true;
        Handler handler = new Handler();
        handler.post(DataSource::updateRecurrentData);
    }

    private static void updateRecurrentData() {
        NetServices.getInstance(context).get("?f=getUpcomingRaffles", null, response -> {
            // On a failed request or a parse error, Raffles keeps its previous value. The flag is
            // still cleared and listeners are still notified, which also restarts the ticker.
            if (response.Success) {
                String data = (String) response.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UpdatingRecurrentData = false;
            notifyListeners();
        });
    }

    /**
     * Merges a new list into the existing one without replacing the list object: entries with a
     * matching Id are replaced in place, missing ones are removed and new ones are appended. For
     * example, old [1,2,3] and new [2,4] give [2,4]. DataSource.Raffles must be non-null. The
     * parameter shadows the static field, which is why the field is always written with its class
     * name.
     */
    public static void updateDataset(ArrayList<RaffleInfo> Raffles) {
        // Remove older raffles
        ArrayList<RaffleInfo> removeArray = new ArrayList<>();
        for(RaffleInfo a: DataSource.Raffles) {
            boolean found = false;
            for(RaffleInfo b: Raffles) {
                if (a.Id == b.Id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                removeArray.add(a);
            }
        }

        ArrayList<RaffleInfo> addArray = new ArrayList<>();
        for(RaffleInfo a: Raffles) {
            boolean found = false;
            for(RaffleInfo b: DataSource.Raffles) {
                if (a.Id == b.Id) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                addArray.add(a);
            }
        }

        // Update
        for(RaffleInfo newRaffle: Raffles) {
            for(int i=0;i<DataSource.Raffles.size();i++) {
                RaffleInfo oldRaffleInfo = DataSource.Raffles.get(i);
                if (newRaffle.Id == oldRaffleInfo.Id) {
                    DataSource.Raffles.set(i, newRaffle);
                    break;
                }
            }
        }
        for(int i=removeArray.size()-1; i>=0; i--) {
            RaffleInfo a = removeArray.get(i);
            DataSource.Raffles.remove(a);
        }
        DataSource.Raffles.addAll(addArray);
    }

    /**
     * Compares by Id and returns the first match, or null when none is found. Both the list and id
     * must be non-null, since id is unboxed for the comparison.
     */
    public static RaffleInfo getRaffleById(Integer id) {
        for(RaffleInfo r: Raffles) {
            if (r.Id == id) {
                return r;
            }
        }
        return null;
    }

    // Notification stuff

    private static ArrayList<Runnable> notifiers;
    /**
     * Registering the same Runnable again has no effect. If no fetch is running, every listener
     * runs at once, so the new one sees the current data right away.
     */
    public static void addNotifier(Runnable runnable) {
        if (notifiers == null)
            notifiers = new ArrayList<>();
        if (!notifiers.contains(runnable))
            notifiers.add(runnable);
        if (!isUpdating())
            notifyListeners();
    }
    public static void removeNotifier(Runnable runnable) {
        if (notifiers == null)
            return;
        notifiers.remove(runnable);
    }

    /**
     * Every notification restarts the 30-second countdown before calling listeners, even when none
     * are registered.
     */
    private static void notifyListeners() {
        stopTicker();
        startTicker();
        if (notifiers == null)
            return;
        try {
            for(Runnable r: notifiers) {
                // Each listener's exception is caught on its own, so one failing listener does not
                // stop the others.
                try {
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException e) {
            // This catch runs when the listener list changes during the loop, for example when a
            // listener removes itself. The whole round is retried after 100 ms, so listeners that
            // already ran will run again.
            new Handler().postDelayed(DataSource::notifyListeners, 100);
        }
    }

    private static boolean isUpdating() {
        return UpdatingRecurrentData;
    }

    // Ticker

    private static Runnable ticker = () -> {
        // The ticker does not schedule itself again. When it returns early here, the loop stops
        // until something calls notifyListeners or startTicker.
        if (Globals.userInfo == null || Globals.userInfo.Id <= 0)
            return;
        if (!FreeRun)
            return;
        if (!isUpdating())
            update();
    };
    public static void startTicker() {
        stopTicker();
        handler.postDelayed(ticker, TICKER_INTERVAL);
    }
    public static void stopTicker() {
        handler.removeCallbacks(ticker);
    }
}
