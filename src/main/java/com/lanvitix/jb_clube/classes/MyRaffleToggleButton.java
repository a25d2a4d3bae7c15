/*
 * Builds a toggle button that labels one betslip with the date and name of its first raffle and
 * colors itself by the betslip's outcome. Seven constructors each accept a betslip type from a
 * different game package and repeat the same steps: store the betslip in that type's field, pick
 * the background drawable and text color from Status, then set one label for both toggle states.
 * Only the field matching the constructor used is filled; the others stay null. Callers must pass
 * a betslip with a non-null Status and at least one raffle.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

public class MyRaffleToggleButton extends AppCompatToggleButton
{

    /**
     * Holds the betslip from the first constructor and is null when any other constructor built
     * the button; each of the six fields below follows the same rule for its own game type.
     */
    Betslip betslip;
    com.lanvitix.seninha.classes.Betslip senaRaffle;
    com.lanvitix.quininha.classes.Betslip quinaRaffle;
    com.lanvitix.lotinha.classes.Betslip lotinhoRaffle;
    com.lanvitix.keno20.classes.Betslip kenoRaffle;
    com.lanvitix.quinabr.classes.Betslip quinabrRaffle;
    com.lanvitix.ff.classes.Betslip ffRaffle;

    public MyRaffleToggleButton(Context context, Betslip betslip2)
    {
        super(context);

        this.betslip = betslip2;

        // Status is an enum, so a null Status throws NullPointerException here. PAID and LOST pair
        // their drawables with white text; WIN and any other value use black text, the latter on
        // the plain raffle_button drawable.
        switch (this.betslip.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        // Only the first raffle is shown; an empty Raffles list makes get(0) throw before any
        // label is set.
        RaffleInfo raffle = this.betslip.Raffles.get(0);

        // The label has two lines: the date as day/month/four-digit year, a line break, then the
        // raffle name.
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        // The same text goes to the on and off states so toggling changes only the checked state,
        // not the label; setText supplies what shows before the first toggle.
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Seninha variant: the same status styling and label rules as the constructor above, read from
     * the seninha package's own Betslip and RaffleInfo types.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.seninha.classes.Betslip senaRaffle2)
    {
        super(context);

        this.senaRaffle = senaRaffle2;
        switch (this.senaRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.seninha.classes.RaffleInfo raffle = this.senaRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Quininha variant with the same steps; its Status must be non-null and its Raffles list
     * non-empty.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.quininha.classes.Betslip quinaRaffle2)
    {
        super(context);

        this.quinaRaffle = quinaRaffle2;
        switch (this.quinaRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.quininha.classes.RaffleInfo raffle = this.quinaRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Lotinha variant: the betslip is kept in lotinhoRaffle, and styling and label follow the same
     * rules.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.lotinha.classes.Betslip lotinhoRaffle2)
    {
        super(context);

        this.lotinhoRaffle = lotinhoRaffle2;

        switch (this.lotinhoRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.lotinha.classes.RaffleInfo raffle = this.lotinhoRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Keno20 variant: same styling by Status and same two-line label from the first raffle.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.keno20.classes.Betslip keno)
    {
        super(context);

        this.kenoRaffle = keno;

        switch (this.kenoRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.keno20.classes.RaffleInfo raffle = this.kenoRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Quinabr variant, identical in behaviour to the others apart from the types it reads.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.quinabr.classes.Betslip quinabr)
    {
        super(context);

        this.quinabrRaffle = quinabr;

        switch (this.quinabrRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.quinabr.classes.RaffleInfo raffle = this.quinabrRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }

    /**
     * Variant for the ff package's betslip; it follows the same status mapping and first-raffle
     * label.
     */
    public MyRaffleToggleButton(Context context, com.lanvitix.ff.classes.Betslip ff)
    {
        super(context);

        this.ffRaffle = ff;

        switch (this.ffRaffle.Status)
        {
            case PAID:
                this.setBackgroundResource(R.drawable.raffle_button_paid);
                this.setTextColor(Color.WHITE);
                break;
            case WIN:
                this.setBackgroundResource(R.drawable.raffle_button_won);
                this.setTextColor(Color.BLACK);
                break;
            case LOST:
                this.setBackgroundResource(R.drawable.raffle_button_lost);
                this.setTextColor(Color.WHITE);
                break;
            default:
                this.setBackgroundResource(R.drawable.raffle_button);
                this.setTextColor(Color.BLACK);
        }

        com.lanvitix.ff.classes.RaffleInfo raffle = this.ffRaffle.Raffles.get(0);
        String text = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + "\n" + raffle.Name;
        this.setTextOn(text);
        this.setTextOff(text);
        this.setText(text);
    }
}
