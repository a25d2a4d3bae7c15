/*
 * A toggle button that carries a RaffleInfo and labels itself with the raffle's formatted date and
 * name in both checked and unchecked states.
 */
package com.lanvitix.lotinha.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.R;

public class MyToggleButton extends AppCompatToggleButton {
    RaffleInfo raffle;

    /**
     * Leaves raffle null until setRaffle is called, so getRaffle returns null before then.
     */
    public MyToggleButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setPadding(0,0,0,0);
    }

    public MyToggleButton(Context context, RaffleInfo raffle) {
        super(context);
        setBackgroundResource(R.drawable.toggle_button);
        setTextOn(raffle.getFormatted());
        setTextOff(raffle.getFormatted());
        setText(raffle.getFormatted());
        setPadding(0,0,0,0);
        this.raffle = raffle;
    }

    /**
     * Updates all three labels together with the stored raffle; raffle must not be null.
     */
    public void setRaffle(RaffleInfo raffle){
        setTextOn(raffle.getFormatted());
        setTextOff(raffle.getFormatted());
        setText(raffle.getFormatted());
        this.raffle = raffle;
    }

    public RaffleInfo getRaffle(){
        return raffle;
    }
}
