/*
 * Holds one region's betting setup, built from one JSON object by fromJson: money and time limits,
 * which games are offered, ticket header and footer texts, and per-game prize caps. The core keys,
 * down to app_enable_winner_tickets, are read unguarded except futebol_facil and quinabrasil, so a
 * missing one throws JSONException. The remaining keys are checked with has() and otherwise keep
 * the field defaults. Several fields take their values from keys with different names, noted
 * below.
 */
package com.lanvitix.ff.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfo {
    public int Id;
    public String Name;
    public String TicketHeader;
    public String TicketFooter;
    /**
     * Read from max_free_prize.
     */
    public float FreeBetThreshold;
    public float MaxBet;
    /**
     * Read from min_to_cancel; PrizeClaimExpiration comes from days_to_reclaim and MaxTicketVias
     * from max_via.
     */
    public int TicketCancelExpiration;
    public int PrizeClaimExpiration;
    public int MaxTicketVias;
    public int ZooSet = 0;
    /**
     * These true defaults survive parsing only for FutebolFacilAvailable and QuinaBrAvailable,
     * whose keys are optional; fromJson always overwrites the others.
     */
    public boolean SeninhaAvailable = true;
    public boolean QuininhaAvailable = true;
    public boolean JBAvailable = true;
    public boolean SportsAvailable = true;
    public boolean Keno20Available = true;
    public boolean BingoAvailable = true;
    public boolean LotinhaAvailable = true;
    public boolean BolaoAvailable = true;
    public boolean QuinaBrAvailable = true;
    public boolean FutebolFacilAvailable = true;
    public boolean EnableWinnerTickets = true;
    /**
     * Filled from instant_max_prize; stays 0 when that key is absent.
     */
    public int InstantMaxSort = 0;
    public float InstantLimit = 0;
    public String PrinterLogoUrl;
    /**
     * Never null after parsing: an absent key keeps "", and the text "null" (a JSON null read as a
     * string) becomes "".
     */
    public String SportsAppSuffix = "";

    /**
     * Each is filled only when its *_max_prize key exists and is read with getInt, so a value like
     * 150.5 is stored as 150.0; absent keys leave 0.
     */
    public float SenaMaxPrize;
    public float QuinaMaxPrize;
    public float LotinhoMaxPrize;
    public float QuinaBrMaxPrize;
    public float FutebolFacilMaxPrize;
    public float BolaoMaxPrize;
    public float KenoMaxPrize;

    /**
     * Each stays null unless the matching *_ticket_header or *_ticket_footer key is present.
     */
    public String SenaTicketHeader;
    public String SenaTicketFooter;
    public String QuinaTicketHeader;
    public String QuinaTicketFooter;
    public String LotinhoTicketHeader;
    public String LotinhoTicketFooter;
    public String QuinaBrTicketHeader;
    public String QuinaBrTicketFooter;
    public String FutebolFacilTicketHeader;
    public String FutebolFacilTicketFooter;
    public String KenoTicketHeader;
    public String KenoTicketFooter;
    public String BolaoTicketHeader;
    public String BolaoTicketFooter;

    static RegionInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        RegionInfo ri = new RegionInfo();
        ri.Id = obj.getInt("id");
        ri.Name = obj.getString("name");
        ri.TicketHeader = obj.getString("ticket_header");
        ri.TicketFooter = obj.getString("ticket_footer");
        ri.FreeBetThreshold = (float) obj.getDouble("max_free_prize");
        ri.MaxBet = (float) obj.getDouble("max_bet");
        ri.TicketCancelExpiration = obj.getInt("min_to_cancel");
        ri.MaxTicketVias = obj.getInt("max_via");
        ri.PrizeClaimExpiration = obj.getInt("days_to_reclaim");
        ri.ZooSet = obj.getInt("zoo_set");

        // Each flag is true only for exactly 1, so 0 and 2 both give false.
        ri.SeninhaAvailable = obj.getInt("sena") == 1;
        ri.QuininhaAvailable = obj.getInt("quina") == 1;
        ri.JBAvailable = obj.getInt("jb") == 1;
        ri.SportsAvailable = obj.getInt("sports") == 1;
        ri.Keno20Available = obj.getInt("keno") == 1;
        ri.BingoAvailable = obj.getInt("bingo") == 1;
        ri.LotinhaAvailable = obj.getInt("lotinha") == 1;
        ri.BolaoAvailable = obj.getInt("bolao") == 1;
        if (obj.has("futebol_facil")) ri.FutebolFacilAvailable = obj.getInt("futebol_facil") == 1;
        if (obj.has("quinabrasil")) ri.QuinaBrAvailable = obj.getInt("quinabrasil") == 1;

        // A required key, unlike the two flags read just before it.
        ri.EnableWinnerTickets = obj.getInt("app_enable_winner_tickets") == 1;
        if (obj.has("instant_max_prize")) ri.InstantMaxSort = obj.getInt("instant_max_prize");
        if (obj.has("instant_limit")) ri.InstantLimit = (float) obj.getDouble("instant_limit");
        if (obj.has("printer_logo_url")) ri.PrinterLogoUrl = obj.getString("printer_logo_url");

        if (obj.has("sports_suffix")) {
            ri.SportsAppSuffix = obj.getString("sports_suffix");
            if ("null".equals(ri.SportsAppSuffix)) ri.SportsAppSuffix = "";
        }

        if (obj.has("sena_max_prize")) ri.SenaMaxPrize = obj.getInt("sena_max_prize");
        if (obj.has("quina_max_prize")) ri.QuinaMaxPrize = obj.getInt("quina_max_prize");
        if (obj.has("lotinho_max_prize")) ri.LotinhoMaxPrize = obj.getInt("lotinho_max_prize");
        if (obj.has("keno_max_prize")) ri.KenoMaxPrize = obj.getInt("keno_max_prize");
        if (obj.has("bolao_max_prize")) ri.BolaoMaxPrize = obj.getInt("bolao_max_prize");
        if (obj.has("quinabr_max_prize")) ri.QuinaBrMaxPrize = obj.getInt("quinabr_max_prize");
        if (obj.has("futebol_facil_max_prize")) ri.FutebolFacilMaxPrize = obj.getInt("futebol_facil_max_prize");

        if (obj.has("sena_ticket_header")) ri.SenaTicketHeader = obj.getString("sena_ticket_header");
        if (obj.has("sena_ticket_footer")) ri.SenaTicketFooter = obj.getString("sena_ticket_footer");
        if (obj.has("quina_ticket_header")) ri.QuinaTicketHeader = obj.getString("quina_ticket_header");
        if (obj.has("quina_ticket_footer")) ri.QuinaTicketFooter = obj.getString("quina_ticket_footer");
        // The lotinha_* keys fill the Lotinho* fields.
        if (obj.has("lotinha_ticket_header")) ri.LotinhoTicketHeader = obj.getString("lotinha_ticket_header");
        if (obj.has("lotinha_ticket_footer")) ri.LotinhoTicketFooter = obj.getString("lotinha_ticket_footer");
        if (obj.has("keno_ticket_header")) ri.KenoTicketHeader = obj.getString("keno_ticket_header");
        if (obj.has("keno_ticket_footer")) ri.KenoTicketFooter = obj.getString("keno_ticket_footer");
        if (obj.has("bolao_ticket_header")) ri.BolaoTicketHeader = obj.getString("bolao_ticket_header");
        if (obj.has("bolao_ticket_footer")) ri.BolaoTicketFooter = obj.getString("bolao_ticket_footer");
        if (obj.has("quinabr_ticket_header")) ri.QuinaBrTicketHeader = obj.getString("quinabr_ticket_header");
        if (obj.has("quinabr_ticket_footer")) ri.QuinaBrTicketFooter = obj.getString("quinabr_ticket_footer");
        if (obj.has("futebol_facil_ticket_header")) ri.FutebolFacilTicketHeader = obj.getString("futebol_facil_ticket_header");
        if (obj.has("futebol_facil_ticket_footer")) ri.FutebolFacilTicketFooter = obj.getString("futebol_facil_ticket_footer");

        return ri;
    }

}
