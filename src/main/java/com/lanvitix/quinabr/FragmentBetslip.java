/*
 * Shows the current bet slip as a list and lets the user add, delete, edit or randomly generate
 * 13-number hunches, then submit the slip. Every view reads and mutates the shared slip returned
 * by Betslip.getCurrent(), and each mutation is followed by setBetslip() so the list, total and
 * button states follow it. Submission is a chain: btCloseClick picks raffles, a confirmation
 * dialog calls placeBetslip, and a successful reply shows the registration dialog, caches the
 * ticket and clears the slip. A listener supplied by the host receives back, edit and placed
 * events.
 */
package com.lanvitix.quinabr;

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
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.PostTicketRegistrationDialog;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.RaffleInfo;
import com.lanvitix.quinabr.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

/**
 * Fragment hosting the bet slip screen; its UI fields are bound in onCreateView and must exist
 * before onViewCreated and setBetslip use them.
 */
public class FragmentBetslip extends MyFragment {

    private BetsAdapter adapter;
    private Button btClose;
    private Button btBack;
    private Button btAddHunch;
    private Button btMultiple;
    private TextView tvBet;
    private TextView tvTitle;
    /**
     * Holds the last network request made by placeBetslip.
     */
    private Request request;
    /**
     * Host callback; it may be null, so every use is guarded.
     */
    private FragmentBetslipInterface listener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an already inflated view, so returning to this fragment keeps the same layout
        // instance rather than inflating again.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_betslip, container, false);

        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        btAddHunch = mView.findViewById(R.id.button);
        btMultiple = mView.findViewById(R.id.button27);
        ListView listView = mView.findViewById(R.id.listView);

        tvBet = mView.findViewById(R.id.textView4);
        tvTitle = mView.findViewById(R.id.textView32);

