/*
 * Issues the betslip server calls — place, fetch last, fetch by id and code, list online tickets,
 * and cancel — and returns each Request so the caller can keep or cancel it. Every response
 * handler reduces the outcome to a TransactionResult. That result is either Success with the
 * parsed payload, or failure with the server's text after "NOK" or the generic houve_um_erro
 * string. A null callback simply drops the result.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.keno20.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    private static String refusalText(String res)
    {
        return res.substring(Math.min(4, res.length()));
    }

    public TransactionHelper()
    {

    }

    public Request placeTicket(Context context, Betslip ticket, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        try {
            // If serialisation throws, the trace is printed and the request is still posted
            // without a "json" parameter.
            params.put("json", ticket.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetServices netServices = NetServices.getInstance(context);
        return netServices.post("?f=placeBetslip", params,
                response -> {
                    TransactionResult data;
                    if (response.Success) {
                        if (response.ResponseData != null) {
                            // Server-side refusals arrive as text starting with "NOK".
                            // substring(4) drops those three letters plus one separator, so "NOK
                            // Ticket expired" becomes "Ticket expired".
                            if (((String) response.ResponseData).startsWith("NOK")) {
                                data = new TransactionResult(false, refusalText((String) response.ResponseData));
                            } else {
                                Betslip myTicket = null;
                                try {
                                    // Any other payload is treated as Betslip JSON. A parse
                                    // failure becomes the generic error instead of an exception
                                    // reaching the caller.
                                    myTicket = Betslip.fromJson((String) response.ResponseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (myTicket != null)
                                    data = new TransactionResult(true, myTicket);
                                else
                                    data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                            }
                        } else
                            data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        data = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                    if (callback != null)
                        callback.onComplete(data);
                });
    }

    public Request getLastTicket(Context context, TransactionCallback callback)
    {
        NetServices netServices = NetServices.getInstance(context);
        // No query parameters beyond the function name. The response is handled exactly as in
        // placeTicket.
        return netServices.get("?f=getLastBetslip", null,
                response -> {
                    TransactionResult data;
                    if (response.Success) {
                        if (response.ResponseData != null) {
                            if (((String) response.ResponseData).startsWith("NOK")) {
                                data = new TransactionResult(false, refusalText((String) response.ResponseData));
                            } else {
                                Betslip myTicket = null;
                                try {
                                    myTicket = Betslip.fromJson((String) response.ResponseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (myTicket != null)
                                    data = new TransactionResult(true, myTicket);
                                else
                                    data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                            }
                        } else
                            data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        data = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                    if (callback != null)
                        callback.onComplete(data);
                });
    }

    public Request getTicket(Context context, String ticketId, String password, TransactionCallback callback)
    {
        NetServices netServices = NetServices.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf leaves a String unchanged, except that a null ticketId is sent as the
        // text "null".
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", password);
        return netServices.get("?f=getBetslip", params,
                response -> {
                    TransactionResult data;
                    if (response.Success) {
                        if (response.ResponseData != null) {
                            if (((String) response.ResponseData).startsWith("NOK")) {
                                data = new TransactionResult(false, refusalText((String) response.ResponseData));
                            } else {
                                Betslip myTicket = null;
                                try {
                                    myTicket = Betslip.fromJson((String) response.ResponseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (myTicket != null)
                                    data = new TransactionResult(true, myTicket);
                                else
                                    data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                            }
                        } else
                            data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        data = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                    if (callback != null)
                        callback.onComplete(data);
                });
    }

    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        // product is fixed at "4".
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        params.put("product", "4");

        // Uses Globals.netServices rather than NetServices.getInstance(context), so that field
        // must already be set before this call.
        return Globals.netServices.get("?f=getOnlineTickets", params,
                response -> {
                    TransactionResult data;
                    if (response.Success) {
                        if (response.ResponseData != null) {
                            if (((String) response.ResponseData).startsWith("NOK")) {
                                data = new TransactionResult(false, refusalText((String) response.ResponseData));
                            } else {
                                MultiItemsReturn itemsList = null;
                                try {
                                    // On success Data is a MultiItemsReturn, not a Betslip, so
                                    // callers must cast accordingly.
                                    itemsList = MultiItemsReturn.fromJson((String) response.ResponseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (itemsList != null)
                                    data = new TransactionResult(true, itemsList);
                                else
                                    data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                            }
                        } else
                            data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        data = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                    if (callback != null)
                        callback.onComplete(data);
                });
    }

    public Request cancelTicket(Context context, String ticketId, String password, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", ticketId);
        params.put("code", password);

        return NetServices.getInstance(context).get("?f=cancelBetslip", params,
                response -> {
                    TransactionResult data;
                    if (response.Success) {
                        if (response.ResponseData != null) {
                            String res = (String) response.ResponseData;
                            if (res.startsWith("NOK")) {
                                data = new TransactionResult(false, refusalText(res));
                            } else if (res.equals("OK")) {
                                data = new TransactionResult(true, null);
                            } else
                                data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        } else
                            data = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    } else
                        data = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                    if (callback != null)
                        callback.onComplete(data);
                });
    }

    /**
     * Being a non-static inner class, every instance holds its TransactionHelper. Data is a
     * Betslip, a MultiItemsReturn, a message String, or null, depending on the call and the
     * outcome.
     */
    public class TransactionResult
    {
        public boolean Success;
        public Object Data;

        TransactionResult(boolean success, Object data)
        {
            Success = success;
            Data = data;
        }
    }

    /**
     * Has a single method, so every request above can take a lambda.
     */
    public interface TransactionCallback
    {
        void onComplete(TransactionResult result);
    }
}
