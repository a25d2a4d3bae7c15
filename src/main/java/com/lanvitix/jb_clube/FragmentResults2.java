/*
 * Hosts the per-game results screens under a bottom navigation bar. The bar shows only the games
 * that Globals.userInfo.Region enables. Selecting a tab, whether the user taps it or onResume
 * picks one, builds a new results fragment for that game and swaps it into the child container.
 * onResume relies on navigationView, which onCreateView finds, so it needs the view to exist
 * first.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentResults2 extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    private FragmentWinnersInterface listener;
    private BottomNavigationView navigationView;

    public FragmentResults2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and reused whenever the fragment's view is recreated,
        // so the listener and the menu visibility below are applied to the same view again each
        // time.
        if (mView == null) {
            mView = inflater.inflate(com.lanvitix.jb_clube.R.layout.fragment_winners_all, container, false);
        }

        navigationView = (BottomNavigationView) mView.findViewById(com.lanvitix.jb_clube.R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);
        Menu mMenu = navigationView.getMenu();

        // Menu visibility mirrors the region flags, so a game that is off for the region has no
        // tab the user can tap.
        mMenu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        mMenu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        mMenu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        mMenu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        mMenu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);

        return mView;
    }

    private void btBackClick() {
        if (listener != null) listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a results fragment already sits in the child container, such as when coming back to
        // this screen, it is kept instead of being reset to the default tab.
        if (getChildFragmentManager().findFragmentById(com.lanvitix.jb_clube.R.id.container) != null) return;


        // The default tab is the first available game in this order: JB, Seninha, Quininha,
        // Lotinha, Keno20. setSelectedItemId acts like a tap, so it runs onNavigationItemSelected,
        // which loads the fragment. If no game is available, nothing is selected and the container
        // stays empty.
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
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each selection creates a fresh fragment, so a game's results screen keeps no state
        // across tab switches. Returning true marks the item as selected, and it does so even for
        // an id that matches no case and opens nothing.
        switch (menuItem.getItemId()) {
            case R.id.nav_jb:
                openFragment(new FragmentResults());
                break;
            case R.id.nav_seninha:
                openFragment(new com.lanvitix.seninha.FragmentResults());
                break;
            case R.id.nav_quininha:
                openFragment(new com.lanvitix.quininha.FragmentResults());
                break;
            case R.id.nav_lotinho:
                openFragment(new com.lanvitix.lotinha.FragmentResults());
                break;
            case R.id.nav_keno20:
                openFragment(new com.lanvitix.keno20.FragmentResults());
                break;
        }
        return true;
    }

    /**
     * replace removes whatever the container held, so only one results fragment is shown at a
     * time. The commit is applied asynchronously.
     */
    private void openFragment(MyFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.lanvitix.jb_clube.R.id.container, fragment);
        fragmentTransaction.commit();
    }

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }
}
