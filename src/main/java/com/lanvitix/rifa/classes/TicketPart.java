/*
 * Models one bet line of a ticket: its hunch, its stake, a prize value that toString multiplies by
 * the stake, the return and the status. It converts to and from JSON and renders a plain-text or
 * HTML summary.
 */
package com.lanvitix.rifa.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart {
    public int Id;
    public String Hunch;
    public float PrizeValue;
    public float Amount;
    public float Return;
    /**
     * New parts start as PENDING, and fromJson never reads a status. toJson sends the enum
     * ordinal, so reordering the constants changes the numbers sent.
     */
    public TicketPartStatus Status = TicketPartStatus.PENDING;

    public TicketPart() {
    }

    public TicketPart(String hunch, float prizeValue, float amount) {
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
    }

    String toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", Id);
        // Spaces are stripped from the hunch, so "12 34" is sent as "1234"; Hunch must be
        // non-null.
        jsonObject.put("bets", Hunch.replace(" ", ""));
        jsonObject.put("amount", Amount);
        jsonObject.put("status", Status.ordinal());

        return jsonObject.toString();
    }

    static TicketPart fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        TicketPart result = new TicketPart();

        result.Id = jsonObject.getInt("id");
        // Either key name is accepted, with bets preferred over hunch and prize over prize_value.
        // When neither key is present the field stays null or 0.
        if (jsonObject.has("bets"))
            result.Hunch = jsonObject.getString("bets");
        else if (jsonObject.has("hunch"))
            result.Hunch = jsonObject.getString("hunch");

        if (jsonObject.has("prize"))
            result.PrizeValue = (float) jsonObject.getDouble("prize");
        else if (jsonObject.has("prize_value"))
            result.PrizeValue = (float) jsonObject.getDouble("prize_value");
        result.Amount = (float) jsonObject.getDouble("amount");
        if (jsonObject.has("return"))
            result.Return = (float) jsonObject.getDouble("return");

        return result;
    }

    public static ArrayList<TicketPart> arrayFromJson(String json) throws JSONException {
        ArrayList<TicketPart> result = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(TicketPart.fromJson(jsonArray.getString(i)));
        }

        return result;
    }

    /**
     * Builds four lines: the hunch (bold in HTML), the stake, the prize value and the possible
     * gain. Each line ends with a newline, or with <br/> when formatHtml is set.
     */
    public String toString(boolean formatHtml) {
        String tmpStr = "";
        String strNextLine = "\n";
        String tagBoldOpen = "";
        String tagBoldClose = "";
        if (formatHtml) {
            strNextLine = "<br/>";
            tagBoldOpen = "<b>";
            tagBoldClose = "</b>";
        }
        tmpStr += tagBoldOpen + Hunch + tagBoldClose + strNextLine;
        tmpStr += "Aposta        : " + Globals.floatToCurrencyString(Amount) + strNextLine;
        tmpStr += "Prêmio        : " + Globals.floatToCurrencyString(PrizeValue) + strNextLine;
        // Possible gain is the prize value times the stake, so a prize value of 50 and a stake of
        // 2.00 give 100.00 before currency formatting.
        tmpStr += "Possível ganho: " + Globals.floatToCurrencyString(PrizeValue * Amount) + strNextLine;

        return tmpStr;
    }

    public enum TicketPartStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }
}
