/*
 * Lists the active JB raffles as a plain-text table grouped by day, read from
 * DataSource.getActiveRaffles(). When a printer is available, the same list can be printed. The
 * close button and its listener are wired up, but the button is hidden once the view exists.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentRaffles extends MyFragment {
    private FragmentRafflesInterface listener;
    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);
        }

        tv = mView.findViewById(R.id.textView);

        // Forwards close to the host only if a listener was registered.
        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        // Without a printer the print button is removed from the layout. Otherwise it prints and
        // shows the wait dialog for 3 seconds.
        if (!PrinterAgent.PrinterAvailable) {
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.button2).setOnClickListener(v -> {
                showWaitDialog(3000);
                PrinterAgent.printRaffles(getActivity(), DataSource.getActiveRaffles());

            });
        }

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden after onCreateView wired it, so the close action is not reachable from this view.
        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        updateDisplay();
    }

    private void updateDisplay() {
        Calendar calendar = Calendar.getInstance(), calendar1 = Calendar.getInstance();
        // calendar1 starts at the epoch so the first raffle always gets a date header.
        calendar1.setTimeInMillis(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        ArrayList<RaffleInfo> raffles = DataSource.getActiveRaffles();
        String t = "LOTERIAS - JB\n";
        t += "----------------\n";

        for (int i = 0; i < raffles.size(); i++) {
            RaffleInfo raffleInfo = raffles.get(i);
            // The raffle's time is truncated to midnight so raffles on the same day compare equal.
            calendar.setTimeInMillis(raffleInfo.Date.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // print a date header whenever a new day starts
            if (calendar.getTimeInMillis() > calendar1.getTimeInMillis()) {
                calendar1.setTimeInMillis(calendar.getTimeInMillis());
                t += "\n" + simpleDateFormat.format(calendar1.getTime()) + "\n";
            }

            // The name is padded to 10 characters and " 1/" plus MaxPrize to 4, so the columns
            // line up.
            t += Globals.rightPadding(raffleInfo.Name, " ", 10) + Globals.leftPadding(" 1/" + raffleInfo.MaxPrize, " ", 4) + "\n";
        }

        t += "----------------\n";

        tv.setText(t);
    }

    public interface FragmentRafflesInterface {
        void onClose();
    }

    public void setListener(FragmentRafflesInterface listener) {
        this.listener = listener;
    }

}
