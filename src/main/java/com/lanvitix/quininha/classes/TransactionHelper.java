/*
 * Wraps the ticket server calls for this product, each of which sends one request and reduces the
 * reply to a TransactionResult. A reply starting with NOK is a server-side failure whose message
 * follows the first four characters, and any other reply is parsed. A failed request or an
 * unparsable reply becomes the generic houve_um_erro string. The callback, when given, receives
 * that result, and the returned Request lets the caller cancel the call.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.quininha.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    /**
     * Success tells how to read Data: on success it is a parsed object or null, and on failure a
     * message String.
     */
    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    /**
     * Requests a page of online tickets starting at offset, with product always sent as 3. Unlike
     * the other calls it goes through Globals.netServices instead of NetServices.getInstance. A
     * parsed reply yields a MultiItemsReturn.
     */
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, @Nullable final TransactionCallback callback) {
        HashMap<String, String> pars = new HashMap<>();
        pars.put("offset", String.valueOf(offset));
        pars.put("quantity", String.valueOf(quantity));
        pars.put("type", String.valueOf(type));
        pars.put("product", "3");

        return Globals.netServices.get("?f=getOnlineTickets", pars, res -> {
            TransactionResult ret;

            // A successful request with no body is handled like a failed one.
            if (res.Success && res.ResponseData != null) {
                String resp = (String) res.ResponseData;

                // The message starts at index 4, which skips NOK and one separator, so
                // "NOK:closed" yields "closed".
                if (resp.startsWith("NOK")) {
                    // houve um erro ao se processar, mas a requisição foi bem-sucedida
                    ret = new TransactionResult(false, resp.substring(Math.min(4, resp.length())));
                } else {
                    MultiItemsReturn itemsReturn = null;

                    try {
                        // A JSON error is only logged; itemsReturn stays null and the generic
                        // error is reported.
                        itemsReturn = MultiItemsReturn.fromJson(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (itemsReturn != null) {
                        ret = new TransactionResult(true, itemsReturn);
                    } else
                        ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(ret);
        });
    }

    /**
     * Fetches one betslip by ticket id, with mobileLogin sent as code; a parsed reply yields a
     * Betslip.
     */
    public Request getTicket(Context context, String ticketId, String mobileLogin, @Nullable final TransactionCallback callback) {
        HashMap<String, String> pars = new HashMap<>();
        pars.put("ticket_id", String.valueOf(ticketId));
        pars.put("code", mobileLogin);

        return NetServices.getInstance(context).get("?f=getBetslip", pars, res -> {
            TransactionResult ret;

            if (res.Success && res.ResponseData != null) {
                String resp = (String) res.ResponseData;

                if (resp.startsWith("NOK")) {
                    // houve um erro ao se processar, mas a requisição foi bem-sucedida
                    ret = new TransactionResult(false, resp.substring(4));
                } else {
                    Betslip betslipRet = null;

                    try {
                        // Parses ResponseData again rather than resp; both hold the same string.
                        betslipRet = Betslip.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (betslipRet != null) {
                        ret = new TransactionResult(true, betslipRet);
                    } else
                        ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(ret);
        });
    }

    /**
     * Only the exact reply OK counts as success, with null Data; any other text that does not
     * start with NOK becomes the generic error.
     */
    public Request cancelTicket(Context context, String ticketId, String mobileLogin, @Nullable final TransactionCallback callback) {
        HashMap<String, String> pars = new HashMap<>();
        pars.put("ticket_id", ticketId);
        pars.put("code", mobileLogin);

        return NetServices.getInstance(context).get("?f=cancelBetslip", pars, res -> {
            TransactionResult ret;

            if (res.Success && res.ResponseData != null) {
                String resp = (String) res.ResponseData;

                if (resp.startsWith("NOK")) {
                    // houve um erro ao se processar, mas a requisição foi bem-sucedida
                    ret = new TransactionResult(false, resp.substring(4));
                } else if(resp.equals("OK")) {
                    ret = new TransactionResult(true, null);
                } else
                    ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            } else {
                ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(ret);
        });
    }

    /**
     * Posts the betslip serialized as JSON under the json key. If serialization fails, the error
     * is logged and the request is still sent without that parameter. The server replies with the
     * registered betslip, which is returned as Data.
     */
    public Request placeTicket(Context context, Betslip betslip, @Nullable final TransactionCallback callback) {
        HashMap<String, String> pars = new HashMap<>();
        try {
            pars.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetServices.getInstance(context).post("?f=placeBetslip", pars, res -> {
            TransactionResult ret;

            if (res.Success && res.ResponseData != null) {
                String resp = (String) res.ResponseData;

                if (resp.startsWith("NOK")) {
                    // houve um erro ao se processar, mas a requisição foi bem-sucedida
                    ret = new TransactionResult(false, resp.substring(4));
                } else {
                    Betslip betslipRet = null;

                    try {
                        betslipRet = Betslip.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (betslipRet != null) {
                        ret = new TransactionResult(true, betslipRet);
                    } else
                        ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(ret);
        });
    }

    /**
     * Fetches the last betslip without parameters and handles the reply the same way getTicket
     * does.
     */
    public Request getLastTicket(Context context, @Nullable final TransactionCallback callback) {
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, res -> {
            TransactionResult ret;

            if (res.Success && res.ResponseData != null) {
                String resp = (String) res.ResponseData;

                if (resp.startsWith("NOK")) {
                    // houve um erro ao se processar, mas a requisição foi bem-sucedida
                    ret = new TransactionResult(false, resp.substring(4));
                } else {
                    Betslip betslipRet = null;

                    try {
                        betslipRet = Betslip.fromJson((String) res.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (betslipRet != null) {
                        ret = new TransactionResult(true, betslipRet);
                    } else
                        ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                ret = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(ret);
        });
    }
}
