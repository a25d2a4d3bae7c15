/*
 * Builds an amount keypad view in which the digits typed into tvVal are read as a whole number of
 * minor units, divided by multiplier and shown formatted in tvDisplay, while the blinker Handler
 * toggles a fake cursor every 500 ms. The OK button reparses the displayed text and clamps
 * out-of-range values back into both fields with a message, otherwise passing the value to the
 * listener; Cancel only notifies it. Values, limits and text all go through Globals' currency code
 * and its parse and format helpers, so Globals.userInfo.Currency must be set before a ValueInput
 * is built.
 */
package com.lanvitix.quininha.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Locale;

public class ValueInput extends RelativeLayout {

    Context context;
    TextView tvDisplay, cursor, tvTitle;
    EditText tvVal;
    Handler blinker;
    /**
     * Limits in currency units, compared against the value parsed from tvDisplay when OK is
     * pressed.
     */
    float max, min;
    ValueInputInterface listener;
    Button btOk, btCancel;
    /**
     * Typed units per currency unit: with 100, typing "1250" shows 12.50; the constructor switches
     * it to 1000, where the same digits show 1.25.
     */
    int multiplier = 100;


    public interface ValueInputInterface {
        void onOk(float val);

        void onCancel();
    }

    /**
     * Assumes tvDisplay starts with the currency code and uses '.' grouping and ',' decimals, e.g.
     * "1.234,56" after the prefix becomes "1234.56"; any other text makes parseFloat throw
     * NumberFormatException.
     */
    public float getValue() {
        String text = tvDisplay.getText().toString();
        text = text.substring(Globals.userInfo.Currency.Code.length());
        text = text.replace(".", "").replace(',', '.');
        return Float.parseFloat(text);
    }

