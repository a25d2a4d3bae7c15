/*
 * Lists the user's online tickets page by page, filtered by a status spinner, and opens a ticket's
 * registration dialog on tap. update is the only loader: it maps the spinner text to a status
 * code, asks TransactionHelper for the entries after those already held, and appends the parsed
 * Betslips to the shared list that the inner adapter draws. The request field allows only one
 * fetch at a time. Scrolling to the last loaded row, changing the filter, or resuming the fragment
 * each calls update; a filter change first cancels any pending fetch and clears the list.
 */
package com.lanvitix.seninha;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.StringRequest;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.PostTicketRegistrationDialog;
import com.lanvitix.seninha.classes.TransactionHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
    private FragmentOnlineTicketsAdapter adapter;
    private final ArrayList<Betslip> list = new ArrayList<>();
    private TextView tvNoItems;
    /**
     * Stays -1 until the first response arrives, so the scroll check cannot ask for more before
     * the total is known.
     */
    private int totalTickets = -1;
    private Spinner spStatusChoices;
    /**
     * Non-null while a fetch is pending; update returns early until the callback clears it.
     */
    private StringRequest request;

    public FragmentOnlineTickets() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again.
        if (mView == null)
            mView = layoutInflater.inflate(R.layout.fragment_online_tickets, viewGroup, false);
        ListView listView = mView.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null)
                    return;
                int len = list.size();
                // load the next page once the last loaded item is visible
                if (len > 0 && len < totalTickets && firstVisibleItem + visibleItemCount == len)
                    update();
            }
        });
        // Ignores taps on the trailing loading row, whose position equals the list size.
        listView.setOnItemClickListener((adapterView, view, i, l) -> { if (i < list.size()) showTicket(list.get(i)); });
        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cancelling and clearing the field lets update's guard pass, so the new filter
                // starts from an empty list.
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                list.clear();
                FragmentOnlineTickets.this.update();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);
        listView.setAdapter(adapter = new FragmentOnlineTicketsAdapter());
        return mView;
    }

    private void showTicket(Betslip ticket) {
        if (getActivity() == null)
            return;
        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(ticket);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        // Dismisses the dialog itself whenever its dismiss listener fires.
        dialog.setOnDismissListener(dialog1 -> dialog.dismiss());
    }

    private void update() {
        if (request != null)
            return;
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        TransactionHelper helper = new TransactionHelper();
        // Spinner text that matches no case keeps 10, which stands for any status.
        int statusChoice = 10; // any
        switch ((String) spStatusChoices.getSelectedItem()) {
            case "Não apurados":
                statusChoice = 0;
                break;
            case "Perdidos":
                statusChoice = -1;
                break;
            case "Pagos":
                statusChoice = 2;
                break;
            case "Ganhadores":
                statusChoice = 1;
                break;
            case "Cancelados":
                statusChoice = -2;
                break;
        }
        // Skips the entries already held; the adapter is created in onCreateView, so this is
        // normally the list size.
        int skip;
        if (adapter == null) {
            skip = 0;
        }
        else {
            skip = list.size();
        }
        // The first page asks for 20 items and later pages for 10; for example, after 20 loaded
        // the next call uses skip 20, take 10.
        int take = list.size() == 0 ? 20 : 10;
        request = (StringRequest) helper.getOnlineTickets(getContext(), skip, take, statusChoice, result -> {
            // The field is cleared first, so a failed fetch does not block later calls to update.
            request = null;
            adapter.setShowLoading(false);
            if (!result.Success) {
                Globals.showMessage(getContext(), (String) result.Data);
                return;
            }
            MultiItemsReturn multiItemsReturn = (MultiItemsReturn) result.Data;
            totalTickets = multiItemsReturn.TotalItems;
            // The empty message shows when the server total is zero or nothing has been loaded.
            if (totalTickets == 0)
                tvNoItems.setVisibility(View.VISIBLE);
            try {
                // A parse failure adds nothing but still refreshes the list and hides the loading
                // row.
                list.addAll(Betslip.arrayFromJson(multiItemsReturn.ItemsRaw));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (list.size() == 0) {
                tvNoItems.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With entries already loaded, resuming asks for the page after them rather than
        // reloading.
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) { this.listener = listener; }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * Draws the outer list, plus one extra loading row while showLoading is set.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        boolean showLoading = false;
        /**
         * A single ProgressBar is returned for the loading row at every redraw.
         */
        ProgressBar pb = new ProgressBar(getActivity());
        void setShowLoading(boolean show) {
            showLoading = show;
            notifyDataSetChanged();
        }

        public FragmentOnlineTicketsAdapter() {
        }

        public void setListener(FragmentWinnersItemClick listener) { this.listener = listener; }

        @Override
        public int getCount() {
            return list.size() + (showLoading ? 1 : 0);
        }

        @Override
        public Betslip getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled ProgressBar lacks the ticket row's views, so a fresh row is inflated
            // instead.
            if (view == null || view instanceof ProgressBar)
                view = View.inflate(getContext(), R.layout.winner_ticket, null);
            if (position >= list.size())
                return pb;
            Betslip ticket = getItem(position);
            TextView tvTicket = view.findViewById(R.id.textView17);
            // The bold tag opened here is closed after the date line, or after "date - raffle
            // name" when the ticket has raffles. Only PAID or WIN tickets get the extra prize line
            // built from Return.
            String strToFormat = "<b>Bilhete %s<br/>";
            if (ticket.Raffles.isEmpty()) {
                strToFormat += "<b>%s</b><br/>";
                strToFormat += "Valor: %s<br/>";
                strToFormat += "%s";
                strToFormat += "%s";
                strToFormat = String.format(Locale.US, strToFormat, ticket.Id,
                        Globals.dateToString(ticket.mDate, "dd/MM/yyyy"),
                        Globals.floatToCurrencyString(ticket.Amount),
                        ticket.getStatusStringFormatted(),
                        ticket.Status == Betslip.TicketStatus.PAID || ticket.Status == Betslip.TicketStatus.WIN ? "<br/>" + "Prêmio: " + Globals.floatToCurrencyString(ticket.Return) : "");
            }
            else {
                strToFormat += "%s - %s</b><br/>";
                strToFormat += "Valor: %s<br/>";
                strToFormat += "%s";
                strToFormat += "%s";
                strToFormat = String.format(Locale.US, strToFormat, ticket.Id, Globals.dateToString(ticket.mDate, "dd/MM/yyyy"),
                        ticket.Raffles.get(0).Name,
                        Globals.floatToCurrencyString(ticket.Amount),
                        ticket.getStatusStringFormatted(),
                        ticket.Status == Betslip.TicketStatus.PAID || ticket.Status == Betslip.TicketStatus.WIN ? "<br/>" + "Prêmio: " + Globals.floatToCurrencyString(ticket.Return) : "");
            }
            tvTicket.setText(Html.fromHtml(strToFormat));
            Button button = view.findViewById(R.id.button17);
            // The row button is never clickable; it shows the paid label only for PAID tickets and
            // is hidden otherwise.
            button.setEnabled(false);
            if (ticket.Status == Betslip.TicketStatus.PAID) {
                button.setText(getString(R.string.pago));
                button.setEnabled(false);
                button.setVisibility(View.VISIBLE);
            }
            else {
                button.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
