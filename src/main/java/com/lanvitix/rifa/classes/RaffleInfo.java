/*
 * Holds one raffle as the server describes it and builds it from JSON. arrayFromJson parses a JSON
 * array and hands each element's text to fromJson, which fills the public fields. getFormatted and
 * getResultsPrintable then turn the closing date, name and result into text for display or
 * printing.
 */
package com.lanvitix.rifa.classes;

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
    public Calendar ClosingDate;
    public Calendar SortDate;
    public String Result;
    public ArrayList<Integer> Numbers;
    public String BetString;
    public int NumbersAvailable;
    public int NumbersTotal;
    public float Price;
    public float TotalAmount;
    public float Prize1Value;
    public float Prize2Value;
    public float Prize3Value;
    public float Prize4Value;
    public float Prize5Value;
    public String Prize1Name;
    public String Prize2Name;
    public String Prize3Name;
    public String Prize4Name;
    public String Prize5Name;
    public String TicketNote;
    public SparseArray<String> Results;
    public boolean IsJbGroup;

    public RaffleInfo() {
        IsJbGroup = false;
        TotalAmount = 0F;
    }

    public static ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> result = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(RaffleInfo.fromJson(jsonArray.getString(i)));
        }

        return result;
    }

    public static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        RaffleInfo result = new RaffleInfo();

        result.Id = jsonObject.getInt("id");
        result.Name = jsonObject.getString("name");
        if (jsonObject.has("group_name"))
            result.GroupName = jsonObject.getString("group_name");
        try {
            // A missing limit_date or a failed date parse is caught, which leaves ClosingDate
            // null; the same holds for SortDate below.
            result.ClosingDate = Globals.mysqlDateToCalendar(jsonObject.getString("limit_date"));
        } catch (Exception ignore) {
        }
        try {
            result.SortDate = Globals.mysqlDateToCalendar(jsonObject.getString("sort_date"));
        } catch (Exception ignore) {
        }
        if (jsonObject.has("result"))
            result.Result = jsonObject.getString("result");
        if (jsonObject.has("numbers")) {
            result.BetString = jsonObject.getString("numbers").trim();
            result.Numbers = new ArrayList<>();
            // The trimmed bet string is split on the literal " - ", so "01 - 15 - 23" gives [1,
            // 15, 23]. A piece that is not an integer is logged and skipped, so Numbers can hold
            // fewer entries than there are pieces. An empty string gives an empty list.
            String[] splitString = result.BetString.split(" - ");
            for (String strNumber : splitString) {
                try {
                    result.Numbers.add(Integer.valueOf(strNumber));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Unlike the optional keys above, these getters throw JSONException when a key is absent.
        // That makes available, quantity, price, the five prize names and values, ticket_note and
        // jb_group required.
        result.NumbersAvailable = jsonObject.getInt("available");
        result.NumbersTotal = jsonObject.getInt("quantity");
        result.Price = (float) jsonObject.getDouble("price");

        result.Prize1Name = jsonObject.getString("prize1_name");
        result.Prize2Name = jsonObject.getString("prize2_name");
        result.Prize3Name = jsonObject.getString("prize3_name");
        result.Prize4Name = jsonObject.getString("prize4_name");
        result.Prize5Name = jsonObject.getString("prize5_name");
        // A prize value is read only when its string form is non-empty; an empty string leaves the
        // float at 0.
        if (jsonObject.getString("prize1_value").length() > 0)
            result.Prize1Value = (float) jsonObject.getDouble("prize1_value");
        if (jsonObject.getString("prize2_value").length() > 0)
            result.Prize2Value = (float) jsonObject.getDouble("prize2_value");
        if (jsonObject.getString("prize3_value").length() > 0)
            result.Prize3Value = (float) jsonObject.getDouble("prize3_value");
        if (jsonObject.getString("prize4_value").length() > 0)
            result.Prize4Value = (float) jsonObject.getDouble("prize4_value");
        if (jsonObject.getString("prize5_value").length() > 0)
            result.Prize5Value = (float) jsonObject.getDouble("prize5_value");

        result.TicketNote = jsonObject.getString("ticket_note");
        // Only the integer 1 marks a JB group; any other number gives false.
        result.IsJbGroup = jsonObject.getInt("jb_group") == 1;

        return result;
    }

    public String getFormatted() {
        return String.format(Locale.US, "%s - %s", Globals.dateToString(ClosingDate), Name);
    }

    public String getResultsPrintable() {
        // Result must be non-null here. An empty Result prints the not-yet-drawn text, and the
        // sort-date line is left out when SortDate is null.
        return "Cód.: " + Id + "\n" + Name + "\n"
                + (SortDate != null ? Globals.dateToString(SortDate) + "\n" : "")
                + (Result.length() == 0 ? "Não apurada" : "Números: " + Result);
    }
}
