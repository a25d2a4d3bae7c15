/*
 * Parses an update payload into lists of bet types, raffles, quoted hunches and bet variations,
 * each read from a nested JSON string under its own key.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
    public ArrayList<BetInfo> BetTypes;
    public ArrayList<QuotedHunch> QuotedHunches;
    public ArrayList<BetVariation> BetVariations;
    public ArrayList<RaffleInfo> Raffles;

    /**
     * Each section is parsed on its own: a missing key or a section that fails to parse leaves
     * that field null while the others still fill, and only an invalid outer object throws.
     */
    public static UpdateClasses fromJson(String json) throws JSONException {
        UpdateClasses result = new UpdateClasses();
        JSONObject object = new JSONObject(json);
        if (object.has("bet_types")) {
            try {
                result.BetTypes = BetInfo.arrayFromJson(object.getString("bet_types"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (object.has("raffles")) {
            try {
                result.Raffles = RaffleInfo.arrayFromJson(object.getString("raffles"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (object.has("quoted_hunches")) {
            try {
                result.QuotedHunches = QuotedHunch.arrayFromJson(object.getString("quoted_hunches"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (object.has("bet_variations")) {
            try {
                result.BetVariations = BetVariation.arrayFromJson(object.getString("bet_variations"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
}
