/*
 * Builds a CurrencyInfo from an already parsed JSON object; id, name, code and rate are all
 * required, and rate is narrowed to float.
 */
package com.lanvitix.keno20.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo {
    public int Id;
    public String Name;
    public String Code;
    public float Rate;

    public static CurrencyInfo fromJson(JSONObject obj) throws JSONException {
        CurrencyInfo ci = new CurrencyInfo();
        ci.Id = obj.getInt("id");
        ci.Name = obj.getString("name");
        ci.Code = obj.getString("code");
        ci.Rate = (float) obj.getDouble("rate");

        return ci;
    }
}
