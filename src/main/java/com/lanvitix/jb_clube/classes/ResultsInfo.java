/*
 * Collects raffle results of one date for several games and turns them into printable text.
 * fromJson parses each game's section separately, so a failing section is logged and left null
 * while the others still load. The has* methods report whether a game's list holds at least one
 * non-empty result string, and hasAny combines all of them. The getFormatted* methods build
 * plain-text blocks from a list and a Calendar, formatted through Globals.dateToString. fromJson
 * never assigns Date, so it is whatever the caller sets before formatting.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsInfo {
    /**
     * Not filled by fromJson; the formatting methods and getViewJB pass it to
     * Globals.dateToString.
     */
    public Calendar Date;
    /**
     * Each list is null when its key is absent or its section failed to parse; an empty list means
     * the section parsed with no raffles.
     */
    public ArrayList<RaffleInfo> JB;
    public ArrayList<com.lanvitix.seninha.classes.RaffleInfo> Sena;
    public ArrayList<com.lanvitix.quininha.classes.RaffleInfo> Quina;
    public ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> Lotinho;
    public ArrayList<com.lanvitix.keno20.classes.RaffleInfo> Keno20;
    public ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> QuinaBr;
    public ArrayList<com.lanvitix.ff.classes.RaffleInfo> FF;
    public ArrayList<com.lanvitix.rifa.classes.RaffleInfo> Rifa;

    /**
     * Only the outer JSONObject construction can throw to the caller; every per-game failure is
     * caught and printed.
     */
    public static ResultsInfo fromJson(String input) throws JSONException{
        ResultsInfo info = new ResultsInfo();
        JSONObject json = new JSONObject(input);

        try {
            if(json.has("jb")){
                // getString hands the section to arrayFromJson as text, which parses it again.
                info.JB = RaffleInfo.arrayFromJson(json.getString("jb"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("sena")){
                info.Sena = com.lanvitix.seninha.classes.RaffleInfo.arrayFromJson(json.getString("sena"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("quina")){
                info.Quina = com.lanvitix.quininha.classes.RaffleInfo.arrayFromJson(json.getString("quina"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("keno20")){
                info.Keno20 = com.lanvitix.keno20.classes.RaffleInfo.arrayFromJson(json.getString("keno20"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("lotinha")){
                info.Lotinho = com.lanvitix.lotinha.classes.RaffleInfo.arrayFromJson(json.getString("lotinha"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("quinabr")){
                info.QuinaBr = com.lanvitix.quinabr.classes.RaffleInfo.arrayFromJson(json.getString("quinabr"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("ff")){
                info.FF = com.lanvitix.ff.classes.RaffleInfo.arrayFromJson(json.getString("ff"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        try {
            if(json.has("rifa")){
                info.Rifa = com.lanvitix.rifa.classes.RaffleInfo.arrayFromJson(json.getString("rifa"));
            }
        }catch(Exception e){ e.printStackTrace(); }

        return info;
    }

    /**
     * Results is looked up by positions 1 through size(): with size 3 it checks keys 1, 2 and 3
     * and returns true at the first non-empty entry.
     */
    public boolean hasJB(){
        if(JB == null || JB.size() == 0)
            return false;

        for (RaffleInfo raffle : JB){
            // Raffles without a Results collection are skipped rather than ending the search.
            if(raffle.Results == null)
                continue;
            for(int i=0; i < raffle.Results.size(); i++){
                if(raffle.Results.get(i + 1) != null && raffle.Results.get(i + 1).length() > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * These games carry one Result string per raffle; one non-empty string anywhere in the list is
     * enough.
     */
    public boolean hasSena(){
        if(Sena == null || Sena.size() == 0)
            return false;

        for (com.lanvitix.seninha.classes.RaffleInfo raffle : Sena){
            if(raffle.Result != null && raffle.Result.length() > 0)
                return true;
        }

        return false;
    }

    public boolean hasQuina(){
        if(Quina == null || Quina.size() == 0)
            return false;

        for (com.lanvitix.quininha.classes.RaffleInfo raffle : Quina){
            if(raffle.Result != null && raffle.Result.length() > 0)
                return true;
        }

        return false;
    }

    public boolean hasLotinho(){
        if(Lotinho == null || Lotinho.size() == 0)
            return false;

        for (com.lanvitix.lotinha.classes.RaffleInfo raffle : Lotinho){
            if(raffle.Result != null && raffle.Result.length() > 0)
                return true;
        }

        return false;
    }

    public boolean hasKeno20(){
        if(Keno20 == null || Keno20.size() == 0)
            return false;

        for (com.lanvitix.keno20.classes.RaffleInfo raffle : Keno20){
            if(raffle.Result != null && raffle.Result.length() > 0)
                return true;
        }

        return false;
    }

    public boolean hasQuinaBr(){
        if(QuinaBr == null || QuinaBr.size() == 0)
            return false;

        for (com.lanvitix.quinabr.classes.RaffleInfo raffle : QuinaBr){
            if(raffle.Result != null && raffle.Result.length() > 0)
                return true;
        }

        return false;
    }

    /**
     * Same position scan as hasJB, from 1 up to size().
     */
    public boolean hasFF(){
        if(FF == null || FF.size() == 0)
            return false;

        for (com.lanvitix.ff.classes.RaffleInfo raffle : FF){
            if(raffle.Results == null)
                continue;
            for(int i=0; i < raffle.Results.size(); i++){
                if(raffle.Results.get(i + 1) != null && raffle.Results.get(i + 1).length() > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Same scan from position 1, without the null checks on Results or entries that hasJB and
     * hasFF perform.
     */
    public boolean hasRifa(){
        if(Rifa == null || Rifa.size() == 0)
            return false;

        for (com.lanvitix.rifa.classes.RaffleInfo raffle : Rifa){
            for(int i=0; i < raffle.Results.size(); i++){
                if(raffle.Results.get(i + 1).length() > 0)
                    return true;
            }
        }

        return false;
    }

    public boolean hasAny(){
        // The non-short-circuit | runs all eight checks even after one returns true.
        return hasJB() | hasQuina() | hasSena() | hasKeno20() | hasLotinho() | hasQuinaBr() | hasFF() | hasRifa();
    }

    /**
     * Sections are appended in a fixed order and only for non-null lists; an empty list still
     * prints its header with "SEM RESULTADOS".
     */
    public String getFormatted(){
        String output = "";
        if(JB != null)
            output += getFormattedJB();

        if(Sena != null)
            output += getFormattedSeninha();

        if(Quina != null)
            output += getFormattedQuininha();

        if(Lotinho != null)
            output += getFormattedLotinho();

        if(Keno20 != null)
            output += getFormattedKeno20();

        if(QuinaBr != null)
            output += getFormattedQuinaBr();

        if(FF != null)
            output += getFormattedFF();

        if(Rifa != null)
            output += getFormattedRifa();

        return output;
    }

    /**
     * Instance wrappers feed the object's shared Date into the static formatters.
     */
    public String getFormattedJB(){
        return getFormattedJB(JB, Date);
    }

    public String getFormattedQuininha(){
        return getFormattedQuininha(Quina, Date);
    }

    public String getFormattedSeninha(){
        return getFormattedSeninha(Sena, Date);
    }

    public String getFormattedQuinaBr(){
        return getFormattedQuinaBr(QuinaBr, Date);
    }

    public String getFormattedLotinho(){
        return getFormattedLotinho(Lotinho, Date);
    }

    public String getFormattedKeno20(){
        return getFormattedKeno20(Keno20, Date);
    }

    public String getFormattedFF(){
        return getFormattedFF(FF, Date);
    }

    public String getFormattedRifa(){
        return getFormattedRifa(Rifa, Date);
    }

    /**
     * Output shape, e.g. two JB raffles: "RESULTADOS", the date, "- JB - ", each raffle's
     * getResultsPrintable text, then a dashed line and a blank line. An empty list prints "-- SEM
     * RESULTADOS --" instead of raffles.
     */
    public static String getFormattedJB(ArrayList<RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS\n";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- JB - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        output += "\n";
        return output;
    }

    public static String getFormattedSeninha(ArrayList<com.lanvitix.seninha.classes.RaffleInfo> raffles, Calendar date){
        // Unlike JB and FF, the title and date share one line joined by " - ".
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- BOLA6 - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.seninha.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        output += "\n";
        return output;
    }

    public static String getFormattedQuininha(ArrayList<com.lanvitix.quininha.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- BOLA5 - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.quininha.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        // Quininha, QuinaBr, Lotinho, Keno20 and Rifa end at the dashed line with no extra blank
        // line, unlike JB, Seninha and FF.
        output += "----------------\n";
        return output;
    }

    public static String getFormattedQuinaBr(ArrayList<com.lanvitix.quinabr.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- QUINA BRASIL - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.quinabr.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        return output;
    }

    public static String getFormattedLotinho(ArrayList<com.lanvitix.lotinha.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- BOLA15 - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.lotinha.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        return output;
    }

    public static String getFormattedKeno20(ArrayList<com.lanvitix.keno20.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- KENO20 - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.keno20.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        return output;
    }

    public static String getFormattedRifa(ArrayList<com.lanvitix.rifa.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS - ";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- RIFA - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.rifa.classes.RaffleInfo raffle : raffles) {
                output += raffle.getResultsPrintable();
            }
        }
        output += "----------------\n";
        return output;
    }

    /**
     * Each raffle prints its Name, then positions 1 to 10 as "NN: value", skipping null or empty
     * results and stopping once the position reaches MaxPrize.
     */
    public static String getFormattedFF(ArrayList<com.lanvitix.ff.classes.RaffleInfo> raffles, Calendar date){
        String output = "RESULTADOS\n";
        output += Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        output += "- FUTEBOL FÁCIL - \n";
        if(raffles.size() == 0)
            output += "-- SEM RESULTADOS --\n";
        else{
            for (com.lanvitix.ff.classes.RaffleInfo raffle : raffles) {
                output += raffle.Name +"\n";
                for(int i = 1; i <= 10; i++){
                    try {
                        // Read inside the try, so an exception at one position is printed and the
                        // loop moves to the next position.
                        String result = raffle.Results.get(i);
                        if (result != null && result.length() != 0) {
                            // Results of three or more characters go through Globals.leftPadding
                            // with " " and width 5; shorter ones are printed as they are, e.g.
                            // position 3 with "12" gives "03: 12".
                            if(result.length() >= 3){
                                result = Globals.leftPadding(result, " ", 5);
                                output += String.format(Locale.US,"%02d: %s\n", i, result);
                            }else {
                                output += String.format(Locale.US, "%02d: %s\n", i, result);
                            }
                        }

                        // Empty positions still count toward MaxPrize: with MaxPrize 4, positions
                        // 1 to 4 are considered even if some are blank. The check sits after the
                        // output, so the MaxPrize position itself is printed, and at most 10
                        // positions appear whatever MaxPrize is.
                        if(i >= raffle.MaxPrize)
                            break;
                    }catch(Exception e){ e.printStackTrace(); }
                }
                // A blank line separates consecutive raffles.
                output += "\n";
            }
        }
        output += "----------------\n";
        output += "\n";
        return output;
    }

    /**
     * Builds a one-TextView layout with the JB header and date.
     */
    public LinearLayout getViewJB(Context context){
        LinearLayout layout = new LinearLayout(context);

        String output = "RESULTADOS\n";
        output += Globals.dateToString(Date, "dd/MM/yyyy") + "\n";
        output += "- JB - \n";
        // Uses hasJB rather than the list size, so a list whose raffles have only empty results
        // still shows "SEM RESULTADOS"; when results exist, no raffle lines are added here.
        if(!hasJB()){
            output += "-- SEM RESULTADOS --\n";
        }

        TextView tv = new TextView(context);
        tv.setText(output);

        layout.addView(tv);

        return layout;
    }
}
