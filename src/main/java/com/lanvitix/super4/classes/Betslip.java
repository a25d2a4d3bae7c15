/*
 * Holds one combined bet ticket: a betslip from each of four game packages, plus an overall
 * amount, player details and a raffle list. It converts the ticket to and from JSON text. toJson
 * writes each sub-betslip's own JSON under a fixed key, and fromJson rebuilds each one through its
 * package's fromJson. The keys "bola5", "bola6", "keno20" and "lot" must therefore stay the same
 * on both sides. One shared instance is reached through getCurrent, and clear resets it between
 * tickets.
 */
package com.lanvitix.super4.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {
    public Betslip toRepeat;
    public int Id;
    public int UserId;
    public Calendar mDate;
    /**
     * Starts at 1 and clear sets it back to 1; getTotalValue returns it unchanged.
     */
    public float Amount = 1;
    public com.lanvitix.quininha.classes.Betslip    Bola5Betslip;
    public com.lanvitix.seninha.classes.Betslip     Bola6Betslip;
    public com.lanvitix.keno20.classes.Betslip      Keno20Betslip;
    public com.lanvitix.lotinha.classes.Betslip     LotBetslip;
    public String PlayerName  = "";
    public String PlayerPhone = "";
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();

    public int Hunches = 0;
    public int PrintVia = 1;
    public String Code = "";
    public String AgentName = "";

    public Betslip() {}

    /**
     * Created when the class loads and never reassigned, so getCurrent never returns null.
     */
    static private Betslip CURRENT = new Betslip();
    static public Betslip getCurrent() {return CURRENT;}

    public float getTotalValue() {
        return Amount;
    }

    public void setToRepeat(Betslip original) {
        toRepeat = original;
    }

    public String toJson() throws JSONException {
        JSONObject ret = new JSONObject();


        ret.put("id", this.Id);
        ret.put("user_id", this.UserId);

        if (this.mDate != null) {
            ret.put("date", Globals.toMysqlDate(this.mDate));
        }

        // The agent name comes from the logged-in user in Globals, not from the AgentName field.
        ret.put("agent_name", Globals.userInfo.Username);

        ret.put("amount", this.Amount);

        // Each sub-betslip is used without a null check, so all four must be set before toJson is
        // called.
        ret.put("bola5", Bola5Betslip.toJson());
        ret.put("bola6", Bola6Betslip.toJson());
        ret.put("keno20", Keno20Betslip.toJson());
        ret.put("lot", LotBetslip.toJson());

        return ret.toString();
    }

    static public Betslip fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        Betslip ret = new Betslip();

        ret.Id = obj.getInt("id");
        ret.UserId = obj.getInt("user_id");
        // "code" is required: if the key is missing, getString throws and the whole parse fails,
        // unlike the optional keys below.
        ret.Code = obj.getString("code");
        if (obj.has("agent_name")) {
            ret.AgentName = obj.getString("agent_name");
        }
        // A missing or unparseable date is swallowed and leaves mDate null.
        try {
            ret.mDate = Globals.mysqlDateToCalendar(obj.getString("date"));
        } catch (Exception ignored) {}

        ret.Amount = (float)obj.getDouble("amount");

        if (obj.has("player_name")) {
            ret.PlayerName = obj.getString("player_name");
        }
        if (obj.has("player_phone")) {
            ret.PlayerPhone = obj.getString("player_phone");
        }


        // Each sub-betslip comes from nested JSON read back as text. A missing key leaves that
        // field null, which clear allows for.
        if (obj.has("bola5")) {
            ret.Bola5Betslip = com.lanvitix.quininha.classes.Betslip.fromJson(obj.getString("bola5"));}
        if (obj.has("bola6")) {
            ret.Bola6Betslip = com.lanvitix.seninha.classes.Betslip.fromJson(obj.getString("bola6"));}
        if (obj.has("keno20")) {
            ret.Keno20Betslip = com.lanvitix.keno20.classes.Betslip.fromJson(obj.getString("keno20"));}
        if (obj.has("lot")) {
            ret.LotBetslip = com.lanvitix.lotinha.classes.Betslip.fromJson(obj.getString("lot"));}

        return ret;
    }

    public void addRaffle(RaffleInfo raffle) {
        // Covers the case where the public Raffles field has been set to null.
        if (Raffles == null) {
            Raffles = new ArrayList<>();
        }

        Raffles.add(raffle);
    }

    /**
     * Clears each sub-betslip that exists in place rather than replacing it, and resets the amount
     * to 1. Player data, code and raffles are kept.
     */
    public void clear() {
        if (Bola5Betslip != null) {
            Bola5Betslip.clear();
        }
        if (Bola6Betslip != null) {
            Bola6Betslip.clear();
        }
        if (Keno20Betslip != null) {
            Keno20Betslip.clear();
        }
        if (LotBetslip != null) {
            LotBetslip.clear();
        }

        Amount = 1;
    }

}
