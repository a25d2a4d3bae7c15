/*
 * Runs a keno ticket entry dialog: an 80-number grid of toggle buttons, a bet amount and a prize
 * table scaled by that amount. The chosen numbers are mirrored into currentHunch as zero-padded
 * numbers, each followed by " - ". The grid click listener rebuilds currentHunch, surprise() fills
 * it with random numbers, and the finish button trims it and hands it to the listener as a
 * TicketPart. printChoices is the shared refresh step after every change. It reads the grid and
 * text views that onCreateView builds, so onCreateView must run first.
 */
package com.lanvitix.keno20;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.MyNumberToggleButton;
import com.lanvitix.keno20.classes.PrizeInfo;
import com.lanvitix.keno20.classes.TicketPart;
import com.lanvitix.keno20.classes.ValueInput;
import com.lanvitix.keno20.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {
    private TextView tvNumbers, tvPrizes1, tvPrizes2, tvInfo;
    /**
     * Upper limit passed to ValueInputDialog; the lower limit is Globals.userInfo.minBet.
     */
    private final float maxBet = 10000f;
    private Button btBet, btClear, btFinish;
    private Button ibSurprise;
    /**
     * Bet amount that multiplies every prize shown; onViewCreated resets it to 1 through
     * setBet(1f).
     */
    private float amount = 1f;

    /**
     * Index i holds the button for number i+1, whose tag is the Integer i+1.
     */
    private MyNumberToggleButton[] bts;
    /**
     * Selected numbers in ascending order, for example "05 - 12 - " when 5 and 12 are checked.
     */
    private String currentHunch;
    private FragmentGameInputDialogInterface listener;
    private ProgressDialog progressDialog;
    private View mView;

    public interface FragmentGameInputDialogInterface{
        /**
         * Receives the dialog itself along with the ticket part, so the receiver can dismiss it.
         */
        void onHunch(FragmentGameInputDialog fragmentGameInputDialog, TicketPart ticketPart);
    }
    public void setListener(FragmentGameInputDialogInterface listener) {
        this.listener = listener;
    }

    public FragmentGameInputDialog(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.keno20_fragment_game_input, container, false);

        tvNumbers = mView.findViewById(R.id.textView);
        tvPrizes1 = mView.findViewById(R.id.textView28);
        tvPrizes2 = mView.findViewById(R.id.textView29);
        tvInfo = mView.findViewById(R.id.textView3);
        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);

        Context context = getContext();
        LinearLayout root = mView.findViewById(R.id.bts_root);
        LinearLayout lt = new LinearLayout(context);
        lt.setOrientation(LinearLayout.HORIZONTAL);
        // Each button has weight 10, so ten buttons per row give a total of 100 and share the row
        // width equally.
        lt.setWeightSum(100f);

        int margin = 1;
        // A single LayoutParams instance is shared by all 80 buttons.
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.weight = 10f;
        p.topMargin = margin;
        p.rightMargin = margin;
        p.bottomMargin = margin;
        p.leftMargin = margin;

        bts = new MyNumberToggleButton[80];
        for (int i = 1; i <= 80; i++){
            MyNumberToggleButton bt = new MyNumberToggleButton(context, String.valueOf(i));
            bt.setTag(i);
            bt.setLayoutParams(p);
            bts[i-1] = bt;
            bt.setOnClickListener(clickListener);
            lt.addView(bt);
            // A row is attached and replaced after every tenth button, so the 80 buttons fill
            // exactly eight rows and no partial row is left unattached.
            if (i % 10 == 0){
                root.addView(lt);
                lt = new LinearLayout(context);
                lt.setOrientation(LinearLayout.HORIZONTAL);
            }

        }
        btBet = mView.findViewById(R.id.button);
        // Opens the value dialog preloaded with the current amount and bounded by minBet and
        // maxBet; on OK the value is stored and setBet redraws the prize table.
        btBet.setOnClickListener(v -> new ValueInputDialog(getActivity(), "", Globals.floatToCurrencyString(amount, false), Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float value) {
                amount = value;
                setBet(value);
            }
            @Override
            public void onCancel() {
            }
        }).show());
        // Tapping the number text and tapping the clear button both go through clearBet, which
        // closes the dialog when nothing is selected.
        tvNumbers.setOnClickListener(v -> clearBet());
        mView.findViewById(R.id.button6).setOnClickListener(v -> clearBet());
        ibSurprise.setOnClickListener(v -> surprise());
        btFinish.setOnClickListener(v -> {
            // With no numbers selected, finishing does nothing.
            if (currentHunch.isEmpty()){
                return;
            }
            // Drops the last two characters of the trailing separator, so "05 - 12 - " becomes "05
            // - 12 ".
            currentHunch = currentHunch.substring(0, currentHunch.length()-2);
            // The ticket part carries the trimmed numbers, 0 and the current bet amount.
            TicketPart tp = new TicketPart(currentHunch, 0f, amount);
            if (listener != null){
                listener.onHunch(this, tp);
            }
        });
        // The root view is disabled while the prize table has not been loaded.
        if (DataSource.Prizes == null){
            mView.setEnabled(false);
        }
        // Starts empty so the later isEmpty and split calls always have a string to work on.
        currentHunch = "";
        return mView;
    }

    private void clearBet(){
        if (getActivity() == null){
            return;
        }
        // An empty selection makes this act as a close button; otherwise the user must confirm
        // before the grid and currentHunch are cleared.
        if (currentHunch.isEmpty()){
            dismiss();
            return;
        }
        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setTitle("Confirmar");
        ad.setMessage("Limpar dezenas?");
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sim), (di, which) -> {
            currentHunch = "";
            for (MyNumberToggleButton bt : bts) {
                bt.setChecked(false);
            }
            printChoices();
        });
        // A null listener means "no" only closes the alert and keeps the selection.
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener)null);
        ad.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DataSource.Prizes == null){
            mView.setEnabled(false);
        }
        // currentHunch is empty at this point, so this only unchecks the grid. setBet then redraws
        // the table, and the final "..." overwrites the count text until the next refresh.
        setCurrentHunch();
        setBet(1f);
        printChoices();
        tvInfo.setText("...");
    }

    private void setCurrentHunch(){
        for (MyNumberToggleButton bt : bts) {
            bt.setChecked(false);
        }
        // An empty hunch splits into one empty string, which fails to parse and is skipped; parsed
        // values must be 1 to 80 to index bts.
        String[] ar = currentHunch.split(" - ");
        for (String s : ar) {
            int v;
            try{
                v = Integer.parseInt(s);
            }
            catch (Exception ex){
                continue;
            }
            bts[v-1].setChecked(true);
        }
    }

    private final View.OnClickListener clickListener = v -> {
        currentHunch = "";
        // Rebuilt from a full scan of the grid, so the order is always ascending whatever the
        // click order: tapping 12 and then 5 gives "05 - 12 - ".
        for (int i=0; i<80; i++){
            if (bts[i].isChecked()){
                currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
            }
        }
        printChoices();
    };

    private void surprise(){
        // Random picks need prize data, because the picker dialog works from the prize list.
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty()){
            return;
        }
        PrizeSelectDialog psd = new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog prizeSelectDialog) {
                prizeSelectDialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog prizeSelectDialog, int hunches, int rndHunches, float ammount) {
                prizeSelectDialog.dismiss();
                Random rnd = new Random();
                int v;
                ArrayList<Integer> rndList = new ArrayList<>();
                // Each draw repeats until it lands on a number from 1 to 80 not taken yet, so the
                // numbers drawn are distinct. They are appended to currentHunch, which is empty
                // whenever the surprise button is enabled.
                for (int i=0; i<hunches; i++){
                    v = 0;
                    while (v == 0 || rndList.contains(v)){
                        v = rnd.nextInt(80) + 1;
                    }
                    currentHunch += String.format(Locale.US, "%02d - ", v);
                    rndList.add(v);
                }
                for (MyNumberToggleButton bt : bts) {
                    // getTag returns an Integer, so contains compares it with the drawn values by
                    // equals.
                    bt.setChecked(rndList.contains(bt.getTag()));
                }
                printChoices();
            }
        }, true);
        psd.show();
    }

    /**
     * Keeps amount and the button label in step, then rescales the prize rows.
     */
    private void setBet(float betValue){
        amount = betValue;
        btBet.setText(Globals.floatToCurrencyString(betValue));
        printChoices();
    }

    private void printChoices(){
        // The labels 0–5 and 6–10 are written first, so both columns show labels even when no
        // prize data is loaded.
        String pr1 = "";
        for (int i=0; i<=5; i++){
            pr1 += "<b>&nbsp;" + i + " :</b><br/>";
        }
        tvPrizes1.setText(Html.fromHtml(pr1));
        pr1 = "";
        for (int i=6; i<=9; i++){
            pr1 += "<b>&nbsp;" + i + " :</b><br/>";
        }
        pr1 += "<b>10:</b><br/>";
        tvPrizes2.setText(Html.fromHtml(pr1));
        if (DataSource.Prizes != null && !DataSource.Prizes.isEmpty()){
            String k = "";
            int hunches = 0;
            for (int i=0; i<80; i++) {
                if (bts[i].isChecked()) {
                    k += String.format(Locale.US, "%02d - ", (i + 1));
                    hunches ++;
                }
            }
            // The trailing " - " (three characters) is removed only when exactly ten numbers are
            // selected.
            if (hunches == 10){
                k = k.substring(0, k.length()-3);
            }
            tvNumbers.setText(k);
            // Random picks are offered only while nothing has been chosen.
            ibSurprise.setEnabled(currentHunch.isEmpty());
            tvInfo.setText(Html.fromHtml(String.format(Locale.US, "<b>Dezenas:</b> %d", hunches)));
            ArrayList<PrizeInfo> prizes = DataSource.getPrizesByQuantity(hunches);
            pr1 = "";
            for (int i=0; i<=5; i++){
                float prize = 0f;
                // Row i shows element i of the list for this quantity of numbers. A missing
                // element leaves the prize at 0, and the row then stays blank.
                try{
                    prize = prizes.get(i).Prize;
                }
                catch (Exception ignored){}
                pr1 += "<b>&nbsp;" + i + " :</b>&nbsp;";
                // The shown prize is the base prize times the bet, for example a prize of 5 with a
                // bet of 2 shows 10 in currency.
                pr1 += prize > 0 ? Globals.floatToCurrencyString(prize * amount) : "";
                pr1 += "<br/>";
            }
            tvPrizes1.setText(Html.fromHtml(pr1));
            pr1 = "";
            for (int i=6; i<=9; i++){
                float prize = 0f;
                try{
                    prize = prizes.get(i).Prize;
                }
                catch (Exception ignored){}
                pr1 += "<b>&nbsp;" + i + " :</b>&nbsp;";
                pr1 += prize > 0 ? Globals.floatToCurrencyString(prize * amount) : "";
                pr1 += "<br/>";
            }
            float prize = 0f;
            try{
                prize = prizes.get(10).Prize;
            }
            catch (Exception ignored){}
            pr1 += "<b>10:</b>&nbsp;";
            pr1 += prize > 0 ? Globals.floatToCurrencyString(prize * amount) : "";
            pr1 += "<br/>";
            tvPrizes2.setText(Html.fromHtml(pr1));
            // The clear button reads "fechar" with no selection, matching clearBet dismissing in
            // that case.
            if (hunches == 0) {
                btClear.setText(getString(R.string.fechar));
            }
            else{
                btClear.setText(getString(R.string.limpar));
            }
            btBet.setTextColor(Color.BLACK);
            // Finishing is allowed only when the selected quantity has prize entries.
            btFinish.setEnabled(!prizes.isEmpty());
        }
    }

    protected void showWaitDialog(long timeLimitMillis){
        // One ProgressDialog is created lazily and reused by later calls.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A positive limit hides the dialog after that many milliseconds; zero or a negative value
        // leaves it until hideWaitDialog is called.
        if (timeLimitMillis > 0) {
            Handler h = new Handler();
            h.postDelayed(this::hideWaitDialog, timeLimitMillis);
        }
    }

    protected void hideWaitDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static FragmentGameInputDialog newInstance(){
        return new FragmentGameInputDialog();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try{
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch(IllegalStateException ex){
            Log.d("FragmentGameInputDialog", "Exception", ex);
        }
    }
}
