/*
 * Builds a list of financial history entries from a JSON array. The entry's date is converted from
 * UTC to local time.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinHistoryItem {
    public int Id;
    public int TicketId;
    public int Type;
    public Calendar Date;
    public float Amount;
    public String Description;

    /**
     * The outer JSONException is thrown only when the text isn't a JSON array. An element missing
     * any of the six keys, or holding a wrong-typed value, is skipped with a stack trace while the
     * others are kept.
     */
    public static ArrayList<FinHistoryItem> arrayFromJson(String json) throws JSONException {
        ArrayList<FinHistoryItem> toReturn = new ArrayList<>();

        JSONArray jArray = new JSONArray(json);

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jObj = jArray.getJSONObject(i);
                FinHistoryItem newObj = new FinHistoryItem();
                newObj.Id = jObj.getInt("id");
                // The "object_id" key fills TicketId.
                newObj.TicketId = jObj.getInt("object_id");
                newObj.Type = jObj.getInt("type");
                newObj.Date = Globals.utcToLocal(Globals.mysqlDateToCalendar(jObj.getString("date")));
                newObj.Amount = (float) jObj.getDouble("value");
                newObj.Description = jObj.getString("desc");

                toReturn.add(newObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }

}
