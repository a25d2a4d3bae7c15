/*
 * Parses the server's prize list into PrizeInfo objects, each holding an id, a quantity and a
 * prize value.
 */
package com.lanvitix.lotinha.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo{
    public int Id;
    public int Quantity;
    public float Prize;

    public static ArrayList<PrizeInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<PrizeInfo> array = new ArrayList<>();
        // Each element is read with getString and parsed again by fromJson; one bad element throws
        // and discards the whole array.
        JSONArray jsonArray = new JSONArray(data);
        for(int i = 0; i < jsonArray.length(); i++){
            array.add(PrizeInfo.fromJson(jsonArray.getString(i)));
        }
        return array;
    }

    /**
     * Extract PrizeInfo json data into object
     *
     * @throws JSONException
     */
    public static PrizeInfo fromJson(String data) throws JSONException {
        JSONObject object = new JSONObject(data);

        PrizeInfo prizeInfo = new PrizeInfo();

        // id, quantity and prize are all required, so a missing key throws JSONException; prize is
        // narrowed from double to float.
        prizeInfo.Id = object.getInt("id");
        prizeInfo.Quantity = object.getInt("quantity");
        prizeInfo.Prize = (float)object.getDouble("prize");

        return prizeInfo;
    }
}
