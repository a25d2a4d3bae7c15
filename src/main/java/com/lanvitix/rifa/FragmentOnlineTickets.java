/*
 * Shows the signed-in user's online raffle tickets in a paged list filtered by a status spinner,
 * and opens a ticket dialog on tap. update() is the single loader. It maps the spinner label to a
 * status code, requests the next page through TransactionHelper, appends the parsed Betslips to
 * the shared list and refreshes the adapter. The field request doubles as an in-flight guard, so
 * scrolling, resuming and spinner changes can all call update() without overlapping loads.
 * onCreateView must run before update(), since update() uses the adapter, spinner and empty-state
 * text that it sets up.
 */
package com.lanvitix.rifa;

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

import com.android.volley.toolbox.StringRequest;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.rifa.classes.Betslip;
import com.lanvitix.rifa.classes.PostTicketRegistrationDialog;
import com.lanvitix.rifa.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    private FragmentOnlineTicketsAdapter adapter;
    private final ArrayList<Betslip> list = new ArrayList<>();
    /**
     * Pending Volley request, or null when idle; update() returns early while it is set, and the
     * response callback clears it.
     */
    private StringRequest request;
    /**
     * Server-reported total for the current filter; it stays -1 until the first response, which
     * keeps the scroll handler from paging before any count is known.
     */
    private int totalTickets = -1;
    private TextView tvNoItems;
    private Spinner spStatusChoices;

    public interface FragmentWinnersItemClick {
        void onClick(Betslip item);
    }

    /**
     * Adapter over the fragment's list plus an optional trailing loading row; that row is the
     * single ProgressBar pb, so positions at or past list.size() have no Betslip behind them.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        ProgressBar pb;
        boolean showLoading = false;
        FragmentWinnersItemClick listener;

        FragmentOnlineTicketsAdapter() {
            pb = new ProgressBar(getActivity());
        }

        void setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Adds one extra row while loading, e.g. 10 tickets with loading on give 11 rows, the
            // last being the progress bar.
            return list.size() + (showLoading ? 1 : 0);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // A recycled view may be the ProgressBar from the loading row, which lacks the ticket
            // widgets, so it is replaced by a freshly inflated row.
            if (convertView == null || convertView instanceof ProgressBar) {
                view = View.inflate(getContext(), R.layout.winner_ticket, null);
            } else {
                view = convertView;
            }

            if (position < list.size()) {
                Betslip betslip = getItem(position);
                TextView tvTitle = view.findViewById(R.id.textView17);
                // Builds HTML with the bold ticket id, date and raffle name, then the amount and
                // formatted status; the prize line is added only for paid or winning tickets.
                String s = "<b>Bilhete " + betslip.Id + "<br/>";
                s += Globals.dateToString(betslip.Date, "dd/MM/yyyy") + " - " + betslip.Raffle.Name + "</b><br/>";
                s += "Valor: " + Globals.floatToCurrencyString(betslip.Amount) + "<br/>";
                s += betslip.getStatusStringFormatted();

                if (betslip.Status == Betslip.TicketStatus.PAID || betslip.Status == Betslip.TicketStatus.WIN) {
                    s += "<br/>Prêmio: " + Globals.floatToCurrencyString(betslip.Return);
                }

                tvTitle.setText(Html.fromHtml(s));

                Button button = view.findViewById(R.id.button17);
                button.setEnabled(false);
                // Only paid tickets show the button, disabled and labelled as paid; every other
                // status hides it, which also resets rows that are being reused.
                if(betslip.Status == Betslip.TicketStatus.PAID) {
                    button.setText(getString(R.string.pago));
                    button.setEnabled(false);
                    button.setVisibility(View.VISIBLE);
                } else button.setVisibility(View.GONE);

                return view;
            } else return pb;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView and reused when the fragment view is created again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        ListView lv = mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int count, int total) {
                if (adapter == null)
                    return;

                // Pages only once the first response has set totalTickets above the loaded count
                // and the last visible row is the last ticket, e.g. 20 loaded of 35 with rows 12
                // to 19 visible gives 12 + 8 = 20 and loads 10 more at offset 20.
                int j = list.size();
                if (j > 0 && j < totalTickets) {
                    if (first + count == j)
                        update();
                }
            }
        });

        lv.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on the loading row are ignored because it has no Betslip.
            if (position < list.size())
                showTicket(list.get(position));
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new filter drops any pending page for the old filter and restarts from an
                // empty list, so the next load uses offset 0 and the larger first-page limit.
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                list.clear();
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);

        return mView;
    }

    private void showTicket(Betslip betslip) {
        // Nothing is shown once the fragment has no activity.
        if (getActivity() == null)
            return;

        PostTicketRegistrationDialog DF = PostTicketRegistrationDialog.create();
        DF.setBetslip(betslip);

        DF.setCancelable(false);
        DF.show(this.getChildFragmentManager(), "fragment_post_registration");
        DF.setOnDismissListener(dialogInterface -> DF.dismiss());
    }

    private void update() {
        // In-flight guard: a second call while a page is loading does nothing, so repeated scroll
        // callbacks cannot fetch the same offset twice.
        if (request != null)
            return;

        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);

        // Maps the visible spinner label to the server status code; any label not listed falls
        // through to 10.
        String choice = (String) spStatusChoices.getSelectedItem();
        int sStatus;

        switch (choice) {
            case "Pagos":
                sStatus = 2;
                break;
            case "Ganhadores":
                sStatus = 1;
                break;
            case "Perdidos":
                sStatus = -1;
                break;
            case "Não apurados":
                sStatus = 0;
                break;
            case "Cancelados":
                sStatus = -2;
                break;
            default:
                sStatus = 10;
                break;
        }

        // The offset is the number of tickets already held, so each page continues where the
        // previous one ended.
        int offset = 0;
        if (adapter != null)
            offset = list.size();

        // The first page asks for 20 tickets and later pages ask for 10.
        int limit = 10;
        if (list.size() == 0)
            limit = 20;

        TransactionHelper helper = new TransactionHelper();
        request = (StringRequest) helper.getOnlineTickets(getContext(), offset, limit, sStatus, data -> {

            // Cleared first so the next update() can run even if parsing below fails.
            request = null;
            adapter.setShowLoading(false);
            if (data.Success) {
                final MultiItemsReturn itemsReturn = (MultiItemsReturn) data.Data;
                // The empty message shows when the server reports no tickets, or when the list is
                // still empty after appending, e.g. when the JSON fails to parse and the error is
                // only logged.
                totalTickets = itemsReturn.TotalItems;
                if (totalTickets == 0)
                    tvNoItems.setVisibility(View.VISIBLE);
                try {
                    list.addAll(Betslip.arrayFromJson(itemsReturn.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list.size() == 0) {
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure the data holds the message text, and the list is left as it was.
                Globals.showMessage(getContext(), (String) data.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume appends the next page to what the list already holds rather than
        // starting over.
        update();
    }

    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

}
