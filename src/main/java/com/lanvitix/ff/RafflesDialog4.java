/*
 * Lets the user pick raffles for the current bet slip by drilling down one ListView through three
 * levels: raffle groups, the calendar days within the chosen group, and the raffles on the chosen
 * day. The field step records the level (0, 1 or 2). Item clicks move one level down and the image
 * button moves one level up, each time swapping in a fresh adapter. Raffles come from
 * DataSource.Raffles, which is loaded on demand through a one-shot notifier and regrouped by
 * buildList. Picks are written straight into Betslip.getCurrent().Raffles, which the adapters read
 * back to mark rows, and the listener receives that same list on OK.
 */
package com.lanvitix.ff;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.MyRaffleToggleButton2;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;
import java.util.Calendar;

public class RafflesDialog4 extends DialogFragment {

    private ProgressBar bar;
    /**
     * Group chosen at level 0. The date adapter and the level-1 click read from it, so it must be
     * set before step becomes 1.
     */
    private RaffleGroupInfo selectedRaffleGroupInfo;
    /**
     * Raffles of the day chosen at level 1, backing the raffle adapter at level 2.
     */
    private ArrayList<RaffleInfo> selectedRaffles;
    private ListView lv;
    private Button btOk;
    private TextView tvTotal;
    /**
     * Current drill-down level: 0 groups, 1 dates, 2 raffles. It is always changed together with
     * an adapter swap.
     */
    private int step = 0;
    /**
     * When false, the dialog works in single-pick mode and hides the totals row. When true,
     * several raffles can be picked and the running total is shown.
     */
    private boolean showTotals = false;

    /**
     * Groups in the order their first raffle appears in DataSource.Raffles; buildList rebuilds it
     * from scratch.
     */
    private ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();

    /**
     * Notifier registered while raffles load; removed when it fires or when the view is destroyed.
     */
    private Runnable rafflesNotifier;

    public static RafflesDialog4 newInstance() {
        return new RafflesDialog4();
    }

    /**
     * Holds one group's raffles bucketed by calendar day, keyed by the day's local midnight in
     * milliseconds.
     */
    static class RaffleGroupInfo {
        public String Name;
        public LongSparseArray<ArrayList<RaffleInfo>> RaffleDates;

        public RaffleGroupInfo(String groupName) {
            this.Name = groupName;
            this.RaffleDates = new LongSparseArray<>();
        }

        public void addRaffle(RaffleInfo raffle) {
            Calendar value = Calendar.getInstance();
            value.setTimeInMillis(raffle.Date.getTimeInMillis());
            // Truncates to midnight in the default time zone so every raffle on the same day
            // shares one key; for example, raffles at 14:00 and 19:30 on one day both map to that
            // day's 00:00:00.000.
            value.set(Calendar.HOUR_OF_DAY, 0);
            value.set(Calendar.MINUTE, 0);
            value.set(Calendar.SECOND, 0);
            value.set(Calendar.MILLISECOND, 0);
            long time = value.getTimeInMillis();

            // LongSparseArray keeps its keys sorted, so keyAt(position) later lists the days
            // earliest first. append falls back to an ordinary insert when a key is not the
            // largest so far.
            ArrayList<RaffleInfo> data = RaffleDates.get(time);
            if (data == null) {
                data = new ArrayList<>();
                RaffleDates.append(time, data);
            }
            data.add(raffle);
        }
    }

    /**
     * Receives OK and cancel; both buttons do nothing while it is null.
     */
    Raffles4DialogInterface listener;

    public interface Raffles4DialogInterface {
        void onOk(RafflesDialog4 sender, ArrayList<RaffleInfo> selectedRaffles);

        void onCancel(RafflesDialog4 sender);
    }


