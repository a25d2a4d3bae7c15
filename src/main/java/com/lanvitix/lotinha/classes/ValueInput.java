/*
 * Builds an on-screen currency entry. A hidden EditText holds only digits, read as the amount
 * times multiplier. Every text change reformats those digits into the visible display, so typing
 * 1, 2, 5 with multiplier 100 gives 1.25. A 500 ms Handler loop blinks a fake cursor while the
 * field has focus, and stops on focus loss or detach. OK checks the displayed amount against min
 * and max before it calls the listener; Cancel only notifies it.
 */
package com.lanvitix.lotinha.classes;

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

public class ValueInput extends RelativeLayout
{
	Context context;
	EditText tvVal;
	TextView tvDisplay, cursor, tvTitle;
	/**
	 * Drives the cursor blink; it is nulled on detach so that doHandler stops rescheduling.
	 */
	Handler blinker;
	Button btOk, btCancel;
	ValueInputInterface listener;
	/**
	 * Both bounds are checked only when OK is pressed, never while typing.
	 */
	float max, min;
	//Para suportar valores tipo 1,01, úsar 100. Para valores 1000,00, usar 1000 e assim vai
	int multiplier = 100;

	public ValueInput(Context context, String title, String value, float minV, float maxV, ValueInputInterface listener)
	{
		super(context);
		this.context = context;
		// Cuts the currency code from the incoming text so that it can be parsed as a plain number
		// below.
		value = value.replace(Globals.userInfo.Currency.Code, "");

		View.inflate(this.context, R.layout.bet_val_input, this);
		// Bound to the main looper so that the blink callbacks can touch the cursor view.
		blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);
		tvTitle.setText(title);
		//Para suportar valores tipo 1,01, úsar 100. Para valores 1000,00, usar 1000 e assim vai
		if (Globals.userInfo.Currency.Code.contains("Gs"))
			multiplier = 1000;

		// Max goes through a two-decimal format before it is parsed back, so it is compared at
		// two-decimal precision.
		max = Globals.parseFloat(String.format(Locale.US, "%,.2f", maxV));
		min = minV;

