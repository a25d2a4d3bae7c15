/*
 * Shows a paged list of the user's online tickets, filtered by the status chosen in a spinner, and
 * opens a tapped ticket in a PostTicketRegistrationDialog. All loading goes through update(),
 * which runs from onResume, from a spinner change (after the list is cleared and any pending
 * request is cancelled) and from scrolling to the last loaded ticket. The request field keeps a
 * second fetch from starting while one is pending. Each response appends to the shared list that
 * the inner adapter draws, with an extra progress row while a fetch runs. totalTickets, taken from
 * each response, stops scroll paging once the list holds that many.
 */
package com.lanvitix.jb_clube;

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

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PostTicketRegistrationDialog;
import com.lanvitix.jb_clube.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
    /**
     * Tickets loaded so far, appended page by page and cleared when the status filter changes. The
     * adapter reads this list directly, and its size is also the skip offset for the next page.
     */
    private final ArrayList<Betslip> list = new ArrayList<>();
    private FragmentOnlineTicketsAdapter adapter;
    private FragmentOnlineInterface listener;
    private Spinner spStatusChoices;
    private TextView tvNoItems;
    /**
     * Stays -1 until the first successful response, so the scroll handler cannot page before then.
     */
    private int totalTickets = -1;
    /**
     * The pending page request, or null when none is running. update() will not start while it is
     * set, and the response callback and the spinner handler reset it.
     */
    private com.android.volley.toolbox.StringRequest request;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        }
        ListView listView = mView.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null) return;

                int listSize = list.size();
                if (listSize <= 0) return;
                // Stop once every ticket the server reported is loaded. For example, with
                // totalTickets 25 and 25 tickets in the list, no further request is made.
                if (listSize >= totalTickets) return;

                // Load the next page once the last loaded ticket is visible
                if (firstVisibleItem + visibleItemCount == listSize) {
                    // update() ignores this call while a request is pending, so repeated scroll
                    // events at the bottom start only one fetch.
                    update();
                }
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The trailing loading row has no ticket behind it
            if (position >= list.size()) return;
            Betslip t = list.get(position);
            showTicket(t);
        });
        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new filter starts from an empty list. Dropping the pending request keeps a
                // late page of the old status from being appended, and clearing the field lets
                // update() start at once.
                list.clear();
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        // update() calls setShowLoading on the adapter, so the adapter must exist before any load
        // starts.
        adapter = new FragmentOnlineTicketsAdapter();
        listView.setAdapter(adapter);
        return mView;
    }

    private void showTicket(Betslip betslip) {
        if (getActivity() == null) return;
        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        // Not cancelable, so a back press or outside tap does not close the ticket dialog.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(dialogInterface -> dialog.dismiss());
    }

    private void update() {
        // At most one page request at a time, so callers such as onScroll and onResume can call
        // freely.
        if (request != null) return;

        tvNoItems.setVisibility(View.GONE);
        // Appends the progress row below the tickets until the response arrives.
        adapter.setShowLoading(true);

        String statusString = (String) spStatusChoices.getSelectedItem();
        // Each spinner label maps to a server status code, and any other label keeps the default
        // 10.
        int status = 10;
        switch (statusString) {
            case "Não apurados":
                status = 0;
                break;
            case "Perdidos":
                status = -1;
                break;
            case "Cancelados":
                status = -2;
                break;
            case "Ganhadores":
                status = 1;
                break;
            case "Pagos":
                status = 2;
                break;
        }
        // The next page starts after the tickets already held. The first request asks for 20 from
        // offset 0 and later ones for 10 more, e.g. skip 20 take 10, then skip 30 take 10.
        int skip = adapter != null ? list.size() : 0;
        int take = list.size() == 0 ? 20 : 10;

        TransactionHelper transactionHelper = new TransactionHelper();
        // The returned request is kept as a Volley StringRequest so the spinner handler can cancel
        // it.
        request = (com.android.volley.toolbox.StringRequest) transactionHelper.getOnlineTickets(getContext(), skip, take, status, 1, result -> {
            // Clearing the request first lets the next scroll or filter change start another page.
            request = null;
            adapter.setShowLoading(false);
            if (result.Success) {
                MultiItemsReturn orderRet = (MultiItemsReturn) result.Data;
                totalTickets = orderRet.TotalItems;
                if (totalTickets == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                // A parse failure is only logged. That page adds nothing, but the empty check and
                // the redraw below still run.
                try {
                    list.addAll(Betslip.arrayFromJson(orderRet.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also shows the empty message when the server reported tickets but none could be
                // parsed.
                if (list.size() == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure, result.Data carries the message text and the list keeps what it had.
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    public void setListener(FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    /**
     * Draws list entries as ticket rows. While showLoading is set, it adds one trailing row that
     * is the single ProgressBar created with the adapter.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        boolean showLoading = false;
        private final ProgressBar progressBar;

        FragmentOnlineTicketsAdapter() {
            progressBar = new ProgressBar(getActivity());
        }

        void setShowLoading(boolean value) {
            showLoading = value;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // For example, 20 tickets while loading gives 21 rows, and the last one is the
            // progress bar.
            return list.size() + (showLoading ? 1 : 0);
        }

        @Override
        public Betslip getItem(int i) {
            // Only valid below list.size(), because the loading row has no ticket.
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled ProgressBar cannot hold a ticket row, so the row layout is inflated
            // afresh.
            if (view == null || view instanceof ProgressBar) {
                view = android.view.View.inflate(getContext(), R.layout.winner_ticket, null);
            }
            if (i >= list.size()) {
                return progressBar;
            }
            Betslip ticket = getItem(i);
            Betslip t = ticket;
            // An instant ticket with a linked Instant betslip shows that betslip's data instead of
            // its own.
            if (t.IsInstant && t.Instant != null) {
                t = t.Instant;
            }
            TextView tv = view.findViewById(R.id.textView17);
            String text = "<b>Bilhete " + t.Id + "<br/>";
            // With no raffles only the date is shown. Otherwise the date is followed by the first
            // raffle's name.
            if (t.Raffles.isEmpty())
                text += "<b>" + Globals.dateToString(t.mDate, "dd/MM/yyyy") + "</b><br/>";
            else
                text += Globals.dateToString(t.mDate, "dd/MM/yyyy") + " - " + t.Raffles.get(0).Name + "</b><br/>";
            text += "Valor: " + Globals.floatToCurrencyString(t.Amount) + "<br/>";
            text += t.getStatusStringFormatted();
            // The prize line is added only for winning or paid tickets.
            if (t.Status == Betslip.TicketStatus.PAID ||
                    t.Status == Betslip.TicketStatus.WIN) {
                text += "<br/>Prêmio: " + Globals.floatToCurrencyString(t.Return);
            }
            tv.setText(Html.fromHtml(text));
            Button bt = view.findViewById(R.id.button17);
            bt.setEnabled(false);
            // The button only serves as a disabled paid label, and for every other status it is
            // hidden.
            if (t.Status == Betslip.TicketStatus.PAID) {
                bt.setText(getString(R.string.pago));
                bt.setEnabled(false);
                bt.setVisibility(android.view.View.VISIBLE);
            } else {
                bt.setVisibility(android.view.View.GONE);
            }
            return view;
        }
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip ticket);

    }

    public interface FragmentOnlineInterface {
        void onTicketRepeat(Object value);
    }
}
