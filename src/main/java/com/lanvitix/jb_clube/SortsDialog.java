/*
 * Lets the user choose which draw positions a bet covers, using a dialog of toggle buttons built
 * from the bet's rules. Single-position buttons, plus an optional "SECO" at index 0, live in bts;
 * each change rebuilds an "e"-joined string such as "1e2e3" in tvBetString. Range buttons in bts1,
 * labelled like "1/5", check a contiguous run of positions in bts. OK hands the displayed string
 * to the listener once it has at least MinPrizes parts, and Cancel just notifies the listener.
 * setBetString(String) restores a saved selection.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MySortToggleButton;

import java.util.ArrayList;
import java.util.Locale;

class SortsDialog extends Dialog {
    private SortsDialogInterface listener;

    /**
     * Index k holds the button for position k as long as the allowed positions run unbroken from
     * 1; index 0 is the "SECO" button or a null placeholder that keeps this alignment, which
     * getButton1 and setBetString(String) rely on.
     */
    private final ArrayList<MySortToggleButton> bts = new ArrayList<>();
    /**
     * Range buttons, whose clicks set a run of positions in bts.
     */
    private final ArrayList<MySortToggleButton> bts1 = new ArrayList<>();

    private TextView tvBetString;
    private String betString = "";

    SortsDialog(Context context, BetInfo betInfo, SortsDialogInterface listener){
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() == null) return;
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.sorts_dialog);

        this.listener = listener;

        tvBetString = findViewById(R.id.textView4);

        LinearLayout root = findViewById(R.id.root);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(2, 2, 2, 2);
        layoutParams.weight = 20;

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(2, 2, 2, 2);
        layoutParams1.weight = 30;

        LinearLayout.LayoutParams layoutParamsLastLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLastLL.setMargins(2, 2, 2, 2);

        LinearLayout.LayoutParams layoutParamsFirstLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFirstLL.setMargins(2, 20, 2, 2);

        // Positions 1–5 go on the first row and 6–10 on the second; each loop stops at the first
        // position missing from PossiblePrizes or above maxSort.
        int iniSortFirstLine = 1;
        int endSortFirstLine = 5;
        int iniSortSecondLine = 6;
        int endSortSecondLine = 10;

        // With a minimum of one prize, a standalone "SECO" button is offered at index 0; otherwise
        // a null keeps position 1 at index 1.
        if(betInfo.Rules.MinPrizes == 1) {
            MySortToggleButton bt = new MySortToggleButton(getContext(), "SECO");
            bt.setOnCheckedChangeListener((compoundButton, b) -> setBetString());
            root.addView(bt);
            bts.add(bt);
        } else {
            bts.add(null);
        }

        int maxSort = DataSource.getMaxPossibleSort();
        // M, MI and MM bets are capped at 6 positions when the data source allows 7.
        if(("M".equals(betInfo.Prefix) || "MI".equals(betInfo.Prefix) || "MM".equals(betInfo.Prefix)) && maxSort == 7) maxSort = 6;

        LinearLayout ll_;
        ll_ = new LinearLayout(context);
        ll_.setOrientation(LinearLayout.HORIZONTAL);
        ll_.setWeightSum(150);
        ll_.setLayoutParams(layoutParamsFirstLL);
        for(int k = iniSortFirstLine; k <= endSortFirstLine; k++) {
            if (!betInfo.Rules.PossiblePrizes.contains(k)) break;
            if(k > maxSort) break;
            MySortToggleButton bt = getButton(String.valueOf(k), layoutParams);
            ll_.addView(bt);
            bts.add(bt);
        }

        root.addView(ll_);
        ll_ = new LinearLayout(context);
        ll_.setOrientation(LinearLayout.HORIZONTAL);
        ll_.setWeightSum(150);

        ll_.setLayoutParams(layoutParamsLastLL);
        for (int k = iniSortSecondLine; k <= endSortSecondLine; k++) {
            if (!betInfo.Rules.PossiblePrizes.contains(k)) break;
            if(k > maxSort) break;
            MySortToggleButton ppb = getButton(String.valueOf(k), layoutParams);
            ll_.addView(ppb);
            bts.add(ppb);
        }

        root.addView(ll_);

        // Range buttons "1/5".."1/7" and "1/8".."1/10" are laid out three to a row and cut off
        // like the position rows.
        int iniFraction = 5;
        int endFraction = 7;
        int iniFractionLine2 = 8;
        int endFractionLine2 = 10;

        ll_ = new LinearLayout(context);
        ll_.setOrientation(LinearLayout.HORIZONTAL);
        ll_.setWeightSum(90);
        ll_.setLayoutParams(layoutParamsFirstLL);

        // layoutParams is the same object already given to the position buttons; from here on it
        // carries weight 30, which lets the DG row's four buttons fill its weight sum of 120.
        layoutParams.weight = 30;
        // When the last allowed position is 4, a lone "1/4" button replaces the 1/5..1/10 rows; it
        // is added by the root.addView after this block.
        if(betInfo.Rules.PossiblePrizes.get(betInfo.Rules.PossiblePrizes.size()-1) == 4) {
            MySortToggleButton bt = getButton1("1/4", layoutParams1);
            ll_.addView(bt);
            bts1.add(bt);
        } else {
            for (int i = iniFraction; i <= endFraction; i++) {

                if (!betInfo.Rules.PossiblePrizes.contains(i)) break;
                if(i > maxSort) break;

                MySortToggleButton bt = getButton1("1/" + i, layoutParams1);
                ll_.addView(bt);
                bts1.add(bt);
            }
            root.addView(ll_);

            ll_ = new LinearLayout(context);
            ll_.setOrientation(LinearLayout.HORIZONTAL);
            ll_.setWeightSum(90);
            ll_.setLayoutParams(layoutParamsLastLL);
            for (int i = iniFractionLine2; i <= endFractionLine2; i++) {
                if (!betInfo.Rules.PossiblePrizes.contains(i)) break;
                if(i > maxSort) break;
                MySortToggleButton bt = getButton1("1/" + i, layoutParams1);
                ll_.addView(bt);
                bts1.add(bt);
            }
        }
        root.addView(ll_);

        // TG adds the overlapping runs "1/3", "2/4" and "3/5"; DG adds "1/2" through "4/5".
        if("TG".equals(betInfo.Prefix)){
            ll_ = new LinearLayout(context);
            ll_.setOrientation(LinearLayout.HORIZONTAL);
            ll_.setWeightSum(90);
            ll_.setLayoutParams(layoutParamsLastLL);
            for (int i = 1; i <= 3; i++) {
                MySortToggleButton bt = getButton1(i + "/" + (i + 2), layoutParams1);
                ll_.addView(bt);
                bts1.add(bt);
            }

            root.addView(ll_);
        } else if("DG".equals(betInfo.Prefix)){
            ll_ = new LinearLayout(context);
            ll_.setOrientation(LinearLayout.HORIZONTAL);
            ll_.setWeightSum(120);
            ll_.setLayoutParams(layoutParamsLastLL);
            for (int i = 1; i <= 4; i++) {
                MySortToggleButton bt = getButton1(i + "/" + (i + 1), layoutParams);
                ll_.addView(bt);
                bts1.add(bt);
            }

            root.addView(ll_);
        }

        findViewById(R.id.button11).setOnClickListener(view -> {
            // "".split("e") yields one element, so an empty selection is tested on its own;
            // otherwise the part count must reach MinPrizes, e.g. "1e2e3" counts 3 and "SECO"
            // counts 1.
            if(tvBetString.getText().toString().isEmpty() || tvBetString.getText().toString().split("e").length < betInfo.Rules.MinPrizes){
                Toast.makeText(getContext(), String.format(Locale.US, "M\u00ednimo de %d sorteios!", betInfo.Rules.MinPrizes), Toast.LENGTH_LONG).show();
            } else if(this.listener != null) {
                // The dialog does not dismiss itself here; closing it is left to the listener.
                this.listener.onOk(this, tvBetString.getText().toString());
            }
        });
        findViewById(R.id.button10).setOnClickListener(view -> {
            if(this.listener != null) this.listener.onCancel(this);
        });

        setBetString();
        if(betString.length() > 0) setBetString(betString);
    }

    private MySortToggleButton getButton(String text, LinearLayout.LayoutParams layoutParams){
        MySortToggleButton bt = new MySortToggleButton(getContext(), text);
        bt.setLayoutParams(layoutParams);
        bt.setOnCheckedChangeListener((compoundButton, b) -> setBetString());
        // Clicking a single position clears every range button, since the selection may no longer
        // match a run.
        bt.setOnClickListener(view -> {
            for(int i = 0; i < bts1.size(); i++)
                bts1.get(i).setChecked(false);
        });

        return bt;
    }

    private MySortToggleButton getButton1(String text, LinearLayout.LayoutParams layoutParams){
        MySortToggleButton bt = new MySortToggleButton(getContext(), text);
        bt.setLayoutParams(layoutParams);
        // Checks the clicked range, unchecks the other ranges and checks positions num..den in
        // bts, unchecking the rest from index 1. num is read from the first character only, so
        // "2/4" checks positions 2, 3 and 4. Each setChecked fires the position listeners that
        // rebuild the string.
        bt.setOnClickListener(view -> {
            for(int i = 0; i < bts1.size(); i++){
                if(bts1.get(i) == view){
                    bts1.get(i).setChecked(true);

                    String ttt = bts1.get(i).getText();
                    int den = Integer.parseInt(ttt.substring(ttt.indexOf("/")+1));
                    int num = Integer.parseInt(ttt.substring(0, 1));

                    // Index 0 is skipped, so a "SECO" choice is left as it is.
                    for(int k = 1; k < bts.size(); k++)
                        bts.get(k).setChecked(k <= den & k >= num);
                }else bts1.get(i).setChecked(false);
            }
        });
        return bt;
    }

    /**
     * Walks bts in index order, skipping the null placeholder, and joins the checked labels with
     * "e", so positions 1, 2 and 5 give "1e2e5"; the exact pair "SECOe1" is reduced to "SECO".
     */
    private void setBetString(){
        String str = "";
        for(int i = 0; i < bts.size(); i++){
            MySortToggleButton bt = bts.get(i);
            if(bt == null) continue;
            if(bt.isChecked()) str += bt.getText() + "e";
        }

        if(str.endsWith("e")) str = str.substring(0, str.length() - 1);
        if(str.equals("SECOe1")) str = "SECO";

        tvBetString.setText(str);
    }

    /**
     * Checks the buttons named in a string like "SECO" or "1e3" and never unchecks any. Entries
     * that are not numbers, fall outside bts or hit the null placeholder throw and are skipped.
     * Each check fires the listener that rebuilds tvBetString.
     */
    void setBetString(String str){
        betString = str;
        // With no buttons built, the string is only stored.
        if(bts.size() == 0) return;

        String[] sorts = str.split("e");
        for(int i = 0; i < sorts.length; i++){
            try{
                if(sorts[i].equals("SECO"))
                    bts.get(0).setChecked(true);
                else bts.get(Integer.parseInt(sorts[i])).setChecked(true);
            }catch(Exception e){}
        }
    }

    public interface SortsDialogInterface {
        void onCancel(SortsDialog sortsDialog);
        void onOk(SortsDialog sortsDialog, String str);
    }
}
