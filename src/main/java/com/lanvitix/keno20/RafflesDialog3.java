/*
 * Dialog that lists every raffle in DataSource.Raffles as a toggle button, grouped by GroupName in
 * an expandable list. Each toggle adds its raffle to, or removes it from, selectedRaffles and
 * recomputes the total as the selected count times the current betslip's total value. If raffles
 * are not loaded yet, it registers a notifier, starts a load unless one is already running, and
 * keeps the progress bar up until the list is built. OK hands the live selectedRaffles list to the
 * listener.
 */
package com.lanvitix.keno20;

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
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.MyToggleButton;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;

@SuppressWarnings("ALL")
class RafflesDialog3 extends Dialog {

    public interface RafflesDialog3Interface {
        void onCancel(RafflesDialog3 dialog);
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> rafflesList);
    }

    private final RafflesAdapter adapter;
    private final ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * Membership relies on contains and remove, so it uses RaffleInfo equality. This same list
     * object is passed to onOk.
     */
    private final ArrayList<RaffleInfo> selectedRaffles;

    private final RafflesDialog3Interface listener;
    private final Context context;

    private final ProgressBar bar;

    private final TextView tvTotal;

    RafflesDialog3(final Context context, final RafflesDialog3Interface listener) {

        super(context);

        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }

        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;

        final ExpandableListView lv = findViewById(R.id.listView1);

        tvTotal = findViewById(R.id.textView4);
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // The checked-change arguments are ignored; any toggle simply recomputes the total from
        // selectedRaffles.
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal());

        lv.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(v -> {
            if (RafflesDialog3.this.listener != null)
                RafflesDialog3.this.listener.onOk(RafflesDialog3.this, selectedRaffles);
        });

        findViewById(R.id.button10).setOnClickListener(v -> {
            if (RafflesDialog3.this.listener != null)
                RafflesDialog3.this.listener.onCancel(RafflesDialog3.this);
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);

        // A null list means nothing has loaded yet. The update is started only if none is in
        // progress, while the notifier fires the build either way.
        if (DataSource.Raffles == null) {
            DataSource.addRafflesNotifier(() -> {
                buildList();
                bar.setVisibility(View.GONE);
            });

            if (!DataSource.isUpdatingRaffles) DataSource.updateRafflesData();
        } else {
            buildList();

            bar.setVisibility(View.GONE);
        }
    }

    private void buildList() {

        // Groups keep first-seen order; raffles in groups A, B, A give [A with 2, B with 1].
        raffleGroups.clear();

        for (RaffleInfo obj : DataSource.Raffles) {
            RaffleGroupInfo group = findOrCreateInListByName(obj.GroupName);
            group.Raffles.add(obj);
        }

        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String name) {

        // Raffles with a null or empty group name are collected under the localized "outras"
        // group.
        if (name == null || name.length() == 0) name = context.getString(R.string.outras);

        for (RaffleGroupInfo obj : raffleGroups) {
            if (obj.Name == null) name = context.getString(R.string.outras);

            if (obj.Name.equals(name)) return obj;
        }

        RaffleGroupInfo newGroup = new RaffleGroupInfo(name, new ArrayList<>());

        raffleGroups.add(newGroup);

        return newGroup;
    }

    private void printTotal() {
        // Three selected raffles with a betslip total of 2.50 give 7.50.
        float total = selectedRaffles.size() * Betslip.getCurrent().getTotalValue();
        tvTotal.setText(Globals.floatToCurrencyString(total));
    }

    class RafflesAdapter extends BaseExpandableListAdapter {

        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {this.onCheckedChangeListener = onCheckedChangeListener;}

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final RaffleInfo obj = raffleGroups.get(groupPosition).Raffles.get(childPosition);

            MyToggleButton tb = new MyToggleButton(context, obj);

            tb.setOnClickListener(v -> {
                MyToggleButton myToggleButton = (MyToggleButton) v;

                // Computed before the list changes, so it matches the state the toggle is
                // switching to.
                boolean isChecking = !selectedRaffles.contains(myToggleButton.getRaffle());

                if (!selectedRaffles.contains(myToggleButton.getRaffle())) {
                    selectedRaffles.add(myToggleButton.getRaffle());
                } else {
                    selectedRaffles.remove(myToggleButton.getRaffle());
                }

                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(myToggleButton, isChecking);
            });

            tb.setChecked(selectedRaffles.contains(obj));

            return tb;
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
            // Child ids are raffle Ids, while hasStableIds reports false.
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Recycled header views are styled only when first created; only their text is reset
            // each time.
            TextView tv = (TextView) convertView;

            if (tv == null) {
                tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.raffle_title);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(10, 20, 10, 20);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTypeface(null, Typeface.BOLD_ITALIC);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            tv.setText(raffleGroups.get(groupPosition).Name);

            return tv;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String Name, ArrayList<RaffleInfo> raffles) {
            this.Name = Name;
            this.Raffles = raffles;
        }
    }
}
