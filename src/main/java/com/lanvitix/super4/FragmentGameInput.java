/*
 * Screen where the user builds one combined ticket across four games (Bola5, Bola6, Keno20,
 * Lotinho): it draws random hunches, sets the amount per hunch, picks raffles and submits. Its
 * state is the four hunch lists plus amount and hunches; setHunches and setBet mirror the count
 * and overall total into Betslip.getCurrent(), and updateDisplay renders the lists. onCreateView
 * wires the buttons and registers a DataSource notifier. onViewCreated blocks the view until
 * prizes load, and the notifier then re-enables it and refills the lists when a ticket is being
 * repeated. Finish opens RafflesDialog3, then a confirmation, then placeBetslip, which splits the
 * ticket into one sub-betslip per game, posts it and resets the screen on success.
 */
package com.lanvitix.super4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.quininha.classes.ValueInput;
import com.lanvitix.quininha.classes.ValueInputDialog;
import com.lanvitix.super4.classes.Betslip;
import com.lanvitix.super4.classes.DataSource;
import com.lanvitix.super4.classes.PostTicketRegistrationDialog;
import com.lanvitix.super4.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class FragmentGameInput extends MyFragment {

    /**
     * Set at the end of onViewCreated; the notifier touches views only once it is true.
     */
    private boolean mViewCreated = false;
    private View mView;
    private ProgressDialog progressDialog;
    private Button ibSurprise;
    /**
     * Kept so onDestroyView can cancel a submission still in flight.
     */
    private Request request;

    private Button btPlus;
    private Button btMinus;
    private Button btBet;
    private TextView tvBola5;
    private TextView tvBola6;
    private TextView tvKeno20;
    private TextView tvLot;

    private Button btFinish;

    /**
     * Upper bound for the amount dialog; the lower bound is 1.
     */
    private final float maxBet = 10000;
    private final ArrayList<String> hunchesBola5 = new ArrayList<>();
    private final ArrayList<String> hunchesBola6 = new ArrayList<>();
    private final ArrayList<String> hunchesKeno20 = new ArrayList<>();
    private final ArrayList<String> hunchesLot = new ArrayList<>();
    /**
     * Amount per hunch per game; setBet multiplies it by hunches and by 4 games for the ticket
     * total.
     */
    private float amount = 1;
    /**
     * Number of hunches per game, kept between 1 and 10 by decHunches and incHunches.
     */
    private int hunches = 1;

    /**
     * Runs when DataSource reports new data; it hides the wait dialog and re-enables the view
     * disabled in onViewCreated.
     */
    private final Runnable dataSourceNotifier = () -> {
        DataSource.clearNotifiers();
        if (mViewCreated) {
            hideWaitDialog();
            mView.setEnabled(true);
            // Se está repetindo um bilhete
            if (Betslip.getCurrent().toRepeat != null) {
                // The lists are emptied first so the repeated ticket's hunches are not mixed with
                // current ones.
                clearBetSlip();

                // The Bola5 part gives the hunch count. The amount is the inverse of setBet: a
                // total of 24 with 3 hunches gives 24 / (4 * 3) = 2 per hunch. setHunches then
                // recomputes the total from these values.
                hunches = Betslip.getCurrent().toRepeat.Bola5Betslip.Hunches.size();
                amount = Betslip.getCurrent().toRepeat.Amount / (4 * hunches);
                setHunches();

                for (com.lanvitix.quininha.classes.TicketPart tp : Betslip.getCurrent().toRepeat.Bola5Betslip.Hunches) {
                    hunchesBola5.add(tp.Hunch);
                }
                for (com.lanvitix.seninha.classes.TicketPart tp : Betslip.getCurrent().toRepeat.Bola6Betslip.Hunches) {
                    hunchesBola6.add(tp.Hunch);
                }
                for (com.lanvitix.keno20.classes.TicketPart tp : Betslip.getCurrent().toRepeat.Keno20Betslip.Hunches) {
                    hunchesKeno20.add(tp.Hunch);
                }
                for (com.lanvitix.lotinha.classes.TicketPart tp : Betslip.getCurrent().toRepeat.LotBetslip.Hunches) {
                    hunchesLot.add(tp.Hunch);
                }
                updateDisplay();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks for fresh prize data; the notifier registered next is what reacts when it arrives.
        DataSource.updatePrizes();

        DataSource.addNotifier(dataSourceNotifier);

        mView = inflater.inflate(R.layout.super4_fragment_game_input, container, false);

        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btPlus = mView.findViewById(R.id.bt_plus);
        btMinus = mView.findViewById(R.id.bt_minus);
        tvBola5 = mView.findViewById(R.id.tvBola5);
        tvBola6 = mView.findViewById(R.id.tvBola6);
        tvLot = mView.findViewById(R.id.tvLot);
        tvKeno20 = mView.findViewById(R.id.tvKeno20);

        btMinus.setOnClickListener(v1 -> decHunches());
        btPlus.setOnClickListener(v1 -> incHunches());

        btBet = mView.findViewById(R.id.button);
        btBet.setOnClickListener(v12 -> {
            // Input is limited to 1 through maxBet and starts at the current amount; OK stores the
            // value and setBet recomputes the total.
            new ValueInputDialog(getActivity(), "", Globals.floatToCurrencyString(amount, false), 1, maxBet, new ValueInput.ValueInputInterface() {
                @Override
                public void onOk(float value) {
                    amount = value;
                    setBet();
                }

                @Override
                public void onCancel() {
                }
            }).show();
        });

        ibSurprise.setOnClickListener(v13 -> surprise());
        btFinish.setOnClickListener(v15 -> new RafflesDialog3(getContext(), new RafflesDialog3.Raffles3DialogInterface() {
            @Override
            public void onOk(RafflesDialog3 dialog, ArrayList<RaffleInfo> selectedRaffles) {
                // Raffles are rebuilt from each selection. With none selected, the dialog stays
                // open and nothing is sent.
                Betslip.getCurrent().Raffles.clear();
                if (!selectedRaffles.isEmpty()) {
                    for (RaffleInfo raffle : selectedRaffles) {
                        Betslip.getCurrent().addRaffle(raffle);
                    }
                    dialog.dismiss();
                    // The fragment may have been detached while the raffle dialog was open.
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
                    alertDialog1.setTitle("Confirmar");
                    alertDialog1.setMessage("Confirma envio do bilhete?");
                    alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim),
                            (dialog1, which) -> {
                                placeBetslip();
                            });

                    alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o),
                            (DialogInterface.OnClickListener) null);
                    alertDialog1.setCancelable(false);
                    alertDialog1.show();
                }
            }

            @Override
            public void onCancel(RafflesDialog3 dialog) {
                dialog.dismiss();
            }
        }).show());

        // Stays disabled until updateDisplay sees at least one Bola5 hunch.
        btFinish.setEnabled(false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null Prizes field means data has not arrived, so input is blocked. A timeout of 0
        // keeps the wait dialog up until the notifier hides it.
        if (DataSource.Prizes == null) {
            mView.setEnabled(false);
            showWaitDialog(0);
        }
        amount = 1;
        setBet();
        setHunches();
        // Set last so the notifier only acts on a fully initialised screen.
        mViewCreated = true;
    }

    /**
     * Every game gets total amount * hunches and each part gets total / hunches, which is the
     * amount again. With amount 2 and 3 hunches, each game totals 6 with parts of 2, and setBet's
     * overall total is 24.
     */
    private void placeBetslip() {
        showWaitDialog(0);
        Betslip.getCurrent().Bola5Betslip = new com.lanvitix.quininha.classes.Betslip();
        Betslip.getCurrent().Bola5Betslip.UserId = Globals.userInfo.Id;
        Betslip.getCurrent().Bola5Betslip.Hunches = new ArrayList<>();
        Betslip.getCurrent().Bola5Betslip.Amount = amount * hunches;
        for (String bola5 : hunchesBola5) {
            com.lanvitix.quininha.classes.TicketPart time = new com.lanvitix.quininha.classes.TicketPart();
            time.Amount = Betslip.getCurrent().Bola5Betslip.Amount / hunches;
            time.Hunch = bola5;
            Betslip.getCurrent().Bola5Betslip.Hunches.add(time);
        }

        Betslip.getCurrent().Bola6Betslip = new com.lanvitix.seninha.classes.Betslip();
        Betslip.getCurrent().Bola6Betslip.UserId = Globals.userInfo.Id;
        Betslip.getCurrent().Bola6Betslip.Hunches = new ArrayList<>();
        Betslip.getCurrent().Bola6Betslip.Amount = amount * hunches;
        for (String bola6 : hunchesBola6) {
            com.lanvitix.seninha.classes.TicketPart time = new com.lanvitix.seninha.classes.TicketPart();
            time.Amount = Betslip.getCurrent().Bola6Betslip.Amount / hunches;
            time.Hunch = bola6;
            Betslip.getCurrent().Bola6Betslip.Hunches.add(time);
        }

        Betslip.getCurrent().Keno20Betslip = new com.lanvitix.keno20.classes.Betslip();
        Betslip.getCurrent().Keno20Betslip.UserId = Globals.userInfo.Id;
        Betslip.getCurrent().Keno20Betslip.Hunches = new ArrayList<>();
        Betslip.getCurrent().Keno20Betslip.Amount = amount * hunches;
        for (String keno20 : hunchesKeno20) {
            com.lanvitix.keno20.classes.TicketPart time = new com.lanvitix.keno20.classes.TicketPart();
            time.Amount = Betslip.getCurrent().Keno20Betslip.Amount / hunches;
            time.Hunch = keno20;
            Betslip.getCurrent().Keno20Betslip.Hunches.add(time);
        }

        Betslip.getCurrent().LotBetslip = new com.lanvitix.lotinha.classes.Betslip();
        Betslip.getCurrent().LotBetslip.UserId = Globals.userInfo.Id;
        Betslip.getCurrent().LotBetslip.Hunches = new ArrayList<>();
        Betslip.getCurrent().LotBetslip.Amount = amount * hunches;
        for (String lot : hunchesLot) {
            com.lanvitix.lotinha.classes.TicketPart time = new com.lanvitix.lotinha.classes.TicketPart();
            time.Amount = Betslip.getCurrent().LotBetslip.Amount / hunches;
            time.Hunch = lot;
            Betslip.getCurrent().LotBetslip.Hunches.add(time);
        }

        // Each selected combined raffle fans out into one raffle per game, using that game's id
        // from the combined entry.
        for (RaffleInfo rb : Betslip.getCurrent().Raffles) {
            com.lanvitix.quininha.classes.RaffleInfo rb_a = new com.lanvitix.quininha.classes.RaffleInfo();
            rb_a.Id = rb.Bola5Id;
            Betslip.getCurrent().Bola5Betslip.addRaffle(rb_a);

            com.lanvitix.seninha.classes.RaffleInfo rb_b = new com.lanvitix.seninha.classes.RaffleInfo();
            rb_b.Id = rb.Bola6Id;
            Betslip.getCurrent().Bola6Betslip.addRaffle(rb_b);

            com.lanvitix.keno20.classes.RaffleInfo rb_c = new com.lanvitix.keno20.classes.RaffleInfo();
            rb_c.Id = rb.Keno20Id;
            Betslip.getCurrent().Keno20Betslip.addRaffle(rb_c);

            com.lanvitix.lotinha.classes.RaffleInfo rb_d = new com.lanvitix.lotinha.classes.RaffleInfo();
            rb_d.Id = rb.Lot5Id;
            Betslip.getCurrent().LotBetslip.addRaffle(rb_d);
        }

        Betslip.getCurrent().UserId = Globals.userInfo.Id;

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("json", Betslip.getCurrent().toJson());
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        // The callback hides the wait dialog first. On success it parses the returned ticket; when
        // parsing fails it shows the server text without its "NOK," prefix.
        request =
                NetServices.getInstance(getActivity()).post("?f=placeBetslip", params, response -> {
                    hideWaitDialog();
                    if (response.Success) {
                        String responseData = (String) response.ResponseData;
                        Betslip result = null;
                        try {
                            result = Betslip.fromJson(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result != null) {
                            // Keno20 prizes are looked up for 10 numbers, the count hunchKeno20
                            // draws per hunch.
                            result.Keno20Betslip.Prizes = DataSource.getKeno20PrizesByQuantity(10);
                            showRegistered(result);
                            // After a successful send the lists are emptied and the amount goes
                            // back to 1, so the next ticket starts fresh.
                            clearBetSlip();
                            amount = 1;
                            setBet();
                            setHunches();
                        } else {
                            if (response.ResponseData instanceof String) {
                                Globals.showMessage(getActivity(), responseData.replace("NOK,", ""));
                            } else {
                                Globals.showMessage(getActivity(), "ERRO [1]");
                            }
                        }
                    } else {
                        Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
                    }
                });
    }

    /**
     * Resets the shared betslip and all four lists. The display refresh then disables Finish
     * because Bola5 is empty.
     */
    private void clearBetSlip() {
        Betslip.getCurrent().clear();
        hunchesBola5.clear();
        hunchesBola6.clear();
        hunchesKeno20.clear();
        hunchesLot.clear();

        updateDisplay();
    }

    private void showRegistered(Betslip betslip) {
        if (getActivity() == null) {
            return;
        }
        PostTicketRegistrationDialog newFragment = PostTicketRegistrationDialog.create();
        newFragment.setBetslip(betslip);
        newFragment.setCancelable(false);
        newFragment.show(getChildFragmentManager(), "fragment_post_registration");
        // Dismissing the registration dialog clears the ticket again before closing it.
        newFragment.setOnDismissListener(v -> {
            clearBetSlip();
            newFragment.dismiss();
        });
    }

    /**
     * If hunches already exist, all four lists are redrawn so their size matches the new count;
     * otherwise only the label and total change.
     */
    private void decHunches() {
        if (hunches > 1) {
            hunches--;
        }
        setHunches();
        if (!hunchesBola5.isEmpty()) {
            surprise();
        }
    }

    /**
     * Same as decHunches, with 10 as the ceiling.
     */
    private void incHunches() {
        if (hunches < 10) {
            hunches++;
        }
        setHunches();
        if (!hunchesBola5.isEmpty()) {
            surprise();
        }
    }

    /**
     * Calls setBet so the total follows the count, then stores the count on the shared betslip.
     */
    private void setHunches() {
        if (hunches == 1) {
            ibSurprise.setText("1 palpite");
        } else {
            ibSurprise.setText(hunches + " palpites");
        }
        setBet();
        Betslip.getCurrent().Hunches = hunches;
    }

    /**
     * Replaces all four lists with fresh draws of the current count, then refreshes the total and
     * the labels.
     */
    private void surprise() {
        hunchBola5();
        hunchBola6();
        hunchKeno20();
        hunchLotinho();
        setBet();
        updateDisplay();
    }

    /**
     * Each label starts with the game name and adds one HTML line break per hunch, rendered
     * through Html.fromHtml.
     */
    private void updateDisplay() {
        String labelText = "Bola5<br/>";
        for (String r : hunchesBola5) {
            labelText += r + "<br/>";
        }
        tvBola5.setText(Html.fromHtml(labelText));

        labelText = "Bola6<br/>";
        for (String r : hunchesBola6) {
            labelText += r + "<br/>";
        }
        tvBola6.setText(Html.fromHtml(labelText));

        labelText = "Keno20<br/>";
        for (String r : hunchesKeno20) {
            labelText += r + "<br/>";
        }
        tvKeno20.setText(Html.fromHtml(labelText));

        labelText = "Lotinho<br/>";
        for (String r : hunchesLot) {
            labelText += r + "<br/>";
        }
        tvLot.setText(Html.fromHtml(labelText));

        // Bola5 stands in for all four lists, since surprise and the repeat path fill them
        // together.
        btFinish.setEnabled(!hunchesBola5.isEmpty());
    }

    /**
     * Each hunch holds 13 distinct numbers from 1 to 80; a duplicate draw is rejected and redrawn.
     */
    private void hunchBola5() {
        hunchesBola5.clear();

        String hunch;
        Random rand = new Random();
        int n;
        for (int i = 0; i < hunches; i++) {
            ArrayList<Integer> usados = new ArrayList<>();
            hunch = "";
            for (int b = 0; b < 13; b++) {
                n = 0;
                while (n == 0 || usados.contains(n)) {
                    n = rand.nextInt(80) + 1;
                }
                hunch += String.format(Locale.US, "%02d - ", n);
                usados.add(n);
            }
            // Drops the last two characters, then trims the leftover space: "07 - 23 - " becomes
            // "07 - 23 " and then "07 - 23".
            hunch = hunch.substring(0, hunch.length() - 2).trim();
            hunchesBola5.add(hunch);
        }
    }

    /**
     * Like hunchBola5, but with 14 distinct numbers from 1 to 60.
     */
    private void hunchBola6() {
        hunchesBola6.clear();

        String hunch;
        Random rand = new Random();
        int n;
        for (int i = 0; i < hunches; i++) {
            ArrayList<Integer> usados = new ArrayList<>();
            hunch = "";
            for (int b = 0; b < 14; b++) {
                n = 0;
                while (n == 0 || usados.contains(n)) {
                    n = rand.nextInt(60) + 1;
                }
                hunch += String.format(Locale.US, "%02d - ", n);
                usados.add(n);
            }
            hunch = hunch.substring(0, hunch.length() - 2).trim();
            hunchesBola6.add(hunch);
        }
    }

    /**
     * Like hunchBola5, but with 10 distinct numbers from 1 to 80.
     */
    private void hunchKeno20() {
        hunchesKeno20.clear();

        String hunch;
        Random rand = new Random();
        int n;
        for (int i = 0; i < hunches; i++) {
            ArrayList<Integer> usados = new ArrayList<>();
            hunch = "";
            for (int b = 0; b < 10; b++) { // Exatamente 10 números serão escolhidos
                n = 0;
                while (n == 0 || usados.contains(n)) {
                    n = rand.nextInt(80) + 1;
                }
                hunch += String.format(Locale.US, "%02d - ", n);
                usados.add(n);
            }
            hunch = hunch.substring(0, hunch.length() - 2).trim();
            hunchesKeno20.add(hunch);
        }
    }

    /**
     * Like hunchBola5, but with 17 distinct numbers from 1 to 25. The redraw loop can end only
     * because 17 does not exceed 25.
     */
    private void hunchLotinho() {
        hunchesLot.clear();

        String hunch;
        Random rand = new Random();
        int n;
        for (int i = 0; i < hunches; i++) {
            ArrayList<Integer> usados = new ArrayList<>();
            hunch = "";
            for (int b = 0; b < 17; b++) { // Exatamente 17 números serão escolhidos
                n = 0;
                while (n == 0 || usados.contains(n)) {
                    n = rand.nextInt(25) + 1;
                }
                hunch += String.format(Locale.US, "%02d - ", n);
                usados.add(n);
            }
            hunch = hunch.substring(0, hunch.length() - 2).trim();
            hunchesLot.add(hunch);
        }
    }

    private void setBet() {
        // Total across the four games, e.g. amount 2 with 3 hunches gives 2 * 3 * 4 = 24.
        Betslip.getCurrent().Amount = amount * hunches * 4;
        btBet.setText(Globals.floatToCurrencyString(amount));
        printChoices();
    }

    /**
     * Only resets the amount button's text colour.
     */
    private void printChoices() {

        btBet.setTextColor(Color.BLACK);
    }

    @Override
    protected void showWaitDialog(long timeout) {
        // One dialog is reused across calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A positive timeout schedules an automatic hide; every call here passes 0, so the dialog
        // stays until hideWaitDialog is called.
        if (timeout > 0) {
            new Handler().postDelayed(this::hideWaitDialog, timeout);
        }
    }

    @Override
    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps the response callback from running against a destroyed view. Hiding the
        // dialog stops it outliving the view.
        if (request != null) {
            request.cancel();
        }
        hideWaitDialog();
        super.onDestroyView();
    }

    public static FragmentGameInput newInstance() {
        return new FragmentGameInput();
    }
}
