/*
 * A toggle button with the shared toggle_button background that shows the same number text whether
 * checked or not, with padding removed so the number fills its cell.
 */
package com.lanvitix.quininha.classes;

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
        setPadding(0, 0, 0, 0);
    }
}
