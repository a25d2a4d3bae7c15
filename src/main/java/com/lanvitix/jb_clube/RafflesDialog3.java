/*
 * Lets the user pick raffles for the current Betslip, whose Raffles list holds the selection.
 * Toggles call addRaffle or removeRaffle, printTotal reads the count from the betslip, and OK
 * passes that same list. Raffles are grouped by GroupName in an expandable list. If
 * DataSource.Raffles is null, it shows a progress bar and waits for a one-shot notifier; otherwise
 * it builds the list immediately. An optional instant-raffle button goes in a separate placeholder
 * above the list. It is disabled when the region's InstantMaxSort is below the betslip's max
 * prize.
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton2;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;

 class RafflesDialog3 extends Dialog
{
    public interface Raffles3DialogInterface {
        void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffleInfos);
        void onCancel(RafflesDialog3 dialog);
    }

    static class RaffleGroupInfo {
        public String Name;
        public ArrayList<RaffleInfo> Raffles;

        public RaffleGroupInfo(String name, ArrayList<RaffleInfo> raffles) {
            Name = name;
            Raffles = raffles;
        }
    }

    private final ArrayList<RaffleGroupInfo> raffleGroups ;

    private final Raffles3DialogInterface listener;
    private final Context context;
    private final TextView tvTotal;
    private final RafflesAdapter adapter ;
    private final ProgressBar bar ;
    private final ExpandableListView list;
    /**
     * This button is built for the locally created instant raffle and is kept apart from the list
     * groups.
     */
    private MyRaffleToggleButton2 rapidButton;

    RafflesDialog3(Context context, Raffles3DialogInterface listener) {
        super(context);
        this.context = context ;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.raffles_dialog2);

        list = findViewById(R.id.listView1) ;
        tvTotal = findViewById(R.id.textView4) ;
        tvTotal.setText("");

        raffleGroups = new ArrayList<>();

        adapter = new RafflesAdapter((buttonView, isChecked) -> printTotal()) ;
        list.setAdapter(adapter);

        bar = findViewById(R.id.progressBar2);
        // No update is requested here; a null list is taken to mean the data hasn't loaded yet, so
        // the build waits for the notifier.
        if(DataSource.Raffles == null) {
            bar.setVisibility(View.VISIBLE);
            DataSource.addNotifier(new Runnable() {
                @Override
                public void run() {
                    DataSource.removeNotifier(this);
                    buildList();
                    bar.setVisibility(View.GONE);
                }
            });
        }
        else buildList();

        findViewById(R.id.button11).setOnClickListener(view -> {
            // The listener receives the betslip's own Raffles list, so later changes to the
            // betslip show up in it.
            if(RafflesDialog3.this.listener != null)
                RafflesDialog3.this.listener.onOk(RafflesDialog3.this, Betslip.getCurrent().Raffles);
        });

        findViewById(R.id.button10).setOnClickListener(view -> {
            if(RafflesDialog3.this.listener != null)
                RafflesDialog3.this.listener.onCancel(RafflesDialog3.this);
        });

        ((FrameLayout)findViewById(R.id.rapidPlaceHolder)).removeAllViews();
        // The instant raffle exists only when the region's InstantMaxSort is positive. It is built
        // locally with MaxPrize set to that limit, and is not taken from DataSource.
        if(Globals.userInfo.Region.InstantMaxSort > 0) /*Raffle Rapid/Instant*/ {
            RaffleInfo raffle = new RaffleInfo() ;
            raffle.Active = true;
            raffle.Name = context.getString(R.string.rapidinha) ;
            raffle.IsInstant = true ;
            raffle.MaxPrize = Globals.userInfo.Region.InstantMaxSort;
            RaffleInfo selectedInstant = null;
            for (RaffleInfo r : Betslip.getCurrent().Raffles)
                if(r.IsInstant) selectedInstant = r;
            final RaffleInfo instant = selectedInstant != null ? selectedInstant : raffle;

            LinearLayout.LayoutParams btlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btlp.setMargins(2, 2, 2, 2);

            // The field is still null in a fresh instance, so the button is created here. Its
            // checked state is read from the betslip before the listener is attached.
            if(rapidButton == null) rapidButton = new MyRaffleToggleButton2(context, instant) ;
            rapidButton.setChecked(selectedInstant != null);
            // Checking adds this RaffleInfo to the betslip and unchecking removes
            // it, then the total is refreshed.
            rapidButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) Betslip.getCurrent().addRaffle(instant);
                else          Betslip.getCurrent().removeRaffle(instant);

                printTotal();
            }) ;
            rapidButton.setLayoutParams(btlp) ;
            ((FrameLayout) findViewById(R.id.rapidPlaceHolder)).addView(rapidButton);

            int maxRaffleSort = Betslip.getCurrent().getMaxPrize();
            // For example, with InstantMaxSort 3 and a betslip max prize of 5, the instant button
            // is disabled with white text.
            if(Globals.userInfo.Region.InstantMaxSort < maxRaffleSort) {
                rapidButton.setEnabled(false) ;
                rapidButton.setTextColor(Color.WHITE);
            }
        }
    }

    void showTotal(boolean show) {
        // GONE hides the total row without reserving its space.
        findViewById(R.id.linearLayout2).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void buildList() {
        // Groups are rebuilt from scratch, keyed by GroupName rather than by the raffle's Name.
        raffleGroups.clear();
        for (RaffleInfo raffle : DataSource.Raffles)
            findOrCreateInListByName(raffle.GroupName).Raffles.add(raffle);

        adapter.notifyDataSetChanged();
    }

    private RaffleGroupInfo findOrCreateInListByName(String groupName) {
        // Raffles with an empty GroupName share one group titled with the R.string.outras text.
        if(groupName.length() == 0) groupName = context.getString(R.string.outras);

        for (RaffleGroupInfo rg : raffleGroups) {
            if(rg.Name == null)
                groupName = context.getString(R.string.outras) ;
            if(rg.Name.equals(groupName)) return rg ;
    }

        RaffleGroupInfo newGroup = new RaffleGroupInfo(groupName, new ArrayList<>()) ;
        raffleGroups.add(newGroup) ;
        return newGroup ;
    }

    class RafflesAdapter extends BaseExpandableListAdapter
    {
        /**
         * The callback receives a MyRaffleToggleButton2, so handlers can read the raffle straight
         * from the button.
         */
        private final MyRaffleToggleButton2.OnCheckedChangeListener onCheckedChangeListener ;
        RafflesAdapter(MyRaffleToggleButton2.OnCheckedChangeListener onCheckedChangeListener) {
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
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return raffleGroups.get(i).Raffles.get(i1).Id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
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
            MyRaffleToggleButton2 toggleButton = new MyRaffleToggleButton2(context, raffle);
            toggleButton.setClickable(true);
            // The checked state is restored before the listener is attached, so showing an already
            // selected raffle doesn't add it to the betslip again.
            toggleButton.setChecked(isRaffleSelected(raffle));
            toggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Each toggle writes straight to the current betslip, so the selection survives
                // the views being recreated and the dialog being closed.
                if(isChecked) Betslip.getCurrent().addRaffle(buttonView.getRaffle());
                else          Betslip.getCurrent().removeRaffle(buttonView.getRaffle());

                if(onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }) ;

            return toggleButton;
        }

        private boolean isRaffleSelected(RaffleInfo raffle) {
            // Raffles are matched by Id, not by identity, so a reloaded RaffleInfo with the same
            // Id still shows as checked.
            for (RaffleInfo r: Betslip.getCurrent().Raffles)
                if(r.Id == raffle.Id) return true ;
            return false ;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

    }

    private void printTotal() {
        // The total is the number of raffles on the betslip, including the instant one, times the
        // betslip value. For example, 3 raffles at 2.00 shows 6.00, and an empty betslip shows
        // zero.
        tvTotal.setText(Globals.floatToCurrencyString(Betslip.getCurrent().Raffles.size() *
                Betslip.getCurrent().getTotalValue())) ;
    }
}
