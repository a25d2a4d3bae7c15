/*
 * Holds one region's settings (limits, ticket texts, per-game availability flags and prize caps)
 * and builds them from a JSON object string. fromJson reads a fixed set of keys with
 * getInt/getString/getDouble, so a missing or mistyped required key throws JSONException and no
 * object is returned. Keys checked with has() first are optional: when absent, the field keeps its
 * initializer value (true for flags, 0 or "" for the rest) or stays null or 0. Game flags arrive
 * as integers and are true only when the value equals 1.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionInfo {
    public int Id;
    public String Name;
    public String TicketHeader;
    public String TicketFooter;
    public float FreeBetThreshold;
    public float MaxBet;
    public int TicketCancelExpiration;
    public int MaxTicketVias;
    public int PrizeClaimExpiration;

    /**
     * ZooSet and the flags from Seninha through Lotinha, plus Rifa, are always overwritten by
     * fromJson, so their initial values only apply to instances built directly; Super4,
     * FutebolFacil, QuinaBr and Cacada keep true when their keys are missing.
     */
    public int ZooSet = 0;
    public boolean SeninhaAvailable = true;
    public boolean QuininhaAvailable = true;
    public boolean JBAvailable = true;
    public boolean SportsAvailable = true;
    public boolean Keno20Available = true;
    public boolean BingoAvailable = true;
    public boolean LotinhaAvailable = true;
    public boolean RifaAvailable = true;
    public boolean QuinaBrAvailable = true;
    public boolean FutebolFacilAvailable = true;
    public boolean Super4Available = true;
    public boolean CacadaAvailable = true;

    /**
     * EnableWinnerTickets is always overwritten from JSON; InstantMaxSort and InstantLimit stay 0
     * when their optional keys are absent.
     */
    public boolean EnableWinnerTickets = true;
    public int InstantMaxSort = 0;
    public float InstantLimit = 0;

    /**
     * Stays null unless the JSON carries printer_logo_url.
     */
    public String PrinterLogoUrl;

    /**
     * Prize caps are float fields but fromJson reads them with getInt, so a JSON value of 150.75
     * is stored as 150.0; absent keys leave 0.
     */
    public float SenaMaxPrize;
    public float QuinaMaxPrize;
    public float LotinhoMaxPrize;
    public float KenoMaxPrize;
    public float BolaoMaxPrize;
    public float QuinaBrMaxPrize;
    public float FutebolFacilMaxPrize;
    /**
     * Per-game header and footer texts stay null when their keys are absent, unlike the required
     * general TicketHeader and TicketFooter.
     */
    public String SenaTicketHeader;
    public String SenaTicketFooter;
    public String QuinaTicketHeader;
    public String QuinaTicketFooter;
    public String QuinaBrTicketHeader;
    public String QuinaBrTicketFooter;
    public String LotinhoTicketHeader;
    public String LotinhoTicketFooter;
    public String KenoTicketHeader;
    public String KenoTicketFooter;
    public String BolaoTicketHeader;
    public String BolaoTicketFooter;
    public String FutebolFacilTicketHeader;
    public String FutebolFacilTicketFooter;

    /**
     * Never null after fromJson: it starts empty and a JSON null is mapped back to empty.
     */
    public String SportsAppSuffix = "";

    public String Super4TicketHeader;
    public String Super4TicketFooter;

    /**
     * Package-private factory; throws JSONException when the input is not a JSON object or any
     * unguarded key is missing or not convertible.
     */
    static RegionInfo fromJson(String input) throws JSONException{
        JSONObject json = new JSONObject(input);
        RegionInfo info = new RegionInfo();

        // Required keys: each getter below throws if the key is absent, aborting the whole parse.
        info.Id = json.getInt("id");
        info.Name = json.getString("name");
        info.TicketHeader = json.getString("ticket_header");
        info.TicketFooter = json.getString("ticket_footer");
        // Decimal values are read as double and narrowed to float.
        info.FreeBetThreshold = (float)json.getDouble("max_free_prize");
        info.MaxBet = (float)json.getDouble("max_bet");
        info.TicketCancelExpiration = json.getInt("min_to_cancel");
        info.MaxTicketVias = json.getInt("max_via");
        info.PrizeClaimExpiration = json.getInt("days_to_reclaim");
        info.ZooSet = json.getInt("zoo_set");
        // Only an exact 1 enables a game; 0, 2 or -1 all give false.
        info.SeninhaAvailable = json.getInt("sena") == 1;
        info.QuininhaAvailable = json.getInt("quina") == 1;
        info.JBAvailable = json.getInt("jb") == 1;
        info.SportsAvailable = json.getInt("sports") == 1;
        info.Keno20Available = json.getInt("keno") == 1;
        info.BingoAvailable = json.getInt("bingo") == 1;
        info.LotinhaAvailable = json.getInt("lotinha") == 1;

        // Optional flag: without the key, Super4Available keeps its default true.
        if(json.has("super4")){
            info.Super4Available = json.getInt("super4") == 1;
        }

        // The bolao key is required and feeds RifaAvailable.
        info.RifaAvailable = json.getInt("bolao") == 1;
        if(json.has("ff")){
            info.FutebolFacilAvailable = json.getInt("ff") == 1;
        }

        if(json.has("quinabr")){
            info.QuinaBrAvailable = json.getInt("quinabr") == 1;
        }

        if(json.has("app1")){
            info.CacadaAvailable = json.getInt("app1") == 1;
        }

        // Required as well; a region payload without this key fails to parse.
        info.EnableWinnerTickets = json.getInt("app_enable_winner_tickets") == 1;

        if(json.has("instant_max_prize")){
            // Read as an integer into InstantMaxSort; stays 0 if the key is missing.
            info.InstantMaxSort = json.getInt("instant_max_prize");
        }

        if(json.has("instant_limit")){
            info.InstantLimit = (float)json.getDouble("instant_limit");
        }

        if(json.has("printer_logo_url")){
            info.PrinterLogoUrl  = json.getString("printer_logo_url");
        }

        if(json.has("sports_suffix")){
            info.SportsAppSuffix = json.getString("sports_suffix");
            // getString returns a JSON null as the text "null", so that text is turned back into
            // an empty suffix.
            if("null".equals(info.SportsAppSuffix)){
                info.SportsAppSuffix = "";
            }
        }

        // Each cap is read only if present, so partial payloads keep the other caps at 0.
        if(json.has("sena_max_prize")){
            info.SenaMaxPrize = json.getInt("sena_max_prize");
        }

        if(json.has("quina_max_prize")){
            info.QuinaMaxPrize = json.getInt("quina_max_prize");
        }

        if(json.has("lotinho_max_prize")){
            info.LotinhoMaxPrize = json.getInt("lotinho_max_prize");
        }

        if(json.has("keno_max_prize")){
            info.KenoMaxPrize = json.getInt("keno_max_prize");
        }

        if(json.has("bolao_max_prize")){
            info.BolaoMaxPrize = json.getInt("bolao_max_prize");
        }

        if(json.has("quinabr_max_prize")){
            info.QuinaBrMaxPrize = json.getInt("quinabr_max_prize");
        }

        if(json.has("futebol_facil_max_prize")){
            info.FutebolFacilMaxPrize = json.getInt("futebol_facil_max_prize");
        }

        if(json.has("sena_ticket_header")){
            info.SenaTicketHeader = json.getString("sena_ticket_header");
        }

        if(json.has("sena_ticket_footer")){
            info.SenaTicketFooter = json.getString("sena_ticket_footer");
        }

        if(json.has("quina_ticket_header")){
            info.QuinaTicketHeader = json.getString("quina_ticket_header");
        }

        if(json.has("quina_ticket_footer")){
            info.QuinaTicketFooter = json.getString("quina_ticket_footer");
        }

        // The lotinha_ keys fill the Lotinho fields.
        if(json.has("lotinha_ticket_header")){
            info.LotinhoTicketHeader = json.getString("lotinha_ticket_header");
        }

        if(json.has("lotinha_ticket_footer")){
            info.LotinhoTicketFooter = json.getString("lotinha_ticket_footer");
        }

        if(json.has("keno_ticket_header")){
            info.KenoTicketHeader = json.getString("keno_ticket_header");
        }

        if(json.has("keno_ticket_footer")){
            info.KenoTicketFooter = json.getString("keno_ticket_footer");
        }

        if(json.has("bolao_ticket_header")){
            info.BolaoTicketHeader = json.getString("bolao_ticket_header");
        }

        if(json.has("bolao_ticket_footer")){
            info.BolaoTicketFooter = json.getString("bolao_ticket_footer");
        }

        if(json.has("quinabr_ticket_header")){
            info.QuinaBrTicketHeader = json.getString("quinabr_ticket_header");
        }

        if(json.has("quinabr_ticket_footer")){
            info.QuinaBrTicketFooter = json.getString("quinabr_ticket_footer");
        }

        if(json.has("futebol_facil_ticket_header")){
            info.FutebolFacilTicketHeader = json.getString("futebol_facil_ticket_header");
        }

        if(json.has("futebol_facil_ticket_footer")){
            info.FutebolFacilTicketFooter = json.getString("futebol_facil_ticket_footer");
        }

        if(json.has("super4_ticket_header")){
            info.Super4TicketHeader = json.getString("super4_ticket_header");
        }

        if(json.has("super4_ticket_footer")){
            info.Super4TicketFooter = json.getString("super4_ticket_footer");
        }

        // Fields not touched above keep their declared defaults or Java defaults (null, 0, false).
        return info;
    }
}
