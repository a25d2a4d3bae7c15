/*
 * Prize tier data parsed from JSON. arrayFromJson reads an array and hands each element, as text,
 * to fromJson, which requires id, quantity and prize and throws JSONException if any of them is
 * missing.
 */
package com.lanvitix.rifa.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {


    public int Id;
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<PrizeInfo> results = new ArrayList<>();
        JSONArray jsonResults = new JSONArray(json);
        for (int i=0;i<jsonResults.length();i++) {
            PrizeInfo prize = PrizeInfo.fromJson(jsonResults.getString(i));
            results.add(prize);
        }
        return results;
    }

    public static PrizeInfo fromJson(String json) throws JSONException {
        JSONObject jsonResult = new JSONObject(json);
        PrizeInfo prize = new PrizeInfo();
        prize.Id = jsonResult.getInt("id");
        prize.Quantity = jsonResult.getInt("quantity");
        // The prize is read as a double and narrowed to float.
        prize.Prize = (float) jsonResult.getDouble("prize");

        return prize;
    }
}
