/*
 * Describes one draw parsed from server JSON and formats it for lists and printed result sheets.
 * id and name are required, while group_name and result are optional. TotalAmount is never filled
 * by fromJson.
 */
package com.lanvitix.keno20.classes;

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
    public float TotalAmount;
    public String Result;

    public static ArrayList<RaffleInfo> arrayFromJson(String jsonStr) throws JSONException
    {
        ArrayList<RaffleInfo> lst = new ArrayList<>();

        JSONArray array = new JSONArray(jsonStr);

        for (int i = 0; i < array.length(); i++) {
            // A missing id or name in any element throws and discards the whole list.
            lst.add(RaffleInfo.fromJson(array.getString(i)));
        }
        return lst;
    }

    static RaffleInfo fromJson(String jsonStr) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(jsonStr);

        RaffleInfo draw = new RaffleInfo();
        draw.Id = jsonObj.getInt("id");
        draw.Name = jsonObj.getString("name");
        if(jsonObj.has("group_name"))
            draw.GroupName = jsonObj.getString("group_name");
        try{
            // Any failure here is swallowed, so Date stays null when the date is missing or
            // unparseable.
            draw.Date = Globals.mysqlDateToCalendar(jsonObj.getString("date"));
        }catch (Exception ignore){}
        if(jsonObj.has("result"))
            draw.Result = jsonObj.getString("result");
        return draw;
    }

    public String getFormatted()
    {
        // Produces "<date> - <name>", with the date formatted by Globals.dateToString.
        return String.format(Locale.US, "%s - %s", Globals.dateToString(Date), Name);
    }

    public String getResultsPrintable()
    {
        String ns = "";
        if(Result != null) {
            String[] nums = Result.split("-");
            // Only a result of exactly 22 dash-separated values is formatted. The first 20 are
            // rejoined with dashes, the 21st goes on a "(x2)" line and the 22nd on a "(x3)" line.
            // Any other count prints the name alone.
            if(nums.length == 22) {
                for (int i = 0; i < 20; i++) {
                    ns += nums[i] + "-";
                }
                // Drops the trailing dash left by the loop.
                ns = ns.substring(0, ns.length() - 1);
                ns += "\n(x2)" + nums[20];
                ns += "\n(x3)" + nums[21];
            }
        }
        // The closing blank line separates entries when several results are concatenated.
        return Name + "\n" + ns + "\n\n";
    }
}
