/*
 * Lets the user pick raffles from DataSource.Raffles, shown in an expandable list grouped by each
 * raffle's group name, and returns the picks to the listener on OK. If the raffles are not loaded
 * yet, a notifier is registered to build the list later, and a load is started unless one is
 * already running. The progress bar stays visible until the list is built. The selectedRaffles
 * list is shared by the child click handler, printTotal and onOk. The listener receives that same
 * list object, so the caller sees later toggles if the dialog stays open.
 */
package com.lanvitix.quinabr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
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
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.MyToggleButton;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;

class RafflesDialog3 extends Dialog {

    public interface Raffles3DialogInterface {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffles);
        void onCancel(RafflesDialog3 dialog);
    }

    private RafflesAdapter adapter;
    private ArrayList<RaffleGroupInfo> raffleGroups;
    /**
     * Kept in click order. Each click adds or removes by contains/remove, which depend on
     * RaffleInfo equality.
     */
    private ArrayList<RaffleInfo> selectedRaffles;
    private ProgressBar bar;
    private TextView tvTotal;
    private Context context;
    private Raffles3DialogInterface listener;

    RafflesDialog3(Context context, Raffles3DialogInterface listener) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }
        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.listView1);

        tvTotal = (TextView)findViewById(R.id.textView4);
        // Stays empty until the first toggle calls printTotal.
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // The callback ignores its arguments and only recomputes the total from selectedRaffles.
        adapter = new RafflesAdapter(
            (compoundButton, b) -> printTotal()
        );
        listView.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(view -> {
            if(this.listener != null)
                listener.onOk(this, selectedRaffles);
        });

        findViewById(R.id.button10).setOnClickListener(view -> {
            if(this.listener != null)
                listener.onCancel(this);
        });

        bar = (ProgressBar) findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);

        // A null list means the raffles have never been loaded. The notifier later builds the list
        // and hides the bar. The update call is skipped while one is already running, so the
        // notifier waits on that one.
        if(DataSource.Raffles == null){
            DataSource.addRafflesNotifier(() -> {
                buildList();
                bar.setVisibility(View.GONE);
            });

            if(!DataSource.isUpdatingRaffles)
                DataSource.updateRafflesData();
        }
        else{
            buildList();
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the groups from scratch in order of first appearance. For example, raffles A in
     * group X, B in group Y and C in group X give X[A, C], Y[B]. The adapter reads raffleGroups
     * directly, so notifyDataSetChanged must follow every rebuild.
     */
    private void buildList(){
        raffleGroups.clear();
        for(RaffleInfo raffle : DataSource.Raffles){
            RaffleGroupInfo group = findOrCreateInListByName(raffle.GroupName);
            group.Raffles.add(raffle);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Names that are null or empty go into the group labelled with the "outras" string resource,
     * so all such raffles share one group. The search is linear over the groups built so far.
     */
    private RaffleGroupInfo findOrCreateInListByName(String name){
        if(name == null || name.length() == 0)
            name = context.getString(R.string.outras);

        for(RaffleGroupInfo group : raffleGroups){
            if(group.Name == null) name = context.getString(R.string.outras);

            if(group.Name.equals(name))
                return group;
        }

        // Each group created here has a non-null name, because name was normalised above.
        RaffleGroupInfo newGroup = new RaffleGroupInfo(name, new ArrayList<>());
        raffleGroups.add(newGroup);
        return newGroup;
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
     * Reads raffleGroups and selectedRaffles from the enclosing dialog instead of keeping its own
     * copy.
     */
    class RafflesAdapter extends BaseExpandableListAdapter{

        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        RafflesAdapter(CompoundButton.OnCheckedChangeListener listener){
            onCheckedChangeListener = listener;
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
        public RaffleInfo getChild(int i, int i1) {
            return raffleGroups.get(i).Raffles.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            // Group ids are just positions, and hasStableIds reports false.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            // A child id is the raffle's own Id, not its position.
            return raffleGroups.get(i).Raffles.get(i1).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView when one is given and builds and styles a new one only
            // when none is given; the text is set on every call.
            TextView tvGroupLayout = (TextView) convertView;

            if(tvGroupLayout == null) {
                tvGroupLayout = new TextView(context);

                tvGroupLayout.setBackgroundResource(R.drawable.raffle_title);

                tvGroupLayout.setTextColor(Color.WHITE);
                tvGroupLayout.setPadding(10, 20, 10, 20);
                tvGroupLayout.setGravity(1); //Center horizontally

                tvGroupLayout.setTypeface(null, Typeface.BOLD_ITALIC);
                tvGroupLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tvGroupLayout.setText(raffleGroups.get(groupPosition).Name);
            return tvGroupLayout;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RaffleInfo raffle = raffleGroups.get(groupPosition).Raffles.get(childPosition);
            // Creates a new toggle button on every call instead of reusing convertView. Its
            // checked state is then restored from selectedRaffles so it shows the right state
            // after scrolling.
            convertView = new MyToggleButton(context, raffle);

            ((MyToggleButton)convertView).setOnClickListener(v -> {
                MyToggleButton b = (MyToggleButton) v;
                // Both flags come from membership before the toggle, so they are always opposites.
                // A click on an unselected raffle adds it and reports checked=true.
                boolean isChecked = !selectedRaffles.contains(b.getRaffle());
                boolean isRemove = selectedRaffles.contains(b.getRaffle());
                
                if(!isRemove)
                    selectedRaffles.add(b.getRaffle());
                else
                    selectedRaffles.remove(b.getRaffle());

                // Fires after the list is updated, so printTotal counts the new selection.
                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(b, isChecked);
            });

            ((MyToggleButton)convertView).setChecked(selectedRaffles.contains(raffle));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    private void printTotal(){
        // The total is the number of selected raffles times the current betslip's hunch total. For
        // example, 3 raffles × 2.50 gives 7.50. getCurrent creates the betslip if none exists yet.
        float total = selectedRaffles.size()*Betslip.getCurrent().getTotalValue();
        tvTotal.setText(Globals.floatToCurrencyString(total));
    }
}
