/*
 * Toggle button that shows the same number label whether it is checked or not, with the shared
 * toggle_button background and no padding.
 */
package com.lanvitix.keno20.classes;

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
