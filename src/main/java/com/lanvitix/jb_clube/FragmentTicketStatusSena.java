/*
 * Shows the status of one Seninha ticket and lets the operator print that status or mark a winning
 * ticket as paid. setBetslip stores the betslip and fills the views when the view and a context
 * exist; otherwise onCreateView applies it later. selectDisplayBetslip points currentDisplay at
 * the betslip and refreshes status, payout and the pay button. BetsAdapter lists each hunch of
 * that betslip, plus one row for its raffles. Paying asks for confirmation, calls the server, and
 * on an OK reply marks the betslip paid, redraws the screen and prints a receipt.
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
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.RaffleInfo;
import com.lanvitix.seninha.classes.TicketPart;

import java.util.ArrayList;

public class FragmentTicketStatusSena extends MyFragment {

    private BetsAdapter adapter;
    private Betslip betslip;
    /**
     * Last index given to selectDisplayBetslip; payTicket passes it back in to redraw after a
     * payment.
     */
    private int currentDisplayIndex = 0;
    /**
     * Read by the labels, the adapter, printing and paying; it is null until selectDisplayBetslip
     * first runs.
     */
    private Betslip currentDisplay;
    private TextView tvBet, tvStatus, tvTitle, tvDate;
    private ListView lvBets;
    private LinearLayout lvRafflesContent;
    private Button btPay, btPrint;
    private FragmentTicketStatusSenaInterface listener;
    private final ArrayList<MyRaffleToggleButton> raffleToggleButtons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView is inflated once and reused, while the widget lookups below run on every call.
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

        mView.findViewById(R.id.button11).setOnClickListener(v-> {
            if (listener != null)
                listener.onClose();
        });

        // Confirmation guards the payment: Yes pays the betslip displayed when tapped, and No
        // closes the dialog through a null listener.
        btPay.setOnClickListener(v-> {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Confirmar");
            alert.setMessage("Confirma baixa do bilhete?");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog, which)-> payTicket(currentDisplay));
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener)null);
            alert.show();
        });

        btPrint.setOnClickListener(v-> {
            // Printing turns the button off for 5000 ms so that quick repeat taps cannot send a
            // second copy.
            btPrint.setEnabled(false);
            PrinterAgent.printDocument(getActivity(), PrinterAgent.printBola6TicketStatus(getActivity(), currentDisplay));
            new Handler().postDelayed(()-> btPrint.setEnabled(true), 5000L);
        });

        // Applies a betslip stored before the view existed, because setBetslip returned early
        // while mView was null.
        setBetslip(betslip);

        return mView;
    }

    private void payTicket(Betslip ticket) {
        showWaitDialog(0);

        new TransactionHelper().setSenaTicketPaid(getContext(), ticket.Id, result-> {
            // Closing the wait dialog comes first so it disappears on every outcome; a call that
            // fails returns without a message from this code.
            hideWaitDialog();

            if (!result.Success)
                return;

            // The reply must be OK, a comma, then a MySQL date; element [1] of the comma split is
            // parsed, so "OK,<date>" stores <date> as DatePaid.
            if (result.Data.toString().startsWith("OK")) {
                currentDisplay.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);
                currentDisplay.Status = Betslip.TicketStatus.PAID;
                // Redrawing shows PAID and disables the pay button, since it is enabled only for
                // WIN.
                selectDisplayBetslip(currentDisplayIndex);
                PrinterAgent.printSenaPayTicketReceipt(getActivity(), null, currentDisplay);
                Globals.showMessage(getContext(), "Pagamento confirmado", ()-> {
                });
            } else
                Globals.showMessage(getContext(), "Houve um erro");
        });
    }

    public void setBetslip(Betslip betslip) {
        this.betslip = betslip;

        // Only the betslip is stored while there is no view or context; onCreateView applies it
        // later.
        if (mView == null || getContext() == null)
            return;

        // Sets currentDisplay before the labels below read it; the adapter may still be null here,
        // which selectDisplayBetslip allows for.
        selectDisplayBetslip(0);

        adapter = new BetsAdapter();
        lvBets.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.Return));
        tvTitle.setText(getString(R.string.seninha_m) + " #" + this.betslip.Id);
        // This betslip type keeps its date in mDate, which is treated as UTC and shown in local
        // time.
        tvDate.setText(Globals.dateTimeToString(Globals.utcToLocal(this.betslip.mDate)));
        tvStatus.setText(currentDisplay.getStatusString());

        // Removes raffle strip views left over from a previous betslip.
        lvRafflesContent.removeAllViews();

        raffleToggleButtons.clear();
        try {
            raffleToggleButtons.get(0).setChecked(true);
        } catch (Exception ignored) {
        }
    }

    private void selectDisplayBetslip(int index) {
        currentDisplayIndex = index;
        currentDisplay = betslip;

        if (adapter != null)
            adapter.notifyDataSetChanged();

        tvStatus.setText(currentDisplay.getStatusString());
        // The pay button is enabled only for a WIN that has not expired.
        btPay.setEnabled(currentDisplay.Status == Betslip.TicketStatus.WIN & !currentDisplay.Expired);
        tvBet.setText(Globals.floatToCurrencyString(currentDisplay.Return));
    }

    public void setListener(FragmentTicketStatusSenaInterface listener) {
        this.listener = listener;
    }

    public interface FragmentTicketStatusSenaInterface {
        void onClose();
    }

    class BetsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per hunch, plus one row for the raffles when there are any: 3 hunches and 2
            // raffles give 4 rows, and 3 hunches with no raffles give 3.
            return currentDisplay.Hunches.size() + (currentDisplay.Raffles.isEmpty() ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {

            // Any position past the hunches returns the first raffle; with 3 hunches, position 3
            // returns Raffles.get(0).
            if (position < currentDisplay.Hunches.size()) {
                return currentDisplay.Hunches.get(position);
            }  else {
                return currentDisplay.Raffles.get(0);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.ticket_part, null);

            TextView tvHunches = convertView.findViewById(R.id.textView5);
            convertView.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            convertView.findViewById(R.id.imageButton).setVisibility(View.GONE);
            convertView.findViewById(R.id.btVale).setVisibility(View.GONE);
            ((LinearLayout) (convertView.findViewById(R.id.frameLayout1))).setVisibility(View.GONE);
            // Rows are recycled, so visibility and background are reset on each call before the
            // item is drawn.
            convertView.setBackgroundColor(Color.WHITE);
            String sTxt = "";

            Object item = getItem(position);

            if (item instanceof TicketPart) {
                TicketPart part = (TicketPart) getItem(position);
                tvHunches.setText(Html.fromHtml(part.toString(true)));
                // WIN shows green, LOST red, PAID blue, and any other status white.
                switch (part.Status) {
                    case WIN:
                        convertView.setBackgroundColor(Color.GREEN);
                        break;

                    case LOST:
                        convertView.setBackgroundColor(Color.RED);
                        break;

                    case PAID:
                        convertView.setBackgroundColor(Color.BLUE);
                        break;

                    default:
                        convertView.setBackgroundColor(Color.WHITE);
                        break;
                }
            }else {
                RaffleInfo raffle = (RaffleInfo) item;
                // The raffle row shows the date as dd/MM/yyyy, a space and the name, rendered as
                // HTML.
                sTxt = Globals.dateToString(raffle.Date, "dd/MM/yyyy") + " " + raffle.Name;

                tvHunches.setText(Html.fromHtml(sTxt));
            }

            return convertView;
        }
    }
}
