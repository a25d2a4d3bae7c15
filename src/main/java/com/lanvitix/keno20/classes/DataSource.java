/*
 * Static cache of prize tables and raffles shared across the app. updatePrizeData and
 * updateRafflesData fetch their lists through NetServices asynchronously and replace the cached
 * list only on success. After a successful load they run the one-shot notifiers registered
 * beforehand. The lookup methods iterate the cached lists, so those must be loaded first.
 * loadPrizesFromString fills prize tables locally from comma-separated text instead of fetching
 * them.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;
import android.os.Handler;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.keno20.NetServices;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class DataSource {

    /**
     * Context passed to NetServices.getInstance by both update methods.
     */
    private static Context context;
    private static ArrayList<Runnable> prizeNotifiers;
    public static ArrayList<PrizeInfo> Prizes;

    /**
     * On a failed request or a parse error the previous Prizes list is kept and no notifier runs,
     * so notifiers stay registered for the next successful load.
     */
    public static void updatePrizeData() {
        NetServices.getInstance(context).get("?f=getPrizes", null, ro -> {
            if(ro.Success) {
                String prs = (String) ro.ResponseData;

                try {
                    Prizes = PrizeInfo.arrayFromJson(prs);
                    notifyPrizeListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the entries for one quantity in cache order, or an empty list when none match;
     * Prizes must be non-null.
     */
    public static ArrayList<PrizeInfo> getPrizesByQuantity(int quantity){
        ArrayList<PrizeInfo> prizes = new ArrayList<>();

        for(PrizeInfo p : Prizes){
            if(p.Quantity == quantity)
                prizes.add(p);
        }

        return prizes;
    }

    /**
     * Appends rather than replaces: it adds a zero-hit, zero-prize row first, then one row per
     * value with Hits counting up from 1. Quantity 3 with three values adds rows with Hits 0 to 3,
     * the first with prize 0 and the rest with the parsed values in order. Calling it twice for
     * the same quantity adds duplicate rows.
     */
    public static void loadPrizesFromString(int quantity, String prizesString){
        String[] prizesS;

        if(Prizes == null)
            Prizes = new ArrayList<>();

        PrizeInfo prZero = new PrizeInfo();
        prZero.Hits = 0;
        prZero.Prize = 0;
        prZero.Quantity = quantity;
        Prizes.add(prZero);

        prizesS = prizesString.split("\\,");

        int count = 1;

        for (String ps : prizesS) {
            PrizeInfo p = new PrizeInfo();
            p.Hits = count;
            p.Prize = Globals.parseFloat(ps);
            p.Quantity = quantity;
            Prizes.add(p);
            count++;
        }

    }

    /**
     * Linear search by id that returns null when nothing matches.
     */
    public static PrizeInfo getPrizeById(int id) {
        for(PrizeInfo pr : Prizes){
            if(pr.Id == id)
                return pr;
        }

        return null;
    }

    /**
     * Distinct quantities above zero, in the order first seen; entries with quantity 0 are
     * skipped.
     */
    public static ArrayList<Integer> getPossibleQuantities() {
        ArrayList<Integer> quantities = new ArrayList<>();

        for (PrizeInfo pr : Prizes){
            if(pr.Quantity > 0 && !quantities.contains(pr.Quantity))
                quantities.add(pr.Quantity);
        }

        return quantities;
    }

    public static ArrayList<RaffleInfo> Raffles;
    private static ArrayList<Runnable> rafflesNotifiers;
    /**
     * True from the moment the request is sent until its callback runs, whether the request
     * succeeded or not.
     */
    public static boolean isUpdatingRaffles;

    public static void updateRafflesData() {
        isUpdatingRaffles = true;

        NetServices.getInstance(context).get("?f=getRaffles", null, ro -> {
            if(ro.Success) {
                String rfl = (String) ro.ResponseData;

                try {
                    Raffles = RaffleInfo.arrayFromJson(rfl);
                    notifyRafflesListeners();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isUpdatingRaffles = false;
        });
    }

    /**
     * Returns null when no raffle matches; Raffles must already be loaded.
     */
    public static RaffleInfo getRaffleById(Integer id){
        for(RaffleInfo r : Raffles){
            if(r.Id == id)
                return r;
        }
        return null;
    }

    /**
     * Duplicate registrations are ignored by equals, so the same Runnable instance runs once per
     * notification.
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

    // Notifiers run once and are then dropped; if the list changes while
    // iterating, the whole notification is retried shortly afterwards.
    private static void notifyPrizeListeners() {
        if(prizeNotifiers == null)
            return;

        try {
            for(Runnable r : prizeNotifiers) {
                try {
                    r.run();
                } catch (Exception err){
                    err.printStackTrace();
                }
            }


        }
        catch (ConcurrentModificationException cme){
            // new Handler() binds to the current thread's Looper, so the retry runs on the thread
            // that delivered the callback. Runnables that ran before the exception run again on
            // the retry.
            Handler h = new Handler();
            h.postDelayed(DataSource::notifyPrizeListeners, 100);
            return;
        }

        // Cleared only after a complete pass, so a notifier registered later waits for the next
        // update.
        prizeNotifiers.clear();
    }

    private static void notifyRafflesListeners() {
        if(rafflesNotifiers == null)
            return;

        try {
            for(Runnable r : rafflesNotifiers) {
                try {
                    r.run();
                } catch (Exception err){
                    err.printStackTrace();
                }
            }
        }
        catch (ConcurrentModificationException cme){
            Handler h = new Handler();
            h.postDelayed(DataSource::notifyRafflesListeners, 100);
            return;
        }

        rafflesNotifiers.clear();
    }
}
