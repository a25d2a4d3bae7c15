/*
 * Holds one pick record parsed from JSON: an id, an amount, user and picker ids, a display name
 * and a local-time date. arrayFromJson parses a JSON array and passes the text of each element to
 * fromJson.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickInfo
{
    public int Id;
    public Calendar Date;
    public float Value;
    public int UserId;
    public int PickerId;
    public String AgentName;
    public UserInfo Picker;

    public static ArrayList<PickInfo> arrayFromJson(String jsonArray) throws JSONException
    {
        ArrayList<PickInfo> list = new ArrayList<>();

        JSONArray jArray = new JSONArray(jsonArray);
        // Elements that fail to parse are logged and skipped, so the list can be shorter than the
        // array.
        for (int i = 0; i < jArray.length(); i++)
        {
            try
            {
                list.add(fromJson(jArray.getString(i)));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static PickInfo fromJson(String rawJson) throws JSONException
    {
        JSONObject retirada = new JSONObject(rawJson);

        PickInfo pi = new PickInfo();

        // id is optional and stays 0 when absent; value, user_id and picker_id are required, and a
        // missing one throws JSONException.
        if (retirada.has("id")) pi.Id = retirada.getInt("id");
        pi.Value = (float) retirada.getDouble("value");
        pi.UserId = retirada.getInt("user_id");
        pi.PickerId = retirada.getInt("picker_id");

        if (retirada.has("agent")) pi.AgentName = retirada.getString("agent");
        // When both keys are present, "user" overwrites "agent".
        if (retirada.has("user")) pi.AgentName = retirada.getString("user");

        try
        {
            // The date is read as MySQL date text in UTC and converted to local time; any failure
            // leaves Date null.
            pi.Date = Globals.utcToLocal(Globals.mysqlDateToCalendar(retirada.getString("date")));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return pi;
    }
}
