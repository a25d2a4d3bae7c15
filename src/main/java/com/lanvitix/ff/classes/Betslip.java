/*
 * Models one betting ticket: its bet parts, the raffles it is placed on, money fields and status,
 * with conversion from server JSON and back. One shared slip, created lazily by getCurrent, is the
 * ticket being built; addPart, addRaffle and removePart change it, and toJson sends it. fromJson
 * also fills app-wide state, since a "prizes" key replaces DataSource.BetTypes. The stake comes
 * from the parts in getSingleValue, and getTotalValue multiplies it by the raffle count. Child
 * tickets and an optional nested instant ticket are parsed recursively.
 */
package com.lanvitix.ff.classes;

import android.os.Handler;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip implements Serializable, Cloneable {

    /**
     * Shared slip for the ticket being assembled; it stays in place until the process ends, and
     * clear() empties it rather than replacing it.
     */
    private static Betslip current = null;
    public ArrayList<TicketPartInfo> Parts = new ArrayList<>();
    public int Id;
    public int UserId;
    public float ServiceFee = 0;
    public float Return = 0;
    public float Amount = 0;
    public TicketStatus Status = TicketStatus.PENDING;
    public Calendar mDate;
    public Calendar DatePaid;
    public int PartCount = 0;
    public String PlayerName = "";
    public String PlayerPhone = "";
    public String AgentName;
    public boolean Paid = false;
    public boolean Expired;
    public float NewUserBalance;
    public ArrayList<RaffleInfo> Raffles = new ArrayList<>();
    public int PrintVia = 1;
    public boolean IsInstant = false;
    public float InstantAmount = 0;
    public Betslip Instant = null;
    public String Code;
    public int ParentId;
    public ArrayList<Betslip> Children;

    /**
     * Globals.userInfo must be set before the first call. Later calls return the same instance
     * without updating UserId.
     */
    public static Betslip getCurrent() {
        if (current == null) {
            current = new Betslip();
            current.Parts = new ArrayList<>();
            current.UserId = Globals.userInfo.Id;
        }
        return current;
    }

    /**
     * Each element is read as a string and parsed by fromJson. One bad element aborts the whole
     * call with JSONException.
     */
    public static ArrayList<Betslip> arrayFromJson(String Json) throws JSONException {
        ArrayList<Betslip> Betslips = new ArrayList<>();
        JSONArray jArray = new JSONArray(Json);
        for (int i = 0; i < jArray.length(); i++) {
            Betslips.add(fromJson(jArray.getString(i)));
        }
        return Betslips;
    }

    public static Betslip fromJson(String Json) throws JSONException {
        JSONObject jObject = new JSONObject(Json);
        Betslip ti = new Betslip();
        // Prefers "ticket_id" over "id"; if neither key exists, getInt throws.
        if (jObject.has("ticket_id"))
            ti.Id = jObject.getInt("ticket_id");
        else
            ti.Id = jObject.getInt("id");
        // A missing or non-integer parent_id makes the ticket its own parent.
        try {
            ti.ParentId = jObject.getInt("parent_id");
        } catch (Exception e) {
            ti.ParentId = ti.Id;
        }
        ti.UserId = jObject.getInt("user_id");
        try {
            // A bad date is logged and mDate stays null. The date_paid failure below is ignored
            // silently.
            ti.mDate = Globals.mysqlDateToCalendar(jObject.getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ti.DatePaid = Globals.mysqlDateToCalendar(jObject.getString("date_paid"));
        } catch (Exception e) {
        }
        // This writes app-wide state, not this ticket: every later reader of DataSource.BetTypes
        // sees these prizes.
        if (jObject.has("prizes"))
            DataSource.BetTypes = BetInfo.arrayFromJson(jObject.getString("prizes"));
        if (jObject.has("parts"))
            ti.Parts = TicketPartInfo.arrayFromJson(jObject.getString("parts"));
        if (jObject.has("amount"))
            ti.Amount = (float) jObject.getDouble("amount");
        if (jObject.has("return"))
            ti.Return = (float) jObject.getDouble("return");
        if (jObject.has("player_name"))
            ti.PlayerName = jObject.getString("player_name");
        if (jObject.has("player_phone"))
            ti.PlayerPhone = jObject.getString("player_phone");
        if (jObject.has("agent_name"))
            ti.AgentName = jObject.getString("agent_name");
        if (jObject.has("part_count"))
            ti.PartCount = jObject.getInt("part_count");
        if (jObject.has("service_fee"))
            ti.ServiceFee = (float) jObject.getDouble("service_fee");
        // "status" is required. Codes outside -2..3 leave the default PENDING, and statusCode
        // performs the reverse mapping.
        switch (jObject.getInt("status")) {
            case -2:
                ti.Status = TicketStatus.CANCELLED;
                break;
            case -1:
                ti.Status = TicketStatus.LOST;
                break;
            case 0:
                ti.Status = TicketStatus.PENDING;
                break;
            case 1:
                ti.Status = TicketStatus.WIN;
                break;
            case 2:
                ti.Status = TicketStatus.PAID;
                break;
            case 3:
                ti.Status = TicketStatus.RETURNED;
                break;
        }
        if (jObject.has("paid"))
            ti.Paid = jObject.getInt("paid") == 1;
        if (jObject.has("expired"))
            ti.Expired = jObject.getInt("expired") == 1;
        if (jObject.has("is_instant"))
            ti.IsInstant = jObject.getInt("is_instant") == 1;
        if (jObject.has("code"))
            ti.Code = jObject.getString("code");
        if (jObject.has("raffles"))
            ti.Raffles = RaffleInfo.arrayFromJson(jObject.getString("raffles"));
        else {
            // Without "raffles", "raffle_id" is required. For "12-15-", split drops the trailing
            // empty piece and yields ids 12 and 15, which is the format toJson writes. An empty
            // string adds nothing.
            String Ids = jObject.getString("raffle_id");
            if (Ids.length() > 0) {
                String[] Split = Ids.split("-");
                for (String Temp : Split) {
                    RaffleInfo rf = DataSource.getRaffleById(Integer.parseInt(Temp));
                    ti.Raffles.add(rf);
                }
            }
        }
        if (jObject.has("children"))
            ti.Children = Betslip.arrayFromJson(jObject.getString("children"));
        // Each child adds its first raffle to the parent's list. A child with no raffles throws
        // IndexOutOfBoundsException here.
        if (ti.Children != null) {
            for (Betslip c : ti.Children) {
                ti.Raffles.add(c.Raffles.get(0));
            }
        }
        if (jObject.has("new_balance"))
            ti.NewUserBalance = (float) jObject.getDouble("new_balance");
        if (jObject.has("instant")) {
            ti.Instant = Betslip.fromJson(jObject.getString("instant"));
        }
        return ti;
    }

    /**
     * amount is the single (per-raffle) value, not getTotalValue. agent_name comes from the
     * logged-in user, not the AgentName field. IsInstant is recomputed as a side effect. Example:
     * non-instant raffles 3 and 7 plus one instant raffle give raffle_id "3-7-" and is_instant
     * "1".
     */
    public String toJson() throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("id", Id);
        jObject.put("user_id", UserId);
        jObject.put("status", statusCode(Status));
        if (mDate != null)
            jObject.put("date", Globals.toMysqlDate(mDate));
        if (DatePaid != null)
            jObject.put("date_paid", Globals.toMysqlDate(DatePaid));
        jObject.put("agent_name", Globals.userInfo.Username);
        String RaffleIds = "";
        IsInstant = false;
        for (RaffleInfo ri : Raffles) {
            if (!ri.IsInstant)
                RaffleIds += ri.Id + "-";
            else
                IsInstant = true;
        }
        jObject.put("raffle_id", RaffleIds);
        jObject.put("amount", getSingleValue());
        jObject.put("parts", TicketPartInfo.toJsonArray(Parts));
        jObject.put("is_instant", IsInstant ? "1" : "0");
        jObject.put("instant_amount", InstantAmount);
        return jObject.toString();
    }

    private static int statusCode(TicketStatus s) {
        switch (s) {
            case CANCELLED:
                return -2;
            case LOST:
                return -1;
            case WIN:
                return 1;
            case PAID:
                return 2;
            case RETURNED:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Parts equal to one already present are ignored, and PartCount is resynced after every call.
     */
    public void addPart(TicketPartInfo t) {
        if (this.Parts == null)
            this.Parts = new ArrayList<>();
        if (!Parts.contains(t))
            this.Parts.add(t);
        this.PartCount = this.Parts.size();
    }

    /**
     * The child goes into the parent's Vales, not into Parts, so PartCount does not change.
     * getSingleValue and getPrize still count it.
     */
    public void addChild(TicketPartInfo Parent, TicketPartInfo Child) {
        if (Parent.Vales == null)
            Parent.Vales = new ArrayList<>();
        Parent.Vales.add(Child);
    }

    /**
     * After removing, if the stake falls below the threshold, removal of the first "MB" part is
     * posted to the calling thread's Looper. It is posted rather than done inline because removing
     * during the for-each would throw ConcurrentModificationException. The posted call re-enters
     * removePart, so further "MB" parts go one per round while the value stays below the
     * threshold. The no-argument Handler constructor needs a thread that has a Looper.
     */
    public void removePart(final TicketPartInfo t) {
        if (this.Parts != null) {
            this.Parts.remove(t);
            this.PartCount = this.Parts.size();
            // Below the free-bet threshold, any "MB" part is dropped as well
            if (getSingleValue() < Globals.userInfo.Region.FreeBetThreshold) {
                for (TicketPartInfo tpi : Parts) {
                    if (tpi.BetType.Prefix.equals("MB")) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                removePart(tpi);
                            }
                        });
                        break;
                    }
                }
            }
        }
    }

    public void addRaffle(RaffleInfo rf) {
        if (Raffles == null)
            Raffles = new ArrayList<>();
        Raffles.add(rf);
    }

    /**
     * An equal object is removed first. Otherwise, if ri is instant, the first instant raffle is
     * removed; failing that, the first raffle with the same name and the same date in
     * milliseconds. The immediate return after each remove keeps the for-each from continuing over
     * the changed list.
     */
    public void removeRaffle(RaffleInfo ri) {
        if (Raffles != null) {
            if (Raffles.contains(ri))
                Raffles.remove(ri);
            else
                for (RaffleInfo rf : Raffles) {
                    if (ri.IsInstant && rf.IsInstant) {
                        Raffles.remove(rf);
                        return;
                    }
                    if (rf.Name.equals(ri.Name) && rf.Date.getTimeInMillis() == ri.Date.getTimeInMillis()) {
                        Raffles.remove(rf);
                        return;
                    }
                }
        }
    }

    public void clearRaffles() {
        if (Raffles == null)
            return;
        Raffles.clear();
    }

    /**
     * Parts worth 2.0 and 3.0 on 4 raffles give 20.0. With no raffles the value counts once,
     * giving 5.0.
     */
    public float getTotalValue() {
        return getSingleValue() * (Raffles.size() == 0 ? 1 : Raffles.size());
    }

    /**
     * Parts whose bet type is free add nothing themselves, but their Vales children are still
     * added.
     */
    public float getSingleValue() {
        float value = 0.0f;
        for (TicketPartInfo t : Parts) {
            if (!t.BetType.Rules.IsFree)
                value += t.getBetValue();
            if (t.Vales != null) {
                for (TicketPartInfo tpi : t.Vales)
                    value += tpi.getBetValue();
            }
        }
        return value;
    }

    /**
     * Resets only the building state. Amount, Status, UserId, dates and Children are kept, and Id
     * becomes -1.
     */
    public void clear() {
        IsInstant = false;
        Instant = null;
        this.Parts.clear();
        this.Id = -1;
        this.PartCount = 0;
        this.PlayerName = "";
        this.PlayerPhone = "";
        this.Raffles.clear();
    }

    public int getMaxPrize() {
        // Starting at 1 means an empty slip reports 1.
        int max = 1;
        for (TicketPartInfo temp : Parts)
            if (temp.getMaxPrize() > max)
                max = temp.getMaxPrize();
        return max;
    }

    public boolean hasBetType(String Prefix) {
        for (TicketPartInfo TPI : Parts)
            if (TPI.BetType.Prefix.equals(Prefix))
                return true;
        return false;
    }

    /**
     * The other slip's list is shared, not copied, so later edits here change that slip too.
     */
    public void setBetslip(Betslip betslip) {
        Parts = betslip.Parts;
        PartCount = Parts.size();
    }

    /**
     * clear() empties the current list before the other slip's list is adopted. PartCount stays 0
     * from clear(), unlike in setBetslip.
     */
    public void setToRepeat(Betslip betslip) {
        clear();
        Amount = betslip.Amount;
        Parts = betslip.Parts;
    }

    /**
     * WIN shows the expired label when Expired is set. Any case not matched falls back to the
     * pending label.
     */
    public String getStatusString() {
        switch (Status) {
            case PENDING:
                return "PENDENTE";
            case PAID:
                return "PAGO";
            case CANCELLED:
                return "CANCELADO";
            case RETURNED:
                return "RETORNADO";
            case WIN:
                return Expired ? "EXPIRADO" : "GANHO";
            case LOST:
                return "PERDIDO";
        }
        return "PENDENTE";
    }

    /**
     * Same mapping as getStatusString, wrapped in HTML font tags whose colour depends on the
     * status.
     */
    public String getStatusStringFormatted() {
        switch (Status) {
            case PENDING:
                return "<font color='red'>PENDENTE</font>";
            case PAID:
                return "<font color='blue'>PAGO</font>";
            case CANCELLED:
                return "<font color='red'>CANCELADO</font>";
            case RETURNED:
                return "<font color='yellow'>RETORNADO</font>";
            case WIN:
                return "<font color='green'>" + (Expired ? "EXPIRADO" : "GANHO") + "</font>";
            case LOST:
                return "<font color='red'>PERDIDO</font>";
        }
        return "<font color='red'>PENDENTE</font>";
    }

    /**
     * Adds calcPrize for every WON part and every WON Vales child. Unlike getSingleValue, the free
     * flag is not checked.
     */
    public float getPrize() {
        float prize = 0.0f;
        for (TicketPartInfo t : Parts) {
            if (t.Status == TicketPartInfo.TicketPartStatus.WON)
                prize += t.calcPrize();
            if (t.Vales != null)
                for (TicketPartInfo tpi : t.Vales)
                    if (tpi.Status == TicketPartInfo.TicketPartStatus.WON) {
                        prize += tpi.calcPrize();
                    }

        }
        return prize;
    }

    public void clearHunches() {
        Parts.clear();
    }

    /**
     * Object.clone is shallow, so Parts, Raffles and Children stay shared with the copy. Because
     * the class is Cloneable, the catch does not run in practice.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Declaration order does not match the server codes. The switches in fromJson and statusCode
     * do that mapping, so reordering here does not change the wire format.
     */
    public enum TicketStatus {PENDING, CANCELLED, PAID, RETURNED, WIN, LOST}
}
