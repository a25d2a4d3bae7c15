/*
 * Full-screen dialog for picking the numbers of one bet-slip entry from 1 to 80. It builds 80
 * toggle buttons in rows of ten. Each toggle rebuilds currentHunch from the checked buttons, and
 * printChoices derives the count, the prize from DataSource.getPrizeByQuantity and the possible
 * winnings for the stake. Finish is enabled only when a prize exists for that count. Finish hands
 * a TicketPart to the listener, which is expected to dismiss the dialog. Surprise fills a random
 * set, and Clear resets the choices or, when none are chosen, closes the dialog.
 */
package com.lanvitix.quininha;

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
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.MyNumberToggleButton;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.TicketPart;
import com.lanvitix.quininha.classes.ValueInput;
import com.lanvitix.quininha.classes.ValueInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FragmentGameInputDialog extends DialogFragment {
    /**
     * Upper bound passed to the stake input dialog, whose lower bound is the user's minBet.
     */
    private final float maxBet = 10000f;
    private MyNumberToggleButton[] bts;
    private Button btFinish, btClear, ibSurprise, btBet;
    private float amount = 1;
    /**
     * Holds "NN - " for each chosen number, including a trailing separator. Finish trims it, and
     * printChoices and clearBet test it for emptiness.
     */
    private String currentHunch;
    private TextView tvCurrentHunch;
    private FragmentGameInputDialogInterface listener;
    private ProgressDialog progressDialog;
    private View mView;
    private TextView tvInfo;

    /**
     * An empty public constructor lets the fragment framework recreate the dialog.
     */
    public FragmentGameInputDialog() {
    }

    public void setListener(FragmentGameInputDialogInterface listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.lotinho_fragment_game_input, container, false);
        tvInfo = mView.findViewById(R.id.textView3);
        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);
        tvCurrentHunch = mView.findViewById(R.id.textView31);

        FragmentActivity a = getActivity();
        LinearLayout btsRoot = mView.findViewById(R.id.bts_root);
        LinearLayout horizontalLL = new LinearLayout(a);
        horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
        // Every button gets weight 10 through the shared lp, so ten buttons split each row
        // equally.
        horizontalLL.setWeightSum(100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 10;
        lp.topMargin = 1;
        lp.rightMargin = 1;
        lp.bottomMargin = 1;
        lp.leftMargin = 1;

        bts = new MyNumberToggleButton[80];
        for (int i = 1; i <= 80; i++) {
            MyNumberToggleButton btn = new MyNumberToggleButton(a, String.valueOf(i));
            // The tag holds the number as an Integer. clickListener formats it, and surprise
            // compares it with its drawn list.
            btn.setTag(i);
            btn.setLayoutParams(lp);
            bts[i - 1] = btn;
            btn.setOnClickListener(clickListener);
            horizontalLL.addView(btn);
            // After every tenth button the row is attached and a new one is started, giving 8
            // rows. The empty row started after 80 is never attached.
            if (i % 10 == 0) {
                btsRoot.addView(horizontalLL);
                horizontalLL = new LinearLayout(a);
                horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        btBet = mView.findViewById(R.id.button);
        // The input is prefilled from the slip's current Amount. A confirmed value becomes this
        // entry's stake, and the shown winnings are recomputed.
        btBet.setOnClickListener(view -> new ValueInputDialog(getActivity(), "", Globals.floatToCurrencyString(Betslip.getCurrent().Amount, false), Globals.userInfo.minBet, maxBet, new ValueInput.ValueInputInterface() {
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

        // Counts the checked buttons to look up the prize for this many numbers. The button is
        // enabled only when printChoices found a prize for the same count.
        btFinish.setOnClickListener(view -> {
            int count = 0;
            for (int i = 0; i < 80; i++) {
                if (bts[i].isChecked()) {
                    count++;
                }
            }
            PrizeInfo prizeInfo = DataSource.getPrizeByQuantity(count);
            // For example "03 - 17 - 64 - " loses the last two characters of its trailing
            // separator.
            currentHunch = currentHunch.substring(0, currentHunch.length() - 2);
            TicketPart part = new TicketPart(currentHunch, prizeInfo.Prize, amount);
            if (listener != null) {
                listener.onHunch(FragmentGameInputDialog.this, part);
            }
        });

        // Stays disabled until printChoices finds a prize for the current count.
        btFinish.setEnabled(false);
        currentHunch = "";
        tvCurrentHunch.setLines(8);
        return mView;
    }

    private void clearBet() {
        if (getActivity() == null) {
            return;
        }
        // With nothing chosen, this button is labelled "fechar" and just closes the dialog.
        if (currentHunch.length() == 0) {
            dismiss();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Confirmar");
        alertDialog.setMessage("Limpar dezenas?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sim),
                (dialog, which) -> {
                    currentHunch = "";
                    for (MyNumberToggleButton bt : bts) {
                        bt.setChecked(false);
                    }
                    printChoices();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // currentHunch is still empty here, so every button ends up unchecked. setBet(1) resets
        // the stake and calls printChoices for the first time.
        setCurrentHunch();
        setBet(1);
        printChoices();
        tvInfo.setText("...");
    }

    private void setCurrentHunch() {
        for (MyNumberToggleButton bt : bts) {
            bt.setChecked(false);
        }
        // Splitting "05 - 12 - " gives "05" and "12". A piece that doesn't parse, such as the
        // empty string, is skipped.
        String[] ss = currentHunch.split(" - ");
        for (String s : ss) {
            int n = 0;
            try {
                n = Integer.parseInt(s);
            } catch (Exception ignored) {
                continue;
            }
            bts[n - 1].setChecked(true);
        }
    }

    /**
     * Only reachable with an empty selection, because printChoices enables this button only then.
     * The drawn numbers are appended to currentHunch in draw order, not in ascending order.
     */
    private void surprise() {
        if (DataSource.Prizes == null || DataSource.Prizes.size() == 0) {
            return;
        }

        new PrizeSelectDialog(getActivity(), new PrizeSelectDialog.PrizeSelectDialogInterface() {
            @Override
            public void onCancel(PrizeSelectDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(PrizeSelectDialog dialog, PrizeInfo prizeInfo, int tickets,
                                  float amount) {
                dialog.dismiss();
                Random rnd = new Random();
                int n = 0;
                List<Integer> ns = new ArrayList<>();
                for (int j = 0; j < prizeInfo.Quantity; j++) {
                    // n is not reset between picks, but it is already in ns after each add, so the
                    // loop always draws a fresh, unused number.
                    while (n == 0 || ns.contains(n)) {
                        n = rnd.nextInt(80) + 1;
                    }
                    currentHunch += String.format(Locale.US, "%02d - ", n);
                    ns.add(n);
                }
                for (MyNumberToggleButton bt : bts) {
                    // getTag returns the boxed Integer set at creation, and contains matches it by
                    // value.
                    bt.setChecked(ns.contains(bt.getTag()));
                }

                printChoices();
            }
        }, true
        ).show();
    }

    private void setBet(float value) {
        amount = value;
        btBet.setText(Globals.floatToCurrencyString(value));
        printChoices();
    }

    /**
     * Without prize data nothing is refreshed, so Finish stays disabled.
     */
    private void printChoices() {
        if (DataSource.Prizes == null || DataSource.Prizes.size() == 0) {
            return;
        }
        int count = 0;
        for (int i = 0; i < 80; i++) {
            if (bts[i].isChecked()) {
                count++;
            }
        }
        btClear.setText(getString(count == 0 ? R.string.fechar : R.string.limpar));
        tvCurrentHunch.setText(currentHunch);
        // Surprise is offered only before any number is chosen.
        ibSurprise.setEnabled(currentHunch.length() == 0);
        String s = String.format(Locale.US, "<b>Dezenas:</b> %d<br/>", count);
        btBet.setTextColor(Color.BLACK);

        PrizeInfo prizeInfo = DataSource.getPrizeByQuantity(count);
        if (prizeInfo == null) {
            s += "<b>Prêmio:</b> ---<br/>";
            s += "<b>Ganho:</b> ---";
        } else {
            s += String.format(Locale.US, "<b>Prêmio:</b> %s<br/>", Globals.floatToCurrencyString(prizeInfo.Prize));
            s += String.format(Locale.US, "<b>Ganho:</b> %s", Globals.floatToCurrencyString(prizeInfo.Prize * amount));
            // A cap of 0 means no limit. Otherwise, for example, prize 500 × stake 3 = 1500
            // against a cap of 1000 turns the stake text red, but the entry can still be finished.
            if (Globals.userInfo.Region.QuinaMaxPrize > 0) {
                if (prizeInfo.Prize * amount > Globals.userInfo.Region.QuinaMaxPrize) {
                    btBet.setTextColor(Color.RED);
                }
            }
        }
        btFinish.setEnabled(prizeInfo != null);

        tvInfo.setText(Html.fromHtml(s));
    }

    /**
     * One ProgressDialog is created and reused. A positive timeout hides it automatically after
     * that many milliseconds.
     */
    protected void showWaitDialog(long timeout) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (timeout > 0) {
            new Handler().postDelayed(() -> hideWaitDialog(), timeout);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the string from scratch in button order, so checking 17 and then 3 gives "03 - 17 -
     * ".
     */
    private final View.OnClickListener clickListener = view -> {
        currentHunch = "";
        for (int i = 0; i < 80; i++) {
            if (bts[i].isChecked()) {
                currentHunch += String.format(Locale.US, "%02d - ", bts[i].getTag());
            }
        }
        printChoices();
    };

    public static FragmentGameInputDialog newInstance() {
        return new FragmentGameInputDialog();
    }

    /**
     * Commits with state loss allowed, so showing the dialog after the activity has saved its
     * state does not throw. Any IllegalStateException from the transaction is only logged.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction;
        try {
            fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is stretched to fill the screen each time the dialog resumes.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    public interface FragmentGameInputDialogInterface {
        void onHunch(FragmentGameInputDialog dialog, TicketPart part);
    }
}
