/*
 * Reads a club's configuration from JSON. The base fields come from a nested clubes_jb object when
 * present, or from the top level otherwise. Each other game's club record is parsed from its own
 * top-level key by that game's ClubInfo.fromJson. The base fields are required and throw if
 * absent, while a missing or failing game section just leaves its field null.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubInfo {
    public int Id;
    public String Name;
    public String Number;
    public String BaseUrl;
    public com.lanvitix.seninha.classes.ClubInfo Sena;
    public com.lanvitix.quininha.classes.ClubInfo Quina;
    public com.lanvitix.lotinha.classes.ClubInfo Lotinho;
    public com.lanvitix.keno20.classes.ClubInfo Keno20;
    public com.lanvitix.quinabr.classes.ClubInfo QuinaBr;
    public com.lanvitix.ff.classes.ClubInfo FutebolFacil;
    /**
     * Holds Integer.MAX_VALUE until fromJson sets it; fromJson either reads min_app_version or
     * throws.
     */
    public int MinAppVersion = Integer.MAX_VALUE;

    public static ClubInfo fromJson(String json) throws JSONException {
        JSONObject tmp = new JSONObject(json);
        JSONObject obj = tmp.has("clubes_jb") ? tmp.getJSONObject("clubes_jb") : tmp;
        ClubInfo ci = new ClubInfo();
        ci.Id = obj.getInt("id");
        ci.Name = obj.getString("name");
        ci.Number = obj.getString("number");
        ci.BaseUrl = obj.getString("url");
        ci.MinAppVersion = obj.getInt("min_app_version");
        // Game sections are always read from the outer object tmp, even when the base fields came
        // from clubes_jb, and any exception they raise is discarded.
        if(tmp.has("clubes_seninha")) try{ ci.Sena = com.lanvitix.seninha.classes.ClubInfo.fromJson(tmp.getString("clubes_seninha")); }catch(Exception e){}
        if(tmp.has("clubes_quininha")) try{ ci.Quina = com.lanvitix.quininha.classes.ClubInfo.fromJson(tmp.getString("clubes_quininha")); }catch(Exception e){}
        if(tmp.has("clubes_lotinha")) try{ ci.Lotinho = com.lanvitix.lotinha.classes.ClubInfo.fromJson(tmp.getString("clubes_lotinha")); }catch(Exception e){}
        if(tmp.has("clubes_keno")) try{ ci.Keno20 = com.lanvitix.keno20.classes.ClubInfo.fromJson(tmp.getString("clubes_keno")); }catch(Exception e){}
        if(tmp.has("clubes_quinabr")) try{ ci.QuinaBr = com.lanvitix.quinabr.classes.ClubInfo.fromJson(tmp.getString("clubes_quinabr")); }catch(Exception e){}
        if(tmp.has("clubes_ff")) try{ ci.FutebolFacil = com.lanvitix.ff.classes.ClubInfo.fromJson(tmp.getString("clubes_ff")); }catch(Exception e){}
        return ci;
    }
}
