/*
 * Lists the user's online betslips page by page, filtered by the status chosen in a spinner, and
 * opens a ticket in a dialog when a row is tapped. update() is the single loader. It maps the
 * spinner label to a status number and asks TransactionHelper for the next slice, starting at the
 * current list size. The parsed Betslip items are appended to the shared list the adapter draws
 * from. At most one request is in flight, tracked by the request field that the reply callback
 * clears, and scrolling to the end, a new spinner choice and onResume each call update().
 */
package com.lanvitix.quininha;

import android.content.DialogInterface;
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
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.PostTicketRegistrationDialog;
import com.lanvitix.quininha.classes.TransactionHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {

    public interface FragmentWinnersItemClick {
        public void onClick(Betslip item);
    }
    private StringRequest request;
    private com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener;
    private Spinner spStatusChoices;
    private TextView tvNoItems;
    private FragmentOnlineTicketsAdapter adapter;
    private final ArrayList<Betslip> list = new ArrayList<>();
    /**
     * Total count reported by the server for the current filter; while it is -1 the scroll check
     * against it is false, so no paging starts before the first reply.
     */
    private int totalTickets = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is kept across view recreation, so the layout is inflated only once, while the
        // listeners and adapter are set again on each call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        }

        ListView lv = (ListView) mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Loads the next page when the last visible row reaches the list size and more
                // tickets exist. Example: 20 loaded of 35, first visible row 12 and 8 visible rows
                // gives 12 + 8 = 20, so update() runs; once the loading row is added the sum
                // becomes 21 and no longer matches.
                if (adapter != null){
                    int l = list.size();
                    if (l > 0 && l < totalTickets){
                        if (i + i1 == l) {
                            update();
                        }
                    }
                }
            }
        });
        lv.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            // The tapped position can be the extra loading row, which has no Betslip behind it.
            if (i < list.size()) {
                showTicket(list.get(i));
            }
        });
        spStatusChoices = (Spinner) mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new filter starts over: the list is emptied and any pending request dropped,
                // so update() is not blocked by its guard and fetches from offset 0.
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
        tvNoItems= (TextView) mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);
        adapter = new FragmentOnlineTicketsAdapter();
        lv.setAdapter(adapter);
        return mView;
    }

    /**
     * Skips when the fragment has no activity; otherwise shows the ticket in a non-cancelable
     * child dialog.
     */
    private void showTicket(Betslip item){
        if (getActivity() == null){
            return;
        }
        PostTicketRegistrationDialog d = PostTicketRegistrationDialog.create();
        d.setBetslip(item);
        d.setCancelable(false);
        d.show(getChildFragmentManager(), "fragment_post_registration");
        d.setOnDismissListener((DialogInterface dlg) -> {
            d.dismiss();
        });
    }

    private void update() {
        if (request != null) {
            return;
        }
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);

        String s = (String) spStatusChoices.getSelectedItem();
        // Any label other than the five below keeps the value 10.
        int statusIndex = 10;
        switch (s){
            case "Não apurados":
                statusIndex = 0; break;
            case "Perdidos":
                statusIndex = -1; break;
            case "Ganhadores":
                statusIndex = 1; break;
            case "Pagos":
                statusIndex = 2; break;
            case "Cancelados":
                statusIndex = -2; break;
        }

        // The offset is the number of tickets already held. Example: the first call asks for 20
        // from 0, the next for 10 from 20, then 10 from 30.
        int newStart = adapter != null? list.size() : 0;
        int limit = list.size() == 0 ? 20 : 10;

        TransactionHelper t = new TransactionHelper();
        request = (StringRequest) t.getOnlineTickets(getContext(), newStart, limit, statusIndex, ret -> {
            // Cleared first, so the next scroll or filter change can start a new request.
            request = null;
            adapter.setShowLoading(false);

            if (ret.Success){
                MultiItemsReturn rr = (MultiItemsReturn) ret.Data;
                // A total of zero shows the empty message at once; it is shown again below
                // whenever nothing was added, such as a parse failure on an empty list.
                totalTickets = rr.TotalItems;
                if (totalTickets == 0){
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                try {
                    // New items are appended after earlier pages; on a JSONException nothing is
                    // added.
                    ArrayList<Betslip> l = Betslip.arrayFromJson(rr.ItemsRaw);
                    list.addAll(l);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list.size() == 0){
                    tvNoItems.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();

            }else{
                Globals.showMessage(getContext(), (String) ret.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches from list.size(), so returning to a filled list appends the next page rather
        // than reloading.
        update();
    }


    public void setListener(com.lanvitix.jb_clube.FragmentOnlineTickets.FragmentOnlineInterface listener) {
        this.listener = listener;
    }

    /**
     * Draws the shared list plus, while loading, one trailing row holding a single ProgressBar.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {

        boolean showLoading = false;
        void setShowLoading(boolean b){
            showLoading = b;
            notifyDataSetChanged();
        }
        ProgressBar pb = new ProgressBar(getActivity());
        FragmentWinnersItemClick listener;
        public void setListener(FragmentWinnersItemClick l) {
            this.listener = l;
        }


        @Override
        public int getCount() {
            // Example: 20 tickets while loading gives 21 rows, and row 20 is the progress bar.
            return list.size() + (showLoading? 1 : 0);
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
            // A recycled view may be the ProgressBar, which lacks the ticket fields, so a fresh
            // row is inflated then.
            if (view == null || view instanceof ProgressBar) {
                view = View.inflate(getContext(), R.layout.winner_ticket, null);
            }

            if (i < list.size()) {
                Betslip tick = getItem(i);
                TextView tv = (TextView) view.findViewById(R.id.textView17);
                // HTML text: ticket id, the date with the first raffle's name when there is one,
                // the amount, the formatted status, and the prize only for won or paid tickets.
                String html = "<b>Bilhete " + tick.Id + "<br/>";
                if (tick.Raffles.isEmpty()){
                    html += "<b>" + Globals.dateToString(tick.mDate, "dd/MM/yyyy") + "</b><br/>";
                }else{
                    html += Globals.dateToString(tick.mDate, "dd/MM/yyyy") + " - " + tick.Raffles.get(0).Name + "</b><br/>";
                }
                html += ("Valor: " +  Globals.floatToCurrencyString(tick.Amount) + "<br/>");
                html +=  tick.getStatusStringFormatted();
                if (tick.Status ==  Betslip.TicketStatus.PAID || tick.Status == Betslip.TicketStatus.WIN){
                    html += "<br/>Prêmio: " +   Globals.floatToCurrencyString(tick.Return);
                }


                tv.setText(Html.fromHtml(html));
                Button bt = (Button) view.findViewById(R.id.button17);
                // The button is never enabled; it is shown, labelled as paid, only for PAID
                // tickets.
                bt.setEnabled(false);
                if (tick.Status ==  Betslip.TicketStatus.PAID) {
                    bt.setText(getString(R.string.pago));
                    bt.setEnabled(false);
                    bt.setVisibility(View.VISIBLE);
                }else{
                    bt.setVisibility(View.GONE);
                }

            } else {
                // Position list.size() is the loading row, drawn with the one shared ProgressBar.
                return pb;
            }



            return view;

        }


    }
}
