/*
 * Describes one bet type, with its id, name, prefix, prize value, active flag and BetRules, and
 * offers ways to obtain lists of them. Lists are parsed from JSON arrays, fetched from the server
 * through getPossibleChildrenOnDemand, or picked locally by getPossibleChildren from DataSource
 * using fixed groupings of prefixes. getFreeBetInfo returns the 'MB' type from DataSource or a
 * built-in fallback with its own rules.
 */
package com.lanvitix.jb_clube.classes;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetInfo {
    public int Id;
    public String Name;
    public String Prefix;
    public float Prize;
    public boolean Active = false;
    public BetRules Rules;

    static ArrayList<BetInfo> arrayFromJson(String data) throws JSONException {
        ArrayList<BetInfo> betInfos = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for(int i = 0; i < jsonArray.length(); i++){
            // Each element is taken as text and parsed on its own, so an element missing a
            // required key throws and no partial list is returned.
            betInfos.add(fromJson(jsonArray.getString(i)));
        }

        return betInfos;
    }

    private static BetInfo fromJson(String dataString) throws JSONException {
        JSONObject object = new JSONObject(dataString);
        BetInfo info = new BetInfo();
        info.Id = object.getInt("id");
        info.Name = object.getString("name");
        info.Prefix = object.getString("prefix");
        info.Prize = (float)object.getDouble("value");
        // Without an active key the type stays inactive, and getPossibleChildren will filter it
        // out.
        if (object.has("active"))
            info.Active = object.getInt("active")==1;
        // Rule parsing errors are only logged, leaving Rules null for that type while the rest of
        // the entry is still returned. Repeating a group within one hunch is disallowed only for
        // the 'LGP' prefix, and this flag is never read from JSON.
        try {
            info.Rules = BetRules.fromJson(object.getString("rules"));
            info.Rules.InHunchRepeatingAllowed = !"LGP".equals(info.Prefix);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static BetInfo getFreeBetInfo(){
        BetInfo betInfo = DataSource.getBetTypeByPrefix("MB");
        if(betInfo==null){
            // The fallback is a single group of size 4, free, with Prize 300 on fixed prizes 1
            // through 5; its Active stays false and its Id stays 0.
            betInfo = new BetInfo();
            betInfo.Prize = 300;
            betInfo.Prefix = "MB";
            betInfo.Name = "Milhar brinde";

            BetRules betRules = new BetRules();
            betRules.GroupSize = 4;
            betRules.MinGroupSize = 4;
            betRules.MaxGroupSize = 4;
            betRules.MaxGroups = 1;
            betRules.IsFree = true;
            betRules.FixedPrizes = new ArrayList<>();
            betRules.FixedPrizes.add(1);
            betRules.FixedPrizes.add(2);
            betRules.FixedPrizes.add(3);
            betRules.FixedPrizes.add(4);
            betRules.FixedPrizes.add(5);
            betInfo.Rules = betRules;
        }
        return betInfo;
    }

    public interface OnBetInfoLoaded {
        void onBetInfoValesLoaded(ArrayList<BetInfo> list);
    }

    public void getPossibleChildrenOnDemand(PlacementInfo placement, OnBetInfoLoaded listener){
        // The placement is sent as JSON text, or as null when there is no placement or its
        // serialisation fails.
        String placementStringJson = null;
        try {
            if (placement != null) placementStringJson = placement.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        // bet_type carries this instance's prefix, so the server's answer depends on which type
        // the method is called on.
        params.put("bet_type", this.Prefix);
        params.put("placement", placementStringJson);
        Globals.netServices.get("?f=getVales", params, response -> {
            // The listener is called only when the response parses. Any exception, including a
            // null response body or a JSON error, is logged, and then the listener is never called
            // back.
            try {
                listener.onBetInfoValesLoaded(arrayFromJson(response.ResponseData.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static ArrayList<BetInfo> getPossibleChildren(BetInfo info){
        ArrayList<BetInfo> list = new ArrayList<>();
        // With no parent, every active type from DataSource is offered. Otherwise the parent's
        // prefix picks a fixed family of candidate types, and a prefix matching none of the
        // branches gives an empty list. For example, a parent 'D' yields just 'G', and 'GC' yields
        // just 'DG'.
        if (info == null) {
            list = DataSource.getActiveBetTypes();
        } else if("M".equals(info.Prefix) || "MC".equals(info.Prefix) || "MCI".equals(info.Prefix) ||
                "MM".equals(info.Prefix) || "MCC".equals(info.Prefix) || "MI".equals(info.Prefix)) {

            list.add(DataSource.getBetInfoByPrefix("M"));
            list.add(DataSource.getBetInfoByPrefix("MC"));
            list.add(DataSource.getBetInfoByPrefix("MCI"));
            list.add(DataSource.getBetInfoByPrefix("MI"));
            list.add(DataSource.getBetInfoByPrefix("C"));
            list.add(DataSource.getBetInfoByPrefix("CI"));
            list.add(DataSource.getBetInfoByPrefix("D"));
            list.add(DataSource.getBetInfoByPrefix("G"));
            list.add(DataSource.getBetInfoByPrefix("GC"));
            list.add(DataSource.getBetInfoByPrefix("DD"));
            list.add(DataSource.getBetInfoByPrefix("DG"));
            list.add(DataSource.getBetInfoByPrefix("MM"));
            list.add(DataSource.getBetInfoByPrefix("MCC"));
            list.add(DataSource.getBetInfoByPrefix("CC"));
            list.add(DataSource.getBetInfoByPrefix("U"));

        } else if("C".equals(info.Prefix) || "CI".equals(info.Prefix) || "CC".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("C"));
            list.add(DataSource.getBetInfoByPrefix("CI"));
            list.add(DataSource.getBetInfoByPrefix("D"));
            list.add(DataSource.getBetInfoByPrefix("G"));
            list.add(DataSource.getBetInfoByPrefix("CC"));

        } else if("TG".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("TG"));
            list.add(DataSource.getBetInfoByPrefix("TGC"));
            list.add(DataSource.getBetInfoByPrefix("DGC"));
        } else if( "DFF".equals(info.Prefix) || "DD".equals(info.Prefix) || "DDC".equals(info.Prefix) ){
            list.add(DataSource.getBetInfoByPrefix("DG"));
            list.add(DataSource.getBetInfoByPrefix("DGC"));
            list.add(DataSource.getBetInfoByPrefix("DD"));
            list.add(DataSource.getBetInfoByPrefix("DDC"));
            list.add(DataSource.getBetInfoByPrefix("DFF"));
        } else if ( "TFF".equals(info.Prefix) || "TD".equals(info.Prefix) || "TDC".equals(info.Prefix) ){
            list.add(DataSource.getBetInfoByPrefix("DGC"));
            list.add(DataSource.getBetInfoByPrefix("TG"));
            list.add(DataSource.getBetInfoByPrefix("DDC"));
            list.add(DataSource.getBetInfoByPrefix("TD"));
            list.add(DataSource.getBetInfoByPrefix("TFF"));
            list.add(DataSource.getBetInfoByPrefix("TDC"));
        } else if("PV".equals(info.Prefix) || "PVV".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("GC"));
            list.add(DataSource.getBetInfoByPrefix("DD"));
            list.add(DataSource.getBetInfoByPrefix("DG"));
        } else if("D".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("G"));
        } else if("DG".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("DG"));
            list.add(DataSource.getBetInfoByPrefix("DGC"));
            list.add(DataSource.getBetInfoByPrefix("GC"));
        } else if("GC".equals(info.Prefix)) {
            list.add(DataSource.getBetInfoByPrefix("DG"));
        } else if("QG".equals(info.Prefix) || "QGC".equals(info.Prefix)){
            list.add(DataSource.getBetInfoByPrefix("QG"));
            list.add(DataSource.getBetInfoByPrefix("QGC"));
            list.add(DataSource.getBetInfoByPrefix("TGC"));
            list.add(DataSource.getBetInfoByPrefix("DGC"));
            list.add(DataSource.getBetInfoByPrefix("GC"));
        }
        // Prefixes that DataSource cannot resolve come back as null and are removed here, before
        // the Active filter would dereference them. Only active candidates survive, so 'D' yields
        // nothing if 'G' is inactive.
        list.removeAll(Collections.singletonList(null));

        ArrayList<BetInfo> res = new ArrayList<>();
        for(BetInfo bt: list){
            if(bt.Active) res.add(bt);
        }

        return res;
    }
}
