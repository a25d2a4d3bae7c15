/*
 * A single bet line of a ticket, holding the chosen numbers, stake, prize multiplier and status,
 * converted to and from the server's JSON and to display text.
 */
package com.lanvitix.quininha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart {
    /**
     * Serialized by ordinal in toJson, so the order of these constants is the wire value: PENDING
     * is 0 and LOST is 5, and reordering them changes what the server receives.
     */
    public enum TicketPartStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST
    }

    public int Id;
    public String Hunch;
    public float Amount;
    public TicketPartStatus Status = TicketPartStatus.PENDING;
    public float PrizeValue;
    public float Return;
    public int TenCount;

    public TicketPart() {
    }

    public TicketPart(String hunch, float prizeValue, float amount) {
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
    }

    String toJson() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("id", Id);
        // Spaces are stripped from the numbers before sending, so "05 - 12" goes out as "05-12".
        jObj.put("bets", Hunch.replace(" ", ""));
        jObj.put("amount", Amount);
        jObj.put("status", Status.ordinal());

        return jObj.toString();
    }

    public static ArrayList<TicketPart> arrayFromJson(String json) throws JSONException {
        ArrayList<TicketPart> retList = new ArrayList<>();

        JSONArray jsonResult = new JSONArray(json);

        for(int i = 0; i < jsonResult.length(); i++) {
            TicketPart retObj = TicketPart.fromJson(jsonResult.getString(i));

            retList.add(retObj);
        }

        return retList;
    }

    static TicketPart fromJson(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);

        TicketPart retObj = new TicketPart();

        retObj.Id = jObj.getInt("id");

        // Accepts either field name for the numbers and for the prize value, and the first one
        // present wins; Status is not read and stays PENDING.
        if(jObj.has("bets"))
            retObj.Hunch = jObj.getString("bets");
        else if(jObj.has("hunch"))
            retObj.Hunch = jObj.getString("hunch");

        if(jObj.has("prize"))
            retObj.PrizeValue = (float)jObj.getDouble("prize");
        else if(jObj.has("prize_value"))
            retObj.PrizeValue = (float)jObj.getDouble("prize_value");

        retObj.Amount = (float)jObj.getDouble("amount");

        if(jObj.has("return"))
            retObj.Return = (float)jObj.getDouble("return");

        // Without ten_count the count is the number of dash-separated parts, so "05-12-33" gives
        // 3.
        if(jObj.has("ten_count"))
            retObj.TenCount = jObj.getInt("ten_count");
        else
            retObj.TenCount = retObj.Hunch.split("-").length;

        return retObj;
    }

    /**
     * With html the numbers are bold and lines end in <br/>; otherwise lines end in plain
     * newlines. The labels are padded so the colons line up in a monospaced view.
     */
    public String toString(boolean html) {
        String prefix;
        String newLine;
        String suffix;

        if(html) {
            prefix = "<b>";
            newLine = "<br/>";
            suffix = "</b>";
        }
        else {
            prefix = "";
            newLine = "\n";
            suffix = "";
        }

        String retString = "";

        retString += prefix + Hunch + suffix;
        retString += newLine;

        retString += "Aposta        : " + Globals.floatToCurrencyString(Amount);
        retString += newLine;

        retString += "Prêmio        : " + Globals.floatToCurrencyString(PrizeValue);
        retString += newLine;

        // Possible gain is prize value times stake, so a prize value of 50 and a stake of 2.00
        // give 100.00.
        retString += "Possível ganho: " + Globals.floatToCurrencyString(PrizeValue * Amount);
        retString += newLine;

        return retString;
    }
}
