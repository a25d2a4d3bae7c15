/*
 * Lists the winning tickets fetched from the server and lets an operator mark a WIN ticket as
 * paid. onResume calls update, which switches the adapter into loading mode (a single spinner row)
 * and then stores the fetched Betslip list in the shared list field that the adapter reads. Each
 * row's button carries its Betslip as a tag. Clicking it asks for confirmation, then pickerLogin
 * stores credentials in pickerInfo and pickerPass, and payTicket sends the payment, prints a
 * receipt and removes the ticket. onPause cancels the pending fetch.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;
import com.lanvitix.quinabr.classes.Betslip;

import java.util.ArrayList;

public class FragmentWinnersQuinaBr extends MyFragment {

    private FragmentWinnersAdapter adapter;
    private TextView tvNoItems;
    /**
     * Null until the first successful fetch. The adapter reads this field directly, so replacing
     * it and calling notifyDataSetChanged is how the rows refresh.
     */
    private java.util.ArrayList<Betslip> list;
    /**
     * Only the list fetch is kept here so onPause can cancel it. Payment requests are not stored.
     */
    private Request request;

    /**
     * Set only when the login dialog returns non-null info. The password goes with the payment
     * request, and the info goes to the receipt printer.
     */
    private UserInfo pickerInfo;
    private String pickerPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, but the lookups and a new adapter happen on
        // every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_winners, container, false);
        }
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        tvNoItems = (TextView)mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentWinnersAdapter();
        adapter.setListener(fragmentWinnersInterface);
        listView.setAdapter(adapter);

        return mView;
    }

    /**
     * On failure the message in result.Data is shown and the previous list stays in place.
     */
    private void update() {

        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        request = new TransactionHelper().getQuinaBrWinnerTickets(getContext(), result -> {
            // Loading is turned off before the result is checked, so the spinner goes away in both
            // branches.
            adapter.setShowLoading(false);
            if (result.Success) {
                list = (java.util.ArrayList<Betslip>) result.Data;
                // A null Data counts as empty, so the label shows and getCount returns 0.
                if (list == null || list.size() == 0)
                    tvNoItems.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else
                Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onPause() {
        // Drops any fetch still pending. The next onResume starts a new one.
        if (request != null) request.cancel();
        request = null;
        super.onPause();
    }

    class FragmentWinnersAdapter extends BaseAdapter {

        boolean showLoading = false;
        /**
         * One spinner, created with the adapter, is reused as the only row while loading.
         */
        ProgressBar pb = new ProgressBar(getActivity());

        void setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            notifyDataSetChanged();
        }

        FragmentWinnersItemClick listener;

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // While loading, the count is 1 whatever the list holds, so getView returns the
            // spinner for position 0 and never reads the list.
            if (showLoading)
                return 1;
            if (list == null)
                return 0;
            return list.size();
        }

        @Override
        public Betslip getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {

            if (showLoading) {
                return pb;
            }

            // A recycled view may be the spinner from loading mode, which has no row widgets, so a
            // fresh row is inflated.
            if (rowView == null || rowView instanceof ProgressBar) {
                rowView = View.inflate(getContext(), R.layout.winner_ticket, null);
            }
            Betslip item = getItem(position);

            TextView tvDetails = (TextView)rowView.findViewById(R.id.textView17);
            Button btn = (Button)rowView.findViewById(R.id.button17);
            // The tag holds the Betslip bound now, so the click handler gets the current item even
            // after the row is reused.
            btn.setTag(item);

            // Only WIN tickets get an enabled button. Any other status shows the other label,
            // disabled.
            if (item.Status == Betslip.TicketStatus.WIN) {
                btn.setText(getString(R.string.baixa));
                btn.setEnabled(true);
            } else {
                btn.setText(getString(R.string.pago));
                btn.setEnabled(false);
            }

            // Uses ParentId when positive, otherwise Id. For example, ParentId 0 and Id 57 give
            // "Bilhete 57", while ParentId 12 gives "Bilhete 12".
            String details = "<b>Bilhete " + (item.ParentId > 0 ? item.ParentId : item.Id) + "<br/>";

            // Date as dd/MM/yyyy plus the first raffle's name. get(0) expects Raffles to have at
            // least one entry.
            details += Globals.dateToString(item.mDate, "dd/MM/yyyy") + " - " + item.Raffles.get(0).Name + "</b><br/>";
            details += "Valor: " + Globals.floatToCurrencyString(item.Return);

            tvDetails.setText(Html.fromHtml(details));

            btn.setOnClickListener(view -> {
                if (listener != null)
                    listener.onClick((Betslip)view.getTag());
            });

            return rowView;
        }
    }

    /**
     * The positive button starts picker login for the tapped ticket. The negative button has no
     * listener, so it only closes the dialog.
     */
    private final FragmentWinnersItemClick fragmentWinnersInterface = new FragmentWinnersItemClick() {
        @Override
        public void onClick(Betslip item) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Confirmar");
            dialog.setMessage("Confirma baixa do bilhete?");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> pickerLogin(item));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener)null);
            dialog.show();
        }
    };

    private void pickerLogin(Betslip item) {
        new PickerLoginDialog(getContext(), (dialog, pickerInfo, pickerPass) -> {
            dialog.dismiss();
            // With null info nothing further happens. The credentials are stored before payTicket,
            // which reads both fields.
            if (pickerInfo != null) {
                this.pickerInfo = pickerInfo;
                this.pickerPass = pickerPass;
                payTicket(item);
            }
        }).show();
    }

    private void payTicket(Betslip item) {

        showWaitDialog(0);
        // Sends the ticket Id, an empty string and the picker password. The wait dialog stays up
        // until the callback runs.
        new TransactionHelper().setQuinaBrTicketPaidByPicker(getContext(), item.Id, "", pickerPass, result -> {
            hideWaitDialog();
            if (result.Success) {
                // The reply must start with "OK". The text between its first and second commas is
                // parsed as the paid date, for example "OK,<timestamp>".
                if (result.Data.toString().startsWith("OK")) {
                    item.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);
                    // DatePaid is set first so the printed receipt carries it.
                    PrinterAgent.printQuinaBrPayTicketReceipt(getActivity(), pickerInfo, item);
                    Globals.showMessage(getContext(), "Pagamento confirmado", () -> {
                        // Runs as the message's callback. It removes this Betslip from the shared
                        // list and shows the empty label once none remain.
                        list.remove(item);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0)
                            tvNoItems.setVisibility(View.VISIBLE);
                    });
                } else
                    Globals.showMessage(getContext(), "Houve um erro");
            } else
                Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    /**
     * Connects the adapter's row buttons to the fragment's confirmation flow.
     */
    public interface FragmentWinnersItemClick {
        void onClick(Betslip item);
    }
}
