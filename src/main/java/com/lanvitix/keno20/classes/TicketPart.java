/*
 * Models one line of a betslip: a dash-separated number string (Hunch), a stake and a status. It
 * serialises to JSON for placement, parses server JSON, and renders a prize table as text or HTML.
 * Prize multipliers come from the server's PrizesString when present, otherwise from
 * DataSource.getPrizesByQuantity for TenCount.
 */
package com.lanvitix.keno20.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart
{
    /**
     * toJson sends ordinal(), so the constant order is part of the wire format. Reordering or
     * inserting constants changes the numbers sent.
     */
    public enum TicketPartStatus
    {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST;
    }

    public int Id;
    public String Hunch;
    public float PrizeValue;
    public String PrizesString = "";
    public float Amount;
    public float Return;
    public int TenCount;
    public TicketPartStatus Status = TicketPartStatus.PENDING;

    public TicketPart()
    {

    }

    public TicketPart(String hunch, float prizeValue, float amount)
    {
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
        // Counts dash-separated items. For example, "05-12-33" gives a TenCount of 3.
        TenCount = hunch.split("-").length;
    }

    String toJson() throws JSONException
    {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", Id);
        // Spaces are stripped before sending, so "05 - 12" goes out as "05-12".
        jsonObj.put("bets", Hunch.replace(" ", ""));
        jsonObj.put("amount", Amount);
        jsonObj.put("status", Status.ordinal());

        return jsonObj.toString();
    }

    public static ArrayList<TicketPart> arrayFromJson(String jsonStr) throws JSONException
    {
        ArrayList<TicketPart> lst = new ArrayList<>();

        JSONArray array = new JSONArray(jsonStr);

        for (int i = 0; i < array.length(); i++) {
            lst.add(TicketPart.fromJson(array.getString(i)));
        }
        return lst;
    }

    static TicketPart fromJson(String jsonStr) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(jsonStr);

        TicketPart obj = new TicketPart();
        obj.Id = jsonObj.getInt("id");

        // Accepts either key. If neither is present and ten_count is also missing, the split below
        // throws NullPointerException.
        if(jsonObj.has("bets"))
            obj.Hunch = jsonObj.getString("bets");
        else if(jsonObj.has("hunch"))
            obj.Hunch = jsonObj.getString("hunch");

        // Status is not read here, so parsed parts stay PENDING. PrizeValue is also not set; only
        // the raw comma list in PrizesString is kept.
        if(jsonObj.has("prize_value"))
            obj.PrizesString = jsonObj.getString("prize_value");
        obj.Amount = (float)jsonObj.getDouble("amount");
        if(jsonObj.has("return"))
            obj.Return = (float)jsonObj.getDouble("return");
        if(jsonObj.has("ten_count"))
            obj.TenCount = jsonObj.getInt("ten_count");
        else
            obj.TenCount = obj.Hunch.split("-").length;

        return obj;
    }

    /**
     * printing=true swaps line breaks for <br/> and wraps values in bold tags. The &nbsp; padding
     * appears in both modes.
     */
    public String toString(boolean printing)
    {
        String end = "\n";
        String s = "";
        String e = "";

        if(printing) {
            end = "<br/>";
            s = "<b>";
            e = "</b>";
        }

        String response = "Dezenas: " + s + Hunch + e + end;
        response += "Aposta: " + s + Globals.floatToCurrencyString(Amount) + e + end;

        // The bold opened here is closed only after the 10-hit row.
        response += "Acertos  Valor" + end + s;
        ArrayList<PrizeInfo> lst;
        if(PrizesString.length() > 0)
        {
            lst = new ArrayList<>();
            String[] prizes = PrizesString.split(",");
            int i = 1;
            // The Hits labels start at 1, but rows below are printed by list position. For
            // example, with "0,0,1.5" and Amount 2, a single row "2:" shows 3.00 as currency.
            for(String s1: prizes) {
                PrizeInfo p = new PrizeInfo();
                p.Hits = i;
                p.Prize = Float.parseFloat(s1);
                lst.add(p);
                i++;
            }
        }
        else
            lst = DataSource.getPrizesByQuantity(TenCount);
        float prize;
        // Positions 0 to 10 are checked. A missing position or a multiplier of zero or less prints
        // no row, and each shown value is the multiplier times Amount.
        for(int i = 0; i <= 5; i ++)
        {
            prize = 0.0f;
            try {
                prize = lst.get(i).Prize;
            }catch (Exception ignore){}
            if(prize > 0.0f)
                response += "&nbsp;" + i + ":&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + Globals.floatToCurrencyString(prize * Amount) + end;
        }
        for(int i = 6; i <= 9; i ++)
        {
            prize = 0.0f;
            try {
                prize = lst.get(i).Prize;
            }catch (Exception ignore){}
            if(prize > 0.0f)
                response += "&nbsp;" + i + ":&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + Globals.floatToCurrencyString(prize * Amount) + end;
        }
        prize = 0.0f;
        try {
            prize = lst.get(10).Prize;
        }catch (Exception ignore){}
        // The 10-hit row ends with the closing bold tag and has no trailing line break.
        if(prize > 0.0f)
            response += "10:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + Globals.floatToCurrencyString(prize * Amount) + e;
        return response;
    }
}
