/*
 * Parses a balance summary JSON string into float totals, a list of prize betslips, per-raffle
 * ticket amounts and the last pick. A missing scalar key leaves its field at 0. A few JSON keys
 * differ from the field names, such as agent_com_chargeback and online_com. Malformed top-level
 * JSON or a bad prize entry throws JSONException to the caller. Errors inside tickets or last_pick
 * are caught and printed, so a partly filled result is still returned.
 */
package com.lanvitix.quinabr.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
    /**
     * Every total defaults to 0, so a balance without a key reads as zero rather than as missing.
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
     * After fromJson, Prizes and RaffleAmounts are non-null, possibly empty lists. LastPick stays
     * null when the key is absent or fails to parse.
     */
    public ArrayList<Betslip> Prizes;
    public ArrayList<RaffleInfo> RaffleAmounts;
    public PickInfo LastPick;

    public BalanceInfo() {
    }

    public static BalanceInfo fromJson(String json) throws JSONException {
        BalanceInfo balanceInfo = new BalanceInfo();

        JSONObject jsonBalance = new JSONObject(json);

        if(jsonBalance.has("pre_debt")){
            // getDouble is narrowed to float, so very large or finely fractional amounts lose
            // precision.
            balanceInfo.pre_debt = (float)jsonBalance.getDouble("pre_debt");
        }
        if(jsonBalance.has("total_amount")) {
            balanceInfo.total_amount = (float) jsonBalance.getDouble("total_amount");
        }
        if(jsonBalance.has("total_prize")) {
            balanceInfo.total_prize = (float) jsonBalance.getDouble("total_prize");
        }
        if(jsonBalance.has("total_pre_prize")) {
            balanceInfo.total_pre_prize = (float) jsonBalance.getDouble("total_pre_prize");
        }
        if(jsonBalance.has("provision")) {
            balanceInfo.provision = (float) jsonBalance.getDouble("provision");
        }
        if(jsonBalance.has("extra_provision")) {
            balanceInfo.extra_provision = (float) jsonBalance.getDouble("extra_provision");
        }
        if(jsonBalance.has("chargeback")) {
            balanceInfo.chargeback = (float) jsonBalance.getDouble("chargeback");
        }
        if(jsonBalance.has("agent_com_chargeback")) {
            // The JSON key agent_com_chargeback fills comission_chargeback.
            balanceInfo.comission_chargeback = (float) jsonBalance.getDouble("agent_com_chargeback");
        }
        if(jsonBalance.has("debt")) {
            balanceInfo.debt = (float) jsonBalance.getDouble("debt");
        }
        if(jsonBalance.has("v_comission")) {
            balanceInfo.v_comission = (float) jsonBalance.getDouble("v_comission");
        }
        if(jsonBalance.has("comission")) {
            balanceInfo.comission = (float) jsonBalance.getDouble("comission");
        }
        if(jsonBalance.has("online_com")) {
            // The JSON keys online_com and online_com_chargeback fill the online_comission fields.
            balanceInfo.online_comission = (float) jsonBalance.getDouble("online_com");
        }
        if(jsonBalance.has("online_com_chargeback")) {
            balanceInfo.online_comission_chargeback = (float) jsonBalance.getDouble("online_com_chargeback");
        }

        // The list is created before the key check, so callers get an empty list rather than null.
        balanceInfo.Prizes = new ArrayList<>();
        if(jsonBalance.has("prizes")) {
            // The value is read with getString and parsed again, which accepts either a nested
            // array or a string holding array text.
            JSONArray prizesJSON = new JSONArray(jsonBalance.getString("prizes"));
            for (int index = 0; index < prizesJSON.length(); ++index) {
                JSONObject prizeJSON = prizesJSON.getJSONObject(index);
                // Each prize becomes a partial Betslip holding only an id, one raffle with just a
                // name, and the return. All other fields keep their defaults.
                Betslip betslip = new Betslip();
                betslip.Id = prizeJSON.getInt("id");
                betslip.Raffles = new ArrayList<>();
                RaffleInfo raffle = new RaffleInfo();
                raffle.Name = prizeJSON.getString("raffle_name");
                betslip.Raffles.add(raffle);

                betslip.Return = (float) prizeJSON.getDouble("return");
                balanceInfo.Prizes.add(betslip);
            }
        }

        balanceInfo.RaffleAmounts = new ArrayList<>();
        if(jsonBalance.has("tickets")) {
            try {
                // The tickets object is keyed by raffle id. Each value is an object with date,
                // name and value, and entries are added in the order JSONObject iterates its keys.
                JSONObject ticketsJSON = new JSONObject(jsonBalance.getString("tickets"));
                Iterator<String> keys = ticketsJSON.keys();
                while(keys.hasNext()) {
                    String key = keys.next();

                    RaffleInfo raffle = new RaffleInfo();
                    raffle.Id = Integer.parseInt(key);

                    JSONObject ticketJSON = new JSONObject(ticketsJSON.getString(key));
                    raffle.Date = Globals.mysqlDateToCalendar(ticketJSON.getString("date"));
                    raffle.Name = ticketJSON.getString("name");
                    raffle.TotalAmount = (float) ticketJSON.getDouble("value");
                    balanceInfo.RaffleAmounts.add(raffle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(jsonBalance.has("last_pick")) {
            try {
                // Parsing is delegated to PickInfo.fromJson. A failure leaves LastPick null
                // without affecting the rest of the balance.
                balanceInfo.LastPick = PickInfo.fromJson(jsonBalance.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return balanceInfo;
    }
}
