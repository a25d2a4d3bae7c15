/*
 * Parses client account records from the server's JSON and turns their status into a Portuguese
 * label. arrayFromJson logs and skips any element that fails with a JSONException, so the result
 * can be shorter than the input array; a malformed outer array still throws.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

public enum CLIENT_STATUS{ ACTIVE,INACTIVE,DELETED }

public int Id;
public String Username;
public String Name;
public String Phone;
public float Balance;
public float ExtraBalance;
public float BalanceLimit;
public Calendar Since;
public CLIENT_STATUS Status;
public String Imei1;
public String Imei2;
public String Imei3;
public String Imei4;
public String Imei5;



public static ArrayList<ClientInfo> arrayFromJson(String json) throws JSONException {
  ArrayList<ClientInfo> results = new ArrayList<ClientInfo>();
  ClientInfo client = null;
  JSONArray clientes = new JSONArray(json);
  for (int i=0; i<clientes.length(); i++)
  {
    try { client = ClientInfo.fromJson(clientes.getString(i)); results.add(client); } catch(JSONException e) { e.printStackTrace(); }
  }
  return results;
}
public static ClientInfo fromJson(String json) throws JSONException {
  JSONObject obj = new JSONObject(json);
  ClientInfo ci = new ClientInfo();
  ci.Id = obj.getInt("id");
  ci.Username = obj.getString("username");
  // The display name is read from the key "nome".
  ci.Name = obj.getString("nome");
  ci.Phone = obj.getString("phone");
  ci.Balance = (float)obj.getDouble("balance");
  ci.ExtraBalance = (float)obj.getDouble("extra_balance");
  ci.BalanceLimit = (float)obj.getDouble("balance_limit");
  ci.Since = Globals.mysqlDateToCalendar(obj.getString("registration_date"));
  // Status is an index into the enum's declared order: 0 ACTIVE, 1 INACTIVE, 2 DELETED. Any other
  // number throws ArrayIndexOutOfBoundsException, which arrayFromJson does not catch.
  ci.Status = CLIENT_STATUS.values()[obj.getInt("status")];
  ci.Imei1 = obj.getString("imei1");
  ci.Imei2 = obj.getString("imei2");
  ci.Imei3 = obj.getString("imei3");
  ci.Imei4 = obj.getString("imei4");
  ci.Imei5 = obj.getString("imei5");
  return ci;
}

public String getStatusString(){ switch(Status){ case ACTIVE: return "ATIVO"; case DELETED: return "EXCLUÍDO"; case INACTIVE: return "INATIVO" ; }
return ""; }

/**
 * Credits are the plain Balance, with neither ExtraBalance nor BalanceLimit added.
 */
public float getCredits(){ return Balance; }


}
