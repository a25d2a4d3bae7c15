/*
 * Shows a plain-text list of the raffles held in DataSource.Raffles and lets the user close it or
 * print it. When the view is created it shows the aguarde_ text, creates the NetServices instance
 * and registers updateDisplay as a raffles notifier. It then asks DataSource to refresh, so the
 * text is rebuilt each time DataSource fires that notifier. Close is passed to the listener set
 * through setListener, and print sends the same raffle list to the printer agent.
 */
package com.lanvitix.keno20;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.RaffleInfo;
import com.lanvitix.keno20.printer_agent.PrinterAgent;

public class FragmentRaffles extends MyFragment {

    public FragmentRaffles() {
        // FRAGMENT_TAG comes from MyFragment and is set for each instance here.
        FRAGMENT_TAG = "fragment_tag_raffles";
    }

    private TextView tv;

    private FragmentRafflesInterface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused if onCreateView runs again, but the
        // widgets and click handlers are looked up and set again each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);
        }

        tv = mView.findViewById(R.id.textView);

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });

        mView.findViewById(R.id.button2).setOnClickListener(v -> {
            showWaitDialog(3000);
            com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument(getActivity(), PrinterAgent.printRaffles(getActivity(), DataSource.Raffles));
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv.setText(getString(R.string.aguarde_));

        // create instance
        NetServices.getInstance(getActivity());

        // The notifier is registered before the refresh is requested, so the result of this first
        // refresh reaches updateDisplay.
        DataSource.addRafflesNotifier(this::updateDisplay);

        DataSource.updateRafflesData();
    }

    /**
     * Rebuilds the whole text on each call: a header, a separator, one getFormatted line per
     * raffle and a closing separator. With no raffles only the header and the two separators are
     * shown.
     */
    private void updateDisplay() {
        String res = "";

        res += "LOTERIAS - " + getString(R.string.keno20_m) + "\n";
        res += "----------------\n";

        for (int i = 0; i < DataSource.Raffles.size(); i++) {
            RaffleInfo ri = DataSource.Raffles.get(i);

            res += ri.getFormatted() + "\n";
        }

        res += "----------------\n";

        tv.setText(res);
    }

    public interface FragmentRafflesInterface {
        void onClose();
    }
    public void setListener(FragmentRafflesInterface l) {
        listener = l;
    }

}
