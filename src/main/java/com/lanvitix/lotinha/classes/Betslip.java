/*
 * Models a ticket: its hunches (TicketPart), raffles, amounts, dates and payment status, plus one
 * shared slip that screens build up through getCurrent. toJson serialises a slip for sending,
 * while fromJson and arrayFromJson rebuild slips from server JSON and map numeric status codes to
 * TicketStatus. Raffles travel as a dash-joined id string, which fromJson can turn back into
 * RaffleInfo objects through DataSource. getTotalValue sums the hunch amounts and is what the
 * raffle dialog multiplies by the number of selected raffles.
 */
package com.lanvitix.lotinha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {
    /**
     * Shared slip created lazily by getCurrent and emptied by clear; nothing in this class
     * replaces it.
     */
    private static Betslip current;
    public enum TicketStatus {
        PENDING, CANCELLED, PAID, RETURNED, WIN, LOST
    }

    public String Code;
    public boolean Expired;
    public String AgentName;
    public int Id;
    public int UserId;
    public int ParentId;
    public Calendar DatePaid;
    public Calendar mDate;
    public float Amount=1;
    public float ServiceFee=0;
    public float Return = 0;
    public boolean Paid = false;
    public String ChildrenIds;
    public String PlayerName="";
    public String PlayerPhone="";
    public TicketStatus Status=TicketStatus.PENDING;
    public ArrayList<RaffleInfo> Raffles=new ArrayList<>();
    public ArrayList<TicketPart> Hunches=new ArrayList<>();
    public int PrintVia=1;

    public static Betslip getCurrent() {
        if (current ==null) {
            current =new Betslip();
            // UserId is stamped only when the slip is first created, so Globals.userInfo must
            // already be set by then, and a later change of user is not picked up.
            current.UserId=Globals.userInfo.Id;
        }
        return current;
    }

    /**
     * A WIN ticket reads EXPIRADO instead of GANHO when Expired is set; fromJson never sets that
     * flag.
     */
    public String getStatusString() {
        switch (Status) {
            case PAID: return "PAGO";
            case RETURNED: return "RETORNADO";
            case CANCELLED: return "CANCELADO";
            case WIN: return ((Expired) ? "EXPIRADO" : "GANHO");
            case LOST: return "PERDIDO";
            default: return "PENDENTE";
        }
    }

    public String toJson() throws JSONException {
        JSONObject o=new JSONObject();
        o.put("id", Id);
        o.put("user_id", UserId);
        if (mDate != null)
            o.put("date", Globals.toMysqlDate(mDate));
        if (DatePaid !=null)
            o.put("date_paid", Globals.toMysqlDate(DatePaid));
        // agent_name comes from the logged-in user, not from this slip's AgentName field.
        o.put("agent_name", Globals.userInfo.Username);
        String r="";
        // Ids are joined with a trailing dash, e.g. raffles 5 and 9 give "5-9-"; hunches are sent
        // as a JSON array in string form.
        for (RaffleInfo g: Raffles)
            r+=g.Id+"-";

        o.put("raffle_ids", r);
        o.put("prize_id", "0");
        o.put("hunches", hunchesToJSONArray());
        o.put("amount", Amount);
        return o.toString();
    }

    /**
     * A part whose toJson throws is printed and left out, so the array can hold fewer entries than
     * Hunches.
     */
    private String hunchesToJSONArray() {
        JSONArray ja=new JSONArray();
        for (TicketPart t:Hunches) {
            try {
                ja.put(t.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ja.toString();
    }

    public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
        ArrayList<Betslip> t=new ArrayList<>();
        JSONArray ja=new JSONArray(json);
        for (int i=0; i<ja.length(); i++)
            t.add(fromJson(ja.getString(i)));
        return t;
    }

    /**
     * id (or ticket_id), user_id, return, amount, status and code are required and throw when
     * missing; the two dates are optional, and any failure reading them leaves the field null.
     */
    public static Betslip fromJson(String json) throws JSONException {
        JSONObject o=new JSONObject(json);
        Betslip t =new Betslip();
        if (o.has("ticket_id"))
            t.Id=o.getInt("ticket_id");
        else
            t.Id=o.getInt("id");
        t.UserId=o.getInt("user_id");
        try {
            t.mDate = Globals.mysqlDateToCalendar(o.getString("date"));
        } catch (Exception ignored) {
        }

        try {
            t.DatePaid = Globals.mysqlDateToCalendar(o.getString("date_paid"));
        } catch (Exception ignored) {
        }

        t.Return=(float)o.getDouble("return");
        t.Amount=(float)o.getDouble("amount");
        if (o.has("player_name"))
            t.PlayerName = o.getString("player_name");
        if (o.has("player_phone"))
            t.PlayerPhone = o.getString("player_phone");
        if (o.has("agent_name"))
            t.AgentName = o.getString("agent_name");
        if (o.has("service_fee"))
            t.ServiceFee = (float)o.getDouble("service_fee");
        // Server codes: -2 cancelled, -1 lost, 1 win, 2 paid, 3 returned; 0 and any other value
        // fall back to PENDING.
        switch (o.getInt("status")) {
            case -2: t.Status = TicketStatus.CANCELLED; break;
            case -1: t.Status = TicketStatus.LOST; break;
            case 1: t.Status=TicketStatus.WIN; break;
            case 2: t.Status=TicketStatus.PAID; break;
            case 3: t.Status=TicketStatus.RETURNED; break;
            case 0:
            default: t.Status = TicketStatus.PENDING; break;

        }
        if (o.has("paid"))
            t.Paid = o.getInt("paid")==1;

        // Raffles come from the first key found among raffles, raffle and raffle_ids, in that
        // order.
        if (o.has("raffles"))
            t.Raffles = RaffleInfo.arrayFromJson(o.getString("raffles"));
        else if (o.has("raffle"))
            t.Raffles.add(RaffleInfo.fromJson(o.getString("raffle")));
        else if (o.has("raffle_ids")) {
            String s=o.getString("raffle_ids");
            // Java's split drops trailing empty strings, so "5-9-" from toJson yields 5 and 9;
            // each id is resolved through DataSource.getRaffleById.
            String r[]=s.split("-");
            for (String g: r)
                t.Raffles.add(DataSource.getRaffleById(Integer.parseInt(g)));
        }
        if (o.has("hunches"))
            t.Hunches = TicketPart.arrayFromJson(o.getString("hunches"));

        t.Code=o.getString("code");

        if (o.has("children"))
            t.ChildrenIds=o.getString("children");
        return t;
    }

    public void clear() {
        Hunches.clear();
        Raffles.clear();
        Amount=1;
    }

    /**
     * Only hunch amounts are summed, not Amount or ServiceFee; a slip with no hunches gives 0.
     */
    public float getTotalValue() {
        float f=0;
        for (TicketPart h: Hunches)
            f+=h.Amount;
        return f;
    }

    public void addHunch(TicketPart hunch) {
        Hunches.add(hunch);
    }

    public void removeHunch(TicketPart hunch) {
        Hunches.remove(hunch);
    }

    public void addRaffle(RaffleInfo raffle) {
        Raffles.add(raffle);
    }

    public void clearRaffles() {
        Raffles.clear();
    }

    public void clearHunches() {
        Hunches.clear();
    }

    /**
     * Copies the amount and the same hunch objects, not copies of them, and leaves raffles empty
     * so they must be chosen again.
     */
    public void setToRepeat(Betslip betslip) {
        clear();
        Amount = betslip.Amount;
        Hunches.addAll(betslip.Hunches);
    }

    /**
     * Same labels as getStatusString, wrapped in font colour tags for HTML display.
     */
    public String getStatusStringFormatted() {
        switch (Status) {
            case PAID: return "<font color='blue'>PAGO</font>";
            case RETURNED: return "<font color='yellow'>RETORNADO</font>";
            case CANCELLED: return "<font color='red'>CANCELADO</font>";
            case WIN: return "<font color='green'>" + ((Expired) ? "EXPIRADO" : "GANHO") + "</font>";
            case LOST: return "<font color='red'>PERDIDO</font>";
            default: return "<font color='red'>PENDENTE</font>";
        }
    }
}
