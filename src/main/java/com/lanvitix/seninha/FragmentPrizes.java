/*
 * Shows the prize table as plain text, one line per number count with its prize, with buttons to
 * close and to print. After the view is created it registers a notifier with DataSource and then
 * asks for fresh prize data. updateDisplay rebuilds the text from DataSource.Prizes each time the
 * notifier fires, and until then the text reads as waiting.
 */
package com.lanvitix.seninha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.printer_agent.PrinterAgent;

public class FragmentPrizes extends MyFragment {

    private FragmentPrizesInterface listener;

    public FragmentPrizes() {
        // Tag the shared base fragment uses for this screen.
        FRAGMENT_TAG = "fragment_tag_prizes";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again.
        if (mView == null)
            mView = layoutInflater.inflate(R.layout.fragment_bets, viewGroup, false);
        tv = mView.findViewById(R.id.textView);
        return mView;
    }

    private TextView tv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });
        mView.findViewById(R.id.button2).setOnClickListener(v -> {
            // Shows the wait dialog for 3000 ms while the prize table is sent to the printer.
            showWaitDialog(3000);
            PrinterAgent.print(getActivity(), PrinterAgent.printPrizes(getActivity(), DataSource.Prizes));
        });
        NetServices.getInstance(getActivity());
        // The notifier is registered before the request, so a quick reply still reaches
        // updateDisplay.
        DataSource.addPrizesNotifier(() -> updateDisplay());
        DataSource.updatePrizeData();
    }

    private void updateDisplay() {
        String txt;
        // A null table shows the header and an error line instead of prize rows.
        if (DataSource.Prizes == null) {
            txt = "PRÊMIOS BOLA6\n----------------\n";
            txt += "ERRO [1]\n";
        }
        else {
            txt = "PRÊMIOS BOLA6\n----------------\n";
            // Each PrizeInfo adds one line: its Quantity, "dezenas" and its prize as currency.
            for (PrizeInfo p : DataSource.Prizes) {
                txt += p.Quantity + " dezenas - " + Globals.floatToCurrencyString(p.Prize) + "\n";
            }
        }
        txt += "----------------\n";
        tv.setText(txt);
    }

    public void setListener(FragmentPrizesInterface listener) { this.listener = listener; }

    public interface FragmentPrizesInterface {
        void onClose();
    }
}
