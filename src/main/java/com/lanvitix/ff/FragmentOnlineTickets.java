/*
 * Shows the user's online tickets filtered by a status spinner, loading them page by page from
 * TransactionHelper into a shared list. The list loads 20 tickets first and then 10 more whenever
 * the last row scrolls into view and fewer than the server total are loaded. The field request
 * holds the load in progress and blocks any second load; changing the status cancels it, empties
 * the list and starts over. The adapter adds a progress row at the end while a load runs, and
 * tapping a ticket opens its registration dialog.
 */
package com.lanvitix.ff;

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
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.PostTicketRegistrationDialog;
import com.lanvitix.ff.classes.TransactionHelper;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MultiItemsReturn;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class FragmentOnlineTickets extends MyFragment {
    private FragmentOnlineInterface listener;
    private Spinner spStatusChoices;
    private TextView tvNoItems;
    private StringRequest request;
    private final ArrayList<Betslip> list = new ArrayList<>();
    private FragmentOnlineTicketsAdapter adapter;
    /**
     * Total reported by the server; -1 until the first reply, which keeps the scroll check from
     * loading more before then.
     */
    private int totalTickets = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mView==null)
            mView = inflater.inflate(R.layout.fragment_online_tickets, container, false);
        ListView lv = mView.findViewById(R.id.listView);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if(adapter==null) return;
                int size = list.size();
                // Loads more when the visible rows end exactly at the last loaded ticket. Example:
                // 20 loaded, total 35, first visible 12, 8 visible: 12 + 8 = 20, so update runs.
                if(size > 0 && size < totalTickets && i+i1==size)
                    update();
            }
        });
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            // The trailing loading row has no ticket behind it
            if(i < list.size()) showTicket(list.get(i));
        });
        spStatusChoices = mView.findViewById(R.id.spinner);
        spStatusChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cancels the load for the old status so its reply cannot add tickets to the list
                // for the new one.
                if(request!=null) {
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
        lv.setAdapter(adapter = new FragmentOnlineTicketsAdapter());
        return mView;
    }

    private void showTicket(Betslip b) {
        if(getActivity()==null) return;
        PostTicketRegistrationDialog f = PostTicketRegistrationDialog.create();
        f.setBetslip(b);
        f.setCancelable(false);
        f.show(getChildFragmentManager(), "fragment_post_registration");
        f.setOnDismissListener(dialog -> f.dismiss());
    }

    private void update() {
        // Only one load runs at a time; the reply handler sets request back to null.
        if(request!=null) return;
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        // Maps the spinner label to a status code; a label not matched below keeps the default 10.
        String selected = (String) spStatusChoices.getSelectedItem();
        int od = 9;
        int status = 10;
        switch(selected) {
            case "Não apurados":
                status = 0;
                break;
            case "Perdidos":
                status = -1;
                break;
            case "Ganhadores":
                status = 1;
                break;
            case "Pagos":
                status = 2;
                break;
            case "Cancelados":
                status = -2;
                break;
        }
        // The page starts at the number of tickets loaded so far, so each reply is appended to the
        // list.
        int start = adapter != null ? list.size() : 0;
        int count = list.size()==0 ? 20 : 10;
        request = (StringRequest) new TransactionHelper().getOnlineTickets(getContext(), start, count, status, od, result -> {
            request = null;
            adapter.setShowLoading(false);
            if(result.Success) {
                MultiItemsReturn multiItems = (MultiItemsReturn) result.Data;
                totalTickets = multiItems.TotalItems;
                // The empty message shows when the server total is zero or the list is still empty
                // after adding the page.
                if(totalTickets==0) tvNoItems.setVisibility(View.VISIBLE);
                try {
                    list.addAll(Betslip.arrayFromJson(multiItems.ItemsRaw));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(list.size()==0) tvNoItems.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                Globals.showMessage(getContext(), (String)result.Data);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume it loads the first page when the list is empty, and otherwise the next page
        // from the current list size.
        update();
    }

    public void setListener(FragmentOnlineInterface listener) {
        this.listener = listener;
    }
    public interface FragmentOnlineInterface {
        void onTicketRepeat(Object data);
    }

    /**
     * A single ProgressBar is created once and returned as the trailing row for as long as
     * showLoading is set.
     */
    class FragmentOnlineTicketsAdapter extends BaseAdapter {
        FragmentWinnersItemClick listener;
        ProgressBar pb;
        boolean showLoading = false;

        FragmentOnlineTicketsAdapter() {
            pb = new ProgressBar(getActivity());
        }

        void setShowLoading(boolean show) {
            showLoading = show;
            notifyDataSetChanged();
        }

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }
        @Override
        public int getCount() {
            // Counts one extra row for the progress bar during a load, which the item click
            // listener skips.
            return list.size() + (showLoading ? 1 : 0);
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled ProgressBar is never reused as a ticket row; a new ticket layout is
            // inflated in its place.
            if(view==null || view instanceof ProgressBar)
                view = View.inflate(getContext(), R.layout.winner_ticket, null);
            if(i < list.size()) {
                Betslip b = getItem(i);
                // Instant tickets with instant data are shown using that inner Betslip.
                if(b.IsInstant && b.Instant!=null) b = b.Instant;
                TextView textView = view.findViewById(R.id.textView17);    // Bilhete
                String s = "<b>Bilhete "+b.Id+"<br/>";
                String date = Globals.dateToString(b.mDate, "dd/MM/yyyy");
                // The header shows the date and the name of the first raffle only.
                s += date + " - "+b.Raffles.get(0).Name +"</b><br/>";
                s += "Valor: "+Globals.floatToCurrencyString(b.Amount) + "<br/>";
                s += b.getStatusStringFormatted();
                if(b.Status==Betslip.TicketStatus.PAID || b.Status==Betslip.TicketStatus.WIN)        // Pago ou Ganhador
                    s += "<br/>Prêmio: "+Globals.floatToCurrencyString(b.Return);
                textView.setText(Html.fromHtml(s));
                Button btReceive = view.findViewById(R.id.button17);
                btReceive.setEnabled(false);
                // The receive button shows only for paid tickets, and always disabled with the
                // paid label.
                if(b.Status==Betslip.TicketStatus.PAID) {
                    btReceive.setText(getString(R.string.pago));
                    btReceive.setEnabled(false);
                    btReceive.setVisibility(View.VISIBLE);
                } else {
                    btReceive.setVisibility(View.GONE);
                }
                return view;
            } else {
                return pb;
            }
        }
    }
    /**
     * Carries a click with the selected Betslip.
     */
    public interface FragmentWinnersItemClick {
        void onClick(Betslip b);
    }
}
