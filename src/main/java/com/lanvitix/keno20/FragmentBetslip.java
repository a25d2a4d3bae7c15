/*
 * Shows and edits the keno betslip returned by Betslip.getCurrent() and submits it to the server.
 * The list adapter reads Hunches straight from that shared betslip, so every change is followed by
 * notifyDataSetChanged or setBetslip. Hunches come in one at a time through
 * FragmentGameInputDialog, or in bulk as random picks through PrizeSelectDialog. Both are enabled
 * only once DataSource has prize data. The close button runs RafflesDialog3, a confirmation and
 * then placeBetslip. On success that shows the registration dialog, caches the ticket, notifies
 * the host listener and clears the betslip.
 */
package com.lanvitix.keno20;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.PostTicketRegistrationDialog;
import com.lanvitix.keno20.classes.RaffleInfo;
import com.lanvitix.keno20.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentBetslip extends MyFragment {

    private Button btClose;
    private Button btBack;
    private Button btAddHunch;
    private Button btMultiple;
    private BetsAdapter adapter;
    private TextView tvTitle;
    private TextView tvBet;
    /**
     * Holds the pending POST made by placeBetslip; it is only assigned in this class.
     */
    private Request request;
    /**
     * Host callbacks; every call site null-checks it, so the fragment works without a host
     * listener.
     */
    private FragmentBetslipInterface listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused when the fragment's view is recreated, so
        // inflation happens once.
        if (mView==null)
            mView=inflater.inflate(R.layout.fragment_betslip, container, false);

        btClose=(Button)mView.findViewById(R.id.button10);
        btBack=(Button)mView.findViewById(R.id.button11);
        btAddHunch=(Button)mView.findViewById(R.id.button);
        btMultiple=(Button)mView.findViewById(R.id.button27);
        ListView lvParts = (ListView) mView.findViewById(R.id.listView);
        tvBet=(TextView)mView.findViewById(R.id.textView4);
        tvTitle=(TextView)mView.findViewById(R.id.textView32);

        lvParts.setAdapter(adapter=new BetsAdapter());
        adapter.setListener(new BetsAdapterInterface() {
            @Override
            public void onDelete(final TicketPart part) {
                if (getActivity()==null)
                    return;

                AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Confirmar");
                dialog.setMessage("Excluir aposta?");

                // After removal setBetslip refreshes the list, the total and the button states
                // together.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim),(dialog1, which) -> {
                    Betslip.getCurrent().removeHunch(part);
                    setBetslip();
                });


                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);

                dialog.show();
            }

            @Override
            public void onEdit(TicketPart part) {
                if (listener!=null)
                    listener.onEditPart(part);
            }
        });

        btClose.setOnClickListener(v -> btCloseClick());

        btBack.setOnClickListener(v -> btBackClick());

        btAddHunch.setOnClickListener(v -> btAddHunchClick());

        btMultiple.setOnClickListener(view -> btMultipleClick());

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle.setText(getString(R.string.keno20));

        // Runs when prize data changes. Add and multiple stay disabled while Prizes is null, and
        // close is enabled only when there is at least one hunch. updatePrizeData then requests a
        // reload.
        DataSource.addPrizesNotifier(() -> {
            btAddHunch.setEnabled(DataSource.Prizes!=null);
            btMultiple.setEnabled(DataSource.Prizes!=null);
            btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        });
        DataSource.updatePrizeData();

        setBetslip();
    }

    private void btMultipleClick() {
        if (DataSource.Prizes==null || DataSource.Prizes.isEmpty())
            return;

        new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog dialog, int numbers, int quantity, float price) {
                dialog.dismiss();

                Random random=new Random();
                ArrayList<Integer> usedNumbers=new ArrayList<>();

                Betslip.getCurrent().clearHunches();
                for (int iQuant=0; iQuant<quantity; iQuant++) {
                    usedNumbers.clear();

                    String text="";
                    for (int iNumber=0; iNumber<numbers; iNumber++) {
                        int number=0;
                        // nextInt(80)+1 yields 1 to 80, and usedNumbers is reset per part, so
                        // numbers are distinct within a part but may repeat across parts.
                        while (number==0 || usedNumbers.contains(number))
                            number=random.nextInt(80)+1;

                        text+=String.format(Locale.US, "%02d - ", number);
                        usedNumbers.add(number);
                    }

                    text=text.substring(0, text.length()-2);
                    TicketPart part=new TicketPart(text, 0, price);
                    Betslip.getCurrent().addHunch(part);
                }
                adapter.notifyDataSetChanged();
                setBetslip();
            }
        }, false).show();
    }

    private void btAddHunchClick() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentGameInputDialog dialog = FragmentGameInputDialog.newInstance();
        dialog.setListener((dlg, part) -> {
            Betslip.getCurrent().addHunch(part);
            adapter.notifyDataSetChanged();
            dlg.dismiss();
            setBetslip();
        });
        dialog.show(fm, "fragment_new_hunch");
    }

    /**
     * An empty betslip means leave, through the listener. Otherwise the user must confirm clearing
     * it.
     */
    private void btBackClick() {
        if (Betslip.getCurrent().Hunches.isEmpty()) {
            if (listener!=null)
                listener.onBackPressed();
        }
        else if (getActivity()!=null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getActivity().getString(R.string.confirmar));
            dialog.setMessage(getActivity().getString(R.string.limpar_bilhete));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> clearBetSlip());

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.nao), (DialogInterface.OnClickListener) null);

            dialog.show();
        }
    }

    private void btCloseClick() {
        // Disabled to block a second dialog from repeated taps; the dismiss listener below
        // re-enables it however the dialog closes.
        btClose.setEnabled(false);
        RafflesDialog3 dialog = new RafflesDialog3(getContext(), new RafflesDialog3.RafflesDialog3Interface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> raffles) {
                // Existing raffles are replaced by the selection. An empty selection returns with
                // the dialog still open and no raffles set.
                Betslip.getCurrent().Raffles.clear();
                if (raffles.isEmpty())
                    return;

                for (RaffleInfo info : raffles)
                    Betslip.getCurrent().addRaffle(info);

                setBetslip();
                dialog.dismiss();

                if (getActivity()!=null) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Confirmar");
                    alertDialog.setMessage("Confirma envio do bilhete?");

                    // The betslip is sent only after this explicit confirmation, and the alert
                    // cannot be cancelled by tapping outside it.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialog1, which) -> placeBetslip());

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (dialog1, which) -> {

                    });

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

        dialog.setOnDismissListener(dialog1 -> btClose.setEnabled(true));

        dialog.show();
    }

    /**
     * Shows a wait dialog and posts the betslip JSON under "json". If toJson throws, the request
     * still goes out without that parameter.
     */
    private void placeBetslip() {
        showWaitDialog(0L);
        HashMap<String, String> params=new HashMap<>();
        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request=NetServices.getInstance(getActivity()).post("?f=placeBetslip", params, data -> {
            // The wait dialog is hidden before any branch, so it closes on success, on a rejected
            // betslip or on a network failure.
            hideWaitDialog();

            if (data.Success) {
                String response=(String)data.ResponseData;
                Betslip betslip=null;
                try {
                    // A response that does not parse as a betslip leaves betslip null. The
                    // response text is then shown with "NOK," removed.
                    betslip=Betslip.fromJson(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (betslip!=null) {
                    showRegistered(betslip);

                    try {
                        saveToCache(betslip.Id, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener!=null)
                        listener.onBetslipPlaced();

                    // The list is refreshed here as well as when the registration dialog is
                    // dismissed, which clears again through clearBetSlip.
                    Betslip.getCurrent().clear();
                    adapter.notifyDataSetChanged();
                }
                else if (data.ResponseData instanceof String)
                    Globals.showMessage(getActivity(), ((String) data.ResponseData).replace("NOK,", ""));
                else
                    Globals.showMessage(getActivity(), "ERRO [1]");
            }
            else if (getActivity()!=null)
                Globals.showMessage(getActivity(), getActivity().getString(R.string.tente_novamente));
        });
    }

    /**
     * Stores one last ticket only: each save overwrites data, ticket_id and the canceled flag in
     * "last_ticket". apply() writes asynchronously.
     */
    private void saveToCache(int id, String data) {
        if (getActivity()==null)
            return;

        SharedPreferences.Editor editor=getActivity().getSharedPreferences("last_ticket", Context.MODE_PRIVATE).edit();
        editor.putString("data", data);
        editor.putInt("ticket_id", id);
        editor.putBoolean("canceled", false);
        editor.apply();
    }

    /**
     * The dialog cannot be cancelled. Its dismissal is what clears the betslip and refreshes the
     * screen.
     */
    private void showRegistered(Betslip betslip) {
        if (getActivity()==null)
            return;

        PostTicketRegistrationDialog dialog=PostTicketRegistrationDialog.create();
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
     * Does nothing before the view exists or once the fragment is detached. The back button reads
     * R.string.voltar when the betslip is empty and R.string.limpar otherwise, matching
     * btBackClick.
     */
    public void setBetslip() {
        if (mView==null || getContext()==null)
            return;

        adapter.notifyDataSetChanged();

        tvBet.setText(Globals.floatToCurrencyString(Betslip.getCurrent().getTotalValue()));
        btClose.setEnabled(!Betslip.getCurrent().Hunches.isEmpty());
        if (Betslip.getCurrent().Hunches.isEmpty())
            btBack.setText(getString(R.string.voltar));
        else
            btBack.setText(getString(R.string.limpar));
    }

    public void setListener(FragmentBetslipInterface listener) {
        this.listener = listener;
    }

    class BetsAdapter extends BaseAdapter {

        BetsAdapterInterface listener;

        public void setListener(BetsAdapterInterface listener) {
            this.listener = listener;
        }

        /**
         * Counts come live from the shared betslip, and item ids are just positions.
         */
        public int getCount() {
            return Betslip.getCurrent().Hunches.size();
        }

        public TicketPart getItem(final int i) {
            return Betslip.getCurrent().Hunches.get(i);
        }

        public long getItemId(final int i) {
            return i;
        }

        @NonNull
        public View getView(final int position, View itemView, ViewGroup parent) {
            if (itemView == null) {
                itemView = View.inflate(getContext(), R.layout.ticket_part, null);
            }

            final TicketPart item = getItem(position);
            itemView.setTag(item);
            ((TextView) itemView.findViewById(R.id.textView5)).setText(Html.fromHtml(item.toString(true).replace(" ", "&nbsp;")));

            itemView.findViewById(R.id.imageButton).setOnClickListener(view -> {
                if (listener!=null)
                    listener.onDelete((TicketPart)(view.getTag()));
            });


            itemView.findViewById(R.id.imageButton1).setOnClickListener(view -> {
                if (listener!=null)
                    listener.onEdit((TicketPart)view.getTag());
            });

            itemView.setOnClickListener(view -> {
                if (listener!=null)
                    listener.onEdit((TicketPart)view.getTag());
            });

            itemView.setClickable(true);
            itemView.setFocusable(true);

            itemView.findViewById(R.id.imageButton).setTag(item);
            itemView.findViewById(R.id.imageButton1).setTag(item);

            itemView.findViewById(R.id.btVale).setVisibility(View.GONE);
            itemView.findViewById(R.id.imageButton1).setVisibility(View.GONE);

            return itemView;
        }
    }

    /**
     * Row actions from BetsAdapter; the fragment implements them to confirm deletes and forward
     * edits.
     */
    interface BetsAdapterInterface {
        void onDelete(TicketPart part);
        void onEdit(TicketPart part);
    }

    /**
     * Host callbacks: edit a part, react to a placed betslip, and leave when back is pressed on an
     * empty betslip.
     */
    public interface FragmentBetslipInterface {
        void onEditPart(TicketPart part);
        void onBetslipPlaced();
        void onBackPressed();
    }
}
