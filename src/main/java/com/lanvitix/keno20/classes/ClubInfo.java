/*
 * Parses a club record from JSON text. All five keys are required, and the url key fills BaseUrl;
 * MinAppVersion holds Integer.MAX_VALUE until a parse replaces it.
 */
package com.lanvitix.keno20.classes;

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

        ClubInfo cli = new ClubInfo();

        cli.Id = obj.getInt("id");
        cli.Name = obj.getString("name");
        cli.Number = obj.getString("number");
        cli.BaseUrl = obj.getString("url");
        cli.MinAppVersion = obj.getInt("min_app_version");

        return cli;
    }
}
