/*
 * Parses a JSON array of bet variations: arrayFromJson reads each element as a string and hands it
 * to fromJson, which requires id, prefix, prizes and value and throws JSONException if any key is
 * missing.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetVariation { public int Id; public String Prefix; public String Prizes; public float Value;
public static ArrayList<BetVariation> arrayFromJson(String json) throws JSONException {
ArrayList<BetVariation> results = new ArrayList<BetVariation>();
JSONArray arr = new JSONArray(json);
for (int i=0; i<arr.length(); i++) {
results.add(BetVariation.fromJson(arr.getString(i))); }
return results; }
static BetVariation fromJson(String json) throws JSONException { JSONObject obj = new JSONObject(json);
BetVariation var = new BetVariation();
var.Id = obj.getInt("id");
var.Prefix = obj.getString("prefix");
var.Prizes = obj.getString("prizes");
// The value is read as a double and narrowed to float.
var.Value = (float) obj.getDouble("value");
return var; } }
