/*
 * Lists the user's online keno tickets in a paged ListView, filtered by a status spinner. update()
 * fetches one page through TransactionHelper and appends it to list; the request field keeps a
 * single fetch in flight. Scrolling to the last row loads the next page until totalTickets, as
 * reported by the server, is reached. Changing the filter cancels any pending fetch and restarts
 * from an empty list, and tapping a ticket opens PostTicketRegistrationDialog. The inner adapter
 * renders each Betslip as HTML text and adds a spinner row while a fetch runs.
 */
package com.lanvitix.keno20;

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
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.PostTicketRegistrationDialog;
import com.lanvitix.keno20.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
    /**
     * The request in flight, or null; update() refuses to start another while this is set.
     */
    private StringRequest request;
    /**
     * Stays -1 until the first response arrives, then holds the server's total for the current
     * filter.
     */
    private int totalTickets = -1;
    private final ArrayList<Betslip> list = new ArrayList<>();
    private FragmentOnlineTicketsAdapter adapter;
    private TextView tvNoItems;
    private Spinner spStatusChoices;
    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is reused once inflated, but listeners and a fresh adapter are attached on
        // every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        }
        ListView lv = mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(@NonNull AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null) {
                    return;
                }
                int total = list.size();
                // Paging waits for the first page, which comes from the spinner or onResume, and
                // stops once every ticket is loaded.
                if (total <= 0 || total >= totalTickets) {
                    return;
                }
                // Fires when the last visible row is the last ticket: with 20 loaded out of 35 and
                // rows 12–19 visible, 12 + 8 = 20 asks for more.
                if ((firstVisibleItem + visibleItemCount) == total) {
                    update();
                }
            }
        });
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // The loading row sits at position list.size(), so taps on it are ignored.
            if (position < list.size()) {
                showTicket(list.get(position));
            }
        });
        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old fetch is cancelled so its page is not appended to the list of the new
                // filter; clearing the list makes the next fetch start at skip 0.
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                list.clear();
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);
        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);
        return mView;
    }

    private void showTicket(final Betslip betslip) {
        if (getActivity() == null){
            return;
        }

        PostTicketRegistrationDialog postTicketRegistrationDialog = PostTicketRegistrationDialog.create();
        postTicketRegistrationDialog.setBetslip(betslip);
        postTicketRegistrationDialog.setCancelable(false);
        postTicketRegistrationDialog.show(getChildFragmentManager(), "fragment_post_registration");
        // Dismissing the child dialog removes its fragment as well.
        postTicketRegistrationDialog.setOnDismissListener(dialog -> postTicketRegistrationDialog.dismiss());
    }

    private void update() {
        // Scroll, resume and spinner events can all call this, and the guard stops them from
        // fetching the same page twice.
        if (request != null) {
            return;
        }
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        int status;
        // Maps the spinner label to the server's status code; any other label sends 10.
        switch ((String)spStatusChoices.getSelectedItem()){
            case "Ganhadores":
                status = 1;
                break;
            case "Pagos":
                status = 2;
                break;
            case "Não apurados":
                status = 0;
                break;
            case "Perdidos":
                status = -1;
                break;
            case "Cancelados":
                status = -2;
                break;
            default:
                status = 10;
        }
        // Skip is the number of tickets already loaded. The first page takes 20 and later pages
        // take 10, so the calls go skip 0/take 20, then skip 20/take 10, then skip 30.
        int skip = adapter != null ? list.size() : 0;
        int take = list.size() == 0 ? 20 : 10;
        request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), skip, take, status, result -> {
            // Cleared first so the next update() can run even if this response fails.
            request = null;
            adapter.setShowLoading(false);
            if (result.Success) {
                MultiItemsReturn mir = (MultiItemsReturn) result.Data;
                totalTickets = mir.TotalItems;
                if (totalTickets == 0){
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                try {
                    list.addAll(Betslip.arrayFromJson(mir.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list.size() == 0){
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure result.Data holds the message text.
                Globals.showMessage(getContext(), (String) result.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    class FragmentOnlineTicketsAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        boolean showLoading = false;
        /**
         * A single ProgressBar instance serves as the loading row.
         */
        ProgressBar pb;

        FragmentOnlineTicketsAdapter() {
            pb = new ProgressBar(getActivity());
        }

        void setShowLoading(boolean v) {
            showLoading = v;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // While a fetch runs, one extra row is counted for the spinner.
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
            // A recycled ProgressBar cannot hold the ticket layout, so a ticket row is inflated
            // again.
            if (convertView == null || convertView instanceof ProgressBar) {
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);
            }
            if (position < list.size()) {
                Betslip ticket = getItem(position);
                TextView tv = convertView.findViewById(R.id.textView17);
                String labelValue = "<b>Bilhete " + ticket.Id + "<br/>";
                // The first raffle's name follows the date when the ticket has any raffles.
                if (ticket.Raffles.isEmpty()) {
                    labelValue += "<b>" + Globals.dateToString(ticket.mDate, "dd/MM/yyyy") + "</b><br/>";
                } else {
                    labelValue += Globals.dateToString(ticket.mDate, "dd/MM/yyyy") + " - " + ticket.Raffles.get(0).Name + "</b><br/>";
                }
                labelValue += "Valor: " + Globals.floatToCurrencyString(ticket.Amount) + "<br/>";
                labelValue += ticket.getStatusStringFormatted();
                // The prize line appears only for paid or winning tickets.
                if (ticket.Status == Betslip.TicketStatus.PAID || ticket.Status == Betslip.TicketStatus.WIN) {
                    labelValue += "<br/>Prêmio: " + Globals.floatToCurrencyString(ticket.Return);
                }
                tv.setText(Html.fromHtml(labelValue));
                Button bt = convertView.findViewById(R.id.button17);
                // The button is never clickable; it is shown only on paid tickets, carrying the
                // "pago" label.
                bt.setEnabled(false);
                if (ticket.Status == Betslip.TicketStatus.PAID) {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                } else {
                    bt.setVisibility(View.GONE);
                }
            } else {
                // The position just past the tickets is the loading row.
                return pb;
            }
            return convertView;
        }
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip ticket);
    }

}
