/*
 * Displays the prize table from DataSource as text and can send it to the printer. Once the view
 * exists it shows a waiting text, registers updateDisplay as a prizes notifier on DataSource and
 * asks for fresh prize data. The close button forwards to the listener.
 */
package com.lanvitix.quinabr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.printer_agent.PrinterAgent;

public class FragmentPrizes extends MyFragment
{
    private TextView tv;
    private FragmentPrizesInterface listener;

    public FragmentPrizes() { FRAGMENT_TAG = "fragment_tag_prizes"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_bets, container, false);

        tv = (TextView)mView.findViewById(R.id.textView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        tv.setText(getString(R.string.aguarde_));

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });

        mView.findViewById(R.id.button2).setOnClickListener(v -> {

            if (getActivity() == null) return;

            // Shows the wait dialog for 3000 ms while a print document is built from the current
            // DataSource.Prizes and handed to PrinterAgent.
            showWaitDialog(3000);

            final com.lanvitix.jb_clube.printer_agent.PrintDocument printBuffer = PrinterAgent.printPrizes(getActivity(), DataSource.Prizes);
            PrinterAgent.print(getActivity(), printBuffer);
        });

        NetServices.getInstance(getActivity());

        // The notifier is registered before the update is requested, so a reply that arrives at
        // once still reaches updateDisplay.
        DataSource.addPrizesNotifier(this::updateDisplay);
        DataSource.updatePrizeData();
    }

    /**
     * Rebuilds the whole text from DataSource.Prizes: a header, one line per prize with its hit
     * count and currency-formatted amount, and a closing separator.
     */
    private void updateDisplay()
    {
        String strPrint = "PRÊMIOS QUINA BRASIL\n";
        strPrint += "----------------\n";

        // lista os prêmios
        for (PrizeInfo prize : DataSource.Prizes)
            strPrint += prize.Hits + " acertos - " + Globals.floatToCurrencyString(prize.Prize) + "\n";

        strPrint += "----------------\n";

        tv.setText(strPrint);
    }

    public void setListener(FragmentPrizesInterface l) { listener = l; }

    public interface FragmentPrizesInterface
    {
        void onClose();
    }
}
