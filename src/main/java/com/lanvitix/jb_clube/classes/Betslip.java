/*
 * Holds one betting ticket: its bet parts, each of which may carry nested Vales, the raffles it is
 * placed on, money totals and a status. It also converts the ticket to and from the server's JSON.
 * getCurrent lazily creates one shared slip for the logged-in user, and the add and remove methods
 * edit that slip in place. getSingleValue sums the parts once, and getTotalValue multiplies that
 * sum by the raffle count. fromJson rebuilds a slip, resolving raffles either from an embedded
 * list or from a dash-joined id string through DataSource, and recurses for children and the
 * instant slip.
 */
package com.lanvitix.jb_clube.classes;

import android.os.Handler;

import com.lanvitix.jb_clube.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Betslip implements Serializable, Cloneable{ private static Betslip current;

/**
 * The shared slip is created on the first call and reused afterwards; creating it reads
 * Globals.userInfo, so a user must be loaded at that moment.
 */
public static Betslip getCurrent(){ if(current==null){ current=new Betslip();
current.Parts=new ArrayList<TicketPartInfo>();
current.UserId=Globals.userInfo.Id; }
return current; }

public enum TicketStatus{ PENDING,CANCELLED,PAID,RETURNED,WIN,LOST }

public int Id;
public int ParentId;
public int UserId;
public int PrintVia;
public String Code;
public TicketStatus Status;
public ArrayList<TicketPartInfo> Parts;
public float ServiceFee;
public float Return;
public float Amount;
public float NewUserBalance;
public String PlayerName;
public String PlayerPhone;
public String AgentName;
/**
 * Kept equal to Parts.size() by addPart, removePart and setBetslip; fromJson takes it from
 * part_count instead.
 */
public int PartCount;
public PlacementInfo Placement;
public boolean Paid;
public boolean Expired;
public Calendar DatePaid;
public ArrayList<RaffleInfo> Raffles;
public Calendar mDate;
public boolean IsInstant;
public float InstantAmount;
public Betslip Instant;
/**
 * Set only by fromJson, and null when the JSON has no children.
 */
public ArrayList<Betslip> Children;

public Betslip(){
    this.Parts=new ArrayList<>();
    this.ServiceFee=0.0f;
    this.Return=0.0f;
    this.Amount=0.0f;
    this.Status=TicketStatus.PENDING;
    this.PartCount=0;
    this.PlayerName="";
    this.PlayerPhone="";
    this.Paid=false;
    this.Raffles=new ArrayList<>();
    this.PrintVia=1;
    this.Expired=false;
    this.IsInstant=false;
    this.InstantAmount=0.0f;
    this.Instant=null;
}

public String toJson() throws JSONException {
JSONObject obj = new JSONObject();
obj.put("id", Id);
obj.put("user_id",UserId);
// Status is sent as its ordinal in declared order: PENDING 0, CANCELLED 1, PAID 2, RETURNED 3, WIN
// 4, LOST 5.
obj.put("status", Status.ordinal());
if(mDate!=null) obj.put("date", Globals.toMysqlDate(mDate));
if(DatePaid!=null) obj.put("date_paid",Globals.toMysqlDate(DatePaid));
obj.put("agent_name",Globals.userInfo.Username);
// IsInstant is recomputed on every call: it becomes true if any raffle is instant, and instant
// raffles are left out of raffle_id. For example, raffles 12, instant and 15 give "12-15-" with a
// trailing dash and is_instant "1".
IsInstant=false;
String raffleIds="";
for(RaffleInfo r : Raffles) if(!r.IsInstant) raffleIds+=r.Id+"-"; else IsInstant=true;
// amount is the per-raffle value rounded to cents, sent as a string, not the total across all
// raffles.
obj.put("raffle_id",raffleIds); obj.put("amount", String.valueOf(getSingleValue()));
obj.put("parts", TicketPartInfo.toJsonArray(this.Parts));
obj.put("is_instant",IsInstant?"1":"0");
obj.put("instant_amount",InstantAmount);
return obj.toString(); }

public static ArrayList<Betslip> arrayFromJson(String json) throws JSONException {
ArrayList<Betslip> results = new ArrayList<Betslip>();
JSONArray arr = new JSONArray(json);
for (int i=0; i<arr.length(); i++)
{
Betslip sl = Betslip.fromJson(arr.getString(i));
results.add(sl);
}
return results; }

public static Betslip fromJson(String json) throws JSONException { JSONObject obj = new JSONObject(json);
Betslip slip = new Betslip();
// Id comes from ticket_id when present, otherwise from id; when parent_id is absent the slip
// becomes its own parent.
if(obj.has("ticket_id")) slip.Id=obj.getInt("ticket_id"); else slip.Id=obj.getInt("id");
try{ slip.ParentId=obj.getInt("parent_id"); } catch(Exception e){ slip.ParentId=slip.Id; }
slip.UserId=obj.getInt("user_id");
// A missing or unparseable date is only logged and leaves mDate null; a failure on date_paid is
// ignored without logging.
try{ slip.mDate=Globals.mysqlDateToCalendar(obj.getString("date")); }
catch(Exception e){ e.printStackTrace(); }
try{ slip.DatePaid=Globals.mysqlDateToCalendar(obj.getString("date_paid")); }
catch(Exception e){}
if(obj.has("parts")) slip.Parts=TicketPartInfo.arrayFromJson(obj.getString("parts"));
if(obj.has("amount")) slip.Amount=(float)obj.getDouble("amount");
if(obj.has("return")) slip.Return=(float)obj.getDouble("return");
if(obj.has("player_name")) slip.PlayerName=obj.getString("player_name");
if(obj.has("player_phone")) slip.PlayerPhone=obj.getString("player_phone");
if(obj.has("agent_name")) slip.AgentName=obj.getString("agent_name");
if(obj.has("part_count")) slip.PartCount=obj.getInt("part_count");
if(obj.has("service_fee")) slip.ServiceFee=(float)obj.getDouble("service_fee");
// The server codes are -2 cancelled, -1 lost, 0 pending, 1 win, 2 paid and 3 returned; any other
// code keeps the constructor's PENDING, and a missing status key throws.
switch(obj.getInt("status")){
 case -2: slip.Status=TicketStatus.CANCELLED; break;
 case -1: slip.Status=TicketStatus.LOST; break; case 0: slip.Status=TicketStatus.PENDING; break;
 case 1: slip.Status=TicketStatus.WIN; break; case 2: slip.Status=TicketStatus.PAID; break;
 case 3: slip.Status=TicketStatus.RETURNED; break; }
if(obj.has("paid")) slip.Paid=(obj.getInt("paid")==1);
if(obj.has("expired")) slip.Expired=(obj.getInt("expired")==1);
if(obj.has("is_instant")) slip.IsInstant=(obj.getInt("is_instant")==1);
if(obj.has("code")) slip.Code=obj.getString("code");
// An embedded raffles list takes priority; otherwise raffle_id is required and split on dashes, so
// "12-15-" looks up raffles 12 and 15, with no empty entry because split drops trailing empty
// strings.
if(obj.has("raffles")) slip.Raffles=RaffleInfo.arrayFromJson(obj.getString("raffles"));
else{
String raffleIds=obj.getString("raffle_id");
if(raffleIds.length()>0){
String[] parts=raffleIds.split("-");
for(String i : parts){
RaffleInfo r=DataSource.getRaffleById(Integer.parseInt(i));
slip.Raffles.add(r); }}}
if(obj.has("children")) slip.Children=arrayFromJson(obj.getString("children"));
// Each child slip adds its first raffle to this slip's list, so every child needs at least one
// raffle.
if(slip.Children!=null){
for(Betslip sl : slip.Children){ slip.Raffles.add(sl.Raffles.get(0)); }}
if(obj.has("new_balance")) slip.NewUserBalance=(float)obj.getDouble("new_balance");
// The instant slip is parsed recursively by these same rules.
if(obj.has("instant")) slip.Instant=Betslip.fromJson(obj.getString("instant"));
return slip; }

/**
 * A part already present by equals is not added again.
 */
public void addPart(final TicketPartInfo tpi){
    if(Parts==null) Parts=new ArrayList<>();
    if(!Parts.contains(tpi)) Parts.add(tpi);
    PartCount=Parts.size(); }

/**
 * Only attaches the child to the parent's Vales; Parts and PartCount stay unchanged, though
 * getSingleValue and getPrize still count the Vales.
 */
public void addChild(TicketPartInfo parent, TicketPartInfo child){
    if(parent.Vales==null) parent.Vales=new ArrayList<>();
    parent.Vales.add(child);
}

public void removePart(final TicketPartInfo tpi){
    if(Parts!=null){
        Parts.remove(tpi);
        PartCount=Parts.size();
        // below the free bet threshold the free "MB" part is dropped as well
        if(getSingleValue()<Globals.userInfo.Region.FreeBetThreshold){
            for(TicketPartInfo tp : Parts){
                if(tp.BetType.Prefix.equals("MB")){
                    // The MB removal is posted to a Handler on the calling thread's Looper rather
                    // than done inside the loop, so Parts is not modified while it is being
                    // iterated. The posted call re-checks the threshold, and the return stops
                    // after the first MB part found.
                    new Handler().post(new Runnable() { @Override public void run() { removePart(tp); } }); return; } } }
        } }

public void addRaffle(final RaffleInfo raffle){ if(Raffles==null) Raffles=new ArrayList<>();
                     Raffles.add(raffle);
}

/**
 * An exact object match is tried first. Otherwise an instant raffle matches any instant entry, and
 * a regular raffle matches by name and by date to the millisecond. Every removal inside the loop
 * is followed at once by return or break, so the iterator never advances after the list changes.
 */
public void removeRaffle(RaffleInfo raffle){
    if(Raffles!=null){
        if(Raffles.contains(raffle)){ Raffles.remove(raffle); }
        else{
            for(Iterator<RaffleInfo> it = Raffles.iterator(); it.hasNext();){
                RaffleInfo r = it.next();
                if(raffle.IsInstant&&r.IsInstant){
                    Raffles.remove(r);
                    return;
                }
                if(r.Name.equals(raffle.Name)&&r.Date.getTimeInMillis()==raffle.Date.getTimeInMillis()){
                    Raffles.remove(r);
                    break;
                }
            }
        }
    }
}

public void clearRaffles(){
    if(Raffles==null) return;
    Raffles.clear();
}

/**
 * With no raffles the single value counts once; for example, a single value of 2.50 over 3 raffles
 * gives 7.50.
 */
public float getTotalValue(){ return (this.getSingleValue() * (Raffles.size()==0?1:Raffles.size())); }

/**
 * A free bet type adds nothing itself, but its Vales are still added. The sum is rounded to two
 * decimals: 3.456 becomes round(345.6)/100 = 3.46.
 */
public float getSingleValue(){ float total=0;
for (TicketPartInfo t : this.Parts){ if(!t.BetType.Rules.IsFree) total+=t.getBetValue();
if(t.Vales!=null) {
for(TicketPartInfo tv : t.Vales) total+=tv.getBetValue(); }}
float scale = (float)Math.pow(10,2);
return Math.round(total*scale)/scale; }

/**
 * Resets the slip for reuse while keeping Amount, Return, ServiceFee, Status, UserId and Children.
 */
public void clear(){ this.IsInstant=false; this.Instant=null;
this.Parts.clear(); this.Id=-1;
this.PartCount=0; this.PlayerName="";
this.PlayerPhone=""; this.Raffles.clear(); }

/**
 * Object.clone makes a shallow copy, so the clone shares the same Parts, Raffles and other list
 * objects.
 */
public Object clone() throws CloneNotSupportedException{ return super.clone(); }

/**
 * Starts at 1, so an empty slip, or one whose parts all report less than 1, returns 1.
 */
public int getMaxPrize(){ int max=1;
for(TicketPartInfo t : this.Parts){ if(t.getMaxPrize()>max) max=t.getMaxPrize(); }
return max; }

public boolean hasBetType(String pre){ boolean found=false;
for(TicketPartInfo t : this.Parts){ if(t.BetType.Prefix.equals(pre)) { found=true; break; } }
return found; }

/**
 * Shares the other slip's Parts list by reference, so later edits through either slip affect both.
 */
public void setBetslip(Betslip aBet){ this.Parts=aBet.Parts;
this.PartCount=this.Parts.size(); }

/**
 * A won ticket that has expired shows EXPIRADO instead of GANHO.
 */
public String getStatusString(){ switch(this.Status){ case WIN: return Expired?"EXPIRADO":"GANHO"; case PENDING: return "PENDENTE"; case RETURNED: return "RETORNADO"; case LOST: return "PERDIDO"; case PAID: return "PAGO"; case CANCELLED: return "CANCELADO"; }
return "PENDENTE"; }

/**
 * Returns the same labels wrapped in an HTML font tag with a colour for each status.
 */
public String getStatusStringFormatted(){ switch(this.Status){ case WIN: return "<font color='green'>"+(Expired?"EXPIRADO":"GANHO")+"</font>"; case PENDING: return "<font color='red'>PENDENTE</font>"; case RETURNED: return "<font color='yellow'>RETORNADO</font>"; case PAID: return "<font color='blue'>PAGO</font>"; case LOST: return "<font color='red'>PERDIDO</font>"; case CANCELLED: return "<font color='red'>CANCELADO</font>"; }
return "<font color='red'>PENDENTE</font>"; }

/**
 * Parts and their Vales are checked independently, so a WON Vale adds its prize even when its
 * parent part did not win.
 */
public float getPrize(){ float value=0f;
for(TicketPartInfo tp : this.Parts){ if(tp.Status== TicketPartInfo.TicketPartStatus.WON) value+=tp.calcPrize();
                                    if(tp.Vales!=null)
                                        for(TicketPartInfo tv : tp.Vales){
                                            if(tv.Status==TicketPartInfo.TicketPartStatus.WON) value+=tv.calcPrize();
                                        }
}
return value; }

}
