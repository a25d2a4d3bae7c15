/*
 * Builds a currency record from an already-parsed JSONObject.
 */
package com.lanvitix.ff.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo {

    public int Id;
    public String Name;
    public String Code;
    public float Rate;

    /**
     * All four keys are required; a missing one throws JSONException.
     */
    static CurrencyInfo fromJson(JSONObject jObject) throws JSONException {
        CurrencyInfo ci = new CurrencyInfo();
        ci.Id = jObject.getInt("id");
        ci.Name = jObject.getString("name");
        ci.Code = jObject.getString("code");
        ci.Rate = (float) jObject.getDouble("rate");
        return ci;
    }
}
