/*
 * Parses raffle records from JSON and formats a raffle's results for printing. fromJson requires
 * id, name and max_prize, and fills the other fields only when their keys are present. Results are
 * read into slots 1 to 10. getResultsPrintable turns the filled slots into lines of position,
 * number, two-digit group id and group name, stopping at MaxPrize.
 */
package com.lanvitix.jb_clube.classes;

import android.util.SparseArray;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public String Name;
    public String GroupName;
    public int MaxPrize;
    public float PrizeLimit;
    public float TotalAmount;
    public boolean Active;
    public boolean IsInstant = false;
    public Calendar Date;
    public SparseArray<String> Results;

    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getString(i)));
        }

        return list;
    }

    static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        RaffleInfo raffle = new RaffleInfo();
        raffle.Id = obj.getInt("id");
        raffle.Name = obj.getString("name");

        if (obj.has("group_name")) {
            raffle.GroupName = obj.getString("group_name");
        }

        raffle.MaxPrize = obj.getInt("max_prize");

        if (obj.has("jb_max_prize")) {
            // The value is read as an int, so any fraction is dropped before storing it in the
            // float field.
            raffle.PrizeLimit = obj.getInt("jb_max_prize");
        }

        // A missing or unparsable date is only logged and leaves Date null; callers that read Date
        // must allow for that.
        try {
            raffle.Date = Globals.mysqlDateToCalendar(obj.getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Results is created only when result1 exists; otherwise it stays null, and
        // getResultsPrintable then logs an exception for each position and prints only the name.
        if (obj.has("result1")) {
            raffle.Results = new SparseArray<>();
            String result;
            for (int j = 1; j <= 10; j++) {
                result = obj.has("result" + j) ? obj.getString("result" + j) : null;
                // A result holding the text "null" is stored as null, the same as a missing key.
                if ("null".equals(result)) {
                    result = null;
                }

                raffle.Results.append(j, result);
            }
        }

        // Active defaults to true; when the key is present, only the value 1 keeps it true.
        raffle.Active = true;
        if (obj.has("active")) {
            raffle.Active = (obj.getInt("active") == 1);
        }

        return raffle;
    }

    public String getResultsPrintable() {
        String ticket = "";

        ticket += this.Name + "\n";

        // Positions run from 1 up to MaxPrize, capped at 10; e.g. MaxPrize 5 prints at most
        // positions 1 to 5. Null or empty slots print nothing but still count.
        for (int p = 1; p <= 10; p++) {
            // Any exception, such as one from a null Results, is logged and skips this position,
            // including its MaxPrize check.
            try {
                String prize = this.Results.get(p);
                if (prize != null && !prize.isEmpty()) {
                    // Results of 3 or more characters are mapped to a group by
                    // GroupsHelper.getByHunch. The number is left-padded with spaces to 4 and the
                    // group id with zeros to 2, e.g. id 7 prints as 07.
                    if (prize.length() >= 3) {
                        // normal result
                        GroupInfo group = GroupsHelper.getByHunch(prize);
                        ticket += p + " ";
                        ticket += Globals.leftPadding(prize, " ", 4) + " ";
                        ticket += Globals.leftPadding(String.valueOf(group.Id), "0", 2) + " ";
                        ticket += group.Name;
                        ticket += "\n";
                    } else {
                        // too short to map to a group
                        ticket += p + ": \n";
                    }
                }
                if (p >= this.MaxPrize) break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ticket += "\n";
        return ticket;
    }
}
