/*
 * Represents one bet line of a ticket: the numbers played, the stake, the prize multiplier and its
 * status. It converts to JSON for sending, accepts two spellings of key names when parsing server
 * JSON, and renders itself as plain or HTML text for the ticket.
 */
package com.lanvitix.lotinha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPart {

    /**
     * toJson sends ordinal(), so the declaration order is the code the server sees; reordering or
     * inserting constants changes the codes.
     */
    public enum TicketPartStatus {
        PENDING, //0
        CANCELLED, //1
        PAID, //2
        RETURNED, //3
        WIN, //4
        LOST //5
    }
    public TicketPartStatus Status;
    public int Id;
    public String Hunch;
    public float PrizeValue;
    public float Amount;
    public float Return;
    /**
     * Number of picks in Hunch; fromJson falls back to counting dash-separated parts.
     */
    public int TenCount;

    public TicketPart(){
        Status = TicketPartStatus.PENDING;
    }

    public TicketPart(String hunch, float prizeValue, float amount){
        Status = TicketPartStatus.PENDING;
        Hunch = hunch;
        PrizeValue = prizeValue;
        Amount = amount;
    }

    /**
     * Generate json repr of this class
     *
     * @throws JSONException
     */
    String toJson() throws JSONException {
        // Only id, bets, amount and status are sent; PrizeValue, Return and TenCount stay local.
        JSONObject object = new JSONObject();
        object.put("id", Id);
        // Spaces are stripped, so "01 - 02 - 03" goes out as "01-02-03"; Hunch must not be null.
        object.put("bets", Hunch.replace(" ", ""));
        object.put("amount", Amount);
        object.put("status", Status.ordinal());
        return object.toString();
    }

    public static ArrayList<TicketPart> arrayFromJson(String data) throws JSONException {
        ArrayList<TicketPart> array = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for(int i = 0; i < jsonArray.length(); i++){
            array.add(TicketPart.fromJson(jsonArray.getString(i)));
        }
        return array;
    }

    /**
     * Extract TicketPart json data into object
     *
     * @throws JSONException
     */
    static TicketPart fromJson(String data) throws JSONException {
        JSONObject object = new JSONObject(data);

        // Status is not read, so parsed parts stay PENDING from the constructor.
        TicketPart ticketPart = new TicketPart();
        ticketPart.Id = object.getInt("id");

        // Accepts either bets or hunch, and below either prize or prize_value, with the first key
        // winning when both are present.
        if(object.has("bets"))
            ticketPart.Hunch = object.getString("bets");
        else if(object.has("hunch"))
            ticketPart.Hunch = object.getString("hunch");

        if(object.has("prize"))
            ticketPart.PrizeValue = (float)object.getDouble("prize");
        else if(object.has("prize_value"))
            ticketPart.PrizeValue = (float)object.getDouble("prize_value");

        // amount is the only required key besides id.
        ticketPart.Amount = (float)object.getDouble("amount");

        if(object.has("return"))
            ticketPart.Return = (float)object.getDouble("return");

        // Without ten_count the count is the number of dash-separated parts, e.g. "01-02-03" gives
        // 3; Hunch must then have been present or this throws.
        if(object.has("ten_count"))
            ticketPart.TenCount = object.getInt("ten_count");
        else
            ticketPart.TenCount = ticketPart.Hunch.split("-").length;

        return ticketPart;
    }

    /**
     * Partial ticket string is rendered here
     */
    public String toString(boolean isHTML){
        String br = "\n";
        String bStart = "";
        String bEnd = "";
        if(isHTML){
            br = "<br/>";
            bStart = "<b>";
            bEnd = "</b>";
        }
        // Hunch is bolded only in HTML mode.
        String str = bStart + Hunch + bEnd + br;
        str += "Aposta        : " + Globals.floatToCurrencyString(Amount) + br;
        str += "Prêmio        : " + Globals.floatToCurrencyString(PrizeValue) + br;
        // Possible gain is prize times stake, e.g. PrizeValue 5.0 and Amount 2.0 give 10.0.
        str += "Possível ganho: " + Globals.floatToCurrencyString(PrizeValue * Amount) + br;
        return str;
    }
}
