/*
 * Toggle button labelled with a raffle's formatted text in both states. It keeps the raffle so
 * that code handling the button can get it back through getRaffle.
 */
package com.lanvitix.rifa.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyToggleButton extends AppCompatToggleButton {

    RaffleInfo raffle;

    public MyToggleButton(Context context, RaffleInfo raffle) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        // The label is fixed at construction and does not follow later changes to the raffle.
        setTextOn(raffle.getFormatted());
        setTextOff(raffle.getFormatted());
        setText(raffle.getFormatted());
        setPadding(0, 0, 0, 0);
        this.raffle = raffle;
    }

    public RaffleInfo getRaffle() {
        return raffle;
    }

}