        // The adapter reads Betslip.getCurrent().Hunches directly, so it holds no copy and only
        // needs notifyDataSetChanged after the slip changes.
        listView.setAdapter(adapter = new BetsAdapter());
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(TicketPart part) {
                // A detached fragment has no activity to build the dialog with, so the delete is
                // skipped.
                if(getActivity()==null) return;
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Confirmar");
                dialog.setMessage("Excluir aposta?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,getActivity().getString(R.string.sim), (dialog1, which) -> {
                    // Removes the part from the shared slip, then setBetslip refreshes the list,
                    // the total and the button states.
                    Betslip.getCurrent().removeHunch(part);
                    setBetslip();
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener)null);
                dialog.show();
            }
            @Override
            public void onEdit(TicketPart part) {
                if(listener!=null) listener.onEditPart(part);
            }
        });

        btClose.setOnClickListener(view -> btCloseClick());
        btBack.setOnClickListener(view -> btBackClick());
        btAddHunch.setOnClickListener(view -> btAddHunchClick());
        btMultiple.setOnClickListener(view -> btMultipleClick());

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(getString(R.string.quinabr));

        // Registers a callback that enables the generate buttons only once prize data is present
        // and enables submit only while the slip has hunches.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes!=null);
            btMultiple.setEnabled(DataSource.Prizes!=null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });

        // Asks DataSource to refresh prize data, which the notifier above reacts to; setBetslip
        // then draws the current slip.
        DataSource.updatePrizeData();
        setBetslip();
    }

    /**
     * Replaces the whole slip with qty randomly generated hunches, each worth amountEach; without
     * prize data nothing happens.
     */
    private void btMultipleClick() {
        if(DataSource.Prizes==null || DataSource.Prizes.isEmpty()) return;

        PrizeSelectDialog dialog = new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int qty, float amountEach) {
                dialog.dismiss();
                Random random = new Random();
                ArrayList<Integer> nums = new ArrayList<>();
                int n;
                // Existing hunches are dropped first, so choosing qty 3 and 2.00 each leaves
                // exactly three parts of 2.00.
                Betslip.getCurrent().clearHunches();

                for (int q = 0; q < qty; q++) {
                    nums.clear();
                    String hunch = "";
                    // Draws 13 distinct numbers from 1 to 80; n starts at 0 so the loop runs at
                    // least once, and redraws repeat until the number is not already in nums.
                    for (int i = 0; i < 13; i++) {
                        n = 0;
                        while (n == 0 || nums.contains(n)) {
                            n = random.nextInt(80) + 1;
                        }
                        hunch += String.format(Locale.US, "%02d - ", n);
                        nums.add(n);
                    }
                    // Cuts the last two characters, the dash and space of the final separator, so
                    // "05 - 17 - " becomes "05 - 17 ".
                    hunch = hunch.substring(0, hunch.length() - 2);

                    TicketPart part = new TicketPart(hunch, amountEach);
                    Betslip.getCurrent().addHunch(part);
                }
                adapter.notifyDataSetChanged();
                setBetslip();
            }
        }, false);
        dialog.show();
    }

    /**
     * Opens the number picker; the hunch it returns is appended to the slip, the picker is
     * dismissed and the screen refreshed.
     */
    private void btAddHunchClick() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog dialog = FragmentGameInputDialog.newInstance();
        dialog.setListener((input, game) -> {
            Betslip.getCurrent().addHunch(game);
            adapter.notifyDataSetChanged();
            input.dismiss();
            setBetslip();
        });
        dialog.show(fm, "fragment_new_hunch");
    }

    /**
     * With hunches on the slip, the back button asks to clear them; with an empty slip it passes
     * the back action to the host.
     */
    private void btBackClick() {
        if(!Betslip.getCurrent().Hunches.isEmpty()){
            if(getActivity()==null) return;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> {
                clearBetSlip();
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            dialog.show();
        }
        else{
            if(listener!=null) listener.onBackPressed();
        }
    }

    /**
     * The submit button is disabled while the raffle dialog is open so it cannot be opened twice;
     * the dismiss listener turns it back on.
     */
    private void btCloseClick() {
        btClose.setEnabled(false);
        RafflesDialog3 dialog = new RafflesDialog3(getContext(), new RafflesDialog3.Raffles3DialogInterface() {
            @Override
            public void onOk(RafflesDialog3 rafflesDialog, ArrayList<RaffleInfo> raffle) {
                // The raffle choice replaces any previous one; an empty selection leaves the
                // dialog open and sends nothing.
                Betslip.getCurrent().Raffles.clear();
                if(!raffle.isEmpty() ){
                    for(RaffleInfo r: raffle){
                        Betslip.getCurrent().addRaffle(r);
                    }

                    setBetslip();
                    rafflesDialog.dismiss();

                    if(getActivity()==null) return;
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("Confirmar");
                    dialog.setMessage("Confirma envio do bilhete?");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> {
                        //send
                        placeBetslip();
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialog1, which) -> {
                        //cancel
                    });
                    // Non-cancelable so the user has to answer yes or no before the slip is sent.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            @Override
            public void onCancel(RafflesDialog3 rafflesDialog) {
                // Cancelling discards any raffles already on the slip.
                Betslip.getCurrent().clearRaffles();
                rafflesDialog.dismiss();
            }
        });

        dialog.setOnDismissListener(dialog14 -> btClose.setEnabled(true));
        dialog.show();
    }

    /**
     * Posts the slip as JSON under the "json" key and, on success, expects the registered slip
     * back as a JSON string.
     */
    private void placeBetslip() {
        showWaitDialog(0);
        HashMap<String, String> map = new HashMap<>();
        // If serialization fails the stack trace is printed and the request still goes out without
        // the "json" entry.
        try {
            map.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request = NetServices.getInstance(getActivity()).post("?f=placeBetslip", map, response -> {
            hideWaitDialog();
            if(response.Success) {
                String ret = (String) response.ResponseData;
                Betslip betslip = null;
                try {
                    // A reply that does not parse as a slip leaves betslip null and falls to the
                    // error branch.
                    betslip = Betslip.fromJson(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(betslip!=null){
                    showRegistered(betslip);
                    try {
                        // Stores the returned JSON so the last ticket can be shown later; a
                        // failure here does not stop the listener and clearing below.
                        saveToCache(betslip.Id, ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(listener!=null) listener.onBetslipPlaced();
                    Betslip.getCurrent().clear();
                    adapter.notifyDataSetChanged();
                }
                else{
                    // A non-slip string reply is shown to the user with any "NOK," prefix removed.
                    if(response.ResponseData instanceof String)
                        Globals.showMessage(getActivity(), ret.replace("NOK,", ""));
                    else
                        Globals.showMessage(getActivity(),"ERRO [1]");
                }
            }
            else if(getActivity()!=null){
                Globals.showMessage(getActivity(),getString(R.string.tente_novamente));
            }
        });
    }

    /**
     * Keeps only the latest ticket in the "last_ticket" preferences: its JSON, its id and a
     * canceled flag reset to false; apply writes in the background.
     */
    private void saveToCache(int id, String json) {
        if(getActivity()==null) return;
        SharedPreferences preferences = getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("data", json);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    /**
     * Shows the registered ticket in a non-cancelable dialog; dismissing it clears the slip and
     * refreshes the screen.
     */
    private void showRegistered(Betslip betslip) {
        if (getActivity() == null) return;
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

    /**
     * Redraws everything derived from the slip; it returns early when the view or context is not
     * there, so it is safe to call from callbacks after detach.
     */
    public void setBetslip() {
        if (mView == null || getContext() == null) return;
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        // Submit is possible only with at least one hunch, and the back button reads "limpar" in
        // that case to match btBackClick clearing the slip.
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        if(Betslip.getCurrent().Hunches.isEmpty()){
            btBack.setText(getString(R.string.voltar));
        }
        else{
            btBack.setText(getString(R.string.limpar));
        }
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    interface BetsAdapterInterface{
        void onDelete(TicketPart part);
        void onEdit(TicketPart part);
    }

    /**
     * List adapter over the shared slip's hunches, with the row position used as the item id.
     */
    class BetsAdapter extends BaseAdapter{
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
            // Recycles the row view when given one; the TicketPart is stored as tag on the row and
            // buttons so the click listeners act on the part currently shown, even after
            // recycling.
            if(view==null) view = View.inflate(getContext(), R.layout.ticket_part, null);
            TicketPart b = getItem(i);
            view.setTag(b);
            ((TextView) view.findViewById(R.id.textView5)).setText(Html.fromHtml(b.toString(true).replace(" ","&nbsp;")));
            view.findViewById(R.id.imageButton).setOnClickListener(view1 -> {
                if(listener!=null) listener.onDelete((TicketPart)view1.getTag());
            });
            view.findViewById(R.id.imageButton1).setOnClickListener(view12 -> {
                if(listener!=null) listener.onEdit((TicketPart)view12.getTag());
            });
            view.setOnClickListener(view13 -> {
                if(listener!=null) listener.onEdit((TicketPart)view13.getTag());
            });

            view.setClickable(true);
            view.setFocusable(true);

            view.findViewById(R.id.imageButton).setTag(b);
            view.findViewById(R.id.imageButton1).setTag(b);

            // The voucher and edit buttons are hidden on every row; editing is still reachable by
            // tapping the row itself.
            view.findViewById(R.id.btVale).setVisibility(View.GONE);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * Events this fragment sends to its host: back with an empty slip, a request to edit a part,
     * and a successful submission.
     */
    public interface FragmentBetslipInterface {
        void onBackPressed();
        void onEditPart(TicketPart part);
        void onBetslipPlaced();
    }
}
