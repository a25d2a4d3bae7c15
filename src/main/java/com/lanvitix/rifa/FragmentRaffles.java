/*
 * Lists upcoming raffles, refreshes them every 15 seconds while the fragment is resumed, and opens
 * a bet-input dialog when a raffle is tapped. update() creates the adapter on first use, fetches
 * the raffles through NetServices and stores them in the shared DataSource.Raffles before
 * notifying the adapter. A Handler-based ticker reposts itself after each refresh and is removed
 * in onPause.
 */
package com.lanvitix.rifa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.rifa.classes.DataSource;
import com.lanvitix.rifa.classes.RaffleInfo;

import java.util.ArrayList;

public class FragmentRaffles extends MyFragment {

    ListView lv;
    private RafflesAdapter adapter;
    /**
     * Delay between automatic refreshes in milliseconds, i.e. 15 s.
     */
    final static long UPDATE_TIMEOUT = 15000;
    Handler ticker;
    /**
     * Each tick refreshes and schedules the next one, so the loop runs until stopTicker() removes
     * the pending callback.
     */
    private final Runnable tickerCallback = () -> {
        update();
        startTicker();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_rifa_raffles, container, false);

        lv = mView.findViewById(R.id.listView1);
        // When the input dialog reports back, it is dismissed and the raffle list is refreshed.
        lv.setOnItemClickListener((adapterView, view, position, l) -> {

            if (getActivity() == null)
                return;

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentGameInputDialog dialog = FragmentGameInputDialog.newInstance();
            RaffleInfo r = adapter.getItem(position);
            dialog.setRaffle(r);
            dialog.setListener((fragment, ticketPart) -> {
                fragment.dismiss();
                update();
            });
            dialog.show(fm, "fragment_new_hunch");
        });

        // The list stays hidden until the first successful load makes it visible.
        lv.setVisibility(View.GONE);
        lv.setAdapter(adapter);

        View v = mView.findViewById(R.id.textView47);
        v.setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // update() can run here before onCreateView, so it creates the adapter and attaches it
        // only if lv exists; otherwise onCreateView attaches it.
        update();
    }

    private void update() {
        if (adapter == null) {
            // The wait dialog appears only on the first load, when the adapter is created; later
            // refreshes run without it.
            showWaitDialog(0);
            adapter = new RafflesAdapter(getContext());
            if (lv != null)
                lv.setAdapter(adapter);
        }

        NetServices requestsHelper = NetServices.getInstance(getContext());
        requestsHelper.get(NetServices.GET_UPCOMING_RAFFLES, null, (final NetServices.ResponseObject result) -> {
            hideWaitDialog();
            if (result.Success) {
                final String s = (String) result.ResponseData;
                try {
                    ArrayList<RaffleInfo> rafflesDataLocal = RaffleInfo.arrayFromJson(s);
                    // The first parsed list becomes the shared dataset, and later ones are merged
                    // in through DataSource.updateDataset.
                    if (DataSource.Raffles == null) {
                        DataSource.Raffles = rafflesDataLocal;
                    } else {
                        DataSource.updateDataset(rafflesDataLocal);
                    }
                    adapter.notifyDataSetChanged();
                    lv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A parse failure is only logged, so the list keeps its previous contents and
                    // visibility.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
        startTicker();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTicker();
    }

    private void startTicker() {
        if (ticker == null) {
            ticker = new Handler();
        }
        // Each call queues one delayed tick; onPause removes it so a paused fragment does not keep
        // refreshing.
        ticker.postDelayed(tickerCallback, UPDATE_TIMEOUT);
    }
    private void stopTicker() {
        if (ticker == null) {
            return;
        }
        ticker.removeCallbacks(tickerCallback);
    }

}
