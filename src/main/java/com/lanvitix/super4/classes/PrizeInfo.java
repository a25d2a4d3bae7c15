/*
 * Holds the prize tables of the four games from one server response. Each game's part is parsed by
 * that game's own PrizeInfo parser.
 */
package com.lanvitix.super4.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeInfo {
    public ArrayList<com.lanvitix.quininha.classes.PrizeInfo> Bola5PrizeInfo;
    public ArrayList<com.lanvitix.seninha.classes.PrizeInfo>  Bola6PrizeInfo;
    public ArrayList<com.lanvitix.keno20.classes.PrizeInfo>   Keno20PrizeInfo;
    public ArrayList<com.lanvitix.lotinha.classes.PrizeInfo>  LotPrizeInfo;

    static public ArrayList<PrizeInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<PrizeInfo> ret = new ArrayList<>();
        JSONArray pArr = new JSONArray(json);

        // One bad element throws and aborts the whole array, unlike RaffleInfo.arrayFromJson,
        // which skips bad entries.
        for (int i = 0; i < pArr.length(); i++) {
            ret.add(PrizeInfo.fromJson(pArr.getString(i)));
        }

        return ret;
    }

    static public PrizeInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        PrizeInfo ret = new PrizeInfo();

        // A missing key leaves that list null. DataSource.getKeno20PrizesByQuantity needs
        // Keno20PrizeInfo to be present.
        if (obj.has("bola5")) {
            ret.Bola5PrizeInfo = com.lanvitix.quininha.classes.PrizeInfo.arrayFromJson(obj.getString("bola5"));
        }
        if (obj.has("bola6")) {
            ret.Bola6PrizeInfo = com.lanvitix.seninha.classes.PrizeInfo.arrayFromJson(obj.getString("bola6"));
        }
        if (obj.has("keno20")) {
            ret.Keno20PrizeInfo = com.lanvitix.keno20.classes.PrizeInfo.arrayFromJson(obj.getString("keno20"));
        }
        if (obj.has("lot")) {
            ret.LotPrizeInfo = com.lanvitix.lotinha.classes.PrizeInfo.arrayFromJson(obj.getString("lot"));
        }

        return ret;
    }
}
