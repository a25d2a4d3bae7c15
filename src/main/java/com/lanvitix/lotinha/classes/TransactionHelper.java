/*
 * Wraps the betslip server calls: fetching the last or a specific betslip, listing online tickets,
 * placing and cancelling a betslip. Every method sends a request, returns the Volley Request so
 * the caller can cancel it, and reports through an optional TransactionCallback with a
 * TransactionResult. All share one reply convention: a body starting with NOK is a failure whose
 * message is the text after its first four characters, a network failure or unparsable body yields
 * the generic houve_um_erro string, and anything else is parsed into the success payload.
 */
package com.lanvitix.lotinha.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.lotinha.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {
    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    /**
     * Non-static inner class, so results can only be built through a TransactionHelper instance;
     * Data holds the payload on success (null for cancelTicket) and an error message string on
     * failure.
     */
    public class TransactionResult{
        public Object Data;
        public boolean Success;

        TransactionResult(boolean success, Object data){
            Success = success;
            Data = data;
        }
    }

    /**
     * Requests the most recent betslip; on success Data is the Betslip parsed from the reply.
     */
    public Request getLastTicket(Context context, TransactionCallback completion){
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject object) {
                TransactionResult result;
                if (object.Success && object.ResponseData != null) {
                    String response = (String) object.ResponseData;
                    if (response.startsWith("NOK")) {
                        // substring(4) drops NOK and one separator character, so "NOK Invalid
                        // code" yields "Invalid code".
                        result = new TransactionResult(false, response.substring(4));
                    } else {
                        Betslip betslip = null;
                        try {
                            betslip = Betslip.fromJson((String) object.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSONException leaves betslip null and is reported as the generic error
                        // instead of being propagated.
                        if (betslip != null)
                            result = new TransactionResult(true, betslip);
                        else
                            result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                } else {
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
                // completion may be null, in which case the result is discarded.
                if(completion != null)
                    completion.onComplete(result);
            }
        });
    }

    /**
     * Looks up one betslip by id and code, both sent as query parameters; a null ticketId goes out
     * as the text "null" through String.valueOf.
     */
    public Request getTicket(final Context context, String ticketId, String ticketCode, TransactionCallback completion){
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticketId));
        params.put("code", ticketCode);

        return NetServices.getInstance(context).get("?f=getBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject object) {
                TransactionResult result;
                if(object.Success && object.ResponseData != null) {
                    String response = (String)object.ResponseData;
                    if(response.startsWith("NOK")){
                        result = new TransactionResult(false, response.substring(4));
                    } else {
                        Betslip betslip = null;
                        try {
                            betslip = Betslip.fromJson((String) object.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (betslip != null)
                            result = new TransactionResult(true, betslip);
                        else
                            result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                } else {
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
                if(completion != null)
                    completion.onComplete(result);
            }
        });
    }

    /**
     * Lists online tickets a page at a time using offset and quantity, with status sent as the
     * type parameter. Uses Globals.netServices instead of NetServices.getInstance, so that field
     * must be initialized; on success Data is a MultiItemsReturn.
     */
    public Request getOnlineTickets(final Context context, int offset, int quantity, int status, final TransactionCallback completion){
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(status));
        params.put("product", "6");

        return Globals.netServices.get("?f=getOnlineTickets", params, object -> {
            TransactionResult result;
            if(object.Success && object.ResponseData != null) {
                String response = (String)object.ResponseData;
                if(response.startsWith("NOK")){
                    result = new TransactionResult(false, response.substring(4));
                } else {
                    MultiItemsReturn packet = null;
                    try {
                        packet = MultiItemsReturn.fromJson((String) object.ResponseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (packet != null)
                        result = new TransactionResult(true, packet);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            } else {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            if(completion != null)
                completion.onComplete(result);
        });
    }

    /**
     * Posts the betslip as JSON in the json field; if toJson throws, the request is still posted
     * without that field. On success Data is the Betslip the server returns.
     */
    public Request placeTicket(Context context, Betslip mBetslip, TransactionCallback completion){
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("json", mBetslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return NetServices.getInstance(context).post("?f=placeBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject object) {
                TransactionResult result;

                if(object.Success && object.ResponseData != null) {
                    String response = (String)object.ResponseData;
                    if(response.startsWith("NOK")){
                        result = new TransactionResult(false, response.substring(4));
                    } else {
                        Betslip betslip = null;
                        try {
                            betslip = Betslip.fromJson((String) object.ResponseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (betslip != null)
                            result = new TransactionResult(true, betslip);
                        else
                            result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                } else {
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
                if(completion != null)
                    completion.onComplete(result);
            }
        });
    }

    /**
     * Cancels a betslip identified by id and code.
     */
    public Request cancelTicket(Context context, String ticketId, String  ticketCode, TransactionCallback completion){
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", ticketId);
        params.put("code", ticketCode);

        return NetServices.getInstance(context).get("?f=cancelBetslip", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject object) {
                TransactionResult result;

                if(object.Success && object.ResponseData != null) {
                    String response = (String)object.ResponseData;
                    if(response.startsWith("NOK")){
                        // Erro
                        result = new TransactionResult(false, response.substring(4));
                    } else {
                        // Unlike the other calls, success requires the body to be exactly OK, and
                        // Data is then null; any other body becomes the generic error.
                        if(response.equals("OK")) {
                            // Sucesso
                            result = new TransactionResult(true, null);
                        } else {
                            result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                        }
                    }
                } else {
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }

                if(completion != null)
                    completion.onComplete(result);
            }
        });
    }
}
