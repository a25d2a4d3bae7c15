/*
 * Lets the user pick raffles for the current betslip by drilling through one ListView in three
 * levels: raffle groups, then calendar days within the chosen group, then the raffles of the
 * chosen day. buildList turns DataSource.Raffles into raffleGroups, each holding its raffles keyed
 * by midnight timestamps, and the click listener swaps adapters as step goes 0, 1, 2 while the
 * back button walks it down again. The selection itself lives only in
 * Betslip.getCurrent().Raffles, which every adapter, the instant button, the total and the OK
 * button read, matching raffles by Id. Data may load asynchronously through a DataSource notifier
 * before the group list appears.
 */
package com.lanvitix.jb_clube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton2;
import com.lanvitix.jb_clube.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class RafflesDialog4 extends DialogFragment {
    /**
     * Callbacks to the host; onOk receives the betslip's own raffle list rather than a separate
     * selection list.
     */
    public interface Raffles4DialogInterface {
        void onOk(RafflesDialog4 dlg, ArrayList<RaffleInfo> selectedItems);
        void onCancel(RafflesDialog4 dlg);
    }

    /**
     * One group name with its raffles bucketed by day; RaffleDates keys are epoch milliseconds of
     * local midnight.
     */
    static class RaffleGroupInfo {
        public String Name;
        public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

        public RaffleGroupInfo(String _name) {
            Name = _name;
            RaffleDates = new LongSparseArray<>();
        }

        /**
         * Truncates the raffle time to midnight in the default time zone so all raffles of one day
         * share a key, e.g. draws at 14:00 and 19:00 on the same date land in one list.
         * LongSparseArray keeps keys sorted, so keyAt walks the days in ascending order.
         */
        public void addRaffle(RaffleInfo ri) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ri.Date.getTimeInMillis());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long date = c.getTimeInMillis();
            ArrayList<RaffleInfo> raffles = RaffleDates.get(date);
            if (raffles == null) {
                raffles = new ArrayList<>();
                RaffleDates.append(date,raffles);
            }
            raffles.add(ri);
        }
    }

    @SuppressLint("InflateParams")
    class RafflesDialog4Groups extends BaseAdapter {
        @Override
        public int getCount() {
            return raffleGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return raffleGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If the fragment is detached no row can be inflated, so the recycled view (possibly
            // null) is handed back unchanged.
            Context activity = getActivity();
            if (activity == null)
                return convertView;
            Context context = activity;

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call; convertView is not reused, so selection state
            // never leaks between rows.
            View buttonView = mInflater.inflate(R.layout.raffle_group_date,null);
            buttonView.setClickable(false);
            buttonView.setFocusable(false);

            RaffleGroupInfo rgi = raffleGroups.get(position);
            TextView tv = buttonView.findViewById(R.id.textView33);
            tv.setText(rgi.Name);

            // Rows start unselected and are marked selected only if at least one betslip raffle
            // matches; the highlight is applied 100 ms later through a posted callback.
            buttonView.setSelected(false);
            String raffleInfo = "";
            for (RaffleInfo ri : Betslip.getCurrent().Raffles) {
                if (ri.IsInstant)
                    continue;
                String groupName = ri.GroupName.length() == 0 ? context.getString(R.string.outras) : ri.GroupName;
                if (groupName.equals(rgi.Name)) {
                    raffleInfo += Globals.dateToString(ri.Date) + " - " + ri.Name + "<br/>";
                    new Handler().postDelayed(() -> buttonView.setSelected(true),100);
                }
            }
            tv = buttonView.findViewById(R.id.textView34);
            tv.setText(Html.fromHtml(raffleInfo));

            return buttonView;
        }
    }
    @SuppressLint("InflateParams")
    class RafflesDialog4Dates extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedRaffleGroupInfo.RaffleDates.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedRaffleGroupInfo.RaffleDates.get(selectedRaffleGroupInfo.RaffleDates.keyAt(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context activity = getActivity();
            if (activity == null)
                return convertView;

            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View buttonView = mInflater.inflate(R.layout.raffle_group_date,null);
            buttonView.setClickable(false);
            buttonView.setFocusable(false);

            long ms = selectedRaffleGroupInfo.RaffleDates.keyAt(position);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ms);
            String dateAsString = Globals.dateToString(c,"dd/MM/yyyy");
            TextView tv = buttonView.findViewById(R.id.textView33);
            tv.setText(dateAsString);

            buttonView.setSelected(false);
            String raffleInfo = "";
            for (RaffleInfo ri : Betslip.getCurrent().Raffles) {
                if (ri.IsInstant)
                    continue;
                // A betslip raffle counts for this row when the text before the first space of its
                // formatted date equals the row's dd/MM/yyyy label and its group name matches.
                String dateString = Globals.dateToString(ri.Date) ;
                String[] parts = dateString.split(" ");
                String dateOnly = parts[0];
                String groupName = ri.GroupName.length() == 0 ? activity.getString(R.string.outras) : ri.GroupName;
                if (groupName.equals(selectedRaffleGroupInfo.Name) && dateOnly.equals(dateAsString)) {
                    raffleInfo += dateString + " - " + ri.Name + "<br/>";
                    new Handler().post(() -> buttonView.setSelected(true));
                }
            }
            tv = buttonView.findViewById(R.id.textView34);
            tv.setText(Html.fromHtml(raffleInfo));

            return buttonView;
        }
    }
    /**
     * Level 2 adapter over selectedRaffles; item ids are raffle Ids rather than positions.
     */
    class RafflesDialog4Raffles extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedRaffles.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedRaffles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return selectedRaffles.get(position).Id;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RaffleInfo ri = selectedRaffles.get(position);
            // A new toggle button is built per call; its checked state comes from the betslip, set
            // immediately and set again on a posted callback after the view is returned.
            MyRaffleToggleButton2 btnRaffle = new MyRaffleToggleButton2(getContext(), ri);
            View view = btnRaffle;
            view.setClickable(false);
            view.setFocusable(false);
            new Handler().post(() -> btnRaffle.setChecked(isRaffleSelected(ri)));
            btnRaffle.setChecked(isRaffleSelected(ri));
            return view;
        }
    }

    /**
     * Raffles of the chosen day; at level 1 it is replaced by the very list held in RaffleDates,
     * not a copy.
     */
    private ArrayList<RaffleInfo> selectedRaffles;

    /**
     * When false, choosing a raffle first empties the betslip's raffles, so only one stays chosen;
     * when true, choices add up and the total row is shown.
     */
    private boolean showTotals = false;

    private Button btOk;
    private ProgressBar bar;
    private TextView tvTotal;

    Raffles4DialogInterface listener;

    /**
     * Filled only by buildList, in order of first appearance of each group name in
     * DataSource.Raffles.
     */
    private ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();

    public static RafflesDialog4 newInstance() {
        return new RafflesDialog4();
    }
    public void setListener(Raffles4DialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.raffles_dialog4, container, false);
        // Removes the dialog's default title and background before the content is attached.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        bar = v.findViewById(R.id.progressBar3);
        lv = v.findViewById(R.id.lv);
        lv.setOnItemClickListener(onItemClickListener);

        ImageButton btnBack = v.findViewById(R.id.imageButton2);
        // At level 0 the back button does nothing; otherwise it rebuilds the previous level's
        // adapter and lowers step.
        btnBack.setOnClickListener(view -> {
            switch (step) {
                case 2:
                    switchToDates();
                    step = 1;
                    break;
                case 1:
                    switchToGroups();
                    step = 0;
                    break;
            }
        });

        tvTotal = v.findViewById(R.id.textView4);

        btOk = v.findViewById(R.id.button26);
        // OK and cancel do not dismiss the dialog themselves; closing is left to the listener.
        btOk.setOnClickListener(view -> {
            if (listener != null)
                listener.onOk(RafflesDialog4.this, Betslip.getCurrent().Raffles);
        });
        v.findViewById(R.id.button25).setOnClickListener(view -> {
            if (listener != null)
                listener.onCancel(RafflesDialog4.this);
        });

        // Starts empty so the raffles adapter has a list before any day is chosen.
        selectedRaffles = new ArrayList<>();
        return v;

    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Context activity = getActivity();
        if (activity == null)
            return;

        tvTotal.setText("");

        // With no raffle data yet, a progress bar is shown and a notifier is registered; it
        // unregisters itself before building so it fires once, then DataSource.update is
        // requested.
        if (DataSource.Raffles == null) {
            bar.setVisibility(View.VISIBLE);
            dataNotifier = new Runnable() {
                @Override
                public void run() {
                    DataSource.removeNotifier(this);
                    buildList();
                    bar.setVisibility(View.GONE);
                }
            };
            DataSource.addNotifier(dataNotifier);
            DataSource.update();
        } else
            buildList();

        View vLS = view.findViewById(R.id.linearLayout2);
        vLS.setVisibility(showTotals ? View.VISIBLE : View.GONE);
        FrameLayout frameLayout = view.findViewById(R.id.llInstantPlaceholder);
        frameLayout.removeAllViews();

        // The instant raffle is offered only when the region's InstantMaxSort is positive; it is a
        // locally built RaffleInfo that is not part of any group.
        if (Globals.userInfo.Region.InstantMaxSort > 0) {
            RaffleInfo ri = new RaffleInfo();
            ri.Active = true;
            ri.Name = activity.getString(R.string.rapidinha);
            ri.IsInstant = true;
            ri.MaxPrize = Globals.userInfo.Region.InstantMaxSort;
            // The button is kept across view recreations and keeps the raffle it was first built
            // with; removeAllViews above detaches the old content before it is added again.
            if (rapidButton == null) {
                rapidButton = new MyRaffleToggleButton2(activity,ri);
            }
            rapidButton.setClickable(false);
            rapidButton.setFocusable(false);
            // Evaluated once here and applied on a posted callback, after the button is added to
            // the layout.
            boolean isRaffleSelected = isRaffleSelected(ri);
            // Same toggle rules as a level 2 click: selecting may first clear the betslip when
            // totals are hidden; afterwards the total, the visible list and the OK button are
            // refreshed.
            rapidButton.setOnClickListener(iView -> {
                MyRaffleToggleButton2 mrf = (MyRaffleToggleButton2)iView;
                RaffleInfo ri2 = mrf.getRaffle();
                boolean isSelected = isRaffleSelected(ri2);
                if (!isSelected) {
                    if (!showTotals) {
                        Betslip.getCurrent().Raffles.clear();
                        if (listener != null)
                            listener.onOk(this, Betslip.getCurrent().Raffles);
                    }
                    Betslip.getCurrent().addRaffle(ri2);
                } else {
                    Betslip.getCurrent().removeRaffle(ri2);
                }
                mrf.setChecked(!isSelected);

                printTotal();
                BaseAdapter ba = (BaseAdapter) lv.getAdapter();
                if (ba != null)
                    ba.notifyDataSetChanged();
                btOk.setEnabled(Betslip.getCurrent().Raffles.size() > 0);
            });
            new Handler().post((() -> rapidButton.setChecked(isRaffleSelected)));
            frameLayout.addView(rapidButton);
        }

        if (showTotals)
            printTotal();

        // OK is enabled only while the betslip holds at least one raffle.
        btOk.setEnabled(Betslip.getCurrent().Raffles.size() > 0);

    }

    // 0 = groups, 1 = dates of the selected group, 2 = raffles of the selected date
    private int step = 0;
    private ListView lv;
    private MyRaffleToggleButton2 rapidButton;
    private RaffleGroupInfo selectedRaffleGroupInfo;
    private Runnable dataNotifier;

    @Override
    public void onDestroyView() {
        if (dataNotifier != null) {
            DataSource.removeNotifier(dataNotifier);
            dataNotifier = null;
        }
        super.onDestroyView();
    }


    /**
     * Each level switch installs a new adapter instance, so the list is rebuilt from scratch.
     */
    private void switchToGroups() {
        BaseAdapter ba = new RafflesDialog4Groups();
        lv.setAdapter(ba);
    }
    private void switchToDates() {
        BaseAdapter ba = new RafflesDialog4Dates();
        lv.setAdapter(ba);
    }
    private void switchToRaffles() {
        BaseAdapter ba = new RafflesDialog4Raffles();
        lv.setAdapter(ba);
    }

    /**
     * Shows the betslip's total value formatted as currency.
     */
    private void printTotal() {
        tvTotal.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("RafflesDialog4", "Exception", e);
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
        switch (step) {
            case 0:
                // Level 0: remember the group and show its days.
                selectedRaffleGroupInfo = raffleGroups.get(position);
                switchToDates();
                step = 1;
                break;
            case 1:
                // Level 1: the position maps to a day via keyAt, matching the dates adapter's
                // order.
                selectedRaffles = selectedRaffleGroupInfo.RaffleDates.get(selectedRaffleGroupInfo.RaffleDates.keyAt(position));
                switchToRaffles();
                step = 2;
                break;
            case 2:
                // Level 2: the clicked row is the toggle button built by the raffles adapter, so
                // the cast holds at this level.
                MyRaffleToggleButton2 mrf = (MyRaffleToggleButton2)view;
                RaffleInfo ri = mrf.getRaffle();
                boolean isSelected = isRaffleSelected(ri);
                if (!isSelected) {
                    // With totals hidden, selecting empties the betslip and calls onOk with that
                    // empty list before the new raffle is added; deselecting only removes it.
                    if (!showTotals) {
                        Betslip.getCurrent().Raffles.clear();
                        if (listener != null)
                            listener.onOk(this, Betslip.getCurrent().Raffles);
                    }
                    Betslip.getCurrent().addRaffle(ri);
                } else {
                    Betslip.getCurrent().removeRaffle(ri);
                }
                mrf.setChecked(!isSelected);

                ((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();

                printTotal();
                btOk.setEnabled(Betslip.getCurrent().Raffles.size() > 0);
                break;
        }

    };

    /**
     * Regroups everything from DataSource.Raffles and always returns to the group level without
     * resetting step; the progress bar is hidden here as well.
     */
    private void buildList() {
        raffleGroups.clear();
        for (RaffleInfo ri : DataSource.Raffles) {
            RaffleGroupInfo rgi = findOrCreateInListByName(ri.GroupName);
            rgi.addRaffle(ri);
        }
        bar.setVisibility(View.GONE);
        switchToGroups();
    }

    private RaffleGroupInfo findOrCreateInListByName(String name) {
        Context activity = getActivity();
        if (activity == null)
            return null;

        // Raffles with an empty group name are gathered under the localized "outras" group.
        if (name.length() == 0)
            name = activity.getString(R.string.outras);
        // Linear search by exact name; a missing name creates and appends a new group, so each
        // name appears once.
        for (RaffleGroupInfo rgi : raffleGroups) {
            if (rgi.Name == null) {
                name = activity.getString(R.string.outras);
            }
            if (rgi.Name.equals(name))
                return rgi;
        }

        RaffleGroupInfo rgi = new RaffleGroupInfo(name);
        raffleGroups.add(rgi);
        return rgi;
    }

    /**
     * May be called before the view exists; onViewCreated applies the same visibility later.
     */
    public void setShowTotal(boolean v) {
        showTotals = v;
        if (getView() != null)
            getView().findViewById(R.id.linearLayout2).setVisibility(showTotals ? View.VISIBLE : View.GONE);
    }


    /**
     * A raffle counts as selected when any betslip raffle has the same Id; other fields are
     * ignored.
     */
    private boolean isRaffleSelected(RaffleInfo ri) {
        for (RaffleInfo ri2 : Betslip.getCurrent().Raffles) {
            if (ri2.Id == ri.Id)
                return true;
        }
        return false;
    }
}
