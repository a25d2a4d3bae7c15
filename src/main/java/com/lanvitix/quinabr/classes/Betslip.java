/*
 * Models a ticket made of chosen raffles and hunches, writes it as JSON for sending, and parses
 * tickets returned as JSON. A single shared betslip, created on first use by getCurrent, holds the
 * ticket being composed; other classes read its hunch total through getTotalValue. Parsing maps
 * integer status codes to TicketStatus and fills raffles from whichever of three raffle keys is
 * present. clear and setToRepeat reset the shared betslip between tickets.
 */
package com.lanvitix.quinabr.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {

    //Local
    private static Betslip current;

    public int Id;
    public int UserId;
    public int ParentId;
    /**
     * Defaults to 1, and clear restores 1.
     */
    public float Amount = 1;
    public float ServiceFee = 0;
    public float Return = 0;
    public TicketStatus Status = TicketStatus.PENDING;
    public boolean Expired;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public Calendar DatePaid;
    public String AgentName;
    public boolean Paid = false;
    public String Code;
    /**
     * Kept as the raw string received under "children".
     */
    public String ChildrenIds;

    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public ArrayList<TicketPart> Hunches = new ArrayList<>();

    public int PrintVia = 1;

    /**
     * Ticket date; it is written as "date" only when set.
     */
    public Calendar mDate;

    /**
     * Maps the status to a Portuguese label. A won ticket shows the expired label when Expired is
     * set, and any other status falls through to the pending label.
     */
    public String getStatusString(){
        switch (Status){
            case CANCELLED: return "CANCELADO";
            case PAID: return "PAGO";
            case RETURNED: return "RETORNADO";
            case WIN: return !Expired ? "GANHO" : "EXPIRADO";
            case LOST: return "PERDIDO";
        }
        return "PENDENTE";
    }

    /**
     * Created lazily and kept for the life of the process. UserId is copied from Globals.userInfo
     * only on this first call, so userInfo must already be set and later user changes are not
     * reflected.
     */
    public static Betslip getCurrent() {
        if(current == null) {
            current = new Betslip();
            current.UserId = Globals.userInfo.Id;
        }

        return current;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", Id);
        json.put("user_id", UserId);
        if(mDate != null) json.put("date", Globals.toMysqlDate(mDate));

        if(DatePaid != null) json.put("date_paid", Globals.toMysqlDate(DatePaid));

        // agent_name is taken from the logged-in user's name, not from the AgentName field.
        json.put("agent_name", Globals.userInfo.Username);

        // Each id is followed by a dash, so ids 3 and 7 give "3-7-". The raffle_ids branch of
        // fromJson splits on "-" and skips empty pieces, so the trailing dash is harmless.
        String raffle_ids="";
        for (RaffleInfo raffle : Raffles) {
            raffle_ids = raffle_ids + raffle.Id + "-";
        }
        json.put("raffle_ids", raffle_ids);

        json.put("prize_id", "0");
        // Hunches are put as a string holding array text, not as a nested JSON array.
        json.put("hunches", hunchesToJSONArray());
        json.put("amount", Amount);

        return json.toString();
    }

    /**
     * A hunch whose toJson throws is printed and left out, so the array may be shorter than
     * Hunches.
     */
    private String hunchesToJSONArray(){
        JSONArray array = new JSONArray();

        for(TicketPart hunch : Hunches){
            try {
                array.put(hunch.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> betslips = new ArrayList<>();
        JSONArray betslipsJSON = new JSONArray(json);

        for (int index = 0; index < betslipsJSON.length(); ++index) {
            // Each element is read with getString and parsed again by fromJson, which throws on
            // the first bad entry.
            betslips.add(
                Betslip.fromJson(betslipsJSON.getString(index))
            );
        }

        return betslips;
    }

    public static Betslip fromJson(String json) throws JSONException {
        JSONObject betslipJSON = new JSONObject(json);

        Betslip betslip = new Betslip();

        // ticket_id takes priority when both it and id are present.
        if(betslipJSON.has("ticket_id")) {
            betslip.Id = betslipJSON.getInt("ticket_id");
        }
        else{
            betslip.Id = betslipJSON.getInt("id");
        }
        betslip.UserId = betslipJSON.getInt("user_id");

        // A missing or unparsable date is swallowed and leaves the field null.
        try{
            betslip.mDate = Globals.mysqlDateToCalendar(betslipJSON.getString("date"));
        }catch (Exception e){}

        try {
            betslip.DatePaid = Globals.mysqlDateToCalendar(betslipJSON.getString("date_paid"));
        }catch (Exception e){}

        // return, amount, user_id, status and code have no has() check, so a missing one throws
        // JSONException.
        betslip.Return = (float)betslipJSON.getDouble("return");
        betslip.Amount = (float)betslipJSON.getDouble("amount");
        if(betslipJSON.has("player_name")) {
            betslip.PlayerName = betslipJSON.getString("player_name");
        }
        if(betslipJSON.has("player_phone")) {
            betslip.PlayerPhone = betslipJSON.getString("player_phone");
        }
        if(betslipJSON.has("agent_name")) {
            betslip.AgentName = betslipJSON.getString("agent_name");
        }
        if(betslipJSON.has("service_fee")) {
            betslip.ServiceFee = (float) betslipJSON.getDouble("service_fee");
        }

        // Server codes are -2 cancelled, -1 lost, 1 win, 2 paid and 3 returned. Any other value,
        // such as 0, becomes PENDING.
        switch (betslipJSON.getInt("status")){
            case -2: betslip.Status = TicketStatus.CANCELLED; break;
            case 2: betslip.Status = TicketStatus.PAID; break;
            case 1: betslip.Status = TicketStatus.WIN; break;
            case 3: betslip.Status = TicketStatus.RETURNED; break;
            case -1: betslip.Status = TicketStatus.LOST; break;

            default: betslip.Status = TicketStatus.PENDING; break;
        }

        if(betslipJSON.has("paid")) {
            // Only the value 1 counts as paid; any other number is false.
            betslip.Paid = betslipJSON.getInt("paid") == 1;
        }

        // The sources are tried in order: a full raffle list, then a single raffle, then a
        // dash-separated id list resolved through DataSource.
        if(betslipJSON.has("raffles")){
            betslip.Raffles = RaffleInfo.arrayFromJson(betslipJSON.getString("raffles"));
        }
        else if(betslipJSON.has("raffle")){
            betslip.Raffles.add(RaffleInfo.fromJson(betslipJSON.getString("raffle")));
        }
        else if(betslipJSON.has("raffle_ids")){
            String rids = betslipJSON.getString("raffle_ids");

            String[] raffleIds = rids.split("-");
            for(String id : raffleIds){
                if(id.isEmpty()) continue;
                // Ids for which DataSource.getRaffleById returns null are dropped, so the result
                // depends on the raffles already loaded there.
                RaffleInfo raffle = DataSource.getRaffleById(Integer.parseInt(id));
                if(raffle != null) betslip.Raffles.add(raffle);
            }
        }

        if(betslipJSON.has("hunches")){
            betslip.Hunches = TicketPart.arrayFromJson(betslipJSON.getString("hunches"));
        }

        betslip.Code = betslipJSON.getString("code");

        if(betslipJSON.has("children")) {
            betslip.ChildrenIds = betslipJSON.getString("children");
        }

        return betslip;
    }

    /**
     * Resets only the hunches, raffles and amount. Id, UserId, player fields and Status keep their
     * values.
     */
    public void clear(){
        Hunches.clear();
        Raffles.clear();
        Amount = 1;
    }

    /**
     * Sums only the hunch amounts and ignores Amount. For example, hunches of 1.5 and 2 give 3.5,
     * and no hunches give 0.
     */
    public float getTotalValue(){
        float value = 0;
        for(TicketPart part : Hunches){
            value += part.Amount;
        }
        return value;
    }

    public Betslip() {
    }

    public void addHunch(TicketPart hunch){
        Hunches.add(hunch);
    }
    public void removeHunch(TicketPart hunch){
        Hunches.remove(hunch);
    }
    public void addRaffle(RaffleInfo raffleInfo){
        Raffles.add(raffleInfo);
    }
    public void clearRaffles(){
        Raffles.clear();
    }
    public void clearHunches(){
        Hunches.clear();
    }

    /**
     * Copies the amount and hunches from the given betslip but leaves the raffles empty, so
     * raffles must be chosen again. addAll shares the same TicketPart objects with the source
     * betslip.
     */
    public void setToRepeat(Betslip betslip){
        clear();

        Amount = betslip.Amount;
        Hunches.addAll(betslip.Hunches);
    }

    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }

    /**
     * Same labels as getStatusString, wrapped in HTML font colour tags for display as markup.
     */
    public String getStatusStringFormatted(){
        switch (Status){
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return "<font color='green'>"+(!Expired ? "GANHO" : "EXPIRADO")+"</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
            default:
                return "<font color='red'>PENDENTE</font>";
        }
    }
}
