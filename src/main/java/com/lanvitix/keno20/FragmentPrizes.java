/*
 * Shows the keno prize table as plain text, with buttons to close it and to print it. When the
 * view is created it registers updateDisplay as a DataSource prize notifier and then asks for
 * fresh prize data, so the text reads "aguarde" until the data arrives. updateDisplay goes through
 * quantities 1 to 10 and hit counts 0 to 10 and lists only prizes above zero.
 */
package com.lanvitix.keno20;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.PrizeInfo;
import com.lanvitix.keno20.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentPrizes extends MyFragment {
    private TextView tv;
    private FragmentPrizesInterface listener;

    public interface FragmentPrizesInterface {
        void onClose();
    }

    public void setListener(FragmentPrizesInterface listener) {
        this.listener = listener;
    }

    public FragmentPrizes() {
        // Tag used by MyFragment to identify this fragment.
        FRAGMENT_TAG = "fragment_tag_prizes";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bets, container, false);
        }
        tv = mView.findViewById(R.id.textView);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv.setText(getString(R.string.aguarde_));
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        mView.findViewById(R.id.button2).setOnClickListener(v -> {
            showWaitDialog(3000);
            // Prints DataSource.Prizes as it stands at the moment of the tap.
            com.lanvitix.jb_clube.printer_agent.PrintDocument rp = PrinterAgent.printPrizes(getActivity(), DataSource.Prizes);
            PrinterAgent.print(getActivity(), rp);
        });
        NetServices.getInstance(getActivity());
        // Registering before requesting the update means the notification for this refresh is not
        // missed.
        DataSource.addPrizesNotifier(this::updateDisplay);
        DataSource.updatePrizeData();
    }

    private void updateDisplay() {
        String txt = "PRÊMIOS KENO20\n----------------\n";
        if (DataSource.Prizes == null) {
            txt = "PRÊMIOS KENO20\n----------------\nERRO [1]\n";
        } else {
            PrizeInfo p;
            for (int g = 1; g <= 10; g++) {
                txt += g + (g == 1 ? " dezena" : " dezenas") + "\n";
                for (int h = 0; h <= 10; h++) {
                    p = getByQuantityHits(g, h);
                    // For example, a 2-hit prize on three numbers adds the line "  2 acertos:  "
                    // followed by the amount in currency.
                    if (p.Prize > 0) {
                        if (h < 10) {
                            txt += "  " + h + (h == 1 ? " acerto :  " : " acertos:  ") + Globals.floatToCurrencyString(p.Prize) + "\n";
                        } else {
                            txt += " 10 acertos: " + Globals.floatToCurrencyString(p.Prize) + "\n";
                        }
                    }
                }
            }
        }
        txt += "----------------\n";
        tv.setText(txt);
    }

    private PrizeInfo getByQuantityHits(int qt, int hits){
        // Scans the first 11 entries for the one whose Hits matches, so each quantity's list must
        // hold at least 11 entries.
        ArrayList<PrizeInfo> list = DataSource.getPrizesByQuantity(qt);
        for (int i=0; i<=10; i++){
            if (list.get(i).Hits == hits){
                return list.get(i);
            }
        }
        return null;
    }
}
