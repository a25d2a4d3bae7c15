/*
 * Lets the user pick a game from a spinner and shows that game's online ticket list below it.
 * onCreateView fills the spinner with a leading prompt entry followed by one entry for each game
 * the user's region enables. Choosing an entry compares its text with the game name strings,
 * creates the matching list fragment and swaps it into the container through the child fragment
 * manager.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentOnlineTicketsAll2 extends MyFragment {
	private FragmentOnlineTicketsInterface listener;
	private Spinner sp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
		}
		sp = mView.findViewById(R.id.spTypes);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Entries are matched by display text, so the labels added below and the strings
				// compared here must come from the same resources. The prompt entry matches none
				// of them and opens nothing.
				if (sp.getSelectedItem().equals(getString(R.string.jb))) {
					openFragment(new FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.seninha))) {
					openFragment(new com.lanvitix.seninha.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.quininha))) {
					openFragment(new com.lanvitix.quininha.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.lotinha))) {
					openFragment(new com.lanvitix.lotinha.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.keno20))) {
					openFragment(new com.lanvitix.keno20.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.quinabr))) {
					openFragment(new com.lanvitix.quinabr.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.futebolfacil))) {
					openFragment(new com.lanvitix.ff.FragmentOnlineTickets());
				} else if (sp.getSelectedItem().equals(getString(R.string.rifa))) {
					// The game list is longer than the bottom bar version. It also offers QuinaBr,
					// FutebolFacil and Rifa, each shown only when its region flag is set.
					openFragment(new com.lanvitix.rifa.FragmentOnlineTickets());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// The prompt goes first so that the selection reported when the spinner first shows
		// position 0 opens no list until the user picks a game.
		List<String> days = new ArrayList<>();
		days.add(getString(R.string.selecione));
		// Games appear in a fixed order and only when their region flag is set. With no flags set,
		// the spinner holds just the prompt and no list can be opened.
		if (Globals.userInfo.Region.JBAvailable) {
			days.add(getString(R.string.jb));
		}
		if (Globals.userInfo.Region.SeninhaAvailable) {
			days.add(getString(R.string.seninha));
		}
		if (Globals.userInfo.Region.QuininhaAvailable) {
			days.add(getString(R.string.quininha));
		}
		if (Globals.userInfo.Region.LotinhaAvailable) {
			days.add(getString(R.string.lotinha));
		}
		if (Globals.userInfo.Region.Keno20Available) {
			days.add(getString(R.string.keno20));
		}
		if (Globals.userInfo.Region.QuinaBrAvailable) {
			days.add(getString(R.string.quinabr));
		}
		if (Globals.userInfo.Region.FutebolFacilAvailable) {
			days.add(getString(R.string.futebolfacil));
		}
		if (Globals.userInfo.Region.RifaAvailable) {
			days.add(getString(R.string.rifa));
		}
		// The list of names is built once per onCreateView, so a change to the region flags shows
		// only after the view is created again.
		ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, days);
		sp.setAdapter(adapter);
		return mView;
	}

	private void btBackClick() {
		if (listener != null) {
			listener.onBackPressed();
		}
	}

	public void setListener(FragmentOnlineTicketsInterface listener) {
		this.listener = listener;
	}

	/**
	 * Each selection builds a new fragment, and replace drops the previous one. Picking a game
	 * therefore starts its list from scratch instead of reusing an earlier instance.
	 */
	private void openFragment(MyFragment fragment) {
		androidx.fragment.app.FragmentManager manager = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	/**
	 * The host's callbacks, set through setListener. They may be left null.
	 */
	public interface FragmentOnlineTicketsInterface {
		void onBackPressed();

		void onRepeatTicket(Object ticket);
	}
}
