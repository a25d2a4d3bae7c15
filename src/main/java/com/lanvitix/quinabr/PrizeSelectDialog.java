/*
 * Shows a borderless dialog that collects a number of hunches and a bet value, and hands both to a
 * listener when the user confirms. The hunch count lives as text in an EditText and is read back
 * through parseHunches, so the +/- buttons and the confirm button all see the same clamped or
 * defaulted value. The bet value comes from a ValueInput added into the bet row at the end of the
 * constructor. The prize argument given to onConfirm is always null in this class.
 */
package com.lanvitix.quinabr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvitix.jb_clube.R;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.ValueInput;

public class PrizeSelectDialog extends Dialog {

    private ValueInput valueInput;
    private EditText etNumHunches;

    /**
     * Neither callback closes the dialog here; each receives the dialog so the caller can dismiss
     * it.
     */
    public interface PrizeSelectDialogInterface {
        void onCancel(PrizeSelectDialog dialog);
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int n_hunches, float bet);
    }

    public PrizeSelectDialog(Context context, PrizeSelectDialogInterface listener, boolean bSelectMode) {
        super(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.quinabr_prize_select_dialog);
        findViewById(R.id.button3).setOnClickListener(v -> {
            if(listener != null) listener.onCancel(this);
        });
        findViewById(R.id.button4).setOnClickListener(v -> {
            // The count goes through parseHunches, so text typed by hand that is not a number is
            // reported as 1.
            if(listener != null)
                listener.onConfirm(
                    this,
                    null,
                    parseHunches(),
                    valueInput.getValue()
                );
        });

        etNumHunches = (EditText)findViewById(R.id.editTextNumber);
        // Starts at 1, the lowest value decHunches allows.
        etNumHunches.setText("1");

        // Select mode hides the count and bet rows, but confirm still reads them, so it reports
        // the defaults unless they were changed before hiding.
        if(bSelectMode){
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }
        findViewById(R.id.button28).setOnClickListener(v -> {
            decHunches();
        });
        findViewById(R.id.button29).setOnClickListener(v -> {
            incHunches();
        });

        // Added to llBet, the row hidden in select mode, so in that mode the input is created but
        // never visible.
        valueInput = new ValueInput(context, null, "1", 1f, 10000f, null);
        LinearLayout llBet = (LinearLayout)findViewById(R.id.llBet);
        llBet.addView(valueInput);
    }

    /**
     * Falls back to 1 for empty or non-numeric text, but does not clamp, so a typed "80" comes
     * back as 80.
     */
    private int parseHunches(){
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void incHunches(){
        int n_hunches = parseHunches();
        // Caps at 50: 49 becomes 50 and 50 stays 50. Unparsable text counts as 1, so "abc" becomes
        // "2".
        if(n_hunches<50) n_hunches += 1;
        etNumHunches.setText(String.valueOf(n_hunches));
    }

    private void decHunches(){
        int n_hunches = parseHunches();
        // Floor of 1: 2 becomes 1 and 1 stays 1. Writing the result back also replaces any
        // unparsable text with a clean number.
        if(n_hunches>1) n_hunches -= 1;
        etNumHunches.setText(String.valueOf(n_hunches));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once the window exists, after the constructor, and stretches the dialog to the full
        // screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 20;
        getWindow().setAttributes(params);

    }
}
