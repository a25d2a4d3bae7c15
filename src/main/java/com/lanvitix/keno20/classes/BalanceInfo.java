/*
 * Turns one balance response from the server into a BalanceInfo holding flat numeric totals, a
 * list of won tickets, per-raffle ticket amounts and the last pick. Scalar totals fall back to
 * zero when their key is missing. Errors inside the prizes list propagate out of fromJson. The
 * tickets and last_pick sections instead swallow JSON errors and keep whatever was built so far,
 * so for those two sections a caller gets a partial result rather than an exception.
 */
package com.lanvitix.keno20.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo {
    /**
     * Every total starts at zero and stays zero when the response lacks its key; JSON doubles are
     * narrowed to float on assignment.
     */
    public float
            pre_debt = 0,
            total_amount = 0,
            total_prize = 0,
            total_pre_prize = 0,
            provision = 0,
            extra_provision = 0,
            chargeback = 0,
            comission_chargeback = 0,
            debt = 0,
            v_comission = 0,
            comission = 0,
            online_comission = 0,
            online_comission_chargeback = 0;

    public ArrayList<Betslip> Prizes;
    public PickInfo LastPick;
    public ArrayList<RaffleInfo> RaffleAmounts;

    public static BalanceInfo fromJson(String Json) throws JSONException {
        BalanceInfo balInfo = new BalanceInfo();

        JSONObject obj = new JSONObject(Json);

        if(obj.has("pre_debt")) balInfo.pre_debt = (float) obj.getDouble("pre_debt");
        if(obj.has("total_amount")) balInfo.total_amount = (float) obj.getDouble("total_amount");
        if(obj.has("total_prize")) balInfo.total_prize = (float) obj.getDouble("total_prize");
        if(obj.has("total_pre_prize")) balInfo.total_pre_prize = (float) obj.getDouble("total_pre_prize");
        if(obj.has("provision")) balInfo.provision = (float) obj.getDouble("provision");
        if(obj.has("extra_provision")) balInfo.extra_provision = (float) obj.getDouble("extra_provision");
        if(obj.has("chargeback")) balInfo.chargeback = (float) obj.getDouble("chargeback");
        // The server key differs from the field name here and on the two online commission lines
        // below, so renaming either side breaks this mapping.
        if(obj.has("agent_com_chargeback")) balInfo.comission_chargeback = (float) obj.getDouble("agent_com_chargeback");
        if(obj.has("debt")) balInfo.debt = (float) obj.getDouble("debt");
        if(obj.has("v_comission")) balInfo.v_comission = (float) obj.getDouble("v_comission");
        if(obj.has("comission")) balInfo.comission = (float) obj.getDouble("comission");
        if(obj.has("online_com")) balInfo.online_comission = (float) obj.getDouble("online_com");
        if(obj.has("online_com_chargeback")) balInfo.online_comission_chargeback = (float) obj.getDouble("online_com_chargeback");

        balInfo.Prizes = new ArrayList<>();

        // The prizes value is read with getString and parsed as its own array, so it arrives as
        // JSON text nested in the response. Each entry becomes a Betslip holding only its id, its
        // return and one RaffleInfo with the raffle's date and name. A missing key in any entry
        // throws and aborts the whole parse.
        if(obj.has("prizes")){
            JSONArray prizes = new JSONArray(obj.getString("prizes"));

            for (int i = 0; i < prizes.length(); i++) {
                JSONObject prObj = prizes.getJSONObject(i);
                Betslip prize = new Betslip();

                prize.Id = prObj.getInt("id");

                RaffleInfo raffle = new RaffleInfo();

                raffle.Date = Globals.mysqlDateToCalendar(prObj.getString("raffle_date"));
                raffle.Name = prObj.getString("raffle_name");
                prize.Raffles = new ArrayList<>();
                prize.Raffles.add(raffle);

                prize.Return = (float) prObj.getDouble("return");

                balInfo.Prizes.add(prize);
            }
        }

        balInfo.RaffleAmounts = new ArrayList<>();

        // Tickets is an object keyed by raffle id: a key "12" yields a RaffleInfo with Id 12,
        // carrying the entry's date, its name and its value as TotalAmount. A JSON error stops the
        // loop, but raffles already added stay in RaffleAmounts.
        if(obj.has("tickets")){
            try {
                JSONObject jsonRaffleTickets = new JSONObject(obj.getString("tickets"));

                Iterator<String> raffleKeys = jsonRaffleTickets.keys();

                while (raffleKeys.hasNext()) {
                    String key = raffleKeys.next();

                    RaffleInfo r = new RaffleInfo();
                    r.Id = Integer.parseInt(key);
                    JSONObject tick = new JSONObject(jsonRaffleTickets.getString(key));

                    r.Date = Globals.mysqlDateToCalendar(tick.getString("date"));
                    r.Name = tick.getString("name");
                    r.TotalAmount = (float) tick.getDouble("value");

                    balInfo.RaffleAmounts.add(r);
                }
            } catch (JSONException err){
                err.printStackTrace();
            }
        }

        // LastPick stays null when the key is absent or when PickInfo.fromJson rejects the text.
        if(obj.has("last_pick")){
            String pickJson = null;
            try {
                pickJson = obj.getString("last_pick");
                balInfo.LastPick = PickInfo.fromJson(pickJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return balInfo;
    }
}
