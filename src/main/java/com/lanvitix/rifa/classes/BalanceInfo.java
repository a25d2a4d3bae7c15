/*
 * Turns a balance summary JSON into one object: money totals as floats, the winning tickets, the
 * amount sold per raffle and the last pick. Scalar totals that are missing keep the zero set by
 * the constructor. The nested values "prizes", "tickets" and "last_pick" are read as text and
 * parsed again. Errors behave differently by section: a bad prize entry makes the whole parse
 * throw, while errors under tickets or last_pick are only printed, and whatever was parsed so far
 * is kept.
 */
package com.lanvitix.rifa.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
    public float pre_debt;
    public float total_amount;
    public float total_prize;
    public float total_pre_prize;
    public float provision;
    public float extra_provision;
    public float chargeback;
    public float comission_chargeback;
    /**
     * Some totals are read from JSON keys that differ from the field names: comission_chargeback
     * from "agent_com_chargeback", and online_comission and online_comission_chargeback from
     * "online_com" and "online_com_chargeback".
     */
    public float debt;
    public float v_comission;
    public float comission;
    public float online_comission;
    public float online_comission_chargeback;
    /**
     * Each entry holds only Id, Return and Raffle.Name; every other Betslip field keeps its
     * default.
     */
    public ArrayList<Betslip> Prizes;
    /**
     * Each entry holds only Id, ClosingDate, Name and TotalAmount, where TotalAmount is the value
     * sold for that raffle.
     */
    public ArrayList<RaffleInfo> RaffleAmounts;
    public PickInfo LastPick;

    /**
     * The constructor leaves Prizes and RaffleAmounts null, but fromJson always replaces them with
     * lists, empty if the key is absent.
     */
    public BalanceInfo() {
        pre_debt = 0;
        total_amount = 0;
        total_prize = 0;
        total_pre_prize = 0;
        provision = 0;
        extra_provision = 0;
        chargeback = 0;
        comission_chargeback = 0;
        debt = 0;
        v_comission = 0;
        comission = 0;
        online_comission = 0;
        online_comission_chargeback = 0;
    }

    public static BalanceInfo fromJson(String string) throws JSONException {

        BalanceInfo info = new BalanceInfo();

        JSONObject json = new JSONObject(string);

        if (json.has("pre_debt"))
            info.pre_debt = (float)json.getDouble("pre_debt");
        if (json.has("total_amount"))
            info.total_amount = (float)json.getDouble("total_amount");
        if (json.has("total_prize"))
            info.total_prize = (float)json.getDouble("total_prize");
        if (json.has("total_pre_prize"))
            info.total_pre_prize = (float)json.getDouble("total_pre_prize");
        if (json.has("provision"))
            info.provision = (float)json.getDouble("provision");
        if (json.has("extra_provision"))
            info.extra_provision = (float)json.getDouble("extra_provision");
        if (json.has("chargeback"))
            info.chargeback = (float)json.getDouble("chargeback");
        if (json.has("agent_com_chargeback"))
            info.comission_chargeback = (float)json.getDouble("agent_com_chargeback");
        if (json.has("debt"))
            info.debt = (float)json.getDouble("debt");
        if (json.has("v_comission"))
            info.v_comission = (float)json.getDouble("v_comission");
        if (json.has("comission"))
            info.comission = (float)json.getDouble("comission");
        if (json.has("online_com"))
            info.online_comission = (float)json.getDouble("online_com");
        if (json.has("online_com_chargeback"))
            info.online_comission_chargeback = (float)json.getDouble("online_com_chargeback");

        // Prizes

        info.Prizes = new ArrayList<>();

        // Each prize entry needs "id", "return" and "raffle_name". If any of them is missing,
        // getInt or getString throws and fromJson returns nothing.
        if (json.has("prizes")) {
            JSONArray jsonArray = new JSONArray(json.getString("prizes"));
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Betslip ticket = new Betslip();
                ticket.Id = jsonObject.getInt("id");
                ticket.Return = (float)jsonObject.getDouble("return");
                ticket.Raffle = new RaffleInfo();
                ticket.Raffle.Name = jsonObject.getString("raffle_name");
                info.Prizes.add(ticket);
            }
        }

        // Sold tickets

        info.RaffleAmounts = new ArrayList<>();

        // "tickets" is an object keyed by raffle id, so a key of "12" becomes Id 12, and each
        // value carries date, name and value.
        if (json.has("tickets")) {
            try {
                JSONObject data = new JSONObject(json.getString("tickets"));
                Iterator keys = data.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();

                    RaffleInfo raffle = new RaffleInfo();
                    raffle.Id = Integer.parseInt(key);

                    JSONObject o = new JSONObject(data.getString(key));

                    raffle.ClosingDate = Globals.mysqlDateToCalendar(o.getString("date"));
                    raffle.Name = o.getString("name");
                    raffle.TotalAmount = (float) o.getDouble("value");

                    info.RaffleAmounts.add(raffle);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // Last pick

        if (json.has("last_pick")) {
            // LastPick stays null when the key is missing or its content fails to parse.
            try {
                info.LastPick = PickInfo.fromJson(json.getString("last_pick"));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }
}
