/*
 * Shows the shared DataSource.Raffles list in a list view, one row per raffle, with its name,
 * price, numbers left, first prize and closing and draw dates. Every method reads the static list
 * on each call instead of keeping a copy, so rows follow whatever list DataSource holds at that
 * moment. The row background marks availability: red when sold out, yellow when few numbers are
 * left, white otherwise.
 */
package com.lanvitix.rifa;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.rifa.classes.DataSource;
import com.lanvitix.rifa.classes.RaffleInfo;

import java.util.Locale;

// Raffles Adapter

class RafflesAdapter extends BaseAdapter {

    Context context;

    public RafflesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (DataSource.Raffles == null)
            return 0;
        return DataSource.Raffles.size();
    }

    @Override
    public RaffleInfo getItem(int i) {
        if (DataSource.Raffles == null)
            return null;
        return DataSource.Raffles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A null list counts as empty, so this guard is only reached on a call with an index the
        // adapter never reported.
        if (DataSource.Raffles == null)
            return 0;
        // The row id is the raffle's own Id, not its position, so it stays the same when the list
        // is reordered.
        return DataSource.Raffles.get(i).Id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused as is, which is why every field and the background are set
        // again below.
        if (view == null) {
            view = View.inflate(context, R.layout.rifa_item, null);
        }

        RaffleInfo raffle = getItem(i);

        ((TextView)view.findViewById(R.id.textView42)).setText(raffle.Name);
        ((TextView)view.findViewById(R.id.textView43)).setText(Globals.floatToCurrencyString(raffle.Price));
        ((TextView)view.findViewById(R.id.textView44)).setText(String.format(Locale.US, "Restam %d", raffle.NumbersAvailable));
        ((TextView)view.findViewById(R.id.textView45)).setText(String.format(Locale.US, "Prêmio: %s", raffle.Prize1Name));

        // The HTML is built only from dates that exist. With neither date the text is empty, and
        // with only SortDate it starts with a line break.
        String str = "";
        if (raffle.ClosingDate != null) {
            str += String.format(Locale.US, "<b>Encerramento:</b> %s", Globals.dateToString(raffle.ClosingDate));
        }
        if (raffle.SortDate != null) {
            str += String.format(Locale.US, "<br/><b>Sorteio:</b> %s", Globals.dateToString(raffle.SortDate));
        }
        ((TextView)view.findViewById(R.id.textView46)).setText(Html.fromHtml(str));

        if (raffle.NumbersAvailable == 0) {
            view.setBackgroundColor(Color.RED);
        } else {
            // Float division avoids integer truncation. For example, 15 of 100 left gives 0.15,
            // which is yellow, while 20 of 100 gives exactly 0.2, which is white.
            if (((float) raffle.NumbersAvailable) / ((float) raffle.NumbersTotal) < 0.2f) {
                view.setBackgroundColor(Color.YELLOW);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }

        return view;
    }

}
