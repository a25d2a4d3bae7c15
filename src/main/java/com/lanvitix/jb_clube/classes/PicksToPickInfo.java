/*
 * Builds a picker's record from one JSON object. picker_id and picker_name are required. The base
 * date is parsed by Globals.mysqlDateToCalendar. The picks arrive as a nested JSON string that
 * PickInfo.arrayFromJson turns into the list.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PicksToPickInfo {
    public Calendar BaseDate = Calendar.getInstance();

    public int PickerId;
    public String PickerName;
    public ArrayList<PickInfo> Picks;

    public static PicksToPickInfo fromJson(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);
        PicksToPickInfo picksToPick = new PicksToPickInfo();

        picksToPick.PickerId = obj.getInt("picker_id");
        picksToPick.PickerName = obj.getString("picker_name");

        // A missing or unparsable base_date is only logged, so BaseDate keeps the current time it
        // was given at construction.
        try {
            picksToPick.BaseDate = Globals.mysqlDateToCalendar(obj.getString("base_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        picksToPick.Picks = PickInfo.arrayFromJson(obj.getString("picks"));

        return picksToPick;
    }
}
