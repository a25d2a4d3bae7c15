/*
 * Edits and submits the bet slip held by Betslip.getCurrent(), shared state that the list adapter
 * reads directly and that dialogs and the host change. Users add bets from a spinner or
 * BetsDialog, delete rows and add extras, and those choices go to the host through
 * FragmentBetslipInterface. Submitting follows a fixed chain: btCloseClick checks the maximum bet
 * and the bonus rule, the raffle dialog runs, a confirmation dialog asks, then placeBetslip posts
 * the slip as JSON. On success it caches the reply, shows the registered ticket and clears the
 * slip when that dialog closes. After any change to the slip, setBetslip refreshes the list, total
 * and buttons.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.PostTicketRegistrationDialog;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {
    /**
     * onBetTypeSelected receives a null parent part for a new bet, and the existing part when an
     * extra is added to it.
     */
    public interface FragmentBetslipInterface {
        void onBackPressed();
        void onBetslipPlaced();
        void onEditPart(TicketPartInfo part);
        void onBetTypeSelected(TicketPartInfo parentPart, BetInfo betType);
    }

    private TextView tvBet;
    private BetsAdapter adapter;
    private FragmentBetslipInterface listener;
    private Button btClose;
    private Button btBack;
    private Spinner spBetTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_jogo, container, false);
        }

        spBetTypes = mView.findViewById(R.id.spBetTypes);
        spBetTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Selecione..." placeholder that refreshBetTypesSpinner
                // inserts, so choosing it starts no bet.
                if (position == 0) return;
                if (listener != null && view != null) {
                    // Rows are built as "PREFIX - Name", so splitting the shown text on " - "
                    // recovers the prefix; for example "XX - Name" gives "XX".
                    String[] parts = ((AppCompatTextView) view).getText().toString().split(" - ");
                    final String prefix = parts[0];
                    // The Handler is tied to the UI thread's looper. Posting runs the host
                    // callback and the reset to the placeholder after the current selection event
                    // finishes, so the spinner is back at position 0 for the next choice.
                    new Handler().post(() -> {
                        listener.onBetTypeSelected(null, DataSource.getBetInfoByPrefix(prefix));
                        spBetTypes.setSelection(0);
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        final ListView listView = mView.findViewById(R.id.listView);

        tvBet = mView.findViewById(R.id.textView4);

        // The adapter reads parts straight from the current Betslip and keeps no copy, so a change
        // to the slip only needs notifyDataSetChanged.
        listView.setAdapter(adapter = new BetsAdapter());
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(final TicketPartInfo part) {
                if (getActivity() == null) return;
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Confirmar");
                alertDialog.setMessage("Excluir aposta?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (DialogInterface dialog, int which) -> {
                    Betslip.getCurrent().removePart(part);
                    setBetslip();
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface dialog, int which) -> {});

                alertDialog.show();
            }

            @Override
            public void onEdit(TicketPartInfo part) {
                if (listener != null) listener.onEditPart(part);
            }

            @Override
            public void onAddExtra(TicketPartInfo part) {
                // Passes the part's own bet type, where a new bet passes null, and returns the
                // chosen type with this part as parent, so the host attaches it to that part as an
                // extra.
                BetsDialog dialog = new BetsDialog(getContext(), part.BetType, (d, b) -> {
                    d.dismiss();
                    if (listener != null) listener.onBetTypeSelected(part, b);
                });
                dialog.show();
            }
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has assigned spBetTypes, btClose and btBack, which this method
        // and setBetslip use.
        refreshBetTypesSpinner();

        btClose.setOnClickListener((View v) -> btCloseClick());
        btBack.setOnClickListener((View v) -> btBackClick());
        mView.findViewById(R.id.button).setOnClickListener((View v) -> {
            BetsDialog dialog2 = new BetsDialog(getActivity(), null, (d, b) -> {
                if (listener != null) listener.onBetTypeSelected(null, b);
               d.dismiss();
            });
            dialog2.show();
        });

        setBetslip();
    }

    private void btBackClick() {
        // With an empty slip the button acts as back. Otherwise it asks whether to clear the slip,
        // which matches the label setBetslip gives the button.
        if (Betslip.getCurrent().Parts.isEmpty()) {
            if (listener != null) listener.onBackPressed();
        } else {
            if (getActivity() == null) return;

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getActivity().getString(R.string.confirmar));
            alertDialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (DialogInterface dialog, int which) -> clearBetSlip());
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface dialog, int which) -> {});
            alertDialog.show();
        }
    }

    private void btCloseClick() {
        // For example, a single value of 60 with MaxBet 50 shows the limit message and sends
        // nothing.
        if (Betslip.getCurrent().getSingleValue() > Globals.userInfo.Region.MaxBet) {
            Globals.showMessage(getActivity(), "Aposta máxima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet) + " por bilhete.");
            return;
        }

        BetInfo mb = DataSource.getBetInfoByPrefix("MB");
        // Bonus rule: when the MB type is active and the slip total reaches FreeBetThreshold
        // without an MB part, the host is asked to add the free bet and submission stops. Once an
        // MB part is present, this step passes.
        if (mb != null && mb.Active && Betslip.getCurrent().getTotalValue() >= Globals.userInfo.Region.FreeBetThreshold) {
            if (!Betslip.getCurrent().hasBetType("MB")) {
                if (listener != null) listener.onBetTypeSelected(null, BetInfo.getFreeBetInfo());
                return;
            }
        }

        // Blocks further presses while the raffle and confirmation dialogs are open. Cancelling,
        // answering no or a failed request enables the button again.
        btClose.setEnabled(false);
        this.showRafflesDialog(this::showPlaceBetslipConfirmation, true);
    }

    private void showRafflesDialog(Runnable onOk, boolean showTotal) {
        RafflesDialog4 dialog = RafflesDialog4.newInstance();
        dialog.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> selectedRaffles) {
                // setBetslip enables the send button again when parts exist, and the confirmation
                // step that follows disables it once more.
                setBetslip();
                dialog.dismiss();
                if (onOk != null) {
                    onOk.run();
                }
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                btClose.setEnabled(true);
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        dialog.setShowTotal(showTotal);
    }

    private void showPlaceBetslipConfirmation() {
        if (getActivity() == null) return;

        btClose.setEnabled(false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Confirmar");
        alertDialog.setMessage("Confirma envio do bilhete?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (DialogInterface dialog, int which) -> placeBetslip());
        // Answering no goes through setBetslip, which enables the send button again if the slip
        // still has parts. setCancelable(false) below allows only these two answers.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface dialog, int which) -> setBetslip());

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private Request request;
    private void placeBetslip() {
        // The wait dialog stays up during the network call and is hidden first thing in the
        // response callback.
        showWaitDialog(0);

        HashMap<String, Object> parms = new HashMap<>();
        try {
            parms.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.request = Globals.netServices.get("?f=placeBetslip", parms, result -> {
            hideWaitDialog();
            btClose.setEnabled(false);
            // On success the raffle selection is cleared and the reply is parsed as a Betslip. A
            // reply that does not parse is shown as a message with "NOK," removed; for example,
            // "NOK,reason" shows "reason".
            if (result.Success) {
                Betslip.getCurrent().clearRaffles();
                String response = (String)result.ResponseData;

                btClose.setEnabled(true);
                Betslip betSlip = null;
                try {
                    betSlip = Betslip.fromJson(response);
                    // Exceptions here are only printed. If parsing failed, betSlip stays null and
                    // the message branch below runs.
                    Globals.loginStatus.blindUpdateLayout(betSlip.NewUserBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (betSlip != null) {
                    showRegistered(betSlip);
                    try {
                        // A failed cache write does not stop the flow, and the host gets
                        // onBetslipPlaced after the registration dialog is shown.
                        saveToCache(betSlip.Id, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) listener.onBetslipPlaced();
                } else if (result.ResponseData instanceof String) {
                    Globals.showMessage(getActivity(), response.replace("NOK,", ""));
                } else {
                    Globals.showMessage(getActivity(), "ERRO [1]");
                }
            } else if (getActivity() != null) {
                btClose.setEnabled(true);
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
            }
        });
    }

    // Cache
    private void saveToCache(int id, String data) {
        // Keeps only the last placed ticket: each call overwrites data and ticket_id in the
        // "last_ticket" preferences and sets canceled back to false. apply writes asynchronously.
        if (getActivity() == null) return;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE).edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    private void showRegistered(Betslip data) {
        if (getActivity() == null) return;

        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(data);
        // Not cancelable, so the slip is cleared only when the dialog is dismissed through its own
        // controls, via the listener set below.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");
        dialog.setOnDismissListener(di -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }



    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    /**
     * Public so the host can refresh after it changes the slip. It does nothing before the view
     * exists or when no context is attached. The back label follows the same empty check that
     * btBackClick uses.
     */
    public void setBetslip() {
        if (mView == null || getContext() == null) return;
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        btClose.setEnabled(Betslip.getCurrent().PartCount > 0);
        if (Betslip.getCurrent().Parts.isEmpty()) btBack.setText(getString(R.string.voltar));
        else btBack.setText(getString(R.string.limpar));
    }

    public void refreshBetTypesSpinner() {
        if (getContext() == null) return;

        ArrayList<BetInfo> types = DataSource.getActiveBetTypes();
        int itemCount = types.size();

        // descartar modalidade BONUS
        final BetInfo bonus = DataSource.getBetInfoByPrefix("MB"); // bonus
        // Sizing example: with five active types including an active MB, the array has 4 + 1
        // slots, the placeholder plus four "PREFIX - Name" rows.
        if (bonus != null && bonus.Active) --itemCount;

        String[] items = new String[itemCount + 1];
        items[0] = "Selecione...";

        int n = 1;
        for (int i = 0; i < types.size(); i++) {
            // descartar modalidade BONUS
            if (types.get(i).Prefix.equals("MB")) continue;

            // n starts at 1 because slot 0 holds the placeholder.
            items[n++] = types.get(i).Prefix + " - " + types.get(i).Name;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items);
        spBetTypes.setAdapter(adapter);
        ((ArrayAdapter)spBetTypes.getAdapter()).notifyDataSetChanged();
        spBetTypes.setSelection(0);
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    public void resetOptions() {
        // new Handler() binds to the calling thread's looper, so this must be called from the UI
        // thread. The reset to the placeholder happens after 100 ms.
        new Handler().postDelayed(() -> spBetTypes.setSelection(0), 100);
    }

    /**
     * Row actions that a list row reports back to the fragment.
     */
    interface BetsAdapterInterface {
        void onDelete(TicketPartInfo part); // excluir aposta
        void onEdit(TicketPartInfo part); // editar aposta
        void onAddExtra(TicketPartInfo part); // modificadores
    }

    class BetsAdapter extends BaseAdapter {
        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // The count and the items come live from Betslip.getCurrent(), so list positions match
            // the order of the slip's Parts.
            return Betslip.getCurrent().Parts.size();
        }

        @Override
        public TicketPartInfo getItem(int i) {
            return Betslip.getCurrent().Parts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes when an earlier part is deleted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) view = View.inflate(getContext(), R.layout.ticket_part, null);
            final TicketPartInfo bet = this.getItem(i);
            // The part is stored as the tag of the row and of each button. The click handlers read
            // it from the clicked view, so they stay correct when a recycled row is bound to
            // another part.
            view.setTag(bet);

            TextView tvBetInfo = view.findViewById(R.id.textView5);

            tvBetInfo.setText(Html.fromHtml(bet.toString(true)));

            view.findViewById(R.id.imageButton).setOnClickListener((View x) -> {
                if (listener != null) {
                    TicketPartInfo ticketPart = (TicketPartInfo)x.getTag();
                    this.listener.onDelete(ticketPart);
                }
            });

            view.findViewById(R.id.imageButton1).setOnClickListener((View x) -> {
                if (listener != null) {
                    TicketPartInfo ticketPart = (TicketPartInfo)x.getTag();
                    listener.onEdit(ticketPart);
                }
            });
            view.setOnClickListener((View x) -> {
                if (listener != null) {
                    TicketPartInfo ticketPart = (TicketPartInfo)x.getTag();
                    listener.onEdit(ticketPart);
                }
            });
            view.findViewById(R.id.btVale).setOnClickListener((View x) -> {
                if (listener != null) {
                    TicketPartInfo ticketPart = (TicketPartInfo)x.getTag();
                    listener.onAddExtra(ticketPart);
                }
            });

            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById(R.id.imageButton).setTag(bet);
            view.findViewById(R.id.imageButton1).setTag(bet);
            view.findViewById(R.id.btVale).setTag(bet);

            // The extra button stays hidden until the asynchronous lookup of child bet types for
            // the slip's Placement reports at least one. The edit button is always hidden, so
            // edits come from tapping the row.
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            final View itemView = view;
            bet.BetType.getPossibleChildrenOnDemand(Betslip.getCurrent().Placement, children -> {
                itemView.findViewById(R.id.btVale).setVisibility(children.isEmpty() ? View.GONE : View.VISIBLE);
            });

            return view;
        }
    }
}
