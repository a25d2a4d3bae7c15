/*
 * Toggle button bound to a RaffleInfo. It shows the raffle's formatted text in both the checked
 * and unchecked states, and callers can read back which raffle a button stands for.
 */
package com.lanvitix.keno20.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyToggleButton extends AppCompatToggleButton {

    RaffleInfo raffle;

    /**
     * Leaves raffle null until setRaffle is called.
     */
    public MyToggleButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setPadding(0, 0, 0, 0);
    }

    public MyToggleButton(Context context, RaffleInfo info) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setTextOn(info.getFormatted());
        setTextOff(info.getFormatted());
        setText(info.getFormatted());
        setPadding(0, 0, 0, 0);
        raffle = info;
    }

    /**
     * Rebinds an existing button to another raffle, keeping the background and padding set at
     * construction.
     */
    public void setRaffle(RaffleInfo info) {
        setTextOn(info.getFormatted());
        setTextOff(info.getFormatted());
        setText(info.getFormatted());
        raffle = info;
    }

    public RaffleInfo getRaffle(){
        return raffle;
    }
}
