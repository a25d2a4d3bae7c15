/*
 * Holds a club's id, name, number, base URL and minimum app version, parsed from one JSON object
 * by fromJson.
 */
package com.lanvitix.seninha.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String Name;
    public String Number;
    public String BaseUrl;
    /**
     * fromJson always overwrites this default. All five keys are required, and a missing one
     * throws JSONException.
     */
    public int MinAppVersion = Integer.MAX_VALUE;

    public static ClubInfo fromJson(String jsonData) throws JSONException {
        JSONObject jobj = new JSONObject(jsonData);
        ClubInfo clubInfo = new ClubInfo();

        clubInfo.Id = jobj.getInt("id");
        clubInfo.Name = jobj.getString("name");
        clubInfo.Number = jobj.getString("number");
        clubInfo.BaseUrl = jobj.getString("url");
        clubInfo.MinAppVersion = jobj.getInt("min_app_version");

        return clubInfo;
    }
}
