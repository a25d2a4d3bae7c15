/*
 * Shows the raffle list from DataSource.Raffles as text, with one button that closes through the
 * listener and one that prints the list through the jb_clube PrinterAgent. When the view is
 * created, the text shows a wait message, a raffles refresh is requested, and updateDisplay is
 * registered as a raffles notifier. Each notification rebuilds the whole text.
 */
package com.lanvitix.lotinha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.printer_agent.PrinterAgent;

public class FragmentRaffles extends MyFragment {
    private FragmentRafflesInterface listener;
    private TextView tv;

    public FragmentRaffles() {
        this.FRAGMENT_TAG = "fragment_tag_raffles";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the fragment's view is created again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);

        tv = mView.findViewById(R.id.textView);

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        mView.findViewById(R.id.button2).setOnClickListener(view -> {
            // Shows a wait dialog with 3000 while the printout of the current raffles is built and
            // sent.
            showWaitDialog(3000);
            com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument(getActivity(),
                    PrinterAgent.printRaffles(getActivity(), DataSource.Raffles));
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));

        // The returned instance is not kept; the call comes before the DataSource refresh.
        NetServices.getInstance(getActivity());
        // The refresh is requested before updateDisplay is registered as a notifier.
        DataSource.updateRafflesData();
        DataSource.addRafflesNotifier(this::updateDisplay);
    }

    private void updateDisplay() {
        String s = "LOTERIAS - " + getString(R.string.lotinho_m) + "\n";
        s += "----------------\n";
        // Each raffle adds one line of its getFormatted() text between two dashed rules. With no
        // raffles, only the header and the two rules remain.
        for (int i = 0; i < DataSource.Raffles.size(); i++)
            s += DataSource.Raffles.get(i).getFormatted() + "\n";
        s += "----------------\n";
        tv.setText(s);
    }

    public void setListener(FragmentRafflesInterface listener) {
        this.listener = listener;
    }

    public interface FragmentRafflesInterface {
        void onClose();
    }
}
