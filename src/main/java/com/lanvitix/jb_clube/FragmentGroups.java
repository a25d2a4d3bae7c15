/*
 * Shows the table of groups as plain text, with a print button that appears only when a printer is
 * available. The text is built once in onCreateView from GroupsHelper.getGroupsSet(). The close
 * button is wired to the listener but then hidden.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.GroupsHelper;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.Locale;

public class FragmentGroups extends MyFragment {

    public interface FragmentGroupsInterface {
        void onClose();
    }
    private FragmentGroupsInterface listener;
    private TextView tv;

    public FragmentGroups() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_raffles, container, false);
        }

        tv  = (TextView) mView.findViewById(R.id.textView);

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

        if (!PrinterAgent.PrinterAvailable) {
            mView.findViewById(R.id.button2).setVisibility(View.GONE);
        }
        else {
            mView.findViewById(R.id.button2).setOnClickListener(view -> {
                showWaitDialog(3000);
                PrinterAgent.printGroups(getActivity());
            });
        }

        // Close is hidden here, after its handler was already set above.
        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        updateDisplay();

        return mView;
    }

    /**
     * For each group, writes a header line and then a line with its numbers. Locale.US keeps the
     * digits ASCII, and %02d pads the id, so id 5 prints as "GRUPO 05 - " followed by the name.
     */
    private void updateDisplay() {

        GroupInfo[] groups = GroupsHelper.getGroupsSet();

        String s = "GRUPOS\n";
        s += "----------------\n";
        for (GroupInfo g : groups) {
            s += String.format(Locale.US, "GRUPO %02d - %s\n", g.Id, g.Name);
            s += g.Numbers + "\n";
        }
        s += "----------------\n";

        tv.setText(s);
    }

    public void setListener(FragmentGroupsInterface listener) {
        this.listener = listener;
    }
}
