/*
 * Holds app-wide static caches of bet types, bet variations, raffles and quoted hunches, refreshes
 * them from the server through NetServices, and notifies registered callbacks when they change.
 * update() uses the UpdatingRecurrentData flag to block overlapping refreshes and posts the fetch
 * on a Handler. The response callback replaces each non-null list, merges raffles, clears the flag
 * and then runs the registered Runnables. A separate user tick sends the parsed UserInfo to
 * DataSourceUserInfoInterface listeners. The constructor must run first to store the Context used
 * by the network calls, and the lookup helpers throw if they run before a refresh has filled their
 * list.
 */
package com.lanvitix.ff.classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.lanvitix.ff.NetServices;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.QuotedHunch;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {
    private static final long TICKER_INTERVAL = 30 * 1000; //Ticker of 30s
    private static final Handler handler = new Handler();
    /**
     * Set by the constructor and read by every NetServices call; a refresh before any DataSource
     * is constructed passes a null Context.
     */
    private static Context context;

    public static ArrayList<BetInfo> BetTypes;
    public static ArrayList<BetVariation> BetVariations;
    public static ArrayList<RaffleInfo> Raffles;
    public static ArrayList<QuotedHunch> QuotedHunches;

    /**
     * True from update() until the response callback ends; isUpdating reads it so that further
     * update() calls are dropped in the meantime.
     */
    public static boolean UpdatingRecurrentData = false;
    /**
     * Cleared at the end of each updateRaffles response.
     */
    public static boolean UpdatingRaffles = false;
    /**
     * Created lazily on the first addNotifier; duplicates are rejected by equals.
     */
    private static ArrayList<Runnable> notifiers;
    private static ArrayList<DataSourceUserInfoInterface> userInfoNotifiers;
    /**
     * Kept so that cancelUserUpdate can cancel the latest tick.
     */
    private static Request userInfoUpdateRequest;
    public static boolean FreeRun = false;

    /**
     * Each new instance overwrites the stored Context.
     */
    public DataSource(Context context) {
        DataSource.context = context;
    }

    public interface DataSourceUserInfoInterface {
        public void onUpdated(UserInfo userInfo);
    }

    /**
     * synchronized makes the check and set of the flag atomic, so two callers cannot both start a
     * fetch; the fetch itself runs later on the calling thread's looper.
     */
    static public synchronized void update() {
        if (isUpdating())
            return;

        Log.d("DataSource", "Update");
        UpdatingRecurrentData = true;
        new Handler().post(DataSource::updateRecurrentData);
    }

    /**
     * Each list is replaced only when the response carries it, so a partial payload leaves older
     * data in place. A parse failure is logged and swallowed, and listeners still run, so they
     * must cope with unchanged or null lists.
     */
    private static void updateRecurrentData() {
        NetServices.getInstance(context).get("?f=updateRecurrentData", null, rd -> {
            if (rd.Success) {
                String json = (String) rd.ResponseData;
                try {
                    UpdateClasses updateClasses = UpdateClasses.fromJson(json);
                    if (updateClasses.BetVariations != null)
                        BetVariations = updateClasses.BetVariations;
                    if (updateClasses.BetTypes != null)
                        BetTypes = updateClasses.BetTypes;
                    if (updateClasses.QuotedHunches != null)
                        QuotedHunches = updateClasses.QuotedHunches;
                    if (updateClasses.Raffles != null)
                        updateRafflesList(updateClasses.Raffles);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared on failure too; otherwise update() would stay blocked for good.
            UpdatingRecurrentData = false;
            notifyListeners();
        });
    }

    /**
     * Fetches only raffles and merges them the same way, but it has no guard, so overlapping calls
     * each merge their own response.
     */
    static public void updateRaffles() {
        NetServices.getInstance(context).get("?f=getRaffles", null, rd -> {
            if (rd.Success) {
                String json = (String) rd.ResponseData;
                try {
                    ArrayList<RaffleInfo> newList = RaffleInfo.arrayFromJson(json);

                    updateRafflesList(newList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UpdatingRaffles = false;
            notifyListeners();
        });
    }

    /**
     * The first load adopts the new list. After that the existing list object and its surviving
     * entries are kept and matched by Id.
     */
    private static void updateRafflesList(ArrayList<RaffleInfo> newList) {
        if (Raffles == null) {
            Raffles = newList;
        } else {
            //Remove old raffles (that NO LONGER Exists as active or future)
            ArrayList<RaffleInfo> toRemove = new ArrayList<>();
            // Marks every cached raffle whose Id is missing from the new list.
            for (RaffleInfo r :
                    Raffles) {
                if (!raffleExists(r, newList))
                    toRemove.add(r);
            }

            //Add new raffles (that does not yet exist in old list)
            ArrayList<RaffleInfo> toAdd = new ArrayList<>();
            // Walks the new list from the end and stops at the first Id already cached, so only a
            // trailing run of unknown raffles is added. Example: cached [1,2], new [2,3,4]: 4 and
            // 3 are collected, 2 stops the loop, and after removal the list is [2,3,4]. Inserting
            // at index 0 keeps the new list's order.
            for (int i = newList.size() - 1; i >= 0; i--) {
                final RaffleInfo r = newList.get(i);
                if (!raffleExists(r, Raffles))
                    toAdd.add(0, r);
                else
                    break;
            }

            // Changes are applied only after both loops, so Raffles is never modified while it is
            // being iterated.
            Raffles.removeAll(toRemove);
            Raffles.addAll(toAdd);
        }
    }

    /**
     * Linear scan matching by Id alone, so the merge costs one scan per raffle.
     */
    private static boolean raffleExists(RaffleInfo r, ArrayList<RaffleInfo> lista) {
        for (RaffleInfo r2 : lista) {
            if (r2.Id == r.Id) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the JSON is malformed, listeners are still notified, with null. If the response fails or
     * is not a String, no one is notified.
     */
    private static void updateUserInfo() {
        userInfoUpdateRequest = Globals.netServices.tickUser(rd -> {
            if (rd.Success && rd.ResponseData instanceof String) {
                UserInfo userInfo = null;

                String json = (String) rd.ResponseData;
                try {
                    userInfo = UserInfo.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                notifyUserInfoListeners(userInfo);
            }
        });

    }

    /**
     * Throws if no tick has started yet, because the field starts null.
     */
    public static void cancelUserUpdate() {
        DataSource.userInfoUpdateRequest.cancel();
    }

    /**
     * Builds a new list of the Active entries; the cache itself is not filtered.
     */
    public static ArrayList<BetInfo> getActiveBetTypes() {
        ArrayList<BetInfo> res = new ArrayList<>();
        for (BetInfo b : BetTypes) {
            if (b.Active) res.add(b);
        }
        return res;
    }

    public static ArrayList<RaffleInfo> getActiveRaffles() {
        ArrayList<RaffleInfo> res = new ArrayList<>();
        for (RaffleInfo b : Raffles) {
            if (b.Active) res.add(b);
        }
        return res;
    }

    /**
     * Same search as getBetInfoByPrefix: the first Prefix match, or null.
     */
    static BetInfo getBetTypeByPrefix(String p) {
        for (BetInfo b : BetTypes) {
            if (b.Prefix.equals(p))
                return b;
        }
        return null;
    }

    static public RaffleInfo getRaffleById(Integer id) {
        for (RaffleInfo r : Raffles) {
            if (r.Id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Adding the same Runnable twice has no effect.
     */
    public static void addNotifier(Runnable notifier) {
        if (notifiers == null)
            notifiers = new ArrayList<>();

        if (!notifiers.contains(notifier))
            notifiers.add(notifier);
    }

    public static void removeNotifier(Runnable notifier) {
        if (notifiers == null)
            return;

        notifiers.remove(notifier);
    }

    /**
     * Iterates over a copy so callbacks can add or remove notifiers. Each callback's exception is
     * logged so the rest still run. If taking the copy hits a concurrent change, the whole round
     * is retried after 100 ms.
     */
    static private void notifyListeners() {
        if (notifiers == null)
            return;

        try {
            for (Runnable r :
                    new ArrayList<>(notifiers)) {
                try {
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            //try later
            new Handler().postDelayed(DataSource::notifyListeners, 100);
        }
    }

    public static void addUserInfoNotifier(DataSourceUserInfoInterface userInfoNotifier) {
        if (userInfoNotifiers == null)
            userInfoNotifiers = new ArrayList<>();

        if (!userInfoNotifiers.contains(userInfoNotifier))
            userInfoNotifiers.add(userInfoNotifier);
    }

    public static void removeUserInfoNotifier(DataSourceUserInfoInterface userInfoNotifier) {
        if (userInfoNotifiers == null)
            return;

        userInfoNotifiers.remove(userInfoNotifier);
    }

    private static void notifyUserInfoListeners(UserInfo userInfo) {
        if (userInfoNotifiers == null)
            return;

        // Iterates the live list, so listeners must not register or unregister from inside
        // onUpdated.
        for (DataSourceUserInfoInterface userInfoNotifier :
                userInfoNotifiers) {
            try {
                userInfoNotifier.onUpdated(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only the recurrent-data flag counts, so a raffle-only refresh does not block update().
     */
    private static boolean isUpdating() {
        return UpdatingRecurrentData;
    }

    public static BetInfo getBetInfoByPrefix(String prefix) {
        for (BetInfo i :
                BetTypes) {
            if (i.Prefix.equals(prefix))
                return i;
        }
        return null;
    }

    /**
     * Highest MaxPrize among the cached raffles, or 0 when the list is empty.
     */
    public static int getMaxPossibleSort() {
        int res = 0;
        for (RaffleInfo r :
                Raffles) {
            if (r.MaxPrize > res)
                res = r.MaxPrize;
        }
        return res;
    }

    /**
     * For prefix "C" only the last three characters are matched, e.g. "1234" looks up "234". A
     * shorter hunch throws. Both Hunch and Prefix must be equal.
     */
    public static QuotedHunch getQuotedHunch(String hunch, String prefix) {
        if (prefix.equals("C"))
            hunch = hunch.substring(hunch.length() - 3);

        for (QuotedHunch q :
                QuotedHunches) {
            if (q.Hunch.equals(hunch) && q.Prefix.equals(prefix))
                return q;
        }
        return null;
    }

    /**
     * Returns the first variation whose Prefix equals prefix, or null.
     */
    public static BetVariation getBetVariant(String hunch, String prefix) {
        for (BetVariation v :
                BetVariations) {
            if (v.Prefix.equals(prefix)) {
                return v;
            }
        }
        return null;
    }
}
