/*
 * Parses a balance summary from a JSON string into one BalanceInfo holding thirteen numeric
 * totals, a list of prize betslips, per-raffle ticket amounts and the last pick. fromJson is the
 * only entry point. It fills the object step by step and still returns it when the optional
 * tickets or last_pick parts fail. Nested collections arrive as JSON text inside string fields and
 * are parsed a second time. Prize entries become Betslip and RaffleInfo objects that carry only
 * the few fields the balance data supplies.
 */
package com.lanvitix.seninha.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
    /**
     * Every numeric field starts at 0 and keeps that value when its key is absent from the JSON.
     */
    public float pre_debt = 0;
    public float total_amount = 0;
    public float total_prize = 0;
    public float total_pre_prize = 0;
    public float provision = 0;
    public float extra_provision = 0;
    public float chargeback = 0;
    public float comission_chargeback = 0;
    public float debt = 0;
    public float v_comission = 0;
    public float comission = 0;
    public float online_comission = 0;
    public float online_comission_chargeback = 0;
    /**
     * After fromJson, Prizes and RaffleAmounts are non-null but may be empty. LastPick stays null
     * when last_pick is absent or fails to parse.
     */
    public ArrayList<Betslip> Prizes;
    public ArrayList<RaffleInfo> RaffleAmounts;
    public PickInfo LastPick;

    public static BalanceInfo fromJson(String jsonData) throws JSONException {
        BalanceInfo bi = new BalanceInfo();

        JSONObject jsonObject = new JSONObject(jsonData);

        // Each value is read as a double, turned into text, parsed back and narrowed to float, so
        // the stored value is the double rounded to float precision. A present key with a
        // non-numeric value throws JSONException.
        if (jsonObject.has("pre_debt")) bi.pre_debt = (float) Double.parseDouble(jsonObject.getDouble("pre_debt") + "");
        if (jsonObject.has("total_amount")) bi.total_amount = (float) Double.parseDouble(jsonObject.getDouble("total_amount") + "");
        if (jsonObject.has("total_prize")) bi.total_prize = (float) Double.parseDouble(jsonObject.getDouble("total_prize") + "");
        if (jsonObject.has("total_pre_prize")) bi.total_pre_prize = (float) Double.parseDouble(jsonObject.getDouble("total_pre_prize") + "");
        if (jsonObject.has("provision")) bi.provision = (float) Double.parseDouble(jsonObject.getDouble("provision") + "");
        if (jsonObject.has("extra_provision")) bi.extra_provision = (float) Double.parseDouble(jsonObject.getDouble("extra_provision") + "");
        if (jsonObject.has("chargeback")) bi.chargeback = (float) Double.parseDouble(jsonObject.getDouble("chargeback") + "");
        // Server keys and field names differ here and for online_com: agent_com_chargeback fills
        // comission_chargeback, and online_com fills online_comission.
        if (jsonObject.has("agent_com_chargeback")) bi.comission_chargeback = (float) Double.parseDouble(jsonObject.getDouble("agent_com_chargeback") + "");
        if (jsonObject.has("debt")) bi.debt = (float) Double.parseDouble(jsonObject.getDouble("debt") + "");
        if (jsonObject.has("v_comission")) bi.v_comission = (float) Double.parseDouble(jsonObject.getDouble("v_comission") + "");
        if (jsonObject.has("comission")) bi.comission = (float) Double.parseDouble(jsonObject.getDouble("comission") + "");
        if (jsonObject.has("online_com")) bi.online_comission = (float) Double.parseDouble(jsonObject.getDouble("online_com") + "");
        if (jsonObject.has("online_com_chargeback")) bi.online_comission_chargeback = (float) Double.parseDouble(jsonObject.getDouble("online_com_chargeback") + "");

        bi.Prizes = new ArrayList<>();
        if (jsonObject.has("prizes")) {
            // prizes is read as text and parsed again as an array. Errors here are not caught, so
            // a malformed prizes entry makes the whole call throw.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("prizes"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject prizeObject = jsonArray.getJSONObject(i);

                // Each prize becomes a Betslip holding only Id, Return and one RaffleInfo with id,
                // date and name. Its other fields keep their defaults.
                Betslip betslip = new Betslip();
                betslip.Id = prizeObject.getInt("id");
                betslip.Return = (float) Double.parseDouble(prizeObject.getDouble("return") + "");

                RaffleInfo raffle = new RaffleInfo();
                raffle.Id = prizeObject.getInt("raffle_id");
                raffle.Date = Globals.mysqlDateToCalendar(prizeObject.getString("raffle_date"));
                raffle.Name = prizeObject.getString("raffle_name");
                betslip.Raffles.add(raffle);

                bi.Prizes.add(betslip);
            }
        }

        bi.RaffleAmounts = new ArrayList<>();
        // tickets is an object keyed by raffle id. For example, a key 7 holding date, name and
        // value yields a RaffleInfo with Id 7 and TotalAmount taken from value.
        if (jsonObject.has("tickets")) {
            try {
                JSONObject ticketsObject = new JSONObject(jsonObject.getString("tickets"));
                Iterator<String> iter = ticketsObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    RaffleInfo raffleInfo = new RaffleInfo();
                    raffleInfo.Id = Integer.parseInt(key);
                    JSONObject raffleObject = new JSONObject(ticketsObject.getString(key));
                    raffleInfo.Date = Globals.mysqlDateToCalendar(raffleObject.getString("date"));
                    raffleInfo.Name = raffleObject.getString("name");
                    raffleInfo.TotalAmount = (float) Double.parseDouble(raffleObject.getDouble("value") + "");
                    bi.RaffleAmounts.add(raffleInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (jsonObject.has("last_pick")) {

            try {
                // A parse failure is logged and leaves LastPick null instead of failing the whole
                // balance.
                bi.LastPick = PickInfo.fromJson(jsonObject.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bi;
    }
}
