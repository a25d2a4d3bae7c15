/*
 * Shows one day's financial history as an HTML report and lets the user pick another day or print
 * the report. onCreateView loads today's history through TransactionHelper. Each later date choice
 * calls update again. A successful response stores the list, the day and the server time, and
 * updateDisplay renders the report from these fields. Print uses the same fields, so it prints
 * what the screen shows.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.FinHistoryItem;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentFinHistory extends MyFragment {

    public interface FragmentFinHistoryInterface {
        void onClose();
    }
    private FragmentFinHistoryInterface listener;
    private TextView tv;
    private Button btDate;
    private ArrayList<FinHistoryItem> pList;
    /**
     * baseDate and serverTime are set together, and only after a successful load. This keeps the
     * printed day and time matched to the loaded list.
     */
    private Calendar baseDate, serverTime;

    public FragmentFinHistory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        }

        tv  = (TextView) mView.findViewById(R.id.textView);

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        // Print is offered only when a printer is available. It sends the loaded list with its day
        // and server time.
        if (!PrinterAgent.PrinterAvailable) {
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        }
        else {
            mView.findViewById(R.id.button2).setOnClickListener(view -> {
                showWaitDialog(3000);
                PrinterAgent.printFinHistory(getActivity(), baseDate, serverTime, pList);
            });
        }

        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(view -> {
            // Cancelling the picker returns null and leaves the current day loaded.
            MyDatePickerDialog mpd = new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, datetime -> {
                if (datetime != null) {
                    update(datetime);
                }
            });
            mpd.show();
        });

        // Close is hidden here, after its handler was already set above.
        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        update(Calendar.getInstance());

        return mView;
    }

    /**
     * Shows a waiting text and labels the date button with the chosen day at once, then fetches
     * that day's history. On failure res.Data holds the message text, and on success it holds the
     * item list.
     */
    private void update(Calendar cal) {
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        btDate.setText(Globals.dateToString(cal, "dd/MM/yyyy"));
        showWaitDialog(0);
        new TransactionHelper().getFinHistory(getContext(), cal, res -> {
            hideWaitDialog();
            if (!res.Success) {
                // The fragment may be detached by the time the callback runs, so the message needs
                // a context check.
                if (getContext() != null) Globals.showMessage(getContext(), (String) res.Data);
                tv.setText(R.string.houve_um_erro);
                return;
            }

            pList = (ArrayList<FinHistoryItem>)res.Data;
            baseDate = cal;
            // The server time is taken when the response arrives and is printed, in local time, at
            // the foot of the report.
            serverTime = NetServices.LastServerTime;

            updateDisplay();
        });
    }

    /**
     * Builds HTML with <br/> line breaks: a header with the day, then one line per item giving
     * time, description and amount. A null or empty list gives a single no-data line instead. The
     * server time closes the report.
     */
    private void updateDisplay() {
        tv.setGravity(Gravity.START);
        String s = "RELATÓRIO GERAL<br/>" + Globals.dateToString(baseDate, "dd/MM/yyyy") + "<br/>";
        s += "----------------<br/>";
        if (pList == null || pList.size() == 0)
            s += "** SEM DADOS NO PERÍODO **<br/>";
        else
        for (FinHistoryItem sr : pList) {
            s += DateFormat.format("kk:mm:ss", sr.Date).toString() + " " + sr.Description + " " + Globals.floatToCultureString(sr.Amount, true) + "<br/>";

        }

        s += "----------------<br/>";
        s += Globals.dateTimeToString(Globals.utcToLocal(serverTime));
        tv.setText(Html.fromHtml(s));
    }

    public void setListener(FragmentFinHistoryInterface listener) {
        this.listener = listener;
    }
}
