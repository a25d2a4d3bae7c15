/*
 * Holds a currency's id, name, code and rate, read from an already parsed JSON object in which
 * every key is required; the rate is narrowed to float.
 */
package com.lanvitix.quininha.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo {
    public int Id;
    public String Name;
    public String Code;
    public float Rate;

    public static CurrencyInfo fromJson(JSONObject o) throws JSONException {
        CurrencyInfo c = new CurrencyInfo();

        c.Id = o.getInt("id");
        c.Name = o.getString("name");
        c.Code = o.getString("code");
        c.Rate = (float) o.getDouble("rate");

        return c;
    }
}
