/*
 * Holds a club's id, name, number, base URL and minimum app version, read from a JSON object
 * string in which every key is required.
 */
package com.lanvitix.quininha.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String BaseUrl;
    public String Number;
    public String Name;
    /**
     * Starts at the largest int, but fromJson always overwrites it or throws.
     */
    public int MinAppVersion = Integer.MAX_VALUE;

    public static ClubInfo fromJson(String json) throws JSONException {
        JSONObject jb = new JSONObject(json);
        ClubInfo clubInfo = new ClubInfo();

        clubInfo.Id = jb.getInt("id");
        clubInfo.Name = jb.getString("name");
        clubInfo.Number = jb.getString("number");
        clubInfo.BaseUrl = jb.getString("url");
        clubInfo.MinAppVersion = jb.getInt("min_app_version");

        return clubInfo;
    }
}
