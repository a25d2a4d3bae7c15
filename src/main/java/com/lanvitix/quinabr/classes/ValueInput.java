/*
 * Shows an amount-entry panel in which the typed digits are whole minor units and a separate label
 * shows them as currency. The constructor wires everything: the OK handler reads the label back
 * and checks it against min and max, the text watcher keeps the label in step with the digits, and
 * the focus listener starts and stops a blinking fake cursor. The Handler in blinker drives the
 * blink and is shared by the focus listener, doHandler and onDetachedFromWindow. A listener is
 * told of OK and Cancel, and getValue lets a host without a listener read the label.
 */
package com.lanvitix.quinabr.classes;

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

public class ValueInput extends RelativeLayout{
    Context context;
    EditText tvVal;
    TextView tvDisplay;
    TextView cursor, tvTitle;
    ValueInputInterface listener;
    Button btOk, btCancel;
    Handler blinker;
    /**
     * max is rounded to two decimals in the constructor; min is kept as given.
     */
    float max, min;
    /**
     * Number of typed units per currency unit: 100, or 1000 when the currency code contains "Gs".
     */
    int multiplier = 100;

    public interface ValueInputInterface {
        void onOk(float value);
        void onCancel();
    }
    public ValueInput(Context context, String title, String value, float min, float max, ValueInputInterface listener) {
        super(context);
        this.context = context;
        // The currency code is stripped so that only the number is left to parse further down.
        value = value.replace(Globals.userInfo.Currency.Code, "");

        inflate(this.context, R.layout.bet_val_input, this);

        blinker = new Handler(context.getMainLooper());
        this.listener = listener;

        tvVal = (EditText)findViewById(R.id.editText1);
        tvDisplay = (TextView)findViewById(R.id.textView1);
        cursor = (TextView)findViewById(R.id.textView2);
        tvTitle = (TextView)findViewById(R.id.textView3);
        tvTitle.setText(title);

        if (Globals.userInfo.Currency.Code.contains("Gs")) multiplier = 1000;
        // Formatting with two decimals rounds max to cents before it is stored, so it compares
        // like the two-decimal amounts shown in the label.
        this.max =  Globals.parseFloat(String.format(Locale.US, "%,.2f", max));
        this.min = min;

        btOk = (Button) findViewById(R.id.button1);
        btOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float r;
                // The label starts with the currency code, so that many leading characters are cut
                // off before parsing.
                String strVal =
                        tvDisplay.getText()
                                .toString()
                                .substring(Globals.userInfo.Currency.Code.length());
                try {
                    r = Globals.parseFloat(strVal);
                    // An amount out of range is not reported to the listener: the digits and label
                    // are reset to the nearest bound, selected for retyping, and a message names
                    // the limit.
                    if (r < min)  {
                        tvVal.setText(String.valueOf(Math.round(min * multiplier)));
                        tvDisplay.setText(Globals.floatToCurrencyString(min, false));
                        selectAll();
                        Globals.showMessage(context, "Valor mínimo de " + Globals.floatToCurrencyString(min, false));
                        return;
                    }
                    else if (r > ValueInput.this.max)  {
                        tvVal.setText(String.valueOf(Math.round(ValueInput.this.max * multiplier)));
                        tvDisplay.setText(Globals.floatToCurrencyString(ValueInput.this.max, false));
                        selectAll();
                        Globals.showMessage(context, "Valor máximo de " + Globals.floatToCurrencyString(ValueInput.this.max, false));
                        return;
                    }
                } catch (Exception e) {
                    // Any parse failure ends here, so onOk is only reached with a value inside
                    // [min, max].
                    Globals.showMessage(context, "Digite um valor válido!");
                    return;
                }
                if (ValueInput.this.listener != null) {
                    ValueInput.this.listener.onOk(r);
                }
            }
        });
        btCancel = (Button) findViewById(R.id.button2);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ValueInput.this.listener!=null)ValueInput.this.listener.onCancel();
            }
        });

        tvVal.addTextChangedListener(new TextWatcher() {
            // Each edit turns the digit string into an amount, so with multiplier 100 the digits
            // "1250" become 12.5 and the label shows it as currency.
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Clears the highlight set by selectAll once the user types.
                tvDisplay.setBackgroundColor(Color.TRANSPARENT);
                String strVal = tvVal.getText().toString();
                int len = strVal.length();
                if (len == 0) {
                    tvDisplay.setText(Globals.floatToCurrencyString(0f , false));
                } else if (len>=9) {
                    // The watcher is removed around setText because setText would otherwise call
                    // onTextChanged again from inside itself.
                    tvVal.removeTextChangedListener(this);
                    tvVal.setText(strVal.substring(0, len-1));
                    tvVal.addTextChangedListener(this);
                    // Puts the caret back at the end after the text is shortened.
                    tvVal.setSelection(tvVal.getText().length());
                } else {
                    try {
                        float f = (float) Integer.parseInt(strVal) / multiplier;
                        tvDisplay.setText(Globals.floatToCurrencyString(f , false));
                    } catch (Exception e) {
                        tvVal.removeTextChangedListener(this);
                        tvVal.setText(strVal.substring(0, len-1));
                        tvVal.addTextChangedListener(this);
                        tvVal.setSelection(tvVal.getText().length());
                    }
                }
            }
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence str, int start, int count, int after) {}
        });

        tvVal.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    tvVal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                        }
                    },500);
                    // Losing focus stops the blink and drops the Handler; focus coming back
                    // creates a new one before doHandler posts to it.
                    blinker.removeCallbacksAndMessages(null);
                    blinker = null;
                } else {
                    tvVal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                        }
                    },500);
                    if (blinker == null) blinker = new Handler(context.getMainLooper());
                    doHandler();
                }
            }
        });

        // Tapping the label moves focus to the digit field behind it.
        tvDisplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tvVal.requestFocus();
            }
        });

        float value_float;
        // For these two currencies only the text before the first '.' is used, so the start value
        // is a whole number.
        if (Globals.userInfo.Currency.Name.equals(context.getString(R.string.guarani)) || Globals.userInfo.Currency.Name.equals(context.getString(R.string.peso_chileno)))
        {
            value_float = Globals.parseFloat(value.substring(0, value.indexOf('.')));

        }
        else
        {
            value_float = Globals.parseFloat(value);
        }
        cursor.setVisibility(View.INVISIBLE);
        // The start value becomes whole units, so 12.5 with multiplier 100 gives "1250"; setting
        // it also fires the text watcher.
        tvVal.setText(String.valueOf(Math.round(value_float * multiplier)));
        tvVal.setSelection(tvVal.getText().length());
        tvDisplay.setText(Globals.floatToCurrencyString(value_float, false));
        // The starting amount is selected so the first key typed replaces it.
        selectAll();
        if (tvVal.hasFocus()) {
            tvVal.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }
            },500);//show keyboard
            doHandler();
        }

        // With no listener the buttons are hidden and the value can only be read through getValue.
        if(listener==null){
            btCancel.setVisibility(View.GONE);
            btOk.setVisibility(View.GONE);
        }
        if(title == null){
            tvTitle.setVisibility(View.GONE);
            findViewById(R.id.textView13).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the amount from the label, not the digits: the currency code is cut off, '.' grouping
     * is removed and ',' becomes the decimal point, so "1.234,56" gives 1234.56.
     */
    public float getValue() {
       return Float.parseFloat(tvDisplay.getText()
                .toString()
                .substring(Globals.userInfo.Currency.Code.length())
                .replace(".","")
                .replace(',', '.'));
    }

    private void selectAll() {
        tvVal.selectAll();
        // The background tint marks the label as fully selected until the next edit clears it.
        tvDisplay.setBackgroundColor(0xa096d2cc);
    }

    @Override protected void onDetachedFromWindow() {
        // blinker is already null after focus was lost, so the call is wrapped and the failure
        // ignored.
        try {
            blinker.removeCallbacksAndMessages(null);
            blinker = null;
        }catch (Exception ignored){}
        super.onDetachedFromWindow();
    }

    private void doHandler() {
        // Toggles the cursor label every 500 ms and posts itself again, so the blink keeps going
        // until removeCallbacksAndMessages is called on blinker.
        blinker.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cursor.getVisibility() == View.VISIBLE) {
                        cursor.setVisibility(View.INVISIBLE);
                    } else {
                        cursor.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {}
                doHandler();
            }
        }, 500);
    }
}
