/*
 * Shows the signed-in user's online tickets as a paged list, filtered by the status picked in a
 * spinner, and opens a ticket in PostTicketRegistrationDialog when its row is tapped. Scrolling, a
 * spinner change and onResume all go through update(), which runs at most one TransactionHelper
 * request at a time and appends each page it receives to the shared list. Changing the filter
 * cancels any pending request and clears the list before loading again. While a request runs, the
 * inner adapter adds one ProgressBar row after the tickets.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.PostTicketRegistrationDialog;
import com.lanvitix.lotinha.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
    private final ArrayList<Betslip> list = new ArrayList<>();
    /**
     * Stays -1 until the first reply, so the paging test in onScroll (count < totalTickets) is
     * false before the server has reported a total.
     */
    private int totalTickets = -1;
    private TextView tvNoItems;
    private FragmentOnlineTicketsAdapter adapter;
    private Spinner spStatusChoices;
    private StringRequest request;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the fragment's view is created again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);

        ListView lv = mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null)
                    return;

                // load the next page once the last loaded ticket becomes visible
                int count = list.size();
                // Uses the loaded count rather than totalItemCount, because totalItemCount also
                // counts the loading row. Example: 20 loaded of 45, rows 14 to 19 visible, 14 + 6
                // = 20, so update() asks for 10 more starting at offset 20.
                if (count > 0 && count < totalTickets && (firstVisibleItem + visibleItemCount == count))
                    update();
            }
        });
        lv.setOnItemClickListener((parent, view, position, id) -> {
            // While loading, the last position is the ProgressBar row at index list.size(), so
            // that position is ignored.
            if (position < list.size())
                showTicket(list.get(position));
        });

        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The pending request is cancelled so its results for the old filter are not
                // appended to the cleared list. Setting it to null lets the guard in update()
                // start the new request.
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

    private void showTicket(Betslip betslip) {
        if (getActivity() == null)
            return;

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");

        dialog.setOnDismissListener(dialogInterface -> dialog.dismiss());
    }

    private void update() {
        // Only one request runs at a time, so repeated scroll callbacks near the end of the list
        // do not fetch the same page twice.
        if (request != null)
            return;

        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);

        int status;
        // Maps the spinner label to the numeric status sent to the server. Any label not listed
        // here sends 10. The spinner's items must be Strings for this cast.
        switch ((String) spStatusChoices.getSelectedItem()) {
            case "Não apurados":
                status = 0;
                break;

            case "Ganhadores":
                status = 1;
                break;

            case "Pagos":
                status = 2;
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

        // The offset is the number of tickets already loaded, so each page continues where the
        // previous one ended.
        int start = 0, limit;
        if (adapter != null)
            start = list.size();

        // The first page asks for 20 tickets and later pages ask for 10. The offsets therefore run
        // 0, 20, 30, 40, and so on.
        if (list.size() == 0)
            limit = 20;
        else
            limit = 10;

        request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), start, limit, status, result -> {
            // Cleared first so that the next update() call is not blocked by the guard above.
            request = null;
            adapter.setShowLoading(false);

            if (result.Success) {
                MultiItemsReturn mir = (MultiItemsReturn) result.Data;
                totalTickets = mir.TotalItems;
                if (totalTickets == 0)
                    tvNoItems.setVisibility(View.VISIBLE);
                try {
                    // A parse error is only logged, and the list keeps its earlier items.
                    list.addAll(Betslip.arrayFromJson(mir.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also covers a nonzero total whose items could not be parsed, which leaves the
                // list empty.
                if (list.size() == 0)
                    tvNoItems.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            } else
                Globals.showMessage(getContext(), (String) result.Data);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is not cleared here, so a resume asks for the page after the loaded items. The
        // guard ignores this call while a request is pending.
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * Every row reads the fragment's list directly. getCount adds one extra row while showLoading
     * is true.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        ProgressBar progressBar;
        boolean showLoading = false;
        /**
         * Refreshes the view so the loading row appears or disappears at once.
         */
        void setShowLoading(boolean set) {
            showLoading = set;
            notifyDataSetChanged();
        }

        FragmentOnlineTicketsAdapter() {
            // A single ProgressBar is created once and returned for the loading row every time.
            progressBar = new ProgressBar(getActivity());
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return list.size() + (showLoading ? 1 : 0);
        }

        @Override
        public Betslip getItem(int position) {
            // Valid only for positions below list.size(); getView checks this before calling it.
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ProgressBar cannot be used as a ticket row, so a fresh ticket layout is
            // inflated instead.
            if (convertView == null || convertView instanceof ProgressBar)
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);

            if (position < list.size()) {
                Betslip b = getItem(position);
                TextView tvInfo = convertView.findViewById(R.id.textView17);
                // Builds HTML in this order: ticket id, then the date (followed by the first
                // raffle's name when there is one), then the amount, then the formatted status.
                String s = "<b>Bilhete " + b.Id  + "<br/>";
                if (b.Raffles.isEmpty()) {
                    s += "<b>" + Globals.dateToString(b.mDate,"dd/MM/yyyy") + "</b><br/>";
                } else {
                    s += Globals.dateToString(b.mDate, "dd/MM/yyyy") + " - " + b.Raffles.get(0).Name + "</b><br/>";
                }
                s += "Valor: " + Globals.floatToCurrencyString(b.Amount) + "<br/>";
                s += b.getStatusStringFormatted();

                // The prize line is added only for tickets whose status is PAID or WIN.
                if (b.Status == Betslip.TicketStatus.PAID || b.Status == Betslip.TicketStatus.WIN)
                    s += "<br/>Prêmio: " + Globals.floatToCurrencyString(b.Return);
                tvInfo.setText(Html.fromHtml(s));

                Button bt = convertView.findViewById(R.id.button17);
                // The button is always disabled. It is shown only for PAID tickets, where it
                // serves as a label.
                bt.setEnabled(false);
                if(b.Status == Betslip.TicketStatus.PAID) {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                }
                else
                    bt.setVisibility(View.GONE);

                return convertView;
            }

            // Any position past the tickets is the loading row.
            return progressBar;
        }
    }
}
