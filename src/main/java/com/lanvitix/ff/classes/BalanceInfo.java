/*
 * Builds a balance snapshot from a JSON string: float totals, a list of prize betslips, per-raffle
 * ticket amounts and an optional last pick. The static fromJson fills every field, reading each
 * section in turn. A JSONException in the totals or prizes sections escapes to the caller. A
 * failure in the tickets or last_pick section is printed and skipped, so the rest of the result is
 * still returned.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.PickInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceInfo
{
	/**
	 * Each total stays 0 when its key is absent; JSON doubles are narrowed to float.
	 */
	public float pre_debt 		 = 0;
	public float total_amount 	 = 0;
	public float total_prize  	 = 0;
	public float total_pre_prize = 0;
	public float provision 	  	 = 0;
	public float extra_provision = 0;
	public float chargeback 	 = 0;
	public float comission_chargeback = 0;
	public float debt 		 	 = 0;
	public float v_comission 	 = 0;
	public float comission 	  	 = 0;
	
	public float online_comission = 0;
	public float online_comission_chargeback = 0;
	
	public ArrayList<Betslip> Prizes;
	public ArrayList<com.lanvitix.jb_clube.classes.RaffleInfo> RaffleAmounts;
	
	public PickInfo LastPick;
	
	public static BalanceInfo fromJson(String balance_json) throws JSONException
	{
		var result = new BalanceInfo();
		var json_object = new JSONObject(balance_json);
		
		if(json_object.has("pre_debt"       )) result.pre_debt        = (float)json_object.getDouble("pre_debt");
		if(json_object.has("total_amount"   )) result.total_amount    = (float)json_object.getDouble("total_amount");
		if(json_object.has("total_prize"    )) result.total_prize     = (float)json_object.getDouble("total_prize");
		if(json_object.has("total_pre_prize")) result.total_pre_prize = (float)json_object.getDouble("total_pre_prize");
		if(json_object.has("provision"      )) result.provision       = (float)json_object.getDouble("provision");
		if(json_object.has("extra_provision")) result.extra_provision = (float)json_object.getDouble("extra_provision");
		if(json_object.has("chargeback"     )) result.chargeback      = (float)json_object.getDouble("chargeback");
		// The JSON key here, and the two online_com keys below, are named differently from the
		// fields they fill.
		if(json_object.has("agent_com_chargeback")) result.comission_chargeback = (float)json_object.getDouble("agent_com_chargeback");
		if(json_object.has("debt"           )) result.debt            = (float)json_object.getDouble("debt");
		if(json_object.has("v_comission"    )) result.v_comission     = (float)json_object.getDouble("v_comission");
		if(json_object.has("comission"      )) result.comission       = (float)json_object.getDouble("comission");
		if(json_object.has("online_com"     )) result.online_comission = (float)json_object.getDouble("online_com");
		if(json_object.has("online_com_chargeback")) result.online_comission_chargeback = (float)json_object.getDouble("online_com_chargeback");
		
		// Prizes and RaffleAmounts are always set to a list, possibly empty, so callers need no
		// null check; LastPick instead stays null when it is absent or cannot be parsed.
		result.Prizes = new ArrayList<>();
		
		if(json_object.has("prizes"))
		{
			// The prizes value is read as a string and parsed again as an array; any entry missing
			// id, raffle_name or return throws out of fromJson and the whole result is lost.
			JSONArray ja = new JSONArray(json_object.getString("prizes"));
			
			for(int i = 0; i < ja.length(); i++)
			{
				var prize_json = ja.getJSONObject(i);
				
				var prize = new Betslip();
				
				prize.Id 	  = prize_json.getInt("id");
				// Each prize gets a single same-package RaffleInfo that carries only the raffle
				// name.
				prize.Raffles = new ArrayList<>();
				var raffle = new RaffleInfo();
				raffle.Name   = prize_json.getString("raffle_name");
				prize.Raffles.add(raffle);
				prize.Return  = (float)prize_json.getDouble("return");
				
				result.Prizes.add(prize);
			}
		}
		
		result.RaffleAmounts = new ArrayList<>();
		
		if(json_object.has("tickets"))
		{
			try
			{
				// tickets is a string holding an object keyed by raffle id, and each value is
				// itself a string holding date, name and value; for example, key "7" produces an
				// entry with Id 7.
				JSONObject tickets = new JSONObject(json_object.getString("tickets"));
				
				Iterator<String> keys = tickets.keys();
				
				while(keys.hasNext())
				{
					String key = keys.next();
					
					var raffle_amount = new com.lanvitix.jb_clube.classes.RaffleInfo();
					
					// A non-numeric key throws NumberFormatException, which the JSONException
					// catch below does not handle.
					raffle_amount.Id 	 = Integer.parseInt(key);
					JSONObject raffle_date = new JSONObject(tickets.getString(key));
					
					raffle_amount.Date = Globals.mysqlDateToCalendar(raffle_date.getString("date"));
	
					raffle_amount.Name = raffle_date.getString("name");
					raffle_amount.TotalAmount = (float)raffle_date.getDouble("value");
					
					result.RaffleAmounts.add(raffle_amount);
				}
			}
			catch (JSONException e)
			{
				// Entries added before the failing one stay in RaffleAmounts; the remaining ones
				// are dropped.
				e.printStackTrace();
			}
		}
		
		if(json_object.has("last_pick"))
		{
			try
			{
				// A failure here leaves LastPick null but keeps every field read above.
				result.LastPick = PickInfo.fromJson(json_object.getString("last_pick"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}
}
