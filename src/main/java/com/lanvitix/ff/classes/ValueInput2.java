/*
 * Builds a currency entry form where the user types digits into a hidden edit field and a label
 * shows them divided by the multiplier as an amount, with OK enabled only for a non-zero amount. A
 * receive/pay radio pair chooses the sign. OK parses the label, checks it against min and max,
 * negates it when pay is checked and passes it to the listener, while Cancel only notifies it. A
 * main-looper handler blinks a fake cursor every 500 ms and stops on focus loss or detach.
 */
package com.lanvitix.ff.classes;

import android.content.Context;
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

public class ValueInput2 extends RelativeLayout {

	Context context;
	EditText tvVal;
	TextView tvDisplay, cursor, tvTitle,tvOriginal ;
	Button btOk, btCancel;
	/**
	 * When rbPay is checked, the value passed to onOk is negative.
	 */
	RadioButton rbReceive, rbPay;
	ValueInputInterface listener;
	float min, initial,max;
	Handler blinker;
	/**
	 * The typed digits are this many times the amount: 100 by default, and 1000 when the currency
	 * code contains "Gs".
	 */
	int multiplier = 100;
	public ValueInput2(Context context, String title,float value, float min,float max, ValueInputInterface listener) {
		super(context);
		this.context = context;
		this.initial = value;
		String valMask = String.valueOf(value);
		valMask = valMask.replace(Globals.userInfo.Currency.Code, "");
		inflate(this.context, R.layout.bet_val_input2, this);
		blinker = new Handler(context.getMainLooper());
		this.listener = listener;
		tvVal = (EditText) findViewById(R.id.editText1);

		tvDisplay = (TextView) findViewById(R.id.textView1);
		cursor = (TextView) findViewById(R.id.textView2);
		tvTitle = (TextView) findViewById(R.id.textView3);
		tvOriginal = (TextView) findViewById(R.id.textView13);
		rbReceive = findViewById(R.id.radioButton);
		rbPay = findViewById(R.id.radioButton3);
		tvTitle.setText(title);
		// The total passes through Html.fromHtml, so markup in the currency string is rendered and
		// not shown as text.
		tvOriginal.setText(Html.fromHtml("Valor total: " + Globals.floatToCurrencyString(value,true)));

		if(Globals.userInfo.Currency.Code.contains("Gs"))
			multiplier = 1000;

		// max goes through a two-decimal US-formatted string before parsing, so 1234.567 becomes
		// "1,234.57" first.
		String sMax = String.format(Locale.US, "%,.2f", max);
		this.max = Globals.parseFloat(sMax);
		this.min = min;

		btOk = (Button)findViewById(R.id.button1);
		btOk.setOnClickListener(v->{
			// The minus and the leading characters, as many as the currency code has, are
			// stripped, so the checks below see the unsigned amount.
			String ssWANTED = tvDisplay.getText().toString();
			ssWANTED = ssWANTED.replace("-","");
			String ss = ssWANTED.substring(Globals.userInfo.Currency.Code.length());
			float val;
			try {
				val = Globals.parseFloat(ss);
				// An out-of-range amount resets the digits and label to the bound and selects the
				// text for replacement; the listener is not called.
				if (val < this.min) {
					tvVal.setText(String.valueOf(Math.round(this.min * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(this.min, false));
					selectAll();
					Globals.showMessage(this.context, "Valor mínimo de " + Globals.floatToCurrencyString(this.min, false));
					return;
				}

				if (val > this.max) {
					tvVal.setText(String.valueOf(Math.round(this.max * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(this.max, false));
					selectAll();
					Globals.showMessage(this.context, "Valor máximo de " + Globals.floatToCurrencyString(this.max, false));
					return;
				}

			} catch (Exception e) {
				Globals.showMessage(this.context,"Digite um valor válido!");
				return;
			}


			// The sign is read from the pay button when OK is pressed: a typed 3.00 with pay
			// checked gives -3.0.
			val = rbPay.isChecked()  ?  val*-1 : val ;

			if(listener != null)
				listener.onOk(val);
		});

		btCancel = (Button)findViewById(R.id.button2);
		btCancel.setOnClickListener(v-> {
			if (listener != null)
				listener.onCancel();
		});


		tvVal.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// OK is disabled first and enabled again below only once a non-zero amount parses,
				// so empty text leaves it disabled.
				btOk.setEnabled(false);
				tvDisplay.setBackgroundColor(0x00000000);
				String text = tvVal.getText().toString();
				if (text.length() == 0) {
					tvDisplay.setText(Globals.floatToCurrencyString(0,false));
					return;
				}

				// keep at most 8 digits
				if(text.length() >= 9){
					// The watcher is detached so the trimming setText does not re-enter it. The
					// enabled state is worked out here because this branch returns before the
					// check further down.
					tvVal.removeTextChangedListener(this);
					tvVal.setText(text.substring(0, text.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					try {
						btOk.setEnabled(Integer.parseInt(tvVal.getText().toString()) != 0);
					} catch (Exception ignored) {}
					return;
				}

				try {
					// With multiplier 1000 the text 1250 becomes 1.25; text that Integer.parseInt
					// rejects loses its last character.
					float value = ((float) Integer.parseInt(text) / (float)multiplier);
					tvDisplay.setText(Globals.floatToCurrencyString(value,false));
					btOk.setEnabled(value != 0);
				} catch (Exception e) {
					tvVal.removeTextChangedListener(this);
					tvVal.setText(text.substring(0, text.length() - 1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Gaining focus schedules the soft keyboard after 500 ms and starts the blink loop; losing
		// focus removes pending blinks and drops the handler.
		tvVal.setOnFocusChangeListener((view, b) -> {
			if(!b){
				tvVal.postDelayed(() -> {
					InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				},500);

				blinker.removeCallbacksAndMessages(null);
				blinker = null;
			}else{
				tvVal.postDelayed(() -> {
					InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
				},500);
				doHandler();
			}

		});

		tvDisplay.setOnClickListener(view-> this.tvVal.requestFocus());

		// The digits start as round(|value| × multiplier), for example 12.5 × 100 gives 1250, and
		// setting them fires the watcher before the label is overwritten.
		float fValue = Globals.parseFloat(valMask);
		cursor.setVisibility(View.INVISIBLE);
		tvVal.setText(String.valueOf(Math.round(Math.abs(fValue) * multiplier)));
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(fValue,false));
		selectAll();

		if(tvVal.hasFocus()) {
			tvVal.postDelayed(() -> {
				InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
			},500);
			doHandler();
		}

		// OK starts enabled only for a non-zero starting value, and the radio pair starts on pay
		// for a negative value and on receive otherwise.
		btOk.setEnabled(this.initial != 0);

		if(this.initial < 0){
			rbPay.setChecked(true);
			rbReceive.setChecked(false);
		}else{
			rbPay.setChecked(false);
			rbReceive.setChecked(true);
		}

		// Both click handlers run the same body: a click on pay unchecks receive, and a click on
		// receive unchecks pay.
		rbReceive.setOnClickListener(view->{
			if(view == rbPay){
				rbReceive.setChecked(false);
			}else{
				rbPay.setChecked(false);
			}
		});

		rbPay.setOnClickListener(view->{
			if(view == rbPay){
				rbReceive.setChecked(false);
			}else{
				rbPay.setChecked(false);
			}
		});

		// The keyboard request and the blink loop also start here at construction, whether or not
		// the field has focus.
		tvVal.postDelayed(() -> {
			InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
		},500);

		doHandler();
	}

	/**
	 * Dropping the first character, removing dots and turning the comma into a point turns
	 * "X1.234,56" into 1234.56. The sign comes from the starting value, not from the radio
	 * buttons.
	 */
	public float getValue(){
		String ssWANTED = tvDisplay.getText().toString();
		String ss = ssWANTED.substring(1);
		ss = ss.replace(".","");
		ss = ss.replace(',','.');
		float value = Float.parseFloat(ss);
		value = (initial < 0 ? -1 : 1) * value;
		return  value;
	}

	private void selectAll() {
        tvVal.selectAll();
        tvDisplay.setBackgroundColor(0xA096D2CC);
    }

	@Override
	protected void onDetachedFromWindow() {
		// blinker is null after focus loss, so this can throw and is caught; removing callbacks
		// stops the loop once the view is detached.
		try{
			blinker.removeCallbacksAndMessages(null);
			blinker = null;
		}catch (Exception ignored){}
		super.onDetachedFromWindow();
	}

	/**
	 * Pending callbacks are cleared before each post, so however often focus or the constructor
	 * starts it, one toggle chain runs: each tick flips the cursor and calls this again after 500
	 * ms.
	 */
	private void doHandler()
	{
		if (blinker == null)
			blinker = new Handler(context.getMainLooper());
		blinker.removeCallbacksAndMessages(null);
		blinker.postDelayed(() -> {
			try{
				if(cursor.getVisibility() == View.VISIBLE){
					cursor.setVisibility(View.INVISIBLE);
				}else{
					cursor.setVisibility(View.VISIBLE);
				}
			}catch (Exception ignore){}

			doHandler();
		}, 500);
	}

	/**
	 * onOk gets the amount signed by the radio choice once the bounds check passes; onCancel fires
	 * on the Cancel button.
	 */
	public interface ValueInputInterface{
		void onOk(float value);
		void onCancel();
	}

}
