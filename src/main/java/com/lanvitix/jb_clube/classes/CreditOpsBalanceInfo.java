/*
 * Parses four credit and debt totals from JSON. Each key is optional: a missing key leaves its
 * field at 0 instead of throwing, though a present non-numeric value still throws JSONException.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditOpsBalanceInfo {
    public float pre_debt = 0;
    public float debt = 0;
    public float credit_sell = 0;
    public float credit_withdraw = 0;

public static CreditOpsBalanceInfo fromJson(String json) throws JSONException {
    CreditOpsBalanceInfo bi = new CreditOpsBalanceInfo();
    JSONObject obj = new JSONObject(json);
    if(obj.has("pre_debt")) bi.pre_debt = (float) obj.getDouble("pre_debt");
    if(obj.has("debt")) bi.debt = (float) obj.getDouble("debt");
    if(obj.has("credit_sell")) bi.credit_sell = (float) obj.getDouble("credit_sell");
    if(obj.has("credit_withdraw")) bi.credit_withdraw = (float) obj.getDouble("credit_withdraw");
    return bi;
}
}
