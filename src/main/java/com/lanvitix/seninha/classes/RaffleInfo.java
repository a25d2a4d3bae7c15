/*
 * Turns JSON text from the server into RaffleInfo objects and formats them for display and
 * printing. arrayFromJson walks a JSON array and passes each element's text to fromJson. fromJson
 * requires id and name and reads group_name and result only when present.
 */
package com.lanvitix.seninha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public String Name;
    public String GroupName;
    public Calendar Date;
    public String Result;
    public float TotalAmount;

    public static ArrayList<RaffleInfo> arrayFromJson(String jsonRaffle) throws JSONException {
        ArrayList<RaffleInfo> raffles = new ArrayList<>();
        JSONArray rafflesJson = new JSONArray(jsonRaffle);
        for (int i = 0; i < rafflesJson.length(); i++) {
            // getString coerces an object element to its JSON text, which fromJson then parses a
            // second time.
            String item = rafflesJson.getString(i);
            raffles.add(RaffleInfo.fromJson(item));
        }
        return raffles;
    }

    static RaffleInfo fromJson(String jsonRaffle) throws JSONException {
        JSONObject jObject = new JSONObject(jsonRaffle);
        RaffleInfo raffle = new RaffleInfo();
        raffle.Id = jObject.getInt("id");
        raffle.Name = jObject.getString("name");
        if (jObject.has("group_name"))
            raffle.GroupName = jObject.getString("group_name");
        // Any parse failure is swallowed, so a raffle with a missing or malformed date is still
        // returned, with Date left null. TotalAmount is never filled from JSON.
        try {
            raffle.Date = Globals.mysqlDateToCalendar(jObject.getString("date"));
        } catch (Exception e) {

        }
        if (jObject.has("result"))
            raffle.Result = jObject.getString("result");
        return raffle;

    }

    public String getFormatted() {
        // Yields the formatted date, " - ", then the name, so Date must already be set.
        return String.format(Locale.US,"%s - %s",Globals.dateToString(Date),Name);
    }

    public String getResultsPrintable() {
        // Name and result on separate lines with a trailing newline, so consecutive raffles can be
        // concatenated directly.
        return Name + "\n" + Result + "\n";
    }
}
