/*
 * Builds a dialog for choosing which sorts a bet covers, generating toggle buttons at run time
 * from the bet's rules. Number buttons, held in bts, can be toggled one by one, and every change
 * rebuilds the "e"-joined text shown in tvBetString. Range buttons, held in bts1, behave like
 * radio buttons and check a block of number buttons at once. OK enforces the rules' minimum count
 * and passes the shown text to the listener. The dialog opens with numbers 1 to 5 checked.
 */
package com.lanvitix.ff;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MySortToggleButton;

import java.util.ArrayList;
import java.util.Locale;

class SortsDialog extends Dialog {

    public interface SortsDialogInterface {
        void onOk(SortsDialog dialog, String betString);

        void onCancel(SortsDialog dialog);
    }

    private SortsDialogInterface listener;
    /**
     * Number buttons. Index 0 holds null so the button for number i sits at index i, which
     * setBetString(String) and the range buttons rely on.
     */
    private final ArrayList<MySortToggleButton> bts = new ArrayList<>();
    /**
     * Range buttons such as 1/5 or 2/4; a click leaves at most one of them checked.
     */
    private final ArrayList<MySortToggleButton> bts1 = new ArrayList<>();
    private String betString = "";
    private TextView tvBetString;

    SortsDialog(Context context, BetInfo bi, SortsDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window wnd = getWindow();
        // Without a window the constructor stops here, leaving every view field unset.
        if (wnd == null) return;
        wnd.setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.sorts_dialog);
        this.listener = listener;
        tvBetString = (TextView) findViewById(R.id.textView4);

        final String prefix = bi.Prefix;


        LinearLayout lvRoot = (LinearLayout) findViewById(R.id.root);


        // Weight sums fix button widths whatever count a row actually holds: a number button takes
        // 20 of 150, and a range button takes 30 of 90.
        LinearLayout.LayoutParams lpSorts = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpSorts.setMargins(2, 2, 2, 2);
        lpSorts.weight = 20.0f;

        LinearLayout.LayoutParams lpSorts1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpSorts1.setMargins(2, 2, 2, 2);
        lpSorts1.weight = 30.0f;

        LinearLayout.LayoutParams dynLlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dynLlParams.setMargins(2, 2, 2, 2);

        LinearLayout.LayoutParams dynLlParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dynLlParamsTop.setMargins(2, 20, 2, 2); // Margem superior de 20

        bts.add(null);

        // Adicionando Botões de Sorteios
        int maxAllowed = DataSource.getMaxPossibleSort();

        // Prefixes M, MI and MM are capped at 6 when the data source allows 7.
        if (("M".equals(prefix) || "MI".equals(prefix) || "MM".equals(prefix)) && maxAllowed == 7) {
            maxAllowed = 6;
        }

        // Linha dos Sorteios
        LinearLayout llSorteios = new LinearLayout(context);
        llSorteios.setOrientation(LinearLayout.HORIZONTAL);
        llSorteios.setWeightSum(150);
        llSorteios.setLayoutParams(dynLlParamsTop);

        // 1: 1 - 5
        for (int i = 1; i <= 5 && bi.Rules.PossiblePrizes.contains(i) && i <= maxAllowed; i++) {
            // The loop stops at the first number missing from PossiblePrizes or above maxAllowed
            // instead of skipping it; for example, prizes {1,2,3,5} give buttons 1 to 3 only.
            MySortToggleButton btn = getButton(String.valueOf(i), lpSorts);
            llSorteios.addView(btn);
            bts.add(btn);
        }
        lvRoot.addView(llSorteios);

        // 2: 6 - 10
        llSorteios = new LinearLayout(context);
        llSorteios.setOrientation(LinearLayout.HORIZONTAL);
        llSorteios.setWeightSum(150);
        llSorteios.setLayoutParams(dynLlParams);

