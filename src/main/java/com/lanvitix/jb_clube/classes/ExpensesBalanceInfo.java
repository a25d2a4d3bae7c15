/*
 * Parses a JSON object into a previous debt plus credit and debit totals. "amount" fills
 * total_credit and "paid" fills total_debit. Absent keys leave 0, and malformed JSON throws
 * JSONException.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesBalanceInfo {

    public float pre_debt;
    public float total_credit;
    public float total_debit;

    public ExpensesBalanceInfo() {
        pre_debt = total_credit = total_debit = 0f;
    }

    public static ExpensesBalanceInfo fromJson(String json) throws JSONException {
        ExpensesBalanceInfo toReturn = new ExpensesBalanceInfo();

        JSONObject jObj = new JSONObject(json);
        if (jObj.has("pre_debt"))
            toReturn.pre_debt = (float) jObj.getDouble("pre_debt");

        if (jObj.has("amount"))
            toReturn.total_credit = (float) jObj.getDouble("amount");

        if (jObj.has("paid"))
            toReturn.total_debit = (float) jObj.getDouble("paid");

        return toReturn;
    }
}
