/*
 * Builds one part of a bet ticket from server JSON, holding its bet strings, up to three stake
 * amounts, a status, optional child "Vale" parts and per-key hunch results. arrayFromJson decodes
 * each array element through fromJson, which resolves the bet type with DataSource and recurses
 * into "children". toJsonArray and toJson write a subset of these fields back out. toString
 * renders the part and its children as plain text or HTML. calcPrize derives the actual or
 * possible prize from the stakes, DataSource prize tables and combination divisors from
 * MathHelper.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPartInfo {
	public int Id;
	public BetInfo BetType;
	public ArrayList<BetString> Bets;
	public String Prizes;

	public boolean IsPerBet = false;
	public float Value;

	public float Value2;
	public float Value3;
	public float Return;
	public HashMap<String, HashMap<String, Float>> HunchResults;

	public TicketPartStatus Status = TicketPartStatus.PENDING;
	
	public ArrayList<TicketPartInfo> Vales;

	/**
	 * Each array element is itself a JSON-encoded string rather than an object, so fromJson parses
	 * it a second time; an empty array yields an empty list.
	 */
	public static ArrayList<TicketPartInfo> arrayFromJson(String json) throws JSONException {
		ArrayList<TicketPartInfo> tickets = new ArrayList<>();
		
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			tickets.add(TicketPartInfo.fromJson(array.getString(i)));
		}
		
		return tickets;
	}
	
	private static TicketPartInfo fromJson(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		TicketPartInfo t = new TicketPartInfo();
		t.Id = o.getInt("id");
		t.BetType = DataSource.getBetTypeByPrefix(o.getString("bet_type"));
		// IsFree is set only for prefix "MB"; it later suppresses the stake line in getPartString
		// and makes calcPrize return the unscaled mainValue.
		t.BetType.Rules.IsFree = t.BetType.Prefix.equals("MB");
		t.Prizes = o.getString("prizes");
		t.Value = (float) o.getDouble("amount");
		t.Value2 = (float)o.getDouble("amount2");
		t.Value3 = (float)o.getDouble("amount3");
		
		// "return" is optional: when absent Return stays 0, and calcPrize only reads it for WON
		// parts.
		if (o.has("return")) {
			t.Return = (float)o.getDouble("return");
		}

		String bet_strings = o.getString("bets");
		// toJson ends every raw bet with "|", and split drops trailing empty strings, so the final
		// separator adds no empty bet. Each BetString gets the type's rules, then its text, then
		// close().
		String[] bets_str_array = bet_strings.split("\\|");
		t.Bets = new ArrayList<>();
		for(String b : bets_str_array) {
			BetString bet_str = new BetString();
			bet_str.setRules(t.BetType.Rules);
			bet_str.setString(b);
			bet_str.close();
			t.Bets.add(bet_str);
		}

		t.IsPerBet = o.getInt("is_per_bet") == 1;

		// Server codes map as 0 pending, 1 won, 2 paid, 3 returned, -1 lost, -2 cancelled; any
		// other code keeps the default PENDING.
		int status = o.getInt("status");
		switch (status) {
		case 0:
			t.Status = TicketPartStatus.PENDING;
			break;

		case 1:
			t.Status = TicketPartStatus.WON;
			break;

		case 2:
			t.Status = TicketPartStatus.PAID;
			break;

		case 3:
			t.Status = TicketPartStatus.RETURNED;
			break;

		case -1:
			t.Status = TicketPartStatus.LOST;
			break;

		case -2:
			t.Status = TicketPartStatus.CANCELLED;
			break;
		}
		
		// When "children" is absent, Vales stays null, which toString and toJson both check.
		if (o.has("children")) {
			t.Vales = TicketPartInfo.arrayFromJson(o.getString("children"));
		}

		// Each key maps to an object with "value" and a "sort_results" object whose SECO and
		// "1".."10" entries are copied. The inner map is stored before its fields are read, so a
		// missing field logs the exception and leaves a partly filled entry instead of failing the
		// whole part.
		if (o.has("hunch_result")) {
			t.HunchResults = new HashMap<>();
				
			JSONObject hr = new JSONObject(o.getString("hunch_result"));
			Iterator<?> keys = hr.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try{
					HashMap<String, Float> hunchResults = new HashMap<>();
					t.HunchResults.put(key, hunchResults);

					JSONObject jHunchResult = hr.getJSONObject(key);
					hunchResults.put("value", (float)jHunchResult.getDouble("value"));
					
					JSONObject jHunchResults = jHunchResult.getJSONObject("sort_results");
					hunchResults.put("SECO", (float)jHunchResults.getDouble("SECO"));
					hunchResults.put("1", (float)jHunchResults.getDouble("1"));
					hunchResults.put("2", (float)jHunchResults.getDouble("2"));
					hunchResults.put("3", (float)jHunchResults.getDouble("3"));
					hunchResults.put("4", (float)jHunchResults.getDouble("4"));
					hunchResults.put("5", (float)jHunchResults.getDouble("5"));
					hunchResults.put("6", (float)jHunchResults.getDouble("6"));
					hunchResults.put("7", (float)jHunchResults.getDouble("7"));
					hunchResults.put("8", (float)jHunchResults.getDouble("8"));
					hunchResults.put("9", (float)jHunchResults.getDouble("9"));
					hunchResults.put("10", (float)jHunchResults.getDouble("10"));
				} catch (JSONException e) {
	                e.printStackTrace();
	            }
			}

		}

		return t;
	}

	/**
	 * Writes is_per_bet as the string "1" or "0", bets with a trailing "|", and status as the enum
	 * ordinal; Return and HunchResults are not written.
	 */
	private String toJson() throws JSONException {

		JSONObject o = new JSONObject();
		o.put("id", Id);
		o.put("bet_type", BetType.Prefix);

		String bets = "";
		for (BetString bet : Bets) {
			bets += bet.getRaw() + "|";
		}
		o.put("bets", bets);
		o.put("prizes", Prizes);
		o.put("is_per_bet", IsPerBet?"1":"0");
		o.put("amount", Value);
		o.put("amount2", Value2);
		o.put("amount3", Value3);
		o.put("status", Status.ordinal());

		if (Vales != null) {
			o.put("children", toJsonArray(Vales));
		}

		return o.toString();
	}

	public static JSONArray toJsonArray(ArrayList<TicketPartInfo> tickets) throws JSONException {
		JSONArray array = new JSONArray();
		
		for (TicketPartInfo ticket : tickets) {
			array.put(ticket.toJson());
		}
		
		return array;
	}
	
	/**
	 * Sums the three amounts and, for per-bet stakes, multiplies by the bet count: amounts 2+1+0
	 * with 3 bets give 9.
	 */
	public float getBetValue() {
		if (IsPerBet) {
			return (Value + Value2 + Value3)*Bets.size();
		}
		
		return (Value + Value2 + Value3);
	}
	
	/**
	 * Passing true switches getPartString to HTML breaks and bold headers; each Vale part follows
	 * the main part.
	 */
	public String toString(boolean prefixValeKeyword) {
		String finalString = getPartString(this, prefixValeKeyword, false);
		
		if (Vales != null) {
			for (TicketPartInfo valePart : Vales) {
				finalString += getPartString(valePart, prefixValeKeyword, true);
			}
		}
		
		return finalString;
	}

	/**
	 * Vale parts repeat "Vale " before both prefix and name and omit the group list. Unless free,
	 * the stake line shows "(FR)" Value3 when Amounts is 3, Value2 as "(P)" for LGP or "(M)" when
	 * Amounts is at least 2, then Value tagged "(G)" for LGP or "(FU)" for three amounts, ending
	 * "(C)" per bet or "(T)" total.
	 */
	private static String getPartString(TicketPartInfo part, boolean prefixValeKeyword, boolean isVale) {
		String crlf = "\n";
		String h1 = "";
		String h2 = "";

		if (prefixValeKeyword) {
			crlf = "<br/>";
			h1 = "<b>";
			h2 = "</b>";
		}

		String inner_str = "";

		inner_str += isVale?crlf:"";
		inner_str += h1 + (isVale?"Vale ":"") + part.BetType.Prefix + " - " + (isVale?"Vale ":"") + part.BetType.Name + h2 + crlf;

		if (!isVale) {
			inner_str += part.getGroupsString().replace("\n", crlf) + crlf;
		}
		
		inner_str += part.getPrizeString().replace("\n", crlf) + crlf;
		
		if (!part.BetType.Rules.IsFree) {
	
			if (part.BetType.Rules.Amounts == 3) {
				inner_str += "(FR)";
				inner_str += Globals.floatToCurrencyString(part.Value3)+" ";
			}

			if (part.BetType.Rules.Amounts >= 2) {
				if ("LGP".equals(part.BetType.Prefix)) {
					inner_str += "(P)";
				} else {
					inner_str += "(M)";
				}
				inner_str += Globals.floatToCurrencyString(part.Value2)+" ";
			}

			if ("LGP".equals(part.BetType.Prefix)) {
				inner_str += "(G)";
			} else if (part.BetType.Rules.Amounts == 3) {
				inner_str += "(FU)";
			}

			inner_str += Globals.floatToCurrencyString(part.Value);
			inner_str += part.IsPerBet?"(C)":"(T)";
			
			inner_str += crlf;
		}
		
		inner_str += part.getWinString(crlf);

		return inner_str;
	}
	
	/**
	 * PENDING, CANCELLED and RETURNED fall to default; for RD it lists possible gains as Value
	 * times 5000, 500, 50, 4 and 1 for hits 6 down to 2.
	 */
	private  String getWinString(String crlf) {
		switch (Status) {
		case WON:
		case PAID:
			return "Prêmio: " + Globals.floatToCurrencyString(calcPrize());
			
		case LOST:
			return "Prêmio: 0,00";

		default:
			if(BetType.Prefix.equals("RD")){
				return "Possível ganho: " + crlf + "6: " + Globals.floatToCurrencyString(this.Value * 5000) + crlf + "5: " + Globals.floatToCurrencyString(this.Value * 500) + crlf + "4: " + Globals.floatToCurrencyString(this.Value * 50) + crlf + "3: " + Globals.floatToCurrencyString(this.Value * 4) + crlf + "2: " + Globals.floatToCurrencyString(this.Value);
			} else {
				return "Possível ganho: " + Globals.floatToCurrencyString(calcPrize());
			}
		}
	}

	/**
	 * Joins bets with commas, or newlines for TDZCZ and TGZCZ, then removes the final separator
	 * and trims; no bets gives "".
	 */
	private  String getGroupsString() {
		String crlf = ",";
		String finalBet = "";

		if ("TDZCZ".equals(BetType.Prefix) || "TGZCZ".equals(BetType.Prefix)) {
			crlf = "\n";
		}

		for (BetString bet : Bets) {
			finalBet += bet.getFormatted() + crlf;
		}

		if (finalBet.length() > 0) {
			finalBet = finalBet.substring(0, finalBet.length()-1).trim();
		}

		return finalBet;
	}

	private  String getPrizeString() {
		return Prizes;
	}

	/**
	 * WON returns the stored Return. Otherwise MC prefixes use half of the M and C prizes, halved
	 * again for MCI: M 4000 and C 600 give 2000/300, or 1000/150 for MCI.
	 */
	public float calcPrize() {
		if (Status == TicketPartStatus.WON) {
			return Return;
		}

		float mainPrize = BetType.Prize;
		BetInfo mType = DataSource.getBetTypeByPrefix("M");
		BetInfo cType = DataSource.getBetTypeByPrefix("C");
		float cPrize = 0;

		if (mType != null && cType != null) {
			if (BetType.Prefix.startsWith("MC")) {
				mainPrize = mType.Prize/2;
				cPrize = cType.Prize/2;
			}
		}

		if (mType != null && cType != null) {
			if (BetType.Prefix.equals("MCI")) {
				mainPrize /= 2;
				cPrize /= 2;
			}
		}

		if ("1e2e3e4e5".equals(Prizes)) {
			BetVariation betVar = DataSource.getBetVariant("1e2e3e4e5", BetType.Prefix);

			if (betVar != null) {
				mainPrize = betVar.Value;
			}
		}
		

		float mainValue = 0;
		float cValue   = 0;
		// A quoted hunch scales the prize by its percent and the largest result is kept (prize
		// 1000 with quote 80 gives 800); a bet without a quote sets both values to the unscaled
		// prizes.
		for (BetString bet : Bets) {
			QuotedHunch hunch = DataSource.getQuotedHunch(bet.getRaw(), BetType.Prefix);

			if (hunch != null) {
				if (mainPrize*(hunch.Value/100) > mainValue) {
					mainValue = mainPrize*(hunch.Value/100);

					cValue = cPrize*(hunch.Value/100);
				}
			} else {
				mainValue = mainPrize;

				cValue = cPrize;
			}
		}

		// Free types skip all stake multiplication and divisors.
		if (BetType.Rules.IsFree) {
			return mainValue;
		}

		// number of combinations covered by the bet, used to split the prize
		int minPrize = Integer.MAX_VALUE;
		float divider = 1;
		float cDivider = 1;

		if ("TGC".equals(BetType.Prefix) || "TDC".equals(BetType.Prefix) || "TFF".equals(BetType.Prefix)) {
			for (BetString bet : Bets) {
				int t = bet.getGroupCount();
				if (minPrize > t) {
					minPrize = t;
				}
			}

			// These equal C(n,3) for the smallest group count n, e.g. 5 groups give 10; other
			// counts leave divider 1.
			switch(minPrize) {
			case 4:divider = 4; break;
			case 5:divider = 10; break;
			case 6:divider = 20; break;
			case 7:divider = 35; break;
			case 8:divider = 56; break;
			case 9:divider = 84; break;
			case 10:divider = 120; break;
			}
		} else if ("QGC".equals(BetType.Prefix)) {
			for (BetString bet : Bets) {
				int t = bet.getGroupCount();
				if (minPrize > t) {
					minPrize = t;
				}
			}

			// These equal C(n,4), e.g. 6 groups give 15.
			switch(minPrize) {
			case 5:divider = 5; break;
			case 6:divider = 15; break;
			case 7:divider = 35; break;
			case 8:divider = 70; break;
			case 9:divider = 126; break;
			case 10:divider = 210; break;
			}
		} else if ("DGC".equals(BetType.Prefix) || "DDC".equals(BetType.Prefix) || "DFF".equals(BetType.Prefix)) {
			for (BetString bet : Bets) {
				int t = bet.getGroupCount();
				if (minPrize > t) {
					minPrize = t;
				}
			}

			// These equal C(n,2), e.g. 4 groups give 6.
			switch(minPrize) {
			case 3:divider = 3; break;
			case 4:divider = 6; break;
			case 5:divider = 10; break;
			case 6:divider = 15; break;
			case 7:divider = 21; break;
			case 8:divider = 28; break;
			case 9:divider = 36; break;
			case 10:divider = 45; break;
			}
		} else if ("MM".equals(BetType.Prefix)) {
			for (BetString bet : Bets) {
				// The divider is the smallest milhar divider MathHelper gives for any bet's
				// digit-group profile.
				ArrayList<Integer> simpleGroupCounts = new ArrayList<Integer>(Arrays.asList(MathHelper.countGroups(bet.getRaw())));

				String t = MathHelper.getTableIndexString(bet.getRaw().length(), simpleGroupCounts);
				minPrize = Math.min(minPrize, MathHelper.getMilharDivider(t));
			}

			divider = minPrize;
		} else if ("MCC".equals(BetType.Prefix)) {
			int mDivider = Integer.MAX_VALUE;
			int cfDivider = Integer.MAX_VALUE;
			for (BetString bet : Bets) {
				ArrayList<Integer> simpleGroupCounts = new ArrayList<Integer>(Arrays.asList(MathHelper.countGroups(bet.getRaw())));

				String t = MathHelper.getTableIndexString(bet.getRaw().length(), simpleGroupCounts);
				int m = MathHelper.getMilharDivider(t);

				if (m < mDivider) {
					mDivider = m;
				}

				String r = bet.getRaw();
				t = MathHelper.getTableIndexString(r.length(), new ArrayList<Integer>(Arrays.asList(MathHelper.countGroups(r))));
				int cf = MathHelper.getCentenaDivider(t);

				if (cf < cfDivider) {
					cfDivider = cf;
				}
			}

			divider = mDivider;
			cDivider = cfDivider;
		} else if ("CC".equals(BetType.Prefix)) {
			for (BetString bet : Bets) {
				// Digits 0–9 are counted by hand; a non-digit character makes parseInt throw
				// NumberFormatException.
				Integer[] groupCount = {0,0,0,0,0,0,0,0,0,0};

				char[] digits = bet.getRaw().toCharArray();
				for (char digit : digits) {
					int index = Integer.parseInt(String.valueOf(digit));
					groupCount[index] += 1;
				}

				ArrayList<Integer> simpleGroupCounts = new ArrayList<Integer>(Arrays.asList(groupCount));

				String t = MathHelper.getTableIndexString(bet.getRaw().length(), simpleGroupCounts);
				int milharDivider = MathHelper.getCentenaDivider(t);

				if (milharDivider < minPrize) {
					minPrize = milharDivider;
				}
			}

			divider = minPrize;
		}

		float value = 0;

		// LGP multiplies by the largest single amount; other types multiply both components by the
		// stake sum.
		if ("LGP".equals(BetType.Prefix)) {
			float bValue = Value;
			if (Value2 > bValue) {
				bValue = Value2;
			}
			if (Value3 > bValue) {
				bValue = Value3;
			}

			value = mainValue*bValue;
		} else {
			value = mainValue*(Value + Value2 + Value3);

			cValue *= (Value + Value2 + Value3);
		}

		// A total stake is spread over the bets beyond the minimum: 5 bets with MinBetStrings 1
		// divide by 5.
		if (!IsPerBet) {
			value /= (Bets.size()-BetType.Rules.MinBetStrings+1);
			cValue /= (Bets.size()-BetType.Rules.MinBetStrings+1);
		}

		// Plain "SECO" needs no split. For "SECOe1e2e3", substring(5) is "1e2e3", so 100 becomes
		// 50 + 50/3 ≈ 66.67.
		if (!Prizes.equals("SECO")) {
			if (Prizes.startsWith("SECOe1")) {
				String[] b = Prizes.substring(5).split("e");
				value = (value/2) + (value/2)/b.length;

				cValue = (cValue/2) + (cValue/2)/b.length;
			} else if (Prizes.startsWith("SECO")) {
				value /= 2;

				cValue /= 2;
			} else if ("TG".equals(BetType.Prefix)) {
				String[] bets = Prizes.split("e");
				value /= MathHelper.combination(bets.length, 3);
			} else if ("DG".equals(BetType.Prefix)) {
				String[] bets = Prizes.split("e");
				value /= MathHelper.combination(bets.length, 2);
			} else if (BetType.Prefix.startsWith("MC")) {
				String[] bets = Prizes.split("e");

				// With seven drawable positions all chosen, the M part is divided by 6 and the C
				// part by 7.
				if (DataSource.getMaxPossibleSort() == 7 && bets.length == 7) {
					value /= 6;

					cValue /= 7;
				} else {
					value /= (bets.length-BetType.Rules.MinPrizes+1);

					cValue /= (bets.length-BetType.Rules.MinPrizes+1);
				}
			} else {
				// Otherwise the value is split across positions beyond MinPrizes: "1e2e3e4e5" with
				// MinPrizes 1 divides by 5.
				if (BetType.Rules.FixedPrizes.size() == 0) {
					String[] b = Prizes.split("e");
					value /= (b.length-BetType.Rules.MinPrizes+1);

					cValue /= b.length-BetType.Rules.MinPrizes+1;
				}
			}
		}

		// Only MC prefixes add the C component, divided by its own cDivider.
		if (BetType.Prefix.startsWith("MC")) {
			return (value/divider) + (cValue/cDivider);
		}

		return (value/divider);
	}

	private int countChar(String s, char c) {
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count += 1;
			}
		}

		return count;
	}

	/**
	 * Returns the highest numbered position in Prizes, with SECO counted as 0 and 1 as the floor:
	 * "SECOe1e3" gives 3.
	 */
	public int getMaxPrize() {
		int max = 1;
		String[] p = Prizes.split("e");

		for (String _p : p) {
			int pInt;
			if (_p.equals("SECO")) {
				pInt = 0;
			} else {
				pInt = Integer.parseInt(_p);
			}
			if (pInt > max) {
				max = pInt;
			}
		}

		return max;
	}

	public float getReturn() {
		return 0;
	}

	/**
	 * toJson writes ordinal(), so this declaration order sets the status numbers it emits.
	 */
	public enum TicketPartStatus {
		PENDING,
		CANCELLED, 
		WON, 
		LOST, 
		PAID, 
		RETURNED
	}
}
