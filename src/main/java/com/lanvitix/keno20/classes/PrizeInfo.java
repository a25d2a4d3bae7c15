/*
 * Holds one row of a prize table, with id, quantity, hit count and prize multiplier, parsed from
 * server JSON. arrayFromJson walks a JSON array and re-parses each element's text with fromJson.
 */
package com.lanvitix.keno20.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public int Id;
    public int Quantity;
    public int Hits;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String jsonStr) throws JSONException
    {
        ArrayList<PrizeInfo> lst = new ArrayList<>();

        JSONArray array = new JSONArray(jsonStr);

        for (int i = 0; i < array.length(); i++) {
            // All four keys are required in fromJson, so a single incomplete element throws
            // JSONException and no list is returned.
            lst.add(PrizeInfo.fromJson(array.getString(i)));
        }
        return lst;
    }

    public static PrizeInfo fromJson(String jsonStr) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(jsonStr);

        PrizeInfo pInfo = new PrizeInfo();
        pInfo.Id = jsonObj.getInt("id");
        pInfo.Quantity = jsonObj.getInt("quantity");
        pInfo.Hits = jsonObj.getInt("hits");
        pInfo.Prize = (float)jsonObj.getDouble("prize");
        return pInfo;
    }
}
