/*
 * Models a ticket: its raffles, its hunches and their amounts, its status and payment data, plus
 * one shared current betslip that the betting screens fill in. fromJson and arrayFromJson read
 * tickets from server JSON. toJson writes the fields needed to submit a ticket, with the raffles
 * as dash-joined ids.
 */
package com.lanvitix.quininha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {
    /**
     * Created once by getCurrent and then reused; clear and setToRepeat reset its contents instead
     * of replacing it.
     */
    private static Betslip current;

    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }

    public int Id;
    public int UserId;
    public int PrintVia = 1;
    public String ChildrenIds;
    public String Code;
    public boolean Expired;
    public boolean Paid;
    public float Amount = 1;
    public float ServiceFee = 0;
    public float Return = 0;
    public Calendar mDate;
    public Calendar DatePaid;
    public TicketStatus Status = TicketStatus.PENDING;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public String AgentName;
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public ArrayList<TicketPart> Hunches = new ArrayList<>();
    public int ParentId;

    /**
     * The first call copies the logged-in user's id, so Globals.userInfo must be set before then.
     */
    public static Betslip getCurrent(){
        if (current == null) {
            current = new Betslip();
            current.UserId = Globals.userInfo.Id;
        }

        return current;
    }

    public String getStatusString(){
        switch (this.Status){
            case PENDING: return "PENDENTE";
            case CANCELLED: return "CANCELADO";
            case PAID: return "PAGO";
            case RETURNED: return "RETORNADO";
            // A winning ticket that has expired shows as expired instead of won.
            case WIN: return Expired ? "EXPIRADO" : "GANHO";
            case LOST: return "PERDIDO";
            default: return "PENDENTE";
        }
    }

    public String getStatusStringFormatted(){
        switch (this.Status){
            case PENDING: return "<font color='red'>PENDENTE</font>";
            case CANCELLED: return "<font color='red'>CANCELADO</font>";
            case PAID: return "<font color='blue'>PAGO</font>";
            case RETURNED: return "<font color='yellow'>RETORNADO</font>";
            case WIN: return "<font color='green'>" + (Expired ? "EXPIRADO" : "GANHO") + "</font>";
            case LOST: return "<font color='red'>PERDIDO</font>";
            default: return "<font color='red'>PENDENTE</font>";
        }
    }

    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> list = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++){
            Betslip betslip = Betslip.fromJson(array.getString(i));
            list.add(betslip);
        }

        return list;
    }

    /**
     * Id comes from ticket_id when present, otherwise from id. user_id, return, amount, status and
     * code are required and throw when absent.
     */
    public static Betslip fromJson(String json) throws JSONException {
        JSONObject jb = new JSONObject(json);

        Betslip ticket = new Betslip();

        if (jb.has("ticket_id"))
            ticket.Id = jb.getInt("ticket_id");
        else
            ticket.Id = jb.getInt("id");


        ticket.UserId = jb.getInt("user_id");
        // A missing or unparseable date is ignored, leaving mDate or DatePaid null.
        try {
            ticket.mDate = Globals.mysqlDateToCalendar(jb.getString("date"));
        }catch(Exception ignored){}

        try {
            ticket.DatePaid = Globals.mysqlDateToCalendar(jb.getString("date_paid"));
        }catch(Exception ignored){}

        ticket.Return = (float) jb.getDouble("return");
        ticket.Amount = (float) jb.getDouble("amount");

        if (jb.has("player_name")) ticket.PlayerName = jb.getString("player_name");
        if (jb.has("player_phone")) ticket.PlayerPhone = jb.getString("player_phone");
        if (jb.has("agent_name")) ticket.AgentName = jb.getString("agent_name");
        if (jb.has("service_fee")) ticket.ServiceFee = (float) jb.getDouble("service_fee");
        // status: 0=pendente, -1=perdido, 1=ganho, 2=pago ,-2=cancelado, 3=devolvido
        switch(jb.getInt("status")){
            // Status codes outside the listed ones keep the default PENDING.
            case -2: ticket.Status = TicketStatus.CANCELLED; break;
            case -1: ticket.Status = TicketStatus.LOST; break;
            case 0: ticket.Status = TicketStatus.PENDING; break;
            case 1: ticket.Status = TicketStatus.WIN; break;
            case 2: ticket.Status = TicketStatus.PAID; break;
            case 3: ticket.Status = TicketStatus.RETURNED; break;
        }

        if (jb.has("paid")) ticket.Paid = jb.getInt("paid") == 1;

        if (jb.has("raffles"))
            ticket.Raffles = RaffleInfo.arrayFromJson(jb.getString("raffles"));
        else if (jb.has("raffle"))
            ticket.Raffles.add(RaffleInfo.fromJson(jb.getString("raffle")));
        else if (jb.has("raffle_ids")){
            // Only the first present key among raffles, raffle and raffle_ids is used. Ids such as
            // "3-7-" split into 3 and 7, because Java's split drops the trailing empty piece. Each
            // id is resolved through DataSource, so the result depends on the raffles loaded
            // there.
            String[] strIds = jb.getString("raffle_ids").split("-");
            for (String id : strIds){
                RaffleInfo raffle = DataSource.getRaffleById(Integer.parseInt(id));
                ticket.Raffles.add(raffle);
            }
        }

        if (jb.has("hunches")){
            ticket.Hunches = TicketPart.arrayFromJson(jb.getString("hunches"));
        }

        ticket.Code = jb.getString("code");

        if (jb.has("children")){
            ticket.ChildrenIds = jb.getString("children");
        }

        return ticket;
    }

    public String toJson() throws JSONException {
        JSONObject jb = new JSONObject();
        jb.put("id", Id);
        jb.put("user_id", UserId);
        if (mDate != null)
        jb.put("date", Globals.toMysqlDate(mDate));
        if (DatePaid != null)
        jb.put("date_paid", Globals.toMysqlDate(DatePaid));
        // agent_name is always the logged-in username, not the AgentName field.
        jb.put("agent_name", Globals.userInfo.Username);
        String strRaffles = "";
        // Each id is followed by a dash, so raffles 3 and 7 give "3-7-", the form that fromJson
        // splits back.
        for (RaffleInfo raffle : Raffles) strRaffles += raffle.Id + "-";
        jb.put("raffle_ids", strRaffles);
        jb.put("prize_id", "0");
        // Hunches are sent as the text of a JSON array, not as a nested array.
        jb.put("hunches", hunchesToJSONArray());
        jb.put("amount", Amount);

        return jb.toString();
    }

    private String hunchesToJSONArray(){
        JSONArray array = new JSONArray();
        // A hunch that fails to serialize is left out, and the rest are still sent.
        for (TicketPart hunch : Hunches) {
            try {
                array.put(hunch.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    public void clear(){
        Hunches.clear();
        Raffles.clear();
        Amount = 1;
    }

    /**
     * Sums the hunch amounts only, without Amount, so a betslip with no hunches gives 0.
     */
    public float getTotalValue(){
        float total = 0;
        for (TicketPart hunch : Hunches) total += hunch.Amount;

        return total;
    }

    public void addHunch (TicketPart hunch){
        this.Hunches.add(hunch);
    }

    public void removeHunch(TicketPart part){
        this.Hunches.remove(part);
    }

    public void addRaffle(RaffleInfo raffle){
        this.Raffles.add(raffle);
    }

    public void clearRaffles(){
        this.Raffles.clear();
    }

    public void clearHunches(){
        this.Hunches.clear();
    }

    /**
     * Copies the other ticket's amount and hunches but leaves the raffles empty, so they must be
     * chosen again. The hunch objects are added by reference and are therefore shared between both
     * betslips.
     */
    public void setToRepeat(Betslip t) {
        clear();
        Amount = t.Amount;
        Hunches.addAll(t.Hunches);
    }
}
