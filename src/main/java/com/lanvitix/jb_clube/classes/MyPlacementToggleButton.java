/*
 * A toggle button tied to one PlacementInfo that shows its Desc as on, off and current text;
 * getText returns that stored string, not whatever text the view later displays.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.R;

public class MyPlacementToggleButton extends ToggleButton {
    String text;
    public MyPlacementToggleButton(Context context, PlacementInfo placing){
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        Placement = placing;

        text = placing.Desc;
        setTextOn(text);
        setTextOff(text);
        setText(text);
    }

    @Override
    public String getText(){
        return text;
    }

    public PlacementInfo Placement;
}
