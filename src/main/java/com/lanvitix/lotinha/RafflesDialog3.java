/*
 * Lets the user choose several raffles from DataSource.Raffles, shown grouped by group name in an
 * expandable list where each raffle is a toggle button. Toggling adds or removes the raffle in
 * selectedRaffles and refreshes a total equal to the number of chosen raffles times the current
 * Betslip's hunch total. If raffle data is not loaded yet, a progress bar stays visible while a
 * DataSource notifier waits for it, and only then is the list built. OK hands the selection to the
 * listener and Cancel just notifies it; the dialog does not dismiss itself.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.MyToggleButton;
import com.lanvitix.lotinha.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {
    final private ArrayList<RaffleGroupInfo> raffleGroups;
    final private TextView tvTotal;
    final private Context context;
    final private ProgressBar bar;
    /**
     * Selected raffles in the order they were toggled on; the adapter reads it to restore button
     * states, and the OK button hands over this same list object, not a copy.
     */
    final private ArrayList<RaffleInfo> selectedRaffles;
    final private RafflesAdapter adapter;
    final private RafflesDialog3Interface listener;

    public interface RafflesDialog3Interface {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles);
        void onCancel(RafflesDialog3 dialog);
    }

    RafflesDialog3(Context context, final RafflesDialog3Interface listener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }
        setContentView(R.layout.raffles_dialog2);
        this.listener = listener;

        ExpandableListView mListView = findViewById(R.id.listView1);

        tvTotal=(TextView)findViewById(R.id.textView4);
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();
        // Every toggle ends in printTotal; the button and checked arguments the adapter passes are
        // ignored there.
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal());
        mListView.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(v -> {
            if (listener != null)
                listener.onOk(RafflesDialog3.this, selectedRaffles);
        });
        findViewById(R.id.button10).setOnClickListener(v -> {
            if (listener != null)
                listener.onCancel(RafflesDialog3.this);
        });

        bar=findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
        // A null list means raffles were never loaded: the notifier builds the list once data
        // arrives, and a new update is started only when none is already running, so several
        // waiting dialogs share one fetch.
        if (DataSource.Raffles==null) {
            DataSource.addRafflesNotifier(() -> {
                buildList();
                bar.setVisibility(View.GONE);
            });
            if (!DataSource.isUpdatingRaffles)
                DataSource.updateRafflesData();
        } else {
            buildList();
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the groups from scratch so repeated calls do not duplicate entries; groups appear
     * in the order their name first occurs, e.g. raffles in groups A, B, A and one with an empty
     * name give A with two raffles, B with one and the R.string.outras group with one.
     */
    private void buildList() {
        raffleGroups.clear();
        for (RaffleInfo raffle: DataSource.Raffles) {
            findOrCreateInListByName(raffle.GroupName).Raffles.add(raffle);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Null or empty names are replaced by the R.string.outras text so all ungrouped raffles share
     * one group; the search is linear, and a name not yet present creates a new group at the end
     * of raffleGroups.
     */
    private RaffleGroupInfo findOrCreateInListByName(String name) {
        if (name == null || name.isEmpty())
            name = context.getString(R.string.outras);
        for (RaffleGroupInfo group: raffleGroups) {
            if (group.Name == null)
                name = context.getString(R.string.outras);
            if (group.Name.equals(name))
                return group;
        }
        RaffleGroupInfo group = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(group);
        return group;
    }

    /**
     * Example: three raffles selected with hunches totalling 2.50 show the currency text for 7.50;
     * with nothing selected the total is 0.
     */
    private void printTotal() {
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size()*Betslip.getCurrent().getTotalValue()));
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
        final private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        RafflesAdapter(CompoundButton.OnCheckedChangeListener listener) {
            this.onCheckedChangeListener = listener;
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

        /**
         * Child ids come from the raffle Id while group ids are just positions; hasStableIds
         * reports false, so neither is treated as stable across data changes.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return raffleGroups.get(groupPosition).Raffles.get(childPosition).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled view is already styled, so only a fresh TextView gets the background,
            // colour, padding and font; the text is set every time because a recycled view may
            // have shown another group.
            TextView textView = (TextView) convertView;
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
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored and a new MyToggleButton is made on each call, so its checked
            // state has to be restored from selectedRaffles below every time.
            RaffleInfo raffle=raffleGroups.get(groupPosition).Raffles.get(childPosition);
            MyToggleButton button = new MyToggleButton(context, raffle);
            button.setOnClickListener(v -> {
                MyToggleButton b=(MyToggleButton)v;
                boolean selected = false;
                // The click flips membership with contains and remove on the list, so the list,
                // not the button, is the record of what is chosen; selected tells the listener
                // which way it went.
                if (!selectedRaffles.contains(b.getRaffle())) {
                    selectedRaffles.add(b.getRaffle());
                    selected=true;
                } else
                    selectedRaffles.remove(b.getRaffle());

                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(b, selected);
            });

            // Without this, a row redrawn after scrolling or collapsing a group would lose its
            // checked look even though the raffle is still in selectedRaffles.
            button.setChecked(selectedRaffles.contains(raffle));

            return button;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}
