/*
 * Shows the prize table from DataSource.Prizes as plain text, with one button that closes through
 * the listener and one that prints the table. When the view is created, the text shows a wait
 * message, updateDisplay is registered as a prizes notifier, and a refresh is requested. Each
 * notification rebuilds the whole text.
 */
package com.lanvitix.lotinha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.printer_agent.PrinterAgent;

public class FragmentPrizes extends MyFragment {
    private FragmentPrizesInterface listener;
    private TextView tv;

    public FragmentPrizes() {
        this.FRAGMENT_TAG = "fragment_tag_prizes";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_bets, container, false);

        tv = mView.findViewById(R.id.textView);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));
        mView.findViewById(R.id.button1).setOnClickListener(view1 -> {
            if (listener != null)
                listener.onClose();
        });
        mView.findViewById(R.id.button2).setOnClickListener(view3 -> {
            // Shows a wait dialog with 3000 while the printout built from the current
            // DataSource.Prizes is sent to PrinterAgent.
            showWaitDialog(3000);
            PrinterAgent.print(getActivity(), PrinterAgent.printPrizes(getActivity(), DataSource.Prizes));
        });

        // The returned instance is not kept; the call comes before the DataSource refresh.
        NetServices.getInstance(getActivity());
        // The notifier is registered before the refresh is requested, so the result of this
        // refresh reaches updateDisplay.
        DataSource.addPrizesNotifier(this::updateDisplay);
        DataSource.updatePrizeData();
    }

    private void updateDisplay() {
        // Each PrizeInfo adds one line with its quantity, " dezenas - " and its prize formatted as
        // currency.
        String s = "PRÊMIOS BOLA15\n----------------\n";
        for (PrizeInfo pi : DataSource.Prizes)
            s += pi.Quantity + " dezenas - " + Globals.floatToCurrencyString(pi.Prize) + "\n";

        s += "----------------\n";
        tv.setText(s);
    }

    public void setListener(FragmentPrizesInterface listener) {
        this.listener = listener;
    }

    public interface FragmentPrizesInterface {
        void onClose();
    }
}
