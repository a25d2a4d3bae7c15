/*
 * Parses prize tiers from the server, each with an id, a prize value and a quantity. DataSource
 * stores the list, and getPrizeByQuantity finds a tier by its quantity.
 */
package com.lanvitix.seninha.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public int Id;
    public float Prize;
    public int Quantity;

    public static ArrayList<PrizeInfo> arrayFromJson(String jsonData) throws JSONException {
        ArrayList<PrizeInfo> prizes = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);

        for (int i = 0; i < jsonArray.length(); i++) {
            prizes.add(fromJson(jsonArray.getString(i)));
        }

        return prizes;
    }

    public static PrizeInfo fromJson(String jsonData) throws JSONException {
        JSONObject jobj = new JSONObject(jsonData);
        PrizeInfo prizeInfo = new PrizeInfo();

        prizeInfo.Id = jobj.getInt("id");
        prizeInfo.Quantity = jobj.getInt("quantity");
        // The prize is read as a double, round-tripped through text and narrowed to float. All
        // three keys are required.
        prizeInfo.Prize = (float) Double.parseDouble(jobj.getDouble("prize") + "");

        return prizeInfo;
    }
}
