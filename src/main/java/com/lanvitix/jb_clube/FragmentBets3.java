/*
 * Offers the same per-game prize screens, chosen from a spinner, and passes a back callback into
 * each child. The spinner lists names only for games the region enables, in a fixed order. Picking
 * one compares the shown text with the localized game names, creates that game's prize fragment,
 * points its back action at btBackClick and replaces the child container with it. btBackClick
 * forwards to the listener given through setListener, so the host sees a back press from any child
 * screen.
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
import com.lanvitix.seninha.FragmentPrizes;

import java.util.ArrayList;

public class FragmentBets3 extends MyFragment {

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }

    private FragmentWinnersInterface listener;
    private Spinner sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners_all2, container, false);
        }

        sp = mView.findViewById(R.id.spTypes);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching is by display text against getString values, so the names added to the
                // data list below and the names tested here must come from the same string
                // resources. A name that matches none opens nothing.
                if (sp.getSelectedItem().equals(getString(R.string.jb)))
                {
                    FragmentBets f = new FragmentBets();
                    // The method reference sends the child's back action to this fragment's own
                    // listener.
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.seninha)))
                {
                    FragmentPrizes f = new FragmentPrizes();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.quininha)))
                {
                    com.lanvitix.quininha.FragmentPrizes f = new com.lanvitix.quininha.FragmentPrizes();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.lotinha)))
                {
                    com.lanvitix.lotinha.FragmentPrizes f = new com.lanvitix.lotinha.FragmentPrizes();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.keno20)))
                {
                    com.lanvitix.keno20.FragmentPrizes f = new com.lanvitix.keno20.FragmentPrizes();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.quinabr)))
                {
                    com.lanvitix.quinabr.FragmentPrizes f = new com.lanvitix.quinabr.FragmentPrizes();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
                if (sp.getSelectedItem().equals(getString(R.string.futebolfacil)))
                {
                    com.lanvitix.ff.FragmentBets f = new com.lanvitix.ff.FragmentBets();
                    f.setListener(FragmentBets3.this::btBackClick);
                    openFragment(f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // This order sets the spinner order. When the adapter is attached, the spinner's initial
        // selection is the first entry, so that game opens first. If no game is enabled the list
        // is empty and no child is opened.
        ArrayList<String> data = new ArrayList<>();
        if (Globals.userInfo.Region.JBAvailable) data.add(getString(R.string.jb));
        if (Globals.userInfo.Region.SeninhaAvailable) data.add(getString(R.string.seninha));
        if (Globals.userInfo.Region.QuininhaAvailable) data.add(getString(R.string.quininha));
        if (Globals.userInfo.Region.LotinhaAvailable) data.add(getString(R.string.lotinha));
        if (Globals.userInfo.Region.Keno20Available) data.add(getString(R.string.keno20));
        if (Globals.userInfo.Region.QuinaBrAvailable) data.add(getString(R.string.quinabr));
        if (Globals.userInfo.Region.FutebolFacilAvailable) data.add(getString(R.string.futebolfacil));

        ArrayAdapter<String> sp_ad = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data);
        sp.setAdapter(sp_ad);

        return mView;
    }

    private void btBackClick()
    {
        // When no listener has been set, back presses from child screens are ignored.
        if (listener != null) listener.onBackPressed();
    }

    public void setListener(FragmentWinnersInterface listener) {
        this.listener = listener;
    }

    private void openFragment(MyFragment frag)
    {
        FragmentManager m = getChildFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        // replace leaves at most one child fragment in the container.
        t.replace(R.id.container, frag);
        t.commit();
    }
}
