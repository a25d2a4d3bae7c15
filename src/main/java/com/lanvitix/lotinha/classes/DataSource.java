/*
 * Keeps the app-wide prize and raffle lists in static fields and refreshes them from the server
 * through NetServices. An instance must be constructed first, because its constructor stores the
 * Context that both update methods pass to NetServices.getInstance. When a download parses, the
 * matching list is replaced wholesale and the runnables queued with addPrizesNotifier or
 * addRafflesNotifier run once and are then cleared, so callers that want every update must
 * register again. The lookup helpers read whichever list was last loaded.
 */
package com.lanvitix.lotinha.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.lotinha.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {
    /**
     * Pending one-shot listeners, created lazily on first registration, so they stay null until
     * something registers.
     */
    private static ArrayList<Runnable> prizeNotifiers, rafflesNotifiers;
    /**
     * True from the start of updateRafflesData until its response arrives, whether or not the
     * request or the parsing succeeded.
     */
    public static boolean isUpdatingRaffles;
    private static Context context;

    //DATA
    public static ArrayList<RaffleInfo> Raffles;
    public static ArrayList<PrizeInfo> Prizes;

    /**
     * Stores the application context in the static field, so the most recently constructed
     * instance decides the Context used by every later request.
     */
    public DataSource(Context applicationContext){
        context = applicationContext;
    }

    public static void updatePrizeData(){
        // Only a successful response that parses replaces Prizes; a failed request or bad JSON
        // leaves the previous list and the pending listeners untouched.
        NetServices.getInstance(context).get("?f=getPrizes", null, object -> {
            if(object.Success){
                String data = (String)object.ResponseData;
                try {
                    Prizes = PrizeInfo.arrayFromJson(data);
                    notifyPrizeListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void updateRafflesData(){
        isUpdatingRaffles = true;
        NetServices.getInstance(context).get("?f=getRaffles", null, object -> {
            if(object.Success){
                String data = (String)object.ResponseData;
                try {
                    Raffles = RaffleInfo.arrayFromJson(data);
                    notifyRafflesListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isUpdatingRaffles = false;
        });
    }

    /**
     * Returns a new list holding every loaded PrizeInfo, so callers may change the list without
     * touching Prizes; the elements themselves are shared.
     */
    public static ArrayList<PrizeInfo> getActiveBetTypes() {
        ArrayList<PrizeInfo> types = new ArrayList<>();
        for(PrizeInfo type : Prizes){
            types.add(type);
        }
        return types;
    }

    /**
     * Linear search returning the first prize whose Quantity matches, or null when none does;
     * Prizes must already be loaded.
     */
    public static PrizeInfo getPrizeByQuantity(int quantity){
        for(PrizeInfo info : DataSource.Prizes){
            if(info.Quantity == quantity)
                return info;
        }
        return null;
    }

    /**
     * The int Id is compared with the unboxed id, so a null id throws; returns null when no raffle
     * matches.
     */
    public static RaffleInfo getRaffleById(Integer id){
        for(RaffleInfo raffleInfo : Raffles){
            if(raffleInfo.Id == id)
                return raffleInfo;
        }
        return null;
    }

    public static void addPrizesNotifier(Runnable runnable){
        if(prizeNotifiers == null){
            prizeNotifiers = new ArrayList<>();
        }
        // contains uses equals, so the same Runnable instance is queued once, while two separately
        // created lambdas are both queued.
        if(!prizeNotifiers.contains(runnable)) {
            prizeNotifiers.add(runnable);
        }
    }

    public static void addRafflesNotifier(Runnable runnable){
        if(rafflesNotifiers == null){
            rafflesNotifiers = new ArrayList<>();
        }
        if(!rafflesNotifiers.contains(runnable)) {
            rafflesNotifiers.add(runnable);
        }
    }

    /**
     * Notify all prize listeners that data has updated
     *
     * Must be called on UI thread
     */
    private static void notifyPrizeListeners(){
        if(prizeNotifiers == null)
            return;
        // Clearing here is what makes every registration one-shot; the loop walks a copy, so a
        // runnable that registers a new notifier queues it for the next update.
        ArrayList<Runnable> pending = new ArrayList<>(prizeNotifiers);
        prizeNotifiers.clear();
        try {
            for (Runnable runnable : pending) {
                try{
                    runnable.run();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(ConcurrentModificationException e){
            // Tenta novamente após 100ms
            (new Handler()).postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }
    }

    /**
     * Notify all raffle listeners that data has updated
     *
     * Must be called on UI thread
     */
    private static void notifyRafflesListeners(){
        if(rafflesNotifiers == null)
            return;
        ArrayList<Runnable> pending = new ArrayList<>(rafflesNotifiers);
        rafflesNotifiers.clear();
        try {
            for (Runnable runnable : pending) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(ConcurrentModificationException e){
            // Tenta novamente após 100ms
            (new Handler()).postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }
    }

    public interface DataSourceUserInfoInterface {
        void onUpdated(UserInfo userInfo);
    }
}
