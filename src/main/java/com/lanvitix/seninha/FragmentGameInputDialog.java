/*
 * Shows a full-screen picker with 60 number buttons, numbered 1 to 60, plus a stake, and hands the
 * chosen numbers, prize and stake to a listener as a TicketPart. Each action rebuilds the shared
 * string currentHunch from the buttons, or fills it by a random draw, and then calls printChoices.
 * printChoices counts the checked buttons, looks up the prize for that count, shows the prize and
 * the gain (prize times amount), and enables Finish only when a prize exists for that count.
 * Finish repeats the count, trims the string and passes the result on.
 */
package com.lanvitix.seninha;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.DataSource;
import com.lanvitix.seninha.classes.MyNumberToggleButton;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.TicketPart;
import com.lanvitix.seninha.classes.ValueInput;
import com.lanvitix.seninha.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {

    public FragmentGameInputDialog() { }

    public interface FragmentGameInputDialogInterface {
        void onHunch(FragmentGameInputDialog dialog, TicketPart ticketPart);
    }
    /**
     * The listener is called only from Finish; while it is null, Finish builds the TicketPart and
     * drops it.
     */
    public void setListener(FragmentGameInputDialogInterface listener) { this.listener = listener; }
    private FragmentGameInputDialogInterface listener;

    private View mView;
    private Button ibSurprise;
    private TextView tvInfo;
    private Button btBet;
    private Button btClear;
    private Button btFinish;
    private TextView tvCurrentHunch;
    /**
     * Index i holds the button for number i + 1; its tag is that number as an Integer.
     */
    private MyNumberToggleButton[] bts;
    /**
     * Holds each chosen number as two digits followed by " - ", for example "05 - 17 - ".
     */
    private String currentHunch;
    private ProgressDialog progressDialog;
    /**
     * Upper bound passed to the stake dialog; the lower bound is the user's minBet.
     */
    private final float maxBet = 10000f;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.lotinho_fragment_game_input, viewGroup, false);
        tvInfo = mView.findViewById(R.id.textView3);
        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);
        tvCurrentHunch = mView.findViewById(R.id.textView31);

        FragmentActivity context = getActivity();
        LinearLayout mainLl = mView.findViewById(R.id.bts_root);
        LinearLayout mLLHorizontal = new LinearLayout(context);
        mLLHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 100 with weight 10 per button lets ten buttons share the row width.
        mLLHorizontal.setWeightSum(100f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 10f;
        lp.setMargins(1, 1, 1, 1);
        MyNumberToggleButton button;
        bts = new MyNumberToggleButton[60];
        for (int i = 1; i <= 60; i ++) {
            button = new MyNumberToggleButton(context, String.valueOf(i));
            button.setTag(i);
            button.setLayoutParams(lp);
            bts[i - 1] = button;
            button.setOnClickListener(clickListener);
            mLLHorizontal.addView(button);
            // ten buttons per row
            if (i % 10 == 0) {
                mainLl.addView(mLLHorizontal);
                mLLHorizontal = new LinearLayout(context);
                mLLHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        btBet = mView.findViewById(R.id.button);
        // The stake dialog starts from the current Betslip amount; on OK the value is stored and
        // the summary is refreshed through setBet.
        btBet.setOnClickListener(v -> new ValueInputDialog(getActivity(), "",
                Globals.floatToCurrencyString(Betslip.getCurrent().Amount, false),
                Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float amount) {
                FragmentGameInputDialog.this.amount = amount;
                setBet(amount);
            }
            @Override
            public void onCancel() {}
        }).show());
        btClear.setOnClickListener(view -> clearBet());
        ibSurprise.setOnClickListener(v -> surprise());
        // The count is taken again here because the prize depends on how many numbers are checked;
        // printChoices enables this button only when that count has a prize.
        btFinish.setOnClickListener(view -> {
            int quantity = 0;
            for (int i = 0; i < 60; i ++) {
                if (bts[i].isChecked())
                    quantity ++;
            }
            PrizeInfo prizeInfo = DataSource.getPrizeByQuantity(quantity);
            // Drops the last two characters, so "05 - 17 - " becomes "05 - 17 ".
            currentHunch = currentHunch.substring(0, currentHunch.length() - 2);
            TicketPart ticketPart = new TicketPart(currentHunch, prizeInfo.Prize, amount);
            if (listener != null)
                listener.onHunch(this, ticketPart);
        });
        // Stays disabled until printChoices finds a prize for the current count.
        btFinish.setEnabled(false);

        currentHunch = "";
        tvCurrentHunch.setLines(7);

        return mView;
    }

    /**
     * With nothing picked the button is labelled to close and dismisses the dialog; otherwise it
     * asks for confirmation before unchecking every button and emptying the string.
     */
    private void clearBet() {
        if (getActivity() == null)
            return;
        if (currentHunch.isEmpty()) {
            dismiss();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Confirmar");
        dialog.setMessage("Limpar dezenas?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sim), (dialogInterface, i) -> {
            currentHunch = "";
            for (MyNumberToggleButton button : bts)
                button.setChecked(false);
            printChoices();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DataSource.Prizes == null) {
            mView.setEnabled(false);
        }
        // currentHunch is still empty here, so this unchecks every button; the single empty piece
        // from split fails to parse and is skipped.
        setCurrentHunch();
        // Resets the stake to 1 and refreshes the summary.
        setBet(1f);
        printChoices();
        // Replaces the summary that printChoices just wrote; it comes back on the next toggle or
        // stake change.
        tvInfo.setText("...");
    }

    private void setCurrentHunch() {
        for (MyNumberToggleButton button : bts)
            button.setChecked(false);
        for (String sBt : currentHunch.split(" - ")) {
            int iBt;
            try {
                iBt = Integer.parseInt(sBt);
            } catch (Exception e) {continue;} // skip empty splits
            bts[iBt - 1].setChecked(true);
        }
    }

    /**
     * Does nothing until the prize table has loaded. The user picks a prize, and its Quantity sets
     * how many distinct numbers are drawn.
     */
    private void surprise() {
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty())
            return;
        PrizeSelectDialog prizeSelectDialog = new PrizeSelectDialog(getActivity(),
                new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onConfirm(PrizeSelectDialog sender, PrizeInfo prize, int whichButton, float prizePercentage) {
                sender.dismiss();
                Random random = new Random();
                int r;
                ArrayList<Integer> selected = new ArrayList<>();
                // For Quantity 6, six distinct values from 1 to 60 are drawn and appended in draw
                // order. The loop needs Quantity to be at most 60.
                for (int i = 0; i < prize.Quantity; i ++) {
                    // draw until an unused number comes up
                    r = 0;
                    while (r == 0 || selected.contains(r)) {
                        r = random.nextInt(60) + 1;
                    }
                    // Appending is correct only because the surprise button is enabled only while
                    // currentHunch is empty.
                    currentHunch += String.format(Locale.US, "%02d - ", r);
                    selected.add(r);
                }
                for (MyNumberToggleButton button : bts)
                    button.setChecked(selected.contains(button.getTag()));
                printChoices();
            }
            @Override
            public void onCancel(PrizeSelectDialog sender) {
                sender.dismiss();
            }
            }, true);
        prizeSelectDialog.show();
    }

    /**
     * Stores the stake, shows it on the bet button and recomputes the gain.
     */
    private void setBet(float amount) {
        this.amount = amount;
        btBet.setText(Globals.floatToCurrencyString(amount));
        printChoices();
    }

    /**
     * Rebuilds the string from every button's checked state in ascending order, so "17" checked
     * after "05" still gives "05 - 17 - ".
     */
    private final View.OnClickListener clickListener = view -> {
        currentHunch = "";
        for (int i = 0; i < 60; i ++) {
            if (bts[i].isChecked())
                currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
        }
        printChoices();
    };

    /**
     * The stake; the shown gain is the prize times this value.
     */
    private float amount = 1f;

    /**
     * Returns early while prizes are missing, which leaves Finish in its earlier state. Example: 6
     * numbers with prize 100 and amount 2 shows a gain of 200.
     */
    private void printChoices() {
        if (DataSource.Prizes == null || DataSource.Prizes.isEmpty())
            return;
        int quantity = 0;
        for (int i = 0; i < 60; i ++) {
            if (bts[i].isChecked())
                quantity ++;
        }
        btClear.setText(getString(quantity == 0 ? R.string.fechar : R.string.limpar));
        tvCurrentHunch.setText(currentHunch);
        ibSurprise.setEnabled(currentHunch.isEmpty());
        PrizeInfo prizeInfo;
        String strToFormat = "<b>Dezenas:</b> %d<br/>";
        strToFormat += "<b>Prêmio:</b> %s<br/>";
        strToFormat += "<b>Ganho:</b> %s";
        btBet.setTextColor(Color.BLACK);
        if ((prizeInfo = DataSource.getPrizeByQuantity(quantity)) == null) {
            strToFormat = String.format(Locale.US, strToFormat, quantity, "---", "---");
        } else {
            strToFormat = String.format(Locale.US, strToFormat, quantity, Globals.floatToCurrencyString(prizeInfo.Prize),
                    Globals.floatToCurrencyString(prizeInfo.Prize * amount));
            // The bet text turns red when the gain exceeds the region's SenaMaxPrize; a limit of
            // zero or less means no check.
            if (Globals.userInfo.Region.SenaMaxPrize > 0
                    && prizeInfo.Prize * amount > Globals.userInfo.Region.SenaMaxPrize) {
                btBet.setTextColor(Color.RED);
            }
        }
        btFinish.setEnabled(prizeInfo != null);
        tvInfo.setText(Html.fromHtml(strToFormat));
    }

    /**
     * Reuses a single ProgressDialog. A positive TIME hides it after that many milliseconds
     * through a Handler on the calling thread's looper.
     */
    protected void showWaitDialog(final long TIME) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (TIME > 0) {
            new Handler().postDelayed(FragmentGameInputDialog.this::hideWaitDialog, TIME);
        }
    }

    protected void hideWaitDialog () {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public static FragmentGameInputDialog newInstance() { return new FragmentGameInputDialog(); }

    /**
     * Commits with state loss allowed, so showing after the activity has saved its state does not
     * throw. An IllegalStateException is only logged, and the dialog is then not shown.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }

    /**
     * Widens the dialog window to fill the screen on each resume, once a window exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() == null || getDialog().getWindow() == null)
            return;
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(attributes);
    }
}
