/*
 * Groups one picker's picks under a base date, parsed from a JSON object whose picks array is
 * handed to PickInfo.arrayFromJson.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PickerPicksInfo
{
    public Calendar BaseDate;

    public int PickerId;
    public String PickerName;
    public ArrayList<PickInfo> Picks;

    public PickerPicksInfo()
    {
        // Defaults to the current time, which remains if base_date fails to parse.
        this.BaseDate = Calendar.getInstance();
    }

    public static PickerPicksInfo fromJson(String rawJson) throws JSONException
    {
        JSONObject retirada = new JSONObject(rawJson);

        PickerPicksInfo ppi = new PickerPicksInfo();
        ppi.PickerId = retirada.getInt("picker_id");
        ppi.PickerName = retirada.getString("picker_name");
        try
        {
            // The value is kept as parsed, with no UTC-to-local conversion.
            ppi.BaseDate = Globals.mysqlDateToCalendar(retirada.getString("base_date"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The array is read as text and parsed again; arrayFromJson drops entries that fail to
        // parse.
        ppi.Picks = PickInfo.arrayFromJson(retirada.getString("picks"));

        return ppi;
    }
}
