/*
 * Shows the raffle list as plain text and prints it on request. On view creation it shows a
 * waiting message, asks DataSource to refresh the raffles and registers updateDisplay as a
 * notifier. Printing builds a document from DataSource.Raffles and passes it to the jb_clube
 * printer agent, and closing goes through the listener.
 */
package com.lanvitix.quininha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.printer_agent.PrinterAgent;

public class FragmentRaffles extends MyFragment{

    public interface FragmentRafflesInterface {
        void onClose();
    }

    private FragmentRafflesInterface listener;





    public FragmentRaffles(){
        super();
        this.FRAGMENT_TAG = "fragment_tag_raffles";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);
        }

        tv = (TextView) mView.findViewById(R.id.textView);


        mView.findViewById(R.id.button1).setOnClickListener((View v) ->{
            if (this.listener != null){
                this.listener.onClose();
            }
        });

        // The document is built by the quininha printer agent and sent by the jb_clube one; the
        // raffles printed are those held at the time of the tap.
        mView.findViewById(R.id.button2).setOnClickListener((View v) ->{
            this.showWaitDialog(3000);
            com.lanvitix.jb_clube.printer_agent.PrinterAgent.printDocument(getActivity(), PrinterAgent.printRaffles(getActivity(), DataSource.Raffles));
        });




        return mView;
    }

    /**
     * Assigned in onCreateView, so onViewCreated and updateDisplay depend on that having run
     * first.
     */
    private TextView tv;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));

        NetServices.getInstance(getActivity());
        DataSource.updateRafflesData();
        DataSource.addRafflesNotifier(this::updateDisplay);

    }



    private void updateDisplay() {
        // Header with the raffle label, one getFormatted() line per raffle and a closing
        // separator; with no raffles only the header and separators remain.
        String s = "LOTERIAS - " + getString(R.string.quininha_m) + "\n";
        s += "----------------\n";

        for (int i = 0; i < DataSource.Raffles.size(); i++) {
            s += DataSource.Raffles.get(i).getFormatted() + "\n";
        }

        s += "----------------\n";
        tv.setText(s);
    }


    public void setListener(FragmentRafflesInterface listener) {
        this.listener = listener;
    }
}
