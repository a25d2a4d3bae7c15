/*
 * Shows a balance report for a date range picked with two date pickers. A query runs only after
 * both from and to are set, and picking either date reruns it while the other is present. update
 * shows a wait dialog and asks TransactionHelper for the balance; updateDisplay then renders the
 * summary and the collapsible details according to the user's group, plus a timestamp footer. The
 * print button appears only when PrinterAgent reports a printer and prints the last loaded
 * balance.
 */
package com.lanvitix.jb_clube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.BalanceInfo;
import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.Calendar;

public class FragmentBalance extends MyFragment {
    TextView tv;
    TextView tvDetails;
    TextView tvBottom;
    ScrollView scrollView;
    BalanceInfo balance;
    Button btDate;
    Button btDateTo;
    /**
     * Both stay null until picked, and update() needs both.
     */
    Calendar from;
    Calendar to;

    public interface FragmentDailyBalanceInterface {
        void onClose();
    }

    /**
     * Receives onClose from the close button.
     */
    FragmentDailyBalanceInterface listener;

    public FragmentBalance() {
        super();
        FRAGMENT_TAG = "fragment_balance";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_balance, container, false);
        tv = mView.findViewById(R.id.textView);
        tvDetails = mView.findViewById(R.id.textView15);
        tvBottom = mView.findViewById(R.id.textView16);
        scrollView = mView.findViewById(R.id.scrollView1);
        btDate = mView.findViewById(R.id.button14);
        // A null calendar means the picker was cancelled and leaves the range unchanged.
        btDate.setOnClickListener(x -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, cal -> {
            if (cal != null) {
                from = cal;
                btDate.setText(Globals.dateToString(cal, "dd/MM/yyyy"));
                if (to != null)
                    update();
            }
        }).show());

        btDateTo = mView.findViewById(R.id.button24);
        btDateTo.setOnClickListener(x -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, cal -> {
            if (cal != null) {
                to = cal;
                btDateTo.setText(Globals.dateToString(cal, "dd/MM/yyyy"));
                if (from != null)
                    update();
            }
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(x -> {
            if (listener != null)
                listener.onClose();
        });

        // Printer availability is read each time the view is created, so the button follows the
        // current PrinterAgent state.
        if (!PrinterAgent.PrinterAvailable)
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        else {
            mView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.button2).setOnClickListener(x -> {
                showWaitDialog(3000);
                PrinterAgent.printDailyBalance(getActivity(), balance);
            });
        }

        mView.findViewById(R.id.button19).setOnClickListener(view -> {
            Button btn = (Button) view;
            // The button's own text tells which state it is in; posting the scroll lets it run
            // after the now-visible details have been laid out.
            if (btn.getText().equals(getString(R.string.mais_detalhes))) {
                tvDetails.setVisibility(View.VISIBLE);
                btn.setText(getString(R.string.menos_detalhes));
                scrollView.post(() -> scrollView.smoothScrollTo(0, view.getTop()));
            } else {
                tvDetails.setVisibility(View.GONE);
                btn.setText(getString(R.string.mais_detalhes));
            }
        });

        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        tvDetails.setText("");
        tvBottom.setText("");
        tv.setText("");

        return mView;
    }


    @SuppressLint("SetTextI18n")
    private void update() {
        tv.setText(getString(R.string.aguarde_));
        tvDetails.setText("");
        tvBottom.setText("");
        tv.setGravity(Gravity.CENTER);
        btDate.setText(Globals.dateToString(from, "dd/MM/yyyy"));
        btDateTo.setText(Globals.dateToString(to, "dd/MM/yyyy"));
        showWaitDialog(0);
        // On success Data holds a BalanceInfo; on failure it holds an error String shown in place
        // of the report.
        new TransactionHelper().getBalance(getContext(), from, to, result -> {
            hideWaitDialog();
            if (result.Success) {
                balance = (BalanceInfo) result.Data;
                updateDisplay();
            }
            else {
                tv.setText((String) result.Data);
            }
        });
    }

    private void updateDisplay() {
        if(getActivity() == null)
            return;
        tv.setGravity(Gravity.START);
        // Groups other than the three checked keep both entries null, which leaves both text views
        // empty.
        String [] displayInfo = new String[2];
        if (Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT)
            displayInfo = balance.printAsAgent(getActivity());
        else if (Globals.userInfo.GroupId == GroupInfo.GROUP_ONUSER || Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT_ONLINE)
            displayInfo = balance.printAsClient(getActivity());
        tv.setText(displayInfo[0]);
        tvDetails.setText(displayInfo[1]);
        // Each new result starts with details collapsed and the toggle reset to match.
        tvDetails.setVisibility(View.GONE);
        ((Button)mView.findViewById(R.id.button19)).setText(getString(R.string.mais_detalhes));
        // The footer shows balance.date converted from UTC to local time under a dashed rule.
        String bottom = "----------------\n" +  Globals.dateTimeToString(Globals.utcToLocal(balance.date));
        bottom +=  "\n";
        tvBottom.setText(bottom);
    }

    public void setListener(FragmentDailyBalanceInterface lis) {
        listener = lis;
    }
}
