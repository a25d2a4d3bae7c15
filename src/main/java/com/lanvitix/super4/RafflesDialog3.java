/*
 * Shows the available raffles in an expandable list, grouped by group name, and lets the user
 * toggle raffles on or off. It displays the selection's price as the number of chosen raffles
 * times the current betslip total. Data comes from the shared DataSource: a one-shot notifier
 * rebuilds the groups when the list arrives, or the groups are built at once if the list is
 * already loaded, and the progress bar is hidden either way. OK and Cancel pass the dialog, and
 * for OK the selection, to the listener, which decides what to do next.
 */
package com.lanvitix.super4;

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
import com.lanvitix.super4.classes.Betslip;
import com.lanvitix.super4.classes.DataSource;
import com.lanvitix.super4.classes.MyToggleButton;
import com.lanvitix.super4.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {

    /**
     * Groups are rebuilt from DataSource.Raffles. selectedRaffles keeps raffles in click order,
     * and its contains and remove calls rely on RaffleInfo equality.
     */
    private final ArrayList<RafflesDialog3.RaffleGroupInfo> raffleGroups;
    private final ArrayList<RaffleInfo> selectedRaffles;
    private final RafflesAdapter adapter;
    private final RafflesDialog3.Raffles3DialogInterface listener;
    private final ProgressBar bar;
    private final Context context;
    private final TextView tvTotal;

    RafflesDialog3(Context context, RafflesDialog3.Raffles3DialogInterface listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow()!=null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;
        ExpandableListView listView = findViewById(R.id.listView1);
        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");
        // A refresh is requested on every opening. Each notifier removes itself before rebuilding
        // so that it runs only once.
        DataSource.updateRaffles();
        DataSource.addNotifier(new Runnable() {
            @Override
            public void run() {
                DataSource.removeNotifier(this);
                buildList();

                bar.setVisibility(View.GONE);
            }
        });

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();
        // Every toggle recomputes the total shown in tvTotal.
        adapter = new RafflesAdapter((buttonView, isChecked) -> {
            printTotal();
        });
        listView.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(v -> {
            // Passes the live selection list, not a copy.
            if (this.listener!=null) this.listener.onOk(this, selectedRaffles);
        });
        findViewById(R.id.button10).setOnClickListener(v -> {
            if (this.listener!=null) this.listener.onCancel(this);
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // With no list yet, waits on a notifier and starts a load only if one is not already
        // running; otherwise builds right away.
        if (DataSource.Raffles==null) {
            DataSource.addNotifier(new Runnable() {
                @Override
                public void run() {
                    DataSource.removeNotifier(this);
                    buildList();

                    bar.setVisibility(View.GONE);
                }
            });
            if (!DataSource.UpdatingRaffles) DataSource.updateRaffles();
        } else {
            buildList();

            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Groups appear in the order their names are first met: raffles in groups A, B, A give [A with
     * 2, B with 1]. DataSource.Raffles must be non-null here, or the loop throws.
     */
    private void buildList() {
        raffleGroups.clear();

        for (RaffleInfo raffle : DataSource.Raffles) {
            RaffleGroupInfo raffleGroup = findOrCreateInListByName(raffle.GroupName);

            raffleGroup.Raffles.add(raffle);
        }
        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String groupName) {
        // Null or empty group names all go into one group titled with the "outras" string.
        if (groupName == null || groupName.isEmpty()) groupName = context.getString(R.string.outras);
        // Linear search by name; a new group is appended when no match is found.
        for (RaffleGroupInfo group : raffleGroups) {
            if (group.Name == null) groupName = context.getString(R.string.outras);
            if (group.Name.equals(groupName)) return group;
        }

        RaffleGroupInfo raffleGroup = new RaffleGroupInfo(groupName, new ArrayList<>());
        raffleGroups.add(raffleGroup);
        return raffleGroup;
    }

    private void printTotal() {
        // For example, 3 selected raffles with a betslip total of 2.50 show as 7.50 in currency
        // format.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() * Betslip.getCurrent().getTotalValue()));
    }

    static class RaffleGroupInfo{
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles = raffles;
        }
    }

    /**
     * Group ids are positions and hasStableIds is false; child ids come from each raffle's Id.
     */
    class RafflesAdapter extends BaseExpandableListAdapter {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
        }

        @Override
        public int getGroupCount() {
            return raffleGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return raffleGroups.get(groupPosition).Raffles.size();
        }

        @Override
        public RaffleGroupInfo getGroup(int groupPosition) {
            return raffleGroups.get(groupPosition);
        }

        @Override
        public RaffleInfo getChild(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new button is built on every call and convertView is ignored, so the checked state
            // is restored from selectedRaffles rather than kept in the view.
            RaffleInfo raffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);
            MyToggleButton buttonView = new MyToggleButton(context, raffle);
            buttonView.setOnClickListener(v -> {
                MyToggleButton buttonV = (MyToggleButton)v;
                // Membership in selectedRaffles decides the new state, so a click flips the raffle
                // between selected and not selected whatever the button shows.
                boolean checked = !(selectedRaffles.contains(buttonV.getRaffle()));
                if (checked) selectedRaffles.add(buttonV.getRaffle());
                else selectedRaffles.remove(buttonV.getRaffle());

                if (onCheckedChangeListener!=null) onCheckedChangeListener.onCheckedChanged(buttonV, checked);
            });
            buttonView.setChecked(selectedRaffles.contains(raffle));

            return buttonView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Set up the text view
            TextView textView = (TextView) convertView;
            // Header views are recycled: styling is applied only to a newly created TextView,
            // while the text is set on every call.
            if (textView == null) {
                textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.raffle_title);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(10, 20, 10, 20);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            textView.setText(raffleGroups.get(groupPosition).Name);
            return textView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    public interface Raffles3DialogInterface{
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles);
        void onCancel(RafflesDialog3 dialog);
    }
}
