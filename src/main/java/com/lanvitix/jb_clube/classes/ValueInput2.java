/*
 * A money-entry panel in which typed digits in tvVal are read as a whole number of minor units,
 * divided by multiplier and shown formatted in tvDisplay. OK parses the display text back, rejects
 * values outside min/max by resetting the field and showing a message, applies the sign chosen
 * with the pay/receive radio buttons, and passes the result to the listener. A main-looper Handler
 * blinks the cursor TextView every 500 ms; it starts in the constructor and on focus gain, and
 * stops on focus loss and on detach. The soft keyboard is requested after 500 ms delays.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Locale;

public class ValueInput2 extends RelativeLayout{
	Context context;
	ValueInputInterface listener;
	EditText tvVal;
	float initial;

	TextView tvDisplay, tvTitle, cursor, tvOriginal;
	Button btOk, btCancel;
	/**
	 * Scale between typed digits and value: with 100, typing "1234" shows 1234/100 = 12.34. The
	 * constructor may switch it to 1000.
	 */
	int multiplier = 100;
	float max, min;
	Handler blinker;
	RadioButton rbReceive, rbPay;
	public ValueInput2(final Context context, String title, float _initial, float _min, float _max, final ValueInputInterface listener) {
		super(context);
		this.context = context;
		initial = _initial;
		// Absolute value of the initial amount as text, with the currency code removed; it is
		// parsed again further down to fill the field.
		String _val = String.valueOf(Math.abs(_initial)).replace(Globals.userInfo.Currency.Code, "");
		inflate(this.context, R.layout.bet_val_input2, this);

		blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		tvVal = (EditText)findViewById(R.id.editText1);
		tvDisplay = (TextView)findViewById(R.id.textView1);
		cursor = (TextView)findViewById(R.id.textView2);
		tvTitle = (TextView)findViewById(R.id.textView3);
		tvOriginal = (TextView)findViewById(R.id.textView13);
		rbReceive = (RadioButton) findViewById(R.id.radioButton);
		rbPay = (RadioButton) findViewById(R.id.radioButton3);
		tvTitle.setText(title);

		tvOriginal.setText(Html.fromHtml("Valor total" + ": " + Globals.floatToCurrencyString(_initial,true)));

		if(Globals.userInfo.Currency.Code.contains(""))
			multiplier = 1000;
		max = Globals.parseFloat(String.format(Locale.US,"",_max));
		min = _min;

		btOk = (Button)findViewById(R.id.button1);
		btOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the minus sign and then as many leading characters as the currency code
				// has, so the display is expected to start with that code. A parse failure falls
				// into the catch below.
				String n = tvDisplay.getText().toString().replace("-", "").substring(Globals.userInfo.Currency.Code.length());
				float f;
				try{
					f = Globals.parseFloat(n);

					// Below the minimum, the field is reset to the minimum in digit form (min 5
					// with multiplier 100 gives "500") and selected, and the listener is not
					// called.
					if(f<min){
						tvVal.setText(String.valueOf(Math.round(min*multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(min,false));
						selectAll();
						Globals.showMessage(context, "Valor mínimo de " + Globals.floatToCurrencyString(min,false));
						return;
					}

					if(f>max){
						tvVal.setText(String.valueOf(Math.round(max*multiplier)));
						tvDisplay.setText(Globals.floatToCurrencyString(max,false));
						selectAll();
						Globals.showMessage(context, "Valor máximo de " + Globals.floatToCurrencyString(max,false));
						return;
					}
				}catch(Exception ex){
					Globals.showMessage(context, "Digite um valor válido!");
					return;}
				// The sign comes only from the pay radio button, not from the initial value.
				if(rbPay.isChecked())
					f *= -1;
				if(listener!=null) listener.onOk(f);

			}
		});

		btCancel = (Button)findViewById(R.id.button2);
		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null) listener.onCancel();
			}
		});
		tvVal.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit disables OK until the text parses to a nonzero value below.
				btOk.setEnabled(false);
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String val = tvVal.getText().toString();

				if(val.length()==0){
					tvDisplay.setText(Globals.floatToCurrencyString(0,false));
					return;
				}

				// At 9 or more characters the last one is dropped, which keeps the digits within
				// int range for Integer.parseInt. The watcher is detached while rewriting so that
				// setText does not re-enter it, and the cursor is moved back to the end.
				if(val.length()>=9){
					tvVal.removeTextChangedListener(this);
					String v = val.substring(0, val.length()-1);
					tvVal.setText(v);
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					try {
						btOk.setEnabled(Integer.parseInt(v) != 0);
					} catch (Exception ignored) {}
					return;

				}

				try{
					int v = Integer.parseInt(val);
					float f = (float)v/multiplier;
					tvDisplay.setText(Globals.floatToCurrencyString(f,false));
					btOk.setEnabled(f!=0);
				}catch(Exception ex){
					tvVal.removeTextChangedListener(this);
					String v = val.substring(0, val.length()-1);
					tvVal.setText(v);
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});


		tvVal.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 // On focus gain the keyboard is requested after 500 ms and blinking restarts; the
				 // Handler is recreated because focus loss sets it to null.
				 if(hasFocus){
					 tvVal.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager)
									context.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 500);

					 // the blinker is released when focus is lost
					 if(blinker == null)
						 blinker = new Handler(context.getMainLooper());
					 doHandler();
				 }else{
					 tvVal.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager)
									context.getSystemService(Context.INPUT_METHOD_SERVICE);

							inputMethodManager.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);

							}
					 }, 500);
					 // Stops the blink loop; doHandler must not run again until the Handler is
					 // recreated.
					 blinker.removeCallbacksAndMessages(null);
					 blinker = null;
				 }

			}
		});
		tvDisplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvVal.requestFocus();
			}
		});
		// Seeds the field with the initial value: 12.5 with multiplier 100 becomes "1250".
		// selectAll highlights it so that the first keystroke replaces it.
		float f = Globals.parseFloat(_val);
		cursor.setVisibility(View.INVISIBLE);
		tvVal.setText(String.valueOf(Math.round(Math.abs(f)*multiplier)));
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(f,false));
		selectAll();
		if(tvVal.hasFocus()){
			tvVal.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager)
							context.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputMethodManager.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 500);
			doHandler();
		}
		// OK starts enabled only for a nonzero initial value, and the radio buttons take the sign
		// of the initial value.
		btOk.setEnabled(initial!=0);
		if( initial<0){
			rbPay.setChecked(true);
			rbReceive.setChecked(false);
		}else{
			rbPay.setChecked(false);
			rbReceive.setChecked(true);
		}

		// The radio buttons are kept mutually exclusive by hand: clicking one unchecks the other.
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v==rbPay){

					rbReceive.setChecked(false);
				}else{

					rbPay.setChecked(false);
				}

			}
		};
		rbReceive.setOnClickListener(click);
		rbPay.setOnClickListener(click);

		tvVal.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager)
						context.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputMethodManager.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);

			}
		}, 500);
		// Starts the blink loop. A second start is harmless, because doHandler first clears
		// pending callbacks.
		doHandler();
	}

	/**
	 * Parses the display text after its first character, removing '.' and turning ',' into '.':
	 * "X1.234,56" becomes 1234.56. The sign follows the initial value, not the radio buttons.
	 */
	public float getValue(){
		float r = Float.parseFloat(tvDisplay.getText().toString().substring(1).replace(".", "").replace(',', '.'));
		if(initial<0)
			r *= -1;
		return r;
	}
	private void selectAll(){
		tvVal.selectAll();
		// The highlight marks the value as selected; the next text change sets it back to
		// transparent.
		tvDisplay.setBackgroundColor(0xA096D2CC);
	}

	public interface ValueInputInterface{
		void onOk(float value);
		void onCancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The catch covers a Handler already set to null by focus loss.
		try{
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		}catch (Exception e){}

		super.onDetachedFromWindow();
	}

	/**
	 * Reschedules itself every 500 ms, toggling cursor visibility. Removing callbacks first keeps
	 * a single chain pending; blinker must be non-null when this is called.
	 */
	private void doHandler(){
		blinker.removeCallbacksAndMessages(null);
		blinker.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (cursor.getVisibility() == View.VISIBLE)
						cursor.setVisibility(View.INVISIBLE);
					else
						cursor.setVisibility(View.VISIBLE);
				}catch (Exception ignored){}
				doHandler();
			}
		}, 500);
	}
}
