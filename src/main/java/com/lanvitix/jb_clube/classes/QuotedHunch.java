/*
 * Parses a JSON array of quoted hunch objects into a list. Each element is read as a string and
 * parsed again by fromJson, where every key is required.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotedHunch {
    public int Id;
    public String Prefix;
    public String Hunch;
    public float Value;

    public static ArrayList<QuotedHunch> arrayFromJson(String json) throws JSONException {
        ArrayList<QuotedHunch> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getString(i)));
        }

        return list;
    }

    static QuotedHunch fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        QuotedHunch hunch = new QuotedHunch();
        hunch.Id = obj.getInt("id");
        hunch.Prefix = obj.getString("prefix");
        hunch.Hunch = obj.getString("hunch");
        // getDouble keeps a fractional value before it is stored in the float field,
        // e.g. 2.5 stays 2.5.
        hunch.Value = (float) obj.getDouble("value");

        return hunch;
    }
}
