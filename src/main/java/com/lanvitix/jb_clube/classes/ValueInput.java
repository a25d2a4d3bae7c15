/*
 * Layout for entering a money amount: the user types digits into an EditText, and a separate
 * TextView shows them formatted as currency with a blinking fake cursor beside it. The digits are
 * minor units, and their value is the integer divided by multiplier. OK checks the displayed
 * amount against min and max, restores the sign of the initial value, and reports through
 * ValueInputInterface; Cancel only reports onCancel. It reads Globals.userInfo.Currency
 * throughout, so a user must be loaded before construction.
 */
package com.lanvitix.jb_clube.classes;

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

public class ValueInput extends RelativeLayout {

  private float initial;
  private float max;
  private float min;
  EditText tvVal;
  TextView tvDisplay, cursor, tvTitle, tvOriginal;
  Button btOk, btCancel;
  Context context;
  ValueInputInterface listener;
  Handler blinker;
  /**
   * Minor units per whole unit. With 100, typing "1234" means 12.34; it becomes 1000 for
   * currencies whose code contains "Gs".
   */
  int multiplier = 100;

  public ValueInput(Context context, String title, float val, float min, float max, ValueInputInterface listener) {
    super(context);
    this.context = context;
    this.initial = val;
    String initialPrepared = String.valueOf(val) .replace(Globals.userInfo.Currency.Code, "");
    inflate(this.context, R.layout.bet_val_input, this);
    blinker = new Handler(context.getMainLooper());
    this.listener = listener;
    tvVal = this.findViewById(R.id.editText1);
    this.tvDisplay = findViewById(R.id.textView1);
    cursor = findViewById(R.id.textView2);
    tvTitle = findViewById(R.id.textView3);
    tvOriginal = findViewById(R.id.textView13);
    tvTitle.setText(title);
    tvOriginal.setText("Valor total: " + val);
    if (Globals.userInfo.Currency.Code.contains("Gs"))
      multiplier = 1000;
    this.max = Globals.parseFloat(String.format(Locale.US, "%,.2f", max));
    this.min = min;
    this.btOk = findViewById(R.id.button1);
    this.btOk.setOnClickListener(v -> {
        // Reads back the displayed text, drops any minus sign, and cuts off as many leading
        // characters as the currency code has before parsing. A value out of range is clamped into
        // both fields and selected, a message is shown, and the panel stays open. For example,
        // with min 1 and 0.5 entered, the field becomes "100".
        final String txt = tvDisplay.getText().toString().replace("-", "");
        String num = txt.substring(Globals.userInfo.Currency.Code.length());
        float parsed;
        try {
          parsed = Globals.parseFloat(num);
          if (parsed < this.min) {
            tvVal.setText(String.valueOf(Math.round(this.min * multiplier)));
            tvDisplay.setText((initial < 0.0f ? "-" : "") + Globals.floatToCurrencyString(this.min, false));
            selectAll();
            Globals.showMessage(this.context, "Valor mínimo de " + Globals.floatToCurrencyString(this.min, false));
            return;
          } else if (parsed > this.max) {
            tvVal.setText(String.valueOf(Math.round(this.max * multiplier)));
            tvDisplay.setText((initial < 0.0f ? "-" : "") + Globals.floatToCurrencyString(this.max, false));
            selectAll();
            Globals.showMessage(this.context, "Valor máximo de " + Globals.floatToCurrencyString(this.max, false));
            return;
          }
        } catch (Exception ignored) {
          Globals.showMessage(this.context, "Digite um valor válido!");
          return;
        }
        // The sign comes from the initial value, not from the input, so for an initial -5.0
        // entering 3.00 reports -3.0.
        float result = parsed;
        if (initial < 0)
          result *= -1;
        if (listener != null)
          listener.onOk(result);
      }
    );
    this.btCancel = findViewById(R.id.button2);
    this.btCancel.setOnClickListener(v -> {
      if (listener != null)
        listener.onCancel();
    });
    tvVal.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Rewrites the display on each edit. An empty field shows zero, and a ninth character or a
      // non-numeric one is removed again. The watcher is detached during its own setText so that
      // the rewrite does not re-enter this method.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        tvDisplay.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        final String txt = tvVal.getText().toString();
        if (txt.length() == 0) {
          tvDisplay.setText((initial < 0.0f ? "-" : "") + Globals.floatToCurrencyString(0.0f, false));
          return;
        }
        // Caps the field at 8 digits, for example "123456789" becomes "12345678", which keeps
        // parseInt within int range and, with multiplier 100, the value at or below 999999.99.
        if (tvVal.getText().toString().length() >= 9) {
          tvVal.removeTextChangedListener(this);
          tvVal.setText(txt.substring(0, txt.length() - 1));
          tvVal.addTextChangedListener(this);
          tvVal.setSelection(tvVal.getText().length());
          return;
        }
        try {
          // Integer division by multiplier after the float cast: "1250" with 100 gives 12.5.
          float value = (float) Integer.parseInt(txt) / multiplier;
          tvDisplay.setText((initial < 0.0f ? "-" : "") + Globals.floatToCurrencyString(value, false));
        } catch (Exception er) {
          tvVal.removeTextChangedListener(this);
          tvVal.setText(txt.substring(0, txt.length() - 1));
          tvVal.addTextChangedListener(this);
          tvVal.setSelection(tvVal.getText().length());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // Both branches ask for the soft keyboard after 500 ms. Losing focus stops the blink loop and
    // drops the handler, and gaining focus recreates it if needed and restarts the loop.
    tvVal.setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        tvVal.postDelayed(
          () -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT),
          500
        );
        blinker.removeCallbacksAndMessages(null);
        blinker = null;
      } else {
        tvVal.postDelayed(
          () -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT),
          500
        );
        if (blinker == null)
          blinker = new Handler(context.getMainLooper());
        doHandler();
      }
    });
    // Tapping the formatted display moves focus to the EditText, which receives the actual typing.
    tvDisplay.setOnClickListener(v -> this.tvVal.requestFocus());
    float dIni = Globals.parseFloat(initialPrepared);
    cursor.setVisibility(INVISIBLE);
    // The field holds the absolute value in minor units, so an initial -12.5 with multiplier 100
    // becomes "1250"; the sign lives only in initial.
    tvVal.setText(String.valueOf(Math.round(Math.abs(dIni) * multiplier)));
    tvVal.setSelection(tvVal.getText().length());
    tvDisplay.setText(Globals.floatToCurrencyString(dIni, false));
    selectAll();
    if (tvVal.hasFocus()) {
      tvVal.postDelayed(
        () -> ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT),
        500
      );
      doHandler();
    }
  }

  /**
   * Drops the first character of the display, removes '.' grouping and turns ',' into the decimal
   * point. For example, "$1.234,56" gives 1234.56, and the sign of initial is then applied.
   */
  public float getValue() {
    final String txt = tvDisplay.getText().toString().substring(1);
    final float result = Float.parseFloat(txt.replace(".", "").replace(',', '.'));
    return initial < 0 ? result * -1 : result;
  }

  /**
   * Tints the display so it mirrors the EditText selection; the next edit resets the tint to
   * transparent in onTextChanged.
   */
  private void selectAll() {
    tvVal.selectAll();
    tvDisplay.setBackgroundColor(0xa096d2cc);
  }

  /**
   * Ends the blink loop when the view leaves the window. The try covers the case where focus loss
   * has already set blinker to null.
   */
  @Override
  protected void onDetachedFromWindow() {
    try {
      blinker.removeCallbacksAndMessages(null);
      blinker = null;
    } catch(Exception ignored){}
    super.onDetachedFromWindow();
  }

  public interface ValueInputInterface {
    void onOk(float value);
    void onCancel();
  }

  /**
   * Toggles the cursor's visibility every 500 ms and reschedules itself, so the loop runs until
   * the handler's callbacks are removed.
   */
  private void doHandler() {
    blinker.postDelayed(() -> {
      try {
        if (cursor.getVisibility() == View.VISIBLE)
          cursor.setVisibility(View.INVISIBLE);
        else
          cursor.setVisibility(View.VISIBLE);
      } catch (Exception ignore) {}
      doHandler();
    }, 500);
  }

}
