/*
 * Parses raffle JSON from the server and formats a raffle's date, name and result for display and
 * printing.
 */
package com.lanvitix.lotinha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo{
    public int Id;
    public Calendar Date;
    public String Name;
    public String Result, GroupName;
    /**
     * fromJson never sets TotalAmount, so parsed raffles hold 0.
     */
    public float TotalAmount;

    public static ArrayList<RaffleInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<RaffleInfo> array = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for(int i = 0; i < jsonArray.length(); i++){
            array.add(RaffleInfo.fromJson(jsonArray.getString(i)));
        }
        return array;
    }

    public static RaffleInfo fromJson(String data) throws JSONException {
        JSONObject object = new JSONObject(data);

        RaffleInfo info = new RaffleInfo();
        info.Id = object.getInt("id");
        info.Name = object.getString("name");
        // id and name are required, while group_name and result are optional and stay null when
        // absent.
        if(object.has("group_name"))
            info.GroupName = object.getString("group_name");
        // A missing or unparsable date is swallowed and leaves Date null, which
        // RaffleGroupInfo.addRaffle cannot handle.
        try {
            info.Date = Globals.mysqlDateToCalendar(object.getString("date"));
        } catch (Exception ignore) {}
        if(object.has("result"))
            info.Result = object.getString("result");

        return info;
    }

    public String getFormatted(){
        // Produces "<date> - <name>", the label MyToggleButton shows.
        return String.format(Locale.US, "%s - %s", Globals.dateToString(Date), Name);
    }

    public String getResultsPrintable(){
        // Name and Result on separate lines with a trailing newline; a null Result prints as
        // "null".
        return Name + "\n" + Result + "\n";
    }
}
