/*
 * Parses an update JSON string into bet-type and raffle lists. Each key that is present is read as
 * a string and passed to its class's arrayFromJson. A missing key leaves that list null, and an
 * inner parse failure is only printed.
 */
package com.lanvitix.lotinha.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses
{
	//Dados
	public ArrayList<PrizeInfo> BetTypes;
	public ArrayList<RaffleInfo> Raffles;

	public static UpdateClasses fromJson(String jsonString) throws JSONException
	{
		UpdateClasses c=new UpdateClasses();

		JSONObject jObj = new JSONObject(jsonString);

		if (jObj.has("bet_types"))
		{
			try
			{
				c.BetTypes = PrizeInfo.arrayFromJson(jObj.getString("bet_types"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (jObj.has("raffles"))
		{
			try
			{
				c.Raffles = RaffleInfo.arrayFromJson(jObj.getString("raffles"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return c;
	}
}
