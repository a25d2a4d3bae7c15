/*
 * Converts a JSON array of placement objects into a list of PlacementInfo, and serialises one
 * placement back to an object with the same keys. Wrapping toJson results in an array therefore
 * gives input that fromJson can read.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementInfo {
    public int Id;
    public String Desc;
    public String Rules;
    public String Extended;
    public int Divisor;

    public static ArrayList<PlacementInfo> fromJson(String json) throws JSONException {
        ArrayList<PlacementInfo> list = new ArrayList<>();
        JSONObject obj;

        JSONArray array = new JSONArray(json);

        // Every key is required in every element; one element missing any of them throws and no
        // list is returned.
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            PlacementInfo placement = new PlacementInfo();

            placement.Id = obj.getInt("campo_colocacao_ident");
            placement.Desc = obj.getString("campo_colocacao_descricao");
            placement.Divisor = obj.getInt("campo_colocacao_divisor");
            placement.Rules = obj.getString("rules");
            placement.Extended = obj.getString("string");

            list.add(placement);
        }

        return list;
    }

    /**
     * Produces a single object, not an array; JSONObject.put drops the key when Desc, Rules or
     * Extended is null.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("campo_colocacao_ident", Id);
        obj.put("campo_colocacao_descricao", Desc);
        obj.put("campo_colocacao_divisor", Divisor);
        obj.put("rules", Rules);
        obj.put("string", Extended);

        return obj.toString();
    }
}
