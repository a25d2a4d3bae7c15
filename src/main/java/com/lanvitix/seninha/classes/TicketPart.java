/*
 * Holds one bet line of a ticket: hunch, stake, prize multiplier, status and return. toJson writes
 * the fields sent to the server, with spaces stripped from the hunch and status sent as the enum
 * ordinal. arrayFromJson and fromJson read server replies that may use either of two key names for
 * the hunch and for the prize. toString renders the line as plain text or HTML.
 */
package com.lanvitix.seninha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart {
    public int Id;
    public String Hunch;
    public float Amount;
    public float PrizeValue;
    public TicketPartStatus Status = TicketPartStatus.PENDING;
    public int TenCount;
    public float Return;
    public TicketPart() {
    }

    public TicketPart(String hunch, float prizeValue, float amount) {
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
    }

    /**
     * Status is serialised by ordinal (PENDING=0 through LOST=5), so reordering or inserting
     * constants changes the numbers the server receives.
     */
    public enum TicketPartStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST
    }

    String toJson() throws JSONException {
        JSONObject jRet = new JSONObject();
        jRet.put("id", Id);
        // Spaces are removed before sending, e.g. "01 - 02 - 03" goes out as "01-02-03".
        jRet.put("bets", Hunch.replace(" ", ""));
        jRet.put("amount", Amount);
        jRet.put("status", Status.ordinal());
        return jRet.toString();
    }

    public static ArrayList<TicketPart> arrayFromJson(String jsonTicPartAlt) throws JSONException {
        ArrayList<TicketPart> parts = new ArrayList<>();
        JSONArray partsJson = new JSONArray(jsonTicPartAlt);
        for (int i = 0; i < partsJson.length(); i++) {
            String item = partsJson.getString(i);
            parts.add(TicketPart.fromJson(item));
        }
        return parts;
    }

    static TicketPart fromJson(String jsonRet) throws JSONException {
        JSONObject jObject = new JSONObject(jsonRet);
        TicketPart ret = new TicketPart();
        ret.Id = jObject.getInt("id");
        // "bets" takes precedence over "hunch" when both exist; with neither, Hunch stays null.
        // The prize keys below work the same way, leaving PrizeValue at 0.
        if (jObject.has("bets"))
            ret.Hunch = jObject.getString("bets");
        else if (jObject.has("hunch"))
            ret.Hunch = jObject.getString("hunch");
        if (jObject.has("prize"))
            ret.PrizeValue = (float) jObject.getDouble("prize");
        else if (jObject.has("prize_value"))
            ret.PrizeValue = (float) jObject.getDouble("prize_value");
        ret.Amount = (float) jObject.getDouble("amount");
        if (jObject.has("return")){
            ret.Return = (float) jObject.getDouble("return");
        }
        if (jObject.has("ten_count")) {
            ret.TenCount = jObject.getInt("ten_count");
        } else {
            // Without ten_count, the count is the number of dash-separated groups, e.g. "01-15-33"
            // gives 3. This requires a bets or hunch key to have set Hunch.
            ret.TenCount = ret.Hunch.split("-").length;
        }

        return ret;
    }
    public String toString(boolean isHTML) {
        StringBuilder sb = new StringBuilder();
        // isHTML selects HTML bold tags and <br/> breaks; otherwise there is no emphasis and
        // lines end with a newline.
        String b = isHTML?"<b>":"";
        String e = isHTML?"</b>":"";
        String lb = isHTML?"<br/>":"\n";
        sb.append(b+Hunch+e+lb);
        sb.append("Aposta        : "+ Globals.floatToCurrencyString(Amount)+lb);
        sb.append("Prêmio        : "+Globals.floatToCurrencyString(PrizeValue)+lb);
        // Possible gain is PrizeValue times Amount, e.g. a prize of 500 on a stake of 2 shows 1000
        // in currency format.
        sb.append("Possível ganho: " + Globals.floatToCurrencyString(PrizeValue*Amount)+lb);
        return sb.toString();
    }
}
