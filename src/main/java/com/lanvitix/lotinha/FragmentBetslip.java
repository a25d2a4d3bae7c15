/*
 * Shows, edits and submits the current betslip, which is the shared Betslip.getCurrent() object. A
 * list adapter renders its hunches. Manual entry, random fill, delete confirmation and raffle
 * choice each change that shared object and then call setBetslip to refresh the list, the total
 * and the buttons. Submission runs in a fixed order: raffle selection, a confirmation, a POST of
 * the betslip JSON, the registration dialog, a cached copy of the server's ticket, the host
 * listener's notification and a reset of the betslip. The host receives back, edit and placed
 * events through FragmentBetslipInterface.
 */
package com.lanvitix.lotinha;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.PostTicketRegistrationDialog;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.RaffleInfo;
import com.lanvitix.lotinha.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {

    /**
     * Reads straight from Betslip.getCurrent().Hunches on every call and keeps no copy of its own,
     * so changes appear after notifyDataSetChanged.
     */
    class BetsAdapter extends BaseAdapter {

        /**
         * Set in onCreateView; each row handler skips the call while it is null.
         */
        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Hunches.size();
        }

        @Override
        public TicketPart getItem(int i) {
            return Betslip.getCurrent().Hunches.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = View.inflate(getContext(), R.layout.ticket_part, null);
            }

            final TicketPart ticketPart = getItem(i);

            view.setTag(ticketPart);

            TextView tvHunch = (TextView) view.findViewById(R.id.textView5);
            // Spaces become &nbsp; so that rendering the text as HTML keeps runs of spaces in the
            // hunch instead of collapsing them.
            tvHunch.setText(Html.fromHtml(ticketPart.toString(true).replace(" ", "&nbsp;")));

            view.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete((TicketPart) view.getTag());
                    }
                }

            });

            view.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEdit((TicketPart) view.getTag());
                    }
                }

            });

            // Because imageButton1 is hidden below, tapping the row is the only way this adapter
            // raises onEdit.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit((TicketPart) v.getTag());
                    }
                }
            });

            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById(R.id.imageButton).setTag(ticketPart);
            view.findViewById(R.id.imageButton1).setTag(ticketPart);

            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);


            return view;
        }

    }

    interface BetsAdapterInterface {
        public void onDelete(TicketPart ticketPart);
        public void onEdit(TicketPart ticketPart);
    }

    public interface FragmentBetslipInterface {
        public void onBackPressed();
        public void onEditPart(TicketPart ticketPart);
        public void onBetslipPlaced();
    }

    private Button btClose;
    private Button btBack;
    private Button btAddHunch;
    private BetsAdapter adapter;
    private Button btMultiple;

    private TextView tvBet;
    private TextView tvTitle;
    private FragmentBetslipInterface listener;
    private Request request;

    public FragmentBetslip() {
        // Required empty public constructor
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_betslip, container, false);
        }

        btClose = (Button) mView.findViewById(R.id.button10);
        btBack = (Button) mView.findViewById(R.id.button11);
        btAddHunch = (Button) mView.findViewById(R.id.button);
        btMultiple = (Button) mView.findViewById(R.id.button27);
        ListView lvBets = (ListView) mView.findViewById(R.id.listView);
        tvBet = (TextView) mView.findViewById(R.id.textView4);
        tvTitle = (TextView) mView.findViewById(R.id.textView32);

        // The adapter is kept in a field because later handlers call notifyDataSetChanged on it.
        lvBets.setAdapter(adapter = new BetsAdapter());

        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(final TicketPart ticketPart) {

                if (getActivity() == null) {
                    return;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Confirmar");

                alertDialog.setMessage("Excluir aposta?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getActivity().getString(R.string.sim), (dialogInterface, i) -> {
                    Betslip.getCurrent().removeHunch(ticketPart);
                    setBetslip();
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                alertDialog.show();
            }

            @Override
            public void onEdit(TicketPart ticketPart) {
                if (listener != null) {
                    listener.onEditPart(ticketPart);
                }
            }
        });

        btClose.setOnClickListener((View v) -> btCloseClick());
        btBack.setOnClickListener((View v) -> btBackClick());
        btAddHunch.setOnClickListener((View v) -> btAddHunchClick());
        btMultiple.setOnClickListener(v -> btMultipleClick());

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The notifier decides which buttons are usable: adding or random-filling hunches needs
        // loaded prize data, and placing the betslip needs at least one hunch.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes != null);
            btMultiple.setEnabled(DataSource.Prizes!=null);

            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });

        DataSource.updatePrizeData();

        tvTitle.setText(getString(R.string.lotinha));

        setBetslip();
    }

    /**
     * Replaces the whole betslip with randomly generated hunches. It does nothing until prize data
     * is loaded and non-empty.
     */
    private void btMultipleClick() {

        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()) {
            return;
        }

        PrizeSelectDialog dialog = new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog prizeSelectDialog) {
                prizeSelectDialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog prizeSelectDialog, PrizeInfo prizeInfo, int Qty, float value) {

                prizeSelectDialog.dismiss();
                Random random = new Random();
                ArrayList<Integer> numbers = new ArrayList<>();

                // Existing hunches are discarded first, so the list is rebuilt from empty with the
                // generated hunches only.
                Betslip.getCurrent().clearHunches();

                for (int i = 0; i < Qty; i++) {

                    numbers.clear();
                    String currentHunch = "";

                    // Each hunch gets prizeInfo.Quantity distinct numbers. The numbers list is
                    // cleared for every hunch, so repeats are prevented within one hunch but not
                    // across hunches.
                    for (int k = 0; k < prizeInfo.Quantity; k++) {

                        int n = 0;

                        // draw a number from 1 to 25 not yet in this hunch
                        while (n == 0 || numbers.contains(n)) {
                            n = random.nextInt(25) + 1;
                        }

                        // Example: drawing 7 and then 19 gives "07 - 19 - " before the trim below.
                        currentHunch += String.format(Locale.US, "%02d - ", n);
                        numbers.add(n);
                    }

                    // drop the trailing separator
                    currentHunch = currentHunch.substring(0, currentHunch.length() - 2);

                    // Every generated hunch carries the same prize from prizeInfo and the same
                    // stake value chosen in the dialog.
                    TicketPart part = new TicketPart(currentHunch, prizeInfo.Prize, value);

                    Betslip.getCurrent().addHunch(part);
                }

                adapter.notifyDataSetChanged();

                setBetslip();
            }
        }, false);

        dialog.show();
    }

    /**
     * Opens the manual entry dialog. Its callback adds the finished TicketPart to the shared
     * betslip, refreshes the list and closes the dialog.
     */
    private void btAddHunchClick() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentGameInputDialog fragmentGameInput = FragmentGameInputDialog.newInstance();

        fragmentGameInput.setListener((fragmentGameInputDialog, ticketPart) -> {
            Betslip.getCurrent().addHunch(ticketPart);
            adapter.notifyDataSetChanged();

            fragmentGameInputDialog.dismiss();

            setBetslip();
        });

        fragmentGameInput.show(fragmentManager, "fragment_new_hunch");
    }

    /**
     * The same button acts as back when the betslip is empty and as clear otherwise, matching the
     * label setBetslip gives it. Clearing asks for confirmation first.
     */
    private void btBackClick() {

        if (Betslip.getCurrent().Hunches.isEmpty()) {
            if (listener != null) {
                listener.onBackPressed();
            }
            return;
        }

        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle( getActivity().getString(R.string.confirmar));
        alertDialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getActivity().getString(R.string.sim), (dialogInterface, i) -> clearBetSlip());
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * The button is disabled first so repeated taps cannot open several raffle dialogs. The
     * dismiss listener below enables it again however the dialog closes.
     */
    private void btCloseClick() {
        btClose.setEnabled(false);

        RafflesDialog3 raffleDialog = new RafflesDialog3(getContext(), new RafflesDialog3.RafflesDialog3Interface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles) {

                // Raffles are rebuilt from the current selection each time, so earlier picks do
                // not accumulate.
                Betslip.getCurrent().Raffles.clear();

                // With nothing selected, the raffle dialog stays open and nothing is sent.
                if (selectedRaffles.isEmpty()) {
                    return;
                }

                for (RaffleInfo selectedRaffle : selectedRaffles) {
                    Betslip.getCurrent().addRaffle(selectedRaffle);
                }


                setBetslip();
                dialog.dismiss();

                if (getActivity() != null) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Confirmar");
                    alertDialog.setMessage("Confirma envio do bilhete?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> placeBetslip());
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialogInterface, i) -> {
                    });
                    // The dialog is not cancelable, so the user must answer yes or no.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }

            @Override
            public void onCancel(RafflesDialog3 dialog) {
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });

        raffleDialog.setOnDismissListener(dialog -> btClose.setEnabled(true));

        raffleDialog.show();
    }

    /**
     * Posts the current betslip. hideWaitDialog is the callback's first step, so the wait dialog
     * opened here closes whatever the outcome.
     */
    private void placeBetslip() {

        showWaitDialog(0);

        HashMap<String, String> post = new HashMap<>();

        // If JSON conversion throws, the map is sent without the "json" entry.
        try {
            post.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is kept in a field. The response text either parses into the registered
        // betslip or carries an error message.
        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", post, data -> {

            hideWaitDialog();

            if (!data.Success) {
                if (getActivity() != null)
                    Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
                return;
            }

            String ticket = (String) data.ResponseData;

            Betslip betslip = null;
            try {
                betslip = Betslip.fromJson(ticket);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A response that does not parse is shown to the user as a message, with the text
            // "NOK," removed.
            if (betslip == null) {
                if (data.ResponseData instanceof String) {
                    Globals.showMessage(getActivity(), ticket.replace("NOK,", ""));
                } else {
                    Globals.showMessage(getActivity(), "ERRO [1]");
                }
                return;
            }

            // After a successful placement the steps run in this order: show the registered
            // ticket, cache the raw response under its id, tell the host, then empty the shared
            // betslip.
            showRegistered(betslip);

            try {
                saveToCache(betslip.Id, ticket);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onBetslipPlaced();
            }

            Betslip.getCurrent().clear();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Keeps only the latest ticket: each call overwrites the same three keys in the "last_ticket"
     * preferences and resets canceled to false. apply commits the write in the background.
     */
    private void saveToCache(int ticketId, String data) {

        if (getActivity() == null) {
            return;
        }

        SharedPreferences sp = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putString("data", data);
        editor.putInt("ticket_id", ticketId);
        editor.putBoolean("canceled", false);

        editor.apply();
    }

    /**
     * The registration dialog cannot be cancelled. Dismissing it clears the betslip and refreshes
     * the screen.
     */
    private void showRegistered(Betslip ticket) {

        if (getActivity() == null) {
            return;
        }

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(ticket);

        dialog.setCancelable(false);

        dialog.show(getChildFragmentManager(), "fragment_post_registration");

        dialog.setOnDismissListener(dlg -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    /**
     * Refreshes everything derived from the shared betslip: the list, the total value, the close
     * button and the back label. It returns without effect when the view is not built or the
     * fragment has no context.
     */
    public void setBetslip() {

        if (mView == null||getContext() == null) {
            return;
        }

        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));

        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());

        // With an empty betslip the label is voltar and back navigates away; otherwise the label
        // is limpar and back clears, matching btBackClick.
        if (Betslip.getCurrent().Hunches.isEmpty()) {
            btBack.setText(getString(R.string.voltar));
        } else {
            btBack.setText(getString(R.string.limpar));
        }
    }

}
