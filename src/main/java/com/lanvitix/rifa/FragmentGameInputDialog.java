/*
 * Lets a user pick raffle numbers from a scrolling grid of toggle buttons, shows the picks and the
 * raffle's details, and registers the picks as a betslip on a server. setRaffle has to run before
 * the dialog is displayed, because it stores the raffle and sizes the button array that the
 * adapter, the click handler and printChoices all read. Once the view exists, updateDisplay
 * attaches the grid adapter, re-applies checked state and renders the summary. Finishing goes
 * through a confirmation, a name and phone form, a POST through NetServices and then a
 * post-registration dialog, whose dismissal notifies the listener and closes this fragment.
 */
package com.lanvitix.rifa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.rifa.classes.DataSource;
import com.lanvitix.rifa.classes.Betslip;
import com.lanvitix.rifa.classes.MyNumberToggleButton;
import com.lanvitix.rifa.classes.PostTicketRegistrationDialog;
import com.lanvitix.rifa.classes.RaffleInfo;
import com.lanvitix.rifa.classes.TicketPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class FragmentGameInputDialog extends DialogFragment {
    //Data
    private final ArrayList<String> currentHunch = new ArrayList<>();
    private RaffleInfo mRaffle;
    private Request request;
    private ProgressDialog progressDialog;
    //UI
    private View mView;
    private TextView tvCurrentHunch, tvInfo;
    private TextView tvPrize1, tvPrize2, tvPrize3, tvPrize4, tvPrize5;
    private Button btClear, btFinish, ibSurprise;
    //Custom
    private FragmentGameInputDialogInterface listener;
    /**
     * Holds one slot per raffle number, indexed by grid position. Slots start null and are filled
     * only when ButtonsAdapter.getView first shows their row, so every loop over this array skips
     * null entries.
     */
    private MyNumberToggleButton bts[];
    private final View.OnClickListener clickListener = view -> {
        // The pad width is the digit count of NumbersTotal minus one, so NumbersTotal 100 gives
        // "100".length() - 1 = 2. Removal only finds an entry if it is built with the same padding
        // as the add.
        int padSize = String.valueOf(mRaffle.NumbersTotal).length() - 1;
        // The toggle has already flipped when this runs, so checked means the number was just
        // picked and unchecked means it was just dropped. remove(Object) drops the first equal
        // string.
        if (((MyNumberToggleButton) view).isChecked())
            currentHunch.add(Globals.leftPadding(String.valueOf(view.getTag()), "0", padSize));
        else currentHunch.remove(Globals.leftPadding(String.valueOf(view.getTag()), "0", padSize));
        printChoices();
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.rifa_fragment_game_input, container, false);

        tvInfo = mView.findViewById(R.id.textView3);
        ibSurprise = mView.findViewById(R.id.imageButton);
        btFinish = mView.findViewById(R.id.button5);
        btClear = mView.findViewById(R.id.button6);
        tvCurrentHunch = mView.findViewById(R.id.textView);
        tvPrize1 = mView.findViewById(R.id.tvPrize1);
        tvPrize2 = mView.findViewById(R.id.tvPrize2);
        tvPrize3 = mView.findViewById(R.id.tvPrize3);
        tvPrize4 = mView.findViewById(R.id.tvPrize4);
        tvPrize5 = mView.findViewById(R.id.tvPrize5);

        // Prize views start empty because printChoices only fills those with a name or a positive
        // value; the rest stay blank.
        tvPrize1.setText("");
        tvPrize2.setText("");
        tvPrize3.setText("");
        tvPrize4.setText("");
        tvPrize5.setText("");
        ibSurprise.setVisibility(View.GONE);

        btClear.setOnClickListener(view -> clearBet());

        ibSurprise.setOnClickListener(view -> surprise());

        // Finish asks for confirmation first. The alert is not cancelable, so the user must
        // answer, and only "yes" continues to the name and phone form.
        btFinish.setOnClickListener(view -> {
            if (getActivity() == null) return;
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Confirmar");
            alertDialog.setMessage("Confirma registro do bilhete?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.sim), (dialogInterface, i) -> beforePlaceBetslip());
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.n_o), (DialogInterface.OnClickListener) null);
            alertDialog.setCancelable(false);
            alertDialog.show();
        });

        // Opens the jump-to-number dialog, which scrolls the grid but does not change the picks.
        mView.findViewById(R.id.imageButton4).setOnClickListener(view -> showNumberInputDialog());

        // Finish stays disabled until printChoices sees at least one pick. The list is cleared so
        // a fresh view starts with no picks.
        btFinish.setEnabled(false);
        currentHunch.clear();
        tvCurrentHunch.setLines(3);
        tvCurrentHunch.setText("");

        return mView;
    }

    /**
     * Parses the typed number and scrolls the list to the row holding it; each row holds five
     * numbers, so 23 gives row 4, covering 20 to 24. If parsing fails, a toast is shown, select
     * stays -1 and the list does not move. The dialog closes either way.
     */
    private void showNumberInputDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_number_input);
        dialog.getWindow().findViewById(R.id.button31).setOnClickListener(view -> dialog.dismiss());
        dialog.getWindow().findViewById(R.id.button32).setOnClickListener(view -> {
            int select = -1;
            try {
                EditText edit = dialog.getWindow().findViewById(R.id.editTextNumber2);
                int valueTyped = Integer.parseInt(edit.getText().toString());
                select = valueTyped;
            } catch (Exception e) {
                Toast.makeText(getContext(), "Digite um número válido entre 0 e " + (mRaffle.NumbersTotal - 1), Toast.LENGTH_SHORT).show();
            }
            if (select >= 0) {
                ListView listView = mView.findViewById(R.id.listView);
                listView.setSelection(select / 5); //each list row holds 5 numbers
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Collects the player's name and phone before posting. After trimming, the name needs at least
     * 3 characters and the phone exactly 11. A failing field is selected and the form stays open;
     * only valid input dismisses it and calls placeBetslip.
     */
    private void beforePlaceBetslip() {
        if (getActivity() == null) return;

        final Dialog inputDialog = new Dialog(getActivity());
        inputDialog.setTitle(R.string.confirme_o_nome_e_telefone);
        inputDialog.setContentView(R.layout.print_ticket_form);
        inputDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        inputDialog.setCancelable(false);

        final EditText etName = inputDialog.findViewById(R.id.editText1);
        final EditText etPhone = inputDialog.findViewById(R.id.editText2);
        etName.setText("");
        etPhone.setText("");

        inputDialog.findViewById(R.id.button1).setOnClickListener(view -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            if (name.length() < 3) {
                Toast.makeText(getContext(), "Digite um nome válido", Toast.LENGTH_SHORT).show();
                etName.selectAll();
            } else if (phone.length() != 11) {
                Toast.makeText(getContext(), "Digite um telefone válido", Toast.LENGTH_SHORT).show();
                etPhone.selectAll();
            } else {
                inputDialog.dismiss();
                placeBetslip(name, phone);
            }
        });
        inputDialog.findViewById(R.id.button2).setOnClickListener(view -> inputDialog.dismiss());
        inputDialog.show();
    }

    private void placeBetslip(String playerName, String playerPhone) {
        // A cancelAfter of 0 schedules no automatic hide, so only the response callback below
        // removes the wait dialog.
        showWaitDialog(0);
        NetServices sv = NetServices.getInstance(getActivity());

        HashMap<String, String> params = new HashMap<>();
        Betslip betslip = new Betslip();
        betslip.AgentName = Globals.userInfo.Username;
        // Amount is the unit price times the number of picks; a price of 2.5 with 4 numbers gives
        // 10.0.
        betslip.Amount = mRaffle.Price * currentHunch.size();
        betslip.BetString = hunchToString();
        betslip.UserId = Globals.userInfo.Id;
        betslip.Raffle = mRaffle;
        betslip.PlayerName = playerName;
        betslip.PlayerPhone = playerPhone;
        // If toJson throws, the trace is printed and the request is still posted without a "json"
        // entry.
        try {
            params.put("json", betslip.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request = sv.post("?f=placeBetslip", params, response -> {
            hideWaitDialog();
            // A success whose data parses as a Betslip opens the registration dialog. Otherwise
            // the raw string is shown with "NOK," removed. A failed request shows the retry
            // message, but only while the fragment is still attached.
            if (response.Success) {
                String json = (String) response.ResponseData;
                Betslip newGame = null;
                try {
                    newGame = Betslip.fromJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (newGame != null) {
                    showRegistered(newGame);
                } else {
                    if (response.ResponseData instanceof String) Globals.showMessage(getActivity(), json.replace("NOK,", ""));
                    else Globals.showMessage(getActivity(), "ERRO [1]");
                }
            } else if (getActivity() != null) {
                Globals.showMessage(getActivity(), getString(R.string.tente_novamente));
            }
        });
    }

    /**
     * Shows the registration result as a non-cancelable child dialog. When it is dismissed, the
     * listener gets onHunch with a null hunch, and then both dialogs close. DataSource.update runs
     * right after showing, without waiting for the dismissal.
     */
    private void showRegistered(Betslip Betslip) {
        if (getActivity() == null) return;

        final PostTicketRegistrationDialog fragment = PostTicketRegistrationDialog.create();
        fragment.setBetslip(Betslip);
        fragment.setCancelable(false);
        fragment.show(getChildFragmentManager(), "fragment_post_registration");
        fragment.setOnDismissListener(dialog -> {
            if (listener != null) listener.onHunch(FragmentGameInputDialog.this, null);
            fragment.dismiss();
            FragmentGameInputDialog.this.dismiss();
        });

        DataSource.update();
    }

    /**
     * Lays the button array out as rows of five. getCount rounds up, so 23 buttons give 4 full
     * rows plus 1 partial row, 5 in all.
     */
    class ButtonsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (bts == null) return 0;
            int len = bts.length / 5;
            if (bts.length % 5 > 0) len++;
            return len;
        }

        @Override
        public LinearLayout getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is emptied before reuse. The row takes the indexes position*5 up to,
            // but not including, position*5+5, stopping at the end of the array.
            int len = 5;
            if (convertView == null) {
                convertView = new LinearLayout(getActivity());
                ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout) convertView).setWeightSum(100);
            }
            ((LinearLayout) convertView).removeAllViews();

            int start = position * len;
            int end = (position * len) + len;
            for (int i = start; i < end; i++) {
                if (i < bts.length) {
                    // Each button is created once, the first time its row is shown, and is kept in
                    // bts for reuse.
                    if (bts[i] == null) {
                        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        par.weight = 20;
                        par.topMargin = 1;
                        par.rightMargin = 1;
                        par.bottomMargin = 1;
                        par.leftMargin = 1;
                        int padSize = String.valueOf(mRaffle.NumbersTotal).length() - 1;
                        // For IsJbGroup raffles, the label and tag count from 1 (i + 1); otherwise
                        // they count from 0 (i). The tag is what gets compared with
                        // mRaffle.Numbers, so a sold number is disabled as soon as its button is
                        // created.
                        String numero = mRaffle.IsJbGroup ? Globals.leftPadding(String.valueOf(i + 1), "0", 2) : Globals.leftPadding(String.valueOf(i), "0", padSize);
                        MyNumberToggleButton button = new MyNumberToggleButton(getActivity(), numero);
                        if (!mRaffle.IsJbGroup) button.setTag(i);
                        else button.setTag(i + 1);
                        // Width 0 together with weight 20 out of the row's weightSum of 100 gives
                        // each of the five buttons an equal share of the row.
                        button.setWidth(0);
                        button.setLayoutParams(par);

                        button.setEnabled(!mRaffle.Numbers.contains(button.getTag()));

                        bts[i] = button;
                        button.setOnClickListener(clickListener);

                    } else if (bts[i].getParent() != null) {
                        ((LinearLayout) bts[i].getParent()).removeAllViews();
                    }
                    ((LinearLayout) convertView).addView(bts[i]);
                }
            }
            return convertView;
        }

    }

    /**
     * Pads each pick to the digit count of NumbersAvailable and joins the picks with " - ". The
     * trailing three-character separator is cut off, so ["07","42"] ends as "07 - 42". An empty
     * list returns "".
     */
    private String hunchToString() {
        String bs = "";
        int padSize = String.valueOf(mRaffle.NumbersAvailable).length();
        for (String s : currentHunch) bs += (Globals.leftPadding(s, "0", padSize)) + " - ";
        if (bs.length() > 0) bs = bs.substring(0, bs.length() - 3).trim();
        return bs;
    }

    /**
     * Doubles as the close button: with no picks it dismisses the dialog at once. Otherwise, after
     * confirmation, it empties the picks, unchecks every button built so far and refreshes the
     * summary.
     */
    private void clearBet() {
        if (getActivity() == null) return;
        if (currentHunch.size() == 0) {
            dismiss();
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Confirmar");
        alertDialog.setMessage("Limpar escolhas?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sim), (dialogInterface, value) -> {
            currentHunch.clear();
            for (MyNumberToggleButton bt : bts) if (bt != null) bt.setChecked(false);
            printChoices();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n_o), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    private void surprise() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateDisplay is posted 100 ms later rather than run inline, so the adapter is attached
        // after view creation has finished.
        Handler h = new Handler();
        h.postDelayed(this::updateDisplay, 100);
    }

    /**
     * Unchecks every built button, then re-checks one per numeric pick. A pick s is mapped to
     * bts[s - 1], so "05" checks bts[4]. Picks that fail to parse are skipped.
     */
    private void setCurrentHunch() {
        for (MyNumberToggleButton t : bts) if (t != null) t.setChecked(false);
        for (String s : currentHunch) {
            int i;
            try {
                i = Integer.parseInt(s);
            } catch (Exception ignore) {
                continue;
            }
            bts[i - 1].setChecked(true);
        }
    }

    private void printChoices() {
        int size = currentHunch.size();

        // The left button reads "close" when nothing is picked and "clear" otherwise, matching
        // what clearBet does in each case.
        btClear.setText(getString(size == 0 ? R.string.fechar : R.string.limpar));
        tvCurrentHunch.setText(hunchToString());
        ibSurprise.setEnabled(false);

        // Builds the HTML summary: the raffle name, the pick count, the unit price and, only when
        // ClosingDate is set, the draw date.
        String tvS = "<b>" + mRaffle.Name + "</b><br/>";
        tvS += String.format(Locale.US, "<b>Números:</b> %d", size);
        tvS += "<br/><b>Preço:</b> " + Globals.floatToCurrencyString(mRaffle.Price);
        if (mRaffle.ClosingDate != null) tvS += "<br/><b>Sorteio:</b> " + Globals.dateToString(mRaffle.ClosingDate);
        tvInfo.setText(Html.fromHtml(tvS));

        //Featured Prizes
        if (mRaffle.Prize1Name.length() > 0) tvPrize1.setText(Html.fromHtml("<b>1o: </b>" + mRaffle.Prize1Name));
        else if (mRaffle.Prize1Value > 0) tvPrize1.setText(Html.fromHtml("<b>1o: </b>" + Globals.floatToCurrencyString(mRaffle.Prize1Value)));
        if (mRaffle.Prize2Name.length() > 0) tvPrize2.setText(Html.fromHtml("<b>2o: </b>" + mRaffle.Prize2Name));
        else if (mRaffle.Prize2Value > 0) tvPrize2.setText(Html.fromHtml("<b>2o: </b>" + Globals.floatToCurrencyString(mRaffle.Prize2Value)));
        if (mRaffle.Prize3Name.length() > 0) tvPrize3.setText(Html.fromHtml("<b>3o: </b>" + mRaffle.Prize3Name));
        else if (mRaffle.Prize3Value > 0) tvPrize3.setText(Html.fromHtml("<b>3o: </b>" + Globals.floatToCurrencyString(mRaffle.Prize3Value)));
        if (mRaffle.Prize4Name.length() > 0) tvPrize4.setText(Html.fromHtml("<b>4o: </b>" + mRaffle.Prize4Name));
        else if (mRaffle.Prize4Value > 0) tvPrize4.setText(Html.fromHtml("<b>4o: </b>" + Globals.floatToCurrencyString(mRaffle.Prize4Value)));
        if (mRaffle.Prize5Name.length() > 0) tvPrize5.setText(Html.fromHtml("<b>5o: </b>" + mRaffle.Prize5Name));
        else if (mRaffle.Prize5Value > 0) tvPrize5.setText(Html.fromHtml("<b>5o: </b>" + Globals.floatToCurrencyString(mRaffle.Prize5Value)));

        //Disable sold numbers
        for (int i : mRaffle.Numbers) {
            // For IsJbGroup raffles, sold numbers count from 1 while the array index counts from
            // 0, so sold number 12 disables bts[11]. Slots not built yet are skipped, and getView
            // disables them when it creates them.
            if (mRaffle.IsJbGroup) i--;
            MyNumberToggleButton button = bts[i];
            if (button != null) {
                button.setEnabled(false);
            }
        }

        // Registering is allowed only when at least one number is picked.
        btFinish.setEnabled(size > 0);
    }

    /**
     * One ProgressDialog is created and reused for every wait. A positive cancelAfter also
     * schedules hideWaitDialog that many milliseconds later.
     */
    protected void showWaitDialog(long cancelAfter) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setMessage(getString(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (cancelAfter > 0) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(this::hideWaitDialog, cancelAfter);
        }
    }

    protected void hideWaitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    static public FragmentGameInputDialog newInstance() {
        return new FragmentGameInputDialog();
    }

    public void setListener(FragmentGameInputDialogInterface listener) {
        this.listener = listener;
    }

    /**
     * Allocates a fresh array of NumbersTotal null slots, which discards any buttons built for an
     * earlier raffle. This must run before the view is displayed.
     */
    public void setRaffle(RaffleInfo mRaffle) {
        this.mRaffle = mRaffle;
        bts = new MyNumberToggleButton[mRaffle.NumbersTotal];
    }

    /**
     * Adds this dialog with commitAllowingStateLoss, so the add still goes ahead after the
     * activity's state has been saved. An IllegalStateException is logged and the dialog is not
     * shown.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("FragmentGameInputDialog", "Exception", e);
        }
    }

    private void updateDisplay() {
        ((ListView) mView.findViewById(R.id.listView)).setAdapter(new ButtonsAdapter());
        setCurrentHunch();
        printChoices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to fill the screen on every resume.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * Callback for the host. In this fragment it is called only after the registration dialog
     * closes, and with a null hunch.
     */
    public interface FragmentGameInputDialogInterface {
        void onHunch(FragmentGameInputDialog fragment, TicketPart hunch);
    }
}
