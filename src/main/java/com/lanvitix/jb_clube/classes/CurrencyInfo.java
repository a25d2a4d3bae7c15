/*
 * Describes a currency and its rate. fromJson requires all four keys from an already parsed
 * object, and getDefault returns a new Real instance with code R$, Id 0 and rate 1 on every call.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyInfo{
    public int Id;
    public String Name;
    public String Code;
    public float Rate;

public CurrencyInfo(){ }

static CurrencyInfo fromJson(final JSONObject obj) throws JSONException {
    CurrencyInfo c = new CurrencyInfo();
    c.Id = obj.getInt("id");
    c.Name = obj.getString("name");
    c.Code = obj.getString("code");
    c.Rate = (float)obj.getDouble("rate");
    return c;
}

static CurrencyInfo getDefault(){
    CurrencyInfo c = new CurrencyInfo();
    c.Id = 0;
    c.Name = "Real";
    c.Code = "R$";
    c.Rate = 1;
    return c;
}
}
