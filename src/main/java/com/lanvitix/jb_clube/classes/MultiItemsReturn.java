/*
 * Reads a JSON object into two counts and the items text, which stays unparsed for the caller;
 * total, items_count and items are all required, so a missing key throws JSONException.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiItemsReturn {
    public int TotalItems = 0;
    public int ItemCount = 0;
    public String ItemsRaw = null;

    public static MultiItemsReturn fromJson(String json) throws JSONException {
        MultiItemsReturn ret = new MultiItemsReturn();
        JSONObject o = new JSONObject(json);
        ret.TotalItems = o.getInt("total");
        ret.ItemCount = o.getInt("items_count");
        ret.ItemsRaw = o.getString("items");
        return ret;
    }
}
