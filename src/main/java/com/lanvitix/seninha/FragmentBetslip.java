/*
 * Shows and edits the shared current seninha betslip and submits it to the server. The list
 * adapter, the total label and the button states all read from Betslip.getCurrent(), so each
 * change to that betslip is followed by setBetslip to redraw. Bets come from the input dialog, or
 * are generated at random once DataSource prize data has loaded. Closing asks for raffles, then
 * for confirmation, then placeBetslip posts the JSON. A successful reply is shown in a
 * registration dialog and cached in preferences, the current betslip is cleared and the host is
 * told through FragmentBetslipInterface.
 */
package com.lanvitix.seninha;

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
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.PostTicketRegistrationDialog;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.RaffleInfo;
import com.lanvitix.seninha.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {

    /**
     * Host callbacks; every use checks for null, so events are dropped until setListener is
     * called.
     */
    private FragmentBetslipInterface listener;

    private TextView tvTitle;
    private Button btClose, btBack;
    private Button btAddHunch;
    private Button btMultiple;
    private TextView tvBet;
    private BetsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and reused, so only the first call inflates the layout; the
        // lookups and listeners below run on every call.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_betslip, container, false);

        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        btAddHunch = mView.findViewById(R.id.button);
        btMultiple = mView.findViewById(R.id.button27);
        ListView listView = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView32);

        listView.setAdapter(adapter = new BetsAdapter());
        // Delete and edit come from the row controls. Delete asks first, and on yes removes that
        // part from the current betslip and redraws.
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(final TicketPart part) {
                if (getActivity() == null)
                    return;

                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Confirmar");
                dialog.setMessage("Excluir aposta?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, whichButton) -> {
                    Betslip.getCurrent().removeHunch(part);
                    setBetslip();
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                dialog.show();
            }

            @Override
            public void onEdit(TicketPart part) {
                if (listener != null)
                    listener.onEditPart(part);
            }
        });

        tvTitle.setText(getString(R.string.seninha));

        btClose.setOnClickListener(view -> btCloseClick());
        btBack.setOnClickListener(view -> btBackClick());
        btAddHunch.setOnClickListener(view -> btAddHunchClick());
        btMultiple.setOnClickListener(view -> btMultipleClick());

        // Starts disabled so the bet cannot be sent before setBetslip or the prize callback has
        // checked that bets exist.
        btClose.setEnabled(false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before the update request so the callback also sees the first answer. Add and
        // multiple are enabled only while DataSource.Prizes is non-null.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes != null);
            btMultiple.setEnabled(DataSource.Prizes != null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });
        DataSource.updatePrizeData();
        setBetslip();
    }

    private void btMultipleClick() {
        // Random bets need a prize option to pick from, so nothing happens until prizes have
        // loaded and at least one exists.
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty())
            return;

        new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog dialog, PrizeInfo prizeInfo, int quantity, float multiplier) {
                dialog.dismiss();
                Random random = new Random();
                int number;
                String s;
                ArrayList<Integer> numbers = new ArrayList<>();

                // Generated bets replace every existing bet rather than being added to them.
                Betslip.getCurrent().clearHunches();
                for (int i = 0; i < quantity; i++) {
                    numbers.clear();
                    s = "";
                    // Draws prizeInfo.Quantity distinct numbers from 1 to 60. The starting 0
                    // forces at least one draw and duplicates are drawn again, so the count must
                    // not exceed 60 or this loop never ends.
                    for (int j = 0; j < prizeInfo.Quantity; j++) {
                        number = 0;
                        while (number == 0 || numbers.contains(number)) {
                            number = random.nextInt(60) + 1;
                        }
                        s += String.format(Locale.US, "%02d - ", number);
                        numbers.add(number);
                    }
                    // Cuts the last two characters of the trailing separator: picks 7 and 42 give
                    // "07 - 42 - ", which is stored as "07 - 42 ".
                    s = s.substring(0, s.length() - 2);

                    TicketPart ticketPart = new TicketPart(s, prizeInfo.Prize, multiplier);
                    Betslip.getCurrent().addHunch(ticketPart);
                }
                adapter.notifyDataSetChanged();
                setBetslip();
            }
        }, false).show();
    }

    private void btAddHunchClick() {
        // Each hunch confirmed in the dialog is added to the current betslip; then the dialog
        // closes and the totals redraw.
        FragmentManager ft = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog dialog = FragmentGameInputDialog.newInstance();
        dialog.setListener((dialog1, hunch) -> {
            Betslip.getCurrent().addHunch(hunch);
            adapter.notifyDataSetChanged();
            dialog1.dismiss();
            setBetslip();
        });
        dialog.show(ft, "fragment_new_hunch");
    }

    private void btBackClick() {
        // With bets present, the back button acts as Clear and asks before wiping the betslip;
        // with none, it passes Back to the host.
        if (!Betslip.getCurrent().Hunches.isEmpty()) {
            if (getActivity() == null)
                return;

            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, whichButton) -> clearBetSlip());
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            dialog.show();

        } else if (listener != null) {
            listener.onBackPressed();
        }
    }

    private void btCloseClick() {
        // Disabled at once to block double taps; the raffles dialog's dismiss listener turns it
        // back on however that dialog closes.
        btClose.setEnabled(false);
        if (Betslip.getCurrent().Hunches.isEmpty())
            return;

        RafflesDialog3 dialog = new RafflesDialog3(getContext(), new RafflesDialog3.Raffles3DialogInterface() {
            @Override
            public void onOk(RafflesDialog3 rafflesDialog, ArrayList<RaffleInfo> raffleInfos) {
                // The chosen raffles replace any earlier ones. With an empty choice the betslip's
                // raffles stay cleared, the dialog stays open and nothing is sent.
                Betslip.getCurrent().Raffles.clear();
                if (!raffleInfos.isEmpty()) {
                    for (RaffleInfo raffleInfo : raffleInfos) {
                        Betslip.getCurrent().addRaffle(raffleInfo);
                    }
                    setBetslip();
                    rafflesDialog.dismiss();

                    if (getActivity() == null)
                        return;

                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("Confirmar");
                    dialog.setMessage("Confirma envio do bilhete?");
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, whichButton) -> placeBetslip());
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialog12, which) -> { });

                    // The dialog must be answered with a button, so the bet is sent only on an
                    // explicit yes.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onCancel(RafflesDialog3 rafflesDialog) {
                // Cancel also drops any raffles already on the betslip.
                Betslip.getCurrent().clearRaffles();
                rafflesDialog.dismiss();
            }
        });
        dialog.setOnDismissListener(dialog1 -> btClose.setEnabled(true));
        dialog.show();
    }

    private Request request;

    private void placeBetslip() {
        // Shows the wait dialog before posting; every reply path hides it first.
        showWaitDialog(0);
        HashMap<String, String> params = new HashMap<>();
        try {
            // The whole betslip goes as a single "json" form field holding its serialised form.
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", params, baseResponse -> {
            hideWaitDialog();
            if (baseResponse.Success) {
                // The success flag alone is not enough; the payload must also parse as a Betslip.
                // When it does not, the text is shown as the message with "NOK," removed.
                String json = (String) baseResponse.ResponseData;
                Betslip betslip = null;
                try {
                    betslip = Betslip.fromJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (betslip == null) {
                    if (baseResponse.ResponseData instanceof String) {
                        Globals.showMessage(getActivity(), json.replace("NOK,", ""));
                    } else {
                        Globals.showMessage(getActivity(), "ERRO [1]");
                    }
                } else {
                    // The registration dialog gets the parsed reply, which is separate from the
                    // current betslip cleared below; dismissing that dialog also clears and
                    // redraws.
                    showRegistered(betslip);

                    try {
                        // A cache failure is logged and does not stop the rest of the success
                        // path.
                        saveToCache(betslip.Id, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null)
                        listener.onBetslipPlaced();

                    Betslip.getCurrent().clear();
                    adapter.notifyDataSetChanged();
                }
            } else if (getActivity() != null) {
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
            }
        });
    }

    /**
     * Keeps one slot only: each placed bet overwrites the previous data and id and resets canceled
     * to false. apply writes asynchronously.
     */
    private void saveToCache(int ticketId, String data) {
        if (getActivity() == null)
            return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", ticketId);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    private void showRegistered(Betslip betslip) {
        if (getActivity() == null)
            return;

        // The dialog is not cancelable, so it closes only through its own controls; closing it
        // clears the betslip and redraws this list.
        PostTicketRegistrationDialog dialog = PostTicketRegistrationDialog.create();
        dialog.setBetslip(betslip);
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "fragment_post_registration");

        dialog.setOnDismissListener(dialog1 -> {
            clearBetSlip();
            dialog.dismiss();
        });
    }

    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    public void setBetslip() {
        // Skips the redraw when the view or context is gone, which covers callbacks that arrive
        // after the fragment has detached.
        if (mView == null || this.getContext() == null)
            return;

        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        // Sending is possible only with bets. The back button reads Back when the betslip is empty
        // and Clear otherwise, matching btBackClick.
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        if (Betslip.getCurrent().Hunches.isEmpty())
            btBack.setText(getString(R.string.voltar));
        else
            btBack.setText(getString(R.string.limpar));
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    interface BetsAdapterInterface {
        void onDelete(TicketPart part);
        void onEdit(TicketPart part);
    }

    /**
     * Reads rows straight from the current betslip, so there is no copy to keep in sync;
     * notifyDataSetChanged is enough after any change.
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
        public TicketPart getItem(int i) {
            return Betslip.getCurrent().Hunches.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused instead of being inflated again.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.ticket_part, null);
            }

            // The row text is rendered as HTML, with spaces turned into &nbsp; so runs of spaces
            // are not collapsed.
            TicketPart part = getItem(i);
            // The part is stored as the tag on the row and on both buttons, and the click handlers
            // read that tag. A recycled row therefore acts on the bet it now shows, not the one it
            // first showed.
            view.setTag(part);

            ((TextView) view.findViewById(R.id.textView5)).setText(Html.fromHtml(part.toString(true).replace(" ", "&nbsp;")));

            view.findViewById(R.id.imageButton).setOnClickListener((view1) -> {
                if (listener != null) {
                    listener.onDelete((TicketPart) view1.getTag());
                }
            });
            view.findViewById(R.id.imageButton1).setOnClickListener((view1) -> {
                if (listener != null) {
                    listener.onEdit((TicketPart) view1.getTag());
                }
            });
            view.setOnClickListener((view1) -> {
                if (listener != null) {
                    listener.onEdit((TicketPart) view1.getTag());
                }
            });
            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById(R.id.imageButton).setTag(part);
            view.findViewById(R.id.imageButton1).setTag(part);

            // The vale button and the edit icon are hidden, so editing happens by tapping the row.
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);

            return view;
        }
    }

    /**
     * Implemented by the host. It is told after a successful send, on Back with an empty betslip,
     * and when a row is chosen for editing.
     */
    public interface FragmentBetslipInterface {
        void onBetslipPlaced();

        void onBackPressed();

        void onEditPart(TicketPart part);
    }
}
