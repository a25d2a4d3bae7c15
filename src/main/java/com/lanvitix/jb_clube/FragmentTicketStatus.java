/*
 * Shows one betslip with its bets and status, and lets the operator mark a winning ticket as paid
 * and print its status. A betslip can have child betslips. A row of toggle buttons, the parent
 * first and then each child, chooses which one is held in currentDisplay. The bet list, status,
 * prize and pay button all read from currentDisplay. Paying calls TransactionHelper.setTicketPaid,
 * and then refresh reloads the shown ticket, prints a receipt and puts the reloaded copy back in
 * its place. setBetslip can be called before the view exists, and onCreateView applies the stored
 * betslip again.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentTicketStatus extends MyFragment {
    private ListView lvBets;
    private TextView tvBet;
    private TextView tvStatus;
    private Button btPay;
    private Button btPrint;
    /**
     * The root betslip given to setBetslip; currentDisplay is whichever betslip inside it is
     * currently selected.
     */
    private Betslip betslip;
    private LinearLayout lvRafflesContent;
    private TextView tvTitle;
    private TextView tvDate;
    /**
     * Button i in this list matches selectDisplayBetslip(i): 0 is the parent, and i ≥ 1 is
     * Children[i-1].
     */
    private final ArrayList<MyRaffleToggleButton> raffleToggleButtons = new ArrayList<>();

    private BetsAdapter adapter;
    private FragmentTicketStatusInterface listener;
    private Betslip currentDisplay;

    public FragmentTicketStatus() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(com.lanvitix.jb_clube.R.layout.fragment_ticket_status, container, false);
        }

        lvBets = (ListView) mView.findViewById(com.lanvitix.jb_clube.R.id.listView);
        lvRafflesContent = (LinearLayout) mView.findViewById(com.lanvitix.jb_clube.R.id.hScrollViewContent);
        tvBet = (TextView) mView.findViewById(com.lanvitix.jb_clube.R.id.textView6);
        tvStatus = (TextView) mView.findViewById(com.lanvitix.jb_clube.R.id.textView4);
        tvTitle = (TextView) mView.findViewById(com.lanvitix.jb_clube.R.id.textView14);
        tvDate = (TextView) mView.findViewById(com.lanvitix.jb_clube.R.id.textView15);
        btPay = (Button) mView.findViewById(com.lanvitix.jb_clube.R.id.button10);
        btPrint = (Button) mView.findViewById(com.lanvitix.jb_clube.R.id.button30);

        mView.findViewById(com.lanvitix.jb_clube.R.id.button11).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });

        // Asks for confirmation, then pays currentDisplay, which can be a child rather than the
        // root.
        btPay.setOnClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Confirmar");
            alertDialog.setMessage("Confirma baixa do bilhete?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(com.lanvitix.jb_clube.R.string.sim), (dialog, which) -> payTicket(currentDisplay));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(com.lanvitix.jb_clube.R.string.n_o), (DialogInterface.OnClickListener) null);
            alertDialog.show();
        });

        btPrint.setOnClickListener(v -> {
            // The button stays disabled for 5000 ms (1000 * 5), so repeated taps can't queue more
            // print jobs.
            btPrint.setEnabled(false);
            PrinterAgent.printDocument(getActivity(), PrinterAgent.printTicketStatus(getActivity(), currentDisplay));
            new Handler().postDelayed(() -> btPrint.setEnabled(true), 1000 * 5);
        });

        // Applies a betslip that was set before the view existed.
        setBetslip(betslip);

        return mView;
    }

    private void payTicket(Betslip betslip) {
        showWaitDialog(0);
        // Success needs both a successful result and a Data string that starts with "OK". Anything
        // else shows the generic error and leaves the display as it was.
        new TransactionHelper().setTicketPaid(getContext(), betslip.Id, result -> {
            hideWaitDialog();
            if (result.Success) {
                String x = (String)result.Data;
                if (x.startsWith("OK")) {
                    refresh();
                    Globals.showMessage(getContext(), "Pagamento confirmado");
                } else {
                    Globals.showMessage(getContext(), "Houve um erro");
                }
            } else {
                Globals.showMessage(getContext(), "Houve um erro");
            }
        });
    }

    private void refresh() {
        // The shown betslip is captured now because the callback reassigns currentDisplay, and the
        // old object is still needed to find its position in Children.
        final Betslip shown = currentDisplay;
        new TransactionHelper().getTicket(getActivity(), String.valueOf(currentDisplay.Id), currentDisplay.Code, result -> {
            hideWaitDialog();
            if (result.Success) {
                currentDisplay = (Betslip)result.Data;
                PrinterAgent.printPayTicketReceipt(getActivity(), null, currentDisplay);
                // Example: the parent has children [A, B] and B was paid. indexOf gives 1, so B is
                // replaced at index 1 and setBetslip resets the selection to the parent. Then
                // button 2 (button 0 is the parent) is clicked so that the reloaded B is shown
                // again. If the parent itself was shown, indexOf gives -1 and the reloaded parent
                // becomes the whole betslip.
                int index = (betslip != null && betslip.Children != null) ? betslip.Children.indexOf(shown) : -1;
                if (index >= 0) {
                    betslip.Children.set(index, currentDisplay);
                    setBetslip(betslip);
                    if (index + 1 < raffleToggleButtons.size()) {
                        raffleClicked.onClick(raffleToggleButtons.get(index + 1));
                    }
                } else {
                    setBetslip(currentDisplay);
                }
            }
        });
    }


    public void setBetslip(Betslip betslip) {
        this.betslip = betslip;
        // Until both the view and a context exist, the betslip is only stored.
        if (mView == null || getContext()==null) {
            return;
        }

        // Resets the selection to the root. This must happen before the adapter is created,
        // because every adapter row reads currentDisplay.
        selectDisplayBetslip(0);
        adapter = new BetsAdapter();
        lvBets.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(this.betslip.getPrize()));
        // The title always uses the root's Id, even when a child is selected later.
        tvTitle.setText("JB #" + this.betslip.Id);
        tvDate.setText(Globals.dateTimeToString(Globals.utcToLocal(this.betslip.mDate)));
        tvStatus.setText(currentDisplay.getStatusString());

        lvRafflesContent.removeAllViews();
        raffleToggleButtons.clear();

        // Toggle buttons are built only when there are children; a betslip without children shows
        // no button row.
        if (this.betslip.Children != null && this.betslip.Children.size() > 0) {
            MyRaffleToggleButton parentButton = new MyRaffleToggleButton(getContext(), this.betslip);
            lvRafflesContent.addView(parentButton);
            parentButton.setOnClickListener(raffleClicked);
            raffleToggleButtons.add(parentButton);

            for (Betslip b : this.betslip.Children) {
                MyRaffleToggleButton childButton = new MyRaffleToggleButton(getContext(), b);
                childButton.setOnClickListener(raffleClicked);
                lvRafflesContent.addView(childButton);
                raffleToggleButtons.add(childButton);
            }
        }

        // With no children the list is empty and get(0) throws. The exception is ignored, and the
        // root stays displayed.
        try {
            raffleToggleButtons.get(0).setChecked(true);
        } catch (Exception ignored) {
        }

    }

    private void selectDisplayBetslip(int index) {
        if (index == 0) {
            currentDisplay = betslip;
        } else {
            // Index i ≥ 1 maps to Children[i-1], because slot 0 is taken by the parent.
            currentDisplay = betslip.Children.get(index - 1);
        }

        if (null != adapter) adapter.notifyDataSetChanged();

        tvStatus.setText(currentDisplay.getStatusString());
        // Pay is enabled only for a winning ticket that has not expired.
        btPay.setEnabled(currentDisplay.Status == Betslip.TicketStatus.WIN & !currentDisplay.Expired);
        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.getPrize()));
    }

    public void setListener(FragmentTicketStatusInterface listener) {
        this.listener = listener;
    }

    class BetsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is one row for each part plus a final row for the first raffle. For example, 3
            // parts give 4 rows, and position 3 shows Raffles.get(0).
            return currentDisplay.Parts.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position < currentDisplay.Parts.size()) {
                return currentDisplay.Parts.get(position);
            } else {
                return currentDisplay.Raffles.get(0);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the edit controls are hidden and the background is reset to
            // white for every row. This keeps a reused view from showing a previous row's color.
            if (convertView == null)
                convertView = View.inflate(getContext(), com.lanvitix.jb_clube.R.layout.ticket_part, null);

            TextView tv = (TextView) convertView.findViewById(com.lanvitix.jb_clube.R.id.textView5);
            View btRemove = convertView.findViewById(com.lanvitix.jb_clube.R.id.imageButton1);
            View btEdit = convertView.findViewById(com.lanvitix.jb_clube.R.id.imageButton);
            View btVale = convertView.findViewById(com.lanvitix.jb_clube.R.id.btVale);
            LinearLayout ll = (LinearLayout) convertView.findViewById(com.lanvitix.jb_clube.R.id.frameLayout1);

            btRemove.setVisibility(View.GONE);
            btEdit.setVisibility(View.GONE);
            btVale.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);

            convertView.setBackgroundColor(Color.WHITE);
            Object obj = getItem(position);
            if (obj instanceof TicketPartInfo) {
                TicketPartInfo tpi = (TicketPartInfo) getItem(position);
                tv.setText(Html.fromHtml(tpi.toString(true)));

                // a lost part counts as won when one of its vales won
                TicketPartInfo.TicketPartStatus s = tpi.Status;
                if (tpi.Status == TicketPartInfo.TicketPartStatus.LOST) {
                    for (TicketPartInfo tpi2 : tpi.Vales) {
                        if (tpi2.Status == TicketPartInfo.TicketPartStatus.WON) {
                            s = TicketPartInfo.TicketPartStatus.WON;
                            break;
                        }
                    }
                }

                // Any status other than these three leaves the row white.
                switch (s) {
                    case LOST:
                        convertView.setBackgroundColor(Color.RED);
                        break;
                    case WON:
                        convertView.setBackgroundColor(Color.GREEN);
                        break;
                    case PAID:
                        convertView.setBackgroundColor(Color.BLUE);
                        break;
                }
            } else {
                // The final row shows the date and name of the betslip's first raffle.
                RaffleInfo ri = (RaffleInfo) obj;
                tv.setText(Html.fromHtml(Globals.dateToString(ri.Date, "dd/MM/yyyy") + " " + ri.Name));
            }

            return convertView;
        }
    }

    /**
     * Checks the tapped button, selects the betslip at its index and unchecks every other button,
     * so just one toggle stays on. The selection index follows each button's position in
     * raffleToggleButtons.
     */
    private final View.OnClickListener raffleClicked = v -> {
        for (int i = 0; i < raffleToggleButtons.size(); i++) {
            ((MyRaffleToggleButton) v).setChecked(true);
            if (raffleToggleButtons.get(i) == v) {
                selectDisplayBetslip(i);
            } else {
                raffleToggleButtons.get(i).setChecked(false);
            }
        }
    };


    public interface FragmentTicketStatusInterface {
        void onClose();
    }
}
