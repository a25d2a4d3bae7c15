/*
 * Shows a chosen day's raffle results grouped by raffle group, and lets the user print the raffles
 * they pick. Picking a date runs update, which fetches results through TransactionHelper and
 * passes the Lotinho raffles to updateDisplay. updateDisplay regroups them into raffleGroups via
 * buildList and adds one expandable button per group. The print button is visible only when
 * PrinterAgent reports a printer and is enabled only after results with content arrive. It opens
 * RafflesDialog over the same raffleGroups list, and the raffles chosen there are regrouped into
 * toPrint and sent to PrinterAgent with the selected date.
 */
package com.lanvitix.lotinha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.lanvitix.lotinha.classes.MyToggleButton;
import com.lanvitix.lotinha.classes.RaffleGroupInfo;
import com.lanvitix.lotinha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    /**
     * Groups built from the last fetched results. The same list object is handed to RafflesDialog,
     * so it is refilled in place (buildList clears it) rather than replaced.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Rebuilt from the dialog's selection on every print, so it never holds raffles from an
     * earlier print.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    /**
     * Date chosen in the picker; it is null until the first pick, and update only runs after one.
     */
    private Calendar Date;
    private Button btDate;
    private Button btPrint;
    /**
     * Last successful response, stamped with Date; print stays disabled while it is null.
     */
    private ResultsInfo Results;
    private TextView tv;
    private LinearLayout llViewRoot;
    private FragmentResults4Interface listener;

    public interface FragmentResults4Interface {
        void onClose();
    }

    /**
     * Reuses the view already held in mView when there is one, so listeners and visibility are set
     * again on each call.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);
        llViewRoot = mView.findViewById(R.id.llViewRoot);
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);
        tv = mView.findViewById(R.id.textView);
        btDate = mView.findViewById(R.id.button14);
        // A null calendar from the picker is ignored, so closing it keeps the previous date and
        // results.
        btDate.setOnClickListener(v -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, calendar -> {
            if (calendar != null) {
                Date = calendar;
                update();
            }
        }).show());
        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });
        btPrint = mView.findViewById(R.id.button2);
        // Disabled until updateDisplay finds results, and hidden outright when PrinterAgent
        // reports no printer.
        btPrint.setEnabled(false);
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
        }
        btPrint.setOnClickListener(view -> {
            // A new dialog is made on each click, so the raffle selection starts empty every time.
            RafflesDialog rd = new RafflesDialog(getContext());
            rd.setGroups(raffleGroups);
            rd.setListener(new RafflesDialog.RafflesDialogInterface() {
                public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles) {
                    dialog.dismiss();
                    // The wait dialog hides itself after 2000 ms; nothing here waits for printing
                    // to finish.
                    showWaitDialog(2000);
                    buildList(toPrint, raffles);
                    PrinterAgent.printResultsLotinho(getActivity(), toPrint, Date);
                }

                public void onCancel(RafflesDialog dialog) {
                    dialog.dismiss();
                }
            });
            rd.show();
        });

        // The close button keeps its listener but is hidden, so it cannot be tapped on this
        // screen.
        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);
        return mView;
    }

    /**
     * Clears list, then files each raffle under its group name, creating groups in first-seen
     * order. Example: raffles with group names A, empty, A give two groups: A holding two raffles
     * and the outras group holding one. A raffle is dropped when findOrCreateInListByName returns
     * null, which happens when the fragment has no activity.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();
        for (RaffleInfo rInfo : raffles) {
            RaffleGroupInfo rgInfo = findOrCreateInListByName(list, rInfo.GroupName);
            if (rgInfo != null)
                rgInfo.addRaffle(rInfo);
        }
    }

    /**
     * Linear search by name. An empty name is first mapped to the localized outras string, so
     * unnamed raffles all share one group. Returns null without touching list when no activity is
     * attached, because the string lookup needs a Context.
     */
    private RaffleGroupInfo findOrCreateInListByName(final ArrayList<RaffleGroupInfo> list, final String name) {
        Context ctx = getActivity();
        if (ctx == null)
            return null;
        String sName = name.length() == 0 ? ctx.getString(R.string.outras) : name;

        for (RaffleGroupInfo rgInfo : list) {
            if (rgInfo.Name == null)
                sName = ctx.getString(R.string.outras);
            if (rgInfo.Name.equals(sName))
                return rgInfo;
        }
        RaffleGroupInfo rgInfo = new RaffleGroupInfo(sName);
        list.add(rgInfo);
        return rgInfo;
    }

    /**
     * Resets the screen to a single status text, disables both buttons while loading and shows the
     * date as dd/MM/yyyy on the date button.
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

        // Zero means no auto-hide; the dialog stays until the response callback hides it.
        showWaitDialog(0);
        TransactionHelper helper = new TransactionHelper();
        helper.getResultsAll(getContext(), Date, 6, response -> {
            hideWaitDialog();
            // On failure Data is shown as the error text and only the date button comes back, so
            // print stays disabled until a later load succeeds.
            if (response.Success) {
                Results = (ResultsInfo) response.Data;
                // Stamped here so the stored results carry the date they were requested for.
                Results.Date = Date;
                updateDisplay(Results.Lotinho);
            } else {
                tv.setText((String) response.Data);
                btDate.setEnabled(true);
            }
        });
    }

    /**
     * Rebuilds raffleGroups and adds one button per group below the hidden status text. Each
     * button shows or hides its group's results, and the + or - prefix of its label is the state.
     */
    private void updateDisplay(final ArrayList<RaffleInfo> raffles) {
        buildList(raffleGroups, raffles);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        // Set again at the end from hasAny, so print ends enabled only when the results hold
        // something; if building the buttons throws, the value set here stays.
        btPrint.setEnabled(Results != null);

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);
            for (RaffleGroupInfo rgInfo : raffleGroups) {
                Button bt = new Button(getContext());
                bt.setText("+ " + rgInfo.Name);
                // tag holds the group and its lazily created results view
                bt.setTag(new Object[]{rgInfo, null});
                bt.setOnClickListener(view -> {
                    Button b = (Button) view;
                    TextView tv = (TextView) ((Object[]) view.getTag())[1];
                    // A + label means collapsed, so this branch expands.
                    if (b.getText().toString().startsWith("+")) {
                        RaffleGroupInfo rgInfo1 = (RaffleGroupInfo) ((Object[]) view.getTag())[0];
                        b.setText("- " + rgInfo1.Name);
                        // The results view is built on first expand only, from the first date
                        // entry in RaffleDates (keyAt(0), a time in milliseconds). It is then
                        // stored in the tag and inserted directly after this button so it sits
                        // under its group.
                        if (tv == null) {
                            tv = new TextView(getContext());
                            Calendar cal = Calendar.getInstance();
                            long lDate = rgInfo1.RaffleDates.keyAt(0);
                            cal.setTimeInMillis(lDate);
                            tv.setText(ResultsInfo.getFormattedLotinho(rgInfo1.RaffleDates.get(lDate), cal));
                            view.setTag(new Object[]{rgInfo, tv});
                            llViewRoot.addView(tv, llViewRoot.indexOfChild(b) + 1);
                        } else {
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Collapsing only hides the view, so a later expand reuses it without
                        // formatting it again.
                        bt.setText("+ " + rgInfo.Name);
                        tv.setVisibility(View.GONE);
                    }
                });
                llViewRoot.addView(bt);


            }
            btPrint.setEnabled(Results.hasAny());
        } catch (Exception ex) {
            // An exception while building the buttons is printed, and the buttons added so far
            // stay on screen.
            ex.printStackTrace();
        }
    }

    public void setListener(FragmentResults4Interface listener) {
        this.listener = listener;
    }

    /**
     * Two-step chooser that lists the groups, then the raffles of the chosen group as toggle
     * buttons. The selection is kept across steps and groups and handed to onOk.
     */
    static class RafflesDialog extends Dialog {
        RafflesDialogInterface listener;
        private final Context context;
        private ListView lv;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;
        /**
         * Current step, switched by the item click listener and the back button; the list adapter
         * in use must match it.
         */
        private int step = 0;

        // step 0: choosing a group, step 1: toggling raffles of the chosen group
        private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, itemView, i, l) -> {
            switch (step) {
                case 0:
                    selectedRaffleGroupInfo = raffleGroups.get(i);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    // Rows are MyToggleButton instances made unclickable in the adapter, so taps
                    // reach this listener. It flips the raffle's membership in selectedRaffles
                    // using the Id check, then redraws the list.
                    MyToggleButton tb = (MyToggleButton) itemView;
                    RaffleInfo rInfo = tb.getRaffle();
                    boolean selected = isRaffleSelected(rInfo);
                    if (!selected)
                        selectedRaffles.add(rInfo);
                    else
                        selectedRaffles.remove(rInfo);
                    tb.setChecked(!selected);
                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    break;
            }
        };

        public RafflesDialog(Context context) {
            super(context);
            this.context = context;

            // requestFeature must run before setContentView, as Android rejects feature requests
            // once content is set.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);
            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            // The back arrow returns from the raffle step to the group list, which then shows the
            // selections; it does nothing at the group step.
            ImageButton bt = findViewById(R.id.imageButton2);
            bt.setOnClickListener(view -> {
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        /**
         * Keeps the caller's list by reference, and the group adapter reads it directly.
         */
        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            // Hides and clears the parts of the layout not used here, wires OK and Cancel, and
            // opens on the group list each time the dialog starts.
            super.onStart();
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();
            findViewById(R.id.button26).setOnClickListener(view -> {
                // OK hands over the live selection list, and the listener decides whether to
                // dismiss.
                if (listener != null)
                    listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null)
                    listener.onCancel(this);
            });
            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        /**
         * Matches by Id rather than by object identity, so an equal raffle from another list
         * counts as selected.
         */
        private boolean isRaffleSelected(RaffleInfo rInfo) {
            for (RaffleInfo rInfo1 : selectedRaffles) {
                if (rInfo1.Id == rInfo.Id)
                    return true;
            }
            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles);

            void onCancel(RafflesDialog dialog);
        }

        class RafflesDialogGroups extends BaseAdapter {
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
                // Rows are inflated fresh on every call, ignoring the recycled view; with no
                // context the passed view is returned as it is.
                if (context == null)
                    return view;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.raffle_group_date, null);
                view.setClickable(false);
                view.setFocusable(false);
                RaffleGroupInfo rgInfo = raffleGroups.get(i);

                ((TextView) view.findViewById(R.id.textView33)).setText(rgInfo.Name);
                view.setSelected(false);
                String checkedRaffleDates = "";
                // Collects this group's selected raffles as HTML lines, each "date - name"
                // followed by a break. The empty-name rule matches findOrCreateInListByName, so
                // the names line up with the group.
                for (RaffleInfo rInfo : selectedRaffles) {
                    if ((rInfo.GroupName.length() == 0 ? context.getString(R.string.outras) : rInfo.GroupName).equals(rgInfo.Name)) {
                        checkedRaffleDates += Globals.dateToString(rInfo.Date)
                                + " - "
                                + rInfo.Name
                                + "<br/>";
                        final View theView = view;
                        // Selection is set after a 100 ms delay on a Handler, so it lands after
                        // the row has been returned to the list.
                        new Handler().postDelayed(() -> theView.setSelected(true), 100);
                    }
                }
                ((TextView) view.findViewById(R.id.textView34)).setText(Html.fromHtml(checkedRaffleDates));

                return view;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                // Only the first date entry of the chosen group is listed, and
                // selectedRaffleGroupInfo must be set before this adapter is installed.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int i) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
            }

            @Override
            public long getItemId(int i) {
                // Item ids are raffle Ids rather than positions.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i).Id;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                RaffleInfo rInfo = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
                MyToggleButton tb = new MyToggleButton(getContext(), rInfo);
                // Not clickable or focusable, so the ListView item click reaches the dialog's
                // listener.
                tb.setClickable(false);
                tb.setFocusable(false);
                RaffleInfo finalRInfo = rInfo;
                // Checked state is set now and set again on a later pass of the message loop, both
                // times from the current selection.
                new Handler().post(() -> tb.setChecked(isRaffleSelected(finalRInfo)));
                tb.setChecked(isRaffleSelected(rInfo));
                return tb;
            }
        }
    }
}
