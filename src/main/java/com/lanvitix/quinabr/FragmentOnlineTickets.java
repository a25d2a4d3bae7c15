/*
 * Shows a paged list of the user's online tickets, filtered by the status chosen in a spinner, and
 * opens a dialog for a tapped ticket. update() reads the spinner and asks TransactionHelper for
 * the next page through os_getOnlineTickets. It keeps the pending request in a field so only one
 * fetch runs at a time. The reply callback appends the parsed Betslip items to the shared list and
 * records the server's total. The scroll listener calls update() again when the last loaded row is
 * visible and fewer than the total are loaded, while a spinner change clears the list and cancels
 * any pending request before fetching from offset zero.
 */
package com.lanvitix.quinabr;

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
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.PostTicketRegistrationDialog;
import com.lanvitix.quinabr.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment
{
    /**
     * Tickets loaded so far for the current filter, across all pages; its size is the next page
     * offset, and both the adapter and the scroll check read it.
     */
    private final ArrayList<Betslip> list = new ArrayList<>();
    private TextView tvNoItems;
    private FragmentOnlineTicketsAdapter adapter;
    /**
     * Pending fetch, or null when none; update() returns early while it is set, and both the reply
     * callback and a spinner change reset it.
     */
    private StringRequest request;
    /**
     * Total number of matching tickets reported by the server; it stays -1 until the first reply,
     * so the check "size < totalTickets" cannot start paging before then.
     */
    private int totalTickets = -1;
    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
    private Spinner spStatusChoices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in mView and reused when the fragment's view is created again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);

        ListView lv = (ListView)mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (adapter == null) return;
                final int size = list.size();
                // Loads the next page only when some tickets are loaded, the server has more, and
                // the last loaded row is on screen; e.g. with 20 of 35 loaded, rows 12 to 19
                // visible gives 12 + 8 = 20, so more are fetched. Repeated scroll events during a
                // fetch are ignored by update().
                if (size > 0 && size < totalTickets)
                    if(firstVisibleItem + visibleItemCount == size)
                        update();
            }
        });
        // The guard skips the trailing progress row, whose position equals list.size().
        lv.setOnItemClickListener((parent, v, position, id) -> { if (position < list.size()) showTicket(list.get(position)); });

        // spinner widget to show winning status choice
        spStatusChoices = (Spinner) mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing first makes the next fetch start at offset 0 with the larger first-page
                // size; cancelling the pending request keeps a reply for the old filter from being
                // appended to the new list.
                list.clear();
                if (request != null) { request.cancel(); request = null; }
                update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        tvNoItems = (TextView)mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);

        return mView;
    }

    private void showTicket(Betslip element)
    {
        // Opens the ticket as a non-cancelable child dialog, and does nothing once the fragment
        // has no activity.
        if (getActivity() == null) return;

        final PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(element);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");

        dialog.setOnDismissListener(d -> dialog.dismiss());
    }

    /**
     * Starts one page fetch for the selected status, unless a fetch is already pending.
     */
    private void update()
    {
        if (request != null) return;

        tvNoItems.setVisibility(View.GONE);

        // Adds the progress row to the end of the list until the reply arrives.
        adapter.setShowLoading(true);

        String strSelection = (String) spStatusChoices.getSelectedItem();

        // check qual o status selecionado
        int iSelection;
        // Maps the spinner label to the numeric status sent to the server; for example "Pagos"
        // gives 2, and any label not listed here gives 10.
        switch (strSelection) {
            case "Ganhadores":
                iSelection = 1;
                break;
            case "Pagos":
                iSelection = 2;
                break;
            case "Perdidos":
                iSelection = -1;
                break;
            case "Cancelados":
                iSelection = -2;
                break;
            case "Não apurados":
                iSelection = 0;
                break;

            default:
                iSelection = 10;
        }

        final int offset = adapter != null ? list.size() : 0;
        // The first page asks for 20 tickets and later pages for 10; e.g. after a first page of
        // 20, the next call uses offset 20 and count 10.
        final int count = list.size() == 0 ? 20 : 10;
        request = os_getOnlineTickets(count, offset, iSelection);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fetches on every resume without clearing the list, so loading continues from the current
        // size; the pending-request guard stops it overlapping a running fetch.
        update();
    }

    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) { this.listener = listener; }

    /**
     * Adapter over the shared list, with one extra progress-bar row at the end while showLoading
     * is set.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter
    {
        /**
         * A single ProgressBar, created with the fragment's activity when the adapter is built, is
         * returned for the loading row every time.
         */
        ProgressBar pb = new ProgressBar(FragmentOnlineTickets.this.getActivity());
        boolean showLoading = false;
        FragmentWinnersItemClick listener;

        void setShowLoading(boolean value)
        {
            showLoading = value;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick l) { listener = l; }

        @Override public int getCount() { return list.size() + (showLoading ? 1:0); }
        /**
         * Valid only for idx < list.size(); the loading row has no item.
         */
        @Override public Betslip getItem(int i) { return list.get(i); }
        @Override public long getItemId(int i) { return i; }

        @Override
        public View getView(int idx, View convertView, ViewGroup parent)
        {
            // A recycled ProgressBar cannot hold the ticket layout, so it is replaced by a fresh
            // inflation.
            if (convertView == null || convertView instanceof ProgressBar)
                convertView = View.inflate(getContext(), R.layout.winner_ticket, null);

            if (idx < list.size())
            {
                final Betslip element = getItem(idx);

                TextView tv = (TextView)convertView.findViewById(R.id.textView17);
                String html = "<b>Bilhete " + element.Id + "<br/>";

                // Without raffles, the date line is bold on its own; otherwise the first raffle's
                // name follows the date inside the bold run opened on the ticket-number line.
                if (element.Raffles.isEmpty())
                    html += "<b>" + Globals.dateToString(element.mDate, "dd/MM/yyyy") + "</b><br/>";
                else
                    html += Globals.dateToString(element.mDate, "dd/MM/yyyy") + " - " + element.Raffles.get(0).Name + "</b><br/>";

                html += "Valor: " + Globals.floatToCurrencyString(element.Amount) + "<br/>";
                html += element.getStatusStringFormatted();

                // if ticket is PAID or WIN, show return
                if (element.Status == Betslip.TicketStatus.PAID || element.Status == Betslip.TicketStatus.WIN)
                    html += "<br/>Prêmio: " + Globals.floatToCurrencyString(element.Return);

                // html to styled text
                tv.setText(Html.fromHtml(html));

                // botão PAGAR BILHETE
                Button b = (Button)convertView.findViewById(R.id.button17);
                // The button is disabled in every case and is shown only for PAID tickets, where
                // it serves as a label.
                b.setEnabled(false);

                if (element.Status == Betslip.TicketStatus.PAID)
                {
                    b.setText(getString(R.string.pago));
                    b.setEnabled(false);
                    b.setVisibility(View.VISIBLE);
                }
                else
                    b.setVisibility(View.GONE);
            }
            else
                return pb;

            return convertView;
        }
    }

    /**
     * Requests one page; on reply it clears the pending request and the progress row, stores the
     * server total and appends the parsed tickets, and on failure it shows result.Data as a
     * message.
     */
    private StringRequest os_getOnlineTickets(int count, int offset, int iStatus)
    {
        return (StringRequest)new TransactionHelper().getOnlineTickets(getContext(), offset, count, iStatus, result ->
        {
            request = null;
            adapter.setShowLoading(false);

            if (result.Success)
            {
                final MultiItemsReturn returnData = (MultiItemsReturn) result.Data;
                // onScroll compares the list size against this total to decide whether to page.
                totalTickets = returnData.TotalItems;

                // show no_tickets message when there are none
                if (totalTickets == 0)
                    tvNoItems.setVisibility(View.VISIBLE);

                try
                {
                    // A JSON parse error leaves the list as it was, and the error is only printed.
                    list.addAll(Betslip.arrayFromJson(returnData.ItemsRaw));
                }
                catch (JSONException ex) { ex.printStackTrace(); }

                // Also shows the empty message when the server reported items but none were
                // parsed.
                if (list.size() == 0)
                    tvNoItems.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }
            else
                Globals.showMessage(getContext(), (String)result.Data);
        });
    }

    public interface FragmentWinnersItemClick
    {
        void onClick(Betslip betslip);
    }
}
