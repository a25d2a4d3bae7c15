/*
 * Parses a club's configuration, whose main fields sit either under "clubes_jb" or at the top
 * level. Game-specific configurations are parsed by their own classes, and each is optional.
 */
package com.lanvitix.ff.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String Name;
    public String Number;
    public String BaseUrl;
    /**
     * This default only lasts until fromJson runs, which requires the key.
     */
    public int MinAppVersion = Integer.MAX_VALUE;
    public com.lanvitix.seninha.classes.ClubInfo Sena;
    public com.lanvitix.quininha.classes.ClubInfo Quina;
    public com.lanvitix.lotinha.classes.ClubInfo Lotinho;
    public com.lanvitix.keno20.classes.ClubInfo Keno20;
    public com.lanvitix.quinabr.classes.ClubInfo QuinaBr;

    public static ClubInfo fromJson(String Json) throws JSONException {
        JSONObject jObject = new JSONObject(Json);
        // With no "clubes_jb" wrapper, the root object itself holds id, name, number, url and
        // min_app_version.
        JSONObject jClub = jObject;
        if (jObject.has("clubes_jb"))
            jClub = jObject.getJSONObject("clubes_jb");
        ClubInfo ci = new ClubInfo();
        ci.Id = jClub.getInt("id");
        ci.Name = jClub.getString("name");
        ci.Number = jClub.getString("number");
        ci.BaseUrl = jClub.getString("url");
        ci.MinAppVersion = jClub.getInt("min_app_version");
        // Sub-game keys are read from the root, not from jClub. Any exception is swallowed and
        // leaves that field null, so one bad game does not fail the club.
        if (jObject.has("clubes_seninha"))
            try {
                ci.Sena = com.lanvitix.seninha.classes.ClubInfo.fromJson(jObject.getString("clubes_seninha"));
            } catch (Exception e) {
            }
        if (jObject.has("clubes_quininha"))
            try {
                ci.Quina = com.lanvitix.quininha.classes.ClubInfo.fromJson(jObject.getString("clubes_quininha"));
            } catch (Exception e) {
            }
        if (jObject.has("clubes_lotinha"))
            try {
                ci.Lotinho = com.lanvitix.lotinha.classes.ClubInfo.fromJson(jObject.getString("clubes_lotinha"));
            } catch (Exception e) {
            }
        if (jObject.has("clubes_keno"))
            try {
                ci.Keno20 = com.lanvitix.keno20.classes.ClubInfo.fromJson(jObject.getString("clubes_keno"));
            } catch (Exception e) {
            }
        if (jObject.has("clubes_quinabr"))
            try {
                ci.QuinaBr = com.lanvitix.quinabr.classes.ClubInfo.fromJson(jObject.getString("clubes_quinabr"));
            } catch (Exception e) {
            }
        return ci;
    }
}
