/*
 * Describes one bet type parsed from JSON and provides lookups built on DataSource. fromJson
 * requires id, name, prefix and value, and marks the bet active unless an active flag other than 1
 * is given. It then attaches the parsed BetRules. getFreeBetInfo falls back to a hand-built free
 * bet when DataSource has none, and getPossibleChildren filters DataSource entries down to active
 * ones.
 */
package com.lanvitix.ff.classes;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetInfo
{
	public int 		Id;
	public String 	Name;
	public String 	Prefix;
	public float	Prize;
	public BetRules Rules;
	
	public boolean Active = false;
	
	static ArrayList<BetInfo> arrayFromJson(String json) throws JSONException
	{
		var result = new ArrayList<BetInfo>();
		
		var json_array = new JSONArray(json);
		
		for(int i = 0; i < json_array.length(); i++)
		{
			// Each array element is read as a string and reparsed as its own object.
			var json_bet = json_array.getString(i);
			
			result.add(BetInfo.fromJson(json_bet));
		}
		
		return result;
	}
	
	public static BetInfo fromJson(String bet_json) throws JSONException
	{
		var json_object = new JSONObject(bet_json);
		
		BetInfo bet = new BetInfo();
		
		bet.Id 		= json_object.getInt		("id"	  );
		bet.Name 	= json_object.getString		("name"	  );
		bet.Prefix 	= json_object.getString		("prefix" );
		bet.Prize 	= (float)json_object.getDouble("value");
		// Active defaults to true here, unlike the field default of false.
		bet.Active  = true;
		
		if(json_object.has("active"))
		{
			bet.Active = json_object.getInt("active") == 1;
		}
		
		try
		{
			// If rules are missing or malformed, the error is printed and Rules stays null; the
			// LGP flag on the next line is set only after a successful parse.
			bet.Rules = BetRules.fromJson(json_object.getString("rules"));
			bet.Rules.InHunchRepeatingAllowed = !("LGP".equals(bet.Prefix));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return bet;
	}

	public static BetInfo getFreeBetInfo()
	{
		var result = DataSource.getBetTypeByPrefix("MB");
		
		if(result == null)
		{
			// The fallback keeps Id 0 and Active false from the field defaults, and its rules
			// allow one group of one character with a fixed prize of 1.
			result 		= new BetInfo();
			result.Prize  = 0;
			result.Prefix = "BDO";
			result.Name   = "Bola Ouro";
			
			var rules = new BetRules();
			
			rules.GroupSize    = 1;
			rules.MinGroupSize = 1;
			rules.MaxGroupSize = 1;
			rules.MaxGroups    = 1;
			rules.IsFree	   = true;
			
			rules.FixedPrizes  = new ArrayList<>();
			
			rules.FixedPrizes.add(1);
			
			result.Rules = rules;
		}
		
		return result;
	}

	public static ArrayList<BetInfo> getPossibleChildren(BetInfo parent_bet)
	{
		var result = new ArrayList<BetInfo>();
		
		if(parent_bet == null)
		{
			// Only a null parent fills the list; any other parent yields an empty result.
			result = DataSource.getActiveBetTypes();
		}
		
		// Removes every null entry, so the Active check below never dereferences a null child.
		result.removeAll(Collections.singletonList(null));
		
		var active_children = new ArrayList<BetInfo>();
		
		for(var child : result)
		{
			if(child.Active)
			{
				active_children.add(child);
			}
		}

		return active_children;
	}
}
