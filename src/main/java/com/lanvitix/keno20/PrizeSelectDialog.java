/*
 * Dialog for choosing a prize type, a number of hunches and a bet value. The spinner lists
 * DataSource's possible quantities as "N dezena(s)". The minus and plus buttons keep the typed
 * hunch count between 1 and 50, and a ValueInput supplies the amount. Confirm reports the selected
 * quantity, the parsed hunch count and the value, all read at click time; Cancel only notifies.
 * With simpleLayout the hunch and bet rows are hidden, but confirm still reports their defaults.
 */
package com.lanvitix.keno20;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.ValueInput;

import java.util.ArrayList;
import java.util.Locale;

public class PrizeSelectDialog extends Dialog {

    private EditText etNumHunches;

    private ValueInput valueInput;

    public interface PrizeSelectDialogInterface {
        void onConfirm(PrizeSelectDialog dialog, int prizeType, int numHunches, float value);
        void onCancel(PrizeSelectDialog dialog);
    }

    public PrizeSelectDialog(final Context context, final PrizeSelectDialogInterface listener, boolean simpleLayout) {

        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a window the constructor stops early: no content, no listeners, and etNumHunches
        // and valueInput stay null.
        if (getWindow()==null) return;

        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.keno20_prize_select_dialog);

        final ArrayList<Integer> possibleQuantities = DataSource.getPossibleQuantities();

        String strList[] = new String[possibleQuantities.size()];

        for (int i = 0; i < possibleQuantities.size(); i++) {
            // "s" is added only above one, so 1 gives "1 dezena" and 3 gives "3 dezenas".
            String unit = "dezena" + (possibleQuantities.get(i) > 1 ? "s" : "");
            strList[i] = String.format(Locale.US, "%d " +unit, possibleQuantities.get(i));
        }

        ArrayAdapter<String> adp = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, strList);

        final Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adp);

        findViewById(R.id.button3).setOnClickListener(v -> {
            if (listener != null) listener.onCancel(PrizeSelectDialog.this);
        });

        findViewById(R.id.button4).setOnClickListener(v -> {
            // Reads the spinner position, the hunches and the value at click time. valueInput is
            // assigned further down, but always before any click can happen.
            if (listener != null) listener.onConfirm(PrizeSelectDialog.this,
                    possibleQuantities.get(spinner.getSelectedItemPosition()),
                    parseHunches(),
                    valueInput.getValue());
        });

        etNumHunches = findViewById(R.id.editTextNumber);
        etNumHunches.setText(String.valueOf(1));

        // Hiding these rows does not change what confirm reports: hunches stay at 1 and the value
        // at the ValueInput's initial "1".
        if (simpleLayout) {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener(v -> decHunches());
        findViewById(R.id.button29).setOnClickListener(v -> incHunches());

        // Added inside llBet, so the simpleLayout branch above hides it together with its row.
        valueInput = new ValueInput(context, null, "1", 1, 10000, null);
        ((LinearLayout)findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Increments only below 50, so 7 becomes 8 and 50 stays 50. A typed value above 50 is
     * rewritten unchanged.
     */
    private void incHunches() {
        int hunches = parseHunches();
        if (hunches < 50) hunches++;
        etNumHunches.setText(String.valueOf(hunches));
    }

    /**
     * Empty or non-numeric text counts as 1; typed zero or negative numbers pass through as they
     * are.
     */
    private int parseHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Decrements only above 1, so 1 stays 1.
     */
    private void decHunches() {
        int hunches = parseHunches();
        if (hunches > 1) hunches--;
        etNumHunches.setText(String.valueOf(hunches));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The width is changed after super.onCreate so the dialog spans the parent's width.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 20;

        this.getWindow().setAttributes(lp);
    }
}
