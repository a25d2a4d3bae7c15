/*
 * Toggle button that carries one RaffleInfo and shows its formatted date and name in both checked
 * and unchecked states. Callers read the raffle back with getRaffle.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyToggleButton extends AppCompatToggleButton
{
    RaffleInfo raffle;

    public MyToggleButton(Context context, RaffleInfo raffle)
    {
        super(context);

        setBackgroundResource(R.drawable.toggle_button);

        // Setting the on, off and current text to the same value keeps the label unchanged when
        // the button is toggled.
        setTextOn(raffle.getFormatted());
        setTextOff(raffle.getFormatted());
        setText(raffle.getFormatted());

        setPadding(0, 0, 0, 0);

        this.raffle = raffle;
    }

    public RaffleInfo getRaffle()
    {
        return raffle;
    }
}
