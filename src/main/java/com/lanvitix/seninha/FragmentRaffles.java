/*
 * Shows the raffle list as plain text, with buttons to close and to print. After the view is
 * created it asks DataSource for fresh raffle data and registers updateDisplay as a notifier.
 * updateDisplay rebuilds the text from DataSource.Raffles each time the notifier fires, and until
 * then the text reads as waiting.
 */
package com.lanvitix.seninha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.printer_agent.PrinterAgent;

public class FragmentRaffles extends MyFragment {

    private FragmentRafflesInterface listener;

    public FragmentRaffles() {
        // Tag the shared base fragment uses for this screen.
        FRAGMENT_TAG = "fragment_tag_raffles";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again.
        if (mView == null)
            mView = layoutInflater.inflate(R.layout.fragment_raffles, viewGroup, false);
        tv = mView.findViewById(R.id.textView);
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });
        mView.findViewById(R.id.button2).setOnClickListener(v -> {
            showWaitDialog(3000);
            // The seninha PrinterAgent builds the raffle document, and the jb_clube PrinterAgent
            // prints it, under a wait dialog that hides after 3000 ms.
            com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument(getActivity(), PrinterAgent.printRaffles(getActivity(), DataSource.Raffles));
        });
        return mView;
    }

    private TextView tv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));
        NetServices.getInstance(getActivity());
        DataSource.updateRafflesData();
        DataSource.addRafflesNotifier(this::updateDisplay);
    }

    private void updateDisplay() {
        String txt = "LOTERIAS - " + getString(R.string.seninha_m) + "\n";
        txt += "----------------\n";
        // Writes one line per raffle from its getFormatted text between the header and the footer
        // rules.
        for (int i = 0; i < DataSource.Raffles.size(); i ++) {
            txt += DataSource.Raffles.get(i).getFormatted() + "\n";
        }
        txt += "----------------\n";
        tv.setText(txt);
    }

    public void setListener(FragmentRafflesInterface listener) { this.listener = listener; }
    public interface FragmentRafflesInterface { void onClose(); }
}
