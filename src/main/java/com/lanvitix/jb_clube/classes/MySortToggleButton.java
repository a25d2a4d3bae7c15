/*
 * Toggle button that shows one fixed label in both states. getText returns that stored String
 * instead of the view's current CharSequence, narrowing the return type.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.R;

public class MySortToggleButton extends ToggleButton
{
    String text;

    public MySortToggleButton(Context context, String text2)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);
        this.text = text2;
        this.setTextOn(this.text);
        this.setTextOff(this.text);
        this.setText(this.text);
    }

    @Override
    public String getText()
    {
        return this.text;
    }
}
