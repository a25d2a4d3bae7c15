/*
 * Shows the status of one Futebol Fácil betslip: a header, a list of its parts with one extra row
 * for its first raffle, and a row of toggle buttons that switch between the root betslip and its
 * children. setBetslip stores the root and, once the view exists, rebuilds the adapter and
 * buttons. selectDisplayBetslip sets currentDisplay, which the list, status text, prize and the
 * pay and print actions all read. Paying asks for confirmation, calls TransactionHelper, and on an
 * OK reply reloads the ticket through refresh, which prints a receipt and restores the previous
 * selection.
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

import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentTicketStatusFutebolFacil extends MyFragment {
    /**
     * Root betslip as last passed to setBetslip; its Children are what the toggle buttons select
     * between.
     */
    private Betslip betslip;
    /**
     * The betslip shown now, either the root or one of its Children; the adapter, status, prize
     * and the pay and print actions all read it.
     */
    private Betslip currentDisplay;
    private ListView lvBets;
    private LinearLayout lvRafflesContent;
    private BetsAdapter adapter;
    private TextView tvBet;
    private TextView tvStatus;
    private TextView tvTitle;
    private TextView tvDate;
    private Button btPay;
    private Button btPrint;
    private FragmentTicketStatusInterface listener;
    /**
     * Buttons in display order: position 0 is the root betslip and position i is Children.get(i -
     * 1), the same mapping selectDisplayBetslip uses.
     */
    private final ArrayList<MyRaffleToggleButton> raffleToggleButtons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the view is created again, so only
        // lookups and listeners are redone.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_ticket_status, container, false);
        }
        lvBets = mView.findViewById(R.id.listView);
        lvRafflesContent = mView.findViewById(R.id.hScrollViewContent);
        tvBet = mView.findViewById(R.id.textView6);
        tvStatus = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView14);
        tvDate = mView.findViewById(R.id.textView15);
        btPay = mView.findViewById(R.id.button10);
        btPrint = mView.findViewById(R.id.button30);
        mView.findViewById(R.id.button11).setOnClickListener(view -> {
            // The listener is read at click time, so one set after the view was built still
            // receives onClose.
            FragmentTicketStatusInterface listener = FragmentTicketStatusFutebolFacil.this.listener;
            if (listener != null) {
                listener.onClose();
            }
        });
        btPay.setOnClickListener((view) -> { AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Confirmar");
            alertDialog.setMessage("Confirma baixa do bilhete?");
            // Only the positive button pays, and it pays whichever betslip is displayed at the
            // moment of confirmation.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which) -> payTicket(currentDisplay));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
            alertDialog.show(); });

        btPrint.setOnClickListener((view) -> {
            // The print button stays disabled for 5000 ms after each press, so a second tap in
            // that window sends no second print.
            btPrint.setEnabled(false);
            PrinterAgent.printDocument(getActivity(),
                    PrinterAgent.printFFTicketStatus(getActivity(), currentDisplay));
            new Handler().postDelayed(() -> btPrint.setEnabled(true), 5000);
        });
        // setBetslip only fills views once mView and a context exist, so a betslip set before this
        // point is applied here.
        setBetslip(betslip);
        return mView;
    }

    private void payTicket(final Betslip betslip) {
        // The wait dialog shown here is hidden in the callback before the result is checked.
        showWaitDialog(0);
        new TransactionHelper().setFfTicketPaid(getContext(), betslip.Id, result -> {
            hideWaitDialog();
            if (result.Success) {
                // A failed call and a reply not starting with OK both end with the same error
                // message and no reload.
                if (((String)result.Data).startsWith("OK")) {
                    refresh();
                    Globals.showMessage(getContext(), "Pagamento confirmado");
                }
                else Globals.showMessage(getContext(), "Houve um erro");
            }
            else Globals.showMessage(getContext(), "Houve um erro");
        });
    }

    private void refresh() {
        // Saves the shown position as a button index: with Children [A, B] and B displayed,
        // indexOf gives 1, so index is 2; with the root displayed, indexOf gives -1, so index is
        // 0.
        final int index = betslip.Children == null ? 0 : betslip.Children.indexOf(currentDisplay) + 1;
        new TransactionHelper().getTicket(getActivity(), String.valueOf(betslip.Id), betslip.Code, result -> {
            hideWaitDialog();
            if (result.Success) {
                Betslip root = (Betslip)result.Data;
                // The saved child is reused only if the reloaded ticket still has that many
                // children; otherwise the root is shown.
                currentDisplay = index > 0 && root.Children != null && index <= root.Children.size()
                        ? root.Children.get(index - 1) : root;
                // The payment receipt is printed from the freshly loaded betslip before the views
                // are rebuilt.
                PrinterAgent.printFfPayTicketReceipt(getActivity(),null, currentDisplay);
                setBetslip(root);
                // setBetslip resets the selection to the root, so clicking the button at the saved
                // position selects again the child that was shown before paying.
                if (index < raffleToggleButtons.size()) raffleClicked.onClick(raffleToggleButtons.get(index));
            }
        });
    }

    public void setBetslip(Betslip betslip) {
        this.betslip = betslip;
        // Before the view exists only the field is stored; onCreateView calls this again to fill
        // the views.
        if (mView != null && getContext() != null) {
            selectDisplayBetslip(0);
            adapter = new BetsAdapter();
            lvBets.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            tvBet.setText(Globals.floatToCurrencyString(this.betslip.getPrize()));
            tvTitle.setText("FUTEBOL FÁCIL #" + this.betslip.Id);
            tvDate.setText(Globals.dateTimeToString(Globals.utcToLocal(this.betslip.mDate)));
            tvStatus.setText(currentDisplay.getStatusString());
            lvRafflesContent.removeAllViews();
            raffleToggleButtons.clear();
            // Buttons appear only when there are children: one for the root followed by one per
            // child in Children order.
            if (this.betslip.Children != null && this.betslip.Children.size() > 0) {
                MyRaffleToggleButton button = new MyRaffleToggleButton(getContext(), this.betslip);
                lvRafflesContent.addView(button);
                button.setOnClickListener(raffleClicked);
                raffleToggleButtons.add(button);
                for (Betslip child : this.betslip.Children) {
                    button = new MyRaffleToggleButton(getContext(), child);
                    button.setOnClickListener(raffleClicked);
                    lvRafflesContent.addView(button);
                    raffleToggleButtons.add(button);
                }
            }
            // Checks the root button; with no children the list is empty, and the failing get is
            // ignored.
            try { raffleToggleButtons.get(0).setChecked(true); }
            catch (Exception ignored) { }
        }
    }

    /**
     * Checks the clicked button, unchecks every other one and displays the betslip at the clicked
     * button's position.
     */
    private final View.OnClickListener raffleClicked = (view) -> {
        for (int i = 0; i < raffleToggleButtons.size(); i++) {
            ((MyRaffleToggleButton) view).setChecked(true);
            if (raffleToggleButtons.get(i) == view) {
                selectDisplayBetslip(i);
                continue;
            }
            raffleToggleButtons.get(i).setChecked(false);
        }
    };

    /**
     * Index 0 selects the root and any other index i selects Children.get(i - 1); for example
     * index 2 shows the second child.
     */
    private void selectDisplayBetslip(int index) {
        if (index == 0) currentDisplay = betslip;
        else currentDisplay = betslip.Children.get(index - 1);
        if (adapter != null) adapter.notifyDataSetChanged();
        tvStatus.setText(currentDisplay.getStatusString());
        // Paying is enabled only for a displayed betslip whose status is WIN and that is not
        // expired.
        btPay.setEnabled(currentDisplay.Status == Betslip.TicketStatus.WIN & !currentDisplay.Expired);
        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.getPrize()));
    }

    public void setListener(FragmentTicketStatusInterface listener) {
        this.listener = listener;
    }

    /**
     * Lists the parts of currentDisplay plus one last row for its first raffle, so it must be
     * notified whenever currentDisplay changes.
     */
    class BetsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per part plus the raffle row: with 3 parts there are 4 rows and row 3 is the
            // raffle.
            return currentDisplay.Parts.size() + 1;
        }

        @Override
        public Object getItem(int index) {
            if (index < currentDisplay.Parts.size()) return currentDisplay.Parts.get(index);
            return currentDisplay.Raffles.get(0);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // Rows are recycled with their earlier visibility and colour, so the extra controls
            // are hidden and the background reset to white on every call.
            if (view == null) view = View.inflate(getContext(), R.layout.ticket_part, null);
            TextView textView = view.findViewById(R.id.textView5);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton).setVisibility(View.GONE);
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            ((LinearLayout)view.findViewById(R.id.frameLayout1)).setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);
            if (getItem(index) instanceof TicketPartInfo) {
                TicketPartInfo partInfo = (TicketPartInfo)getItem(index);
                textView.setText(Html.fromHtml(partInfo.toString(true)));
                TicketPartInfo.TicketPartStatus status = partInfo.Status;
                // A lost part is shown as won when any of its vales won
                if (partInfo.Status == TicketPartInfo.TicketPartStatus.LOST) {
                    for (TicketPartInfo vale : partInfo.Vales) {
                        if (vale.Status == TicketPartInfo.TicketPartStatus.WON) {
                            status = TicketPartInfo.TicketPartStatus.WON;
                            break;
                        }
                    }
                }
                switch (status) {
                    case WON:
                        view.setBackgroundColor(Color.GREEN);
                        break;
                    case LOST:
                        view.setBackgroundColor(Color.RED);
                        break;
                    case PAID:
                        view.setBackgroundColor(Color.BLUE);
                        break;
                    default:
                        view.setBackgroundColor(Color.WHITE);
                        break;
                }
            }
            else {
                // Only the last row reaches here; it shows the raffle date as day/month/year
                // followed by its name.
                RaffleInfo rifaHour = (RaffleInfo)getItem(index);
                textView.setText(Html.fromHtml(Globals.dateToString(rifaHour.Date, "dd/MM/yyyy") + " " + rifaHour.Name));
            }
            return view;
        }
    }

    /**
     * Implemented by the host to close this screen when the close button is pressed.
     */
    public interface FragmentTicketStatusInterface {
        void onClose();
    }

}
