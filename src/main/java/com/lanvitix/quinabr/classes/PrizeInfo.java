/*
 * Holds one row of the prize table (an id, a hit count and a prize value) and parses it from the
 * server's JSON array.
 */
package com.lanvitix.quinabr.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo
{
    public int Id;
    public int Hits;
    public float Prize;

    /**
     * Parses a JSON array of prize objects in order. Any malformed element throws JSONException
     * and no list is returned.
     */
    public static ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException
    {
        ArrayList<PrizeInfo> prizes = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
        {
            // getString returns the element's JSON text, which fromJson then parses again as an
            // object.
            PrizeInfo tmpPrize = PrizeInfo.fromJson(array.getString(i));

            prizes.add(tmpPrize);
        }

        return prizes;
    }

    public static PrizeInfo fromJson(String json) throws JSONException
    {
        JSONObject object = new JSONObject(json);
        PrizeInfo prizeInfo = new PrizeInfo();

        prizeInfo.Id = object.getInt("id");
        prizeInfo.Hits = object.getInt("hits");
        prizeInfo.Prize = (float) object.getDouble("prize");

        return prizeInfo;
    }
}
