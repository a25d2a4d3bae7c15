/*
 * Lets the user pick numbers from 1 to 25 on a grid of toggle buttons, set a stake, and receive
 * the result as a TicketPart through the listener. The chosen numbers are kept in currentHunch as
 * text such as "03 - 17 - ", rebuilt from the buttons on every click or filled by a random pick.
 * After each change, printChoices recalculates the count, the prize, the potential win and which
 * buttons are enabled. Finish is enabled only while DataSource has a prize for the current count,
 * and the dialog does not dismiss itself after handing the part over.
 */
package com.lanvitix.lotinha;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.lotinha.classes.Betslip;
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.MyNumberToggleButton;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.TicketPart;
import com.lanvitix.lotinha.classes.ValueInput;
import com.lanvitix.lotinha.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {

    /**
     * Upper limit passed to the stake input dialog; the lower limit comes from
     * Globals.userInfo.minBet.
     */
    private final float maxBet = 10000;

    private MyNumberToggleButton[] bts;
    private Button btFinish;
    /**
     * Stake for the ticket part. It is 1 until the user enters another value, and onViewCreated
     * resets it to 1.
     */
    private float amount = 1;
    private Button btBet;
    private TextView tvInfo;
    private FragmentGameInputDialogInterface listener;
    private View mView;
    private ProgressDialog progressDialog;
    private TextView tvCurrentHunch;
    private String currentHunch;
    private Button ibSurprise;
    private Button btClear;

    public FragmentGameInputDialog() {
    }

    public void setListener(FragmentGameInputDialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.lotinho_fragment_game_input, container, false);

        tvInfo = (TextView) mView.findViewById(R.id.textView3);
        ibSurprise = (Button) mView.findViewById(R.id.imageButton);
        btFinish = (Button) mView.findViewById(R.id.button5);
        btClear = (Button) mView.findViewById(R.id.button6);
        tvCurrentHunch = (TextView) mView.findViewById(R.id.textView31);

        FragmentActivity activity = getActivity();
        LinearLayout llVert = (LinearLayout) mView.findViewById(R.id.bts_root);

        LinearLayout llHoriz = new LinearLayout(activity);

        llHoriz.setOrientation(LinearLayout.HORIZONTAL);
        llHoriz.setWeightSum(100);

        // One params object is shared by all 25 buttons; at weight 20 each, five buttons split a
        // row equally.
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        par.weight = 20;
        par.topMargin = 1;
        par.rightMargin = 1;
        par.bottomMargin = 1;
        par.leftMargin = 1;

        bts = new MyNumberToggleButton[25];

        // 25 number buttons laid out in rows of five
        for (int i = 1; i <= 25; i++) {

            // Each button's tag is its number as an Integer, which the click listener and surprise
            // read back; bts[i - 1] holds button i.
            MyNumberToggleButton bt = new MyNumberToggleButton(activity, String.valueOf(i));

            bt.setTag(i);

            bt.setLayoutParams(par);

            bts[i - 1] = bt;

            bt.setOnClickListener(clickListener);

            llHoriz.addView(bt);

            // A row is attached after every fifth button (i = 5, 10, ..., 25), giving five rows.
            // The empty row created after 25 is never attached.
            if (i % 5 == 0) {
                llVert.addView(llHoriz);
                llHoriz = new LinearLayout(activity);
                llHoriz.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        btBet = (Button) mView.findViewById(R.id.button);
        // The entry dialog starts from the current stake; on OK, setBet stores the new value and
        // refreshes the prize preview.
        btBet.setOnClickListener(v -> new ValueInputDialog(getActivity(), "", Globals.floatToCurrencyString(amount, false), Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float value) {
                amount = value;
                setBet(amount);
            }

            @Override
            public void onCancel() {

            }
        }).show());

        btClear.setOnClickListener(v -> clearBet());

        ibSurprise.setOnClickListener(v -> surprise());

        btFinish.setOnClickListener(view -> {

            // The count is taken again at press time so the prize matches the buttons as they are
            // now. Finish is enabled only when printChoices found a prize for this count.
            int qty = 0;
            for (int i = 0; i < 25; i++) {
                if (bts[i].isChecked()) {
                    qty++;
                }
            }

            PrizeInfo prizeInfo = DataSource.getPrizeByQuantity(qty);

            // drop the trailing separator
            currentHunch = currentHunch.substring(0, currentHunch.length() - 2);

            // Example: "03 - 17 - " is trimmed to "03 - 17 " and stored in the part, together with
            // the prize for the count and the current stake.
            TicketPart part = new TicketPart(currentHunch, prizeInfo.Prize, amount);

            if (listener != null) {
                listener.onHunch(FragmentGameInputDialog.this, part);
            }
        });

        // Starts disabled; printChoices enables it once a selection maps to a prize.
        btFinish.setEnabled(false);

        // Must be a non-null string before onViewCreated calls setCurrentHunch and printChoices.
        currentHunch = "";

        return mView;
    }

    private void clearBet() {

        if (getActivity() == null) {
            return;
        }

        // With nothing chosen, the button is labelled fechar and just closes the dialog; otherwise
        // it asks before unchecking every number.
        if (currentHunch.length() == 0) {
            dismiss();
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Confirmar");

        alertDialog.setMessage("Limpar dezenas?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.sim), (dialogInterface, i) -> {
            currentHunch = "";
            for (MyNumberToggleButton bt : bts)
                bt.setChecked(false);

            printChoices();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener) null);

        alertDialog.show();
    }

    /**
     * Reads the checked states at click time and rebuilds currentHunch from scratch in button
     * order, so the text is ascending whatever the click order. For example, clicking 17 and then
     * 3 gives "03 - 17 - ".
     */
    private final View.OnClickListener clickListener = view -> {
        currentHunch = "";
        for (int i = 0; i < 25; i++) {
            if (bts[i].isChecked()) {
                currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
            }
        }

        printChoices();
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (DataSource.Prizes == null) {
            mView.setEnabled(false);
        }

        setCurrentHunch();

        setBet(1.0f);
        printChoices();
        // Replaces the text printChoices just wrote, so "..." shows until the next change calls
        // printChoices again.
        tvInfo.setText("...");
    }

    /**
     * Syncs the buttons to the text in currentHunch. All buttons are unchecked, then each " -
     * "-separated piece that parses as an integer n checks button n. Pieces that do not parse,
     * such as the single empty piece of "", are skipped.
     */
    private void setCurrentHunch() {
        for (MyNumberToggleButton bt : bts)
            bt.setChecked(false);

        String[] numbers = currentHunch.split(" - ");
        for (String number : numbers) {
            int n;

            try {
                n = Integer.parseInt(number);
            } catch (Exception e) {
                continue;
            }

            bts[n - 1].setChecked(true);
        }
    }

    /**
     * The random pick is available only while nothing is chosen, because printChoices disables its
     * button otherwise, so currentHunch starts empty here.
     */
    private void surprise() {

        if (DataSource.Prizes == null  || DataSource.Prizes.size() == 0) {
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

                // Draws prizeInfo.Quantity distinct numbers and records them in draw order, not in
                // ascending order as manual clicks do. The dialog's Qty and value are not used.
                for (int i = 0; i < prizeInfo.Quantity; i++) {

                    int n = 0;

                    // draw a number from 1 to 25 not yet chosen
                    while (n == 0 || numbers.contains(n)) {
                        n = random.nextInt(25) + 1;
                    }

                    currentHunch += String.format(Locale.US, "%02d - ", n);
                    numbers.add(n);
                }

                // contains compares each button's Integer tag with the drawn numbers, checking
                // exactly those buttons.
                for (MyNumberToggleButton bt : bts)
                    bt.setChecked(numbers.contains(bt.getTag()));

                printChoices();
            }
        }, true);

        dialog.show();
    }

    /**
     * Stores the stake, shows it as currency on the button, and refreshes the preview because the
     * potential win depends on it.
     */
    private void setBet(float value) {
        amount = value;
        btBet.setText(Globals.floatToCurrencyString(value));

        printChoices();
    }

    /**
     * Does nothing while prize data is missing or empty, leaving the buttons as they were.
     */
    private void printChoices() {

        if (DataSource.Prizes == null || DataSource.Prizes.size() == 0) {
            return;
        }

        int qty = 0;
        for (int i = 0; i < 25; i++) {
            if (bts[i].isChecked()) {
                qty++;
            }
        }

        // The label is fechar with no numbers chosen and limpar otherwise, matching clearBet.
        btClear.setText(getString(qty == 0 ? R.string.fechar : R.string.limpar));

        tvCurrentHunch.setText(currentHunch);

        ibSurprise.setEnabled(currentHunch.length()==0);

        String txt = String.format(Locale.US, "<b>Dezenas:</b> %d<br/>", qty);

        btBet.setTextColor(Color.BLACK);

        // Example: 3 numbers chosen, a prize of 50 and a stake of 2 give Ganho 100; with a region
        // LotinhoMaxPrize of 80, the stake text turns red. A limit of 0 or below skips the check.
        // Red only warns: finish stays enabled.
        PrizeInfo prize = DataSource.getPrizeByQuantity(qty);

        if (prize == null) {
            txt += "<b>Prêmio:</b> ---<br/>";
            txt += "<b>Ganho:</b> ---";
        } else {
            txt += String.format(Locale.US, "<b>Prêmio:</b> %s<br/>", Globals.floatToCurrencyString(prize.Prize));

            txt += String.format(Locale.US, "<b>Ganho:</b> %s", Globals.floatToCurrencyString(prize.Prize * (amount)));

            if (Globals.userInfo.Region.LotinhoMaxPrize > 0) {
                if (prize.Prize * amount > Globals.userInfo.Region.LotinhoMaxPrize) {
                    btBet.setTextColor(Color.RED);
                }
            }
        }

        btFinish.setEnabled(prize != null);

        tvInfo.setText(Html.fromHtml(txt));
    }

    /**
     * One ProgressDialog is created on first use and then reused. A positive duration schedules
     * hideWaitDialog after that many milliseconds; 0 leaves the dialog up until hideWaitDialog is
     * called.
     */
    protected void showWaitDialog(long duration) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(getString(R.string.aguarde_));

        progressDialog.setCancelable(false);

        progressDialog.show();

        if (duration > 0) {
            new Handler().postDelayed(this::hideWaitDialog, duration);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static FragmentGameInputDialog newInstance() {
        return new FragmentGameInputDialog();
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the activity has saved
     * its state does not throw. Any IllegalStateException from the transaction is logged instead.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }

    public interface FragmentGameInputDialogInterface {
        public void onHunch(FragmentGameInputDialog dialog, TicketPart ticketPart);
    }

}
