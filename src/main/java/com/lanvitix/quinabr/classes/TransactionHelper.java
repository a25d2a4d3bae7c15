/*
 * Wraps the ticket server calls (cancel, list, fetch, place and last ticket) in a single result
 * convention. Each method builds its parameters, issues a GET or POST through NetServices, and
 * returns the Volley Request so the caller can cancel it. The response handler turns the reply
 * into a TransactionResult and passes it to the optional callback. A reply starting with "NOK" is
 * a server error whose message follows the first four characters. Network failure or unparsable
 * data yields the generic houve_um_erro string.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.quinabr.NetServices;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper
{
    /**
     * Success is signalled only by the exact reply "OK", with null data. Any other text, such as
     * "OKAY", is treated as an error.
     */
    public Request cancelTicket(Context context, String ticket_id, String code, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", ticket_id);
        params.put("code", code);

        return NetServices.getInstance(context).get("?f=cancelBetslip", params, response ->
        {
            TransactionResult result;
            if (response.Success && response.ResponseData != null)
            {
                String responseData = (String)response.ResponseData;
                if (responseData.startsWith("NOK"))
                    result = new TransactionResult(false, responseData.substring(4));
                else if (responseData.equals("OK"))
                    result = new TransactionResult(true, null);
                else
                    result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }
            else
            {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(result);
        });
    }

    /**
     * On success Data is a MultiItemsReturn parsed from the reply. offset and quantity are passed
     * through unchanged to page the server-side list.
     */
    public Request getOnlineTickets(Context context, int offset, int quantity, int type, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        // Fixed product code sent with every listing request.
        params.put("product", "8");

        // Uses the shared Globals.netServices instance instead of
        // NetServices.getInstance(context).
        return Globals.netServices.get("?f=getOnlineTickets", params, response ->
        {
            TransactionResult result;
            if (response.Success && response.ResponseData != null)
            {
                String responseData = (String)response.ResponseData;
                if (responseData.startsWith("NOK"))
                {
                    result = new TransactionResult(false, responseData.substring(4));
                }
                else
                {
                    MultiItemsReturn multiItemsReturn = null;
                    try
                    {
                        multiItemsReturn = MultiItemsReturn.fromJson(responseData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (multiItemsReturn != null)
                        result = new TransactionResult(true, multiItemsReturn);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            }
            else
            {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(result);
        });
    }

    /**
     * On success Data is the parsed Betslip. A reply that is neither "NOK" nor valid betslip JSON
     * becomes the generic error.
     */
    public Request getTicket(Context context, String ticket_id, String code, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_id", String.valueOf(ticket_id));
        params.put("code", code);

        return NetServices.getInstance(context).get("?f=getBetslip", params, response ->
        {
            TransactionResult result;
            if (response.Success && response.ResponseData != null)
            {
                String responseData = (String)response.ResponseData;
                if (responseData.startsWith("NOK"))
                {
                    result = new TransactionResult(false, responseData.substring(4));
                }
                else
                {
                    Betslip betslip = null;
                    try
                    {
                        betslip = Betslip.fromJson((String) response.ResponseData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (betslip != null)
                        result = new TransactionResult(true, betslip);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            }
            else
            {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(result);
        });
    }

    /**
     * Posts the betslip as JSON in the "json" form field. On success Data is the Betslip echoed
     * back by the server, which may differ from the local one.
     */
    public Request placeTicket(Context context, Betslip betslip, TransactionCallback callback)
    {
        HashMap<String, String> params = new HashMap<>();

        try
        {
            params.put("json", betslip.toJson());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return NetServices.getInstance(context).post("?f=placeBetslip", params, response ->
        {
            TransactionHelper.TransactionResult result;
            if (response.Success && response.ResponseData != null)
            {
                String responseData = (String)response.ResponseData;
                if (responseData.startsWith("NOK"))
                {
                    result = new TransactionHelper.TransactionResult(false, responseData.substring(4));
                }
                else
                {
                    Betslip remote_betslip = null;
                    try
                    {
                        remote_betslip = Betslip.fromJson((String) response.ResponseData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (remote_betslip != null)
                        result = new TransactionHelper.TransactionResult(true, remote_betslip);
                    else
                        result = new TransactionHelper.TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            }
            else
            {
                result = new TransactionHelper.TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(result);
        });
    }

    /**
     * Takes no parameters. On success Data is the Betslip for the most recent ticket.
     */
    public Request getLastTicket(Context context, TransactionCallback callback)
    {
        return NetServices.getInstance(context).get("?f=getLastBetslip", null, response ->
        {
            TransactionResult result;
            if (response.Success && response.ResponseData != null)
            {
                String responseData = (String)response.ResponseData;
                if (responseData.startsWith("NOK"))
                {
                    result = new TransactionResult(false, responseData.substring(4));
                }
                else
                {
                    Betslip remote_betslip = null;
                    try
                    {
                        remote_betslip = Betslip.fromJson((String) response.ResponseData);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (remote_betslip != null)
                        result = new TransactionResult(true, remote_betslip);
                    else
                        result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
                }
            }
            else
            {
                result = new TransactionResult(false, context.getString(R.string.houve_um_erro));
            }

            if (callback != null)
                callback.onComplete(result);
        });
    }

    /**
     * Data holds the error message String when Success is false. When it is true, Data holds the
     * payload (Betslip, MultiItemsReturn or null).
     */
    public static class TransactionResult
    {
        TransactionResult(boolean success, Object data)
        {
            Success = success;
            Data = data;
        }
        public boolean Success;
        public Object Data;
    }

    /**
     * Called once per request with the result, and skipped when the callback is null.
     */
    public interface TransactionCallback
    {
        void onComplete(TransactionResult result);
    }
}
