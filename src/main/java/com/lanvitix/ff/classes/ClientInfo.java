/*
 * Holds one client account parsed from server JSON and derives the credit still available from its
 * limit, extra balance and balance.
 */
package com.lanvitix.ff.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
    public int Id;
    public String Username;
    public String Phone;
    public Calendar Since;
    public float Balance;
    public float ExtraBalance;
    public float BalanceLimit;
    public CLIENT_STATUS Status;
    public String Imei1;
    public String Imei2;
    public String Imei3;
    public String Imei4;
    public String Imei5;

    /**
     * Elements that fail with JSONException are logged and skipped, unlike Betslip.arrayFromJson,
     * which aborts.
     */
    public static ArrayList<ClientInfo> arrayFromJson(String Json) throws JSONException {
        ArrayList<ClientInfo> Clients = new ArrayList<>();
        JSONArray jArray = new JSONArray(Json);
        for (int i = 0; i < jArray.length(); i++) {
            try {
                Clients.add(fromJson(jArray.getString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Clients;
    }

    public static ClientInfo fromJson(String Json) throws JSONException {
        JSONObject jObject = new JSONObject(Json);
        ClientInfo ci = new ClientInfo();
        // Every key read here is required; any missing key makes the whole parse throw.
        ci.Id = jObject.getInt("id");
        ci.Username = jObject.getString("username");
        ci.Phone = jObject.getString("phone");
        ci.Balance = (float) jObject.getDouble("balance");
        ci.ExtraBalance = (float) jObject.getDouble("extra_balance");
        ci.BalanceLimit = (float) jObject.getDouble("balance_limit");
        ci.Since = Globals.mysqlDateToCalendar(jObject.getString("registration_date"));
        // The status is an ordinal: 0 INACTIVE, 1 ACTIVE, 2 DELETED. Any other value throws
        // ArrayIndexOutOfBoundsException, which arrayFromJson does not catch.
        ci.Status = CLIENT_STATUS.values()[jObject.getInt("status")];
        ci.Imei1 = jObject.getString("imei1");
        ci.Imei2 = jObject.getString("imei2");
        ci.Imei3 = jObject.getString("imei3");
        ci.Imei4 = jObject.getString("imei4");
        ci.Imei5 = jObject.getString("imei5");
        return ci;
    }

    public String getStatusString() {
        switch (Status) {
            case INACTIVE:
                return "INATIVO";
            case ACTIVE:
                return "ATIVO";
            case DELETED:
                return "EXCLU\u00cdDO";
        }
        return "";
    }

    /**
     * Limit 100 plus extra 20 minus balance 50 gives 70. The result can be negative.
     */
    public float getCredits() {
        return BalanceLimit + ExtraBalance - Balance;
    }

    /**
     * Constant order is the wire format used by fromJson.
     */
    public enum CLIENT_STATUS {INACTIVE, ACTIVE, DELETED}
}
