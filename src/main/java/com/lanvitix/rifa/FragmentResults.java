/*
 * Shows raffle results for a date the user picks and lets them be printed when a printer is
 * available. Picking a date stores it in Date and calls update(). update() locks the buttons,
 * fetches results through TransactionHelper and, on success, renders the raffle part and unlocks
 * printing. The print button sends the last loaded Results to PrinterAgent.
 */
package com.lanvitix.rifa;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.rifa.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    private Button btDate;
    private Button btPrint;
    private FragmentResults4Interface listener;
    private LinearLayout llViewRoot;

    /**
     * Set only from the date picker, and update() is called only after it is set, so update()
     * always sees a chosen date.
     */
    private Calendar Date;
    /**
     * Last successfully loaded results; this is what the print button sends.
     */
    private ResultsInfo Results;
    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        //supressing some buttons
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);
        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> {
            MyDatePickerDialog dialog = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
                    date -> {
                        // A null date leaves the current date and results untouched.
                        if (date != null) {
                            Date = date;
                            update();
                        }
                    });
            dialog.show();
        });

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Printing stays disabled until a load succeeds, and the button is hidden entirely when no
        // printer is available.
        btPrint.setEnabled(false);
        if (!PrinterAgent.PrinterAvailable)
            btPrint.setVisibility(View.GONE);
        else
            btPrint.setVisibility(View.VISIBLE);
        btPrint.setOnClickListener(v -> PrinterAgent.printResultsRifa(getActivity(), Results));

        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);
        return mView;
    }

    private void update() {
        // Both buttons stay disabled while the request runs, so neither a second load nor a print
        // of older results can start; the date button returns after any response, printing only
        // after success.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);

        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);

        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));

        showWaitDialog(0);
        TransactionHelper transactionHelper = new TransactionHelper();
        transactionHelper.getResultsAll(getContext(), Date, 7, result -> {
            hideWaitDialog();
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                // Stamps the picked date onto the results so that printing carries it.
                Results.Date = Date;
                updateDisplay(Results.Rifa);
                btPrint.setEnabled(true);
            } else {
                // On failure the data holds the message, which replaces the waiting text; Results
                // keeps its earlier value, but printing stays disabled.
                tv.setText((String) result.Data);
            }

            btDate.setEnabled(true);
        });
    }

    private void updateDisplay(ArrayList<RaffleInfo> raffles) {
        // Joins each raffle's printable results with a blank line between them; an empty list
        // leaves the text empty.
        String s = "";
        for (RaffleInfo r : raffles) {
            s += r.getResultsPrintable() + "\n\n";
        }
        tv.setText(s);
    }

    public interface FragmentResults4Interface {
        void onClose();
    }

    public void setListener(FragmentResults4Interface listener) {
        this.listener = listener;
    }
}
