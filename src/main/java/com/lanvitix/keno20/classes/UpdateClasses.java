/*
 * Parses an update payload holding an optional prize table and an optional draw list. Each key is
 * parsed on its own, so a missing key or a failed nested parse leaves only that field null. Only
 * malformed top-level JSON throws.
 */
package com.lanvitix.keno20.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
    public ArrayList<PrizeInfo> BetTypes;
    public ArrayList<RaffleInfo> Raffles;

    public static UpdateClasses fromJson(String jsonStr) throws JSONException
    {
        UpdateClasses obj = new UpdateClasses();
        JSONObject jsonObj = new JSONObject(jsonStr);
        if(jsonObj.has("bet_types")) {
            try {
                // getString returns the nested array's JSON text, which arrayFromJson parses
                // again.
                obj.BetTypes = PrizeInfo.arrayFromJson(jsonObj.getString("bet_types"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonObj.has("raffles"))
        {
            try {
                obj.Raffles = RaffleInfo.arrayFromJson(jsonObj.getString("raffles"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
