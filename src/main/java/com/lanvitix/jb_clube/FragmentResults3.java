/*
 * Offers the results screens of up to eight games through a spinner instead of a tab bar. The
 * spinner's entries are display strings taken from resources, one for each game that
 * Globals.userInfo.Region enables. On selection, the selected text is compared with the same
 * resources to decide which game's results fragment to open in the child container. Each child
 * gets a back callback that forwards to this fragment's own listener, so a back press inside a
 * game's results reaches this screen's host.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

public class FragmentResults3 extends MyFragment {
    private FragmentWinnersInterface listener;

    public FragmentResults3() {
    }

    private Spinner sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(com.lanvitix.jb_clube.R.layout.fragment_winners_all2, container, false);
        }

        // The listener is attached before the adapter is set below, so it is already in place when
        // the spinner reports its first selection.
        sp = (Spinner) mView.findViewById(R.id.spTypes);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matching is done by text, so each entry must equal its resource string exactly.
                // The checks are separate ifs, and at most one of them matches as long as the game
                // labels differ from one another.
                if (sp.getSelectedItem().equals(getString(R.string.jb))) {
                    com.lanvitix.jb_clube.FragmentResults f = new com.lanvitix.jb_clube.FragmentResults();
                    // The child's back button leads to btBackClick, which passes the event on to
                    // this fragment's listener.
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.seninha))) {
                    com.lanvitix.seninha.FragmentResults f = new com.lanvitix.seninha.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.quininha))) {
                    com.lanvitix.quininha.FragmentResults f = new com.lanvitix.quininha.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.lotinha))) {
                    com.lanvitix.lotinha.FragmentResults f = new com.lanvitix.lotinha.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.keno20))) {
                    com.lanvitix.keno20.FragmentResults f = new com.lanvitix.keno20.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.quinabr))) {
                    com.lanvitix.quinabr.FragmentResults f = new com.lanvitix.quinabr.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.futebolfacil))) {
                    com.lanvitix.ff.FragmentResults f = new com.lanvitix.ff.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.rifa))) {
                    com.lanvitix.rifa.FragmentResults f = new com.lanvitix.rifa.FragmentResults();
                    f.setListener(FragmentResults3.this::btBackClick);
                    openFragment(f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The order in which entries are added is the spinner's order and decides which game opens
        // first. For example, if only JB and Rifa are enabled, the list is [jb, rifa] and JB opens
        // at start.
        ArrayList<String> sps = new ArrayList<>();

        if (Globals.userInfo.Region.JBAvailable) {
            sps.add(getString(R.string.jb));
        }
        if (Globals.userInfo.Region.SeninhaAvailable) {
            sps.add(getString(R.string.seninha));
        }

        if (Globals.userInfo.Region.QuininhaAvailable) {
            sps.add(getString(R.string.quininha));
        }

        if (Globals.userInfo.Region.LotinhaAvailable) {
            sps.add(getString(R.string.lotinha));
        }

        if (Globals.userInfo.Region.Keno20Available) {
            sps.add(getString(R.string.keno20));
        }

        if (Globals.userInfo.Region.QuinaBrAvailable) {
            sps.add(getString(R.string.quinabr));
        }

        if (Globals.userInfo.Region.FutebolFacilAvailable) {
            sps.add(getString(R.string.futebolfacil));
        }

        if (Globals.userInfo.Region.RifaAvailable) {
            sps.add(getString(R.string.rifa));
        }

        // Setting the adapter makes position 0 the initial selection. The spinner reports it to
        // the listener above, so the first available game loads without any user action.
        ArrayAdapter<String> v = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, sps);
        sp.setAdapter(v);


        return mView;
    }

    /**
     * This is reached only through the back callbacks handed to the child fragments; it does
     * nothing if no listener was set.
     */
    private void btBackClick() {
        if (listener != null) listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    /**
     * replace swaps out any fragment already in the container, so changing the spinner shows only
     * the newly chosen game.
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
