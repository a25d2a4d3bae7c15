package com.lanvitix.seninha.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
    public ArrayList<PrizeInfo> BetTypes;
    public ArrayList<RaffleInfo> Raffles;

    public static UpdateClasses fromJson(String jsonUpdateClasses) throws JSONException {
        UpdateClasses prizes = new UpdateClasses();
        JSONObject jObj = new JSONObject(jsonUpdateClasses);
        if (jObj.has("bet_types")) {
            try {
                prizes.BetTypes = PrizeInfo.arrayFromJson(jObj.getString("bet_types"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jObj.has("raffles")) {
            try {
                prizes.Raffles = RaffleInfo.arrayFromJson(jObj.getString("raffles"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return prizes;
    }
}
