/*
 * Builds a balance snapshot from a JSON object given as text: a set of optional totals, a list of
 * prize betslips, the raffles that have tickets, and the last pick. Every numeric total keeps its
 * 0 default when its key is absent. Both lists are always created, so a returned object has empty
 * lists rather than null ones; only LastPick can remain null.
 */
package com.lanvitix.jb_clube.app1_classes.ff_classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.PickInfo;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App1BalanceInfo {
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
    public ArrayList<Betslip> Prizes;
    public ArrayList<RaffleInfo> RaffleAmounts;
    public PickInfo LastPick;

    /**
     * Values are read as double and narrowed to float. Some fields are filled from keys with other
     * names, such as agent_com_chargeback into comission_chargeback and online_com into
     * online_comission. A malformed top-level object, or a prize missing id or return, throws
     * JSONException to the caller, unlike the tickets and last_pick blocks, which only log.
     */
    public static App1BalanceInfo fromJson(String dataString) throws JSONException {
        App1BalanceInfo balanceInfo = new App1BalanceInfo();
        JSONObject object = new JSONObject(dataString);
        if (object.has("pre_debt"))
            balanceInfo.pre_debt = (float)object.getDouble("pre_debt");
        if(object.has("total_amount"))
            balanceInfo.total_amount = (float)object.getDouble("total_amount");
        if (object.has("total_prize"))
            balanceInfo.total_prize = (float)object.getDouble("total_prize");
        if (object.has("total_pre_prize"))
            balanceInfo.total_pre_prize = (float)object.getDouble("total_pre_prize");
        if (object.has("provision"))
            balanceInfo.provision = (float)object.getDouble("provision");
        if (object.has("extra_provision"))
            balanceInfo.extra_provision = (float)object.getDouble("extra_provision");
        if (object.has("chargeback"))
            balanceInfo.chargeback = (float)object.getDouble("chargeback");
        if (object.has("agent_com_chargeback"))
            balanceInfo.comission_chargeback = (float)object.getDouble("agent_com_chargeback");
        if (object.has("debt"))
            balanceInfo.debt = (float)object.getDouble("debt");
        if (object.has("v_comission"))
            balanceInfo.v_comission = (float)object.getDouble("v_comission");
        if (object.has("comission"))
            balanceInfo.comission = (float)object.getDouble("comission");
        if (object.has("online_com"))
            balanceInfo.online_comission = (float)object.getDouble("online_com");
        if (object.has("online_com_chargeback"))
            balanceInfo.online_comission_chargeback = (float)object.getDouble("online_com_chargeback");
        balanceInfo.Prizes = new ArrayList<>();
        if(object.has("prizes")){
            // The prizes value is fetched with getString and parsed again as an array. Each entry
            // yields a Betslip holding just its id, its return amount and an empty raffle list.
            JSONArray array = new JSONArray(object.getString("prizes"));
            JSONObject jsonObject;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);
                Betslip betslip = new Betslip();
                betslip.Id = jsonObject.getInt("id");
                betslip.Raffles = new ArrayList<>();
                betslip.Return = (float)jsonObject.getDouble("return");
                balanceInfo.Prizes.add(betslip);
            }
        }
        balanceInfo.RaffleAmounts = new ArrayList<>();
        if (object.has("tickets")) {
            try {
                // Tickets arrive as an object keyed by raffle id; each key becomes the integer Id,
                // and its value supplies the raffle name and the date, which Globals converts from
                // MySQL date text. A JSON error here ends the loop but keeps the raffles already
                // added.
                JSONObject tickets = new JSONObject(object.getString("tickets"));
                Iterator<String> it = tickets.keys();
                JSONObject jsonObject;
                while(it.hasNext()){
                    String key = it.next();
                    RaffleInfo raffleInfo = new RaffleInfo();
                    raffleInfo.Id = Integer.parseInt(key);
                    jsonObject = new JSONObject(tickets.getString(key));
                    raffleInfo.Date = Globals.mysqlDateToCalendar(jsonObject.getString("date"));
                    raffleInfo.Name = jsonObject.getString("name");
                    balanceInfo.RaffleAmounts.add(raffleInfo);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        if (object.has("last_pick")) {
            try {
                // If last_pick cannot be parsed, the error is logged and LastPick stays null, the
                // same as when the key is missing.
                balanceInfo.LastPick = PickInfo.fromJson(object.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return balanceInfo;

    }


}
