/*
 * Hosts one raffle list per game behind a bottom navigation bar. Each tab is visible only when the
 * user's region enables that game. Choosing a tab replaces the child fragment in R.id.container
 * with a new raffle list from that game's package. On resume the first available game is selected,
 * which opens its list.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvitix.jb_clube.classes.MyFragment;

public class FragmentRaffles2 extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Host callback for back navigation, set through setListener.
     */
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
        // Tab visibility follows the region flags on Globals.userInfo, which must already be
        // loaded when this view is created.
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


    public interface FragmentWinnersInterface {
        void onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selection order is JB, Seninha, Quininha, Lotinha, Keno20. setSelectedItemId behaves
        // like a tap, so onNavigationItemSelected opens that game's list. If no game is available
        // nothing is selected and the container stays empty.
        if (Globals.userInfo.Region.JBAvailable)
            navigationView.setSelectedItemId(R.id.nav_jb);
        else if (Globals.userInfo.Region.SeninhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_seninha);
        else if (Globals.userInfo.Region.QuininhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_quininha);
        else if (Globals.userInfo.Region.LotinhaAvailable)
            navigationView.setSelectedItemId(R.id.nav_lotinho);
        else if (Globals.userInfo.Region.Keno20Available)
            navigationView.setSelectedItemId(R.id.nav_keno20);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every selection creates a fresh fragment, so no list state survives a tab switch.
        switch (item.getItemId()) {
            case R.id.nav_seninha:
                openFragment(new com.lanvitix.seninha.FragmentRaffles());
                break;
            case R.id.nav_jb:
                openFragment(new FragmentRaffles());
                break;
            case R.id.nav_quininha:
                openFragment(new com.lanvitix.quininha.FragmentRaffles());
                break;
            case R.id.nav_lotinho:
                openFragment(new com.lanvitix.lotinha.FragmentRaffles());
                break;
            case R.id.nav_keno20:
                openFragment(new com.lanvitix.keno20.FragmentRaffles());
                break;
        }

        // Returning true marks the tapped item as selected, even for an id not matched above.
        return true;
    }

    private void openFragment(MyFragment myFragment) {
        // The child fragment manager is used, so the raffle list lives inside this fragment's
        // container and goes away with it.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, myFragment);
        transaction.commit();
    }
}
