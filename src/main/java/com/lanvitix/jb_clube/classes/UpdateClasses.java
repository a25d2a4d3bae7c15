/*
 * Parses an update payload into lists of bet types, raffles, quoted hunches and bet variations.
 * Each section is an optional key holding a JSON-encoded string passed to that type's
 * arrayFromJson. A missing key, or one whose contents fail to parse, leaves that list null after
 * logging; only an invalid root object throws.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClasses {
	public ArrayList<BetInfo> BetTypes;

	public ArrayList<RaffleInfo> Raffles;

	public ArrayList<QuotedHunch> QuotedHunches;

	public ArrayList<BetVariation> BetVariations;

	public static UpdateClasses fromJson(String json) throws JSONException {
		UpdateClasses info = new UpdateClasses();


		JSONObject jRoot = new JSONObject(json);

		if (jRoot.has("bet_types")) {
			try {
				info.BetTypes = BetInfo.arrayFromJson(jRoot.getString("bet_types"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jRoot.has("raffles")) {
			try {
				info.Raffles = RaffleInfo.arrayFromJson(jRoot.getString("raffles"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jRoot.has("quoted_hunches")) {
			try {
				info.QuotedHunches = QuotedHunch.arrayFromJson(jRoot.getString("quoted_hunches"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jRoot.has("bet_variations")) {
			try {
				info.BetVariations = BetVariation.arrayFromJson(jRoot.getString("bet_variations"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return info;
	}
}
