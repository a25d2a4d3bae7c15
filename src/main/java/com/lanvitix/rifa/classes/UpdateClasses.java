/*
 * Parses an update payload and fills Raffles from its raffles entry when that entry is present. A
 * malformed raffles array is logged and leaves Raffles null, while a malformed outer object
 * throws.
 */
package com.lanvitix.rifa.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
    public ArrayList<RaffleInfo> Raffles;

    public static UpdateClasses fromJson(String json) throws JSONException {
        UpdateClasses result = new UpdateClasses();
        JSONObject jsonObj = new JSONObject(json);
        if (jsonObj.has("raffles")) {
            try {
                result.Raffles = RaffleInfo.arrayFromJson(jsonObj.getString("raffles"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
