/*
 * Parses a club JSON string into id, name, number, base URL (read from key "url") and minimum app
 * version. Each key is required, so a missing one throws JSONException. MinAppVersion stays
 * Integer.MAX_VALUE only on instances not built by fromJson.
 */
package com.lanvitix.quinabr.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String Name;
    public String Number;
    public String BaseUrl;
    public int MinAppVersion = Integer.MAX_VALUE;

    public static ClubInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        ClubInfo clubInfo = new ClubInfo();
        clubInfo.Id = obj.getInt("id");
        clubInfo.Name = obj.getString("name");
        clubInfo.Number = obj.getString("number");
        clubInfo.BaseUrl = obj.getString("url");
        clubInfo.MinAppVersion = obj.getInt("min_app_version");

        return clubInfo;
    }
}
