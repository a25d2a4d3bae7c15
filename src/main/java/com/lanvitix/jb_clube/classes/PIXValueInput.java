/*
 * Money entry widget. The user types digits into an EditText, and a separate TextView shows them
 * as a currency amount next to a blinking fake cursor view. The raw digits are minor units divided
 * by multiplier. OK parses the shown amount, clamps it to min and max with a message, restores the
 * sign of the initial value and hands the result to the listener. A main-thread Handler drives the
 * cursor blink while the EditText has focus and is released on focus loss or detach.
 */
package com.lanvitix.jb_clube.classes;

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

public class PIXValueInput extends RelativeLayout
{
    Context context;
    EditText tvVal;
    TextView tvDisplay;
    TextView cursor;
    /**
     * Only its sign matters after construction: a negative initial value makes the display show
     * "-" and makes OK and getValue negate the result.
     */
    float initial;
    /**
     * Posts the cursor blinks; it is set to null on focus loss and detach and recreated when focus
     * returns.
     */
    Handler blinker;
    PIXValueInputInterface listener;
    float max;
    float min;
    /**
     * Typed digits per currency unit: with 100, "1250" becomes 12.50; it becomes 1000 when the
     * currency code contains "Gs", so "1250" gives 1.25.
     */
    int multiplier = 100;
    Button btOk;

    public interface PIXValueInputInterface
    {
        void onOk(float value);
    }

