/*
 * Shows the raffle list of one game, chosen from a spinner of the games enabled for the user's
 * region. It covers seven games: JB, Seninha, Quininha, Lotinha, Keno20, QuinaBr and FutebolFacil.
 * The spinner's selected label is matched against the game name strings to decide which game's
 * raffle fragment replaces the child container. Once the adapter is set, the spinner's first item
 * is selected, so the first available game opens without user action.
 */
package com.lanvitix.jb_clube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

public class FragmentRafflesAll extends MyFragment {
    private FragmentWinnersInterface listener;
    private Spinner sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        sp = mView.findViewById(R.id.spTypes);

        // The listener is attached before the adapter so the initial selection of the first item
        // also opens a fragment.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching is by label text against string resources, so the game name strings
                // must be distinct. A label matching none of them opens nothing.
                if (sp.getSelectedItem().equals(getString(R.string.jb))) {
                    FragmentRaffles f = new FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.seninha))) {
                    com.lanvitix.seninha.FragmentRaffles f = new com.lanvitix.seninha.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.quininha))) {
                    com.lanvitix.quininha.FragmentRaffles f = new com.lanvitix.quininha.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.lotinha))) {
                    com.lanvitix.lotinha.FragmentRaffles f = new com.lanvitix.lotinha.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.keno20))) {
                    com.lanvitix.keno20.FragmentRaffles f = new com.lanvitix.keno20.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.quinabr))) {
                    com.lanvitix.quinabr.FragmentRaffles f = new com.lanvitix.quinabr.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }

                if (sp.getSelectedItem().equals(getString(R.string.futebolfacil))) {
                    com.lanvitix.ff.FragmentRaffles f = new com.lanvitix.ff.FragmentRaffles();
                    f.setListener(FragmentRafflesAll.this::btBackClick);
                    openFragment(f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The order added here is the spinner's order, and its first entry is the game opened by
        // default.
        ArrayList<String> gameNames = new ArrayList<>();

        if (Globals.userInfo.Region.JBAvailable)
            gameNames.add(getString(R.string.jb));
        if (Globals.userInfo.Region.SeninhaAvailable)
            gameNames.add(getString(R.string.seninha));
        if (Globals.userInfo.Region.QuininhaAvailable)
            gameNames.add(getString(R.string.quininha));
        if (Globals.userInfo.Region.LotinhaAvailable)
            gameNames.add(getString(R.string.lotinha));
        if (Globals.userInfo.Region.Keno20Available)
            gameNames.add(getString(R.string.keno20));
        if (Globals.userInfo.Region.QuinaBrAvailable)
            gameNames.add(getString(R.string.quinabr));
        if (Globals.userInfo.Region.FutebolFacilAvailable)
            gameNames.add(getString(R.string.futebolfacil));

        // simple_list_item_1 shows each game name as a single line of text.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, gameNames);

        sp.setAdapter(arrayAdapter);

        return mView;
    }

    /**
     * Forwards back navigation to the host only when a listener was registered.
     */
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

    private void openFragment(MyFragment myFragment) {
        // Each selection replaces the previous child fragment in R.id.container with a new
        // instance, so the old list is discarded.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, myFragment);
        transaction.commit();
    }

}
