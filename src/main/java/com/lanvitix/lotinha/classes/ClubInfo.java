/*
 * Builds a club record from a JSON string; id, name, number, url and min_app_version are all
 * required, and a missing one throws JSONException. The Integer.MAX_VALUE default only applies to
 * instances created without fromJson.
 */
package com.lanvitix.lotinha.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int MinAppVersion=Integer.MAX_VALUE;
    public String BaseUrl;
    public String Name;
    public String Number;
    public int Id;

    public static ClubInfo fromJson(String json) throws JSONException {
        JSONObject j=new JSONObject(json);
        ClubInfo c=new ClubInfo();
        c.Id=j.getInt("id");
        c.Name=j.getString("name");
        c.Number=j.getString("number");
        c.BaseUrl=j.getString("url");
        c.MinAppVersion=j.getInt("min_app_version");
        return c;
    }
}
