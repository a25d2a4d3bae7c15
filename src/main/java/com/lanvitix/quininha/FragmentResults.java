/*
 * Shows Quina draw results for a date the user picks, grouped by group name into expandable
 * buttons, and lets the user choose single draws to print. Picking a date stores it and calls
 * update, which fetches results through TransactionHelper and passes the Quina draws to
 * updateDisplay. updateDisplay groups them into raffleGroups with buildList and adds one toggle
 * button per group to llViewRoot. The print button opens RafflesDialog over that same raffleGroups
 * list. The dialog moves from a group list to one group's draws and tracks the chosen draws. On OK
 * those draws are regrouped into toPrint and sent to the printer agent with the chosen date.
 */
package com.lanvitix.quininha;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.TextView;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quininha.classes.MyToggleButton;
import com.lanvitix.quininha.classes.RaffleGroupInfo;
import com.lanvitix.quininha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("EmptyMethod")
public class FragmentResults extends MyFragment {
    /**
     * Callback the host implements to hear that the close button was pressed.
     */
    public interface FragmentResults4Interface {
        void onClose();
    }

    private FragmentResults4Interface listener;
    private TextView tv;
    /**
     * Date last chosen in the picker; null until the user picks one, then passed both to the
     * results fetch and to printing.
     */
    private Calendar Date;
    /**
     * Results from the last fetch, stamped with the chosen date; null after a failed fetch.
     */
    private ResultsInfo Results;
    private Button btPrint, btDate;
    /**
     * Groups built from the fetched Quina draws; handed to RafflesDialog by reference, so the
     * dialog lists exactly what was last displayed.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    private LinearLayout llViewRoot;
    /**
     * Reused on each print to hold only the draws chosen in the dialog, grouped by name; buildList
     * clears it before each fill.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();

    @SuppressWarnings("Convert2Lambda")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a later call reuses it and sets the listeners
        // below again on the same widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        }
        llViewRoot = mView.findViewById(R.id.llViewRoot);
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        // The picker callback can deliver null; only a real date is stored and triggers a new
        // fetch.
        btDate.setOnClickListener(view -> new MyDatePickerDialog(FragmentResults.this.getContext(),
                                                                 MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
            if (date != null) {
                Date = date;
                update();
            }
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(b -> {
            if (listener != null) {
                listener.onClose();
            }
        });

        btPrint = mView.findViewById(R.id.button2);
        // Printing stays disabled until updateDisplay has results, and the button is hidden
        // outright when no printer is reported.
        btPrint.setEnabled(false);
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
        }
        btPrint.setOnClickListener(view -> {
            RafflesDialog dlg = new RafflesDialog(getContext());
            dlg.setGroups(raffleGroups);
            dlg.setListener(new RafflesDialog.RafflesDialogInterface() {
                @Override
                public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles) {
                    dialog.dismiss();
                    showWaitDialog(2000);
                    // Regroups only the ticked draws into toPrint, so the printout holds just
                    // those, grouped like the screen.
                    buildList(toPrint, raffles);
                    PrinterAgent.printResultsBola5(getActivity(), toPrint, Date);
                }

                @Override
                public void onCancel(RafflesDialog dialog) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        });

        // The close button is hidden after its listener is attached; the screen starts with an
        // empty date label and a prompt to pick a date.
        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);

        return mView;
    }

    /**
     * Clears the target list, then files each draw under the group whose name matches its
     * GroupName, creating groups in first-seen order; draws from groups A, B, A give [A with 2
     * draws, B with 1]. If the fragment has no activity the lookup returns null and the method
     * stops, leaving the list partly filled.
     */
    @SuppressWarnings("ConstantConditions")
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();
        for (RaffleInfo r : raffles) {
            RaffleGroupInfo g = findOrCreateInListByName(list, r.GroupName);
            if (g == null) return;
            g.addRaffle(r);
        }
    }

    /**
     * Returns the group in list whose Name equals name, or appends and returns a new one. An empty
     * name is mapped to the localized "other" label so that unnamed draws share one group. Returns
     * null when there is no activity, since the label needs a context.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        Context c = getActivity();
        if (c == null) {
            return null;
        }
        if (name.length() == 0) {
            name = c.getString(R.string.outras);
        }
        for (RaffleGroupInfo g : list) {
            if (g.Name == null) {
                name = c.getString(R.string.outras);
            }
            if (g.Name.equals(name)) {
                return g;
            }
        }
        RaffleGroupInfo res = new RaffleGroupInfo(name);
        list.add(res);
        return res;
    }

    /**
     * Resets the screen to a single waiting message, disables both buttons, shows the chosen date
     * on the date button and then fetches all results for Date. On success the results get the
     * chosen date and their Quina draws are shown. On failure the server message replaces the
     * waiting text and only the date button is enabled again.
     */
    private void update() {
        // Removing all children drops the group buttons and detail views of any earlier date; tv
        // is added back so the status text is the only child.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);
        btPrint.setEnabled(false);
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        showWaitDialog(0);
        new TransactionHelper().getResultsAll(getContext(), Date, 3, ro -> {
            // The wait dialog is hidden before branching, so it is dismissed on both success and
            // failure.
            hideWaitDialog();
            if (ro.Success) {
                Results = (ResultsInfo) ro.Data;
                Results.Date = Date;
            } else {
                Results = null;
                tv.setText((String) ro.Data);
            }
            if (Results != null) {
                updateDisplay(Results.Quina);
            } else {
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds raffleGroups, hides the status text and adds one button per group labelled "+
     * name". Each button's tag is a two-slot array holding the group and its detail view; the view
     * slot starts null and is filled on the first expansion. An exception while building is
     * printed, and the buttons added so far stay.
     */
    @SuppressLint("SetTextI18n")
    private void updateDisplay(ArrayList<RaffleInfo> raffles) {
        buildList(raffleGroups, raffles);
        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        btPrint.setEnabled(Results != null);
        try {
            tv.setText("");
            tv.setVisibility(View.GONE);
            for (RaffleGroupInfo info : raffleGroups) {
                @SuppressLint("ResourceType")
                Button bt = new Button(getContext());
                bt.setText("+ " + info.Name);
                // expansion will only affect this button, not any of the others
                bt.setTag(new Object[]{info, null});
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button bt = (Button) v;
                        TextView tv = (TextView) ((Object[]) v.getTag())[1];
                        // The label's leading "+" or "-" is the only record of the expanded state:
                        // "+" means collapsed.
                        if (bt.getText().toString().startsWith("+")) {
                            RaffleGroupInfo info = (RaffleGroupInfo) ((Object[]) v.getTag())[0];
                            bt.setText("- " + info.Name);
                            if (tv == null) {
                                tv = new TextView(getContext());
                                Calendar d = Calendar.getInstance();
                                // Only the first date key in the group's RaffleDates is shown;
                                // that key's timestamp serves as the date when its draws are
                                // formatted.
                                long t = info.RaffleDates.keyAt(0);
                                d.setTimeInMillis(t);
                                tv.setText(ResultsInfo.getFormattedQuininha(info.RaffleDates.get(t), d));
                                // Stores the new view in the tag, so later taps only show or hide
                                // it instead of building it again.
                                v.setTag(new Object[]{info, tv});
                                // Inserted right after its own button, so it appears under that
                                // group even though the other buttons were added earlier.
                                llViewRoot.addView(tv, llViewRoot.indexOfChild(bt) + 1);
                            } else {
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Here info is the group captured from the enclosing loop, the same
                            // object as the one held in the tag.
                            bt.setText("+ " + info.Name);
                            tv.setVisibility(View.GONE);
                        }
                    }
                });
                llViewRoot.addView(bt);
            }

            // The final enable state comes from hasAny(), so a date with no results leaves
            // printing off.
            btPrint.setEnabled(Results.hasAny());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(FragmentResults4Interface listener) {
        this.listener = listener;
    }

    /**
     * Two-step picker: step 0 lists the groups, and tapping one shows its draws (step 1), where
     * each tap toggles a selection. The back button returns from step 1 to the groups. Selected
     * draws are kept in selectedRaffles across both steps and handed to onOk; the dialog never
     * dismisses itself, so the listener must do it.
     */
    @SuppressWarnings({"Convert2Lambda", "ConstantConditions"})
    static class RafflesDialog extends Dialog {
        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> list);
            void onCancel(RafflesDialog dialog);
        }

        private final Context context;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        RafflesDialogInterface listener;
        private ListView lv;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;
        // 0 while the group list is shown, 1 while a group's draws are shown; the item click
        // listener branches on it.
        private int step = 0;

        public RafflesDialog(Context context) {
            super(context);
            this.context = context;
            // Background and no-title are set before setContentView, because Window.requestFeature
            // must come before any content is added.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.raffles_dialog4);
            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);
            findViewById(R.id.progressBar3).setVisibility(View.GONE);
            ImageButton btBack = findViewById(R.id.imageButton2);
            btBack.setOnClickListener(v -> {
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });
            // Created once per dialog, so the selection survives switching between the two lists.
            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> list) {
            raffleGroups = list;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            super.onStart();
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            FrameLayout fl = findViewById(R.id.llInstantPlaceholder);
            fl.removeAllViews();

            findViewById(R.id.button26).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onOk(this, selectedRaffles);
                }
            });
            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCancel(this);
                }
            });
            // Every start opens on the group list, and its rows summarize whatever is already
            // selected.
            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (step) {
                    case 0:
                        // The position indexes raffleGroups directly because the group adapter
                        // lists it in the same order.
                        selectedRaffleGroupInfo = raffleGroups.get(position);
                        switchToRaffles();
                        step = 1;
                        break;
                    case 1:
                        MyToggleButton mtb = (MyToggleButton) view;
                        RaffleInfo raf = mtb.getRaffle();
                        // Membership is checked by Id; the toggle is then set to the new state and
                        // the list is redrawn.
                        boolean alreadySelected = isRaffleSelected(raf);
                        if (!alreadySelected) {
                            selectedRaffles.add(raf);
                        } else {
                            selectedRaffles.remove(raf);
                        }
                        mtb.setChecked(!alreadySelected);
                        BaseAdapter a = (BaseAdapter) (lv.getAdapter());
                        a.notifyDataSetChanged();
                        break;
                }
            }
        };

        // Each row shows a group name and, as HTML lines, the date and name of every selected draw
        // in that group. Like findOrCreateInListByName, it matches unnamed draws to the "other"
        // label. Rows with at least one match are marked selected after 100 ms.
        class RafflesDialogGroups extends BaseAdapter {
            public RafflesDialogGroups() {
            }

            @Override
            public int getCount() {
                return raffleGroups.size();
            }

            @Override
            public Object getItem(int i) {
                return raffleGroups.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Nothing can be inflated without a context, so the recycled view comes back
                // unchanged.
                if (context == null) {
                    return view;
                }
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.raffle_group_date, null);
                view.setClickable(false);
                view.setFocusable(false);
                RaffleGroupInfo group = (RaffleGroupInfo) getItem(i);
                ((TextView) view.findViewById(R.id.textView33)).setText(group.Name);
                view.setSelected(false);
                String s = "";
                for (RaffleInfo r : selectedRaffles) {
                    if ((r.GroupName.length() == 0 ? context.getString(R.string.outras) : r.GroupName).equals(group.Name)) {
                        // Two matching draws give "d1 - n1<br/>d2 - n2<br/>", which Html.fromHtml
                        // renders as two lines.
                        s += Globals.dateToString(r.Date) + " - " + r.Name + "<br/>";
                        Handler h = new Handler();
                        View finalView = view;
                        // One delayed post is queued for each matching draw, and each one sets the
                        // same row selected.
                        h.postDelayed(() -> finalView.setSelected(true), 100);
                    }
                }
                ((TextView) view.findViewById(R.id.textView34)).setText(Html.fromHtml(s));
                return view;
            }
        }

        // Lists the draws under the first date entry of the chosen group; item ids are the draw
        // Ids.
        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int i) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
            }

            @Override
            public long getItemId(int i) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i).Id;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                RaffleInfo info = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
                // A new toggle is built for every row; its checked state comes from
                // isRaffleSelected, set now and set again on the next pass of the message loop.
                view = new MyToggleButton(getContext(), info);
                MyToggleButton mtb;
                mtb = (MyToggleButton) view;
                // Not clickable or focusable, so taps reach the ListView's item click listener
                // instead of being taken by the button itself.
                view.setClickable(false);
                view.setFocusable(false);
                View view2 = view;
                new Handler().post(() -> ((MyToggleButton) view2).setChecked(isRaffleSelected(info)));
                mtb.setChecked(isRaffleSelected(info));
                return view;
            }
        }

        // Linear scan comparing Ids, so a separate RaffleInfo object with the same Id counts as
        // selected.
        private boolean isRaffleSelected(RaffleInfo r) {
            for (RaffleInfo sr : selectedRaffles) {
                if (sr.Id == r.Id) {
                    return true;
                }
            }
            return false;
        }
    }
}
