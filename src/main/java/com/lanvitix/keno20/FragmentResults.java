/*
 * Lets the user pick a date, loads that date's results through TransactionHelper, groups the
 * Keno20 raffles by group name and shows one expandable button per group. update() locks the date
 * and print buttons while the request runs, and updateDisplay rebuilds raffleGroups and the
 * buttons from the response. Print opens RafflesDialog over raffleGroups. Its OK regroups the
 * picked raffles into toPrint and sends them with the chosen date to the printer agent. Print
 * stays disabled until a date has loaded, so Date is set before any print.
 */
package com.lanvitix.keno20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.keno20.classes.MyToggleButton;
import com.lanvitix.keno20.classes.RaffleGroupInfo;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    /**
     * Null until the date picker returns a date; update reads it for the request and for the date
     * button's label.
     */
    private Calendar Date;
    private TextView tv;
    private Button btDate, btPrint;
    private LinearLayout llViewRoot;
    private ResultsInfo Results;
    /**
     * Rebuilt by updateDisplay for each load, and handed as the same list object to the print
     * dialog.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Reused for every print job; buildList clears it first.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();

    private FragmentResults4Interface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        }

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        mView.findViewById(R.id.button19).setVisibility(View.GONE);

        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> {
            new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, selectedDate -> {
                // Cancelling the picker leaves the previous date and results as they were.
                if (selectedDate == null) return;

                Date = selectedDate;

                update();

            }).show();
        });

        mView.findViewById(R.id.button1).setOnClickListener(v -> { if (listener != null) listener.onClose(); });

        btPrint = mView.findViewById(R.id.button2);
        btPrint.setEnabled(false);

        // The print button is shown only if PrinterAgent.PrinterAvailable is true when the view is
        // created.
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
        }

        btPrint.setOnClickListener(v -> {
            RafflesDialog rdg = new RafflesDialog(getContext());
            rdg.setGroups(raffleGroups);
            rdg.setListener(new RafflesDialog.RafflesDialogInterface() {
                @Override
                public void onOk(RafflesDialog rafflesDialog, ArrayList<RaffleInfo> selectedRaffles) {
                    rafflesDialog.dismiss();

                    showWaitDialog(2000);
                    // Groups in toPrint follow the order in which the raffles were picked in the
                    // dialog.
                    buildList(toPrint, selectedRaffles);
                    PrinterAgent.printResultsKeno20(getActivity(), toPrint, Date);
                }

                @Override
                public void onCancel(RafflesDialog rafflesDialog) {
                    rafflesDialog.dismiss();
                }
            });
            rdg.show();
        });

        mView.findViewById(R.id.button1).setVisibility(View.GONE);

        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);

        return mView;
    }

    /**
     * Clears the list, then puts each raffle into the group with the same name, creating groups in
     * the order they first appear. For example raffles in groups A, B, A give [A with 2, B with
     * 1]. With no activity, the helper returns null and the raffle is left out.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();

        for (RaffleInfo ri : raffles) {
            RaffleGroupInfo gi = findOrCreateInListByName(list, ri.GroupName);
            if (gi != null) gi.addRaffle(ri);
        }
    }

    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String GroupName) {
        Activity a = getActivity(); if (a == null) return null;
        // An empty group name is filed under the outras string, the same rule the dialog uses when
        // matching selections.
        if (GroupName.length() == 0) GroupName = a.getString(R.string.outras);

        // A linear search by name, so each raffle costs one pass over the groups built so far.
        for (RaffleGroupInfo rin : list) {
            if (rin.Name == null) GroupName = a.getString(R.string.outras);
            if (rin.Name.equals(GroupName)) return rin;
        }

        RaffleGroupInfo nrg = new RaffleGroupInfo(GroupName);

        list.add(nrg);

        return nrg;
    }


    /**
     * Clears every dynamic row but keeps tv as the status line. It disables date and print, shows
     * the waiting text and puts the chosen date on the button before requesting results with the
     * value 4.
     */
    private void update() {
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        btPrint.setEnabled(false);

        btDate.setEnabled(false);

        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);

        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));

        showWaitDialog(0);

        new TransactionHelper().getResultsAll(getContext(), Date, 4, (result) -> {
            hideWaitDialog();

            // On success the response gets this date attached; on failure result.Data is shown as
            // the error text.
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                Results.Date = Date;

            } else {
                Results = null;
                tv.setText((String) result.Data);
            }

            // nothing loaded for this date: keep the error message and let the user pick another date
            if (Results == null) {
                btDate.setEnabled(true);
                return;
            }

            updateDisplay(Results.Keno20);
        });
    }

    /**
     * Regroups the raffles, enables the date button again and rebuilds one button per group below
     * tv, which is then hidden.
     */
    private void updateDisplay(ArrayList<RaffleInfo> raffles) {
        buildList(raffleGroups, raffles);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);

        // Print is enabled first if any results exist, then set again from hasAny after the
        // buttons are built; if building throws, the first value stays.
        btPrint.setEnabled(Results != null);

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (RaffleGroupInfo rgi : raffleGroups) {
                Button bt = new Button(getContext());
                bt.setText("+ " + rgi.Name);
                // The tag holds the group and its detail TextView, and the view slot stays null
                // until the group is expanded for the first time.
                bt.setTag(new Object[] { rgi, null });
                bt.setOnClickListener(v -> {
                    Button btl = (Button) v;
                    TextView tv = (TextView)((Object[])v.getTag())[1];

                    // The "+" or "-" at the start of the label is the only expanded or collapsed
                    // state.
                    if (btl.getText().toString().startsWith("+")) {
                        RaffleGroupInfo rgi_ = (RaffleGroupInfo)((Object[])v.getTag())[0];
                        btl.setText("- " + rgi_.Name);
                        if (tv == null) {
                            tv = new TextView(getContext());

                            Calendar c = Calendar.getInstance();

                            // Only the first date key of the group is shown; the key is used as a
                            // time in milliseconds for the formatter.
                            long key = rgi_.RaffleDates.keyAt(0);

                            c.setTimeInMillis(key);

                            tv.setText(ResultsInfo.getFormattedKeno20(rgi_.RaffleDates.get(key), c));

                            // The new detail view is stored back in the tag, so later expands only
                            // make it visible again.
                            v.setTag(new Object[]{rgi, tv});

                            // Inserted right below its own button, so the details appear under the
                            // group they belong to.
                            llViewRoot.addView(tv, llViewRoot.indexOfChild(btl) + 1);
                        } else tv.setVisibility(View.VISIBLE);
                    } else {
                        // Collapsing hides the detail view but keeps it for the next expand.
                        bt.setText("+ " + rgi.Name);
                        tv.setVisibility(View.GONE);
                    }
                });
                llViewRoot.addView(bt);
            }

            btPrint.setEnabled(Results.hasAny());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FragmentResults4Interface {
        void onClose();
    }
    public void setListener(FragmentResults4Interface l) {
        listener = l;
    }


    /**
     * A two-step picker in one ListView: step 0 lists the groups and step 1 lists the raffles of
     * the chosen group. The image button goes back from step 1 to step 0. Selections are kept
     * across both steps and are matched by Id.
     */
    static class RafflesDialog extends Dialog {
        public interface RafflesDialogInterface {
            void onOk(RafflesDialog rafflesDialog, ArrayList<RaffleInfo> selectedRaffles);

            void onCancel(RafflesDialog rafflesDialog);
        }

        private final Context context;
        private ListView lv;
        private ArrayList<RaffleGroupInfo> raffleGroups;

        /**
         * 0 while showing groups and 1 while showing one group's raffles; the item click listener
         * branches on it.
         */
        private int step = 0;

        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;

        RafflesDialogInterface listener;

        public RafflesDialog(Context context) {
            super(context);

            this.context = context;

            // Uses a transparent background and no title; Android needs requestWindowFeature
            // before setContentView.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            ProgressBar pb = findViewById(R.id.progressBar3); pb.setVisibility(View.GONE);

            ImageButton bt = findViewById(R.id.imageButton2);

            bt.setOnClickListener(v -> {
                if (step == 1) {
                    switchToGroups(); step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        public void setListener(RafflesDialogInterface l) {
            listener = l;
        }

        @Override
        protected void onStart() {
            super.onStart();

            findViewById(R.id.linearLayout2).setVisibility(View.GONE);

            FrameLayout placeholder = findViewById(R.id.llInstantPlaceholder);
            placeholder.removeAllViews();

            findViewById(R.id.button26).setOnClickListener(v -> {					// print
                // The live selection list is passed to the listener, not a copy made here.
                if (listener != null) listener.onOk(RafflesDialog.this, selectedRaffles);
            });

            findViewById(R.id.button25).setOnClickListener(v -> {					// cancel
                if (listener != null) listener.onCancel(RafflesDialog.this);
            });

            // Each start shows the group list, whatever the last step was.
            switchToGroups();
        }

        private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
            switch (step) {
                case 0:
                    // The position indexes raffleGroups directly, because the group adapter has
                    // the same order and one row per group.
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;

                case 1:
                    MyToggleButton mtb = (MyToggleButton) view;
                    RaffleInfo ri = mtb.getRaffle();

                    // Adds the raffle when none with the same Id is selected, otherwise removes
                    // it, then flips the button and redraws the rows.
                    boolean isSelected = isRaffleSelected(ri);
                    if (!isSelected) selectedRaffles.add(ri);
                    else selectedRaffles.remove(ri);

                    mtb.setChecked(!isSelected);
                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

                    break;
            }
        };

        /**
         * A new adapter on each switch makes the list redraw from the current groups and
         * selection.
         */
        private void switchToGroups() {
            RafflesDialogGroups rdg = new RafflesDialogGroups();
            lv.setAdapter(rdg);
        }

        private void switchToRaffles() {
            RafflesDialogRaffles rdr = new RafflesDialogRaffles();
            lv.setAdapter(rdr);
        }

        /**
         * A linear scan comparing Ids, so a different RaffleInfo object with the same Id counts as
         * selected.
         */
        private boolean isRaffleSelected(RaffleInfo raffleInfo) {
            for (RaffleInfo ri : selectedRaffles) {
                if (ri.Id == raffleInfo.Id) {
                    return true;
                }
            }

            return false;
        }

        class RafflesDialogGroups extends BaseAdapter {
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
                if (context == null) return convertView;

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                // Each row is inflated anew rather than reusing convertView.
                final View itemView = inflater.inflate(R.layout.raffle_group_date, null);
                itemView.setClickable(false);
                itemView.setFocusable(false);

	            final RaffleGroupInfo rgi = raffleGroups.get(position);

                ((TextView) itemView.findViewById(R.id.textView33)).setText(rgi.Name);

                itemView.setSelected(false);

                String s = "";

                boolean found = false;
                // Selected raffles are matched to this group with the same empty-name rule used
                // when grouping. Each match adds its date and name, and they are joined with <br/>
                // so they show on separate lines.
                for (RaffleInfo ri : selectedRaffles) if ((ri.GroupName.length() == 0 ? context.getString(R.string.outras) : ri.GroupName).equals(rgi.Name)) {
                    s += Globals.dateToString(ri.Date) + " - " + ri.Name + "<br/>";

                    found = true;
                }

                // The row is marked selected, after a 100 ms post, only when at least one of its
                // raffles is picked.
                if (found) new Handler().postDelayed(() -> itemView.setSelected(true), 100);

                Spanned html = Html.fromHtml(s);
                ((TextView) itemView.findViewById(R.id.textView34)).setText(html);

                return itemView;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                // Like the result display, only the group's first date entry supplies the raffles
                // listed here.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int position) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);
            }

            @Override
            public long getItemId(int position) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position).Id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final RaffleInfo ri = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(position);

                MyToggleButton mtb = new MyToggleButton(getContext(), ri);
                convertView = mtb;
                convertView.setClickable(false);
                convertView.setFocusable(false);
                // The checked state is set now and again in a posted task, so it matches the
                // selection once more after the current pass.
                new Handler().post(() -> mtb.setChecked(isRaffleSelected(ri)));

                mtb.setChecked(isRaffleSelected(ri));

                return convertView;
            }
        }
    }
}
