/*
 * Models a bet ticket: its stake, the raffles it applies to, its hunches as TicketPart entries,
 * its status and its player details, and converts it to and from the server's JSON. The shared
 * instance from getCurrent is the ticket being built. It is edited through addHunch, addRaffle,
 * clear and setToRepeat, then sent with toJson. fromJson and arrayFromJson rebuild tickets from
 * server data, taking raffles either from embedded JSON or, for a raffle_ids list, from the
 * DataSource cache. Numeric status codes map to TicketStatus, and two methods render the status as
 * Portuguese text, one of them wrapped in HTML font tags.
 */
package com.lanvitix.seninha.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip {
    public int Id;
    public int ParentId;
    public int UserId;
    public Calendar mDate;
    public Calendar DatePaid;
    /**
     * Amount defaults to 1, and clear resets it to 1. It is the stake sent by toJson and is
     * separate from getTotalValue.
     */
    public float Amount = 1;
    public float ServiceFee = 0;
    public float Return = 0;
    public TicketStatus Status = TicketStatus.PENDING;

    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public ArrayList<TicketPart> Hunches = new ArrayList<>();

    public String Code;
    public boolean Paid = false;
    public String ChildrenIds;
    public boolean Expired;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public String AgentName;

    public int PrintVia = 1;

    /**
     * Shared ticket under construction, created lazily by getCurrent. clear empties it for reuse
     * instead of replacing it.
     */
    private static Betslip current;

    /**
     * Globals.userInfo must be set before the first call, because UserId is copied from it once at
     * creation and never refreshed.
     */
    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();
            current.UserId = Globals.userInfo.Id;
        }

        return current;
    }

    public Betslip() {
    }

    public enum TicketStatus {
        PENDING,
        CANCELLED,
        PAID,
        RETURNED,
        WIN,
        LOST,
    }

    /**
     * Expired changes only the WIN label. PENDING falls through to PENDENTE.
     */
    public String getStatusString() {
        switch (Status) {
            case CANCELLED:
                return "CANCELADO";
            case PAID:
                return "PAGO";
            case WIN:
                return Expired ? "EXPIRADO" : "GANHO";
            case LOST:
                return "PERDIDO";
            case RETURNED:
                return "RETORNADO";
        }

        return "PENDENTE";
    }

    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", Id);
        jsonObject.put("user_id", UserId);
        if (mDate != null) {
            jsonObject.put("date", Globals.toMysqlDate(mDate));
        }
        if (DatePaid != null) {
            jsonObject.put("date_paid", Globals.toMysqlDate(DatePaid));
        }
        // agent_name comes from the logged-in user in Globals, not from this ticket's AgentName
        // field.
        jsonObject.put("agent_name", Globals.userInfo.Username);
        String raffles_ids = "";
        // Ids are joined with a trailing dash, so raffles 12 and 15 give 12-15-, and an empty list
        // gives an empty string.
        for (RaffleInfo raffleInfo : Raffles) {
            raffles_ids += raffleInfo.Id + "-";
        }
        jsonObject.put("raffle_ids", raffles_ids);
        jsonObject.put("prize_id", "0");
        // hunches is stored as a JSON string rather than a nested array, which matches fromJson
        // reading it back with getString.
        jsonObject.put("hunches", hunchesToJSONArray());
        jsonObject.put("amount", Amount);

        return jsonObject.toString();
    }

    /**
     * A TicketPart that fails to serialise is logged and left out, so the array can hold fewer
     * entries than Hunches.
     */
    private String hunchesToJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (TicketPart part : Hunches) {
            try {
                jsonArray.put(part.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray.toString();
    }

    /**
     * Each element is read as text and parsed by fromJson, so one bad element makes the whole call
     * throw.
     */
    public static ArrayList<Betslip> arrayFromJson(String jsonData) throws JSONException {
        ArrayList<Betslip> betslips = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0; i < jsonArray.length(); i++) {
            betslips.add(fromJson(jsonArray.getString(i)));
        }

        return betslips;
    }

    public static Betslip fromJson(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);
        Betslip betslip = new Betslip();

        // ticket_id takes precedence over id, so data carrying both uses ticket_id.
        if (jsonObject.has("ticket_id"))
            betslip.Id = jsonObject.getInt("ticket_id");
        else
            betslip.Id = jsonObject.getInt("id");
        betslip.UserId = jsonObject.getInt("user_id");
        // Any date parsing failure, including a missing key, is swallowed and leaves the date
        // null.
        try {
            betslip.mDate = Globals.mysqlDateToCalendar(jsonObject.getString("date"));
        } catch (Exception e) {

        }
        try {
            betslip.DatePaid = Globals.mysqlDateToCalendar(jsonObject.getString("date_paid"));
        } catch (Exception e) {
        }
        // return, amount, user_id, status and code are required, and a missing one throws
        // JSONException.
        betslip.Return = (float) Double.parseDouble((jsonObject.getDouble("return") + ""));
        betslip.Amount = (float) Double.parseDouble((jsonObject.getDouble("amount") + ""));

        if (jsonObject.has("player_name")) {
            betslip.PlayerName = jsonObject.getString("player_name");
        }
        if (jsonObject.has("player_phone")) {
            betslip.PlayerPhone = jsonObject.getString("player_phone");
        }
        if (jsonObject.has("agent_name")) {
            betslip.AgentName = jsonObject.getString("agent_name");
        }

        if (jsonObject.has("service_fee")) {
            betslip.ServiceFee = (float) Double.parseDouble((jsonObject.getDouble("service_fee") + ""));
        }

        // Server codes -2 to 3 map to statuses. Any other code leaves the default PENDING.
        switch (jsonObject.getInt("status")) {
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
        }

        if (jsonObject.has("paid")) {
            betslip.Paid = (jsonObject.getInt("paid") == 1);
        }

        // Raffle sources are tried in order: a full raffles array, then a single raffle object,
        // then a dash-separated id list.
        if (jsonObject.has("raffles")) {
            betslip.Raffles = RaffleInfo.arrayFromJson(jsonObject.getString("raffles"));
        } else if (jsonObject.has("raffle")) {
            betslip.Raffles.add(RaffleInfo.fromJson(jsonObject.getString("raffle")));
        } else if (jsonObject.has("raffle_ids")) {
            // split drops trailing empty strings, so 12-15- yields 12 and 15. An empty value
            // yields one empty element, and parseInt then throws NumberFormatException.
            // DataSource.Raffles must be loaded, and an id missing from it adds a null entry.
            String[] ids = jsonObject.getString("raffle_ids").split("-");
            for (String id : ids) {
                betslip.Raffles.add(DataSource.getRaffleById(Integer.parseInt(id)));
            }
        }
        if (jsonObject.has("hunches")) {
            betslip.Hunches = TicketPart.arrayFromJson(jsonObject.getString("hunches"));
        }
        betslip.Code = jsonObject.getString("code");
        if (jsonObject.has("children")) {
            betslip.ChildrenIds = jsonObject.getString("children");
        }

        return betslip;
    }

    public void clear() {
        Hunches.clear();
        Raffles.clear();
        Amount = 1f;
    }

    /**
     * Sums the Amount of each hunch and gives 0 for an empty list. The ticket's own Amount is not
     * included.
     */
    public float getTotalValue() {
        float total = 0;
        for (TicketPart part : Hunches)
            total += part.Amount;

        return total;
    }

    public void addHunch(TicketPart part) {
        Hunches.add(part);
    }

    public void removeHunch(TicketPart part) {
        Hunches.remove(part);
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
     * Copies the stake and adds the same TicketPart objects from the given ticket, so both tickets
     * share them. clear empties the raffles and they are not copied, so they must be chosen again.
     */
    public void setToRepeat(Betslip betslip) {
        clear();
        Amount = betslip.Amount;
        Hunches.addAll(betslip.Hunches);
    }

    /**
     * Uses the same mapping as getStatusString, with each label wrapped in an HTML font tag of a
     * fixed colour.
     */
    public String getStatusStringFormatted() {

        switch (Status) {
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case WIN:
                return "<font color='green'>" + (Expired == true ? "EXPIRADO" : "GANHO") + "</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
        }

        return "<font color='red'>PENDENTE</font>";
    }
}
