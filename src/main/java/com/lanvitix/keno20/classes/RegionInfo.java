/*
 * Holds one region's ticket header and footer, its bet and prize limits, its time limits, and
 * which games are enabled, all built from server JSON by fromJson.
 */
package com.lanvitix.keno20.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfo {

    public int Id;
    public String Name;
    public String TicketHeader;
    public String TicketFooter;
    public float MaxBet;
    public float MaxPrize = 0.0f;
    public int PrizeClaimExpiration;
    public int TicketCancelExpiration;
    public int MaxTicketVias;
    public float FreeBetThreshold;
    public boolean SeninhaAvailable = true;
    public boolean QuininhaAvailable = true;
    public boolean JBAvailable = true;

    static RegionInfo fromJson(String data) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(data);

        RegionInfo obj = new RegionInfo();
        obj.Id = jsonObj.getInt("id");
        obj.Name = jsonObj.getString("name");
        // Header and footer are optional and stay null when absent.
        if(jsonObj.has("keno_ticket_header"))
            obj.TicketHeader = jsonObj.getString("keno_ticket_header");
        if(jsonObj.has("keno_ticket_footer"))
            obj.TicketFooter = jsonObj.getString("keno_ticket_footer");
        // Every key read from here on is required, so a missing one throws JSONException.
        // FreeBetThreshold is not read and stays 0.
        obj.MaxBet = (float)jsonObj.getDouble("max_bet");
        obj.TicketCancelExpiration = jsonObj.getInt("min_to_cancel");
        obj.MaxTicketVias = jsonObj.getInt("max_via");
        obj.PrizeClaimExpiration = jsonObj.getInt("days_to_reclaim");
        // Replaces the default MaxPrize of 0 with the server value.
        obj.MaxPrize = (float)jsonObj.getDouble("quina_max_prize");
        // Only the integer 1 enables a game; 0, 2 or any other value disables it. The true
        // defaults apply only to instances created without fromJson.
        obj.SeninhaAvailable = jsonObj.getInt("sena") == 1;
        obj.QuininhaAvailable = jsonObj.getInt("quina") == 1;
        obj.JBAvailable = jsonObj.getInt("jb") == 1;
        return obj;
    }
}
