/*
 * Shows the active raffles as a plain-text table grouped by day, and can send the same list to the
 * printer. When the view is created it asks DataSource to refresh and registers updateDisplay as a
 * notifier, so the text is rebuilt from DataSource.getActiveRaffles() whenever data arrives. Until
 * then a wait message is shown. The close button reports to the listener set through setListener.
 */
package com.lanvitix.ff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentRaffles extends MyFragment {
	private TextView tv;
	private FragmentRafflesInterface listener;
	private final Runnable dataSourceNotifier = this::updateDisplay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		if (mView == null)
			mView = inflater.inflate(R.layout.fragment_raffles, container, false);
		tv = (TextView) mView.findViewById(R.id.textView);
		mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if (listener != null)
                listener.onClose();
        });

		// The print button exists only when a printer is available; otherwise it is removed from
		// the layout and nothing can be printed from here.
		if (!PrinterAgent.PrinterAvailable) {
			mView.findViewById(R.id.button2).setVisibility(View.GONE);
		} else {
			mView.findViewById(R.id.button2).setOnClickListener(view -> {
                showWaitDialog(3000);
                PrinterAgent.printFfRaffles(getActivity(), DataSource.getActiveRaffles());
            });
		}
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView.findViewById(R.id.button1).setVisibility(View.GONE);
		NetServices.getInstance(getActivity());
		DataSource.update();
		DataSource.addNotifier(dataSourceNotifier);
		tv.setText(R.string.aguarde_);
	}

	@Override
	public void onDestroyView() {
		DataSource.removeNotifier(dataSourceNotifier);
		super.onDestroyView();
	}

    private void updateDisplay() {
		Calendar cal1 = Calendar.getInstance();
		Calendar calLast = Calendar.getInstance();
		// Starting the last-day marker at epoch zero makes the first raffle always produce a date
		// header.
		calLast.setTimeInMillis(0);
		String s = "LOTERIAS - FUTEBOL FÁCIL\n----------------\n";
		RaffleInfo raffle;

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		ArrayList<RaffleInfo> raffles = DataSource.getActiveRaffles();
		for (int i = 0; i < raffles.size(); i++) {
			raffle = raffles.get(i);
			cal1.setTimeInMillis(raffle.Date.getTimeInMillis());
			cal1.set(Calendar.HOUR_OF_DAY, 0);
			cal1.set(Calendar.MINUTE, 0);
			cal1.set(Calendar.SECOND, 0);
			cal1.set(Calendar.MILLISECOND, 0);
			// A header is written only when a raffle's day, truncated to midnight, is later than
			// the last header, so raffles on the same day share one; e.g. two raffles on the same
			// date print one date line followed by two name rows.
			if (cal1.getTimeInMillis() > calLast.getTimeInMillis()) {
				calLast.setTimeInMillis(cal1.getTimeInMillis());
				s += "\n" + sdf.format(calLast.getTime()) + "\n";
			}
			s += Globals.rightPadding(raffle.Name, " ", 10) + Globals.leftPadding(" 1/" + raffle.MaxPrize, " ", 4)
                + "\n";
		}
		s += "----------------\n";
		tv.setText(s);
	}

	public void setListener(FragmentRafflesInterface listener) {
		this.listener = listener;
	}

	public interface FragmentRafflesInterface {
		void onClose();
	}
}
