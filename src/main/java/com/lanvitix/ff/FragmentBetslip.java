/*
 * Hosts the bet slip screen: a spinner and a bets dialog pick bet types, a list shows the parts of
 * the shared current Betslip, and buttons clear the slip or send it. The controls stay disabled
 * until DataSource finishes its recurring update, then dataSourceNotifier fills the spinner and
 * list. Sending runs in order: a max-bet check, a raffles dialog, a confirmation dialog, then
 * placeBetslip posts the slip as JSON. On success the reply is parsed, cached in preferences and
 * shown, and the slip is cleared when that dialog closes. The close button stays disabled from the
 * first step until a cancel, a decline or the server reply.
 */
package com.lanvitix.ff;

import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.BetString;
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.PostTicketRegistrationDialog;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {
    /**
     * Receives bet type picks, part edits, the placed notice and the back action; each call is
     * skipped while it is null.
     */
    private FragmentBetslipInterface listener;
    private Spinner spBetTypes;
    private Button btBets, btClose, btBack;
    private TextView tvBet;
    private Request request;
    private BetsAdapter adapter;

    /**
     * Reuses mView when it already exists, but still looks up every widget and sets every listener
     * again on each call.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mView==null)
            mView = inflater.inflate(R.layout.fragment_jogo, container, false);
        spBetTypes = mView.findViewById(R.id.spBetTypes);
        spBetTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Selecione..." placeholder, so resetting the spinner to 0
                // below fires this again and returns here.
                if(i==0||listener==null||view==null) return;
                AppCompatTextView acv = (AppCompatTextView) view;
                String s = acv.getText().toString();
                // Labels are built as prefix + " - " + name in refreshBetTypesSpinner, so "ABC -
                // Name" yields "ABC".
                final String prefix = s.split(" - ")[0];
                // Posting defers the listener call and the reset to the placeholder until the
                // current selection callback has returned.
                new Handler().post(() -> {
                    listener.onBetTypeSelected(null, DataSource.getBetInfoByPrefix(prefix));
                    spBetTypes.setSelection(0);
                });              
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btBets = mView.findViewById(R.id.button);
        btClose = mView.findViewById(R.id.button10);
        btBack = mView.findViewById(R.id.button11);
        ListView lvParts = mView.findViewById(R.id.listView);
        tvBet = mView.findViewById(R.id.textView4);
        lvParts.setAdapter(adapter = new BetsAdapter());

        // Bets
        btBets.setOnClickListener(view -> new BetsDialog(getActivity(), null, (dialog, info) -> {

            if(listener!=null) listener.onBetTypeSelected(null, info);
            dialog.dismiss();

        }).show());

        // List Buttons
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(TicketPartInfo info) {
                if(getActivity()==null) return;
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Confirmar");
                dialog.setMessage("Excluir aposta?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> {
                    // Removes the part from the shared slip, then setBetslip refreshes the list,
                    // the total and the back button label.
                    Betslip.getCurrent().removePart(info);
                    setBetslip();
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
                dialog.show();
            }
            @Override
            public void onEdit(TicketPartInfo info) {
                if(listener!=null) listener.onEditPart(info);
            }
            @Override
            public void onAddExtra(TicketPartInfo info) {
                // Opens the bets dialog seeded with the part's own bet type; the chosen type is
                // passed on with the part as its base.
                new BetsDialog(getContext(), info.BetType, (dialog, info1) -> {
                    dialog.dismiss();
                    if(listener!=null) listener.onBetTypeSelected(info, info1);
                }).show();
            }
        });

        // Starts disabled and is enabled only by dataSourceNotifier, either at once or after
        // DataSource reports it has finished updating.
        mView.setEnabled(false);
        disableView();

        if(DataSource.UpdatingRecurrentData) {
            DataSource.addNotifier(dataSourceNotifier);
        } else {
            dataSourceNotifier.run();
        }
        return mView;
    }

    private void disableView() {
        btClose.setEnabled(false);
        btBack.setEnabled(false);
        btBets.setEnabled(false);
        spBetTypes.setEnabled(false);
    }
    private void enableView() {
        btClose.setEnabled(true);
        btBack.setEnabled(true);
        btBets.setEnabled(true);
        spBetTypes.setEnabled(true);
    }
    /**
     * Removes itself first, so a registration triggers it only once, then queues a raffles refresh
     * before filling the spinner and list.
     */
    private final Runnable dataSourceNotifier = new Runnable() {
        @Override
        public void run() {
            DataSource.removeNotifier(this);
            new Handler().post(DataSource::updateRaffles);

            refreshBetTypesSpinner();
            setBetslip();
            mView.setEnabled(true);
            enableView();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Close and back listeners are set here, after onCreateView has found the buttons.
        btClose.setOnClickListener(view1 -> btCloseClick());
        btBack.setOnClickListener(view12 -> btBackClick());
        mView.setEnabled(false);
    }

    /**
     * With parts present, a confirmed clear only empties the slip and the screen stays; an empty
     * slip hands back to the listener.
     */
    private void btBackClick() {
        if(!Betslip.getCurrent().Parts.isEmpty()) {
            if(getActivity()==null) return;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> clearBetSlip());
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);
            dialog.show();
        } else {
            if(listener!=null) listener.onBackPressed();
        }
    }
    private void btCloseClick() {
        // Checks the single value against the region limit before any dialog opens; the message
        // shows the limit as currency.
        if(Betslip.getCurrent().getSingleValue() > Globals.userInfo.Region.MaxBet) {
            Globals.showMessage(getActivity(), "Aposta máxima "+Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet)+" por bilhete.");
            return;
        }
        // Disabled so the send flow cannot start twice; it is enabled again on raffle cancel, on a
        // declined confirmation, on an empty slip or when the server replies.
        btClose.setEnabled(false);
        showRafflesDialog(this::showPlaceBetslipConfirmation, true);   // Will dismiss the dialog by itself
    }
    /**
     * onOk runs after the raffles dialog closes; a cancel clears the slip's raffles and ends the
     * flow.
     */
    private void showRafflesDialog(Runnable onOk, boolean colocarBilhete) {
        RafflesDialog4 f = RafflesDialog4.newInstance();
        f.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> raffles) {
                setBetslip();
                dialog.dismiss();
                if(onOk!=null) onOk.run();
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
                btClose.setEnabled(true);
            }
        });
        f.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        f.setShowTotal(colocarBilhete);
    }
    /**
     * Not cancelable, so the flow ends only through one of the two buttons, and each of them
     * reaches a path that enables the close button again.
     */
    private void showPlaceBetslipConfirmation() {
        if(getActivity()==null) return;
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Confirma envio do bilhete?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> placeBetslip());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialogInterface, i) -> {
            Betslip.getCurrent().clearRaffles();
            setBetslip();
            btClose.setEnabled(true);
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    private void placeBetslip() {
        // The wait dialog is shown first and hidden on every path below, including the empty slip
        // return.
        showWaitDialog(0);
        if(Betslip.getCurrent().Parts.isEmpty()) {
            hideWaitDialog();
            btClose.setEnabled(true);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply handler enables the close button again whether or not the send succeeded.
        request = NetServices.getInstance(getContext()).get("?f=placeBetslip", params, serverResponse -> {
            hideWaitDialog();
            btClose.setEnabled(true);
            if(serverResponse.Success) {
                Betslip.getCurrent().clearRaffles();
                String data = (String)serverResponse.ResponseData;
                Betslip b = null;
                try {
                    // The reply text is parsed as a Betslip whose NewUserBalance updates the login
                    // status display.
                    b = Betslip.fromJson(data);
                    Globals.loginStatus.blindUpdateLayout(b.NewUserBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(b!=null) {
                    showRegistered(b);
                    try {
                        // Runs only when parsing gave a Betslip, so the cache holds the raw reply
                        // text of a registered ticket.
                        saveToCache(b.Id, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(listener!=null) listener.onBetslipPlaced();
                } else {
                    // When the reply is not a Betslip, the message shows the reply text with
                    // "NOK," removed.
                    if(serverResponse.ResponseData instanceof String)
                        Globals.showMessage(getActivity(), data.replace("NOK,", ""));
                    else
                        Globals.showMessage(getActivity(), "ERRO [1]");
                }
            } else if(getActivity()!=null) {
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
            }
        });
    }

    /**
     * Builds a part with the free bet type and one BetString holding a single random digit from 0
     * to 9.
     */
    private TicketPartInfo createBDO() {
        TicketPartInfo tp = new TicketPartInfo();
        tp.BetType = BetInfo.getFreeBetInfo();
        BetString bet = new BetString();
        bet.setRules(tp.BetType.Rules);
        try {
            bet.addDigit(String.valueOf(new Random().nextInt(10)));
        } catch (BetString.BetStringException e) {
            e.printStackTrace();
        }
        tp.Bets = new ArrayList<>();
        tp.Bets.add(bet);
        return tp;
    }
    /**
     * Overwrites the "last_ticket" preferences with the reply text and ticket id, and marks it not
     * canceled.
     */
    private void saveToCache(int id, String data) {
        if(getActivity()==null) return;
        SharedPreferences pref = getActivity().getSharedPreferences("last_ticket", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }
    private void showRegistered(Betslip b) {
        if(getActivity()==null) return;
        PostTicketRegistrationDialog f = PostTicketRegistrationDialog.create();
        f.setBetslip(b);
        f.setCancelable(false);
        f.show(getChildFragmentManager(), "fragment_post_registration");
        // The slip is cleared only when the registration dialog closes, so it stays visible until
        // then.
        f.setOnDismissListener(dialog -> {
            clearBetSlip();

            f.dismiss();
        });
    }
    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        setBetslip();
    }

    /**
     * Returns early before the view exists or once detached; the back label matches what
     * btBackClick does for an empty or filled slip.
     */
    public void setBetslip() {
        if(mView==null || getContext()==null) return;
        adapter.notifyDataSetChanged();
        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        if(Betslip.getCurrent().Parts.isEmpty()) {
            btBack.setText(getString(R.string.voltar));
        } else {
            btBack.setText(getString(R.string.limpar));
        }
    }
    /**
     * Slot 0 is the placeholder; BDO is always skipped, and when it is active its own entry is not
     * used, so the array needs one more slot only when BDO is missing or inactive. Example: 5
     * active types including BDO give 5 slots, the placeholder plus 4.
     */
    public void refreshBetTypesSpinner() {
        if(getContext()==null) return;
        ArrayList<BetInfo> activeBetTypes = DataSource.getActiveBetTypes();
        int num = activeBetTypes.size();
        final BetInfo bdo = DataSource.getBetInfoByPrefix("BDO");
        if(bdo==null || !bdo.Active)
            num++;
        String[] options = new String[num];
        options[0] = "Selecione...";
        int n = 1;
        for(int i=0; i<activeBetTypes.size(); i++)
            if(!activeBetTypes.get(i).Prefix.equals("BDO"))
                options[n++] = activeBetTypes.get(i).Prefix + " - " + activeBetTypes.get(i).Name;
        spBetTypes.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, options));
        ((ArrayAdapter) spBetTypes.getAdapter()).notifyDataSetChanged();
        spBetTypes.setSelection(0);      
    }
    
    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }
    public interface FragmentBetslipInterface {
        void onBetTypeSelected(TicketPartInfo base, BetInfo bet);
        void onBetslipPlaced();
        void onEditPart(TicketPartInfo part);
        void onBackPressed();
    }
    /**
     * Waits 100 ms before resetting the spinner to the placeholder.
     */
    public void resetOptions() {
        new Handler().postDelayed(() -> spBetTypes.setSelection(0), 100);
    }

    /**
     * Reads straight from Betslip.getCurrent().Parts, so notifyDataSetChanged shows any change
     * made to the shared slip.
     */
    class BetsAdapter extends BaseAdapter {
        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return Betslip.getCurrent().Parts.size();
        }
        @Override
        public TicketPartInfo getItem(int i) {
            return Betslip.getCurrent().Parts.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if(view==null)
                view = View.inflate(getContext(), R.layout.ticket_part, null);
            final TicketPartInfo part = getItem(i);
            // Tags on the row and its buttons are reset on each bind, so recycled rows report
            // their current part and not the one they first held.
            view.setTag(part);
            TextView tv = view.findViewById(R.id.textView5);
            tv.setText(Html.fromHtml(part.toString(true)));
            view.findViewById(R.id.imageButton).setOnClickListener(view1 -> {
                if(listener!=null) listener.onDelete((TicketPartInfo)view1.getTag());
            });
            view.findViewById(R.id.imageButton1).setOnClickListener(view12 -> {
                if(listener!=null) listener.onEdit((TicketPartInfo)view12.getTag());
            });
            view.setOnClickListener(view13 -> {
                if(listener!=null) listener.onEdit((TicketPartInfo)view13.getTag());
            });
            view.findViewById(R.id.btVale).setOnClickListener(view15-> {
                if(listener!=null) listener.onAddExtra((TicketPartInfo)view15.getTag());
            });
            view.setClickable(true);
            view.setFocusable(true);
            view.findViewById(R.id.imageButton).setTag(part);
            view.findViewById(R.id.imageButton1).setTag(part);
            view.findViewById(R.id.btVale).setTag(part);
            // The extra button shows only for bet types that have possible children; the edit
            // button is always hidden, so editing is done by tapping the row.
            int vis = BetInfo.getPossibleChildren(part.BetType).isEmpty() ? View.GONE : View.VISIBLE;
            view.findViewById(R.id.btVale).setVisibility(vis);
            view.findViewById(R.id.imageButton1).setVisibility(View.GONE);
            return view;
        }
    }
    interface BetsAdapterInterface {
        void onDelete(TicketPartInfo info);
        void onEdit(TicketPartInfo info);
        void onAddExtra(TicketPartInfo info);
    }
}
