/*
 * Models one raffle ticket as it moves between the app and the server. getCurrent keeps a single
 * shared ticket that is being built, toJson serialises a ticket for sending, and fromJson or
 * arrayFromJson rebuild tickets from server responses, mapping numeric status codes onto
 * TicketStatus. The two status methods turn that status into a Portuguese label, plain or wrapped
 * in a coloured font tag for HTML text views.
 */
package com.lanvitix.rifa.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {

    // Properties

    public int Id;
    public int UserId;
    public Calendar Date;
    public Calendar DatePaid;
    public String BetString;
    public String AgentName;
    public int ParentId;
    /**
     * Defaults apply to a new ticket built in the app: an amount of 1, no fee or return, PENDING
     * status, empty player details and not paid.
     */
    public float Amount = 1;
    public float ServiceFee = 0;
    public float Return = 0;
    public String Code;
    public TicketStatus Status = TicketStatus.PENDING;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public boolean Paid = false;
    public RaffleInfo Raffle;
    public boolean Expired;
    public int PrintVia = 1;

    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }

    /**
     * The ticket shared by every caller of getCurrent. It is created on first use and never
     * cleared or replaced in this class.
     */
    private static Betslip current;
    /**
     * On first call this needs Globals.userInfo to be non-null, because the owner's Id is copied
     * once at creation.
     */
    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();
            current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    public String getStatusString() {
        switch (Status) {
            case CANCELLED:
                return "CANCELADO";
            case PENDING:
                return "PENDENTE";
            case RETURNED:
                return "RETORNADO";
            case WIN:
                // A winning ticket flagged Expired is labelled as expired instead of as won.
                return Expired ? "EXPIRADO" :"GANHO";
            case PAID:
                return "PAGO";
            case LOST:
                return "PERDIDO";
        }
        // This line is reached only if the switch matches no case. A null Status never gets here,
        // because switching on a null enum throws NullPointerException.
        return "PENDENTE";
    }
    public String getStatusStringFormatted() {
        switch (Status) {
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case PENDING:
                return "<font color='red'>PENDENTE</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return Expired ? "<font color='green'>EXPIRADO</font>" : "<font color='green'>GANHO</font>";
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
        }
        return "<font color='red'>PENDENTE</font>";
    }
    /**
     * Requires Raffle and Globals.userInfo to be non-null. agent_name comes from the current user
     * rather than from AgentName, prize_id is always "0", and dates are left out when null.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", Id);
        json.put("user_id", UserId);
        if (Date != null)
            json.put("date", Globals.toMysqlDate(Date));
        if (DatePaid != null)
            json.put("date_paid", Globals.toMysqlDate(DatePaid));
        json.put("agent_name", Globals.userInfo.Username);
        json.put("raffle_id", Raffle.Id);
        json.put("prize_id", "0");
        json.put("amount", Amount);
        json.put("bet_string", BetString);
        json.put("player_name", PlayerName);
        json.put("player_phone", PlayerPhone);
        return json.toString();
    }

    /**
     * Each array element is read as text and parsed by fromJson, so one malformed element makes
     * the whole call throw.
     */
    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> results = new ArrayList<>();
        JSONArray jsonResults = new JSONArray(json);
        for (int i=0;i<jsonResults.length();i++) {
            Betslip betslip = Betslip.fromJson(jsonResults.getString(i));
            results.add(betslip);
        }
        return results;
    }

    public static Betslip fromJson(String json) throws JSONException {
        JSONObject jsonResult = new JSONObject(json);
        Betslip betslip = new Betslip();
        // Some responses name the key "ticket_id" and others "id". The first is used when present.
        if (jsonResult.has("ticket_id")) {
            betslip.Id = jsonResult.getInt("ticket_id");
        }
        else {
            betslip.Id = jsonResult.getInt("id");
        }
        betslip.UserId = jsonResult.getInt("user_id");
        // A missing or unparseable date is ignored and leaves the field null, unlike the required
        // keys below, which throw.
        try {
            betslip.Date = Globals.mysqlDateToCalendar(jsonResult.getString("date"));
        } catch (Exception ignored) { }
        try {
            betslip.DatePaid = Globals.mysqlDateToCalendar(jsonResult.getString("date_paid"));
        } catch (Exception ignored) { }
        betslip.Return = (float) jsonResult.getDouble("return");
        betslip.Amount = (float) jsonResult.getDouble("amount");
        if (jsonResult.has("player_name"))
            betslip.PlayerName = jsonResult.getString("player_name");
        if (jsonResult.has("player_phone"))
            betslip.PlayerPhone = jsonResult.getString("player_phone");
        if (jsonResult.has("agent_name"))
            betslip.AgentName = jsonResult.getString("agent_name");
        if (jsonResult.has("service_fee"))
            betslip.ServiceFee = (float) jsonResult.getDouble("service_fee");
        // Server codes map as follows: -2 CANCELLED, -1 LOST, 0 PENDING, 1 WIN, 2 PAID, 3
        // RETURNED. Any other code leaves the default PENDING.
        switch (jsonResult.getInt("status")) {
            case -2:
                betslip.Status = TicketStatus.CANCELLED;
                break;
            case -1:
                betslip.Status = TicketStatus.LOST;
                break;
            case 0:
                betslip.Status = TicketStatus.PENDING;
                break;
            case 1:
                betslip.Status = TicketStatus.WIN;
                break;
            case 2:
                betslip.Status = TicketStatus.PAID;
                break;
            case 3:
                betslip.Status = TicketStatus.RETURNED;
                break;
        }
        if (jsonResult.has("paid"))
            betslip.Paid = (jsonResult.getInt("paid") == 1);
        if (jsonResult.has("raffle"))
            betslip.Raffle = RaffleInfo.fromJson(jsonResult.getString("raffle"));
        // "code" and "bet_string" are required, and parsing throws if either is missing.
        betslip.Code = jsonResult.getString("code");
        betslip.BetString = jsonResult.getString("bet_string");

        return betslip;
    }
}
