/*
 * Builds a currency record from an already parsed JSONObject; id, name, code and rate are all
 * required, and rate is narrowed from double to float.
 */
package com.lanvitix.lotinha.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo {
    public int Id;
    public String Name, Code;
    public float Rate;

    public static CurrencyInfo fromJson(JSONObject j) throws JSONException {
        CurrencyInfo c=new CurrencyInfo();
        c.Id=j.getInt("id");
        c.Name=j.getString("name");
        c.Code=j.getString("code");
        c.Rate=(float)j.getDouble("rate");
        return c;
    }
}
