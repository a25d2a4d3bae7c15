/*
 * Shows each game's winners behind a bottom navigation bar, with one game's winners fragment at a
 * time in the child container. onCreateView hides the tabs for games the user's region lacks.
 * onResume then selects the first available game in a fixed order. Each tab selection replaces the
 * child fragment with a new instance for that game. Both the menu and the selection read
 * Globals.userInfo.Region, which must be loaded before this fragment is shown.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentWinnersAll extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {

    private FragmentWinnersInterface listener;
    private BottomNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        }

        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // Tab visibility follows the region flags; onResume checks the same flags, so it never
        // selects a hidden tab.
        menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);

        return mView;
    }

    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order is JB, Seninha, Quininha, Lotinha, Keno20; if the region offers none, no tab
        // is selected here.
        if (Globals.userInfo.Region.JBAvailable) {
            navigationView.setSelectedItemId(R.id.nav_jb);
        }else if (Globals.userInfo.Region.SeninhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_seninha);
        }else if (Globals.userInfo.Region.QuininhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_quininha);
        }else if (Globals.userInfo.Region.LotinhaAvailable) {
            navigationView.setSelectedItemId(R.id.nav_lotinho);
        }else if (Globals.userInfo.Region.Keno20Available) {
            navigationView.setSelectedItemId(R.id.nav_keno20);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every selection builds a new fragment, so a game's winners view keeps no state across
        // tab switches; an id not listed opens nothing.
        switch (item.getItemId()) {
            case R.id.nav_jb:
                openFragment(new FragmentWinnersJB());
                break;

            case R.id.nav_keno20:
                openFragment(new FragmentWinnersKeno20());
                break;

            case R.id.nav_lotinho:
                openFragment(new FragmentWinnersLotinho());
                break;

            case R.id.nav_quininha:
                openFragment(new FragmentWinnersQuina());
                break;

            case R.id.nav_seninha:
                openFragment(new FragmentWinnersSena());
                break;
        }

        // Returning true lets the bar show the tapped item as selected.
        return true;
    }

    private void openFragment(MyFragment fragment) {
        // The child fragment manager keeps the game fragment inside this one, and replace drops
        // the fragment of the game shown before.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }
}
