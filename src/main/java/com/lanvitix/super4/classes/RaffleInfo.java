/*
 * Describes one raffle draw, linking the four per-game ids to a name, an optional group and a
 * date. It is parsed from the server's JSON and shown as "date - name" on toggle buttons.
 */
package com.lanvitix.super4.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaffleInfo {
    public int Id;
    public String GroupName;
    public int Bola5Id;
    public int Bola6Id;
    public int Keno20Id;
    public int Lot5Id;
    public float TotalAmount;
    public String Name;
    public Calendar Date;
    public String Result;

    static public ArrayList<RaffleInfo> arrayFromJson(String json) throws JSONException {
        ArrayList<RaffleInfo> ret = new ArrayList<>();
        JSONArray raffles = new JSONArray(json);

        // A malformed entry is logged and skipped, so the result can be shorter than the JSON
        // array.
        for (int i = 0; i < raffles.length(); i++) {
            try {
                ret.add(RaffleInfo.fromJson(raffles.getString(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    static RaffleInfo fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        RaffleInfo ret = new RaffleInfo();

        // The four game ids and the name are required; if any one is missing, the parse throws.
        ret.Bola5Id = obj.getInt("bola5_id");
        ret.Bola6Id = obj.getInt("bola6_id");
        ret.Keno20Id = obj.getInt("keno20_id");
        ret.Lot5Id = obj.getInt("lot_id");

        ret.Name = obj.getString("name");
        if (obj.has("group_name")) {
            ret.GroupName = obj.getString("group_name");
        }
        // A missing or unparseable date is swallowed and leaves Date null.
        try {
            ret.Date = Globals.mysqlDateToCalendar(obj.getString("date"));
        } catch (Exception ignore) {}

        return ret;
    }

    public String getFormatted() {
        // Joins the date text from Globals.dateToString and the name with " - ".
        return String.format(Locale.US, "%s - %s", Globals.dateToString(Date), this.Name);
    }
}
