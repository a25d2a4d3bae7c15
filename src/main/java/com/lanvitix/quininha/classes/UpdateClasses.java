/*
 * Parses a JSON update payload into two optional lists, bet types and raffles, handing each nested
 * value to its element class's arrayFromJson. A missing key leaves that list null, and a
 * JSONException while reading either nested value is printed and also leaves it null, while
 * malformed outer JSON is thrown to the caller.
 */
package com.lanvitix.quininha.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
    public ArrayList<PrizeInfo> BetTypes;
    public ArrayList<RaffleInfo> Raffles;

    public static UpdateClasses fromJson(String pJson) throws JSONException {
        UpdateClasses returnClass = new UpdateClasses();
        JSONObject jObj = new JSONObject(pJson);

        if (jObj.has("bet_types")) {
            try {
                returnClass.BetTypes = PrizeInfo.arrayFromJson(jObj.getString("bet_types"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jObj.has("raffles")) {
            try {
                returnClass.Raffles = RaffleInfo.arrayFromJson(jObj.getString("raffles"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnClass;
    }
}
