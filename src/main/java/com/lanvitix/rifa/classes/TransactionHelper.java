/*
 * Wraps the server's ticket calls. Each method builds a query string and parameters, sends them
 * through NetServices and returns the Request. The response handler turns the raw string into a
 * TransactionResult: a leading NOK means failure, with the server's message taken from the fifth
 * character on. Otherwise the body is parsed into the expected type, and a network failure, a null
 * body or a parse failure becomes the generic error string from resources. The callback, when
 * non-null, gets exactly one result per response.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.rifa.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {

    /**
     * Serialises the quininha Betslip into the json form field. If toJson throws, the error is
     * only logged and the request is still posted without that field.
     */
    public Request placeTicket(final Context context, com.lanvitix.quininha.classes.Betslip betslip, final TransactionCallback callback) {
        String url = "?f=placeBetslip";
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetServices.getInstance(context).post(url, params,
                (netResult) -> {
                    com.lanvitix.quininha.classes.Betslip slip = null;
                    TransactionResult tResult;
                    if (netResult.Success && netResult.ResponseData != null) {
                        // The NOK check runs before any parsing. substring(4) drops the three
                        // letters and the one separator character after them, so "NOK:limit
                        // reached" yields "limit reached".
                        if (((String) netResult.ResponseData).startsWith("NOK"))
                            tResult = new TransactionResult(false, ((String) netResult.ResponseData).substring(4));
                        else {
                            try {
                                // A parse failure leaves slip null, and the next check turns that
                                // into the generic error instead of passing on the exception.
                                slip = com.lanvitix.quininha.classes.Betslip.fromJson((String) netResult.ResponseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (slip != null) {
                                tResult = new TransactionResult(true, slip);
                            } else
                                tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    } else
                        tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    if (callback != null) callback.onComplete(tResult);
                });
    }

    /**
     * Fetches a stored betslip by id and code with a GET; the response is handled the same way as
     * in placeTicket.
     */
    public Request getTicket(final Context context, String ticketId, String ticketCode, final TransactionCallback callback) {
        String url = "?f=getBetslip";
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", ticketCode);
        return NetServices.getInstance(context).get(url, params,
                (netResult) -> {
                    com.lanvitix.quininha.classes.Betslip slip = null;
                    TransactionResult tResult;
                    if (netResult.Success && netResult.ResponseData != null) {
                        if (((String) netResult.ResponseData).startsWith("NOK"))
                            tResult = new TransactionResult(false, ((String) netResult.ResponseData).substring(4));
                        else {
                            try {
                                slip = com.lanvitix.quininha.classes.Betslip.fromJson((String) netResult.ResponseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (slip != null) {
                                tResult = new TransactionResult(true, slip);
                            } else
                                tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    } else
                        tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    if (callback != null) callback.onComplete(tResult);
                });
    }

    /**
     * Requests one page of online tickets. With index 20 and pageSize 10 the request carries
     * offset=20 and quantity=10, and product is always 7. This call goes through
     * Globals.netServices rather than NetServices.getInstance, and a success carries a
     * MultiItemsReturn.
     */
    public Request getOnlineTickets(final Context context, int index, int pageSize, int type, final TransactionCallback callback) {
        String url = "?f=getOnlineTickets";
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(index));
        params.put("quantity", String.valueOf(pageSize));
        params.put("type", String.valueOf(type));
        params.put("product", "7");

        return Globals.netServices.get(url, params,
                (netResult) -> {
                    MultiItemsReturn mItems = null;
                    TransactionResult tResult;
                    if (netResult.Success && netResult.ResponseData != null) {
                        if (((String) netResult.ResponseData).startsWith("NOK"))
                            tResult = new TransactionResult(false, ((String) netResult.ResponseData).substring(4));
                        else {
                            try {
                                mItems = MultiItemsReturn.fromJson((String) netResult.ResponseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mItems != null) {
                                tResult = new TransactionResult(true, mItems);
                            } else
                                tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    } else
                        tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    if (callback != null) callback.onComplete(tResult);
                });
    }

    /**
     * Sends no parameters and parses the reply with this package's Betslip, not the quininha one
     * that placeTicket and getTicket use.
     */
    public Request getLastTicket(final Context context, final TransactionCallback callback) {
        String url = "?f=getLastBetslip";
        return NetServices.getInstance(context).get(url, null,
                (netResult) -> {
                    Betslip slip = null;
                    TransactionResult tResult;
                    if (netResult.Success && netResult.ResponseData != null) {
                        if (((String) netResult.ResponseData).startsWith("NOK"))
                            tResult = new TransactionResult(false, ((String) netResult.ResponseData).substring(4));
                        else {
                            try {
                                slip = Betslip.fromJson((String) netResult.ResponseData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (slip != null) {
                                tResult = new TransactionResult(true, slip);
                            } else
                                tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    } else
                        tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    if (callback != null) callback.onComplete(tResult);
                });
    }

    public Request cancelTicket(final Context context, String ticketId, String ticketCode, final TransactionCallback callback) {
        String url = "?f=cancelBetslip";
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", ticketId);
        params.put("code", ticketCode);

        // Here success needs the exact body OK and carries null Data; any other text that does not
        // start with NOK becomes the generic error.
        return NetServices.getInstance(context).get(url, params,
                (netResult) -> {
                    TransactionResult tResult;
                    if (netResult.Success && netResult.ResponseData != null) {
                        String response = (String) netResult.ResponseData;
                        if (response.startsWith("NOK"))
                            tResult = new TransactionResult(false, response.substring(4));
                        else if (response.equals("OK"))
                            tResult = new TransactionResult(true, null);
                        else
                            tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        tResult = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    if (callback != null) callback.onComplete(tResult);
                });
    }

    /**
     * Called from the response handler with the outcome of one request.
     */
    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    /**
     * Data holds the parsed object on success (a Betslip, a MultiItemsReturn, or null for a
     * cancel) and the message String on failure. Callers must cast it according to Success and to
     * which method they called. The constructor is package-private, so only this package creates
     * results.
     */
    public static class TransactionResult {
        TransactionResult(boolean success, Object data) {
            Success = success;
            Data = data;
        }

        public boolean Success;
        public Object Data;
    }
}
