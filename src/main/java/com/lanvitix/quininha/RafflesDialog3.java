/*
 * Lists the raffles from DataSource.Raffles in an expandable list grouped by GroupName, lets the
 * user toggle any number of them, and shows what the current betslip's hunches cost across the
 * chosen raffles. If raffle data isn't loaded yet, it asks DataSource to fetch it, builds the list
 * when notified and shows a progress bar meanwhile. The selection lives in selectedRaffles, which
 * is shared by the row buttons, the total and the OK callback; that callback receives this same
 * list. The dialog never dismisses itself, so the listener decides when to close it.
 */
package com.lanvitix.quininha;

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
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.MyToggleButton;
import com.lanvitix.quininha.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog{

    public interface Raffles3DialogInterface {
        void onCancel(RafflesDialog3 current);
        void onOk(RafflesDialog3 current, ArrayList<RaffleInfo> raffles);
    }

    private final Context context;
    private final Raffles3DialogInterface listener;
    /**
     * Groups appear in the order their first raffle appears. buildList rebuilds this list and the
     * adapter reads it.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    private final RafflesAdapter adapter;
    /**
     * Toggled by the row buttons and kept across list redraws.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;
    private final TextView tvTotal;
    private final ProgressBar bar;

    RafflesDialog3(Context context, final Raffles3DialogInterface listener){
        super(context);

        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }
        this.setContentView(R.layout.raffles_dialog2);

        this.listener = listener;

        final ExpandableListView list = this.findViewById(R.id.listView1);

        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // Each toggle recomputes the total shown.
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal());
        list.setAdapter(adapter);

        this.findViewById(R.id.button11).setOnClickListener(v -> {
            if (RafflesDialog3.this.listener != null) RafflesDialog3.this.listener.onOk(RafflesDialog3.this, selectedRaffles);
        });

        this.findViewById(R.id.button10).setOnClickListener(v -> {
            if (RafflesDialog3.this.listener != null) RafflesDialog3.this.listener.onCancel(RafflesDialog3.this);
        });

        bar = this.findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);

        // When raffles are not loaded, the notifier is registered before the update is requested.
        // The early return keeps the progress bar visible until the callback builds the list and
        // hides it.
        if (DataSource.Raffles == null){
            DataSource.addRafflesNotifier(() -> {
                RafflesDialog3.this.buildList();

                bar.setVisibility(View.GONE);
            });

            DataSource.updateRafflesData();

            return;
        }

        buildList();

        bar.setVisibility(View.GONE);
    }

    private void buildList() {
        // Clearing first lets a repeated notification rebuild the groups without duplicating
        // raffles.
        raffleGroups.clear();

        for (RaffleInfo raffle : DataSource.Raffles){
            RaffleGroupInfo group = findOrCreateInListByName(raffle.GroupName);
            group.Raffles.add(raffle);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the group with this name, creating and appending it if it is absent. A null or empty
     * name maps to the group named by R.string.outras, so all unnamed raffles share one group.
     */
    private RaffleGroupInfo findOrCreateInListByName(String groupName){
        if (groupName == null || groupName.isEmpty()) groupName = context.getString(R.string.outras);

        for (RaffleGroupInfo groupInfo : raffleGroups){
            if (groupInfo.Name == null) groupName = context.getString(R.string.outras);
            if (groupInfo.Name.equals(groupName)){
                return groupInfo;
            }
        }

        RaffleGroupInfo newGroup = new RaffleGroupInfo(groupName, new ArrayList<>());
        raffleGroups.add(newGroup);

        return newGroup;
    }

    private void printTotal(){
        // The betslip total is charged once per chosen raffle. For example, 3 raffles with hunches
        // summing to 2.50 show 7.50, and an empty selection shows zero.
        float total = selectedRaffles.size() * Betslip.getCurrent().getTotalValue();

        tvTotal.setText(Globals.floatToCurrencyString(total));
    }

    class RafflesAdapter extends BaseExpandableListAdapter{
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
            this.onCheckedChangeListener = onCheckedChangeListener;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new button is built on every call, so its checked state must come from
            // selectedRaffles rather than from a reused view.
            final RaffleInfo raffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);

            MyToggleButton btn = new MyToggleButton(context, raffle);

            btn.setOnClickListener(v -> {
                MyToggleButton button = (MyToggleButton) v;

                // Membership in selectedRaffles, not the button's own state, decides whether this
                // click adds or removes the raffle.
                boolean isOn = !selectedRaffles.contains(button.getRaffle());
                if (isOn)
                    selectedRaffles.add(button.getRaffle());
                else
                    selectedRaffles.remove(button.getRaffle());

                if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(button, isOn);
            });

            btn.setChecked(selectedRaffles.contains(raffle));

            return btn;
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
            // Child ids are the raffle ids, while group ids are just positions.
            return (long) raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled header when one is given and styles only newly created ones, then
            // always sets the group name.
            TextView result = (TextView) convertView;

            if (result == null) {
                result = new TextView(context);
                result.setBackgroundResource(R.drawable.raffle_title);
                result.setTextColor(Color.WHITE);
                result.setPadding(10, 20, 10, 20);
                result.setGravity(Gravity.CENTER_HORIZONTAL);
                result.setTypeface(null, Typeface.BOLD_ITALIC);
                result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            result.setText(raffleGroups.get(groupPosition).Name);
            return result;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class RaffleGroupInfo{
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffleList) {
            Name = name;
            Raffles = raffleList;
        }
    }
}