		btOk = findViewById(R.id.button1);
		btOk.setOnClickListener((v) ->
		{
			// Validates the formatted display text rather than the raw digits; the prefix is cut
			// by the code's length, so the display must start with that code.
			String s = tvDisplay.getText().toString();
			s = s.substring(Globals.userInfo.Currency.Code.length());

			float val;
			try
			{
				val = Globals.parseFloat(s);

				// When out of range, the digits and display are reset to the bound that was broken
				// and selected so the next keystroke replaces them, and the listener is not
				// called; for example, min 2.00 with multiplier 100 writes "200".
				if (val < min)
				{
					tvVal.setText(String.valueOf(Math.round(min * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(min, false));
					selectAll();
					Globals.showMessage(this.context, "Valor mínimo de " + Globals.floatToCurrencyString(min, false));
					return;
				}
				else if (val > max)
				{
					tvVal.setText(String.valueOf(Math.round(max * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(max, false));
					selectAll();
					Globals.showMessage(this.context, "Valor máximo de " + Globals.floatToCurrencyString(max, false));
					return;
				}

			} catch (Exception ignore)
			{
				// A display text that fails to parse also keeps the listener from being called.
				Globals.showMessage(this.context, "Digite um valor válido!");
				return;
			}

			// Reached only for a value within [min, max].
			if (this.listener != null)
			{
				this.listener.onOk(val);
			}
		});

		btCancel = findViewById(R.id.button2);
		btCancel.setOnClickListener((v) ->
		{
			if (this.listener != null)
			{
				this.listener.onCancel();
			}
		});

		tvVal.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Clears the highlight set by selectAll as soon as the user edits.
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String val = tvVal.getText().toString();
				// Empty digits show zero instead of making parseInt fail.
				if (val.length() == 0)
				{
					tvDisplay.setText(Globals.floatToCurrencyString(0, false));
					return;
				}

				//Limite de dígitos
				if (val.length() >= 9)
				{
					//Remover último caracter
					tvVal.removeTextChangedListener(this);
					// A ninth digit is dropped, so input is capped at eight digits. The watcher is
					// detached around setText so that this edit does not re-enter onTextChanged,
					// and the caret is moved back to the end.
					tvVal.setText(val.substring(0, val.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					return;
				}
				// The digits are scaled down by multiplier: "12345" gives 123.45 with 100 and
				// 12.345 with 1000. A non-numeric string makes parseInt throw, and its last
				// character is dropped the same way.
				try
				{
					//Converte os dígitos digitados em valor
					float f = ((float) Integer.parseInt(val)) / multiplier;
					tvDisplay.setText(Globals.floatToCurrencyString(f, false));
				} catch (Exception ignore)
				{
					//Remover último caracter
					tvVal.removeTextChangedListener(this);
					tvVal.setText(val.substring(0, val.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		tvVal.setOnFocusChangeListener((v, hasFocus) ->
		{
			if (!hasFocus)
			{
				tvVal.postDelayed(() ->
				{
					((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				}, 500);
				// Stops the blink loop, and the cursor keeps whatever visibility it last had.
				blinker.removeCallbacksAndMessages(null);
			}
			else
			{
				tvVal.postDelayed(() ->
				{
					((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				}, 500);
				// Restarts the blink loop that the focus-loss branch cleared.
				doHandler();
			}
		});

		// Tapping the display focuses the hidden field, which fires the focus listener above.
		tvDisplay.setOnClickListener((v) ->
		{
			tvVal.requestFocus();
		});

		float f;
		// For these two currencies the incoming value is cut at its first '.', which drops the
		// decimals; for example, "5000.00" becomes 5000.
		if (Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.guarani))
				|| Globals.userInfo.Currency.Name.equals(this.context.getString(R.string.peso_chileno)))
			f = Globals.parseFloat(value.substring(0, value.indexOf('.')));
		else f = Globals.parseFloat(value);

		// The cursor starts hidden; doHandler only toggles it.
		cursor.setVisibility(INVISIBLE);
		// Seeds the digits from the initial value, so 12.5 with multiplier 100 becomes "1250".
		// This setText also fires the watcher, which formats the display.
		tvVal.setText(String.valueOf(Math.round(f * multiplier)));
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(f, false));
		selectAll();

		// Starts the blink and the keyboard directly when the field already has focus at this
		// point.
		if (tvVal.hasFocus())
		{
			tvVal.postDelayed(() ->
			{
				((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
			}, 500);
			doHandler();
		}

		// Without a listener, OK and Cancel would have nothing to notify, so both are hidden;
		// getValue still reads the amount.
		if (listener == null)
		{
			btOk.setVisibility(GONE);
			btCancel.setVisibility(GONE);
		}
		if (title == null)
		{
			tvTitle.setVisibility(GONE);
			findViewById(R.id.textView13).setVisibility(GONE);
		}
	}

	public float getValue()
	{
		// Parses the display text: it cuts the currency code, drops '.', and turns ',' into the
		// decimal point, so "1.234,56" becomes 1234.56. Unlike OK, it applies no min/max check,
		// and a NumberFormatException can escape.
		String s = tvDisplay.getText().toString();
		s = s.substring(Globals.userInfo.Currency.Code.length());
		s = s.replace(".", "").replace(',', '.');
		return Float.parseFloat(s);
	}

	private void selectAll()
	{
		tvVal.selectAll();
		// The highlight marks the whole amount as selected; onTextChanged clears it.
		tvDisplay.setBackgroundColor(0xa096d2cc);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		try
		{
			// Removes queued blinks and nulls the handler, so any later doHandler call returns at
			// once.
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		} catch (Exception ignore)
		{
		}
		super.onDetachedFromWindow();
	}

	private void doHandler()
	{
		if (blinker == null)
			return;

		// Toggles the cursor every 500 ms and reschedules itself, so the loop runs until the
		// handler's callbacks are removed.
		blinker.postDelayed(() ->
		{
			try
			{
				if (cursor.getVisibility() == VISIBLE)
					cursor.setVisibility(INVISIBLE);
				else cursor.setVisibility(VISIBLE);
			} catch (Exception ignore)
			{
			}
			doHandler();
		}, 500);
	}

	/**
	 * onOk receives only values that passed the min/max check; onCancel carries no value.
	 */
	public interface ValueInputInterface
	{
		void onOk(float val);

		void onCancel();
	}
}
