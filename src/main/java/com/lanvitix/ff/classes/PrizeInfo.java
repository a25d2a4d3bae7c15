/*
 * Parses prize tiers from JSON. arrayFromJson reads each array element back as text and hands it
 * to fromJson, which needs an integer id and quantity and a numeric prize narrowed to float. Any
 * missing key or bad value throws JSONException, and no partial list is returned.
 */
package com.lanvitix.ff.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public int Id;
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<PrizeInfo> ret = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            PrizeInfo pi = PrizeInfo.fromJson(array.getString(i));
            ret.add(pi);
        }
        return ret;
    }

    public static PrizeInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        PrizeInfo gi = new PrizeInfo();
        gi.Id = obj.getInt("id");
        gi.Quantity = obj.getInt("quantity");
        gi.Prize = (float) obj.getDouble("prize");
        return gi;
    }
}
