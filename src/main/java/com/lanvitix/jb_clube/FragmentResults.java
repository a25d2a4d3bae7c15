/*
 * Shows results for a chosen date as one expandable button per raffle group, and lets the user
 * pick raffles to print. Picking a date calls update, which fetches results through
 * TransactionHelper.getResultsAll and passes the JB raffles to updateDisplay. updateDisplay
 * regroups them into raffleGroups with buildList and adds the buttons. The print button opens
 * RafflesDialog over raffleGroups. On OK the chosen raffles are regrouped into toPrint and sent to
 * PrinterAgent.printResultsJB with the chosen date. Printing is hidden without a printer and
 * disabled until results load.
 */
package com.lanvitix.jb_clube;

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

import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton2;
import com.lanvitix.jb_clube.classes.RaffleGroupInfo;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    private TextView tv;
    private Button btDate;
    private LinearLayout llViewRoot;
    /**
     * Rebuilt on every load. The print dialog receives this same list object, not a snapshot.
     */
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    private ResultsInfo Results;
    private Button btPrint;
    /**
     * Reused for each print: buildList clears it before filling it with the dialog's selection.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();

    /**
     * Null until the user picks a date. Both the fetch and the printout use it.
     */
    private Calendar Date;
    private FragmentResults4Interface listener;
    // define the interface
    public interface FragmentResults4Interface {
        void onClose();
    }
    // provide setter for the listener
    public void setListener(FragmentResults4Interface listener) {
        this.listener = listener;
    }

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

        btDate.setOnClickListener(view -> new MyDatePickerDialog(
                getContext(),
                MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY,
                myDatePickerDialog -> {
                    // Only a non-null pick replaces the date and triggers a reload.
                    if (myDatePickerDialog != null) {
                        Date = myDatePickerDialog;
                        update();
                    }
                }).show()
        );

        mView.findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onClose();
        });

        btPrint = mView.findViewById(R.id.button2);
        // Stays disabled until updateDisplay finds results.
        btPrint.setEnabled(false);

        if (!PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.GONE);
        } else {
            btPrint.setVisibility(View.VISIBLE);
        }

        btPrint.setOnClickListener(view -> {
            RafflesDialog dialog = new RafflesDialog(getContext());
            dialog.setGroups(raffleGroups);
            dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                @Override
                public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selRaffles) {
                    dialog.dismiss();
                    showWaitDialog(2000);
                    // Regroups the selection by group name, so the printer receives it in the same
                    // grouped shape as the on-screen list.
                    buildList(toPrint, selRaffles);
                    PrinterAgent.printResultsJB(getActivity(), toPrint, Date);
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
     * Example: raffles A and C in group "X" and B with an empty group name become groups "X" with
     * A and C, and the R.string.outras label with B. If the fragment is detached, the lookup
     * returns null and the list stays partly built.
     */
    private void buildList(ArrayList<RaffleGroupInfo> inputList, ArrayList<RaffleInfo> raffles) {
        inputList.clear();
        for (RaffleInfo raffle : raffles) {
            RaffleGroupInfo g = findOrCreateInListByName(inputList, raffle.GroupName);
            if (g == null) return;
            g.addRaffle(raffle);
        }
    }

    /**
     * Does a linear search by exact name and appends a new group when none matches. An empty name
     * is first replaced by the R.string.outras label.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> in, String name) {
        Context context = getActivity();
        if (context == null) return null;

        if (name.isEmpty())
            name = context.getString(R.string.outras);

        for (RaffleGroupInfo group : in) {
            if (group.Name == null) {
                name = context.getString(R.string.outras);
            }
            if (group.Name.equals(name))
                return group;
        }

        RaffleGroupInfo g = new RaffleGroupInfo(name);
        in.add(g);
        return g;
    }

    private void update() {
        // Clears the earlier group buttons and re-adds tv as the status line. Both buttons stay
        // disabled until the callback.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        btPrint.setEnabled(false);
        btDate.setEnabled(false);

        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));

        showWaitDialog(0);


        new TransactionHelper().getResultsAll(getContext(), Date, 1, result -> {
            hideWaitDialog();

            // On success Data is a ResultsInfo, stamped with the chosen date. On failure Data is
            // the message text shown in tv, the date button is re-enabled and printing stays off.
            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                Results.Date = Date;
            } else {
                tv.setText((String) result.Data);
                btDate.setEnabled(true);
                return;
            }

            updateDisplay(Results.JB);
        });
    }

    private void updateDisplay(ArrayList<RaffleInfo> raffleList) {
        buildList(raffleGroups, raffleList);

        tv.setGravity(Gravity.START);

        btDate.setEnabled(true);
        // Provisional: the loop below replaces it with whether the results have any entries.
        btPrint.setEnabled(Results != null);

        // tag holds {group, results text view}; toggles the group's results
        View.OnClickListener showMoreClick
                = view -> {
            Button b = (Button) view;
            TextView raffles = (TextView) ((Object[]) view.getTag())[1];

            // The "+" prefix marks a collapsed group. Expanding switches it to "-", and collapsing
            // back to "+".
            if (b.getText().toString().startsWith("+")) {
                RaffleGroupInfo gi = (RaffleGroupInfo) ((Object[]) view.getTag())[0];
                b.setText("- " + gi.Name);
                // First expansion builds the results text and inserts it right after its button,
                // then stores it in the tag. Later toggles only change its visibility.
                if (raffles == null) {
                    raffles = new TextView(getContext());
                    raffles.setTextSize(18);

                    Calendar inst = Calendar.getInstance();
                    // Only the group's first date entry is formatted. Its key is taken as a
                    // millisecond time for the date passed to getFormattedJB.
                    long position0 = gi.RaffleDates.keyAt(0);
                    inst.setTimeInMillis(position0);
                    String r = ResultsInfo.getFormattedJB(
                            gi.RaffleDates.get(position0),
                            inst
                    );
                    raffles.setText(r);
                    view.setTag(new Object[]{gi, raffles});

                    llViewRoot.addView(raffles, llViewRoot.indexOfChild(b) + 1);
                } else {
                    raffles.setVisibility(View.VISIBLE);
                }
            } else {
                b.setText("+ " + ((RaffleGroupInfo) ((Object[]) view.getTag())[0]).Name);
                raffles.setVisibility(View.GONE);
            }
        };

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            Object[] tag;
            for (RaffleGroupInfo rgi : raffleGroups) {
                Button button = new Button(getContext());
                button.setText("+ " + rgi.Name);

                tag = new Object[2];
                tag[0] = rgi;
                tag[1] = null;
                button.setTag(tag);
                button.setOnClickListener(showMoreClick);
                llViewRoot.addView(button);
            }

            btPrint.setEnabled(Results.hasAny());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A two-step picker over the shared groups: step 0 lists groups, and tapping one shows its
     * raffles as step 1, where taps toggle selection. The back button returns to step 0.
     * selectedRaffles persists across both steps and is what OK reports.
     */
    static class RafflesDialog extends Dialog {
        RafflesDialogInterface listener;
        private final Context context;
        private ListView lv;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;
        private int step = 0;

        public RafflesDialog(Context context) {
            super(context);

            this.context = context;

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window feature request comes before setContentView because Android does not
            // accept it after content is set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.imageButton2)).setOnClickListener(view -> {
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> raffleGroups) {
            this.raffleGroups = raffleGroups;
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            super.onStart();

            // Each start hides the layout, clears the instant placeholder, rewires OK and Cancel
            // to the listener and shows the group list.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();

            findViewById(R.id.button26).setOnClickListener(view -> {
                if (listener != null)
                    listener.onOk(RafflesDialog.this, selectedRaffles);
            });

            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null)
                    listener.onCancel(RafflesDialog.this);
            });

            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private final AdapterView.OnItemClickListener onItemClickListener
                = (parent, view, position, id) -> {
            // The step decides how a row tap is read. In step 0 the position indexes raffleGroups.
            // In step 1 the row view is the raffle's toggle button.
            switch (step) {
                case 0:
                    selectedRaffleGroupInfo
                            = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;

                case 1:
                    MyRaffleToggleButton2 rtb
                            = (MyRaffleToggleButton2) view;
                    RaffleInfo raffle = rtb.getRaffle();
                    boolean selected = isRaffleSelected(raffle);
                    // Selection is tested by Id. Adding or removing flips the toggle's checked
                    // state, and the list is then redrawn.
                    if (!selected) {
                        selectedRaffles.add(raffle);
                    } else {
                        selectedRaffles.remove(raffle);
                    }
                    rtb.setChecked(!selected);

                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    break;
            }
        };

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        /**
         * Matches on Id, so a different object with the same Id counts as already selected.
         */
        private boolean isRaffleSelected(RaffleInfo raffle) {
            for (RaffleInfo r : selectedRaffles) {
                if (r.Id == raffle.Id)
                    return true;
            }
            return false;
        }

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selRaffles);

            void onCancel(RafflesDialog dialog);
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

            /**
             * Each row is inflated afresh. It lists the selected non-instant raffles of its group
             * as HTML lines "date - name", and marks itself selected 100 ms later if there are
             * any.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (context == null) return convertView;

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.raffle_group_date, null);
                row.setClickable(false);
                row.setFocusable(false);

                RaffleGroupInfo selectedGroupInfo = raffleGroups.get(position);
                TextView tv = row.findViewById(R.id.textView33);
                tv.setText(selectedGroupInfo.Name);

                row.setSelected(false);

                String selections = "";

                for (RaffleInfo raffle : selectedRaffles) {
                    if (raffle.IsInstant) continue;
                    // Maps an empty group name to the R.string.outras label the same way
                    // findOrCreateInListByName does, so these raffles match the group it created.
                    if ((raffle.GroupName.isEmpty() ? context.getString(R.string.outras) : raffle.GroupName).equals(selectedGroupInfo.Name)) {
                        selections = selections
                                + Globals.dateToString(raffle.Date)
                                + " - " + raffle.Name + "<br/>";
                        new Handler().postDelayed(() -> row.setSelected(true), 100);
                    }
                }

                tv = row.findViewById(R.id.textView34);
                tv.setText(Html.fromHtml(selections));

                return row;
            }
        }

        // Adapter
        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                // Only the raffles under the group's first date entry are offered.
                return selectedRaffleGroupInfo.RaffleDates.valueAt(0).size();
            }

            @Override
            public Object getItem(int position) {
                return selectedRaffleGroupInfo.
                        RaffleDates.valueAt(0).get(position);
            }

            @Override
            public long getItemId(int position) {
                return selectedRaffleGroupInfo.
                        RaffleDates.valueAt(0).get(position).Id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final RaffleInfo raffle = selectedRaffleGroupInfo
                        .RaffleDates.valueAt(0).get(position);

                final View toggle = new MyRaffleToggleButton2(getContext(), raffle);
                toggle.setClickable(false);
                toggle.setFocusable(false);

                // The checked state is set from the current selection now, and again in a post
                // that runs after the view is returned.
                new Handler().post(() -> ((MyRaffleToggleButton2) toggle)
                        .setChecked(isRaffleSelected(raffle)));

                ((MyRaffleToggleButton2) toggle)
                        .setChecked(isRaffleSelected(raffle));

                return toggle;
            }
        }
    }
}
