/*
 * Shows the Seninha draw results for a date the user picks. Picking a date calls update, which
 * locks the buttons, shows a wait dialog and fetches that date's results through
 * TransactionHelper. On success the callback stores the list in Results and updateDisplay renders
 * it as text. On failure it shows the returned message instead. The print button exists only when
 * PrinterAgent reports a printer, and it prints the last stored Results.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResultsSena extends MyFragment {
    private FragmentResultsSenaInterface listener;
    Button btPrint;
    Button btDate;

    /**
     * Holds the results of the last request; it is null before any request and after a failed one.
     */
    private ArrayList<RaffleInfo> Results;

    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(com.lanvitix.jb_clube.R.layout.fragment_results, container, false);
        }

        tv = mView.findViewById(com.lanvitix.jb_clube.R.id.textView);

        btDate = mView.findViewById(com.lanvitix.jb_clube.R.id.button14);
        btDate.setOnClickListener(view -> {
            MyDatePickerDialog _MyDatePickerDialog = new MyDatePickerDialog(getContext(),
                    MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, selectedDate -> {
                // A cancelled picker gives null, which triggers no request.
                if (selectedDate != null) {
                    update(selectedDate);
                }
            });
            _MyDatePickerDialog.show();
        });

        mView.findViewById(com.lanvitix.jb_clube.R.id.button1).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Without a printer the button keeps its space but is hidden and has no click handler.
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.INVISIBLE);
        } else {
            btPrint.setOnClickListener(view -> {
                if (getActivity() == null) return;
                PrinterAgent.printResultsSena(getActivity(), Results);
            });
        }

        btDate.setText("Data");
        tv.setText("Selecione a data");

        return mView;
    }

    private void update(Calendar date) {
        // Both buttons are locked during the request. The date button comes back on both paths,
        // but print comes back only when updateDisplay finds at least one result.
        btPrint.setEnabled(false);
        btDate.setEnabled(false);

        tv.setText(getString(com.lanvitix.jb_clube.R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);

        btDate.setText(Globals.dateToString(date, "dd/MM/yyyy"));

        showWaitDialog(0);

        new TransactionHelper().getResultsSena(getContext(), date, result -> {
            hideWaitDialog();

            if (result.Success) {
                // On success Data is the result list; on failure it is a message string.
                Results = (ArrayList<RaffleInfo>) result.Data;
            } else {
                Results = null;
                // On failure the message stays on screen because updateDisplay is skipped, and
                // only the date button is enabled again, so print stays disabled.
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
                return;
            }

            updateDisplay(date);
        });
    }

    private void updateDisplay(Calendar date) {
        tv.setGravity(Gravity.START);

        btDate.setEnabled(true);

        String newText = "RESULTADOS SENINHA - " + Globals.dateToString(date, "dd/MM/yyyy") + "\n";
        newText += "----------------\n";

        // An empty result list prints the no-results marker and leaves print disabled.
        if (Results == null || Results.size() == 0) {
            newText += "-- SEM RESULTADOS --\n";
        } else {
            btPrint.setEnabled(true);
            for (RaffleInfo raffleInfo : Results) {
                newText += raffleInfo.Name + "\n";
                newText += raffleInfo.Result + "\n";
            }
        }

        newText += "----------------\n";
        tv.setText(newText);

    }

    public void setListener(FragmentResultsSenaInterface listener) {
        this.listener = listener;
    }

    public interface FragmentResultsSenaInterface {
        void onClose();
    }
}
