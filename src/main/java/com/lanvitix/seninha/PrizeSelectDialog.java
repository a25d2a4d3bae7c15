/*
 * Shows a dialog that lists DataSource.Prizes in a spinner as "quantity - currency" entries, with
 * a hunch counter kept between 1 and 50 by its buttons and a ValueInput for the bet value (1 to
 * 10000, starting at 1). Confirm passes the prize at the spinner position, the parsed hunch count
 * and the value to the listener; cancel only notifies it. In simple mode the quantity and bet
 * sections are hidden, but confirm still reports their current values.
 */
package com.lanvitix.seninha;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.ValueInput;

import java.util.Locale;

public class PrizeSelectDialog extends Dialog {
    private EditText etNumHunches;
    private ValueInput valueInput;

    public PrizeSelectDialog(Context context, final PrizeSelectDialogInterface listener, boolean simple) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.quina_prize_select_dialog);

        String[] strings = new String[DataSource.Prizes.size()];

        for (int c = 0; c < DataSource.Prizes.size(); c++) {
            // For example, a prize with Quantity 5 shows as "5 - " followed by the currency text
            // of its Prize value.
            strings[c] = String.format(Locale.US, "%d - %s", DataSource.Prizes.get(c).Quantity, Globals.floatToCurrencyString(DataSource.Prizes.get(c).Prize));
        }

        ArrayAdapter<String> aa = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, strings);
        Spinner spinner = ((Spinner) findViewById(R.id.spinner));
        spinner.setAdapter(aa);

        findViewById(R.id.button3).setOnClickListener(v -> {if (listener != null) listener.onCancel(PrizeSelectDialog.this);});
        findViewById(R.id.button4).setOnClickListener(v -> {
            // The spinner position indexes DataSource.Prizes directly because the labels were
            // built in the same order.
            if (listener != null)
                listener.onConfirm(PrizeSelectDialog.this,
                        DataSource.Prizes.get(((Spinner)findViewById(R.id.spinner)).getSelectedItemPosition()),
                        getNumHunches(),
                        valueInput.getValue());
        });

        etNumHunches = (EditText) findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        if (simple) {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);

        }

        findViewById(R.id.button28).setOnClickListener(v -> decHunches());
        findViewById(R.id.button29).setOnClickListener(v -> incHunches());

        // The confirm listener reads valueInput only when clicked, after this assignment has run.
        valueInput = new ValueInput(context, null, "1", 1, 10000, null);

        ((LinearLayout)findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Text that is empty or not a number counts as 1.
     */
    private int getNumHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void incHunches() {
        int i = getNumHunches();
        // Stops at 50; a typed value above 50 is kept unchanged.
        if (i < 50) i++;
        etNumHunches.setText(String.valueOf(i));
    }

    private void decHunches() {
        int i = getNumHunches();
        // Stops at 1, so 1 stays 1; a typed 0 is also left unchanged.
        if (i > 1) i--;
        etNumHunches.setText(String.valueOf(i));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretches the dialog to the full parent width once the window exists.
        final WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.horizontalMargin = 20f;
        getWindow().setAttributes(wmlp);
    }

    public interface PrizeSelectDialogInterface {
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int numHunches, float total);

        void onCancel(PrizeSelectDialog dialog);
    }
}
