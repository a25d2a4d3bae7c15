/*
 * Parses a ticket part from server JSON, writes it back, formats it as plain or HTML text and
 * estimates its prize. fromJson builds the fields: it resolves the bet type from an embedded
 * bet_info or by prefix through DataSource, then parses each pipe-separated bet with that type's
 * rules. Children become nested parts kept in Vales. toString walks the part and then its Vales
 * through getPartString, which ends each block with getWinString and so with calcPrize. calcPrize
 * combines the bet type's Rules, the three amounts and the Prizes string with quote and variation
 * lookups from DataSource.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.classes.BetVariation;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketPartInfo {

    /**
     * Each element is read with getString and parsed again as its own object, matching
     * toJsonArray, which stores each part as a JSON string; one bad element aborts the whole list
     * with a JSONException.
     */
    public static ArrayList<TicketPartInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<TicketPartInfo> result = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++)
            result.add(fromJson(array.getString(i)));
        return result;
    }

    private static TicketPartInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TicketPartInfo info = new TicketPartInfo();
        info.Id = object.getInt("id");
        // bet_info, when present, wins over looking up bet_type by prefix; the type must be
        // resolved here because the bets below take their rules from it.
        if (object.has("bet_info"))
            info.BetType = BetInfo.fromJson(object.getString("bet_info"));
        else
            info.BetType = DataSource.getBetTypeByPrefix(object.getString("bet_type"));
        info.Prizes = object.getString("prizes");
        info.Value = ((float) object.getDouble("amount"));
        info.Value2 = (float) object.getDouble("amount2");
        info.Value3 = (float) object.getDouble("amount3");
        // Return is read only when present and otherwise stays 0; calcPrize returns it directly
        // for WON parts.
        if (object.has("return"))
            info.Return = (float) object.getDouble("return");
        // Bets are separated by '|'; String.split drops trailing empty strings, so the trailing
        // '|' written by toJson adds no empty bet.
        String[] bets = object.getString("bets").split("\\|");
        info.Bets = new ArrayList<>();

        String[] bdos = null;
        // BDO values are read only for bet_type "4tes"; if both keys exist, "bdo" is read last and
        // replaces "bdos". They are matched to bets by position.
        if ((object.has("bdos")) && (object.getString("bet_type").equals("4tes")))
            bdos = object.getString("bdos").split("\\|");
        if ((object.has("bdo")) && (object.getString("bet_type").equals("4tes")))
            bdos = object.getString("bdo").split("\\|");

        for (int i = 0; i < bets.length; i++) {
            BetString bs = new BetString();
            // Rules are set before setString so the raw bet is read under this bet type's rules,
            // and close() runs before the bet is stored.
            bs.setRules(info.BetType.Rules);
            bs.setString(bets[i]);
            bs.close();

            if (bdos != null)
                bs.BDO = bdos[i];
            info.Bets.add(bs);
        }
        info.IsPerBet = object.getInt("is_per_bet") == 1;
        // Server codes -2 to 3 map to statuses; any other code leaves the default PENDING.
        switch (object.getInt("status")) {
            case -2:
                info.Status = TicketPartStatus.CANCELLED;
                break;
            case -1:
                info.Status = TicketPartStatus.LOST;
                break;
            case 0:
                info.Status = TicketPartStatus.PENDING;
                break;
            case 1:
                info.Status = TicketPartStatus.WON;
                break;
            case 2:
                info.Status = TicketPartStatus.PAID;
                break;
            case 3:
                info.Status = TicketPartStatus.RETURNED;
                break;
        }

        // Children are parsed recursively in the same format and become the Vales that toString
        // lists after this part.
        if (object.has("children"))
            info.Vales = TicketPartInfo.arrayFromJson(object.getString("children"));

        if (object.has("hunch_result")) {
            info.HunchResults = new HashMap<>();
            JSONObject hunches = new JSONObject(object.getString("hunch_result"));
            Iterator<String> iterator = hunches.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The stats map is put into HunchResults before it is filled, so when a key is
                // missing the exception is caught, a partly filled map stays for that hunch, and
                // the loop goes on with the next key.
                try {
                    HashMap<String, Float> stat = new HashMap<>();
                    info.HunchResults.put(key, stat);
                    JSONObject hunch = hunches.getJSONObject(key);
                    stat.put("value", (float)hunch.getDouble("value"));
                    JSONObject sort = hunch.getJSONObject("sort_results");
                    stat.put("SECO", (float)sort.getDouble("SECO"));
                    stat.put("1", (float)sort.getDouble("1"));
                    stat.put("2", (float)sort.getDouble("2"));
                    stat.put("3", (float)sort.getDouble("3"));
                    stat.put("4", (float)sort.getDouble("4"));
                    stat.put("5", (float)sort.getDouble("5"));
                    stat.put("6", (float)sort.getDouble("6"));
                    stat.put("7", (float)sort.getDouble("7"));
                    stat.put("8", (float)sort.getDouble("8"));
                    stat.put("9", (float)sort.getDouble("9"));
                    stat.put("10", (float)sort.getDouble("10"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * Writes the bet type by prefix only, the bets joined with a trailing '|', is_per_bet as the
     * string "1" or "0" and status as the enum's declaration position; Return, HunchResults and
     * BDO values are not written.
     */
    private String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", Id);
        object.put("bet_type", BetType.Prefix);
        String strings = "";
        for (BetString string : Bets)
            strings += string.getRaw() + "|";

        object.put("bets", strings);
        object.put("prizes", Prizes);
        object.put("is_per_bet", IsPerBet ? "1" : "0");
        object.put("amount", Value);
        object.put("amount2", Value2);
        object.put("amount3", Value3);
        object.put("status", Status.ordinal());
        if (Vales != null)
            object.put("children", TicketPartInfo.toJsonArray(Vales));
        return object.toString();
    }

    public static JSONArray toJsonArray(ArrayList<TicketPartInfo> parts) throws JSONException {
        JSONArray result = new JSONArray();
        for (TicketPartInfo part : parts)
            result.put(part.toJson());
        return result;
    }

    public static enum TicketPartStatus {
        PENDING, CANCELLED, WON, LOST, PAID, RETURNED
    }

    public int Id;
    public BetInfo BetType;
    public String Prizes;
    public ArrayList<BetString> Bets;
    public boolean IsPerBet = false;
    public TicketPartStatus Status = TicketPartStatus.PENDING;
    /**
     * Hold the amount, amount2 and amount3 fields; how many of them are shown depends on
     * Rules.Amounts in getPartString.
     */
    public float Value, Value2, Value3;
    /**
     * Child parts from the children key; null when absent, which toString and toJson both check.
     */
    public ArrayList<TicketPartInfo> Vales;
    public float Return;
    /**
     * Per hunch key, a map with "value", "SECO" and "1" to "10" read from sort_results; null when
     * the JSON has no hunch_result.
     */
    public HashMap<String, HashMap<String, Float>> HunchResults;

    public float getBetValue() {
        // Sums the three amounts and, for per-bet parts, multiplies by the bet count: amounts 1,
        // 0.5 and 0 with three bets give 1.5 × 3 = 4.5, or 1.5 when not per bet.
        return !IsPerBet ? Value + Value2 + Value3 : (Value + Value2 + Value3) * Bets.size();
    }

    public String toString(boolean formatted) {
        // The formatted flag switches line breaks and bold to HTML for this part's block and each
        // child block.
        String str = getPartString(this, formatted, false);
        if (Vales != null) {
            for (TicketPartInfo tp : Vales)
                str += getPartString(tp, formatted, true);
        }

        return str;
    }

    private static String getPartString(TicketPartInfo info, boolean formatted, boolean vale) {
        String enter = formatted ? "<br/>" : "\n",
                bold = formatted ? "<b>" : "",
                endBold = formatted ? "</b>" : "";

        // Child blocks start with a line break and put "Vale " before both prefix and name; the
        // groups list is shown only for the top-level part.
        String str = (((vale) ? enter : "") + bold) + ((vale) ? "Vale " : "") + info.BetType.Prefix + " - " + ((vale) ? "Vale " : "") + info.BetType.Name + endBold + enter;
        if (!vale)
            str += info.getGroupsString().replace("\n", enter) + enter;
        str += info.getPrizeString().replace("\n", enter) + enter;

        // Free bet types show no amounts. With three amounts the order is (FR) Value3, (M) Value2,
        // (FU) Value; the LGP prefix labels Value2 (P) and Value (G). The final (C) or (T) follows
        // IsPerBet.
        if (!info.BetType.Rules.IsFree) {
            if (info.BetType.Rules.Amounts == 3)
                str += "(FR)" + Globals.floatToCurrencyString(info.Value3) + " ";

            if (info.BetType.Rules.Amounts >= 2)
                str += (("LGP".equals(info.BetType.Prefix)) ? "(P)" : "(M)") + Globals.floatToCurrencyString(info.Value2) + " ";
            str += (("LGP".equals(info.BetType.Prefix)) ? "(G)" : ((info.BetType.Rules.Amounts == 3) ? "(FU)" : "")) + Globals.floatToCurrencyString(info.Value) + ((info.IsPerBet) ? "(C)" : "(T)") + enter;
        }

        return str + info.getWinString();
    }

    private String getWinString() {
        // WON and PAID show calcPrize as the prize, LOST shows zero, and other statuses such as
        // PENDING show calcPrize as a possible gain.
        switch (Status) {
            case WON:
            case PAID:
                return "Prêmio: " + Globals.floatToCurrencyString(this.calcPrize());
            case LOST:
                return "Prêmio: 0,00";
            default:
                return "Possível ganho: " + Globals.floatToCurrencyString(this.calcPrize());
        }
    }

    /**
     * Each character of a bet's formatted form becomes a name through translateDigit, names are
     * separated by spaces and bets by commas, and a bet with a BDO adds its own line; one trailing
     * comma or dash is stripped at the end.
     */
    private String getGroupsString() {
        String s = "";
        for (BetString string : Bets) {
            String formattedBet = string.getFormatted();
            String formatted = "";
            for (int i = 0; i < formattedBet.length(); i++) {
                formatted += translateDigit(String.valueOf(formattedBet.charAt(i)));
                if (i < formattedBet.length() - 1)
                    formatted += " ";
            }
            s += formatted + ",";

            if (string.BDO != null)
                s += "\nBola ouro: " + translateDigit(string.BDO) + "\n";
        }
        if ((s.endsWith(",")) || (s.endsWith("-")))
            s = s.substring(0, s.length() - 1).trim();
        return s;
    }

    /**
     * Takes a single character as a string; only "0" to "9" map to a name, and anything else,
     * including longer strings, returns an empty string.
     */
    public static String translateDigit(String item) {
        switch (item) {
            case "0":
                return "Coréia do Sul";

            case "1":
                return "Paraguai";

            case "2":
                return "Argentina";

            case "3":
                return "Colômbia";

            case "4":
                return "Uruguai";

            case "5":
                return "Brasil";

            case "6":
                return "Bolívia";

            case "7":
                return "Inglaterra";

            case "8":
                return "Chile";

            case "9":
                return "Alemanha";
        }
        return "";
    }

    private String getPrizeString() {
        return Prizes;
    }

    public float getReturn() {
        return 0;
    }

    /**
     * A WON part returns the stored Return without computing. Otherwise the base is the bet type's
     * Prize, or the 1e2e3e4e5 variation value when one exists, scaled by each bet's quote and then
     * divided for amounts, bet count, prize positions and group combinations.
     */
    public float calcPrize() {
        float prize = 0, prize2 = 0, devide = 1, devide2 = 1;
        if (Status == TicketPartStatus.WON)
            return Return;

        float basePrize = BetType.Prize;
        if ("1e2e3e4e5".equals(Prizes)) {
            BetVariation bet = com.lanvitix.jb_clube.classes.DataSource.getBetVariant("1e2e3e4e5", BetType.Prefix);
            if (bet != null)
                basePrize = bet.Value;
        }

        // Keeps the highest candidate over all bets: a quote of 50 on a base of 800 gives 0.5 ×
        // 800 = 400.
        for (BetString string : Bets) {
            QuotedHunch quotedHunch = com.lanvitix.jb_clube.classes.DataSource.getQuotedHunch(string.getRaw(), BetType.Prefix);
            // no quote for this bet: fall back to the base prize
            float candidate = (quotedHunch == null) ? basePrize : (quotedHunch.Value / 100f) * basePrize;
            if (candidate > prize) {
                prize = candidate;
                prize2 = 0;
            }
        }

        if (!BetType.Rules.IsFree) {
            int aux;
            float anuxFloat;
            char[] stringArray;
            // The divisor comes from the smallest group count among the bets; for 4 to 10 groups
            // the table matches C(n,3), so 6 groups give 20, and counts outside the table give 1.
            if ("TGC".equals(BetType.Prefix) || "TDC".equals(BetType.Prefix) || "TFF".equals(BetType.Prefix)) {
                aux = Integer.MAX_VALUE;
                for (BetString string : Bets) {
                    int temp = string.getGroupCount();
                    if (aux > temp)
                        aux = temp;
                }

                switch (aux) {
                    case 4:
                        devide = 4;
                        break;
                    case 5:
                        devide = 10;
                        break;
                    case 6:
                        devide = 20;
                        break;
                    case 7:
                        devide = 35;
                        break;
                    case 8:
                        devide = 56;
                        break;
                    case 9:
                        devide = 84;
                        break;
                    case 10:
                        devide = 120;
                        break;
                    default:
                        devide = 1;
                        break;
                }
                devide2 = 1;
            } else if ("QGC".equals(BetType.Prefix)) {
                // Same smallest-group rule; this table matches C(n,4) for 5 to 10 groups, so 7
                // groups give 35.
                aux = Integer.MAX_VALUE;
                for (BetString string : Bets) {
                    int temp = string.getGroupCount();
                    if (aux > temp)
                        aux = temp;
                }

                switch (aux) {
                    case 5:
                        devide = 5;
                        break;
                    case 6:
                        devide = 15;
                        break;
                    case 7:
                        devide = 35;
                        break;
                    case 8:
                        devide = 70;
                        break;
                    case 9:
                        devide = 126;
                        break;
                    case 10:
                        devide = 210;
                        break;
                    default:
                        devide = 1;
                        break;
                }
                devide2 = 1;
            } else if ("DGC".equals(BetType.Prefix) || "DDC".equals(BetType.Prefix) || "DFF".equals(BetType.Prefix)) {
                // Same smallest-group rule; this table matches C(n,2) for 3 to 10 groups, so 5
                // groups give 10.
                aux = Integer.MAX_VALUE;
                for (BetString string : Bets) {
                    int temp = string.getGroupCount();
                    if (aux > temp)
                        aux = temp;
                }

                switch (aux) {
                    case 3:
                        devide = 3;
                        break;
                    case 4:
                        devide = 6;
                        break;
                    case 5:
                        devide = 10;
                        break;
                    case 6:
                        devide = 15;
                        break;
                    case 7:
                        devide = 21;
                        break;
                    case 8:
                        devide = 28;
                        break;
                    case 9:
                        devide = 36;
                        break;
                    case 10:
                        devide = 45;
                        break;
                    default:
                        devide = 1;
                        break;
                }
                devide2 = 1;
            } else if ("MCC".equals(BetType.Prefix)) {
                aux = Integer.MAX_VALUE;
                int aux2 = Integer.MAX_VALUE;
                // Takes the smallest milhar and centena dividers over the bets, each from
                // MathHelper's table index for the bet's length and group counts; they become
                // devide and devide2 for the final sum.
                for (BetString string : Bets) {
                    int temp = MathHelper.getMilharDivider((MathHelper.getTableIndexString(string.getRaw().length(), new ArrayList<>(Arrays.asList(MathHelper.countGroups(string.getRaw()))))));
                    if (temp < aux)
                        aux = temp;

                    temp = MathHelper.getCentenaDivider((MathHelper.getTableIndexString(string.getRaw().length(), new ArrayList<>(Arrays.asList(MathHelper.countGroups(string.getRaw()))))));
                    if (temp < aux2)
                        aux2 = temp;
                }

                devide = aux;
                devide2 = aux2;
            } else if ("MM".equals(BetType.Prefix)) {
                aux = Integer.MAX_VALUE;
                for (BetString string : Bets) {
                    int temp = MathHelper.getMilharDivider((MathHelper.getTableIndexString(string.getRaw().length(), new ArrayList<>(Arrays.asList(MathHelper.countGroups(string.getRaw()))))));
                    if (temp < aux)
                        aux = temp;
                }

                devide = aux;
                devide2 = 1;
            } else if ("CC".equals(BetType.Prefix)) {
                aux = Integer.MAX_VALUE;
                for (BetString string : Bets) {
                    // Counts how often each digit 0 to 9 appears in the raw bet; a non-digit
                    // character makes parseInt throw.
                    Integer[] amounts = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    stringArray = string.getRaw().toCharArray();
                    for (char digit : stringArray) {
                        int index = Integer.parseInt(String.valueOf(digit));
                        amounts[index]++;
                    }

                    int temp = MathHelper.getCentenaDivider((MathHelper.getTableIndexString(string.getRaw().length(), new ArrayList<>(Arrays.asList(amounts)))));
                    if (temp < aux)
                        aux = temp;
                }

                devide = aux;
                devide2 = 1;
            }

            // LGP multiplies by the largest single amount; every other type multiplies by the sum
            // of the three.
            if ("LGP".equals(BetType.Prefix)) {
                anuxFloat = (Value > Value2) ? Value : Value2;
                anuxFloat = (anuxFloat > Value3) ? anuxFloat : Value3;
                prize = anuxFloat * prize;
            } else {
                prize = prize * (Value + Value2 + Value3);
                prize2 = prize2 * (Value + Value2 + Value3);
            }

            // When the amount covers all bets, divide by the number of bets beyond the minimum
            // plus one: 5 bets with MinBetStrings 3 divide by 3.
            if (!IsPerBet) {
                prize = prize / (Bets.size() - BetType.Rules.MinBetStrings + 1);
                prize2 = prize2 / (Bets.size() - BetType.Rules.MinBetStrings + 1);
            }

            // aux now holds the number of prize positions separated by 'e'.
            aux = Prizes.split("e").length;
            if (!Prizes.equals("SECO")) {
                // For Prizes starting with SECOe1, half stays whole and half is split over the
                // positions after "SECOe": "SECOe1e2" leaves "1e2", so 100 becomes 50 + 50/2 = 75.
                if (Prizes.startsWith("SECOe1")) {
                    String[] rs = Prizes.substring(5).split("e");
                    prize = (prize / 2 + ((prize / 2) / rs.length));
                    prize2 = (prize2 / 2 + ((prize2 / 2) / rs.length));
                } else if (Prizes.startsWith("SECO")) {
                    prize = prize / 2;
                    prize2 = prize2 / 2;
                } else if ("TG".equals(BetType.Prefix)) {
                    anuxFloat = (float) MathHelper.combination(aux, 3);
                    prize = prize / anuxFloat;
                } else if ("DG".equals(BetType.Prefix)) {
                    anuxFloat = (float) MathHelper.combination(aux, 2);
                    prize = prize / anuxFloat;
                } else if (BetType.Prefix.startsWith("MC")) {
                    // MC types divide by the positions beyond MinPrizes plus one, except when
                    // DataSource's maximum sort is 7 and aux is 7: then prize divides by 6 while
                    // prize2 divides by 7.
                    if (DataSource.getMaxPossibleSort() == 7 && aux == 7) {
                        prize = prize / 6;
                        anuxFloat = 7;
                    } else {
                        prize = prize / (aux - BetType.Rules.MinPrizes + 1);
                        anuxFloat = aux - BetType.Rules.MinPrizes + 1;
                    }
                    prize2 = prize2 / anuxFloat;
                } else if (BetType.Rules.FixedPrizes.size() == 0) {
                    anuxFloat = aux - BetType.Rules.MinPrizes + 1;
                    prize = prize / anuxFloat;
                    prize2 = prize2 / anuxFloat;
                }
            }

            // MC types return the two parts, each divided by its own divisor; all others divide
            // only prize.
            if (BetType.Prefix.startsWith("MC"))
                return (prize / devide) + (prize2 / devide2);
            prize = prize / devide;
        }

        return prize;
    }

    /**
     * Returns the highest numeric position, at least 1; SECO counts as 0, so "SECOe1e5" gives 5
     * and "SECO" gives 1, while other non-numeric parts throw NumberFormatException.
     */
    public int getMaxPrize() {
        int prize = 1;
        String[] prizes = Prizes.split("e");
        for (String aux : prizes) {
            int prz = aux.equals("SECO") ? 0 : Integer.parseInt(aux);
            if (prz > prize)
                prize = prz;
        }

        return prize;
    }
}