    public void setListener(Raffles4DialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.raffles_dialog4, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        bar = (ProgressBar) v.findViewById(R.id.progressBar3);
        lv = (ListView) v.findViewById(R.id.lv);
        btOk = v.findViewById(R.id.button26);

        lv.setOnItemClickListener(onItemClickListener);
        ImageButton btn = v.findViewById(R.id.imageButton2);
        // Moves one level up. At level 2 it returns to the dates of the group still held in
        // selectedRaffleGroupInfo; at level 0 it does nothing.
        btn.setOnClickListener(view -> {
            switch (step) {
                case 0:
                    break;
                case 1: {
                    switchToGroups();
                    step = 0;
                }
                break;
                case 2: {
                    switchToDates();
                    step = 1;
                }
                break;
            }
        });
        tvTotal = v.findViewById(R.id.textView4);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getActivity() == null)
            return;
        tvTotal.setText("");
        // Raffles are not loaded yet, so the progress bar is shown and the list is built once
        // DataSource signals that loading finished.
        if (DataSource.Raffles == null) {
            bar.setVisibility(View.VISIBLE);
            DataSource.addNotifier(rafflesNotifier = new Runnable() {
                @Override
                public void run() {
                    // Unregisters itself first so the list is built only once for this load.
                    DataSource.removeNotifier(this);
                    rafflesNotifier = null;
                    buildList();
                    bar.setVisibility(View.GONE);
                    btOk.setEnabled(!Betslip.getCurrent().Raffles.isEmpty());
                }
            });
            // Starts a load only if none is running; a running load will still fire the notifier
            // registered above.
            if (!DataSource.UpdatingRaffles) {
                DataSource.updateRaffles();
            }
        } else {
            buildList();
        }
        // Applies a setShowTotal call made before the view existed.
        view.findViewById(R.id.linearLayout2).setVisibility(showTotals ? View.VISIBLE : View.GONE);
        btOk.setOnClickListener(v -> {
            if (listener != null)
                listener.onOk(RafflesDialog4.this, Betslip.getCurrent().Raffles);
        });
        view.findViewById(R.id.button25).setOnClickListener(v -> {
            if (listener != null)
                listener.onCancel(RafflesDialog4.this);
        });
        if (showTotals) {
            printTotal();
        }

