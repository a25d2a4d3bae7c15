/*
 * Shows a plain-text prize table for the active bet types from DataSource and, when PrinterAgent
 * reports a printer, lets the user print those same bet types. The view is inflated once into
 * mView and reused on later onCreateView calls, while each call rewires the buttons and rebuilds
 * the table text.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

public class FragmentBets extends MyFragment {
    private TextView tv;
    private FragmentBetsInterface listener;

    public FragmentBets() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bets, container, false);
        }

        tv = mView.findViewById(R.id.textView);

        mView.findViewById(R.id.button1).setOnClickListener((View view) -> {
            if (listener != null) listener.onClose();
        });

        // The print button is kept only when PrinterAgent.PrinterAvailable is set; otherwise it is
        // removed from the layout with GONE.
        if (PrinterAgent.PrinterAvailable)
        {
            mView.findViewById(R.id.button2).setOnClickListener((View view) -> {
                // The wait dialog (argument 3000) opens before the active bet types are handed to
                // PrinterAgent for printing.
                showWaitDialog(3000);
                PrinterAgent.printBets(getActivity(), DataSource.getActiveBetTypes());
            });
        }
        else {
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        updateDisplay();
        return mView;
    }

    private void updateDisplay() {
        String prizes = "PRÊMIOS\n----------------\n";
        for (BetInfo o : DataSource.getActiveBetTypes())
        {
            // Each bet type adds one line: its prefix and its formatted prize, each padded to
            // width 4 by the Globals helpers, then its name. An empty list leaves only the header.
            prizes += Globals.rightPadding(o.Prefix, " ", 4) + " " + Globals.leftPadding(Globals.floatToCurrencyString(o.Prize), " ", 4) + " " + o.Name + "\n";
        }
        tv.setText(prizes);
    }

    public void setListener(FragmentBetsInterface listener) {
        this.listener = listener;
    }

	public interface FragmentBetsInterface {
		void onClose();
	}
}
