/*
 * Shows each game's winners behind a spinner, with the chosen game's winners fragment in the child
 * container. The spinner lists only the games the user's region offers, in a fixed order. Picking
 * an entry compares its label with each game's string resource and replaces the child fragment
 * with a new instance for the match. The region flags come from Globals.userInfo.Region, which
 * must be loaded before the view is created.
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

public class FragmentWinnersAll2 extends MyFragment {

    private FragmentWinnersInterface listener;
    private Spinner sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        sp = mView.findViewById(R.id.spTypes);
        // The listener is attached before the adapter, so the selection the spinner makes once it
        // has items is caught and opens that game's winners at once.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching is by shown label, so each game's string must be distinct; if two
                // labels were equal, both branches would run and the later replace would win.
                if (sp.getSelectedItem().equals(getString(R.string.jb)))
                    openFragment(new FragmentWinnersJB());

                if (sp.getSelectedItem().equals(getString(R.string.seninha)))
                    openFragment(new FragmentWinnersSena());

                if (sp.getSelectedItem().equals(getString(R.string.quininha)))
                    openFragment(new FragmentWinnersQuina());

                if (sp.getSelectedItem().equals(getString(R.string.lotinha)))
                    openFragment(new FragmentWinnersLotinho());

                if (sp.getSelectedItem().equals(getString(R.string.keno20)))
                    openFragment(new FragmentWinnersKeno20());

                if (sp.getSelectedItem().equals(getString(R.string.quinabr)))
                    openFragment(new FragmentWinnersQuinaBr());

                if (sp.getSelectedItem().equals(getString(R.string.futebolfacil)))
                    openFragment(new FragmentWinnersFutebolFacil());

                if (sp.getSelectedItem().equals(getString(R.string.rifa)))
                    openFragment(new FragmentWinnersRifa());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adding order sets both the spinner order and which game opens first: a region with
        // only Seninha and Rifa gives [seninha, rifa], and Seninha opens. With no game available
        // the list is empty and nothing opens.
        ArrayList<String> types = new ArrayList<>();
        if (Globals.userInfo.Region.JBAvailable)
            types.add(getString(R.string.jb));
        if (Globals.userInfo.Region.SeninhaAvailable)
            types.add(getString(R.string.seninha));
        if (Globals.userInfo.Region.QuininhaAvailable)
            types.add(getString(R.string.quininha));
        if (Globals.userInfo.Region.LotinhaAvailable)
            types.add(getString(R.string.lotinha));
        if (Globals.userInfo.Region.Keno20Available)
            types.add(getString(R.string.keno20));
        if (Globals.userInfo.Region.QuinaBrAvailable)
            types.add(getString(R.string.quinabr));
        if (Globals.userInfo.Region.FutebolFacilAvailable)
            types.add(getString(R.string.futebolfacil));
        if (Globals.userInfo.Region.RifaAvailable)
            types.add(getString(R.string.rifa));

        // With no separate dropdown layout set, simple_list_item_1 draws both the closed spinner
        // and its dropdown rows.
        ArrayAdapter<String> adp = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, types);
        sp.setAdapter(adp);

        return mView;
    }

    private void btBackClick() {
        if (listener != null)
            listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    private void openFragment(MyFragment fragment) {
        // The child fragment manager keeps the game fragment inside this one, and each replace
        // discards the game shown before.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }
}
