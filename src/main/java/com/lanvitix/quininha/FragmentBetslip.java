/*
 * Shows the current bet slip as a list and lets the user add hand-picked or random number sets,
 * delete entries, choose draws and submit the slip to the server. The only state is the shared
 * Betslip.getCurrent() object. BetsAdapter reads its Hunches list directly, so each change to that
 * list is followed by setBetslip(), which refreshes the rows, the total and the button states.
 * Submitting goes through btCloseClick (draw picker), then a confirmation, then placeBetslip,
 * which posts the JSON, caches the reply, shows the registration dialog and clears the slip.
 * Parent screens hear about edits, placement and back navigation through FragmentBetslipInterface.
 */
package com.lanvitix.quininha;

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
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.PostTicketRegistrationDialog;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.RaffleInfo;
import com.lanvitix.quininha.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {
    private Button btClose, btBack, btAddHunch, btMultiple;
    private BetsAdapter adapter;
    private TextView tvBet, tvTitle;
    private FragmentBetslipInterface listener;
    /**
     * Holds the pending post returned by NetServices in placeBetslip.
     */
    private Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_betslip, container, false);
        }

        btClose = (Button) mView.findViewById(R.id.button10);
        btBack = (Button) mView.findViewById(R.id.button11);
        btAddHunch = (Button) mView.findViewById(R.id.button);
        btMultiple = (Button) mView.findViewById(R.id.button27);
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        tvBet = (TextView) mView.findViewById(R.id.textView4);
        tvTitle = (TextView) mView.findViewById(R.id.textView32);

        adapter = new BetsAdapter();
        listView.setAdapter(adapter);
        // Delete asks for confirmation before removing the entry. Edit is passed on to the parent
        // listener, which handles the editing itself.
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(TicketPart part) {
                // The confirmation dialog needs the activity as its context, so nothing is shown
                // once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(FragmentBetslip.this.getActivity()).create();
                alertDialog.setTitle("Confirmar");
                alertDialog.setMessage("Excluir aposta?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, FragmentBetslip.this.getActivity().getString(R.string.sim),
                        (dialog, which) -> {
                            Betslip.getCurrent().removeHunch(part);
                            // Removing the entry changes Hunches, which the adapter reads live, so
                            // setBetslip refreshes the list, the total and the button labels
                            // together.
                            setBetslip();
                        });
                // A null listener makes "no" simply close the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                alertDialog.show();
            }

            @Override
            public void onEdit(TicketPart part) {
                if (listener != null) {
                    listener.onEditPart(part);
                }
            }
        });

        btClose.setOnClickListener(v -> btCloseClick());
        btBack.setOnClickListener(v -> btBackClick());
        btAddHunch.setOnClickListener(v -> btAddHunchClick());
        btMultiple.setOnClickListener(v -> btMultipleClick());

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getString(R.string.quininha));
        setBetslip();
        // The prize table drives both ways of adding numbers, so those buttons stay disabled until
        // DataSource reports Prizes. Close is enabled only when the slip already has entries.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes != null);
            btMultiple.setEnabled(DataSource.Prizes != null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });
        // The notifier is registered before this call so it is in place when the refresh reports
        // back.
        DataSource.updatePrizeData();
    }

    /**
     * Replaces the whole slip with `tickets` randomly generated entries, each with as many
     * distinct numbers from 1 to 80 as the chosen prize requires.
     */
    private void btMultipleClick() {
        if (DataSource.Prizes != null && !DataSource.Prizes.isEmpty()) {
            new PrizeSelectDialog(this.getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
                @Override
                public void onCancel(PrizeSelectDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(PrizeSelectDialog dialog, PrizeInfo prizeInfo, int tickets,
                                      float amount) {
                    dialog.dismiss();
                    Random rnd = new Random();
                    int n;
                    List<Integer> ns = new ArrayList<>();
                    String choices;
                    // Existing entries are cleared first, so the generated batch replaces the slip
                    // rather than adding to it.
                    Betslip.getCurrent().clearHunches();
                    for (int i = 0; i < tickets; i++) {
                        ns.clear();
                        n = 0;
                        choices = "";
                        for (int j = 0; j < prizeInfo.Quantity; j++) {
                            // n starts at 0, so at least one number is drawn. After the first
                            // pick, n is already in ns, so the loop draws again for every later
                            // number. This keeps numbers unique within one entry.
                            while (n == 0 || ns.contains(n)) {
                                n = rnd.nextInt(80) + 1;
                            }
                            // For the picks 7, 42 and 15 this builds "07 - 42 - 15 - ".
                            choices += String.format(Locale.US, "%02d - ", n);
                            ns.add(n);
                        }
                        // Drops the last two characters of the trailing separator before the text
                        // is stored in the entry.
                        choices = choices.substring(0, choices.length() - 2);
                        // Every generated entry uses the same prize and stake that were chosen in
                        // the dialog.
                        TicketPart part = new TicketPart(choices, prizeInfo.Prize, amount);
                        Betslip.getCurrent().addHunch(part);
                    }
                    adapter.notifyDataSetChanged();
                    setBetslip();
                }
            }, false
            ).show();
        }
    }

    /**
     * Opens the number picker. Its confirmed entry is appended to the slip, and then the picker is
     * dismissed and the screen refreshed.
     */
    private void btAddHunchClick() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog editNameDialogFragment = FragmentGameInputDialog.newInstance();
        editNameDialogFragment.setListener((dialog, part) -> {
            Betslip.getCurrent().addHunch(part);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
            setBetslip();
        });
        editNameDialogFragment.show(fm, "fragment_new_hunch");
    }

    /**
     * While the slip has entries, this button is labelled "limpar" (see setBetslip) and clears the
     * slip after confirmation. On an empty slip it asks the parent to go back.
     */
    private void btBackClick() {
        if (!Betslip.getCurrent().Hunches.isEmpty()) {
            if (getActivity() == null) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getActivity().getString(R.string.confirmar));
            alertDialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                    (dialog, which) -> {
                        clearBetSlip();
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            alertDialog.show();
        } else {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
    }

    private void btCloseClick() {
        // Disabled while the draw dialog is open so that a second tap cannot open another one. The
        // dismiss listener below turns it back on however the dialog closes.
        btClose.setEnabled(false);
        RafflesDialog3 rafflesDialog3 = new RafflesDialog3(getContext(),
                new RafflesDialog3.Raffles3DialogInterface() {
                    @Override
                    public void onOk(RafflesDialog3 rafflesDialog3, ArrayList<RaffleInfo> raffleInfos) {
                        // The chosen draws replace any earlier ones. With an empty selection
                        // nothing else happens and the draw dialog stays open.
                        Betslip.getCurrent().Raffles.clear();
                        if (!raffleInfos.isEmpty()) {
                            for (RaffleInfo rf : raffleInfos) {
                                Betslip.getCurrent().addRaffle(rf);
                            }
                            setBetslip();
                            rafflesDialog3.dismiss();

                            if (getActivity() == null) {
                                return;
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Confirmar");
                            alertDialog.setMessage("Confirma envio do bilhete?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                                    (dialog, which) -> placeBetslip());
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o),
                                    (dialog, which) -> {
                                    });
                            // Not cancelable, so the user has to answer yes or no explicitly.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onCancel(RafflesDialog3 rafflesDialog3) {
                        // Cancelling drops any draws already attached to the slip.
                        Betslip.getCurrent().clearRaffles();
                        rafflesDialog3.dismiss();
                    }
                });
        rafflesDialog3.setOnDismissListener(dialog -> btClose.setEnabled(true));
        rafflesDialog3.show();
    }

    private void placeBetslip() {
        // envia para o servidor
        showWaitDialog(0);

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", params
                , object -> {
                    // The wait dialog is hidden first for every reply, whether it succeeded or
                    // failed.
                    hideWaitDialog();

                    if (object.Success) {
                        // A successful reply carries the registered ticket as JSON. If it can't be
                        // parsed into a Betslip, the same text is treated as an error message.
                        String res = (String) object.ResponseData;
                        Betslip ticket = null;
                        try {
                            ticket = Betslip.fromJson(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ticket != null) {
                            showRegistered(ticket);
                            try {
                                // The raw reply is stored under the ticket id returned by the
                                // server.
                                saveToCache(ticket.Id, res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onBetslipPlaced();
                            }
                            Betslip.getCurrent().clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            // An error reply such as "NOK,reason" is shown as "reason".
                            if (object.ResponseData instanceof String) {
                                Globals.showMessage(getActivity(), res.replace("NOK,", ""));
                            } else {
                                Globals.showMessage(getActivity(), "ERRO [1]");
                            }
                        }
                    } else if (getActivity() != null) {
                        Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
                    }
                });
    }

    /**
     * Keeps only the last placed ticket in the private "last_ticket" preferences, overwriting the
     * previous one. The canceled flag is reset to false, and apply() writes asynchronously.
     */
    private void saveToCache(int id, String data) {
        if (getActivity() == null) {
            return;
        }
        SharedPreferences sp = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    /**
     * The registration dialog can't be cancelled, and dismissing it clears the slip and refreshes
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
        dialog.setOnDismissListener(dialog12 -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    /**
     * Returns early when the view hasn't been built or the fragment is detached, so late callbacks
     * do nothing.
     */
    public void setBetslip() {
        if (mView == null || getContext() == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        // The back button's label follows the same empty or non-empty test that btBackClick uses
        // to decide between going back and clearing.
        if (Betslip.getCurrent().Hunches.isEmpty()) {
            btBack.setText(getString(R.string.voltar));
        } else {
            btBack.setText(getString(R.string.limpar));
        }
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    public interface FragmentBetslipInterface {
        void onEditPart(TicketPart part);

        void onBetslipPlaced();

        void onBackPressed();
    }

    /**
     * Reads Betslip.getCurrent().Hunches directly rather than keeping its own copy, so a row's
     * position is simply its index in that list, and getItemId returns the position.
     */
    class BetsAdapter extends BaseAdapter {

        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Hunches.size();
        }

        @Override
        public TicketPart getItem(int position) {
            return Betslip.getCurrent().Hunches.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A recycled row is reused, and a new one is inflated only when none is offered.
                v = View.inflate(getContext(), R.layout.ticket_part, null);
            }
            TicketPart part = getItem(position);
            // The part is stored as a tag on the row and its buttons, and the listeners read the
            // tag when clicked. This way a recycled row reports the entry it currently shows, not
            // the one it was first built for.
            v.setTag(part);
            TextView tvchoice = v.findViewById(R.id.textView5);
            // Spaces become &nbsp; because HTML rendering would otherwise collapse runs of spaces
            // in the formatted entry.
            tvchoice.setText(Html.fromHtml(part.toString(true).replace(" ", "&nbsp;")));
            v.findViewById(R.id.imageButton).setOnClickListener(v12 -> {
                if (listener != null) {
                    listener.onDelete((TicketPart) v12.getTag());
                }
            });
            View.OnClickListener editClickListener = v1 -> {
                if (listener != null) {
                    listener.onEdit((TicketPart) v1.getTag());
                }
            };
            v.findViewById(R.id.imageButton1).setOnClickListener(editClickListener);
            // Tapping the whole row triggers editing, which keeps editing reachable even though
            // the edit button is hidden below.
            v.setOnClickListener(editClickListener);
            v.setClickable(true);
            v.setFocusable(true);
            v.findViewById(R.id.imageButton).setTag(part);
            v.findViewById(R.id.imageButton1).setTag(part);
            v.findViewById(R.id.btVale).setVisibility(View.GONE);
            v.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    interface BetsAdapterInterface {
        void onDelete(TicketPart part);
        void onEdit(TicketPart part);
    }
}
