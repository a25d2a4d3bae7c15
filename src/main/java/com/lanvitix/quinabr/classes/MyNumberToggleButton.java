/*
 * Toggle button for a single number that shows the same text in both states and uses the shared
 * toggle_button background with no padding.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyNumberToggleButton extends AppCompatToggleButton
{
    public MyNumberToggleButton(Context context, String text)
    {
        super(context);

        setBackgroundResource(R.drawable.toggle_button);

        setTextOn(text);
        setTextOff(text);
        setText(text);

        setPadding(0, 0, 0, 0);
    }
}
