/*
 * Displays the raffle list from DataSource as text and can print it. The print button builds a
 * document with this package's PrinterAgent and sends it through the jb_clube PrinterAgent. Once
 * the view exists it shows a waiting text, requests raffle data and registers updateDisplay, which
 * rebuilds the text when DataSource notifies.
 */
package com.lanvitix.quinabr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.printer_agent.PrinterAgent;

public class FragmentRaffles extends MyFragment
{
    private TextView tv;
    private FragmentRafflesInterface listener;

    public FragmentRaffles() { FRAGMENT_TAG = "fragment_tag_raffles"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);

        tv = (TextView)mView.findViewById(R.id.textView);
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });

        mView.findViewById(R.id.button2).setOnClickListener(v -> {

            // Shows the wait dialog for 3000 ms while the current DataSource.Raffles are formatted
            // and printed.
            showWaitDialog(3000);

            final com.lanvitix.jb_clube.printer_agent.PrintDocument printBuffer = PrinterAgent.printRaffles(getActivity(), DataSource.Raffles);
            com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument(getActivity(), printBuffer);
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));

        NetServices.getInstance(getActivity());
        DataSource.updateRafflesData();
        DataSource.addRafflesNotifier(this::updateDisplay);
    }

    /**
     * Rebuilds the text with a header naming the lottery, then each raffle's getFormatted() line
     * in list order, then a closing separator.
     */
    private void updateDisplay()
    {
        String strPrint = "LOTERIAS - " + getString(R.string.quinabr_m) + "\n";
        strPrint += "----------------\n";

        for (int i = 0; i < DataSource.Raffles.size(); i++)
        {
            strPrint += DataSource.Raffles.get(i).getFormatted() + "\n";
        }

        strPrint += "----------------\n";

        tv.setText(strPrint);
    }

    public void setListener(FragmentRafflesInterface l) { listener = l; }

    public interface FragmentRafflesInterface
    {
        void onClose();
    }
}