        // Second row; its buttons land at indices 6 to 10 only when all of 1 to 5 were added.
        for (int i = 6; i <= 10 && bi.Rules.PossiblePrizes.contains(i) && i <= maxAllowed; i++) {
            MySortToggleButton btn = getButton(String.valueOf(i), lpSorts);
            llSorteios.addView(btn);
            bts.add(btn);
        }
        lvRoot.addView(llSorteios);

        LinearLayout llDivide = new LinearLayout(context);
        llDivide.setOrientation(LinearLayout.HORIZONTAL);
        llDivide.setWeightSum(90);
        llDivide.setLayoutParams(dynLlParamsTop);
        // lpSorts now weighs 30, which the DG row below uses: four buttons of 30 fill its sum of
        // 120.
        lpSorts.weight = 30.0f;

        // When the last listed prize is 4 the only range is 1/4. Otherwise ranges 1/5 to 1/10 are
        // offered over two rows, with the same stop-at-first-gap rule.
        if (bi.Rules.PossiblePrizes.get(bi.Rules.PossiblePrizes.size() - 1) == 4) {
            MySortToggleButton btn = getButton1("1/4", lpSorts1);
            llDivide.addView(btn);
            bts1.add(btn);
        } else {
            // Divide 1/5 - 1/7
            for (int i = 5; i <= 7 && bi.Rules.PossiblePrizes.contains(i) && i <= maxAllowed; i++) {
                MySortToggleButton btn = getButton1("1/" + i, lpSorts1);
                llDivide.addView(btn);
                bts1.add(btn);
            }
            lvRoot.addView(llDivide);

            // Divide 1/8 - 1/10
            llDivide = new LinearLayout(context);
            llDivide.setOrientation(LinearLayout.HORIZONTAL);
            llDivide.setWeightSum(90);
            llDivide.setLayoutParams(dynLlParams);

            for (int i = 8; i <= 10 && bi.Rules.PossiblePrizes.contains(i) && i <= maxAllowed; i++) {
                MySortToggleButton btn = getButton1("1/" + i, lpSorts1);
                llDivide.addView(btn);
                bts1.add(btn);
            }
        }
        // Adds the single 1/4 row, or in the other branch the 1/8 to 1/10 row.
        lvRoot.addView(llDivide);

        // TG: 1/3, 2/4, 3/5
        if ("TG".equals(prefix)) {
            LinearLayout llTG = new LinearLayout(context);
            llTG.setOrientation(LinearLayout.HORIZONTAL);
            llTG.setWeightSum(90);//1 a 3
            llTG.setLayoutParams(dynLlParams);

            // Yields 1/3, 2/4 and 3/5, each spanning three numbers.
            for (int i = 1; i <= 3; i++) {
                MySortToggleButton btn = getButton1(i + "/" + (i + 2), lpSorts1);
                llTG.addView(btn);
                bts1.add(btn);
            }
            lvRoot.addView(llTG);
        } else if ("DG".equals(prefix)) { // DG: 1/2, 2/3, 3/4, 4/5
            LinearLayout llDG = new LinearLayout(context);
            llDG.setOrientation(LinearLayout.HORIZONTAL);
            llDG.setWeightSum(120);//(4 * 30(lpSorts.weight) )
            llDG.setLayoutParams(dynLlParams);

            for (int i = 1; i <= 4; ) {
                // The left operand is read before the increment shows on the right, so i = 1 gives
                // "1/2" and leaves i at 2; the loop ends after "4/5".
                MySortToggleButton btn = getButton1((i++) + "/" + i, lpSorts);
                llDG.addView(btn);
                bts1.add(btn);
            }

            lvRoot.addView(llDG);
        }

