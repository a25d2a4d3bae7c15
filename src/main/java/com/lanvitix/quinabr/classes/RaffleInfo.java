/*
 * Describes one raffle draw (id, name, optional group, date and result) parsed from server JSON.
 * It also produces the display label used on raffle toggle buttons and a printable results block.
 */
package com.lanvitix.quinabr.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo
{
    public int Id;
    public String Name;
    public String GroupName;
    public Calendar Date;
    public String Result;

    public float TotalAmount;


    /**
     * Builds the list in the server's order. Any element that fails fromJson aborts the whole
     * parse.
     */
    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException
    {
        ArrayList<RaffleInfo> raffles = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
        {
            RaffleInfo tmpRaffle = RaffleInfo.fromJson(array.getString(i));

            raffles.add(tmpRaffle);
        }

        return raffles;
    }

    /**
     * id and name are required and throw if absent. group_name and result stay null when missing.
     */
    public static RaffleInfo fromJson(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        RaffleInfo raffleInfo = new RaffleInfo();

        raffleInfo.Id = object.getInt("id");
        raffleInfo.Name = object.getString("name");

        if (object.has("group_name"))
            raffleInfo.GroupName = object.getString("group_name");

        // A missing or unparsable date is swallowed, so Date stays null instead of failing the
        // whole raffle.
        try
        {
            raffleInfo.Date = Globals.mysqlDateToCalendar(object.getString("date"));
        }
        catch (Exception ignored)
        {
        }

        if (object.has("result"))
            raffleInfo.Result = object.getString("result");

        return raffleInfo;
    }


    public String getFormatted()
    {
        // Locale.US keeps the " - " format independent of the device locale. The result looks like
        // "<date> - <name>".
        return String.format(Locale.US, "%s - %s", Globals.dateToString(Date), Name);
    }

    public String getResultsPrintable()
    {
        return Name + "\n" + Result + "\n";
    }
}
