/*
 * Keeps app-wide static lists of bet variations, bet types, quoted hunches and raffles, and
 * refreshes them from the server's updateRecurrentData call. update() sets a busy flag and posts
 * the fetch. The response callback swaps in the new lists, merging raffles into the existing list,
 * then clears the flag and runs notifyListeners. notifyListeners restarts a 30-second ticker and
 * runs every registered notifier. The ticker calls update again only while a user with a positive
 * Id is set and FreeRun is true, so refreshes repeat after each completed fetch. The lookup
 * methods iterate the lists directly, so they need a completed fetch first; a null list throws.
 */
package com.lanvitix.jb_clube.classes;

import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {

    public static ArrayList<BetVariation> BetVariations;
    public static ArrayList<BetInfo> BetTypes;
    public static ArrayList<QuotedHunch> QuotedHunches;
    public static ArrayList<RaffleInfo> Raffles;

    private static final long TICKER_INTERVAL = 30000;  // 30s

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * the ticker runs on that thread.
     */
    private static final Handler handler = new Handler();
    private static ArrayList<Runnable> notifiers;
    private static boolean UpdatingRecurrentData = false;
    /**
     * Gates the ticker: while false, the scheduled tick does nothing and no further refresh is
     * scheduled.
     */
    public static boolean FreeRun = false;

    /**
     * The tick does not reschedule itself; the next tick is queued only by notifyListeners after a
     * fetch ends, or by startTicker.
     */
    private static final Runnable ticker = () -> {
        if (Globals.userInfo != null && Globals.userInfo.Id > 0 && FreeRun)
            if (!isUpdating())
                update();
    };

    /**
     * The flag is set before posting, so any call made between the post and the response returns
     * at once and at most one fetch is pending.
     */
    public static synchronized void update() {

        if (isUpdating()) return;

        Log.d("DataSource", "Update");

        UpdatingRecurrentData = true;

        (new Handler()).post(DataSource::updateRecurrentData);

    }

    private static void updateRecurrentData() {

        // The flag is cleared and listeners are notified whether the request failed or parsing
        // threw; if the flag stayed set, every later update() would return immediately.
        Globals.netServices.get("?f=updateRecurrentData", null, object -> {

            if (object.Success) {
                String json = (String) object.ResponseData;

                try {
                    UpdateClasses classes = UpdateClasses.fromJson(json);

                    // A list is replaced only when the response carries it, so a missing key keeps
                    // the previous data.
                    if (classes.BetVariations != null) {
                        DataSource.BetVariations = classes.BetVariations;
                    }

                    if (classes.BetTypes != null) {
                        DataSource.BetTypes = classes.BetTypes;
                    }

                    if (classes.QuotedHunches != null) {
                        DataSource.QuotedHunches = classes.QuotedHunches;
                    }

                    if (classes.Raffles != null) {
                        updateRafflesList(classes.Raffles);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            UpdatingRecurrentData = false;

            notifyListeners();

        });
    }

    /**
     * The first call adopts the new list object. Later calls keep the old instances of matching
     * Ids and drop current raffles whose Id is absent. New raffles are taken only from the tail of
     * the new list, up to the first one already known. Example: current [1,2,3] and new [2,3,4,5]
     * delete 1, collect 5 and 4, stop at 3, and give [2,3,4,5]. A new raffle placed before a known
     * one, like 9 in [2,9,3], is not added.
     */
    private static void updateRafflesList(final ArrayList<RaffleInfo> nRaffles) {
        if (Raffles == null) {
            Raffles = nRaffles;
            return;
        }

        // leading raffles of the current list that are not in the new list
        ArrayList<RaffleInfo> rToDelete = new ArrayList<>();
        for (RaffleInfo raff : Raffles) {
            if (raffleExists(raff, nRaffles))
                continue;

            rToDelete.add(raff);
        }

        // trailing raffles of the new list that are not in the current list, appended at the end
        ArrayList<RaffleInfo> rToPrepend = new ArrayList<>();
        for (int i = nRaffles.size() - 1; i >= 0; i--) {
            RaffleInfo raff = nRaffles.get(i);
            if (raffleExists(raff, Raffles))
                break;

            rToPrepend.add(0, raff);
        }

        Raffles.removeAll(rToDelete);
        Raffles.addAll(rToPrepend);
    }

    /**
     * Matching is by Id only, using a linear scan.
     */
    private static boolean raffleExists(RaffleInfo target, ArrayList<RaffleInfo> arr) {
        for (RaffleInfo ri : arr) {
            if (ri.Id == target.Id)
                return true;
        }

        return false;
    }

    public static ArrayList<BetInfo> getActiveBetTypes() {
        ArrayList<BetInfo> res = new ArrayList<>();
        for (BetInfo bti : BetTypes) {
            if (bti.Active) res.add(bti);
        }

        return res;
    }

    public static ArrayList<RaffleInfo> getActiveRaffles() {
        ArrayList<RaffleInfo> res = new ArrayList<>();
        for (RaffleInfo ri : Raffles) {
            if (ri.Active) res.add(ri);
        }

        return res;
    }

    public static BetInfo getBetTypeByPrefix(String Prefix) {

        for (BetInfo bi : BetTypes) {
            if (bi.Prefix.equals(Prefix))
                return bi;
        }

        return null;
    }

    public static RaffleInfo getRaffleById(Integer id) {
        for (RaffleInfo ri : Raffles) {
            if (ri.Id == id)
                return ri;
        }

        return null;
    }

    /**
     * Duplicates are detected with contains, so registering the same Runnable twice keeps one
     * entry. When no fetch is pending, every notifier runs at once, not only the new one, so the
     * caller sees current data right away.
     */
    public static void addNotifier(Runnable r) {
        if (notifiers == null) {
            notifiers = new ArrayList<Runnable>();
        }

        if (!notifiers.contains(r))
            notifiers.add(r);

        if (!isUpdating()) {
            notifyListeners();
        }
    }

    public static void removeNotifier(Runnable r) {
        if (notifiers == null)
            return;

        notifiers.remove(r);
    }

    /**
     * Each notifier's exception is caught on its own so one failure does not stop the rest. If a
     * notifier adds or removes a notifier mid-loop, the loop aborts and the whole pass reruns 100
     * ms later, so notifiers that already ran run again.
     */
    private static void notifyListeners() {
        stopTicker();
        startTicker();

        if (notifiers != null) {
            try {
                for (Runnable n : notifiers) {
                    try {
                        n.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (ConcurrentModificationException e) {
                // the notifier list changed during the loop; retry after 100ms
                (new Handler()).postDelayed(DataSource::notifyListeners, 100);
            }

        }

    }

    private static boolean isUpdating() {
        return UpdatingRecurrentData;
    }

    /**
     * Returns the first bet type whose Prefix matches, exactly as getBetTypeByPrefix does.
     */
    public static BetInfo getBetInfoByPrefix(String BetType) {
        for (BetInfo bi : BetTypes) {
            if (bi.Prefix.equals(BetType))
                return bi;
        }

        return null;
    }

    // gets the highest MaxPrize among the raffles
    public static int getMaxPossibleSort() {
        // Starting at 0 means an empty list, or one with no positive MaxPrize, returns 0.
        int maxPrize = 0;
        for (RaffleInfo ri : Raffles) {
            if (ri.MaxPrize > maxPrize)
                maxPrize = ri.MaxPrize;
        }

        return maxPrize;
    }

    /**
     * For bet type "C" only the last three characters are compared, e.g. "1234" becomes "234". A
     * hunch shorter than three characters throws StringIndexOutOfBoundsException.
     */
    public static QuotedHunch getQuotedHunch(String hunch, String betType) {

        if (betType.equals("C")) {
            hunch = hunch.substring(hunch.length() - 3);
        }

        for (QuotedHunch qh : QuotedHunches) {
            if (qh.Hunch.equals(hunch) && qh.Prefix.equals(betType))
                return qh;
        }

        return null;
    }

    /**
     * hunchKind plays no part in the match; the first variation with the given Prefix is returned.
     */
    public static BetVariation getBetVariant(String hunchKind, String betType) {
        for (BetVariation bv : BetVariations) {
            if (bv.Prefix.equals(betType))
                return bv;
        }

        return null;
    }

    /**
     * Removing the pending tick first keeps at most one tick queued on the shared handler.
     */
    public static void startTicker() {
        stopTicker();
        handler.postDelayed(ticker, TICKER_INTERVAL);
    }

    public static void stopTicker() {
        handler.removeCallbacks(ticker);
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo newUserInfo);
    }
}
