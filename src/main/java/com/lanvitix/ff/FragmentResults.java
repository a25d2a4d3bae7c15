/*
 * Lets the user pick a date, fetch that day's results and browse the FF raffles as collapsible
 * groups, then choose raffles to print. Choosing a date runs update(), which requests results
 * through TransactionHelper and hands Results.FF to updateDisplay. updateDisplay groups the
 * raffles by GroupName into raffleGroups through buildList and adds one toggle button per group.
 * The print button opens RafflesDialog over the same raffleGroups: the user picks a group, then
 * raffles inside it, and the chosen raffles are regrouped into toPrint and sent to the printer
 * with the selected date.
 */
package com.lanvitix.ff;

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

import com.lanvitix.ff.classes.MyRaffleToggleButton2;
import com.lanvitix.ff.classes.RaffleGroupInfo;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyDatePickerDialog;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentResults extends MyFragment {
    private TextView tv;
    private Button btDate;
    private Button btPrint;
    /**
     * Date picked in the date dialog; null until the user chooses one.
     */
    private Calendar Date;
    /**
     * Last successfully loaded results; a failed request does not clear it.
     */
    private ResultsInfo Results;
    private final ArrayList<RaffleGroupInfo> raffleGroups = new ArrayList<>();
    /**
     * Rebuilt from the dialog's selection on every print, then handed to the printer.
     */
    private final ArrayList<RaffleGroupInfo> toPrint = new ArrayList<>();
    private LinearLayout llViewRoot;

    private FragmentResults4Interface listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the fragment's view is created again.
        boolean created = mView == null;
        if(created) mView = inflater.inflate(R.layout.fragment_results, container, false);
        llViewRoot = mView.findViewById(R.id.llViewRoot);
        mView.findViewById(R.id.button19).setVisibility(View.GONE);
        mView.findViewById(R.id.textView15).setVisibility(View.GONE);
        mView.findViewById(R.id.textView16).setVisibility(View.GONE);

        tv = mView.findViewById(R.id.textView);

        btDate = mView.findViewById(R.id.button14);
        // A cancelled picker yields null, which leaves the current date and display untouched.
        btDate.setOnClickListener(v -> new MyDatePickerDialog(getContext(), MyDatePickerDialog.DATE_PICKER_TYPE.DATE_ONLY, date -> {
            if(date != null){
                Date = date;
                update();
            }
        }).show());

        mView.findViewById(R.id.button1).setOnClickListener(view -> {
            if(listener != null) listener.onClose();
        });
        btPrint = mView.findViewById(R.id.button2);
        // Stays disabled until results are loaded; updateDisplay decides when to enable it.
        if (created) btPrint.setEnabled(false);
        if (PrinterAgent.PrinterAvailable) {
            btPrint.setVisibility(View.VISIBLE);
        } else {
            btPrint.setVisibility(View.GONE);
        }
        btPrint.setOnClickListener(view -> {
            final RafflesDialog dialog = new RafflesDialog(getContext());
            dialog.setGroups(raffleGroups);
            dialog.setListener(new RafflesDialog.RafflesDialogInterface() {
                @Override
                public void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> raffles) {
                    dialog.dismiss();
                    showWaitDialog(2000);

                    // toPrint is cleared and refilled here, so earlier print selections never
                    // carry over.
                    buildList(toPrint, raffles);
                    PrinterAgent.printResultsFF(getActivity(), toPrint, Date);
                }

                @Override
                public void onCancel(RafflesDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        });
        mView.findViewById(R.id.button1).setVisibility(View.GONE);
        if (created) {
            btDate.setText(R.string.data);
            tv.setText(R.string.selecione_a_data);
            tv.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    /**
     * Two-step chooser over one ListView: step 0 lists groups and step 1 lists the raffles of the
     * chosen group. The ListView swaps adapters, and step records which one is showing so item
     * clicks and the back button know how to act. Selected raffles accumulate across groups in
     * selectedRaffles until OK or Cancel is pressed.
     */
    static class RafflesDialog extends Dialog {
        private RaffleGroupInfo selectedRaffleGroupInfo;
        private ArrayList<RaffleInfo> selectedRaffles;
        private ArrayList<RaffleGroupInfo> raffleGroups;
        private final Context context;
        private ListView lv;
        private int step = 0;

        public RafflesDialog(Context ctx) {
            super(ctx);

            context = ctx;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.raffles_dialog4);

            lv = findViewById(R.id.lv);
            lv.setOnItemClickListener(onItemClickListener);

            findViewById(R.id.progressBar3).setVisibility(View.GONE);

            ImageButton btnBack = findViewById(R.id.imageButton2);
            btnBack.setOnClickListener(view -> {
                // Back acts only from the raffle list; on the group list it does nothing.
                if (step == 1) {
                    switchToGroups();
                    step = 0;
                }
            });

            selectedRaffles = new ArrayList<>();
        }

        public void setGroups(ArrayList<RaffleGroupInfo> arr) {
            raffleGroups = arr;
        }

        RafflesDialogInterface listener;

        public interface RafflesDialogInterface {
            void onOk(RafflesDialog dialog, ArrayList<RaffleInfo> selected);

            void onCancel(RafflesDialog dialog);
        }

        public void setListener(RafflesDialogInterface listener) {
            this.listener = listener;
        }

        @Override
        protected void onStart() {
            super.onStart();

            // Runs each time the dialog starts: hides that layout block, clears the instant
            // placeholder, wires OK and Cancel, and shows the group list.
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.llInstantPlaceholder)).removeAllViews();
            findViewById(R.id.button26).setOnClickListener(view -> {
                // The whole selectedRaffles list is passed, so the receiver gets every raffle
                // toggled across all groups.
                if (listener != null) listener.onOk(this, selectedRaffles);
            });
            findViewById(R.id.button25).setOnClickListener(view -> {
                if (listener != null) listener.onCancel(this);
            });
            switchToGroups();
        }

        private void switchToGroups() {
            lv.setAdapter(new RafflesDialogGroups());
        }

        private void switchToRaffles() {
            lv.setAdapter(new RafflesDialogRaffles());
        }

        private final AdapterView.OnItemClickListener onItemClickListener = (parentView, childView, position, id) -> {
            switch (step) {
                case 0: {
                    // position indexes raffleGroups directly, because the groups adapter lists
                    // them in the same order.
                    selectedRaffleGroupInfo = raffleGroups.get(position);
                    switchToRaffles();
                    step = 1;
                    break;
                }
                case 1: {
                    MyRaffleToggleButton2 toggle = (MyRaffleToggleButton2) childView;
                    RaffleInfo raffle = toggle.getRaffle();
                    // Membership is tested by Id; a tap adds an unselected raffle or removes a
                    // selected one, and the row's check state is flipped to match.
                    boolean selected = isRaffleSelected(raffle);
                    if (!selected)
                        selectedRaffles.add(raffle);
                    else
                        selectedRaffles.remove(raffle);

                    toggle.setChecked(!selected);

                    ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                }
            }
        };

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
                if (context == null) return view;

                // A fresh row is inflated on every call; the recycled view is not reused.
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.raffle_group_date, null);
                view.setClickable(false);
                view.setFocusable(false);

                RaffleGroupInfo rgi = raffleGroups.get(i);

                TextView tvName = view.findViewById(R.id.textView33);
                tvName.setText(rgi.Name);

                view.setSelected(false);

                // Collects this group's selected non-instant raffles as HTML lines, e.g. two picks
                // give "date - name<br/>date - name<br/>", shown under the group name.
                String text = "";
                for (RaffleInfo rf : selectedRaffles) {
                    if (rf.IsInstant)
                        continue;
                    String groupName = rf.GroupName.length() == 0 ? context.getString(R.string.outras) : rf.GroupName;
                    if (groupName.equals(rgi.Name)) {
                        text += Globals.dateToString(rf.Date)
                            + " - " + rf.Name
                            + "<br/>";

                        // The row starts unselected and is marked selected 100 ms later when at
                        // least one of its raffles is picked, which highlights groups that already
                        // hold choices.
                        final View vi = view;
                        new Handler().postDelayed(() -> vi.setSelected(true), 100);
                    }
                }

                tvName = view.findViewById(R.id.textView34);
                tvName.setText(Html.fromHtml(text));

                return view;
            }
        }

        class RafflesDialogRaffles extends BaseAdapter {
            @Override
            public int getCount() {
                // Only the first date entry of the group's RaffleDates is listed; raffles under
                // other dates do not appear in this step.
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
                RaffleInfo raffle = selectedRaffleGroupInfo.RaffleDates.valueAt(0).get(i);
                view = new MyRaffleToggleButton2(getContext(), raffle);
                MyRaffleToggleButton2 toggle = (MyRaffleToggleButton2) view;
                view.setClickable(false);
                view.setFocusable(false);
                // The check state is set now and once more after the current message is handled,
                // both times from isRaffleSelected.
                new Handler().post(() -> toggle.setChecked(isRaffleSelected(raffle)));

                toggle.setChecked(isRaffleSelected(raffle));

                return view;
            }
        }

        /**
         * Compares by Id, so a different RaffleInfo object with the same Id counts as selected.
         */
        private boolean isRaffleSelected(RaffleInfo raffle) {
            for (RaffleInfo rf : selectedRaffles) {
                if (rf.Id == raffle.Id) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clears list, then files each raffle under the group named by its GroupName, creating groups
     * in order of first appearance; e.g. raffles A(X), B(Y), C(X) give groups X then Y, with A and
     * C passed to X's addRaffle.
     */
    private void buildList(ArrayList<RaffleGroupInfo> list, ArrayList<RaffleInfo> raffles) {
        list.clear();
        RaffleGroupInfo info;
        for(RaffleInfo raffle : raffles) {
            info = findOrCreateInListByName(list, raffle.GroupName);
            if(info == null) return;
            info.addRaffle(raffle);
        }
    }

    /**
     * Returns null when the fragment has no activity, because the fallback group name comes from a
     * string resource. An empty name maps to the R.string.outras group; otherwise groups are
     * matched by equal Name in list order, and a new one is appended when none matches.
     */
    private RaffleGroupInfo findOrCreateInListByName(ArrayList<RaffleGroupInfo> list, String name) {
        Context ctx = getActivity();
        if(ctx == null) return null;

        if (name.length() == 0) name = ctx.getString(R.string.outras);

        for(RaffleGroupInfo rgi : list) {
            if (rgi.Name == null)
                name = ctx.getString(R.string.outras);
            if (rgi.Name.equals(name))
                return rgi;
        }

        RaffleGroupInfo info = new RaffleGroupInfo(name);
        list.add(info);
        return info;
   }

    private void update() {
        // Buttons and result views from the previous date are removed; tv is added back because it
        // lives inside the same root.
        llViewRoot.removeAllViews();
        llViewRoot.addView(tv);

        btPrint.setEnabled(false);
        // Both buttons stay disabled while the request runs and are re-enabled from the reply
        // callback.
        btDate.setEnabled(false);
        tv.setText(getString(R.string.aguarde_));
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.VISIBLE);
        btDate.setText(Globals.dateToString(Date, "dd/MM/yyyy"));
        // A timeout of 0 keeps the wait dialog up until the callback hides it.
        showWaitDialog(0);

        TransactionHelper th = new TransactionHelper();
        // On success result.Data holds a ResultsInfo; on failure it holds the error message String
        // shown in tv.
        th.getResultsAll(getContext(), Date, 9, result -> {
            hideWaitDialog();

            if (result.Success) {
                Results = (ResultsInfo) result.Data;
                // The fetched results are stamped with the date that was requested.
                Results.Date = Date;
            } else {
                tv.setText((String)result.Data);
            }
            // Request failed: keep the error message and allow another date
            if (!result.Success) {
                btDate.setEnabled(true);
                return;
            }
            updateDisplay(Results.FF);
        });
    }

    private void updateDisplay(ArrayList<RaffleInfo> raffles) {
        buildList(raffleGroups, raffles);
        tv.setGravity(Gravity.START);
        btDate.setEnabled(true);
        
        // Print is first enabled whenever results exist, then set again to Results.hasAny() after
        // the group buttons are built; if building throws, the first value stays.
        boolean btnEnabled = false;
        if (Results == null)
            btnEnabled = false;
        else
            btnEnabled = true;

        btPrint.setEnabled(btnEnabled);

        try {
            tv.setText("");
            tv.setVisibility(View.GONE);

            for (final RaffleGroupInfo info: raffleGroups) {
                Button btn = new Button(getContext());
                btn.setText("+ " + info.Name);
                // The tag holds the group and its result view; the view slot starts null and is
                // filled on the first expand.
                btn.setTag(new Object[] { info, null });
                btn.setOnClickListener((view) -> {
                    Button bt = (Button) view;
                    TextView raffleView = (TextView) ((Object[]) view.getTag())[1];
                    // The "+" or "-" prefix of the label records whether the group is collapsed or
                    // expanded.
                    if (bt.getText().toString().startsWith("+")) {
                        RaffleGroupInfo group = (RaffleGroupInfo) ((Object[])view.getTag())[0];
                        bt.setText("- " + group.Name);
                        // The result view is built once, using the group's first RaffleDates key
                        // as the timestamp for the date, and inserted right below its button;
                        // later taps only show or hide it.
                        if (raffleView == null) {
                            Calendar rd = Calendar.getInstance();
                            long key = group.RaffleDates.keyAt(0);
                            rd.setTimeInMillis(key);
                            raffleView = new TextView(getContext());
                            raffleView.setText(ResultsInfo.getFormattedFF(group.RaffleDates.get(key), rd));
                            view.setTag(new Object[] { info, raffleView });
                            llViewRoot.addView(raffleView, llViewRoot.indexOfChild(bt) + 1);
                        } else
                            raffleView.setVisibility(View.VISIBLE);
                    } else {
                        btn.setText("+ " + info.Name);
                        raffleView.setVisibility(View.GONE);
                    }
                } );
                llViewRoot.addView(btn);
            }

            btPrint.setEnabled(Results.hasAny());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     public void setListener(FragmentResults4Interface listener) {
        this.listener = listener;
    }

    public interface FragmentResults4Interface {
        void onClose();
    }

}
