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
import com.lanvitix.seninha.classes.Betslip;

import java.util.ArrayList;

public class FragmentWinnersSena extends MyFragment {
    private FragmentWinnersAdapter adapter;
    private ArrayList<Betslip> list;
    private String pickerPass;
    private UserInfo pickerInfo;
    private com.android.volley.Request request;
    private TextView tvNoItems;
    /**
     * Row clicks land here; "sim" starts picker login for the clicked betslip, while the negative
     * button has no listener and only closes the dialog.
     */
    private final FragmentWinnersItemClick fragmentWinnersInterface = new FragmentWinnersItemClick() {
        @Override
        public void onClick(final Betslip betslip) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Confirmar");
            dialog.setMessage("Confirma baixa do bilhete?");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                    (dialog1, which) -> pickerLogin(betslip)
            );
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle)
    {
        // An existing mView is reused instead of inflating again; the adapter below is still
        // rebuilt on each call.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_winners, container, false);

        ListView listView = mView.findViewById(R.id.listView);

        tvNoItems = mView.findViewById(R.id.tvNoItems);
        tvNoItems.setVisibility(View.GONE);

        // The new adapter reads the fragment's list, so tickets loaded earlier appear at once.
        adapter = new FragmentWinnersAdapter();
        adapter.setListener(fragmentWinnersInterface);
        listView.setAdapter(adapter);

        return mView;
    }

    /**
     * On success list is replaced and the empty text shown for a null or empty result; on failure
     * result.Data is shown as the message and the previous list stays visible.
     */
    private void update() {
        tvNoItems.setVisibility(View.GONE);
        adapter.setShowLoading(true);
        // Stored so onPause can cancel the fetch if the fragment leaves the foreground first.
        request = new TransactionHelper().getSenaWinnerTickets(
                getContext(),
                result -> {
                    adapter.setShowLoading(false);
                    if (result.Success) {
                        list = (ArrayList<Betslip>) result.Data;
                        if (list == null || list.size() == 0)
                            tvNoItems.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        Globals.showMessage(getContext(), (String) result.Data);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onPause() {
        // Cancelling keeps Volley from delivering the callback after pause; clearing the field
        // stops a second cancel on the next pause.
        if (request != null) request.cancel();
        request = null;
        super.onPause();
    }

    private void pickerLogin(Betslip betslip) {
        // A null pickerInfo from the dialog skips payment; the credentials are saved because
        // payTicket and the receipt print read them from fields.
        new PickerLoginDialog(getContext(), (dialog, pickerInfo, pickerPass) -> {
            dialog.dismiss();
            if (pickerInfo != null) {
                FragmentWinnersSena.this.pickerInfo = pickerInfo;
                FragmentWinnersSena.this.pickerPass = pickerPass;
                payTicket(betslip);
            }
        }).show();
    }

    /**
     * Sends betslip.Id and pickerPass to the server under a wait dialog; only a successful result
     * whose text starts with "OK" counts as paid, any other text shows a generic error.
     */
    private void payTicket(final Betslip betslip) {
        showWaitDialog(0);
        new TransactionHelper().setSenaTicketPaidByPicker(
                getContext(),
                betslip.Id,
                "",
                pickerPass,
                result -> {
                    hideWaitDialog();
                    if (result.Success) {
                        // Response has the form "OK,<paid date>"
                        if (result.Data.toString().startsWith("OK")) {
                            // The text after the first comma in "OK,<paid date>" is parsed into
                            // DatePaid before the receipt call, which receives this betslip.
                            betslip.DatePaid = Globals.mysqlDateToCalendar(result.Data.toString().split(",")[1]);
                            PrinterAgent.printSenaPayTicketReceipt(getActivity(), pickerInfo, betslip);
                            // The row leaves the list only in the message's dismiss callback, so
                            // it stays on screen until the user acknowledges.
                            Globals.showMessage(getContext(), "Pagamento confirmado", () -> {
                                list.remove(betslip);
                                adapter.notifyDataSetChanged();
                                if (list.size() == 0)
                                    tvNoItems.setVisibility(View.VISIBLE);
                            });
                        } else
                            Globals.showMessage(getContext(), "Houve um erro");
                    } else
                        Globals.showMessage(getContext(), (String) result.Data);
                }
        );
    }

    public interface FragmentWinnersItemClick {
        void onClick(Betslip betslip);
    }

    /**
     * While showLoading is true the adapter reports one row, the shared progress bar, whatever
     * list holds.
     */
    class FragmentWinnersAdapter extends BaseAdapter {
        boolean showLoading = false;
        ProgressBar pb = new ProgressBar(getActivity());

        void setShowLoading(boolean show) {
            showLoading = show;
            notifyDataSetChanged();
        }

        FragmentWinnersItemClick listener;

        public void setListener(FragmentWinnersItemClick listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // With 3 tickets loaded and a refresh running this returns 1; after a failed first
            // load list is still null and this returns 0.
            if (showLoading) return 1;
            if (list == null) return 0;
            return list.size();
        }

        @Override
        public Betslip getItem(int i) {
            // Only reached when not loading and list is non-null, since getCount returns 0 for a
            // null list.
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {

            if (showLoading)
                return pb;

            // A recycled view may be the progress bar, which has no row widgets, so a fresh row is
            // inflated instead.
            if (v == null || v instanceof ProgressBar)
                v = View.inflate(getContext(), R.layout.winner_ticket, null);

            Betslip item = getItem(i);

            TextView tv = v.findViewById(R.id.textView17);
            Button button = v.findViewById(R.id.button17);
            button.setTag(item);
            // Only WIN tickets get an enabled "baixa" button; every other status shows "pago",
            // disabled.
            if (item.Status == Betslip.TicketStatus.WIN) {
                button.setText(getString(R.string.baixa));
                button.setEnabled(true);
            } else {
                button.setText(getString(R.string.pago));
                button.setEnabled(false);
            }

            // A positive ParentId is displayed in place of Id, e.g. ParentId 17 shows "Bilhete
            // 17", ParentId 0 with Id 42 shows "Bilhete 42"; payment still sends Id.
            long itemId = item.ParentId > 0 ? item.ParentId : item.Id;

            String text = "<b>";
            text += "Bilhete " + itemId + "<br/>";
            // Uses the name of the first entry in Raffles for the header line.
            text += Globals.dateToString(item.mDate, "dd/MM/yyyy") + " - " + item.Raffles.get(0).Name + "</b><br/>";
            text += "Valor: " + Globals.floatToCurrencyString(item.Return) + "";

            tv.setText(Html.fromHtml(
                    text
            ));

            // The click reads the betslip from the tag set on this bind, so a recycled row reports
            // its current ticket.
            button.setOnClickListener(view -> {
                if (listener == null) return;
                Betslip betslip = (Betslip) view.getTag();
                listener.onClick(betslip);
            });
            return v;
        }
    }
}
