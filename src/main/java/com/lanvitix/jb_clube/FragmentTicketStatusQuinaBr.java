/*
 * Shows one ticket's status with its hunches, one row for its first raffle when it has any, the
 * return amount, status and date, plus buttons to close, print and mark a winning ticket as paid.
 * A ticket given to setBetslip before the view exists is stored and applied when onCreateView
 * calls setBetslip again. selectDisplayBetslip sets currentDisplay to the stored ticket, and the
 * list adapter, pay dialog and print button read from it. Confirming payment calls the server,
 * writes the returned paid date and PAID status into the ticket, refreshes the views and prints a
 * receipt.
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

import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.MyRaffleToggleButton;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.RaffleInfo;
import com.lanvitix.quinabr.classes.TicketPart;

import java.util.ArrayList;

public class FragmentTicketStatusQuinaBr extends MyFragment {
    private ListView lvBets;
    private TextView tvBet;
    private TextView tvStatus;
    private TextView tvTitle;
    private TextView tvDate;
    private Button btPay;
    private Button btPrint;
    private LinearLayout lvRafflesContent;

    private Betslip betslip;
    /**
     * Shared by the adapter, status views and button handlers; selectDisplayBetslip always makes
     * it the same object as betslip.
     */
    private Betslip currentDisplay;
    private BetsAdapter adapter;
    /**
     * Saved so payTicket refreshes with the last index; which ticket is shown does not depend on
     * it.
     */
    private int currentDisplayIndex=0;
    private FragmentTicketStatusSenaInterface listener;

    /**
     * Emptied on each setBetslip; nothing shown here adds to it.
     */
    private final ArrayList<MyRaffleToggleButton> raffleToggleButtons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mView; later calls reuse it and rebind the widget
        // fields.
        if ( mView == null )
            mView = inflater.inflate(R.layout.fragment_ticket_status, container, false);

        lvBets = (ListView)mView.findViewById(R.id.listView);
        lvRafflesContent = (LinearLayout)mView.findViewById(R.id.hScrollViewContent);
        tvBet = (TextView)mView.findViewById(R.id.textView6);
        tvStatus = (TextView)mView.findViewById(R.id.textView4);
        tvTitle = (TextView)mView.findViewById(R.id.textView14);
        tvDate = (TextView)mView.findViewById(R.id.textView15);
        btPay = (Button)mView.findViewById(R.id.button10);
        btPrint = (Button)mView.findViewById(R.id.button30);

        View button = mView.findViewById(R.id.button11);
        button.setOnClickListener(view -> {
            if ( listener!=null )
                listener.onClose();
        });

        // Payment needs confirmation: only the positive button calls payTicket, and the negative
        // button, with a null listener, just closes the dialog.
        btPay.setOnClickListener(view -> {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Confirmar");
            alertDialog.setMessage("Confirma baixa do bilhete?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                    (dialog, which) -> payTicket(currentDisplay));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o),
                    (DialogInterface.OnClickListener) null);
            alertDialog.show();
        });

        btPrint.setOnClickListener(view -> {
            // Disabled for 5000 ms after a press so repeated taps do not print the status several
            // times.
            btPrint.setEnabled(false);
            PrinterAgent.printDocument(getActivity(), PrinterAgent.printQuinaBrTicketStatus(getActivity(), currentDisplay));
            new Handler().postDelayed(() -> btPrint.setEnabled(true),5000);
        });

        // Fills the views with a ticket that was set before the view existed, when setBetslip
        // returned early.
        setBetslip(betslip);
        return mView;
    }

    /**
     * Asks the server to mark the ticket paid. The wait dialog is hidden whatever the result; a
     * successful call shows a confirmation for a reply starting with OK or an error otherwise,
     * while an unsuccessful call shows no message.
     */
    private void payTicket( Betslip ticket ) {
        showWaitDialog(0);
        TransactionHelper helper = new TransactionHelper();
        helper.setQuinaBrTicketPaid(getContext(), ticket.Id, result -> {
            hideWaitDialog();
            if ( result.Success ) {
                if ( result.Data.toString().startsWith("OK") ) {
                    // The paid date is taken from the second comma-separated field of the reply in
                    // MySQL format, so the reply must contain a comma after OK.
                    currentDisplay.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);
                    currentDisplay.Status = Betslip.TicketStatus.PAID;
                    // Because the status is now PAID, this refresh disables the pay button, which
                    // is enabled only for WIN.
                    selectDisplayBetslip(currentDisplayIndex);
                    PrinterAgent.printQuinaBrPayTicketReceipt(getActivity(), null, currentDisplay);
                    Globals.showMessage(getContext(), "Pagamento confirmado", () -> {});
                } else {
                    Globals.showMessage(getContext(), "Houve um erro");
                }
            }
        });
    }

    /**
     * The ticket is stored before the view check so it is kept for onCreateView when the view is
     * not ready yet.
     */
    public void setBetslip( Betslip betslip ) {
        this.betslip=betslip;
        if ( mView==null || getContext()==null )
            return;

        // Runs before the adapter is built because the adapter's rows come from currentDisplay.
        selectDisplayBetslip(0);

        adapter = new BetsAdapter();
        lvBets.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.Return));
        tvTitle.setText(getString(R.string.quinabr_m) + " #" + this.betslip.Id);
        // The stored date is in UTC and is converted to local time for display.
        tvDate.setText(Globals.dateTimeToString(Globals.utcToLocal(this.betslip.mDate)));
        tvStatus.setText(currentDisplay.getStatusString());

        lvRafflesContent.removeAllViews();
        raffleToggleButtons.clear();

        try {
            raffleToggleButtons.get(0).setChecked(true);
        } catch ( Exception e) {}
    }

    /**
     * The index is only saved; currentDisplay is always the stored betslip. Pay is enabled only
     * when the ticket is WIN and not expired, so an expired WIN ticket leaves the button disabled.
     */
    private void selectDisplayBetslip( int index ) {
        currentDisplayIndex=index;
        currentDisplay = betslip;
        if ( adapter!=null )
            adapter.notifyDataSetChanged();
        tvStatus.setText(currentDisplay.getStatusString());
        btPay.setEnabled(currentDisplay.Status== Betslip.TicketStatus.WIN & !currentDisplay.Expired);

        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.Return));
    }

    public void setListener( FragmentTicketStatusSenaInterface listener ) {
        this.listener=listener;
    }

    /**
     * Shows the hunches followed by at most one row for the first raffle.
     */
    class BetsAdapter extends BaseAdapter {
        BetsAdapter() { }

        @Override
        public int getCount() {
            // For example 4 hunches with 3 raffles give 4 + min(3, 1) = 5 rows; with no raffles no
            // extra row exists, so Raffles.get(0) is never read on an empty list.
            return currentDisplay.Hunches.size()+Math.min(currentDisplay.Raffles.size(), 1);
        }

        @Override
        public Object getItem(int i) {
            // Indexes within the hunch list return that hunch; the one index after them returns
            // the first raffle.
            if (i < currentDisplay.Hunches.size())
                return currentDisplay.Hunches.get(i);
            return currentDisplay.Raffles.get(0);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row if there is one and inflates ticket_part otherwise.
            if ( view==null )
                view = View.inflate(getContext(), R.layout.ticket_part, null);

            TextView textView = (TextView) view.findViewById(R.id.textView5);
            // The layout's buttons and frame are hidden, so rows are text only.
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton).setVisibility(View.GONE);
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            ((LinearLayout)view.findViewById(R.id.frameLayout1)).setVisibility(View.GONE);

            // Cleared to white because a recycled row may still have the colour of its previous
            // status.
            view.setBackgroundColor(Color.WHITE);
            Object ticketPart = getItem(i);
            if ( ticketPart instanceof TicketPart) {
                TicketPart part = (TicketPart) getItem(i);
                textView.setText(Html.fromHtml(part.toString(true)));
                // WIN rows turn green, LOST red, PAID blue and other statuses stay white.
                switch ( part.Status ) {
                    case WIN:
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
                }
            } else {
                RaffleInfo ri = (RaffleInfo) ticketPart;
                // The raffle row shows its date formatted dd/MM/yyyy and then its name.
                textView.setText(Html.fromHtml(Globals.dateToString(ri.Date, "dd/MM/yyyy") + " " + ri.Name));
            }

            return view;
        }
    }

    /**
     * Host callback invoked by the close button when a listener has been set.
     */
    public interface FragmentTicketStatusSenaInterface {
        void onClose();
    }
}