    public PIXValueInput(Context context, String title, float initial_, float min, float max, PIXValueInputInterface pixValueInputInterfaceListener)
    {
        super(context);

        this.initial = initial_;

        String strInitial = String.valueOf(this.initial);
        strInitial = strInitial.replace(Globals.userInfo.Currency.Code, "");

        this.context = context;

        View.inflate(this.context, R.layout.pix_bet_val_input, this);

        this.blinker = new Handler(context.getMainLooper());

        this.listener = pixValueInputInterfaceListener;

        this.tvVal = findViewById(R.id.editText1);
        this.tvDisplay = findViewById(R.id.textView1);
        this.cursor = findViewById(R.id.textView2);

        if (Globals.userInfo.Currency.Code.contains("Gs")) this.multiplier = 1000;

        // max is rounded to two decimals through formatting before any comparison; min is used as
        // given.
        this.max = Globals.parseFloat(String.format(Locale.US, "%,.2f", max));
        this.min = min;

        btOk = findViewById(R.id.button1);
        btOk.setOnClickListener(v ->
        {
            // Reads the displayed text, not the raw digits. It strips the minus sign and removes
            // as many leading characters as the currency code has, so the display must start with
            // that code.
            String a = tvDisplay.getText().toString();
            a = a.replace("-", "");
            a = a.substring(Globals.userInfo.Currency.Code.length());
            float val;
            try
            {
                val = Globals.parseFloat(a);
                // An out-of-range value is replaced by the bound in both views and selected so the
                // next keystroke overwrites it; the listener is not called.
                if (val < this.min)
                {
                    this.tvVal.setText(String.valueOf(Math.round(this.min * multiplier)));
                    this.tvDisplay.setText(((this.initial < 0) ? "-" : "") + Globals.floatToCurrencyString(this.min, false));
                    this.selectAll();
                    Globals.showMessage(this.context, "Valor mínimo de " + Globals.floatToCurrencyString(this.min, false));
                    return;
                }
                else if (val > this.max)
                {
                    this.tvVal.setText(String.valueOf(Math.round(this.max * multiplier)));
                    this.tvDisplay.setText(((this.initial < 0) ? "-" : "") + Globals.floatToCurrencyString(this.max, false));
                    this.selectAll();
                    Globals.showMessage(this.context, "Valor máximo de " + Globals.floatToCurrencyString(this.max, false));
                    return;
                }
            }
            catch (Exception e)
            {
                // Any parse failure, including a display shorter than the currency code, shows an
                // error and skips the listener.
                Globals.showMessage(this.context, "Digite um valor válido!");
                return;
            }

            // Entered amounts are always positive; a negative initial value makes the reported
            // value negative, for example an initial value of -5 with 3.00 shown reports -3.
            if (this.initial < 0) val *= -1;

            if (this.listener != null)
            {
                this.listener.onOk(val);
            }
        });
        this.tvVal.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Any edit clears the select-all highlight set by selectAll.
                tvDisplay.setBackgroundColor(Color.TRANSPARENT);
                String s = tvVal.getText().toString();
                // An empty field shows zero instead of leaving the previous amount on screen.
                if (s.length() == 0)
                {

                    tvDisplay.setText(((initial < 0) ? "-" : "") + Globals.floatToCurrencyString(0, false));
                    return;
                }
                else if (s.length() >= 9)
                {
                    // With nine or more digits the last one is dropped, so at most eight remain.
                    // The watcher is detached around setText so the correction does not re-enter
                    // onTextChanged, and the caret then returns to the end.
                    tvVal.removeTextChangedListener(this);
                    tvVal.setText(s.substring(0, s.length() - 1));
                    tvVal.addTextChangedListener(this);
                    tvVal.setSelection(tvVal.getText().length());
                    return;
                }

                try
                {
                    int raw = Integer.parseInt(s);
                    float val = (float) raw / multiplier;
                    tvDisplay.setText(((initial < 0) ? "-" : "") + Globals.floatToCurrencyString(val, false));
                }
                catch (Exception e)
                {
                    // An entry that is not a whole number loses its last character in the same
                    // way.
                    tvVal.removeTextChangedListener(this);
                    tvVal.setText(s.substring(0, s.length() - 1));
                    tvVal.addTextChangedListener(this);
                    tvVal.setSelection(tvVal.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        this.tvVal.setOnFocusChangeListener((view, hasFocus) ->
        {
            // Losing focus stops the blink chain by clearing queued callbacks and dropping the
            // handler.
            if (!hasFocus)
            {
                this.tvVal.postDelayed(() ->
                {
                    InputMethodManager imgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(this.tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);

                this.blinker.removeCallbacksAndMessages(null);
                this.blinker = null;

                return;
            }

            // The keyboard is requested 500 ms later, after focus settles; blinking restarts on a
            // new handler if the old one was released.
            this.tvVal.postDelayed(() ->
            {
                InputMethodManager imgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(this.tvVal, InputMethodManager.SHOW_IMPLICIT);
            }, 500);

            if (this.blinker == null) this.blinker = new Handler(this.context.getMainLooper());
            this.doHandler();
        });
        // Tapping the display moves focus to the EditText, which starts the keyboard and the
        // blink.
        this.tvDisplay.setOnClickListener(v -> this.tvVal.requestFocus());

        float initialVal = Globals.parseFloat(strInitial);

        cursor.setVisibility(INVISIBLE);
        // Seeds the raw digits from the absolute initial value, for example 12.5 becomes "1250"
        // with multiplier 100. This fires the watcher, and the display is then set directly on the
        // next lines.
        this.tvVal.setText(String.valueOf(Math.round(Math.abs(initialVal) * multiplier)));
        this.tvVal.setSelection(this.tvVal.getText().length());
        this.tvDisplay.setText(Globals.floatToCurrencyString(initialVal, false));
        // Everything starts selected so the first digit typed replaces the initial amount.
        selectAll();

        if (this.tvVal.hasFocus())
        {
            this.tvVal.postDelayed(() ->
            {
                InputMethodManager imgr = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(this.tvVal, InputMethodManager.SHOW_IMPLICIT);
            }, 500);


            this.doHandler();
        }
    }

    public float getValue()
    {
        // Unlike the OK path, this uses Float.parseFloat after removing "." group separators and
        // turning "," into the decimal point, so a code followed by "1.234,56" gives 1234.56.
        String a = this.tvDisplay.getText().toString();
        a = a.replace("-", "");
        a = a.substring(Globals.userInfo.Currency.Code.length());
        a = a.replace(".", "");
        a = a.replace(',', '.');

        float val = Float.parseFloat(a);

        if (this.initial < 0)
        {
            val *= -1;
        }

        return val;
    }

    private void selectAll()
    {
        this.tvVal.selectAll();
        this.tvDisplay.setBackgroundColor(0xa096d2cc);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            // Stops the blink chain so no callbacks run on a detached view; when the handler is
            // already null after focus loss, the exception is caught.
            this.blinker.removeCallbacksAndMessages(null);
            this.blinker = null;
        }
        catch (Exception e)
        {
            // blinker may already be released
        }
        super.onDetachedFromWindow();
    }

    // Toggles the fake cursor every 500 ms while the input has focus
    private void doHandler()
    {
        try
        {
            // Each run reschedules itself, so the chain lasts until the handler's callbacks are
            // removed; once blinker is null the post throws and the chain ends.
            this.blinker.postDelayed(() ->
            {
                try
                {
                    if (this.cursor.getVisibility() == VISIBLE)
                    {
                        this.cursor.setVisibility(INVISIBLE);
                    }
                    else
                    {
                        this.cursor.setVisibility(VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }
                doHandler();
            }, 500);
        }
        catch (Exception e)
        {
            // blinker already released
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // The enabled state is forwarded to the OK button and the EditText because setEnabled on a
        // ViewGroup does not propagate to its children.
        this.btOk.setEnabled(enabled);
        this.tvVal.setEnabled(enabled);
    }
}