        // OK is enabled only while the bet slip already holds at least one raffle; the same check
        // is repeated after each load and each toggle.
        btOk.setEnabled(!Betslip.getCurrent().Raffles.isEmpty());
    }

    @Override
    public void onDestroyView() {
        if (rafflesNotifier != null) {
            DataSource.removeNotifier(rafflesNotifier);
            rafflesNotifier = null;
        }
        super.onDestroyView();
    }

    private void switchToGroups() {
        lv.setAdapter(new RafflesDialog4Groups());
    }

    private void switchToRaffles() {
        lv.setAdapter(new RafflesDialog4Raffles());
    }

    private void switchToDates() {
        lv.setAdapter(new RafflesDialog4Dates());
    }

    private void printTotal() {
        tvTotal.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.d("RafflesDialog4", "Exception", ex);
        }
    }

    /**
     * Regroups every loaded raffle by GroupName and returns the list to the group view.
     */
    private void buildList() {
        raffleGroups.clear();
        for (RaffleInfo ri : DataSource.Raffles) {
            RaffleGroupInfo groupInfo = findOrCreateInListByName(ri.GroupName);
            groupInfo.addRaffle(ri);
        }

        bar.setVisibility(View.GONE);
        switchToGroups();
    }

    /**
     * Returns the group with this name, appending a new one at the end when none matches, so
     * groups keep first-seen order. An empty name is filed under the localized R.string.outras
     * label. Returns null when the fragment has no activity.
     */
    private RaffleGroupInfo findOrCreateInListByName(String name) {
        Context activity = getActivity();
        if (activity == null)
            return null;
        if (name.isEmpty())
            name = activity.getString(R.string.outras);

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

    public void setShowTotal(boolean visible) {
        showTotals = visible;
        if (getView() != null) {
            getView().findViewById(R.id.linearLayout2).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (step) {
                case 0:
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToDates();
                    step = 1;
                    break;
                case 1:
                    // Days are indexed in ascending key order, the same order RafflesDialog4Dates
                    // shows them, so position maps to the tapped day.
                    selectedRaffles = selectedRaffleGroupInfo.RaffleDates.get(selectedRaffleGroupInfo.RaffleDates.keyAt(position));
                    switchToRaffles();
                    step = 2;
                    break;
                case 2:
                    // At level 2 every row is a MyRaffleToggleButton2 built by
                    // RafflesDialog4Raffles, so the cast holds.
                    MyRaffleToggleButton2 mrtb = (MyRaffleToggleButton2) view;
                    RaffleInfo ri = mrtb.getRaffle();
                    boolean selected = isRaffleSelected(ri);
                    if (!selected) {
                        // In single-pick mode a new pick replaces any earlier one: the bet slip
                        // list is emptied and passed to the listener before the tapped raffle is
                        // added. Tapping a raffle that is already picked removes it in both modes.
                        if (!showTotals) {
                            Betslip.getCurrent().Raffles.clear();
                            if (listener != null) {
                                listener.onOk(RafflesDialog4.this, Betslip.getCurrent().Raffles);
                            }
                        }
                        Betslip.getCurrent().addRaffle(ri);
                    } else {
                        Betslip.getCurrent().removeRaffle(ri);
                    }
                    // Updates the tapped toggle, redraws the rows, then refreshes the total and
                    // the OK button from the bet slip.
                    mrtb.setChecked(!selected);
                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    printTotal();
                    btOk.setEnabled(!Betslip.getCurrent().Raffles.isEmpty());
                    break;
            }
        }
    };

    /**
     * Matches by Id rather than by object, so a RaffleInfo from a freshly loaded list still counts
     * as picked.
     */
    private boolean isRaffleSelected(RaffleInfo raffle) {
        for (RaffleInfo ri : Betslip.getCurrent().Raffles) {
            if (ri.Id == raffle.Id)
                return true;
        }
        return false;
    }

    /**
     * Level-0 rows show each group's name and, beneath it, the picked non-instant raffles of that
     * group.
     */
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
            Context activity = getActivity();
            if (activity == null)
                return convertView;
            LayoutInflater layoutInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is never reused.
            View v = layoutInflater.inflate(R.layout.raffle_group_date, null);
            v.setClickable(false);
            v.setFocusable(false);

            final RaffleGroupInfo gi = raffleGroups.get(position);
            TextView tv = v.findViewById(R.id.textView33);
            tv.setText(gi.Name);
            v.setSelected(false);

            String bottom = "";
            // Builds one "date - name" line per matching raffle, separated by <br/> for
            // Html.fromHtml. The row is highlighted only when at least one line is added.
            for (RaffleInfo ri : Betslip.getCurrent().Raffles) {
                if (ri.IsInstant || !(ri.GroupName.isEmpty() ? activity.getString(R.string.outras) : ri.GroupName).equals(gi.Name))
                    continue;

                bottom += Globals.dateToString(ri.Date) + " - " + ri.Name + "<br/>";
                new Handler().postDelayed(() -> {
                    v.setSelected(true);
                }, 100);
            }

            tv = v.findViewById(R.id.textView34);
            tv.setText(Html.fromHtml(bottom));

            return v;
        }
    }

    /**
     * Level-1 rows show the days of the selected group, each with the picked raffles that fall on
     * that day.
     */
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
            LayoutInflater layoutInflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.raffle_group_date, null);
            v.setClickable(false);
            v.setFocusable(false);

            final long dayKey = selectedRaffleGroupInfo.RaffleDates.keyAt(position);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dayKey);
            // Days are labelled dd/MM/yyyy, and this text is also what picked raffles are matched
            // against below.
            String shortDate = Globals.dateToString(cal, "dd/MM/yyyy");

            TextView tv = v.findViewById(R.id.textView33);
            tv.setText(shortDate);
            v.setSelected(false);

            String bottom = "";
            for (RaffleInfo ri : Betslip.getCurrent().Raffles) {
                if (ri.IsInstant)
                    continue;

                String fullData = Globals.dateToString(ri.Date);
                // Takes the text before the first space of the default date format. A raffle is
                // listed only when that text equals this row's label and its group is the selected
                // group, so the default format must start with the same dd/MM/yyyy form.
                String data = fullData.split(" ")[0];

                if ((ri.GroupName.isEmpty() ? activity.getString(R.string.outras) : ri.GroupName).equals(selectedRaffleGroupInfo.Name) && data.equals(shortDate)) {
                    bottom += fullData + " - " + ri.Name + "<br/>";
                    new Handler().post(() -> {
                        v.setSelected(true);
                    });
                }
            }

            tv = v.findViewById(R.id.textView34);
            tv.setText(Html.fromHtml(bottom));

            return v;
        }
    }

    /**
     * Level-2 rows hold one toggle per raffle of the chosen day, checked when the bet slip already
     * holds that raffle.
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
            // Uses the raffle Id as the row id.
            return selectedRaffles.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RaffleInfo ri = selectedRaffles.get(position);
            View v = new MyRaffleToggleButton2(getContext(), ri);
            // Not clickable, so taps reach the ListView's item listener, which does the toggling.
            v.setClickable(false);
            v.setFocusable(false);
            // The checked state is applied in a posted runnable after getView returns, and it is
            // read from the bet slip each time the row is built.
            new Handler().post(() -> {
                ((MyRaffleToggleButton2) v).setChecked(isRaffleSelected(ri));
            });
            return v;
        }
    }
}
