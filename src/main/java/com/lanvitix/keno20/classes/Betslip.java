/*
 * Models one bet ticket: its raffles, its hunches as TicketPart entries, its money amounts and a
 * status. fromJson rebuilds tickets from server JSON and accepts several field layouts. toJson
 * writes a smaller set of fields, with hunches nested as JSON text. getCurrent hands out one
 * shared slip, which clear, addHunch, addRaffle and setToRepeat change in place before it is
 * serialized or rendered as text.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.printer_agent.TextRender;
import com.lanvitix.keno20.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {

    /**
     * Lazily created shared slip; every caller of getCurrent sees the same raffles and hunches
     * until they are cleared.
     */
    private static Betslip current;

    public enum TicketStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST
    }

    public String Code;
    public String ChildrenIds;
    public String AgentName;
    public int Id;
    public int UserId;
    public int ParentId;
    public Calendar mDate, DatePaid;
    /**
     * Amount starts at 1 and clear resets it to 1; Return holds the payout read from the server.
     */
    public float
            Amount = 1,
            ServiceFee = 0,
            Return = 0;
    public int Quantity;
    public TicketStatus Status = TicketStatus.PENDING;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public boolean
            Paid = false,
            Expired;
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public ArrayList<TicketPart> Hunches = new ArrayList<>();
    public ArrayList<PrizeInfo> Prizes;
    public String BetString;
    public int PrintVia = 1;

    /**
     * Created on first use with the logged-in user's id, so Globals.userInfo must be set by then;
     * a later change of user does not update UserId.
     */
    public static Betslip getCurrent() {
        if(current == null) {
            current = new Betslip();
            current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    /**
     * Portuguese display labels; a WIN whose Expired flag is set reads as expired instead of won.
     */
    public String getStatusString(){
        switch (Status){
            case PENDING:
                return "PENDENTE";
            case CANCELLED:
                return "CANCELADO";
            case PAID:
                return "PAGO";
            case RETURNED:
                return "RETORNADO";
            case WIN:
                return Expired ? "EXPIRADO" : "GANHO";
            case LOST:
                return "PERDIDO";
            default:
                return "PENDENTE";
        }
    }

    /**
     * Same labels wrapped in HTML font tags for colour; PAID, for example, gives a blue PAGO.
     */
    public String getStatusStringFormatted(){
        switch (Status){
            case PENDING:
                return "<font color='red'>PENDENTE</font>";
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return "<font color='green'>" + (Expired ? "EXPIRADO" : "GANHO") + "</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
            default:
                return "<font color='red'>PENDENTE</font>";
        }
    }

    /**
     * Writes only id, user, dates, agent, raffle ids, amount and hunches. The agent name comes
     * from the logged-in user, not from AgentName. Raffle ids are joined with a trailing dash, so
     * raffles 5 and 7 give 5-7-.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", Id);
        obj.put("user_id", UserId);
        if(mDate != null)
            obj.put("date", Globals.toMysqlDate(mDate));
        if(DatePaid != null)
            obj.put("date_paid", Globals.toMysqlDate(DatePaid));

        obj.put("agent_name", Globals.userInfo.Username);

        String raffleIds = "";

        for (RaffleInfo r : Raffles)
            raffleIds += r.Id + "-";

        obj.put("raffle_ids", raffleIds);

        obj.put("amount", Amount);

        obj.put("hunches", hunchesToJSONArray());

        return obj.toString();
    }

    /**
     * Returns the array as text, so hunches travels as a string field, which matches fromJson
     * reading it with getString; a part that fails to serialize is skipped without being reported.
     */
    private String hunchesToJSONArray() {
        JSONArray arr = new JSONArray();

        for (TicketPart p : Hunches) {
            try {
                arr.put(p.toJson());
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }

        return arr.toString();
    }

    public Betslip() {

    }

    /**
     * Each element is read with getString and parsed separately, so entries are expected as JSON
     * text.
     */
    public static ArrayList<Betslip> arrayFromJson(String jsonArray) throws JSONException {
        ArrayList<Betslip> slips = new ArrayList<>();

        JSONArray arr = new JSONArray(jsonArray);

        for (int i = 0; i < arr.length(); i++)
            slips.add(fromJson(arr.getString(i)));

        return slips;
    }

    public static Betslip fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Betslip tkt = new Betslip();

        // ticket_id takes precedence over id when both are present.
        if( obj.has("ticket_id"))
            tkt.Id = obj.getInt("ticket_id");
        else
            tkt.Id = obj.getInt("id");

        tkt.UserId = obj.getInt("user_id");

        // Dates are optional: a missing key or an unparsable value leaves the field null.
        try {
            tkt.mDate = Globals.mysqlDateToCalendar(obj.getString("date"));
        } catch (Exception ignored) { }

        try {
            tkt.DatePaid = Globals.mysqlDateToCalendar(obj.getString("date_paid"));
        } catch (Exception ignored) { }

        // user_id, return, amount, status and code are required, and the absence of any of them
        // throws JSONException.
        tkt.Return = (float) obj.getDouble("return");
        tkt.Amount = (float) obj.getDouble("amount");

        if(obj.has("player_name"))
            tkt.PlayerName = obj.getString("player_name");

        if(obj.has("player_phone"))
            tkt.PlayerPhone = obj.getString("player_phone");

        if(obj.has("agent_name"))
            tkt.AgentName = obj.getString("agent_name");

        if(obj.has("service_fee"))
            tkt.ServiceFee = (float) obj.getDouble("service_fee");

        // Code -2 maps to cancelled, -1 to lost, 0 to pending, 1 to win, 2 to paid and 3 to
        // returned; any other code keeps the default PENDING.
        switch (obj.getInt("status")){
            case -1:
                tkt.Status = TicketStatus.LOST;
                break;
            case 0:
                tkt.Status = TicketStatus.PENDING;
                break;
            case 1:
                tkt.Status = TicketStatus.WIN;
                break;
            case 2:
                tkt.Status = TicketStatus.PAID;
                break;
            case 3:
                tkt.Status = TicketStatus.RETURNED;
                break;
            case -2:
                tkt.Status = TicketStatus.CANCELLED;
                break;
        }

        if(obj.has("paid"))
            tkt.Paid = obj.getInt("paid") == 1;

        // Raffles come from the first key found: a full raffles array, then a single raffle
        // object, then a dash-joined id list resolved against DataSource.Raffles. For 5-7- the
        // split yields 5 and 7. Ids that are not found locally are dropped, and a
        // NullPointerException, such as when the raffle list has not been loaded, is ignored for
        // that id.
        if(obj.has("raffles"))
            tkt.Raffles = RaffleInfo.arrayFromJson(obj.getString("raffles"));
        else if(obj.has("raffle"))
            tkt.Raffles.add(RaffleInfo.fromJson(obj.getString("raffle")));
        else if(obj.has("raffle_ids")) {
            String rids = obj.getString("raffle_ids");
            String[] ids = rids.split("-");
            for (String id : ids) {
                try {
                    RaffleInfo r = DataSource.getRaffleById(Integer.parseInt(id));
                    if (r != null)
                        tkt.Raffles.add(r);
                } catch (NullPointerException ignored) { }
            }
        }

        if(obj.has("hunches"))
            tkt.Hunches = TicketPart.arrayFromJson(obj.getString("hunches"));

        tkt.Code = obj.getString("code");

        if(obj.has("children"))
            tkt.ChildrenIds = obj.getString("children");

        if(obj.has("quantity"))
            tkt.Quantity = obj.getInt("quantity");

        return tkt;
    }

    /**
     * Resets the editable parts but keeps ids, status and player data.
     */
    public void clear() {
        clearRaffles();
        Hunches.clear();
        Amount = 1;
    }

    /**
     * Sums the hunch amounts only; Amount and ServiceFee are not included.
     */
    public float getTotalValue() {
        float ret = 0;

        for (TicketPart h : Hunches)
            ret += h.Amount;

        return ret;
    }

    public void addHunch(TicketPart hunch) {
        Hunches.add(hunch);
    }

    public void removeHunch(TicketPart hunch) {
        Hunches.remove(hunch);
    }

    public void addRaffle(RaffleInfo ri) {
        Raffles.add(ri);
    }

    public void clearRaffles() {
        Raffles.clear();
    }

    public void clearHunches() {
        Hunches.clear();
    }

    /**
     * Copies the stake and hunches of another ticket but leaves raffles empty. The TicketPart
     * objects are shared, not copied, so editing one of them affects both slips.
     */
    public void setToRepeat(Betslip ticket) {
        clear();
        Amount = ticket.Amount;

        Hunches.addAll(ticket.Hunches);
    }

    public void setBetString(String str) {
        BetString = str;
    }

    /**
     * Builds the ticket's print document and renders it as plain text through TextRender, passing
     * 32.
     */
    public String getSMS(Context context) {
        com.lanvitix.jb_clube.printer_agent.PrintDocument lines = PrinterAgent.printTicket(context, this);

        return TextRender.printDocument(lines, 32);
    }
}
