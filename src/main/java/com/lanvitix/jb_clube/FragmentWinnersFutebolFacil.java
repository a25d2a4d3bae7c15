/*
 * Lists winning tickets fetched with TransactionHelper.getFfWinnerTickets and lets an operator
 * mark a winning ticket as paid. Each onResume runs update, which puts the adapter into a one-row
 * loading state, stores the reply in the shared list field and refreshes the ListView; onPause
 * cancels that fetch. A row button opens a confirmation dialog and then PickerLoginDialog, whose
 * credentials go into pickerInfo and pickerPass for payTicket. When the server answers OK, the
 * ticket gets its paid date and a receipt is printed, and it leaves the list once the user closes
 * the message.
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
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import java.util.ArrayList;

public class FragmentWinnersFutebolFacil extends MyFragment {
    /**
     * Set by update, read by the adapter and shrunk by payTicket; stays null until the first
     * successful fetch, which the adapter counts as zero rows.
     */
    private ArrayList<Betslip> list;
    private FragmentWinnersAdapter adapter;
    private TextView tvNoItems;
    /**
     * Pending winner-list fetch, kept so onPause can cancel it before its callback reaches the
     * views.
     */
    private Request request;

    public interface FragmentWinnersItemClick{
        void onClick(Betslip betslip);
    }

    private FragmentWinnersInterface listener;
    public void setListener(FragmentWinnersInterface listener){
        this.listener = listener;
    }

    public interface FragmentWinnersInterface {
        void onBackPressed();
    }

    private final FragmentWinnersItemClick fragmentWinnersInterface = betslip -> {
        // Both the dialog builder and the string lookups need an attached Activity.
        if(getActivity() == null) return;

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Confirma baixa do bilhete?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (d, w) -> pickerLogin(betslip));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
        dialog.show();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView survives view recreation, so the layout is inflated once, but the adapter below is
        // rebuilt on every call.
        if (mView == null) mView = inflater.inflate(R.layout.fragment_winners, container, false);

        ListView listView = mView.findViewById(R.id.listView);
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentWinnersAdapter();
        adapter.setListener(fragmentWinnersInterface);
        listView.setAdapter(adapter);

        return mView;
    }

    private void update(){
        tvNoItems.setVisibility(View.GONE);
        // Until the callback runs, getCount reports a single row and getView returns the spinner.
        adapter.setShowLoading(true);
        TransactionHelper transactionHelper = new TransactionHelper();
        request = transactionHelper.getFfWinnerTickets(getContext(), result -> {
            adapter.setShowLoading(false);
            if(result.Success){
                // Replaces the whole list; a null or empty reply shows tvNoItems and leaves zero
                // rows.
                list = (ArrayList<Betslip>) result.Data;
                if(list == null || list.size() == 0) tvNoItems.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }else Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    @Override
    public void onPause() {
        // Clearing the field after cancelling keeps a later pause from acting on a finished
        // request.
        if (request != null) request.cancel();
        request = null;
        super.onPause();
    }

    class FragmentWinnersAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        boolean showLoading = false;
        /**
         * A single spinner reused as the only row while loading; building the adapter therefore
         * needs getActivity.
         */
        ProgressBar pb = new ProgressBar(getActivity());

        void setShowLoading(boolean show){
            showLoading = show;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            if(showLoading) return 1;
            return list == null ? 0: list.size();
        }

        @Override
        public Betslip getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(showLoading) return pb;

            // A recycled view may be the spinner from the loading state, which lacks the ticket
            // widgets, so a fresh row is inflated.
            if(view == null || view instanceof ProgressBar) view = View.inflate(getContext(), R.layout.winner_ticket, null);

            Betslip ticket = getItem(i);

            TextView textView = view.findViewById(R.id.textView17);

            Button button = view.findViewById(R.id.button17);
            // The tag carries the ticket bound at this moment, so a click on a recycled row pays
            // the ticket it currently shows.
            button.setTag(ticket);
            // Only WIN tickets get an enabled pay button; any other status is shown as paid and
            // disabled.
            if(ticket.Status == Betslip.TicketStatus.WIN){
                button.setText(getString(R.string.baixa));
                button.setEnabled(true);
            }else{
                button.setText(getString(R.string.pago));
                button.setEnabled(false);
            }

            String strText;

            // HTML text: bold ticket ParentId, date and first raffle name, then the Return amount;
            // Raffles needs at least one entry.
            strText = "<b>" + "Bilhete " + ticket.ParentId + "<br/>";

            strText += Globals.dateToString(ticket.mDate, "dd/MM/yyyy") + " - " +
                    ticket.Raffles.get(0).Name +
                    "</b><br/>";

            strText += "Valor: " + Globals.floatToCurrencyString(ticket.Return);

            textView.setText(Html.fromHtml(strText));

            button.setOnClickListener(view1 -> {
                if(listener != null) listener.onClick((Betslip)view1.getTag());
            });

            return view;
        }
    }

    //*****************
    //* picker dialog *
    //*****************
    private UserInfo pickerInfo;
    /**
     * Set after a successful login and reused by payTicket and the receipt.
     */
    private String pickerPass;
    private void pickerLogin(Betslip ticket){
        PickerLoginDialog dialog = new PickerLoginDialog(getContext(), (d, userInfo, pwd) -> {
            d.dismiss();

            // A null userInfo ends the flow without paying.
            if(userInfo != null){
                pickerInfo = userInfo;
                pickerPass = pwd;
                payTicket(ticket);
            }
        });
        dialog.show();
    }

    private void payTicket(Betslip ticket){
        showWaitDialog(0L);
        TransactionHelper transactionHelper = new TransactionHelper();
        // Sends the ticket Id with an empty string and the stored password.
        transactionHelper.setFfTicketPaidByPicker(getContext(), ticket.Id, "", pickerPass, result -> {
            hideWaitDialog();
            if(result.Success){
                // Success alone is not enough; the payload must start with OK, and its second
                // comma-separated field is parsed as the paid date, e.g. "OK,<mysql datetime>"
                // yields index 1.
                if(result.Data.toString().startsWith("OK")){
                    ticket.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);

                    PrinterAgent.printFfPayTicketReceipt(getActivity(), pickerInfo, ticket);

                    Globals.showMessage(getContext(), "Pagamento confirmado", () -> {
                        // The ticket is removed only after the message closes; removing the last
                        // one shows tvNoItems.
                        list.remove(ticket);
                        adapter.notifyDataSetChanged();

                        if(list.size() == 0) tvNoItems.setVisibility(View.VISIBLE);
                    });
                }else Globals.showMessage(getContext(), "Houve um erro");
            }else Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    private void btBackClick(){
        if(listener != null) listener.onBackPressed();
    }
}
