/*
 * Holds the logged-in user's profile, balances, limits and permission flags, built from a server
 * JSON object. The constructor sets defaults for optional keys, and fromJson overwrites each
 * default only when its key is present. The keys id, group_id, username, balance, balance_limit
 * and extra_balance are required, and a missing one makes fromJson throw JSONException.
 */
package com.lanvitix.jb_clube.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public int Id;
	public int GroupId;
	public String CPF;
	public String Username;
	public float Balance;
	public float BalanceLimit;
	public float ExtraBalance;
	public float maxOddsMultiplier;
	public float maxWin;
	public float minBet;
	public float SenaMaxBet;
	public String TicketMessage;
	public boolean ShowUserBalance;
	public String BranchName;
	public String PixKey;
	public String PixKeyType;
	public int BranchId;
	public boolean IsTestUser;
	public int PasswordGroupId;
	public int Status;
	public boolean ReferalBonusEnabled;
	public RegionInfo Region;
	public CurrencyInfo Currency;
	public boolean CanOpCredits;
	public boolean CanSetClientsPassword;
	public boolean CanSeeClients;

	/**
	 * These values survive whenever the matching key is absent. For example, with no pass_group_id
	 * or test_user the user keeps -1 and is treated as a test user.
	 */
	public UserInfo() {
		PasswordGroupId = -1;
		ShowUserBalance = true;
		maxOddsMultiplier = 100f;
		BranchName = "";
		IsTestUser = true;
		Status = 1;
		CanOpCredits = false;
		CanSetClientsPassword = true;
		CanSeeClients = false;
		PixKey = null;
		PixKeyType = null;
	}

	/**
	 * Fields without a default here (CPF, maxWin, minBet, TicketMessage, SenaMaxBet, Region) stay
	 * null or zero when their key is missing.
	 */
	public static UserInfo fromJson(JSONObject json) throws JSONException {
		UserInfo instance = new UserInfo();
		instance.Id = json.getInt("id");
		instance.GroupId = json.getInt("group_id");
		if(json.has("pass_group_id"))
			instance.PasswordGroupId = json.getInt("pass_group_id");
		if(json.has("status"))
			instance.Status = json.getInt("status");
		instance.Username = json.getString("username");
		if(json.has("cpf"))
			instance.CPF = json.getString("cpf");
		instance.Balance = (float) json.getDouble("balance");
		instance.BalanceLimit = (float) json.getDouble("balance_limit");
		instance.ExtraBalance = (float) json.getDouble("extra_balance");
		if(json.has("maxWin"))
			instance.maxWin = (float) json.getDouble("maxWin");
        if(json.has("maxOddsBetslip"))
			instance.maxOddsMultiplier = (float) json.getDouble("maxOddsBetslip");
        if(json.has("minBet"))
			instance.minBet = (float) json.getDouble("minBet");
        if(json.has("ticketMessage"))
			instance.TicketMessage = json.getString("ticketMessage").replace("<br/>", "\n");
        // Flags of this kind are read as strings, and only exactly "1" counts as true; "0", "true"
        // or "" give false.
        if(json.has("show_balance"))
            instance.ShowUserBalance = json.getString("show_balance").equals("1");
        if(json.has("branchName"))
            instance.BranchName = json.getString("branchName");
        if(json.has("test_user"))
            instance.IsTestUser = json.getString("test_user").equals("1");
        // The currency arrives as a JSON string that is parsed a second time. Without the key, the
        // default currency is used, so Currency is never left null here.
        if(json.has("currency"))
            instance.Currency = CurrencyInfo.fromJson(new JSONObject(json.getString("currency")));
        else
            instance.Currency = CurrencyInfo.getDefault();
        if(json.has("region"))
            instance.Region = RegionInfo.fromJson(json.getString("region"));
        // True when the code is 1, or for either agent group whatever the code. Without the key
        // the flag stays false even for agents.
        if(json.has("agent_referal_bonus_enabled")) {
			int code = json.getInt("agent_referal_bonus_enabled");
			instance.ReferalBonusEnabled = code == 1 || instance.GroupId == GroupInfo.GROUP_AGENT_ONLINE || instance.GroupId == GroupInfo.GROUP_AGENT;
		}
        if(json.has("sena_maxBet")) {
            instance.SenaMaxBet = (float) json.getDouble("sena_maxBet");
        }
        if(json.has("can_op_credits")) {
            instance.CanOpCredits = json.getString("can_op_credits").equals("1");
        }
        if(json.has("can_set_clients_password")) {
            instance.CanSetClientsPassword = json.getString("can_set_clients_password").equals("1");
        }
		if(json.has("can_see_clients")) {
			instance.CanSeeClients = json.getString("can_see_clients").equals("1");
		}
		if(json.has("pix_key")) {
			instance.PixKey = json.getString("pix_key");
		}
		if(json.has("pix_key_type")) {
			instance.PixKeyType = json.getString("pix_key_type");
		}
		// A JSON null read with getString arrives as the text "null", so it is turned back into a
		// Java null here.
		if("null".equals(instance.PixKey)) {
			instance.PixKey = null;
		}
		if("null".equals(instance.PixKeyType)) {
			instance.PixKeyType = null;
		}
		return instance;
	}

	/**
	 * Parses the raw text first; malformed JSON throws JSONException before any field is read.
	 */
	public static UserInfo fromJson(String jsonString) throws JSONException {
		return UserInfo.fromJson(new JSONObject(jsonString));
	}
}
