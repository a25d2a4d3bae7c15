/*
 * Describes one raffle parsed from the server's JSON and builds display labels from it.
 */
package com.lanvitix.quininha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public Calendar Date;
    public String Name;
    public String GroupName;
    public String Result;
    public float TotalAmount;

    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> retList = new ArrayList<>();

        JSONArray jsonResult = new JSONArray(json);

        for(int i = 0; i < jsonResult.length(); i++) {
            RaffleInfo retObj = RaffleInfo.fromJson(jsonResult.getString(i));

            retList.add(retObj);
        }

        return retList;
    }

    public static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);

        RaffleInfo retObj = new RaffleInfo();

        retObj.Id = jObj.getInt("id");
        retObj.Name = jObj.getString("name");

        // group_name and result are optional and stay null when absent; TotalAmount is never read
        // from JSON.
        if(jObj.has("group_name"))
            retObj.GroupName = jObj.getString("group_name");

        // A missing or unparsable date is ignored and leaves Date null, while getFormatted and
        // RaffleGroupInfo.addRaffle both read it.
        try {
            retObj.Date = Globals.mysqlDateToCalendar(jObj.getString("date"));
        }
        catch(Exception ex) {

        }

        if(jObj.has("result"))
            retObj.Result = jObj.getString("result");

        return retObj;
    }

    /**
     * Builds the "date - name" label shown on MyToggleButton.
     */
    public String getFormatted(){
        return String.format(Locale.US, "%s - %s", Globals.dateToString(Date), Name);
    }

    /**
     * Two lines, name then result, each ending in a newline; a null Result prints as the text
     * null.
     */
    public String getResultsPrintable() {
        return Name + "\n" + Result + "\n";
    }
}
