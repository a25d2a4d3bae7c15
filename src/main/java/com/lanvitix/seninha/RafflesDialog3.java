/*
 * Shows the raffles from DataSource.Raffles in an expandable list, grouped by GroupName, and lets
 * the user toggle each raffle into or out of selectedRaffles. After each toggle, the total shows
 * the number of selected raffles times the current betslip's total value. A progress bar stays
 * visible until the DataSource raffles notifier fires and the groups are rebuilt. OK hands the
 * listener the live selection list; Cancel only notifies it.
 */
package com.lanvitix.seninha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.MyToggleButton;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {

    private final Raffles3DialogInterface listener;
    private final Context context;
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * Toggled by child clicks and never cleared by buildList, so a rebuild keeps the list as it
     * is.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;
    private final TextView tvTotal;
    private final RafflesAdapter adapter;
    private final ProgressBar bar;

    RafflesDialog3(Context context, final Raffles3DialogInterface listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);

        setContentView(R.layout.raffles_dialog2);
        this.listener = listener;

        ExpandableListView lv = (ExpandableListView) findViewById(R.id.listView1);
        tvTotal = (TextView) findViewById(R.id.textView4);
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();

        selectedRaffles = new ArrayList<>();
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal());
        lv.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(v -> {if (RafflesDialog3.this.listener != null) RafflesDialog3.this.listener.onOk(RafflesDialog3.this, selectedRaffles);});
        findViewById(R.id.button10).setOnClickListener(v -> {if (RafflesDialog3.this.listener != null) RafflesDialog3.this.listener.onCancel(RafflesDialog3.this);});

        bar = (ProgressBar) findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // The notifier is registered before the update starts, so the rebuild runs when the data
        // arrives. If an update is already running, this dialog waits for that one instead of
        // starting another.
        DataSource.addRafflesNotifier(() -> {
            buildList();
            bar.setVisibility(View.GONE);
        });

        if (!DataSource.isUpdatingRaffles) DataSource.updateRafflesData();
    }

    /**
     * Rebuilds the groups in order of first appearance. For example, raffles in groups A, none, A
     * give two groups: A with two raffles and the outras group with one.
     */
    private void buildList() {
        raffleGroups.clear();

        for (RaffleInfo raffle : DataSource.Raffles) {
            findOrCreateInListByName(raffle.GroupName).Raffles.add(raffle);
        }

        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String name) {
        // Raffles with a null or empty group name go into the group titled by R.string.outras.
        if (name == null || name.isEmpty()) name = context.getString(R.string.outras);

        for (RaffleGroupInfo rli : raffleGroups) {
            if (rli.Name == null) name = context.getString(R.string.outras);
            if (rli.Name.equals(name)) {
                return rli;
            }
        }

        RaffleGroupInfo ret = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(ret);
        return ret;
    }

    private void printTotal() {
        // For example, 3 selected raffles with a betslip total of 2.0 show the currency text of
        // 6.0.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() * Betslip.getCurrent().getTotalValue()));
    }
    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles = raffles;
        }
    }

    class RafflesAdapter extends BaseExpandableListAdapter {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // A new toggle button is created on every call and convertView is ignored, so the
            // checked state is restored from selectedRaffles each time.
            RaffleInfo raffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);

            View ret = new MyToggleButton(context,
                    raffle);
            ret.setOnClickListener(v -> {
                MyToggleButton mtb = (MyToggleButton)v;
                boolean isChecked;
                // isChecked is true when the raffle was just added and false when it was removed;
                // the listener passed in by the dialog updates the total.
                if (isChecked = !selectedRaffles.contains(mtb.getRaffle())) {
                    selectedRaffles.add(mtb.getRaffle());
                } else {
                    selectedRaffles.remove(mtb.getRaffle());
                }

                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(mtb, isChecked);
                }
            });
            ((MyToggleButton)ret).setChecked(selectedRaffles.contains(raffle));

            return ret;
        }

        @Override
        public int getGroupCount() {
            return raffleGroups.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return raffleGroups.get(i).Raffles.size();
        }

        @Override
        public RaffleGroupInfo getGroup(int i) {
            return raffleGroups.get(i);
        }

        @Override
        public RaffleInfo getChild(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are raffle ids; hasStableIds is false, so the list does not rely on them.
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {
            TextView ret = (TextView) convertView;

            // Styling is applied only when a new TextView is created; reused views keep it and
            // only get new text.
            if (ret == null) {
                ret = new TextView(context);

                ret.setBackgroundResource(R.drawable.raffle_title);
                ret.setTextColor(Color.WHITE);
                ret.setPadding(10, 20, 10, 20);
                ret.setGravity(Gravity.CENTER_HORIZONTAL);
                ret.setTypeface(null, Typeface.BOLD_ITALIC);
                ret.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            ret.setText(raffleGroups.get(groupPosition).Name);
            return ret;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    public interface Raffles3DialogInterface {
        /**
         * Receives the dialog's own list rather than a copy, so later toggles change what the
         * caller holds.
         */
        void onOk(RafflesDialog3 rDlg, ArrayList<RaffleInfo> selectedRaffles);
        void onCancel(RafflesDialog3 rDlg);
    }
}
