/*
 * Dialog that lets the user pick exactly 13 numbers out of a grid of 80 toggle buttons, or have
 * them drawn at random, and set the stake for that hunch. The grid is the source of truth: each
 * toggle rebuilds currentHunch from the checked buttons, and printChoices then updates the hunch
 * text, the prize table and which buttons are enabled. Confirming hands a TicketPart built from
 * currentHunch and amount to the listener, which decides what to do with it and when to dismiss.
 * Prize data comes from DataSource, and printChoices shows nothing until it is present.
 */
package com.lanvitix.quinabr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.MyNumberToggleButton;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.TicketPart;
import com.lanvitix.quinabr.classes.ValueInput;
import com.lanvitix.quinabr.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {
    private View mView;
    private ProgressDialog progressDialog;
    private FragmentGameInputDialogInterface listener;
    private TextView tvInfo;
    private TextView tvCurrentHunch;
    private Button ibSurprise;
    private Button btClear;
    private Button btBet;
    private Button btFinish;
    /**
     * Upper limit passed to the stake input dialog.
     */
    private final float maxBet = 10000;
    /**
     * Index i holds the button for number i+1; its tag is that number as an Integer.
     */
    private MyNumberToggleButton[] bts;
    /**
     * Numbers joined as "NN - NN - ..."; it is empty when nothing is selected.
     */
    private String currentHunch;
    private float amount = 1;

    public void setListener(FragmentGameInputDialogInterface listener) {
        this.listener = listener;
    }

    public interface FragmentGameInputDialogInterface {
        void onHunch(FragmentGameInputDialog dialog, TicketPart game);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.quinabr_fragment_game_input, container, false);

        tvInfo = mView.findViewById(R.id.textView3);

        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);

        tvCurrentHunch = mView.findViewById(R.id.textView31);

        FragmentActivity activity = getActivity();
        LinearLayout game = mView.findViewById(R.id.bts_root);

        // Builds ten rows of ten buttons; every button shares one LayoutParams with weight 10 so
        // ten fill a row.
        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setWeightSum(100);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 10;

        params.topMargin = 1;
        params.rightMargin = 1;
        params.bottomMargin = 1;
        params.leftMargin = 1;

        bts = new MyNumberToggleButton[80];
        for(int n=1; n<=80; n++) {
            MyNumberToggleButton bt = new MyNumberToggleButton(activity, String.valueOf(n));
            bt.setTag(n);
            bt.setLayoutParams(params);

            bts[n - 1] = bt;
            bt.setOnClickListener(clickListener);

            line.addView(bt);
            // After every tenth button the row is attached and a fresh one started, so the row
            // begun after button 80 is never added.
            if(n%10==0){
                game.addView(line);
                line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        btBet = mView.findViewById(R.id.button);
        // The stake dialog is bounded by the user's minimum bet and maxBet, and the chosen value
        // updates amount and refreshes the prize table.
        btBet.setOnClickListener(view -> new ValueInputDialog(getActivity(),
                "",
                Globals.floatToCurrencyString(Betslip.getCurrent().Amount, false),
                Globals.userInfo.minBet,
                maxBet,
                new ValueInput.ValueInputInterface() {
                    @Override
                    public void onOk(float value) {
                        amount = value;
                        setBet(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show());

        btClear.setOnClickListener(view -> clearBet());
        ibSurprise.setOnClickListener(view -> surprise());
        btFinish.setOnClickListener(view -> {
            //count the selected numbers
            int c=0;
            for(int i=0; i<80; i++){
                if(bts[i].isChecked()) c++;
            }
            TicketPart game1 = new TicketPart(currentHunch, amount);
            if(listener!=null) listener.onHunch(this, game1);
        });

        // Confirming is disabled until printChoices finds exactly 13 checked numbers.
        btFinish.setEnabled(false);
        currentHunch = "";
        tvCurrentHunch.setLines(2);
        return mView;
    }

    /**
     * With no numbers chosen this button closes the dialog; otherwise it asks before unchecking
     * every number.
     */
    private void clearBet() {
        if(getActivity() == null) return;
        if(currentHunch.isEmpty()) {
            dismiss();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Limpar dezenas?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sim), (dialog1, which) -> {
            currentHunch = "";
            for(MyNumberToggleButton b: bts) b.setChecked(false);
            printChoices();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener)null);
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enables the view once prize data arrives and redraws the choices; until then the view
        // starts disabled.
        DataSource.addPrizesNotifier(() -> {
            if(DataSource.Prizes!=null){
                mView.setEnabled(true);
            }
            printChoices();
        });
        if(DataSource.Prizes==null) {
            mView.setEnabled(false);
        }

        setCurrentHunch();
        setBet(1);
        printChoices();
        tvInfo.setText("...");
    }

    /**
     * Checks the buttons named in currentHunch; for "05 - 17" it checks bts[4] and bts[16]. Pieces
     * that do not parse, such as the single empty piece from an empty string, are skipped.
     */
    private void setCurrentHunch() {
        for(MyNumberToggleButton b: bts) b.setChecked(false);
        String[] parts = currentHunch.split(" - ");
        int v;
        for(String n: parts){
            try {
                v = Integer.parseInt(n);
            }
            catch (Exception ignored){
                continue;
            }
            bts[v-1].setChecked(true);
        }
    }

    /**
     * Appends 13 distinct random numbers from 1 to 80 to currentHunch; the button is only enabled
     * while currentHunch is empty, so the result holds just these 13.
     */
    private void surprise() {
        Random random = new Random();
        ArrayList<Integer> nums = new ArrayList<>();

        int n;
        for(int i=0; i<13; i++){
            n = 0;
            while(n==0 || nums.contains(n)) n = random.nextInt(80)+1;
            currentHunch += String.format(Locale.US,"%02d - ", n);
            nums.add(n);
        }
        // Dropping the last two characters leaves the final number followed by a space, which trim
        // removes, so the text ends in a number.
        currentHunch = currentHunch.substring(0, currentHunch.length()-2).trim();

        // Syncs the grid with the drawn numbers by matching each button's Integer tag against the
        // list.
        for (MyNumberToggleButton b : bts) b.setChecked(nums.contains(b.getTag()));
        printChoices();
    }

    private void setBet(float value) {
        amount = value;
        btBet.setText(Globals.floatToCurrencyString(value));
        printChoices();
    }

    /**
     * Redraws the state derived from the grid; without prize data it returns before touching
     * anything.
     */
    private void printChoices(){
        if(DataSource.Prizes==null || DataSource.Prizes.isEmpty()) return;
        int c=0;
        for(int i=0; i<80; i++){
            if(bts[i].isChecked()) c++;
        }
        btClear.setText(getString(c==0?R.string.fechar:R.string.limpar));
        tvCurrentHunch.setText(currentHunch);
        ibSurprise.setEnabled(currentHunch.isEmpty());

        //prize multiplier for each number of hits
        String info = String.format(Locale.US,"<b>Dezenas:</b> 13<br/>");
        btBet.setTextColor(Color.BLACK);
        // Lists the multiplier for 1 to 12 hits, skipping levels with no prize. The stake turns
        // red when a multiplier times amount exceeds the region cap, for example 500 × 2 = 1000
        // against a cap of 800.
        for (int i = 1; i < 13; i++) {
            PrizeInfo p = DataSource.getPrizeByHits(i);
            if(p==null || p.Prize==0) continue;
            info += String.format(Locale.US,"<b>%d acertos x </b> %d<br/>", i, (int)p.Prize);

            if(Globals.userInfo.Region.QuinaBrMaxPrize>0 && p.Prize*amount > Globals.userInfo.Region.QuinaBrMaxPrize){
                btBet.setTextColor(Color.RED);
            }
        }
        btFinish.setEnabled(c==13);
        tvInfo.setText(Html.fromHtml(info));
    }

    /**
     * Rebuilds currentHunch from the checked buttons in ascending order, so selection order does
     * not matter.
     */
    private final View.OnClickListener clickListener = view -> {
        int count=0;
        currentHunch="";
        for (int i = 0; i < 80; i++) {
            if(bts[i].isChecked()){
                currentHunch += String.format(Locale.US, "%02d - ", (int)bts[i].getTag());
                count++;
            }
        }
        // Only a complete 13-number hunch loses its trailing separator; shorter ones keep the "- "
        // ending while the user is still picking.
        if(count==13) currentHunch = currentHunch.substring(0, currentHunch.length()-2).trim();
        printChoices();
    };

    /**
     * Reuses one progress dialog; a positive timeout in milliseconds hides it automatically after
     * that delay.
     */
    protected void showWaitDialog(long timeout){
        if(progressDialog==null) progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if(timeout>0){
            Handler handler = new Handler();
            handler.postDelayed(this::hideWaitDialog, timeout);
        }
    }

    protected void hideWaitDialog(){
        if(progressDialog !=null) progressDialog.dismiss();
    }

    public static FragmentGameInputDialog newInstance() {
        return new FragmentGameInputDialog();
    }

    /**
     * Adds the dialog with commitAllowingStateLoss, so it can be shown after the activity has
     * saved its state; an IllegalStateException is logged and the dialog is not shown.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try{
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch(IllegalStateException e){
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stretches the dialog window to fill the screen in both directions each time it resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        printChoices();
    }
}
