/*
 * Shows the prize table as plain text and prints it on request. When the view is created it shows
 * a waiting message, registers a notifier with DataSource, then asks DataSource to refresh the
 * prizes. Each notification rebuilds the text from DataSource.Prizes, and closing is delegated to
 * the listener passed to setListener.
 */
package com.lanvitix.quininha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.printer_agent.PrinterAgent;

public class FragmentPrizes extends MyFragment{

    public interface FragmentPrizesInterface{
        void onClose();
    }

    private FragmentPrizesInterface listener;
    private TextView tv;


    public FragmentPrizes(){
        this.FRAGMENT_TAG = "fragment_tag_prizes";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_bets, container, false);
        }

        tv = (TextView) mView.findViewById(R.id.textView);



        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));

        // Close does nothing unless a listener has been set.
        mView.findViewById(R.id.button1).setOnClickListener((View v) ->{
            if (this.listener != null){
                this.listener.onClose();
            }
        });

        mView.findViewById(R.id.button2).setOnClickListener((View v) ->{
            if (getActivity() == null){
                return;
            }
            // Prints whatever DataSource.Prizes holds at the moment of the tap, after showing the
            // wait dialog.
            this.showWaitDialog(3000);
            PrinterAgent.print(getActivity(), PrinterAgent.printPrizes(getActivity(), DataSource.Prizes));
        });

        NetServices.getInstance(getActivity());
        // Each notification redraws the whole text from the current DataSource.Prizes.
        DataSource.addPrizesNotifier(() ->{
            updateDisplay();
        });
        DataSource.updatePrizeData();
    }

    private void updateDisplay() {
        // One line per prize entry between separators. Example: an entry with Quantity 5 adds "5
        // dezenas - " followed by its prize as currency; an empty list leaves only the header and
        // the two separator lines.
        String s = "PRÊMIOS BOLA5\n----------------\n";

        for (int i = 0; i < DataSource.Prizes.size(); i++) {
            PrizeInfo p = DataSource.Prizes.get(i);
            s += p.Quantity + " dezenas - " + com.lanvitix.jb_clube.Globals.floatToCurrencyString(p.Prize) + "\n";
        }


        s += "----------------\n";
        tv.setText(s);
    }







    public void setListener(FragmentPrizesInterface listener) {
        this.listener = listener;
    }
}
