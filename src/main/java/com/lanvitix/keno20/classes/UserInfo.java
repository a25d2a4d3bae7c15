/*
 * Holds one user's account, limits, display and currency settings, built from a server JSON object
 * by fromJson. Required keys are read with getters that throw JSONException when absent. Optional
 * keys replace the field defaults only when present, so a missing key keeps the initializer value
 * (for example PasswordGroupId stays -1 and maxOddsMultiplier stays 100).
 */
package com.lanvitix.keno20.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase modelo de los datos del usuario
 */
public class UserInfo {
	public int GroupId;
	public int PasswordGroupId = -1;
	public int Status = 1;
	public String Username;
	public float Balance;
	public float BalanceLimit;
	public float ExtraBalance;
	
	/**
	 * Monto máximo a ganar
	 */
	public float maxWin;
	
	/**
	 * Máxima cuota a multiplicar
	 */
	public float maxOddsMultiplier = 100;

	/**
	 * Mensaje de ticket
	 */
	public String TicketMessage;
	
	/**
	 * Nombre de la sucursal del usuario
	 */
	public String BranchName="";
	
	/**
	 * Indica si se debe mostrar el balance del usuario
	 */
	public boolean ShowUserBalance = true;
	
	//Moneda
	public CurrencyInfo Currency;
    public RegionInfo Region;

	public boolean IsTestUser = true;

	public int Id;

	public int BranchId;

	public float minBet;
	
	/**
	 * Keys id, group_id, username, balance, balance_limit and extra_balance must exist; every
	 * other key is checked with has() first. Numbers are read as doubles and narrowed to float.
	 */
	public static UserInfo fromJson(JSONObject object) throws JSONException
	{
		UserInfo u = new UserInfo();
		u.Id = object.getInt("id");
		u.GroupId = object.getInt("group_id");
		if (object.has("pass_group_id"))
			u.PasswordGroupId = object.getInt("pass_group_id");
		if (object.has("status"))
			u.Status = object.getInt("status");
		u.Username = object.getString("username");
		u.Balance = (float) object.getDouble("balance");
		u.BalanceLimit = (float) object.getDouble("balance_limit");
		u.ExtraBalance = (float) object.getDouble("extra_balance");
		if (object.has("maxWin")) {
            u.maxWin = (float) object.getDouble("maxWin");
        }
		if (object.has("maxOddsBetslip")) {
            u.maxOddsMultiplier = (float) object.getDouble("maxOddsBetslip");
        }
		if (object.has("minBet")) {
            u.minBet = (float) object.getDouble("minBet");
        }
		if (object.has("ticketMessage")) {
            u.TicketMessage = object.getString("ticketMessage").replace("<br/>","\n");
        }
		// show_balance and test_user are read as text, and each is true only when it is exactly
		// "1".
		if (object.has("show_balance")) {
            u.ShowUserBalance = object.getString("show_balance").equals("1");
        }
		if (object.has("branchName")) {
            u.BranchName = object.getString("branchName");
        }
		if (object.has("test_user")) {
            u.IsTestUser = object.getString("test_user").equals("1");
        }
		// currency holds a JSON document inside a string, so it is parsed into its own JSONObject;
		// when the key is absent, Currency stays null.
		if (object.has("currency")) {
            u.Currency = CurrencyInfo.fromJson(new JSONObject(object.getString("currency")));
        }
		if (object.has("region")) {
            u.Region = RegionInfo.fromJson(object.getString("region"));
        }
		
		return u;
	}
	
	public static UserInfo fromJson(String data) throws JSONException
	{
		return fromJson(new JSONObject(data));
	}
}
