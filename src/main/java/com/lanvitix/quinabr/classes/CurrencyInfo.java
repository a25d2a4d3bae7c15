/*
 * Builds a currency from an already parsed JSONObject rather than from a string. id, name, code
 * and rate are all required, and rate is narrowed from double to float.
 */
package com.lanvitix.quinabr.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo {
    public int Id;
    public String Name;
    public String Code;
    public float Rate;

    public static CurrencyInfo fromJson(JSONObject currencyJSON) throws JSONException {
        CurrencyInfo currencyInfo = new CurrencyInfo();
        currencyInfo.Id = currencyJSON.getInt("id");
        currencyInfo.Name = currencyJSON.getString("name");
        currencyInfo.Code = currencyJSON.getString("code");
        currencyInfo.Rate = (float)currencyJSON.getDouble("rate");
        return currencyInfo;
    }
}
