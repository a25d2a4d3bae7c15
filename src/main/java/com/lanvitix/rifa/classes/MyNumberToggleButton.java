/*
 * Toggle button that shows the same given text whether checked or not, using the toggle_button
 * background and no padding.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyNumberToggleButton extends AppCompatToggleButton {

    public MyNumberToggleButton(Context context, String n) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setTextOn(n);
        setTextOff(n);
        setText(n);
        setPadding(0, 0, 0, 0);
    }

}
