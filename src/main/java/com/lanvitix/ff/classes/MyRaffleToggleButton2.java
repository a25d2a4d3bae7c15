/*
 * Inflates a raffle row showing its date and name plus a prize limit, and represents the checked
 * state through the view's selected flag. Instant raffles show the region's InstantLimit instead
 * of their own PrizeLimit. A limit of zero or below shows "-".
 */
package com.lanvitix.ff.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

public class MyRaffleToggleButton2 extends LinearLayout {
    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean checked = false;
    private final RaffleInfo Raffle;

    public MyRaffleToggleButton2(Context context, RaffleInfo r) {
        super(context);

        Raffle = r;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.raffle_toggle_button, this);

        // Without a date, only the name is shown, on one line.
        if (r.Date != null)
            ((TextView) findViewById(R.id.textView33)).setText(Globals.dateToString(r.Date, "dd/MM/yyyy") + "\n" + r.Name);
        else
            ((TextView) findViewById(R.id.textView33)).setText(r.Name);

        // Globals.userInfo and its Region must be set before an instant raffle is built.
        float limit = r.IsInstant ? Globals.userInfo.Region.InstantLimit : r.PrizeLimit;

        ((TextView) findViewById(R.id.textView34)).setText("Limite: " + (limit > 0 ? Globals.floatToCurrencyString(limit) : "-"));

        setSelected(false);
    }

    public RaffleInfo getRaffle() {
        return Raffle;
    }

    /**
     * Turns the background red on every call, whether enabling or disabling.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setBackgroundColor(Color.RED);

        super.setEnabled(enabled);
    }

    public void setTextColor(int color) {
        ((TextView) findViewById(R.id.textView33)).setTextColor(color);
        ((TextView) findViewById(R.id.textView34)).setTextColor(color);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Represents checked only through the view's selected state.
     */
    public void setChecked(boolean checked) {
        this.setSelected(checked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRaffleToggleButton2 button, boolean isChecked);
    }


}
