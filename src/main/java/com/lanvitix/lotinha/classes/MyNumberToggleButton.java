/*
 * A toggle button with the shared toggle_button background and no padding whose label stays the
 * given number whether checked or not.
 */
package com.lanvitix.lotinha.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyNumberToggleButton extends AppCompatToggleButton {
    public MyNumberToggleButton(Context context, String number) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setTextOn(number);
        setTextOff(number);
        setText(number);
        setPadding(0,0,0,0);
    }
}
