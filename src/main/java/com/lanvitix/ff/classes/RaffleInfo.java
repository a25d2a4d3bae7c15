/*
 * Parses raffle records from JSON and formats their drawn numbers for a printed ticket. The keys
 * id, name, max_prize and date must be present, though a date that fails to parse only leaves Date
 * null; the other fields are optional. Results holds positions 1 to 10 only when "result1" exists,
 * and getResultsPrintable lists them up to MaxPrize.
 */
package com.lanvitix.ff.classes;

import android.util.SparseArray;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public String Name;
    public String GroupName;
    public int MaxPrize;
    public String Result;
    public SparseArray<String> Results;
    public float PrizeLimit;
    public float TotalAmount;

    public Calendar Date;

    public boolean Active = true;
    public boolean IsInstant = false;

    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> ret = new ArrayList<>();

        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            RaffleInfo pi = RaffleInfo.fromJson(array.getString(i));
            ret.add(pi);
        }
        return ret;
    }

    static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        RaffleInfo rf = new RaffleInfo();
        rf.Id = obj.getInt("id");
        rf.Name = obj.getString("name");
        if (obj.has("group_name")) rf.GroupName = obj.getString("group_name");

        rf.MaxPrize = obj.getInt("max_prize");
        if (obj.has("result")) rf.Result = obj.getString("result");
        // The jb_max_prize key fills PrizeLimit, read as an integer and widened to float.
        if (obj.has("jb_max_prize")) rf.PrizeLimit = obj.getInt("jb_max_prize");

        try {
            rf.Date = Globals.mysqlDateToCalendar(obj.getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (obj.has("result1")) {
            rf.Results = new SparseArray<>();
            // All ten positions get an entry, null where the key is absent, so the positions keep
            // their numbers.
            for (int i = 1; i <= 10; i++) {
                String key = "result" + i;
                String r = obj.has(key) ? obj.getString(key) : null;
                // A JSON null read with getString comes back as the text "null".
                if ("null".equals(r)) r = null;
                rf.Results.append(i, r);
            }
        }
        if (obj.has("active"))
            rf.Active = obj.getInt("active") == 1;
        return rf;
    }

    public String getResultsPrintable() {
        String text = "";
        text += this.Name + "\n";
        for (int i = 1; i <= 10; i++) {
            // If Results is null, every pass throws and is caught, so the text is only the name
            // followed by a blank line.
            try {
                String n = Results.get(i);
                if (n != null && n.length() != 0) {
                    // Values of three or more characters are passed through Globals.leftPadding
                    // with " " and 5; shorter ones print as they are. For example, position 3
                    // holding "12" gives "03: 12".
                    if (n.length() >= 3 ) text += String.format(Locale.US, "%02d: %s\n", i, Globals.leftPadding(n, " ", 5));
                    else text += String.format(Locale.US, "%02d: %s\n", i, n);
                }
                // Checked after printing, so position 1 is always considered; a MaxPrize of 5
                // lists at most positions 1 to 5.
                if (i >= this.MaxPrize) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        text += "\n";
        return text;
    }
}
