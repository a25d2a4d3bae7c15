/*
 * Holds the limits on how a bet is entered: group counts and sizes, how many bet strings are
 * allowed, prize options, and free or group flags. Each field has a default for any key the rules
 * JSON omits. fromJson starts from a default instance and overwrites only the keys that are
 * present. BetString reads GroupSize, MaxGroups, MaxGroupSize, MinGroupSize, IsGroupBet and
 * InHunchRepeatingAllowed to validate and format input.
 */
package com.lanvitix.ff.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BetRules
{
	public Integer 	MinBetStrings 			= 1;
	public Integer 	MaxBetStrings 			= 10;
	public Integer 	MinPrizes	  			= 1;
	public Integer	MinGroups	  		    = 1;
	/**
	 * With GroupSize 0, BetString treats the whole input as one group bounded by MaxGroupSize; a
	 * positive GroupSize splits input into groups and caps its length at GroupSize times
	 * MaxGroups.
	 */
	public Integer 	MaxGroups	  		    = 0;
	public Integer	GroupSize	  		    = 0;
	public Integer 	MinGroupSize  		    = 0;
	public Integer	MaxGroupSize  		    = 0;
	
	public boolean 	IsGroupBet	  			= false;
	public boolean	IsFree 	   	  			= false;
	/**
	 * Not read from JSON; BetInfo.fromJson sets it to false for the LGP prefix.
	 */
	public boolean 	InHunchRepeatingAllowed = true;
	
	public int 	Amounts = 1;
	
	public ArrayList<Integer> PossiblePrizes;
	public ArrayList<Integer> FixedPrizes;
	
	public BetRules()
	{
		// Both lists start empty, so a missing prize key leaves an empty list rather than null.
		PossiblePrizes = new ArrayList<Integer>();
		FixedPrizes	   = new ArrayList<Integer>();
	}
	
	static BetRules fromJson(String rules_json) throws JSONException
	{
		var json_object = new JSONObject(rules_json);
		
		BetRules result = new BetRules();
		
		if(json_object.has("min_prizes"	  		)) result.MinPrizes	  		 = json_object.getInt("min_prizes");
		if(json_object.has("min_groups"	  		)) result.MinGroups	  		 = json_object.getInt("min_groups");
		if(json_object.has("max_groups"	  		)) result.MaxGroups	  		 = json_object.getInt("max_groups");
		if(json_object.has("min_group_size"	  	)) result.MinGroupSize	  	 = json_object.getInt("min_group_size");
		if(json_object.has("max_group_size"	  	)) result.MaxGroupSize	  	 = json_object.getInt("max_group_size");
		if(json_object.has("group_size"	  		)) result.GroupSize	  		 = json_object.getInt("group_size");

		if(json_object.has("possible_prizes"	))
		{
			// Prize lists arrive as dash-separated strings, so "1-3-5" becomes [1, 3, 5]. A
			// non-numeric part, including the empty part in "1--3", throws NumberFormatException,
			// which is not a JSONException.
			String[] prizes = json_object.getString("possible_prizes").split("-");
			
			for(String prize : prizes)
			{
				result.PossiblePrizes.add(Integer.parseInt(prize));
			}
		}
		
		if(json_object.has("fixed_prizes"   	))
		{
			String[] prizes = json_object.getString("fixed_prizes").split("-");
			
			for(String prize : prizes)
			{
				result.FixedPrizes.add(Integer.parseInt(prize));
			}
		}
		
		// Flags become true only when the value is exactly 1.
		if(json_object.has("is_group_bet"   	)) result.IsGroupBet   		 = json_object.getInt("is_group_bet") == 1;
		if(json_object.has("amounts"		  	)) result.Amounts 	  		 = json_object.getInt("amounts");
		if(json_object.has("min_bets"		  	)) result.MinBetStrings 	 = json_object.getInt("min_bets");
		if(json_object.has("max_bets"         	)) result.MaxBetStrings 	 = json_object.getInt("max_bets");
		if(json_object.has("is_free"         	)) result.IsFree 	  	  	 = json_object.getInt("is_free") == 1;
		
		return result;
	}
}
