/*
 * Lists raffles in an expandable list, grouped by name with a trailing time token dropped. The
 * selection is held in selectedRaffles rather than in toggle state. The constructor requests a
 * DataSource update and clears DataSource.Raffles. It shows a progress bar and registers a
 * one-shot notifier that regroups the raffles through buildList and hides the bar. Clicking a
 * child toggle adds or removes its raffle in selectedRaffles and calls printTotal. OK hands
 * selectedRaffles itself to the listener.
 */
package com.lanvitix.jb_clube;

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

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyToggleButton;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;

 class RafflesDialog2 extends Dialog
{
    public interface Raffles2DialogInterface {
        void onOk(RafflesDialog2 dialog, ArrayList<RaffleInfo> raffleInfos);
        void onCancel(RafflesDialog2 dialog);
    }

    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles = raffles;
        }
    }

    /**
     * These are the groups in order of first appearance in DataSource.Raffles. The adapter reads
     * this list directly, so it must only change before notifyDataSetChanged.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups;

    private final Raffles2DialogInterface listener;
    private final Context context;
    private final ArrayList<RaffleInfo> selectedRaffles ;
    private final TextView tvTotal;
    private final RafflesAdapter adapter ;
    private final ProgressBar bar ;

    RafflesDialog2(Context context, Raffles2DialogInterface listener) {
        super(context);
        this.context = context ;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        
        setContentView(R.layout.raffles_dialog2);

        this.listener = listener;
        ExpandableListView list = findViewById(R.id.listView1) ;
        tvTotal = findViewById(R.id.textView4) ;
        tvTotal.setText("");

        DataSource.update() ;
        // The notifier uses bar, which is assigned at the end of this constructor, so it depends
        // on running after construction completes.
        DataSource.addNotifier(new Runnable() {
            @Override
            public void run() {
                DataSource.removeNotifier(this);
                buildList() ;
                bar.setVisibility(View.GONE);
            }
        });

        // The list is cleared after the update request, so buildList works only with whatever
        // DataSource holds when the notifier fires.
        DataSource.Raffles.clear();
        raffleGroups = new ArrayList<>();
        selectedRaffles = new ArrayList<>();

        // Every toggle click in the list goes through this callback, so the total is recalculated
        // on each change.
        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal()) ;
        list.setAdapter(adapter);

        findViewById(R.id.button11).setOnClickListener(view -> {
            // The live selectedRaffles list is passed, in click order, and not a copy.
            if(listener != null) listener.onOk(this, selectedRaffles);
        });

        findViewById(R.id.button10).setOnClickListener(view -> {
            if(listener != null) listener.onCancel(this);
        });

        bar = findViewById(R.id.progressBar2);
        bar.setVisibility(View.VISIBLE);
    }

    private void buildList() {
        // Groups are rebuilt from scratch on each call, so no raffle is listed twice after
        // repeated notifications.
        raffleGroups.clear();
        for (RaffleInfo raffle : DataSource.Raffles)
            findOrCreateInListByName(raffle.Name).Raffles.add(raffle);

        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String groupName) {
        // Strip a trailing time part (e.g. "10:00" or "10h") so raffles share a group
        String[] parted = groupName.split(" ") ;
        // Only the last token is checked. "Federal 19:00", "PT 10h" and "Corujinha 9h" become
        // "Federal", "PT" and "Corujinha", and "Loteria Federal 19:00" becomes "Loteria Federal".
        // The words before the time are kept whenever a time is found.
        if(parted.length > 1) {
            String last = parted[parted.length - 1] ;
            if(last.contains(":") ||
                    ((last.length() == 2 || last.length() == 3) && last.endsWith("h")))
                groupName = groupName.substring(0, groupName.lastIndexOf(last)).trim() ;
        }

        // The match is an exact, case-sensitive name comparison, and the first matching group
        // wins.
        for (RaffleGroupInfo rg : raffleGroups)
            if(rg.Name.equals(groupName)) return rg ;

        RaffleGroupInfo newGroup = new RaffleGroupInfo(groupName, new ArrayList<>()) ;
        raffleGroups.add(newGroup) ;
        return newGroup ;
    }

    class RafflesAdapter extends BaseExpandableListAdapter
    {
        private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener ;
        RafflesAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener ;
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
            // Group ids are just positions, which is consistent with hasStableIds returning false.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            // A child's id is the raffle's own Id, not its position.
            return raffleGroups.get(i).Raffles.get(i1).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            // A recycled header view is reused as is; styling is applied only when a new TextView
            // is created, and only the text changes.
            TextView textView = (TextView) view;
            if(textView == null)
            {
                textView = new TextView(context);
                textView.setBackgroundResource(R.drawable.raffle_title);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(10, 20, 10, 20);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            textView.setText(getGroup(i).Name);
            return textView;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {

            RaffleInfo raffle = raffleGroups.get(i).Raffles.get(i1);
            // A fresh toggle is created on every call instead of reusing the given view, so no
            // listener or checked state carries over between raffles.
            MyToggleButton toggleButton = new MyToggleButton(context, raffle);
            toggleButton.setOnClickListener(view1 -> {
                MyToggleButton button = (MyToggleButton)view1 ;
                // Selection is taken from membership in selectedRaffles, not from the button. A
                // click flips membership, relying on RaffleInfo equality for contains and remove.
                boolean checked = !selectedRaffles.contains(button.getRaffle());

                if(checked) selectedRaffles.add(button.getRaffle()) ;
                else        selectedRaffles.remove(button.getRaffle()) ;
                if(onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(button, checked);
            });
            // Child views are recreated on scroll or expand, so the checked look is restored from
            // selectedRaffles. setChecked doesn't invoke the click listener set above.
            toggleButton.setChecked(selectedRaffles.contains(raffle)) ;

            return toggleButton;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

    }

    private void printTotal() {
        // The total is the selected count times the betslip value, so no selection shows zero. For
        // example, 2 selected at 5.00 shows 10.00.
        tvTotal.setText(Globals.floatToCurrencyString(selectedRaffles.size() *
                Betslip.getCurrent().getTotalValue())) ;
    }
}
