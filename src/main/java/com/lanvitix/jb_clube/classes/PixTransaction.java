/*
 * Maps a payment transaction JSON object onto public fields. Either of two key names is accepted
 * for the transaction id and for the amount. Only status is required; every other field keeps its
 * default of null or 0 when its key is absent.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class PixTransaction {
    public int Id;
    public String Transaction_id;
    public String Key;
    public String KeyType;
    public String CodeStr;
    public String QrCode;
    public String StatusStr;
    public float Value;

    public int Status;

    public static PixTransaction fromJSON(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        PixTransaction trx = new PixTransaction();

        if (obj.has("id")) {
            trx.Id = obj.getInt("id");
        }

        // transaction_id takes precedence over codcompra when both exist; value takes precedence
        // over valor in the same way below.
        if (obj.has("transaction_id")) {
            trx.Transaction_id = obj.getString("transaction_id");
        } else if (obj.has("codcompra")) {
            trx.Transaction_id = obj.getString("codcompra");
        }

        // The only mandatory key: getInt throws JSONException when status is missing, so the whole
        // parse fails.
        trx.Status = obj.getInt("status");

        if (obj.has("status_str")) {
            trx.StatusStr = obj.getString("status_str");
        }

        if (obj.has("value")) {
            trx.Value = (float) obj.getDouble("value");
        } else if (obj.has("valor")) {
            trx.Value = (float) obj.getDouble("valor");
        }

        if (obj.has("copiaecola")) {
            trx.CodeStr = obj.getString("copiaecola");
        }

        if (obj.has("qrcode")) {
            trx.QrCode = obj.getString("qrcode");
        }

        return trx;
    }

}
