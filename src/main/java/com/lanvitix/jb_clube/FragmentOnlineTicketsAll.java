/*
 * Hosts one online-ticket list per game under a bottom navigation bar, showing only the tabs the
 * user's region enables. Picking a tab creates a new list fragment for that game, gives it
 * listener1 and swaps it into the container through the child fragment manager. listener1 forwards
 * repeat requests to whichever host listener is set. onResume selects the first available game in
 * a fixed order: JB, Seninha, Quininha, Lotinha, Keno20. That selection runs the same tab path.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentOnlineTicketsAll extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
	/**
	 * The host's callbacks. While null, back and repeat events are dropped.
	 */
	private FragmentOnlineTicketsInterface listener;
	private BottomNavigationView navigationView;
	/**
	 * Shared by every child list fragment. It reads the listener field at call time, so events
	 * reach the current host listener even if that listener is set after the child was created.
	 */
	private final FragmentOnlineTickets.FragmentOnlineInterface listener1 = new FragmentOnlineTickets.FragmentOnlineInterface() {
		@Override
		public void onTicketRepeat(Object value) {
			if (listener != null) {
				listener.onRepeatTicket(value);
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
		}
		navigationView = mView.findViewById(R.id.bottomNav);
		navigationView.setOnNavigationItemSelectedListener(this);
		Menu menu = navigationView.getMenu();

		// Each game's tab is hidden unless the user's region offers it, so Globals.userInfo and
		// its Region must already be loaded here.
		menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
		menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
		menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
		menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);
		menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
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

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and prefers JB, then Seninha, Quininha, Lotinha and Keno20. If no
		// game is available, nothing is selected and the container is left as it was.
		if (Globals.userInfo.Region.JBAvailable) {
			navigationView.setSelectedItemId(R.id.nav_jb);
		} else if (Globals.userInfo.Region.SeninhaAvailable) {
			navigationView.setSelectedItemId(R.id.nav_seninha);
		} else if (Globals.userInfo.Region.QuininhaAvailable) {
			navigationView.setSelectedItemId(R.id.nav_quininha);
		} else if (Globals.userInfo.Region.LotinhaAvailable) {
			navigationView.setSelectedItemId(R.id.nav_lotinho);
		} else if (Globals.userInfo.Region.Keno20Available) {
			navigationView.setSelectedItemId(R.id.nav_keno20);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// An unknown id opens nothing but still reports the item as selected.
		switch (item.getItemId()) {
			case R.id.nav_jb:
				FragmentOnlineTickets tGames = new FragmentOnlineTickets();
				tGames.setListener(listener1);
				openFragment(tGames);
				break;
			case R.id.nav_keno20:
				com.lanvitix.keno20.FragmentOnlineTickets keno20 = new com.lanvitix.keno20.FragmentOnlineTickets();
				keno20.setListener(listener1);
				openFragment(keno20);
				break;
			case R.id.nav_lotinho:
				com.lanvitix.lotinha.FragmentOnlineTickets ltn = new com.lanvitix.lotinha.FragmentOnlineTickets();
				ltn.setListener(listener1);
				openFragment(ltn);
				break;
			case R.id.nav_quininha:
				com.lanvitix.quininha.FragmentOnlineTickets quininha = new com.lanvitix.quininha.FragmentOnlineTickets();
				quininha.setListener(listener1);
				openFragment(quininha);
				break;
			case R.id.nav_seninha:
				com.lanvitix.seninha.FragmentOnlineTickets seninha = new com.lanvitix.seninha.FragmentOnlineTickets();
				seninha.setListener(listener1);
				openFragment(seninha);
				break;
		}
		return true;
	}

	/**
	 * replace removes whichever list is in the container, so only one game's list is attached at a
	 * time. commit schedules the swap rather than running it immediately.
	 */
	private void openFragment(MyFragment fragment) {
		androidx.fragment.app.FragmentManager manager = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	public interface FragmentOnlineTicketsInterface {
		void onBackPressed();

		void onRepeatTicket(Object ticket);
	}
}
