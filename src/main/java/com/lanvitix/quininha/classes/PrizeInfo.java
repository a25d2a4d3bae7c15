/*
 * Parses the server's prize table, where each entry links a quantity to a prize value.
 * arrayFromJson reads every array element as text and parses it again as an object. An entry
 * without id, quantity or prize throws, so no list is returned at all.
 */
package com.lanvitix.quininha.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public int Id;
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<PrizeInfo> retList = new ArrayList<>();

        JSONArray jsonResult = new JSONArray(json);

        for(int i = 0; i < jsonResult.length(); i++) {
            PrizeInfo retObj = PrizeInfo.fromJson(jsonResult.getString(i));

            retList.add(retObj);
        }

        return retList;
    }

    public static PrizeInfo fromJson(String json) throws JSONException {
        JSONObject jObj = new JSONObject(json);

        PrizeInfo retObj = new PrizeInfo();

        retObj.Id = jObj.getInt("id");
        retObj.Quantity = jObj.getInt("quantity");
        retObj.Prize = (float) jObj.getDouble("prize");

        return retObj;
    }
}
