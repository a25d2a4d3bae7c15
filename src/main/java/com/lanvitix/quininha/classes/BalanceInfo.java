/*
 * Parses a balance summary JSON into totals, a list of prize tickets, per-raffle amounts and the
 * last pick. Missing numeric keys leave their field at 0. The prize and ticket lists are always
 * created, though they may be empty.
 */
package com.lanvitix.quininha.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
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
     * Throws when the text isn't a JSON object, when a present numeric key isn't a number, or when
     * a prize entry is malformed.
     */
    public static BalanceInfo fromJson(String json) throws JSONException {
        BalanceInfo info = new BalanceInfo();

        JSONObject jb = new JSONObject(json);

        if (jb.has("pre_debt")) info.pre_debt = (float) jb.getDouble("pre_debt");
        if (jb.has("total_amount")) info.total_amount = (float) jb.getDouble("total_amount");
        if (jb.has("total_prize")) info.total_prize = (float) jb.getDouble("total_prize");
        if (jb.has("total_pre_prize")) info.total_pre_prize = (float) jb.getDouble("total_pre_prize");
        if (jb.has("provision")) info.provision = (float) jb.getDouble("provision");
        if (jb.has("extra_provision")) info.extra_provision = (float) jb.getDouble("extra_provision");
        if (jb.has("chargeback")) info.chargeback = (float) jb.getDouble("chargeback");
        // Some JSON keys differ from the field names: agent_com_chargeback fills
        // comission_chargeback, online_com fills online_comission and online_com_chargeback fills
        // online_comission_chargeback.
        if (jb.has("agent_com_chargeback")) info.comission_chargeback = (float) jb.getDouble("agent_com_chargeback");
        if (jb.has("debt")) info.debt = (float) jb.getDouble("debt");
        if (jb.has("v_comission")) info.v_comission = (float) jb.getDouble("v_comission");
        if (jb.has("comission")) info.comission = (float) jb.getDouble("comission");
        if (jb.has("online_com")) info.online_comission = (float) jb.getDouble("online_com");
        if (jb.has("online_com_chargeback")) info.online_comission_chargeback = (float) jb.getDouble("online_com_chargeback");

        info.Prizes = new ArrayList<>();
        if (jb.has("prizes")){
            // Reading prizes as a string and reparsing it accepts either a nested array or JSON
            // text holding one. Each entry becomes a Betslip with a single RaffleInfo that carries
            // only the raffle name.
            JSONArray array = new JSONArray(jb.getString("prizes"));

            for (int i = 0; i < array.length(); i++){
                JSONObject o = array.getJSONObject(i);

                Betslip betslip = new Betslip();
                betslip.Id = o.getInt("id");
                betslip.Raffles = new ArrayList<>();
                RaffleInfo raffle = new RaffleInfo();
                raffle.Name = o.getString("raffle_name");
                betslip.Raffles.add(raffle);
                betslip.Return = (float) o.getDouble("return");

                info.Prizes.add(betslip);
            }
        }

        info.RaffleAmounts = new ArrayList<>();
        // tickets is an object keyed by raffle id; for example, {"12": {...}} gives a RaffleInfo
        // with Id 12 plus its date, name and value.
        if (jb.has("tickets")) {
            try {
                JSONObject obj = new JSONObject(jb.getString("tickets"));
                Iterator<String> it = obj.keys();
                while(it.hasNext()) {
                    String key = it.next();

                    RaffleInfo raffle = new RaffleInfo();
                    raffle.Id = Integer.parseInt(key);

                    JSONObject o = new JSONObject(obj.getString(key));
                    raffle.Date = Globals.mysqlDateToCalendar(o.getString("date"));
                    raffle.Name = o.getString("name");
                    raffle.TotalAmount = (float) o.getDouble("value");

                    info.RaffleAmounts.add(raffle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jb.has("last_pick")){
            try {
                info.LastPick = PickInfo.fromJson(jb.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }
}
