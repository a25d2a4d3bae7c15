/*
 * Shows a title-less dialog where the user picks a prize tier from DataSource.Prizes in a spinner
 * and sets a hunch count with minus and plus buttons. Unless hideBetStuff is set, it also shows a
 * bet value entered through an embedded ValueInput. Confirm parses the count and passes the chosen
 * PrizeInfo, the count and the value to the callback, while cancel only notifies it. The dialog
 * never dismisses itself here, so closing it is up to the callback. onCreate widens the window to
 * the parent's width.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.ValueInput;

import java.util.Locale;

public class PrizeSelectDialog extends Dialog {
    public interface PrizeSelectDialogInterface {
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int quantity, float amount);
        void onCancel(PrizeSelectDialog dialog);
    }

    private EditText etNumHunches;
    private ValueInput valueInput;

    public PrizeSelectDialog(Context context, final PrizeSelectDialogInterface callback, boolean hideBetStuff) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.quina_prize_select_dialog);

        // Spinner labels are built in DataSource.Prizes order, so a spinner position maps straight
        // back to the same index in that list on confirm; e.g. a prize with Quantity 5 is labelled
        // "5 - " followed by the currency text of its Prize.
        String[]prizes=new String[DataSource.Prizes.size()];
        for (int i=0; i<DataSource.Prizes.size(); i++) {
            prizes[i]=String.format(Locale.US, "%d - %s", DataSource.Prizes.get(i).Quantity, Globals.floatToCurrencyString(DataSource.Prizes.get(i).Prize));
        }

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, prizes);
        Spinner mySpinner=(Spinner)findViewById(R.id.spinner);
        mySpinner.setAdapter(adapter);

        findViewById(R.id.button3).setOnClickListener(v -> {
            if (callback!=null)
                callback.onCancel(PrizeSelectDialog.this); });

        // etNumHunches and valueInput are assigned further down, which works because this listener
        // only runs after the constructor has finished.
        findViewById(R.id.button4).setOnClickListener(v -> {
            int hunches;
            try {
                hunches=Integer.parseInt(etNumHunches.getText().toString());
            } catch (NumberFormatException e) {
                // A blank or non-numeric count makes the confirm click do nothing: no callback and
                // no message.
                return;
            }
            if (callback!=null)
                callback.onConfirm(
                        PrizeSelectDialog.this,
                        DataSource.Prizes.get(((Spinner)PrizeSelectDialog.this.findViewById(R.id.spinner)).getSelectedItemPosition()),
                        hunches,
                        valueInput.getValue());
        });

        etNumHunches=(EditText)findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        // Hiding only removes these views from the layout; the hunch field still holds 1 and is
        // still read and passed on confirm.
        if (hideBetStuff) {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener(v -> decHunches());
        findViewById(R.id.button29).setOnClickListener(v -> incHunches());

        valueInput=new ValueInput(context, null, "1", 1, 10000, null);
        ((LinearLayout)findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Falls back to 1 when the field is not an integer, so the step buttons always start from a
     * usable number.
     */
    private int parseHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Steps up by one but stops at 50; a typed value already above 50 is left as it is, e.g. 60
     * stays 60.
     */
    private void incHunches() {
        int n=parseHunches();
        if (n<50)
            n++;
        etNumHunches.setText(String.valueOf(n));
    }

    /**
     * Steps down by one but never below 1; e.g. 2 becomes 1 and 1 stays 1, while a blank field is
     * first read as 1 and so shows 1.
     */
    private void decHunches() {
        int n=parseHunches();
        if (n>1)
            n--;
        etNumHunches.setText(String.valueOf(n));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs when the dialog is first shown, after the constructor has built the content, and
        // only adjusts the window size.
        super.onCreate(savedInstanceState);
        // Get the Window object
        Window window = getWindow();

        // Get the current layout parameters
        WindowManager.LayoutParams params = window.getAttributes();

        // Set the width of the dialog to match its parent (full screen width)
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Set any additional spacing
        params.horizontalMargin=20;

        // Apply the updated layout parameters
        window.setAttributes(params);
    }
}
