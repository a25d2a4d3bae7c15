/*
 * Shows a dialog for choosing a prize from DataSource.Prizes in a spinner, a hunch count with plus
 * and minus buttons, and a bet value. Confirm passes all three to the listener's onConfirm, and
 * cancel calls onCancel. The dialog never dismisses itself, so closing it is up to the listener.
 * When fixedRaffle is set, the count and value rows are hidden, but onConfirm still reports their
 * current values, and the count starts at 1.
 */
package com.lanvitix.quininha;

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

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.ValueInput;

import java.util.Locale;

public class PrizeSelectDialog extends Dialog {

    private EditText etNumHunches;
    private ValueInput valueInput;

    public interface PrizeSelectDialogInterface {
        void onCancel(PrizeSelectDialog current);
        void onConfirm(PrizeSelectDialog current, PrizeInfo selectedPrize, int numHunches, float value);
    }

    public PrizeSelectDialog(Context context, final PrizeSelectDialogInterface listener, boolean fixedRaffle) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.quina_prize_select_dialog);

        // Labels are built in the same order as DataSource.Prizes, so the spinner position read on
        // confirm indexes straight back into that list. A prize with Quantity 5 reads "5 - "
        // followed by its currency text.
        String[] strings = new String[DataSource.Prizes.size()];
        for (int i = 0; i < DataSource.Prizes.size(); i++){
            strings[i] = String.format(Locale.US, "%d - %s", DataSource.Prizes.get(i).Quantity, Globals.floatToCurrencyString(DataSource.Prizes.get(i).Prize));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, strings);
        ((Spinner) this.findViewById(R.id.spinner)).setAdapter(adapter);

        this.findViewById(R.id.button3).setOnClickListener(v -> {
            if (listener != null) listener.onCancel(PrizeSelectDialog.this);
        });

        // valueInput is read from the field at click time, so creating it further down the
        // constructor is enough.
        this.findViewById(R.id.button4).setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(
                PrizeSelectDialog.this,
                DataSource.Prizes.get(((Spinner) PrizeSelectDialog.this.findViewById(R.id.spinner)).getSelectedItemPosition()),
                parseHunches(),
                valueInput.getValue());
        });

        etNumHunches = findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        if (fixedRaffle) {
            this.findViewById(R.id.textView35).setVisibility(View.GONE);
            this.findViewById(R.id.llQtty).setVisibility(View.GONE);
            this.findViewById(R.id.llBet).setVisibility(View.GONE);
            this.findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener(v -> {
            decHunches();
        });

        findViewById(R.id.button29).setOnClickListener(v -> {
            incHunches();
        });

        // Added inside llBet, so hiding llBet for a fixed raffle hides this input too.
        valueInput = new ValueInput(context, null, "1", 1.0f, 10000.0f, null);
        ((LinearLayout) findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Steps up by one but stops at 50. A typed value already above 50 is written back unchanged,
     * so 80 stays 80.
     */
    private void incHunches() {
        int qtty = parseHunches();
        if (qtty < 50) {
            qtty++;
        }
        etNumHunches.setText(String.valueOf(qtty));
    }

    /**
     * Steps down by one but never below 1, so 1 stays 1.
     */
    private void decHunches() {
        int qtty = parseHunches();
        if (qtty > 1) {
            qtty--;
        }
        etNumHunches.setText(String.valueOf(qtty));
    }

    /**
     * Empty or non-numeric text counts as 1, so confirm and the buttons always get a number. The
     * text itself is not rewritten here.
     */
    private int parseHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Widens the dialog to the full width once its window exists.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams LayoutParams = getWindow().getAttributes();
        LayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        LayoutParams.horizontalMargin = 20;
        getWindow().setAttributes(LayoutParams);
    }
}
