/*
 * Issues ticket requests to the server and turns each raw string reply into a TransactionResult
 * passed to an optional callback. Every method builds a parameter map, sends it through
 * NetServices, and returns the Request that NetServices creates. All replies follow one
 * convention: text starting with "NOK" is a failure whose message follows the prefix. Any other
 * text is parsed as JSON, or compared with "OK" when cancelling. A transport failure, null data or
 * unparseable JSON all produce the generic localized error string.
 */
package com.lanvitix.seninha.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.seninha.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {


    /**
     * Called once per request, from the network callback, with the converted outcome.
     */
    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }
    /**
     * On success, Data holds the parsed object, or null after a cancel. On failure it holds a
     * message String, so check Success before casting.
     */
    public static class TransactionResult {
        public boolean Success;
        public Object Data;

        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }
    }

    /**
     * Asks the server to cancel the ticket identified by mTicketIdString, checked against ticCode.
     * Only the exact reply "OK" counts as success.
     */
    public Request cancelTicket(Context context, String mTicketIdString, String ticCode, TransactionCallback callback) {
        HashMap<String,String> params = new HashMap<>();
        params.put("ticket_id",mTicketIdString);
        params.put("code",ticCode);
        return NetServices.getInstance(context).get("?f=cancelBetslip", params, netresult -> {
            TransactionResult result;
            if (netresult.Success && netresult.ResponseData != null) {
                String responseData = (String) netresult.ResponseData;
                if (responseData.startsWith("NOK")) {
                    // substring(4) skips "NOK" plus one separator character, e.g. "NOK:Ticket
                    // expired" yields "Ticket expired".
                    result = new TransactionResult(false,responseData.substring(4));
                } else if (responseData.equals("OK")) {
                    result = new TransactionResult(true,null);
                }
                else
                    result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            } else {
                result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            }
            // A null callback is allowed; the request still runs and the result is discarded.
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Fetches a page of online tickets, with offset and quantity selecting the window and type
     * passed through unchanged. Product is fixed to "2". Unlike the other methods, this one uses
     * the shared Globals.netServices instead of NetServices.getInstance(context). On success Data
     * is a MultiItemsReturn.
     */
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback) {
        HashMap<String,String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        params.put("product", "2");

        return Globals.netServices.get("?f=getOnlineTickets", params, netresult -> {
            TransactionResult result;
            if (netresult.Success && netresult.ResponseData != null) {
                String responseData = (String) netresult.ResponseData;
                if (responseData.startsWith("NOK")) {
                    result = new TransactionResult(false,responseData.substring(4));
                } else {
                    MultiItemsReturn items = null;
                    // A parse error is only logged; items stays null, and the check below then
                    // reports the generic error.
                    try {
                        items = MultiItemsReturn.fromJson(responseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (items != null)
                        result = new TransactionResult(true,items);
                    else
                        result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Fetches one betslip by id and code; on success Data is the parsed Betslip.
     */
    public Request getTicket(Context context, String ticketId, String tcode, TransactionCallback callback) {
        HashMap<String,String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", tcode);
        return NetServices.getInstance(context).get("?f=getBetslip", params, netresult -> {
            TransactionResult result;
            if (netresult.Success && netresult.ResponseData != null) {
                String responseData = (String) netresult.ResponseData;
                if (responseData.startsWith("NOK")) {
                    result = new TransactionResult(false,responseData.substring(4));
                } else {
                    Betslip betslip = null;
                    try {
                        betslip = Betslip.fromJson((String) netresult.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (betslip != null)
                        result = new TransactionResult(true,betslip);
                    else
                        result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Posts the betslip serialised to JSON in the "json" form field and expects a betslip JSON in
     * reply, which becomes Data.
     */
    public Request placeTicket(Context context, Betslip betslip, TransactionCallback callback) {
        HashMap<String,String> params = new HashMap<>();
        try {
            params.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NetServices.getInstance(context).post("?f=placeBetslip", params, netresult -> {
            TransactionResult result;
            if (netresult.Success && netresult.ResponseData != null) {
                String responseData = (String) netresult.ResponseData;
                if (responseData.startsWith("NOK")) {
                    result = new TransactionResult(false,responseData.substring(4));
                } else {
                    Betslip betslipRet = null;
                    try {
                        betslipRet = Betslip.fromJson((String) netresult.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (betslipRet != null)
                        result = new TransactionResult(true,betslipRet);
                    else
                        result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }

    public Request getLastTicket (Context context, TransactionCallback callback) {
        // Passes a null parameter map, since the last betslip needs no arguments. The reply is
        // handled exactly as in getTicket.
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, netresult -> {
            TransactionResult result;
            if (netresult.Success && netresult.ResponseData != null) {
                String responseData = (String) netresult.ResponseData;
                if (responseData.startsWith("NOK")) {
                    result = new TransactionResult(false,responseData.substring(4));
                } else {
                    Betslip betslipRet = null;
                    try {
                        betslipRet = Betslip.fromJson((String) netresult.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (betslipRet != null)
                        result = new TransactionResult(true,betslipRet);
                    else
                        result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false,context.getString(R.string.houve_um_erro));
            }
            if (callback != null) {
                callback.onComplete(result);
            }
        });
    }
}