    public ValueInput(Context context, String title, String value, float min, float max, ValueInputInterface listener) {
        super(context);
        this.context = context;
        // Removes the currency code wherever it occurs in value, leaving only the number to parse
        // below.
        String lastValue = value.replace(Globals.userInfo.Currency.Code, "");
        inflate(this.context, R.layout.bet_val_input, this);
        blinker = new Handler(context.getMainLooper());
        this.listener = listener;
        tvVal = findViewById(R.id.editText1);
        tvDisplay = findViewById(R.id.textView1);
        cursor = findViewById(R.id.textView2);
        tvTitle = findViewById(R.id.textView3);

        tvTitle.setText(title);

        if (Globals.userInfo.Currency.Code.contains("Gs"))
            multiplier = 1000;

        // Rounds max to two decimals by formatting it with US grouping, e.g. 1234.567 as
        // "1,234.57", and reading it back through Globals.parseFloat; min is kept exactly as
        // given.
        this.max = Globals.parseFloat(String.format(Locale.US, "%,.2f", max));
        this.min = min;

        float theValue;

        btOk = findViewById(R.id.button1);
        btOk.setOnClickListener(view -> {
            // Reads what follows the currency code prefix; a parse failure is caught below and
            // reported as an invalid value.
            String newText = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
            float finalValue;
            try {
                finalValue = Globals.parseFloat(newText);

                // Out of range: the raw digits are reset to the limit times multiplier and the
                // limit is shown, and the method returns without calling the listener. selectAll
                // comes after setText because the text watcher clears the highlight, so the next
                // keystroke replaces the value.
                if (finalValue < ValueInput.this.min) {
                    tvVal.setText(String.valueOf(Math.round(ValueInput.this.min * multiplier)));
                    tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.min, false));
                    selectAll();
                    Globals.showMessage(ValueInput.this.context, "Valor mínimo de " + Globals.floatToCurrencyString(ValueInput.this.min, false));
                    return;
                }

                if (finalValue > ValueInput.this.max) {
                    tvVal.setText(String.valueOf(Math.round(ValueInput.this.max * multiplier)));
                    tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.max, false));
                    selectAll();
                    Globals.showMessage(ValueInput.this.context, "Valor máximo de " + Globals.floatToCurrencyString(ValueInput.this.max, false));
                    return;
                }

            } catch (Exception ex) {
                Globals.showMessage(ValueInput.this.context, "Digite um valor válido!");
                return;
            }

            // When listener is null the buttons are hidden by the constructor, so this check only
            // guards later changes.
            if (ValueInput.this.listener != null)
                ValueInput.this.listener.onOk(finalValue);
        });

        btCancel = findViewById(R.id.button2);
        btCancel.setOnClickListener(view -> {
            if (ValueInput.this.listener != null)
                ValueInput.this.listener.onCancel();
        });

        tvVal.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit ends the "all selected" look that selectAll set.
                ValueInput.this.tvDisplay.setBackgroundColor(Color.TRANSPARENT);
                String input = ValueInput.this.tvVal.getText().toString();

                if(input.length() == 0) {
                    ValueInput.this.tvDisplay.setText(Globals.floatToCurrencyString(0, false));
                    return;
                }

                // The input is capped at 8 digits by dropping the last character, which keeps
                // Integer.parseInt in range. The watcher is detached during setText so this call
                // does not re-enter itself, and the caret goes back to the end.
                if(input.length()>=9){
                    tvVal.removeTextChangedListener(this);
                    ValueInput.this.tvVal.setText(input.substring(0, input.length()-1));
                    tvVal.addTextChangedListener(this);
                    ValueInput.this.tvVal.setSelection(ValueInput.this.tvVal.getText().length());
                    return;
                }

                try {
                    float amount = (float)Integer.parseInt(input) / ValueInput.this.multiplier;
                    ValueInput.this.tvDisplay.setText(Globals.floatToCurrencyString(amount, false));
                } catch (Exception ex){
                    tvVal.removeTextChangedListener(this);
                    ValueInput.this.tvVal.setText(input.substring(0, input.length()-1));
                    tvVal.addTextChangedListener(this);
                    ValueInput.this.tvVal.setSelection(ValueInput.this.tvVal.getText().length());
                }
            }
        });

        // Losing focus stops the blinking and drops the Handler; gaining focus must rebuild it
        // first, because doHandler posts through the blinker field. Both branches ask for the soft
        // keyboard after 500 ms.
        tvVal.setOnFocusChangeListener((view, b) -> {
            if(!b){
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) ValueInput.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ValueInput.this.tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);

                ValueInput.this.blinker.removeCallbacksAndMessages(null);
                ValueInput.this.blinker = null;
            } else {
                if (ValueInput.this.blinker == null)
                    ValueInput.this.blinker = new Handler(ValueInput.this.context.getMainLooper());
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) ValueInput.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ValueInput.this.tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);
                ValueInput.this.doHandler();
            }
        });

        // Tapping the formatted amount sends focus to tvVal, which starts the blinking through the
        // focus listener.
        tvDisplay.setOnClickListener(view -> ValueInput.this.tvVal.requestFocus());

        // For these two currency names the part from the first '.' on is cut before parsing, so
        // "5000.00" is read as 5000; the text must contain a '.' here.
        if (Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.guarani)) ||
                Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.peso_chileno))) {
            theValue = Globals.parseFloat(lastValue.substring(0, lastValue.indexOf('.')));
        } else {
            theValue = Globals.parseFloat(lastValue);
        }

        // Initial state: for 12.5 with multiplier 100 the raw field holds "1250" with the caret at
        // its end, the display shows the formatted value, and all of it is selected so the first
        // keystroke replaces it.
        cursor.setVisibility(INVISIBLE);
        tvVal.setText(String.valueOf(Math.round(theValue * multiplier)));
        tvVal.setSelection(tvVal.getText().length());
        tvDisplay.setText(Globals.floatToCurrencyString(theValue, false));
        selectAll();

        // Blinking and the keyboard start here only if tvVal already has focus; otherwise the
        // focus listener starts them.
        if(tvVal.hasFocus()) {
            tvVal.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) ValueInput.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ValueInput.this.tvVal, InputMethodManager.SHOW_IMPLICIT);
            }, 500);
            doHandler();
        }

        // Without a listener neither button is shown, so no value can be confirmed or cancelled.
        if (listener == null) {
            btCancel.setVisibility(GONE);
            btOk.setVisibility(GONE);
        }

        // A null title hides both the title text and the textView13 view.
        if (title == null) {
            tvTitle.setVisibility(GONE);
            findViewById(R.id.textView13).setVisibility(GONE);
        }
    }

    /**
     * Highlights tvDisplay to show that the typed digits are selected; the next text change resets
     * it to transparent.
     */
    private void selectAll() {
        tvVal.selectAll();
        tvDisplay.setBackgroundColor(0xa096d2cc);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            blinker.removeCallbacksAndMessages(null);
            blinker = null;
        } catch (Exception ex) {

        }
        super.onDetachedFromWindow();
    }

    /**
     * Toggles the cursor and reposts itself every 500 ms without end, until
     * removeCallbacksAndMessages(null) drops the pending post; blinker must be non-null when this
     * is called.
     */
    private void doHandler() {
        blinker.postDelayed(() -> {
            try {
                if(cursor.getVisibility() == VISIBLE)
                    cursor.setVisibility(INVISIBLE);
                else
                    cursor.setVisibility(VISIBLE);
            } catch (Exception ex) {

            }
            doHandler();
        }, 500);
    }
}
