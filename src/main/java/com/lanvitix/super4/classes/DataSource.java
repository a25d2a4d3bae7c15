/*
 * Caches the prize tables and the raffle list fetched from the server, and runs registered
 * Runnables when either fetch finishes. The constructor stores the Context that NetServices needs,
 * so an instance must exist before updatePrizes or updateRaffles is called. Each update sets its
 * Updating flag and posts the request to a Handler. The network callback replaces the static field
 * on success, clears the flag whatever the outcome, then runs every notifier. Readers such as
 * getRaffleById use the static fields directly and see null until the first successful fetch.
 */
package com.lanvitix.super4.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.super4.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    private static final Handler handler = new Handler();
    private static final long TICKER_INTERVAL = 30000;
    private static Context context;
    public static PrizeInfo Prizes;
    public static ArrayList<RaffleInfo> Raffles;
    private static ArrayList<Runnable> notifiers;
    private static boolean UpdatingPrizes = false;
    public static boolean UpdatingRaffles = false;

    public DataSource(Context ctx) {
        context = ctx;
    }

    /**
     * synchronized covers only setting the flag and posting. The fetch itself runs later on the
     * calling thread's looper, since new Handler() binds to it.
     */
    public static synchronized void updatePrizes() {
        Log.d("DataSource", "updatePrizes");
        UpdatingPrizes = true;
        new Handler().post(DataSource::updatePrizesHandler);
    }

    public static synchronized void updateRaffles() {
        Log.d("DataSource", "updateRaffles");
        UpdatingRaffles = true;
        new Handler().post(DataSource::updateRafflesHandler);
    }

    private static void updatePrizesHandler() {
        final NetServices lNS = NetServices.getInstance(context);
        // On a failed request or a parse error the previous Prizes value stays in place, yet
        // listeners are still notified, so they should check the data rather than assume it
        // changed.
        lNS.get("?f=getPrizes", null, (response) -> {
            if (response.Success) {
                String resp = ((String) response.ResponseData);

                try {
                    Prizes = PrizeInfo.fromJson(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UpdatingPrizes = false;
            notifyListeners();
        });
    }

    private static void updateRafflesHandler() {
        final NetServices lNS = NetServices.getInstance(context);
        lNS.get("?f=getRaffles", null, (response) -> {
            if (response.Success) {
                String resp = ((String) response.ResponseData);

                try {
                    Raffles = RaffleInfo.arrayFromJson(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            UpdatingRaffles = false;
            notifyListeners();
        });
    }

    /**
     * Requires Prizes and its Keno20PrizeInfo list to be loaded. For quantity 5 it returns, in
     * list order, every entry whose Quantity is 5, or an empty list if none match.
     */
    public static ArrayList<com.lanvitix.keno20.classes.PrizeInfo> getKeno20PrizesByQuantity(int quantity) {
        ArrayList<com.lanvitix.keno20.classes.PrizeInfo> ret = new ArrayList<>();

        for (com.lanvitix.keno20.classes.PrizeInfo p : DataSource.Prizes.Keno20PrizeInfo) {
            if (p.Quantity == quantity) {
                ret.add(p);
            }
        }

        return ret;
    }

    /**
     * id is unboxed for the comparison, so a null argument throws. Returns the first matching
     * raffle, or null if none matches.
     */
    public static RaffleInfo getRaffleById(Integer id) {
        for (RaffleInfo r : Raffles) {
            if (r.Id == id) {
                return r;
            }
        }

        return null;
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo hallInfo);
    }

    public static void addNotifier(Runnable notify) {
        if (notifiers == null) {
            notifiers = new ArrayList<>();
        }
        // A Runnable already in the list is not added again, so it runs at most once per
        // notification.
        if(!notifiers.contains(notify)) {
            notifiers.add(notify);
        }
    }

    public static void removeNotifier(Runnable notify) {
        if (notifiers == null) {
            return;
        }

        notifiers.remove(notify);
    }

    public static void clearNotifiers() {
        if (notifiers == null) {
            return;
        }

        notifiers.clear();
    }

    private static void notifyListeners() {
        if (notifiers != null) {
            try {
                // Looping over a copy lets a notifier add or remove itself while it runs. Each
                // notifier's exception is caught so the rest still run.
                for (Runnable notify : new ArrayList<>(notifiers)) {
                    try {
                        notify.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (ConcurrentModificationException ignored) {
                new Handler().postDelayed(DataSource::notifyListeners, 100);
            }
        }
    }

}
