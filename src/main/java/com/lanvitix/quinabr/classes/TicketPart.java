/*
 * Represents one bet on a ticket: the chosen numbers, the stake, any return and a status. It
 * serializes to and from the server's JSON. toString computes potential winnings from the shared
 * DataSource prize table.
 */
package com.lanvitix.quinabr.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart
{
    /**
     * toJson sends ordinal(), so reordering these constants changes the values sent to the server.
     */
    public enum  TicketPartStatus { PENDING, CANCELLED, PAID, RETURNED, WIN, LOST }

    public int Id;
    public String Hunch;
    public float Amount;
    public float Return;
    public int TenCount;
    public TicketPartStatus Status = TicketPartStatus.PENDING;

    public TicketPart() {}

    public TicketPart(String hunch, float amount)
    {
        Hunch = hunch;
        Amount = amount;
    }

    String toJson() throws JSONException
    {
        JSONObject object = new JSONObject();

        object.put("id", Id);
        // Spaces are removed, so "01 - 02 - 03" is sent as "01-02-03".
        object.put("bets", Hunch.replace(" ", ""));
        object.put("amount", Amount);
        object.put("status", Status.ordinal());

        return object.toString();
    }

    public static ArrayList<TicketPart> arrayFromJson(String json) throws JSONException
    {
        ArrayList<TicketPart> parts = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
        {
            TicketPart tmpPart = TicketPart.fromJson(array.getString(i));
            parts.add(tmpPart);
        }

        return parts;
    }

    static TicketPart fromJson(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        TicketPart tp = new TicketPart();

        tp.Id = object.getInt("id");
        // Accepts either "bets" or "hunch" as the key for the numbers.
        if (object.has("bets"))
            tp.Hunch = object.getString("bets");
        else if (object.has("hunch"))
            tp.Hunch = object.getString("hunch");
        tp.Amount = (float) object.getDouble("amount");
        if (object.has("return"))
            tp.Return = (float) object.getDouble("return");

        if (object.has("ten_count"))
            tp.TenCount = object.getInt("ten_count");
        else
            tp.TenCount = tp.Hunch.split("-").length;

        return tp;
    }


    public String toString(boolean html)
    {
        String CRLF = "\n";
        String bold = "";
        String unbold = "";


        if (html)
        {
            CRLF = "<br/>";
            bold = "<b>";
            unbold = "</b>";
        }

        String string = bold + Hunch + unbold + CRLF;
        string += "Aposta               : " + Globals.floatToCurrencyString(Amount) + CRLF;
        // Uses Prizes entries 0, 1 and 2 as multipliers for the three lines, so DataSource.Prizes
        // must be loaded with at least three entries in that order. For example, a 2.00 stake with
        // a multiplier of 50 shows 100.00.
        string += "Possível ganho terno : " + Globals.floatToCurrencyString(Amount * DataSource.Prizes.get(0).Prize) + CRLF;
        string += "Possível ganho quadra: " + Globals.floatToCurrencyString(Amount * DataSource.Prizes.get(1).Prize) + CRLF;
        string += "Possível ganho quina : " + Globals.floatToCurrencyString(Amount * DataSource.Prizes.get(2).Prize) + CRLF;

        return string;
    }
}
