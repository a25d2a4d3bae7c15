/*
 * Parses a balance summary JSON string into flat float totals, a list of winning tickets and a
 * list of per-raffle amounts, plus an optional last pick. Each numeric field is read only when its
 * key is present and otherwise stays 0; some keys differ from the field names, such as
 * agent_com_chargeback and online_com. A bad prizes entry makes the whole parse throw, while a
 * JSONException in tickets or last_pick is only printed, keeping whatever was parsed before it.
 */
package com.lanvitix.lotinha.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
    public float pre_debt=0;
    public float total_amount=0;
    public float total_prize=0;
    public float total_pre_prize=0;
    public float provision=0;
    public float extra_provision=0;
    public float chargeback=0;
    public float comission_chargeback=0;
    public float debt=0;
    public float v_comission=0;
    public float comission=0;
    public float online_comission=0;
    public float online_comission_chargeback=0;
    public ArrayList<Betslip> Prizes;
    public ArrayList<RaffleInfo> RaffleAmounts;
    public PickInfo LastPick;

    /**
     * Throws JSONException when the text is not a JSON object or when a prizes entry lacks id,
     * raffle_date, raffle_name or return.
     */
    public static BalanceInfo fromJson(String json) throws JSONException {
        BalanceInfo b=new BalanceInfo();
        JSONObject j=new JSONObject(json);
        if (j.has("pre_debt"))
            b.pre_debt=(float)j.getDouble("pre_debt");
        if (j.has("total_amount"))
            b.total_amount=(float)j.getDouble("total_amount");
        if (j.has("total_prize"))
            b.total_prize=(float)j.getDouble("total_prize");
        if (j.has("total_pre_prize"))
            b.total_pre_prize=(float)j.getDouble("total_pre_prize");
        if (j.has("provision"))
            b.provision=(float)j.getDouble("provision");
        if (j.has("extra_provision"))
            b.extra_provision=(float)j.getDouble("extra_provision");
        if (j.has("chargeback"))
            b.chargeback=(float)j.getDouble("chargeback");
        if (j.has("agent_com_chargeback"))
            b.comission_chargeback=(float)j.getDouble("agent_com_chargeback");
        if (j.has("debt"))
            b.debt=(float)j.getDouble("debt");
        if (j.has("v_comission"))
            b.v_comission=(float)j.getDouble("v_comission");
        if (j.has("comission"))
            b.comission=(float)j.getDouble("comission");
        if (j.has("online_com"))
            b.online_comission=(float)j.getDouble("online_com");
        if (j.has("online_com_chargeback"))
            b.online_comission_chargeback=(float)j.getDouble("online_com_chargeback");
        // Prizes and RaffleAmounts are always set, empty when their keys are missing, so callers
        // can iterate without null checks; LastPick stays null unless last_pick parses.
        b.Prizes=new ArrayList<>();
        if (j.has("prizes")) {
            // Each prize becomes a Betslip holding only its id, its return and a single RaffleInfo
            // carrying the raffle date and name.
            JSONArray ja=new JSONArray(j.getString("prizes"));
            for (int i=0; i<ja.length(); i++) {
                JSONObject o=ja.getJSONObject(i);
                Betslip t=new Betslip();
                t.Id=o.getInt("id");
                RaffleInfo r=new RaffleInfo();
                r.Date = Globals.mysqlDateToCalendar(o.getString("raffle_date"));
                r.Name=o.getString("raffle_name");
                t.Raffles = new ArrayList<>();
                t.Raffles.add(r);
                t.Return=(float)o.getDouble("return");
                b.Prizes.add(t);
            }
        }

        b.RaffleAmounts = new ArrayList<>();

        if (j.has("tickets")) {
            try {
                // tickets is an object keyed by raffle id, e.g. key "12" with date, name and value
                // gives a RaffleInfo with Id 12 and TotalAmount from value; a non-numeric key
                // throws NumberFormatException, which this catch does not cover.
                JSONObject jo = new JSONObject(j.getString("tickets"));
                Iterator<String> keys = jo.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    RaffleInfo r = new RaffleInfo();
                    r.Id = Integer.parseInt(key);
                    JSONObject o = new JSONObject(jo.getString(key));
                    r.Date = Globals.mysqlDateToCalendar(o.getString("date"));
                    r.Name = o.getString("name");
                    r.TotalAmount = (float) o.getDouble("value");
                    b.RaffleAmounts.add(r);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (j.has("last_pick"))
        try {
            b.LastPick = PickInfo.fromJson(j.getString("last_pick"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }
}
