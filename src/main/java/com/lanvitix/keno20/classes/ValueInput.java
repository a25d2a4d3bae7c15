/*
 * Numeric amount entry that works like a cash register: typed digits live in a hidden EditText as
 * a whole count of minor units, and a TextWatcher mirrors them into a formatted currency TextView.
 * OK parses that display, enforces the min and max bounds and only then passes the value to the
 * ValueInputInterface; Cancel just forwards. A main-looper Handler blinks a fake cursor every 500
 * ms while the input has focus. The constructor reads Globals.userInfo.Currency, so user info must
 * be loaded first.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Locale;

/**
 * Control que simula un input numérico, utilizado para aceptar montos
 */
public class ValueInput extends RelativeLayout{
	Context context;
	public interface ValueInputInterface{
		void onOk(float val);
		void onCancel();
	}
	
	Button btOk;
	Button btCancel;
	EditText tvVal;
	TextView tvDisplay;
	TextView cursor;
	TextView tvTitle;

	ValueInputInterface listener;
	float max, min;
	/**
	 * Divisor from typed digits to value: 100 by default and 1000 when the currency code contains
	 * "Gs", so typing 1250 shows 12.50 or 1.25 respectively.
	 */
	int multiplier = 100;
	
	public ValueInput(Context context, String sTitle, String sVal, float pMin, float pMax, ValueInputInterface pListener) {
		super(context);
		this.context = context;
		sVal = sVal.replace(Globals.userInfo.Currency.Code, "");		
		inflate(this.context, R.layout.bet_val_input, this);
		blinker = new Handler(context.getMainLooper());
		final float fVal;
		listener = pListener;
		tvVal = findViewById(R.id.editText1);
		tvDisplay = findViewById(R.id.textView1);
		cursor = findViewById(R.id.textView2);
		tvTitle = findViewById(R.id.textView3);
		tvTitle.setText(sTitle);
		if(Globals.userInfo.Currency.Code.contains("Gs")){
			multiplier = 1000;
		}
		// pMax is rounded to two decimals by formatting it with grouping and parsing it back, e.g.
		// 99.999 becomes 100.00.
		max = Globals.parseFloat(String.format(Locale.US,"%,.2f",pMax));
		min = pMin;
		btOk = findViewById(R.id.button1);//BOTON OK
		btOk.setOnClickListener(v -> {
			// The display text starts with the currency code, so that prefix is cut before
			// parsing; an out-of-range value is replaced by the bound, reselected and reported
			// instead of being accepted.
			String txt = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
			float val = 0;
			try{
				val = Globals.parseFloat(txt);
				if(val < min){
					tvVal.setText(String.valueOf(Math.round(min * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(min, false));
					selectAll();
					Globals.showMessage(context, "Valor mínimo de " + Globals.floatToCurrencyString(min, false));
					return;
				}
				if(val > max){
					tvVal.setText(String.valueOf(Math.round(max * multiplier)));
					tvDisplay.setText(Globals.floatToCurrencyString(max, false));
					selectAll();
					Globals.showMessage(context, "Valor máximo de " + Globals.floatToCurrencyString(max, false));
					return;
				}
			}
			catch(Exception ex){
				Globals.showMessage(context, "Digite um valor válido!");
				return;
			}
			if(listener != null)
				listener.onOk(val);
		});

		btCancel = findViewById(R.id.button2);//BOTON CANCELAR
		btCancel.setOnClickListener(v -> {
			if(listener != null)
				listener.onCancel();
		});
		
		tvVal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tvDisplay.setBackgroundColor(Color.TRANSPARENT);
				String txt = tvVal.getText().toString();
				if(txt.length() == 0){
					tvDisplay.setText(Globals.floatToCurrencyString(0, false));
					return;
				}
				
				// Reaching nine characters drops the last one, capping entry at eight digits; the
				// watcher is detached around setText so the change does not re-enter it.
				if(txt.length() >= 9){
					tvVal.removeTextChangedListener(this);
					tvVal.setText(txt.substring(0, txt.length()-1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
					return;
				}
				try{
					float num = (float)Integer.parseInt(txt);
					tvDisplay.setText(Globals.floatToCurrencyString(num/multiplier, false));
				}
				catch(Exception ex){
					tvVal.removeTextChangedListener(this);
					tvVal.setText(txt.substring(0, txt.length()-1));
					tvVal.addTextChangedListener(this);
					tvVal.setSelection(tvVal.getText().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
       });
		
		// Both branches ask for the soft keyboard after 500 ms; losing focus also stops the
		// blinker, while gaining focus recreates it if needed and restarts the blink.
		tvVal.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);
                blinker.removeCallbacksAndMessages(null);
                blinker = null;
            }
            else{
                tvVal.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
                }, 500);
                if(blinker == null)
                    blinker = new Handler(context.getMainLooper());
                doHandler();
            }
        });
		
		tvDisplay.setOnClickListener(v -> tvVal.requestFocus());

        // For guaraní and Chilean peso, only the part of the initial text before the first '.' is
        // parsed, dropping any fraction.
        if(!Globals.userInfo.Currency.Name.equals(context.getString(R.string.guarani)) && !Globals.userInfo.Currency.Name.equals(context.getString(R.string.peso_chileno)))
            fVal = Globals.parseFloat(sVal);
        else
            fVal = Globals.parseFloat(sVal.substring(0, sVal.indexOf('.')));
		
		cursor.setVisibility(INVISIBLE);
		// The hidden field starts as the value times multiplier, e.g. 5.0 becomes "500", and is
		// fully selected so the first digit typed replaces it.
		tvVal.setText(String.valueOf(Math.round(fVal * multiplier)));		
		tvVal.setSelection(tvVal.getText().length());
		tvDisplay.setText(Globals.floatToCurrencyString(fVal, false));
		selectAll();
		if(tvVal.hasFocus()){
			tvVal.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvVal, InputMethodManager.SHOW_IMPLICIT);
		    }, 500);
			doHandler();
		}
		
		// Without a listener the control only shows the value, so both buttons are hidden.
		if(pListener == null){
			btCancel.setVisibility(GONE);
			btOk.setVisibility(GONE);
		}
		if(sTitle == null){
			tvTitle.setVisibility(GONE);
			findViewById(R.id.textView13).setVisibility(GONE);
		}
	}
	
	public float getValue(){
		String txt = tvDisplay.getText().toString().substring(Globals.userInfo.Currency.Code.length());
		// Treats '.' as grouping and ',' as the decimal mark, so "1.234,50" after the code parses
		// to 1234.5.
		return Float.parseFloat(txt.replace(".","").replace(',', '.'));
	}
	
	/**
	 * Selecting the hidden text makes the next keystroke replace the whole amount; the tint marks
	 * this on the display, and onTextChanged clears it.
	 */
	private void selectAll(){
		tvVal.selectAll();
		tvDisplay.setBackgroundColor(0xA096D2CC);
	}
	
	 @Override 
	 protected void onDetachedFromWindow() { 
		 // blinker may already be null after a focus loss, which the catch absorbs.
		 try{
			blinker.removeCallbacksAndMessages(null);
			blinker = null;	
		 } 
		 catch(Exception e){
		 }
	     super.onDetachedFromWindow(); 
	 } 

	Handler blinker;
    /**
     * Each run flips the cursor visibility and reposts itself, so blinking continues until the
     * Handler's callbacks are removed.
     */
    private void doHandler(){
        blinker.postDelayed(() -> {
            try{
                if(cursor.getVisibility() == VISIBLE){
                    cursor.setVisibility(INVISIBLE);
                }
                else{
                    cursor.setVisibility(VISIBLE);
                }
            }
            catch(Exception ex){
            }
            doHandler();

        }, 500);
	}
}
