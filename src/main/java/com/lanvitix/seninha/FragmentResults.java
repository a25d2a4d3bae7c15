/*
 * Shows raffle results for a date the user picks and can print a chosen subset of them. Picking a
 * date calls update, which fetches results through TransactionHelper and passes the Sena raffles
 * to updateDisplay. There they are grouped by group name into raffleGroups and shown as one
 * expandable button per group. The print button opens RafflesDialog over the same raffleGroups
 * list. The raffles chosen there are regrouped into toPrint and handed to PrinterAgent with the
 * picked date. Both lists are cleared and refilled in place, never replaced.
 */
package com.lanvitix.seninha;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.seninha.classes.MyToggleButton;
import com.lanvitix.seninha.classes.RaffleGroupInfo;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {

    /**
     * Groups of the last fetched results, rebuilt in place by buildList and handed by reference to
     * the print dialog.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Groups built only from the raffles picked in the dialog, refilled before each print.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();

    private Button btDate;
    private TextView tv;
    private LinearLayout llViewRoot;

    /**
     * Set by the date picker; it is null until the first pick, and update is only reached after a
     * non-null pick.
     */
    private Calendar Date;
    private Button btPrint;

    private ResultsInfo Results;
    private FragmentResults4Interface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_results, container, false);

        llViewRoot = mView.findViewById(R.id.llViewRoot);

        // Hides widgets of the layout that this screen does not use.
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        btDate.setOnClickListener(v -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
            if (date != null) {
                Date = date;
                update();
            }
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });

        // Print stays disabled until results arrive, and is hidden completely when no printer is
        // available.
        btPrint = mView.findViewById(R.id.button2);
        btPrint.setEnabled(false);
        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
        }

        btPrint.setOnClickListener(v -> {
            RafflesDialog dialog = new RafflesDialog(getContext());
            dialog.setGroups(raffleGroups);
            dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                @Override
                public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles) {
                    dialog.dismiss();
                    showWaitDialog(2000);
                    // Regroups only the selected raffles, so the printout holds just those,
                    // grouped by the same name rules as the screen.
                    buildList(toPrint, selectedRaffles);
                    PrinterAgent.printResultsBola6(getActivity(), toPrint, Date);
                }

                @Override
                public void onCancel(RafflesDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        });

        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        btDate.setText(R.string.data);
        tv.setText(R.string.selecione_a_data);
        tv.setVisibility(View.VISIBLE);

        return mView;
    }

    /**
     * Clears list, then adds each raffle to the group that matches its GroupName, creating groups
     * in first-seen order; raffles in groups A, B, A give group A with two raffles and then group
     * B with one. Without an activity the first lookup returns null and the list stays empty.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();
        for (RaffleInfo i : raffles) {
            RaffleGroupInfo g = findOrCreateInListByName(list, i.GroupName);
            if (g == null) return;
            g.addRaffle(i);
        }
    }

    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        RaffleGroupInfo c = null;

        Context context = getActivity();
        if (context == null)
            return null;

        // An empty group name maps to the R.string.outras label, so ungrouped raffles share one
        // group; the dialog uses the same mapping when it matches selections.
        if (name.length() == 0)
            name = context.getString(R.string.outras);

        for (RaffleGroupInfo i : list) {
            if (i.Name == null) {
                name = context.getString(R.string.outras);
            }
            if (i.Name.equals(name)) {
                c = i;
                break;
            }
        }

        // No group with this name exists yet, so a new one is appended at the end.
        if (c == null) {
            c = new RaffleGroupInfo(name);
            list.add(c);
        }

        return c;
    }

    /**
     * Resets the view to a single waiting message and disables both buttons until the fetch
     * answers.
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

        // On success result.Data holds a ResultsInfo; on failure it holds a message string that is
        // shown in place of the results. The date button is enabled again in both cases, through
        // updateDisplay on success.
        new TransactionHelper().getResultsAll(getContext(), Date, 2, result -> {
            hideWaitDialog();

            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                // The fetched info is stamped with the requested date.
                Results.Date = Date;
                updateDisplay(Results.Sena);
            } else {
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateDisplay(ArrayList<RaffleInfo> sources) {
        // raffleGroups is rebuilt here, so the print dialog sees the groups for the date that is
        // on screen.
        buildList(raffleGroups, sources);

        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        btPrint.setEnabled(Results != null);

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (RaffleGroupInfo i : raffleGroups) {
                final Button bt = new Button(getContext());
                bt.setText("+ " + i.Name);
                // The tag holds the group and, once created, its detail TextView; index 1 is null
                // until the first expand.
                bt.setTag(new Object[]{i, null});

                bt.setOnClickListener(v -> {
                    Button b = (Button) v;
                    TextView tvChild = (TextView) ((Object[]) v.getTag())[1];

                    // The + or - prefix of the button text holds the expanded state.
                    if (b.getText().toString().startsWith("+")) {
                        RaffleGroupInfo clickedGroup = (RaffleGroupInfo) ((Object[]) v.getTag())[0];
                        b.setText("- " + clickedGroup.Name);

                        // The detail view is built once, from the group's first date entry, and
                        // inserted directly below the button; later expands only show it again.
                        if (tvChild == null) {
                            tvChild = new TextView(getContext());
                            Calendar c = Calendar.getInstance();
                            // keyAt(0) is the first date key, read as milliseconds to set the
                            // calendar used for formatting.
                            long k = clickedGroup.RaffleDates.keyAt(0);
                            c.setTimeInMillis(k);
                            tvChild.setText(ResultsInfo.getFormattedSeninha(clickedGroup.RaffleDates.get(k), c));
                            v.setTag(new Object[]{i, tvChild});
                            llViewRoot.addView(tvChild, llViewRoot.indexOfChild(b) + 1);
                        } else {
                            tvChild.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bt.setText("+ " + i.Name);
                        tvChild.setVisibility(View.GONE);
                    }
                });

                llViewRoot.addView(bt);
            }

            // Print is enabled only when Results.hasAny() reports content.
            btPrint.setEnabled(Results.hasAny());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(FragmentResults4Interface _l) {
        listener = _l;
    }


    // Inner classes

    public interface FragmentResults4Interface {
        void onClose();
    }

    /**
     * Two-step picker: step 0 lists groups and step 1 lists one group's raffles as toggle buttons.
     * Picks build up in selectedRaffles across groups until OK hands them to the listener.
     */
    static class RafflesDialog extends Dialog {

        private final Context context;
        private ArrayList<RaffleGroupInfo> raffleGroups;

        private int step = 0; // 0 - raffle groups    1 - raffles
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ListView lv;
        private ArrayList<RaffleInfo> selectedRaffles;
        RafflesDialogInterface listener;

        /**
         * In step 0 the tapped row picks a group and switches to its raffles; in step 1 it toggles
         * that raffle in selectedRaffles and on the button, then refreshes the list.
         */
        private final AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, i, l) -> {
            switch (step) {
                case 0:
                    selectedRaffleGroupInfo = raffleGroups.get(i);
                    switchToRaffles();
                    step = 1;
                    break;
                case 1:
                    MyToggleButton t = (MyToggleButton) view;
                    RaffleInfo ri = t.getRaffle();
                    // Selection is tested by Id, so a different object with the same Id counts as
                    // selected.
                    boolean isSelected = isRaffleSelected(ri);

                    if (!isSelected) {
                        selectedRaffles.add(ri);
                    } else {
                        selectedRaffles.remove(ri);
                    }

                    t.setChecked(!isSelected);
                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    break;
            }
        };

        public RafflesDialog(@NonNull Context context) {
            super(context);
            this.context = context;
            // requestFeature has to run before setContentView, because Android rejects window
            // features once content is set.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ImageButton btBack = findViewById(R.id.imageButton2);
            // Back only acts in step 1, where it returns to the group list; in step 0 it does
            // nothing.
            btBack.setOnClickListener(view -> {
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> list) {
            raffleGroups = list;
        }

        public void setListener(RafflesDialogInterface l) {
            listener = l;
        }

        @Override
        protected void onStart() {
            // Runs each time the dialog is shown: it wires OK and Cancel and opens on the group
            // list. selectedRaffles is not reset here, so earlier picks in this dialog instance
            // remain.
            super.onStart();

            // Hides parts of the dialog layout that this picker does not use.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            FrameLayout flInstant = findViewById(R.id.llInstantPlaceholder);
            flInstant.removeAllViews();

            findViewById(R.id.button26).setOnClickListener(view -> {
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

        private boolean isRaffleSelected(RaffleInfo raffle) {
            for (RaffleInfo i : selectedRaffles) {
                if (i.Id == raffle.Id)
                    return true;
            }

            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selectedRaffles);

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
                // Without a context no row can be inflated, so the recycled view is returned as it
                // is.
                if (context == null)
                    return view;

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each call inflates a fresh row and ignores the recycled view.
                view = vi.inflate(R.layout.raffle_group_date, null);
                view.setClickable(false);
                view.setFocusable(false);

                final RaffleGroupInfo rgi = raffleGroups.get(i);
                TextView tv = view.findViewById(R.id.textView33);
                tv.setText(rgi.Name);
                TextView tvDates = view.findViewById(R.id.textView34);

                view.setSelected(false);
                String datesText = "";
                // Lists each selected raffle of this group as a date - name line, using the same
                // empty-name rule as findOrCreateInListByName so names match; each match marks the
                // row selected after 100 ms.
                for (RaffleInfo item : selectedRaffles) {
                    if ((item.GroupName.length() == 0 ? context.getString(R.string.outras) : item.GroupName).equals(rgi.Name)) {
                        datesText += Globals.dateToString(item.Date) + " - " + item.Name + "<br/>";
                        View finalView = view;
                        new Handler().postDelayed(() -> finalView.setSelected(true), 100);
                    }
                }
                tvDates.setText(Html.fromHtml(datesText));

                return view;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {

            @Override
            public int getCount() {
                // Only the group's first date entry is listed, as in the detail text on the
                // results screen.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int i) {
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
            }

            @Override
            public long getItemId(int i) {
                // The raffle Id serves as the row id.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i).Id;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                final RaffleInfo ri = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);

                MyToggleButton newBt = new MyToggleButton(getContext(), ri);
                view = newBt;
                view.setClickable(false);
                view.setFocusable(false);

                // The checked state is set at once and again after the current message, both times
                // from selectedRaffles, so the new button shows the stored selection.
                new Handler().post(() -> newBt.setChecked(isRaffleSelected(ri)));
                newBt.setChecked(isRaffleSelected(ri));
                return view;
            }
        }
    }
}
