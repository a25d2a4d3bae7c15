/*
 * Shows one raffle as a two-line selectable panel. It inflates raffle_toggle_button into this
 * LinearLayout, fills one text view with the date and name and another with a prize limit, and
 * represents the checked state with the View selected state.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

public class MyRaffleToggleButton2 extends LinearLayout
{
    private final RaffleInfo Raffle;

    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean checked = false;

    public interface OnCheckedChangeListener
    {
        void onCheckedChanged(MyRaffleToggleButton2 buttonView, boolean isChecked);
    }

    public MyRaffleToggleButton2(Context context, RaffleInfo raffleInfo)
    {
        super(context);

        this.Raffle = raffleInfo;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.raffle_toggle_button, this);

        // A raffle without a Date shows only its name.
        if (raffleInfo.Date != null)
        {
            ((TextView) this.findViewById(R.id.textView33)).setText(Globals.dateToString(raffleInfo.Date, "dd/MM/yyyy") + "\n" + raffleInfo.Name);
        }
        else
        {
            ((TextView) this.findViewById(R.id.textView33)).setText(raffleInfo.Name);
        }


        // A limit of zero or less is shown as "-" instead of a currency amount.
        float filterValue;
        // Instant raffles take the limit from the logged-in user's region, so Globals.userInfo
        // must be set first; other raffles use their own PrizeLimit.
        if (raffleInfo.IsInstant)
        {
            filterValue = Globals.userInfo.Region.InstantLimit;
        }
        else
        {
            filterValue = raffleInfo.PrizeLimit;
        }

        ((TextView) this.findViewById(R.id.textView34)).setText("Limite: " + ((filterValue > 0) ? Globals.floatToCurrencyString(filterValue) : "-"));

        this.setSelected(false);
    }

    public RaffleInfo getRaffle()
    {
        return this.Raffle;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Sets a red background on every call, whether enabling or disabling, then applies the
        // flag.
        this.setBackgroundColor(Color.RED);
        super.setEnabled(enabled);
    }

    /**
     * Colors both the title and the limit line so the two stay matched.
     */
    public void setTextColor(int color)
    {
        ((TextView) this.findViewById(R.id.textView33)).setTextColor(color);
        ((TextView) this.findViewById(R.id.textView34)).setTextColor(color);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        this.onCheckedChangeListener = listener;
    }

    /**
     * The checked state is stored as View selection, which a state-list drawable in the layout can
     * react to.
     */
    public void setChecked(boolean checked)
    {
        this.setSelected(checked);
    }
}
