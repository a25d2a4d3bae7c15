/*
 * Parses a financial summary from a JSON object. The constructor zeroes every amount, and fromJson
 * overwrites a field only when its key is present. So a missing amount reads as 0 and a missing
 * date or pick stays null. Several JSON keys differ from the field names they fill, and the nested
 * last pick is parsed separately so its failure doesn't discard the rest.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DebtInfo {
    public float pre_debt;
    public float total_amount;
    public float total_prize;
    public float total_pre_prize;
    public float provision;
    public float extra_provision;
    public float chargeback;
    public float comission_chargeback;

    public float debt;
    public float v_comission;
    public float comission;
    public float online_comission;
    public float online_comission_chargeback;

    public float expenses_credit;
    public float expenses_debit;
    public float credit_sell;
    public float credit_withdraw;

    public Calendar date;
    public Calendar read_date;
    public PickInfo LastPick;

    public DebtInfo() {
        pre_debt = total_amount = total_prize = total_pre_prize = provision = chargeback = extra_provision = comission_chargeback = 0f;
        debt = v_comission = comission = online_comission = online_comission_chargeback = 0f;
        expenses_credit = expenses_debit = credit_sell = credit_withdraw = 0f;
    }

    /**
     * A JSONException from malformed text, or from a present key whose value isn't numeric,
     * propagates to the caller. Only the nested pick's errors are caught.
     */
    public static DebtInfo fromJson(String json) throws JSONException {
        DebtInfo toReturn = new DebtInfo();

        JSONObject jObj = new JSONObject(json);
        // Values are narrowed from double to float, keeping about seven significant digits;
        // 12345678.91 becomes 12345679.
        if (jObj.has("pre_debt"))
            toReturn.pre_debt = (float) jObj.getDouble("pre_debt");

        if (jObj.has("total_amount"))
            toReturn.total_amount = (float) jObj.getDouble("total_amount");

        if (jObj.has("total_prize"))
            toReturn.total_prize = (float) jObj.getDouble("total_prize");

        if (jObj.has("total_pre_prize"))
            toReturn.total_pre_prize = (float) jObj.getDouble("total_pre_prize");

        if (jObj.has("provision"))
            toReturn.provision = (float) jObj.getDouble("provision");

        if (jObj.has("extra_provision"))
            toReturn.extra_provision = (float) jObj.getDouble("extra_provision");

        if (jObj.has("chargeback"))
            toReturn.chargeback = (float) jObj.getDouble("chargeback");

        // The JSON key names differ from the field here and for online_com, online_com_chargeback,
        // credit and debit below.
        if (jObj.has("agent_com_chargeback"))
            toReturn.comission_chargeback = (float) jObj.getDouble("agent_com_chargeback");

        if (jObj.has("debt"))
            toReturn.debt = (float) jObj.getDouble("debt");

        if (jObj.has("v_comission"))
            toReturn.v_comission = (float) jObj.getDouble("v_comission");

        if (jObj.has("comission"))
            toReturn.comission = (float) jObj.getDouble("comission");

        if (jObj.has("online_com"))
            toReturn.online_comission = (float) jObj.getDouble("online_com");

        if (jObj.has("online_com_chargeback"))
            toReturn.online_comission_chargeback = (float) jObj.getDouble("online_com_chargeback");

        if (jObj.has("credit_sell"))
            toReturn.credit_sell = (float) jObj.getDouble("credit_sell");

        if (jObj.has("credit_withdraw"))
            toReturn.credit_withdraw = (float) jObj.getDouble("credit_withdraw");

        // The plain "credit" and "debit" keys fill the expenses fields, not credit_sell or
        // credit_withdraw.
        if (jObj.has("credit"))
            toReturn.expenses_credit = (float) jObj.getDouble("credit");

        if (jObj.has("debit"))
            toReturn.expenses_debit = (float) jObj.getDouble("debit");

        // Dates are parsed as given, with no UTC-to-local conversion.
        if (jObj.has("date"))
            toReturn.date = Globals.mysqlDateToCalendar(jObj.getString("date"));

        if (jObj.has("read_date"))
            toReturn.read_date = Globals.mysqlDateToCalendar(jObj.getString("read_date"));

        // A parse error inside last_pick is caught so the summary is still returned, with LastPick
        // left null.
        if (jObj.has("last_pick")) {
            try {
                toReturn.LastPick = PickInfo.fromJson(jObj.getString("last_pick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }
}
