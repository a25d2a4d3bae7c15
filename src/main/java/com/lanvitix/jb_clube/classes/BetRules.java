/*
 * Holds the input limits for one bet type: group sizes, counts of groups and bet strings, allowed
 * and fixed prize positions, and flags for group, free and repeat-allowed bets. The constructor
 * sets defaults, and fromJson overwrites only the keys present in the JSON.
 */
package com.lanvitix.jb_clube.classes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BetRules {
    public int Amounts;
    public Integer MinGroupSize;
    public Integer MaxGroupSize;
    public Integer GroupSize;
    public Integer MinPrizes;
    public Integer MinGroups;
    public Integer MaxGroups;
    public Integer MinBetStrings;
    public Integer MaxBetStrings;
    public boolean IsGroupBet;
    public ArrayList<Integer> PossiblePrizes;
    public ArrayList<Integer> FixedPrizes;
    public boolean IsFree;

    public boolean InHunchRepeatingAllowed;

    public BetRules(){
        MinBetStrings = 1;
        MaxBetStrings = 10;
        MinPrizes = 1;
        MinGroups = 1;
        // MaxGroups and the size limits default to 0; BetString treats a GroupSize of 0 as an
        // ungrouped string limited by MaxGroupSize.
        MaxGroups = 0;
        MinGroupSize = 0;
        MaxGroupSize = 0;
        GroupSize = 0;
        IsGroupBet = false;
        IsFree = false;
        InHunchRepeatingAllowed = true;
        Amounts = 1;
        PossiblePrizes = new ArrayList<>();
        FixedPrizes = new ArrayList<>();
    }

    static BetRules fromJson(String jsonString) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        BetRules rules = new BetRules();
        if(object.has("min_prizes"))
            rules.MinPrizes = object.getInt("min_prizes");
        if(object.has("min_groups"))
            rules.MinGroups = object.getInt("min_groups");
        // max_break_size takes precedence over max_groups when both are present. Likewise,
        // GroupSize falls back to max_group_size, so a rule with only max_group_size 4 gets
        // GroupSize 4.
        if(object.has("max_break_size"))
            rules.MaxGroups = object.getInt("max_break_size");
        else if(object.has("max_groups"))
            rules.MaxGroups = object.getInt("max_groups");
        if(object.has("min_group_size"))
            rules.MinGroupSize = object.getInt("min_group_size");
        if(object.has("max_group_size"))
            rules.MaxGroupSize = object.getInt("max_group_size");
        if(object.has("group_size"))
            rules.GroupSize = object.getInt("group_size");
        else if(object.has("max_group_size"))
            rules.GroupSize = object.getInt("max_group_size");

        String values;
        // Prize lists are dash-separated text, so '1-2-3' becomes [1, 2, 3]; a non-numeric part
        // throws NumberFormatException from parseInt.
        if(object.has("possible_prizes")) {
            values = object.getString("possible_prizes");
            for (String e : values.split("-")) {
                rules.PossiblePrizes.add(Integer.parseInt(e));
            }
        }
        if(object.has("fixed_prizes")) {
            values = object.getString("fixed_prizes");
            for (String e : values.split("-"))
                rules.FixedPrizes.add(Integer.parseInt(e));
        }
        // Flags are integers, and only 1 means true. InHunchRepeatingAllowed is not read here and
        // keeps its default unless BetInfo overrides it.
        if(object.has("is_group_bet"))
            rules.IsGroupBet = (object.getInt("is_group_bet") == 1);
        if(object.has("amounts"))
            rules.Amounts = object.getInt("amounts");
        if(object.has("min_bets"))
            rules.MinBetStrings = object.getInt("min_bets");
        if(object.has("max_bets"))
            rules.MaxBetStrings = object.getInt("max_bets");
        if(object.has("is_free"))
            rules.IsFree = (object.getInt("is_free") == 1);
        return rules;
    }
}
