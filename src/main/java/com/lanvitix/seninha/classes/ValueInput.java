/*
 * Provides a money entry view. The EditText tvVal holds the typed digits as an integer count of
 * minor units, and the TextWatcher divides that by multiplier to show the currency-formatted
 * amount in tvDisplay. While tvVal has focus, the blinker Handler toggles a TextView cursor every
 * 500 ms. OK reads tvDisplay back, enforces the min/max range, then reports through
 * ValueInputInterface; Cancel only notifies. Blinking stops on focus loss and on detach.
 */
package com.lanvitix.seninha.classes;

import android.content.Context;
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
    EditText tvVal;
    TextView tvDisplay;
    TextView cursor;
    float min;
    float max;
    TextView tvTitle;
    Handler blinker;
    ValueInputInterface listener;
    Button btOk;
    Button btCancel;
    /**
     * Typed digits count as hundredths, so "1234" shows 12.34. When the currency code contains
     * "Gs" the divisor becomes 1000.
     */
    int multiplier = 100;
    Context context;
    public ValueInput(final Context pContext, String title, String value, final float minVal, float maxVal, final ValueInputInterface pListener) {
        super(pContext);
        context = pContext;
        // Strips the currency code so the incoming value parses as a plain number.
        value = value.replace(Globals.userInfo.Currency.Code,"");
        inflate(context, R.layout.bet_val_input,this);
        blinker = new Handler(pContext.getMainLooper());
        listener =pListener;
        tvVal = findViewById(R.id.editText1);
        tvDisplay = findViewById(R.id.textView1);
        cursor = findViewById(R.id.textView2);
        tvTitle = findViewById(R.id.textView3);
        tvTitle.setText(title);

        if (Globals.userInfo.Currency.Code.contains("Gs")) {
            multiplier = 1000;
        }
        // Rounds maxVal to two decimals by formatting in Locale.US, grouping commas included, then
        // parsing back with Globals.parseFloat, e.g. 99.999 becomes 100.00.
        max = Globals.parseFloat(String.format(Locale.US,"%,.2f",maxVal));
        min = minVal;
        btOk = findViewById(R.id.button1);
        btOk.setOnClickListener(v->  {
            float ret;
            // The display begins with the currency code, which is cut off by its length before
            // parsing.
            String display = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
            try {
                ret = Globals.parseFloat(display);
                if (ret < min) {
                    // The bound is written to the digits field, then tvDisplay is set explicitly,
                    // so the display shows the bound whatever the watcher made of that text. The
                    // listener is not called; the user must press OK again.
                    tvVal.setText(String.valueOf(Math.round(min*multiplier)));
                    tvDisplay.setText(Globals.floatToCurrencyString(min,false));
                    selectAll();
                    Globals.showMessage(context,"Valor mínimo de " + Globals.floatToCurrencyString(min,false));
                    return;
                }
                if (ret > max) {
                    tvVal.setText(String.valueOf(Math.round(max*multiplier)));
                    tvDisplay.setText(Globals.floatToCurrencyString(max,false));
                    selectAll();
                    Globals.showMessage(context,"Valor máximo de " + Globals.floatToCurrencyString(max,false));
                    return;
                }
            } catch (Exception e) {
                // An unparseable display keeps the input open and shows a validation message
                // instead of calling the listener.
                Globals.showMessage(context, "Digite um valor válido!");
                return;
            }

            if (listener != null)
                listener.onOk(ret);

        });
        btCancel = findViewById(R.id.button2);
        btCancel.setOnClickListener(v-> {
            if (listener != null)
                listener.onCancel();
        });
        tvVal.addTextChangedListener(txtListener);
        tvVal.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);
                // stop blinking but keep the handler so it can restart when focus returns
                blinker.removeCallbacksAndMessages(null);
            } else {
                // Gaining focus requests the soft keyboard after 500 ms and restarts the blink
                // loop.
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);
                doHandler();
            }
        });
        tvDisplay.setOnClickListener(v-> {
            tvVal.requestFocus();
        });
        float val;
        // For guarani and Chilean peso, the value is cut at its first '.', dropping decimals, e.g.
        // "1500.00" becomes 1500. The value must contain a '.'.
        if( Globals.userInfo.Currency.Name.equals(context.getString(R.string.guarani)) ||
                Globals.userInfo.Currency.Name.equals(context.getString(R.string.peso_chileno))){
            String str =  value.substring(0,value.indexOf('.'));
            val = Globals.parseFloat(str);
        }
        else
            val = Globals.parseFloat(value);

        cursor.setVisibility(View.INVISIBLE);
        tvVal.setText(String.valueOf(Math.round(val*multiplier)));
        tvVal.setSelection(tvVal.getText().length());
        // Set after tvVal so the display ends up with the formatted initial value whatever the
        // watcher did with tvVal's text.
        tvDisplay.setText(Globals.floatToCurrencyString(val,false));
        // Selecting all digits lets the first keystroke replace the initial value instead of
        // appending to it.
        selectAll();
        if (tvVal.hasFocus()) {
            tvVal.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
            }, 500);
            doHandler();
        }
        // With no listener the buttons are hidden, leaving a display-only field read through
        // getValue.
        if (pListener == null) {
            btCancel.setVisibility(View.GONE);
            btOk.setVisibility(View.GONE);
        }
        if (title == null) {
            tvTitle.setVisibility(View.GONE);
            findViewById(R.id.textView13).setVisibility(View.GONE);
        }
    }

    TextWatcher txtListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Any edit clears the highlight that selectAll applied.
            tvDisplay.setBackgroundColor(0);
            String text = tvVal.getText().toString();
            if (text.length() == 0) {
                tvDisplay.setText(Globals.floatToCurrencyString(0,false));
                return;
            }
            // drop the last typed digit once the input reaches 9 digits
            if (text.length() >= 9) {
                // The watcher is detached around setText so the trim does not re-enter
                // onTextChanged. Capping at 8 digits also keeps parseInt within int range (at most
                // 99,999,999).
                tvVal.removeTextChangedListener(this);
                tvVal.setText(text.substring(0,text.length()-1));
                tvVal.addTextChangedListener(this);
                tvVal.setSelection(tvVal.getText().length());
                return;
            }
            try {
                // Integer digits divided by multiplier, e.g. "1234" shows 12.34 with 100, or 1.234
                // with 1000.
                float val = (float) Integer.parseInt(text)/multiplier;
                tvDisplay.setText(Globals.floatToCurrencyString(val,false));
            } catch (Exception e) {
                // Text that is not an integer, such as a typed separator, fails parseInt, and its
                // last character is removed.
                tvVal.removeTextChangedListener(this);
                tvVal.setText(text.substring(0,text.length()-1));
                tvVal.addTextChangedListener(this);
                tvVal.setSelection(tvVal.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Reads the text after the currency code as '.'-grouped and ','-decimal, e.g. "1.234,56"
     * becomes 1234.56.
     */
    public float getValue() {
        String val = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
        val = val.replace(".","").replace(',','.');
        return Float.parseFloat(val);
    }

    private void selectAll() {
        tvVal.selectAll();
        // Tints the display with a translucent ARGB colour to show the whole value is selected.
        tvDisplay.setBackgroundColor(0xa096d2cc);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending blink posts and drops the handler, so the self-reposting loop in
        // doHandler stops once the view leaves the window.
        if (blinker != null) {
            try {
                blinker.removeCallbacksAndMessages(null);
                blinker = null;
            } catch (Exception e) {

            }
        }
        super.onDetachedFromWindow();
    }

    public interface ValueInputInterface {
        void onOk(float value);
        void onCancel();
    }

    /**
     * Toggles cursor visibility every 500 ms by reposting itself. The loop runs until
     * removeCallbacksAndMessages is called on blinker.
     */
    private void doHandler() {

        blinker.postDelayed(() -> {
            try {
                if (cursor.getVisibility() == View.VISIBLE)
                    cursor.setVisibility(View.INVISIBLE);
                else
                    cursor.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {

            }
            doHandler();
        }, 500);
    };
}
