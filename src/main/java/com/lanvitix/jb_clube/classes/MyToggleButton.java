/*
 * Creates a toggle button for one raffle of any of six game types. Each constructor applies the
 * toggle_button background and labels the button from the raffle's Name; only the main-package
 * constructor adds a short day/month date in front. The matching field keeps the raffle so callers
 * can read it back through the getters. Fields for the other types stay null, so a getter returns
 * null unless its type's constructor built the button.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

public class MyToggleButton extends AppCompatToggleButton
{
    /**
     * Set only by the first constructor; each field below belongs to exactly one other
     * constructor.
     */
    RaffleInfo raffle;
    com.lanvitix.seninha.classes.RaffleInfo senaRaffle;
    com.lanvitix.quininha.classes.RaffleInfo quinaRaffle;
    com.lanvitix.lotinha.classes.RaffleInfo lotinhoRaffleInfo;
    com.lanvitix.keno20.classes.RaffleInfo keno20RaffleInfo;
    com.lanvitix.quinabr.classes.RaffleInfo quinaBrRaffle;

    public MyToggleButton(Context context, RaffleInfo raffle2)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.raffle = raffle2;
        // Name is assigned first so the label falls back to it when formatting the date throws.
        String text = raffle2.Name;
        try
        {
            // A short one-line form without the year: day/month, a space, then the name.
            text = Globals.dateToString(this.raffle.Date, "dd/MM") + " " + this.raffle.Name;
        }
        catch (Exception e)
        {
            // keep the plain name when the date cannot be formatted
        }

        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Types from the other game packages show only the name, with no date.
     */
    public MyToggleButton(Context context, com.lanvitix.seninha.classes.RaffleInfo sena)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.senaRaffle = sena;
        this.setTextOn(this.senaRaffle.Name);
        this.setTextOff(this.senaRaffle.Name);
        this.setText(this.senaRaffle.Name);
    }

    public MyToggleButton(Context context, com.lanvitix.quininha.classes.RaffleInfo quina)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.quinaRaffle = quina;
        this.setTextOn(this.quinaRaffle.Name);
        this.setTextOff(this.quinaRaffle.Name);
        this.setText(this.quinaRaffle.Name);
    }

    public MyToggleButton(Context context, com.lanvitix.lotinha.classes.RaffleInfo lotinho)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.lotinhoRaffleInfo = lotinho;
        this.setTextOn(this.lotinhoRaffleInfo.Name);
        this.setTextOff(this.lotinhoRaffleInfo.Name);
        this.setText(this.lotinhoRaffleInfo.Name);
    }

    public MyToggleButton(Context context, com.lanvitix.keno20.classes.RaffleInfo raffleInfo)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.keno20RaffleInfo = raffleInfo;
        this.setTextOn(this.keno20RaffleInfo.Name);
        this.setTextOff(this.keno20RaffleInfo.Name);
        this.setText(this.keno20RaffleInfo.Name);
    }

    public MyToggleButton(Context context, com.lanvitix.quinabr.classes.RaffleInfo raffleInfo)
    {
        super(context);

        this.setBackgroundResource(R.drawable.toggle_button);

        this.quinaBrRaffle = raffleInfo;
        this.setTextOn(this.quinaBrRaffle.Name);
        this.setTextOff(this.quinaBrRaffle.Name);
        this.setText(this.quinaBrRaffle.Name);
    }

    /**
     * Each getter returns null unless the button was built with that getter's raffle type.
     */
    public RaffleInfo getRaffle()
    {
        return this.raffle;
    }

    public com.lanvitix.seninha.classes.RaffleInfo getSenaRaffle()
    {
        return this.senaRaffle;
    }

    public com.lanvitix.quininha.classes.RaffleInfo getQuinaRaffle()
    {
        return this.quinaRaffle;
    }

    public com.lanvitix.keno20.classes.RaffleInfo getKeno20Raffle()
    {
        return this.keno20RaffleInfo;
    }

    public com.lanvitix.lotinha.classes.RaffleInfo getLotinhoRaffle()
    {
        return this.lotinhoRaffleInfo;
    }
}
