/*
 * Fetches a page of online tickets through NetServices and hands the outcome to a callback as a
 * TransactionResult. getOnlineTickets sends offset, quantity, type and product as request
 * parameters. Its response handler turns the reply text into either parsed MultiItemsReturn data
 * or an error message, and the Request itself is returned to the caller.
 */
package com.lanvitix.ff.classes;

import android.content.Context;

import com.android.volley.Request;
import com.lanvitix.ff.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;

import java.util.HashMap;

import org.json.JSONException;

public class TransactionHelper {

    /**
     * Success tells whether Data holds the parsed MultiItemsReturn or a message string.
     */
    public class TransactionResult {
        TransactionResult(boolean success, Object data)
        {
            this.Success = success;
            this.Data = data;
        }

        public Object Data;
        public boolean Success = false;
    }

    public interface TransactionCallback {
        void onComplete(TransactionResult result);
    }

    public TransactionHelper() {

    }

    public Request getOnlineTickets(final Context context, final int offset, final int quantity, final int type, int product, final TransactionCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("quantity", String.valueOf(quantity));
        params.put("type", String.valueOf(type));
        params.put("product", String.valueOf(product));

        Request request = NetServices.getInstance(context).get("?f=getOnlineTickets", params, new NetServices.MyResponse() {
            @Override
            public void run(NetServices.ResponseObject result) {
                TransactionResult res;
                // A reply starting with NOK is a failure; the text after its first four characters
                // becomes the message, so "NOK:limit" gives "limit".
                if ((result.Success) && (result.ResponseData != null)) {
                    String response = (String) result.ResponseData;
                    if (response.startsWith("NOK"))
                        res = new TransactionResult(false, response.substring(4));
                    else {
                        MultiItemsReturn info;
                        try {
                            info = MultiItemsReturn.fromJson(response);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            info = null;
                        }

                        // A parse failure yields the same generic error string as a failed
                        // request.
                        res = (info != null) ? new TransactionResult(true, info) : new TransactionResult(false, context.getString(R.string.houve_um_erro));
                    }
                } else
                    res = new TransactionResult(false, context.getString(R.string.houve_um_erro));

                // The callback is optional; with null the result is built and dropped.
                if (callback != null)
                    callback.onComplete(res);
            }
        });
        return request;
    }
}
