/*
 * Parses an update payload that may carry a bet_types array and a raffles array into PrizeInfo and
 * RaffleInfo lists. Each part is optional and parsed independently, so a bad or missing part
 * leaves its field null without losing the other. Only invalid top-level JSON makes fromJson
 * throw.
 */
package com.lanvitix.quinabr.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses
{
    /**
     * Filled from the "bet_types" key, using the same parser as the prize table.
     */
    public ArrayList<PrizeInfo> BetTypes;
    public ArrayList<RaffleInfo> Raffles;

    public static UpdateClasses fromJson(String json) throws JSONException
    {
        UpdateClasses updateData = new UpdateClasses();

        JSONObject jsonObject = new JSONObject(json);

        if (jsonObject.has("bet_types"))
        {
            try
            {
                // getString returns the nested array as JSON text for the array parser.
                String bet_types =  jsonObject.getString("bet_types");
                updateData.BetTypes = PrizeInfo.arrayFromJson(bet_types);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("raffles"))
        {
            try
            {
                String raffles =  jsonObject.getString("raffles");
                updateData.Raffles = RaffleInfo.arrayFromJson(raffles);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return updateData;
    }
}