        findViewById(R.id.button11).setOnClickListener(view -> {
            // Counts picks by splitting the shown text on "e": "1e2e3" counts 3, and an empty text
            // counts 0.
            String shown = tvBetString.getText().toString();
            int nSorts = shown.isEmpty() ? 0 : shown.split("e").length;
            if ( nSorts < bi.Rules.MinPrizes)
            {
                Toast.makeText(getContext(), String.format(Locale.US, "Mínimo de %d sorteios!", bi.Rules.MinPrizes), Toast.LENGTH_LONG).show();
                return;
            }

            if (SortsDialog.this.listener != null)
                SortsDialog.this.listener.onOk (SortsDialog.this, tvBetString.getText().toString());
        });
        findViewById(R.id.button10).setOnClickListener(view -> {
            if (SortsDialog.this.listener != null)
                SortsDialog.this.listener.onCancel(SortsDialog.this);
        });

        // Fills the label from the current button states before the default selection is applied.
        setBetString();

        // Default selection is numbers 1 to 5. Each button checked here fires its change listener,
        // which rebuilds the label.
        betString = "1e2e3e4e5";
        setBetString(betString);
    }

    /**
     * Builds a number button. Any change to its checked state rebuilds the label, and a click also
     * unchecks every range button.
     */
    private MySortToggleButton getButton(String text, LinearLayout.LayoutParams layoutParams) {
        MySortToggleButton btn = new MySortToggleButton(getContext(), text);
        btn.setLayoutParams(layoutParams);
        btn.setOnCheckedChangeListener((compoundButton, b) -> {
            setBetString();
        });
        btn.setOnClickListener(view -> {
            for (int i = 0; i < bts1.size(); i++) {
                bts1.get(i).setChecked(false);
            }
        });
        return btn;
    }

    /**
     * Builds a range button labelled "min/max". A click checks it, unchecks the other range
     * buttons and sets each number button j to checked exactly when min <= j <= max.
     */
    private MySortToggleButton getButton1(String text, LinearLayout.LayoutParams layoutParams) {
        MySortToggleButton btn = new MySortToggleButton(getContext(), text);
        btn.setLayoutParams(layoutParams);
        btn.setOnClickListener(view -> {
            for (int i = 0; i < bts1.size(); i++) {
                if (bts1.get(i) == view) {
                    bts1.get(i).setChecked(true);
                    String val = bts1.get(i).getText();
                    // max is everything after the slash and min is only the first character: "2/4"
                    // gives 2 and 4, and "1/10" gives 1 and 10. This needs the lower bound to be a
                    // single digit.
                    int max = Integer.parseInt(val.substring(val.indexOf('/') + 1));
                    int min = Integer.parseInt(val.substring(0, 1));

                    for (int j = 1; j < bts.size(); j++) {
                        // Index j equals the button's number only while bts was filled without
                        // gaps. Each change here also rebuilds the label through the change
                        // listener.
                        bts.get(j).setChecked(j <= max & j >= min);

                    }
                } else {
                    bts1.get(i).setChecked(false);
                }
            }
        });
        return btn;
    }

    /**
     * Joins the labels of checked number buttons in list order with "e"; for example, buttons 1, 3
     * and 5 give "1e3e5". Null entries are skipped.
     */
    private void setBetString() {
        String betString = "";
        for (MySortToggleButton btn : bts) {
            if (btn == null)
                continue;
            if (btn.isChecked()) {
                betString += btn.getText() + "e";
            }
        }
        if (betString.endsWith("e"))
            betString = betString.substring(0, betString.length() - 1);
        // The combination "SECOe1" is shown as just "SECO".
        if (betString.equals("SECOe1")){
            betString = "SECO";
        }

        tvBetString.setText(betString);
    }

    /**
     * Checks the number buttons named in an "e"-joined string. It only checks and never unchecks,
     * so buttons already on stay on. Entries that are not numbers or have no usable button at that
     * index are swallowed by the catch.
     */
    void setBetString(String betString) {
        this.betString = betString;
        if (bts.size() == 0)
            return; // UI ainda não criada
        String[] sorts = betString.split("e");
        for (String s : sorts) {
            try {
                if (s.equals("SECO")) {
                    bts.get(0).setChecked(true);
                } else {
                    // Each number is used directly as an index into bts, relying on index i
                    // holding the button for i.
                    bts.get(Integer.parseInt(s)).setChecked(true);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
