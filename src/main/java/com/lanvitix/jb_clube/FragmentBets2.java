/*
 * Hosts one prize screen per game behind a bottom navigation bar and swaps the chosen game's
 * fragment into the child container. Menu items are shown only for games that the user's region
 * enables. On resume, if the container is still empty, it selects the first enabled game in the
 * order JB, Seninha, Quininha, Lotinha, Keno20. setSelectedItemId fires onNavigationItemSelected,
 * which builds a new fragment and puts it in the container through openFragment.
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
import com.lanvitix.keno20.FragmentPrizes;

public class FragmentBets2 extends MyFragment implements BottomNavigationView.OnNavigationItemSelectedListener {

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }

    private BottomNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all, container, false);
        }

        navigationView = mView.findViewById(R.id.bottomNav);
        navigationView.setOnNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        // Visibility comes from the region flags in Globals.userInfo, so userInfo and its Region
        // must be set before this view is created.
        menu.findItem(R.id.nav_seninha).setVisible(Globals.userInfo.Region.SeninhaAvailable);
        menu.findItem(R.id.nav_quininha).setVisible(Globals.userInfo.Region.QuininhaAvailable);
        menu.findItem(R.id.nav_jb).setVisible(Globals.userInfo.Region.JBAvailable);
        menu.findItem(R.id.nav_lotinho).setVisible(Globals.userInfo.Region.LotinhaAvailable);
        menu.findItem(R.id.nav_keno20).setVisible(Globals.userInfo.Region.Keno20Available);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips auto-selection when a child fragment is already present, so coming back to this
        // screen keeps the game the user chose. When no game is enabled, nothing is selected and
        // the container stays empty.
        if (getChildFragmentManager().findFragmentById(R.id.container) != null) return;
        if (Globals.userInfo.Region.JBAvailable)
        {
            navigationView.setSelectedItemId(R.id.nav_jb);
        }
        else if (Globals.userInfo.Region.SeninhaAvailable)
        {
            navigationView.setSelectedItemId(R.id.nav_seninha);
        }
        else if (Globals.userInfo.Region.QuininhaAvailable)
        {
            navigationView.setSelectedItemId(R.id.nav_quininha);
        }
        else if (Globals.userInfo.Region.LotinhaAvailable)
        {
            navigationView.setSelectedItemId(R.id.nav_lotinho);
        }
        else if (Globals.userInfo.Region.Keno20Available)
        {
            navigationView.setSelectedItemId(R.id.nav_keno20);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each tap creates a new fragment instance. Ids not listed here open nothing, yet still
        // return true, which marks the item as selected.
        switch (item.getItemId()) {
            case R.id.nav_quininha:
                openFragment(new com.lanvitix.quininha.FragmentPrizes());
                break;
            case R.id.nav_seninha:
                openFragment(new com.lanvitix.seninha.FragmentPrizes());
                break;
            case R.id.nav_keno20:
                openFragment(new FragmentPrizes());
                break;
            case R.id.nav_lotinho:
                openFragment(new com.lanvitix.lotinha.FragmentPrizes());
                break;
            case R.id.nav_jb:
                openFragment(new FragmentBets());
                break;
        }
        return true;
    }

    private void openFragment(MyFragment frag)
    {
        FragmentManager m = getChildFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        // replace removes whatever fragment the container held, so only one game's screen is
        // hosted at a time.
        t.replace(R.id.container, frag);
        t.commit();

    }
}
