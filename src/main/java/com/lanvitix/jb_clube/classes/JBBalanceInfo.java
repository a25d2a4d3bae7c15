/*
 * Builds a balance summary from a JSON string: fifteen optional numeric totals, a list of prize
 * betslips and a list of per-raffle ticket amounts. Prize and ticket data arrive as JSON text
 * nested inside the outer object and are parsed a second time. A malformed prize entry makes
 * fromJson throw, while a malformed ticket entry is caught, so the result keeps what was read
 * before the failure.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JBBalanceInfo {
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
    public float credit = 0;
    public float debit = 0;

    public ArrayList<Betslip> Prizes;
    public ArrayList<RaffleInfo> RaffleAmounts;

    public static JBBalanceInfo fromJson(String json) throws JSONException {
        JBBalanceInfo ret = new JBBalanceInfo();
        JSONObject o = new JSONObject(json);
        // Each key is checked first, so an absent total stays at 0; values are read as double and
        // narrowed to float.
        if(o.has("pre_debt")) ret.pre_debt = (float) o.getDouble("pre_debt");
        if(o.has("total_amount")) ret.total_amount = (float) o.getDouble("total_amount");
        if(o.has("total_prize")) ret.total_prize = (float) o.getDouble("total_prize");
        if(o.has("total_pre_prize")) ret.total_pre_prize = (float) o.getDouble("total_pre_prize");
        if(o.has("provision")) ret.provision = (float) o.getDouble("provision");
        if(o.has("extra_provision")) ret.extra_provision = (float) o.getDouble("extra_provision");
        if(o.has("chargeback")) ret.chargeback = (float) o.getDouble("chargeback");
        // Three JSON keys differ from the field they fill: agent_com_chargeback, online_com and
        // online_com_chargeback.
        if(o.has("agent_com_chargeback")) ret.comission_chargeback = (float) o.getDouble("agent_com_chargeback");
        if(o.has("debt")) ret.debt = (float) o.getDouble("debt");
        if(o.has("v_comission")) ret.v_comission = (float) o.getDouble("v_comission");
        if(o.has("comission")) ret.comission = (float) o.getDouble("comission");
        if(o.has("online_com")) ret.online_comission = (float) o.getDouble("online_com");
        if(o.has("online_com_chargeback")) ret.online_comission_chargeback = (float) o.getDouble("online_com_chargeback");
        if(o.has("credit")) ret.credit = (float) o.getDouble("credit");
        if(o.has("debit")) ret.debit = (float) o.getDouble("debit");

        // Created before the check so callers get an empty list rather than null when prizes is
        // absent.
        ret.Prizes = new ArrayList<>();
        if(o.has("prizes")){
            JSONArray prizes = new JSONArray(o.getString("prizes"));
            for(int i = 0; i < prizes.length(); i++){
                JSONObject prizeObj = prizes.getJSONObject(i);
                Betslip prize = new Betslip();
                // id, raffle and return are all required per prize; a missing one throws out of
                // fromJson.
                prize.Id = prizeObj.getInt("id");
                prize.Raffles = new ArrayList<>();
                // Each prize betslip carries exactly the one raffle named in its entry.
                prize.Raffles.add(RaffleInfo.fromJson(prizeObj.getString("raffle")));

                prize.Return = (float) prizeObj.getDouble("return");
                ret.Prizes.add(prize);
            }
        }

        ret.RaffleAmounts = new ArrayList<>();
        if(o.has("tickets")){
            try {
                JSONObject tickets = new JSONObject(o.getString("tickets"));

                Iterator<String> iKeys = tickets.keys();
                while(iKeys.hasNext()){
                    String k = iKeys.next();

                    // Each ticket entry is read twice: here as an object for its raffle text, then
                    // below re-parsed from its string form to read value.
                    RaffleInfo ri = RaffleInfo.fromJson(tickets.getJSONObject(k).getString("raffle"));

                    JSONObject i = new JSONObject(tickets.getString(k));

                    ri.TotalAmount = (float) i.getDouble("value");

                    ret.RaffleAmounts.add(ri);

                }
            } catch (JSONException e) {
                // The error is only printed; the method still returns the object with whatever was
                // filled in.
                e.printStackTrace();
            }
        }

        return ret;
    }
}
