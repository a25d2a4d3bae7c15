/*
 * Collects one bet part in steps: the bet numbers, typed on a digit keypad or randomly generated,
 * then one to three money amounts, then the draws and an all-or-each choice, and finally hands a
 * filled TicketPartInfo to the listener. The integer phase drives every button handler: 1 is
 * number entry, 2 to 4 are the amount fields, 5 checks the all-or-each choice and 6 asks for a
 * final confirm, with setPhase updating the widgets for each. Finished BetStrings pile up in
 * groups while curBetString holds the one being typed, and curString holds raw amount digits that
 * showValueString renders as cents. setBetType must run before input; setTpiToEdit and
 * setParentTpi switch to modes where the bets come from an existing part.
 */
package com.lanvitix.jb_clube;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.BetString;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.QuotedHunch;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class FragmentBetInput extends MyFragment {
    private FragmentGameInputInterface listener;
    private TextView tvTitle;
    private TextView tvValueMessage3;
    private TextView tvValueMessage2;
    private TextView tvValueMessage1;
    private TextView tvValue3;
    private TextView tvValue2;
    private TextView tvValue1;
    private TextView tvGroups;
    private TextView tvQtty;
    private TextView tvMessage;
    private FrameLayout groupsBg;
    private RadioButton rbAll;
    private RadioButton rbEach;
    private BetInfo betType;
    /**
     * Stays 0 until setBetType runs with a view. After that it holds a value from 1 to 6, set by
     * setPhase or rewound directly inside it.
     */
    private int phase = 0;
    /**
     * The bet being typed. resetBetString replaces it with a fresh one carrying the current rules
     * after each finished bet.
     */
    private BetString curBetString;
    /**
     * The selected draws as numbers joined by "e". For example, fixed prizes 1, 2 and 5 give
     * "1e2e5". An empty value means nothing is selected, and that blocks phases 5 and 6.
     */
    private String lotteries = "";
    /**
     * Digits typed for the active amount, with no separator, read as cents by showValueString.
     */
    private String curString = "";
    /**
     * Finished bets. When parentTpi is set, printGroups rebuilds this list from clones of the
     * parent's bets on every call.
     */
    private ArrayList<BetString> groups = new ArrayList<>();
    private TextView tvSorts;
    private LinearLayout llExtraValues;
    private LinearLayout llValueInput1;
    /**
     * True only after setTpiToEdit gets a part whose Prizes is non-null. It stops onCreateView
     * from resetting input and blocks the delayed default radio choice.
     */
    private boolean editing = false;
    /**
     * The part being built. Amount confirms write its values, and the final confirm fills in its
     * bets, type, per-bet flag and prizes.
     */
    private TicketPartInfo currentTpi;
    /**
     * An existing part whose bets are reused. While it is set, random generation is blocked and
     * input starts at the amount phase.
     */
    private TicketPartInfo parentTpi;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mView, so listeners are wired only on the first
        // call. Later calls reuse the view and only re-apply state.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_game_input, container, false);

            scrollView = mView.findViewById(R.id.scrollView1);
            tvTitle = mView.findViewById(R.id.textView6);
            tvValueMessage3 = mView.findViewById(R.id.textView9);
            tvValueMessage2 = mView.findViewById(R.id.tvValueMessage2);
            tvValueMessage1 = mView.findViewById(R.id.tvValueMessage1);
            tvValue3 = mView.findViewById(R.id.textView10);
            tvValue2 = mView.findViewById(R.id.tvValue2);
            tvValue1 = mView.findViewById(R.id.tvValue1);
            tvGroups = mView.findViewById(R.id.textView12);
            tvQtty = mView.findViewById(R.id.textView7);
            tvMessage = mView.findViewById(R.id.textView11);
            groupsBg = mView.findViewById(R.id.frameLayout1);
            rbAll = mView.findViewById(R.id.radioButton1);
            rbEach = mView.findViewById(R.id.radioButton2);
            tvSorts = mView.findViewById(R.id.textView18);
            llExtraValues = mView.findViewById(R.id.llExtraValues);
            llValueInput1 = mView.findViewById(R.id.llValueInput1);

            rbAll.setOnClickListener(rbClick);
            rbEach.setOnClickListener(rbClick);

            final Button[] digitButtons = new Button[10];
            digitButtons[0] = mView.findViewById(R.id.button0);
            digitButtons[1] = mView.findViewById(R.id.button1);
            digitButtons[2] = mView.findViewById(R.id.button2);
            digitButtons[3] = mView.findViewById(R.id.button3);
            digitButtons[4] = mView.findViewById(R.id.button4);
            digitButtons[5] = mView.findViewById(R.id.button5);
            digitButtons[6] = mView.findViewById(R.id.button6);
            digitButtons[7] = mView.findViewById(R.id.button7);
            digitButtons[8] = mView.findViewById(R.id.button8);
            digitButtons[9] = mView.findViewById(R.id.button9);

            tvMessage.setText("");

            for (int i = 0; i < 10; i++) {
                digitButtons[i].setOnClickListener(digitClick);
            }

            mView.findViewById(R.id.imageView2).setOnClickListener(backClick);
            mView.findViewById(R.id.imageView3).setOnClickListener(clearClick);
            mView.findViewById(R.id.imageView).setOnClickListener(confClick);
            mView.findViewById(R.id.buttonSurp).setOnClickListener(surpClick);
        }

        // Runs after the view exists so setBetType can reset phase and widgets. Any earlier call
        // without a view only stored the type.
        setBetType(betType);

        // A fresh entry clears the typed bet and amount. groups is kept when parentTpi is set,
        // because printGroups rebuilds it from the parent anyway.
        if (!editing) {
            resetBetString();
            curString = "";
            if(parentTpi == null)
                groups = new ArrayList<>();
            rbAll.setChecked(false);
            rbEach.setChecked(false);
        }
        else setTpiToEdit(currentTpi);

        setLotteries();

        printGroups();
        showValueString();

        return mView;
    }

    /**
     * Each new bet carries the current bet type's rules, so betType must be set before this runs.
     */
    private void resetBetString() {
        curBetString = new BetString();
        curBetString.setRules(betType.Rules);
    }

    /**
     * Does nothing when the fragment has no context, for example after it is detached. Otherwise
     * it shows a toast and an uppercase copy in tvMessage.
     */
    private void showMessage(String message) {
        if (getContext() == null) return;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        tvMessage.setText(message.toUpperCase());
    }

    /**
     * qtty is the number of groups per bet in the multi-group branch and the number of digits in
     * the single-group branch.
     */
    private void genRandom(int qtty) {
        // MB accepts only one bet, so generation is ignored once the list has one. The keypad and
        // the surprise button apply the same rule.
        if (betType.Prefix.equals("MB") && !groups.isEmpty())
            return;
        // For these two prefixes a generated set replaces the whole list instead of being
        // appended.
        if ("TDZCZ".equals(betType.Prefix) || "TGZCZ".equals(betType.Prefix)) {
            resetBetString();
            groups.clear();
            printGroups();
        }
        // Stops when the list already holds exactly MaxBetStrings bets.
        if (groups.size() == betType.Rules.MaxBetStrings) {
            showMessage(String.format(Locale.US, "Máximo de %d palpites", betType.Rules.MaxBetStrings));
            return;
        }
        Random r = new Random();
        // Multi-group types other than MCC get MinBetStrings bets in one go, each with qtty groups
        // joined by "-".
        if (betType.Rules.MaxGroups > 1 && !"MCC".equals(betType.Prefix)) {
            for (int p = 0; p < betType.Rules.MinBetStrings; p++) {
                String gen = "";
                for (int i = 0; i < qtty; i++) {
                    int num;
                    if (betType.Rules.IsGroupBet) {
                        // Group bets draw a value from 1 to 25.
                        num = r.nextInt(25)+1;
                    } else {
                        // For GroupSize 2, maxValue is 100 and minValue is 9, so nextInt(91) + 9
                        // yields 9 to 99. For GroupSize 1, maxValue is 10 and minValue is 0, which
                        // gives 0 to 9.
                        int maxValue = 10 * ((int) Math.pow(10, betType.Rules.GroupSize - 1));
                        int minValue = ((int) Math.pow(10, betType.Rules.GroupSize - 1)) - 1;
                        num = r.nextInt(maxValue - minValue) + minValue;
                    }

                    // Values are zero-padded to two digits, for example 9 becomes "09", except for
                    // U, which prints plain numbers.
                    String format = "U".equals(betType.Prefix) ? "%d" : "%02d";

                    String gen2 = String.format(Locale.US, format, num);

                    // A candidate equal to an existing bet's raw text is dropped, and i-- retries
                    // the same slot.
                    for (BetString bs : groups)
                        if (bs.getRaw().equals(gen2)) {
                            gen2 = "";
                            i--;
                            break;
                        }
                    // Digit-repeat limits mirror the keypad: four for MM, three for MCC and CC,
                    // counted on curBetString's raw text. A rejected value here is not retried.
                    if("MM".equals(betType.Prefix)){
                        Integer[] amount = MathHelper.countGroups(curBetString.getRaw());
                        int digit = Integer.parseInt(gen2);
                        if(amount[digit] >= 4){
                            gen2 = "";
                        }
                    }else if("MCC".equals(betType.Prefix)|| "CC".equals(betType.Prefix)){
                        Integer[] amount = MathHelper.countGroups(curBetString.getRaw());
                        int digit = Integer.parseInt(gen2);
                        if(amount[digit] >= 3){
                            gen2 = "";
                        }
                    }
                    // The group gets its "-" separator first. If the text built so far already
                    // contains it, the slot is retried instead of appended.
                    if (!gen2.isEmpty()) {
                        gen2 += "-";
                        if (gen.contains(gen2)) {
                            i--;
                        } else {
                            gen += gen2;
                        }
                    }

                    // Adds a 10 ms pause on the calling thread for each group, so a five-group bet
                    // takes at least 50 ms.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Closing, storing, redrawing and starting a fresh bet is the same sequence the
                // keypad uses when a bet completes.
                curBetString.setString(gen);
                curBetString.close();
                tvMessage.setText("");
                groups.add(curBetString);
                printGroups();
                resetBetString();
            }
        } else {
            // Single-group types take the last qtty characters of a random long. For example,
            // -4821937465 with qtty 4 gives substring(7), which is "7465".
            String gen = String.valueOf(r.nextLong());
            gen = gen.substring(gen.length()- qtty);

            curBetString.setString(gen);
            curBetString.close();
            tvMessage.setText("");
            groups.add(curBetString);
            printGroups();
            resetBetString();
        }
    }

    /**
     * Clearing the other button by hand makes the two buttons act as exclusive choices.
     */
    private final OnClickListener rbClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rbAll)
                rbEach.setChecked(false);
            else
                rbAll.setChecked(false);
        }
    };

    private final OnClickListener surpClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocked for a second MB bet and whenever the bets come from a parent part.
            if(betType.Prefix.equals("MB") && !groups.isEmpty()) return;
            if(parentTpi != null) return;
            // When the group size can vary, the user picks it first. Otherwise, when the group
            // count can vary, the user picks that. If neither varies, the fixed GroupSize is used.
            if (!betType.Rules.MinGroupSize.equals(betType.Rules.MaxGroupSize)) {
                new QttyDialog(getContext(), betType.Rules.MinGroupSize, betType.Rules.MaxGroupSize, new QttyDialog.QttyDialogInterface() {
                    @Override
                    public void onOk(QttyDialog dialog, int qtty) {
                        dialog.dismiss();
                        genRandom(qtty);
                    }

                    @Override
                    public void onCancel(QttyDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (!betType.Rules.MinGroups.equals(betType.Rules.MaxGroups)) {
                new QttyDialog(getContext(), betType.Rules.MinGroups, betType.Rules.MaxGroups, new QttyDialog.QttyDialogInterface() {
                    @Override
                    public void onOk(QttyDialog dialog, int qtty) {
                        dialog.dismiss();
                        genRandom(qtty);
                    }

                    @Override
                    public void onCancel(QttyDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else genRandom(betType.Rules.GroupSize);
        }
    };

    private final OnClickListener confClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A confirm here either closes the typed bet or, when nothing is typed, moves on to
            // the amounts.
            if (phase == 1) { //SEQUENCE
                // Requires at least one bet, either stored or being typed.
                if (groups.isEmpty() && !curBetString.hasData()) {
                    showMessage("Digite o jogo!");
                    return;
                }
                // A partly typed bet must reach MinGroups groups.
                if (curBetString.hasData() && curBetString.getGroupCount() < betType.Rules.MinGroups) {
                    showMessage("Digite o jogo!");
                    return;
                }
                // The typed bet counts toward MinBetStrings. For example, with a minimum of 2 and
                // one stored bet, a typed bet satisfies the check.
                if(groups.size() + (curBetString.hasData() ? 1 : 0) < betType.Rules.MinBetStrings){
                    showMessage("Digite o jogo!");
                    return;
                }

                if (!curBetString.isLastGroupComplete()) {
                    showMessage("Digite o jogo!");
                    return;
                }
                if(("TDZCZ".equals(betType.Prefix) || "TGZCZ".equals(betType.Prefix)) && groups.size() < 3){
                    showMessage("Mínimo de 3 grupos!");
                    return;
                }
                // The repeat caps are checked again on the full bet, since the keypad only checks
                // one digit at a time.
                if(("MM".equals(betType.Prefix) || "MC".equals(betType.Prefix)) && MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 4 ){
                    showMessage("Máximo de 4 repetições!");
                    return;
                }
                if("CC".equals(betType.Prefix) && MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 3 ){
                    showMessage("Máximo de 3 repetições!");
                    return;
                }
                if (curBetString.hasData()) {
                    curBetString.close();
                    tvMessage.setText("");
                    groups.add(curBetString);
                    printGroups();
                    resetBetString();
                } else {
                    // Free types skip straight to the final phase. Three-amount types start at
                    // phase 4, two-amount types at phase 3, and the rest at phase 2, so the order
                    // is 4, then 3, then 2, then 5.
                    if (betType.Rules.IsFree) {
                        setPhase(6);
                    } else if (betType.Rules.Amounts == 3) setPhase(4);
                    else if (betType.Rules.Amounts == 2) setPhase(3);
                    else setPhase(2);
                }
            } else if (phase == 2) { //VALUE
                if (!betType.Rules.IsFree) {
                    // Reads the displayed text rather than curString, turning the comma into a
                    // dot. For example, "12,50" gives 12.5.
                    float value = Float.parseFloat(tvValue3.getText().toString().replace(',', '.'));
                    // A zero amount is rejected here only for single-amount types. Multi-amount
                    // types are checked for all zeros in phase 6.
                    if (betType.Rules.Amounts == 1 && value == 0) {
                        showMessage("Digite o valor");
                        return;
                    }
                    value = Float.parseFloat(tvValue3.getText().toString().replace(',', '.'));

                    // The value is stored before the limit check, so an over-limit amount stays in
                    // currentTpi while the user remains in this phase.
                    currentTpi.Value = value;
                    curString = "";
                    printGroups();

                    if (value > Globals.userInfo.Region.MaxBet) {
                        Globals.showMessage(getActivity(), "Aposta máxima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                        return;
                    }
                }
                setPhase(5);
            } else if (phase == 3) {
                // The middle field tvValue2 fills Value2, then input moves on to tvValue3 in phase
                // 2.
                float value = Float.parseFloat(tvValue2.getText().toString().replace(',', '.'));
                currentTpi.Value2 = value;
                curString = "";
                printGroups();
                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta máxima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }
                setPhase(2);
                showValueString();
            } else if (phase == 4) {
                // The field tvValue1 fills Value3, not Value, then input moves on to phase 3.
                float value = Float.parseFloat(tvValue1.getText().toString().replace(',', '.'));
                currentTpi.Value3 = value;
                curString = "";
                printGroups();
                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(), "Aposta máxima " + Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }

                setPhase(3);
                showValueString();
            } else if (phase == 5) { //ALL OR EACH
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }
                if(betType.Prefix.equals("MB")){
                }else{
                    // Every type except MB needs the all-or-each choice before the final confirm.
                    if (!rbAll.isChecked() && !rbEach.isChecked()) {
                        showMessage("Todos ou cada?");
                        return;
                    }
                    setPhase(6);
                    return;
                }
            } else if (phase == 6) {
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                    return;
                }

                // Bets takes the groups list itself, not a copy. IsPerBet is true when "each" is
                // chosen.
                currentTpi.Bets = groups;
                currentTpi.BetType = betType;
                currentTpi.IsPerBet = rbEach.isChecked();
                currentTpi.Prizes = lotteries;

                // Every bet is given the rules of the part's type before it is handed over.
                for (BetString bs : currentTpi.Bets)
                    bs.setRules(currentTpi.BetType.Rules);

                // The parent is null for a fresh part.
                if (listener != null) listener.onPartPlaced(parentTpi, currentTpi);

            }
        }
    };

    private final OnClickListener clearClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In phase 1 only the typed bet is emptied. In the amount phases the digits are
            // cleared and the field is redrawn as "0,00".
            if (phase == 1) {
                curBetString.setString("");
                tvMessage.setText(curString);
            } else if (phase == 2 || phase == 3 || phase == 4) {
                if (!curString.isEmpty()) {
                    curString = "";
                    showValueString();
                }
            }
        }
    };

    private final OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back steps through the phases: 6 goes to 1 for free types and to 2 otherwise, 5 goes
            // to 4, and 4 goes to 1.
            if (phase == 6) {
                setPhase(betType.Rules.IsFree ? 1 : 2);
            } else if (phase == 5) setPhase(4);
            else if (phase == 4)setPhase(1);
            else if (phase == 3) {
                // From phase 3, three-amount types return to phase 4. Every other type returns to
                // number entry.
                if (betType.Rules.Amounts == 3) setPhase(4);
                else if (betType.Rules.Amounts == 2) setPhase(1);
                else setPhase(1);
            } else if (phase == 2) {
                // From phase 2, multi-amount types go back to phase 3. When editing, the listener
                // is asked to leave. A fresh single-amount part returns to number entry.
                if (betType.Rules.Amounts == 3) setPhase(3);
                else if (betType.Rules.Amounts == 2) setPhase(3);
                else if(editing) listener.onBackPressed();
                else if (parentTpi == null) setPhase(1);
            } else {
                // In number entry, back removes the last finished bet. With none left, it hands
                // back to the listener.
                if (!groups.isEmpty()) {
                    groups.remove(groups.size() - 1);
                    printGroups();
                } else if (listener != null) listener.onBackPressed();
            }
        }
    };

    /**
     * setBetType and printGroups both read this, so it must be set before the view is created for
     * the parent's bets to be used.
     */
    public void setParentTpi(TicketPartInfo parentTpi) {
        this.parentTpi = parentTpi;
    }

    private final OnClickListener digitClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String digit = ((Button) v).getText().toString();
            if (betType.Prefix.equals("MB") && !groups.isEmpty()) return;
            if (phase == 1) {
                // Rejects digits once the list holds MaxBetStrings bets.
                if (groups.size() >= betType.Rules.MaxBetStrings) {
                    showMessage(String.format(Locale.US, "Máximo de %d palpites", betType.Rules.MaxBetStrings));
                    return;
                }
                // Blocks a digit already present four times, or three times for MCC and CC. For
                // example, a fifth "7" in an MM bet is refused.
                if("MM".equals(betType.Prefix)|| "MC".equals(betType.Prefix)){
                    Integer[] amount = MathHelper.countGroups(curBetString.getRaw());
                    int digitValue = Integer.parseInt(digit);
                    if(amount[digitValue] >= 4){
                        showMessage("Máximo de 4 repetições!");
                        return;
                    }
                }else if("MCC".equals(betType.Prefix)|| "CC".equals(betType.Prefix)){
                    Integer[] amount = MathHelper.countGroups(curBetString.getRaw());
                    int digitValue = Integer.parseInt(digit);
                    if(amount[digitValue] >= 3){
                        showMessage("Máximo de 3 repetições!");
                        return;
                    }
                }
                try {
                    // A false return from addDigit is taken as the bet being complete, which
                    // triggers the duplicate and quote checks.
                    if (!curBetString.addDigit(digit)) {
                        for (BetString bs : groups) {
                            // Duplicates are compared by formatted text. The typed bet is
                            // discarded when a match is found.
                            if (bs.getFormatted().equals(curBetString.getFormatted())) {
                                showMessage("Jogo já existe!");
                                resetBetString();
                                return;
                            }
                        }
                        // A quote entry with a positive Value lets the bet through with a warning
                        // showing Prize times Value percent. For example, a Prize of 4000 and a
                        // Value of 25 show 1000. Any other entry rejects the bet.
                        QuotedHunch bqh = DataSource.getQuotedHunch(curBetString.getRaw(), betType.Prefix);
                        if (bqh != null) {
                            if (bqh.Value > 0) {
                                Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar cotada " + Globals.floatToCurrencyString(betType.Prize * (bqh.Value / 100f)));
                            } else {
                                resetBetString();
                                curString = "";
                                tvMessage.setText("");
                                printGroups();
                                Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar não permitida");
                                return;
                            }
                        }

                        groups.add(curBetString);
                        printGroups();
                        resetBetString();
                    }
                } catch (BetString.BetStringException ex) {
                    ex.printStackTrace();
                    showMessage(ex.getMessage());
                }
                // Echoes the typed bet, which is empty right after a completed bet is reset.
                tvMessage.setText(curBetString.getFormatted());
            } else if (phase == 2) {
                // A leading zero is ignored, so curString never starts with 0.
                if (curString.isEmpty() && digit.equals("0")) return;
                curString += digit;
                showValueString();
            } else if (phase == 3) {
                if (curString.isEmpty() && digit.equals("0")) return;
                curString += digit;
                showValueString();
            } else if (phase == 4) {
                if (curString.isEmpty() && digit.equals("0")) return;
                curString += digit;
                showValueString();
            }
        }
    };
    /**
     * Opens the draw picker when the bet type has no fixed prizes.
     */
    private final OnClickListener sortClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new SortsDialog2(getActivity(), betType, new SortsDialog2.SortsDialogInterface() {
                @Override
                public void onOk(SortsDialog2 dialog, String lotteries) {
                    dialog.dismiss();
                    // When the betslip has raffles and the choice is not "SECO", the number after
                    // the last "e" is taken as the highest draw. For example, "1e5" gives 5. If it
                    // exceeds the first raffle's MaxPrize, the user is offered a lottery change
                    // and the previous selection is kept.
                    if(!Betslip.getCurrent().Raffles.isEmpty() && !"SECO".equals(lotteries)){
                        String[] arrs = lotteries.split("e");
                        int maxSelected = Integer.parseInt(arrs[arrs.length - 1]);
                        int rifMaxSelected = Betslip.getCurrent().Raffles.get(0).MaxPrize;

                        if(maxSelected > rifMaxSelected){
                            Globals.showDialog(getContext(),"A loteria selecionada não permite sorteio maior que "+ rifMaxSelected +". Deseja trocar a loteria?",
                                    () -> showRafflesDialog(), () -> {});
                            return;
                        }
                    }
                    FragmentBetInput.this.lotteries = lotteries;
                    setLotteries();
                }

                @Override
                public void onCancel(SortsDialog2 dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    };

    /**
     * curString is padded to three characters and a comma is put before the last two. For example,
     * "5" becomes "005" and shows as "0,05", while "1250" shows as "12,50". Only the field of the
     * current amount phase is updated.
     */
    private void showValueString() {
        String money = Globals.leftPadding(curString, "0", 3);
        money = money.substring(0, money.length() - 2) + "," + money.substring(money.length() - 2);

        if (phase == 2)
            tvValue3.setText(money);
        else if (phase == 3)
            tvValue2.setText(money);
        else if (phase == 4)
            tvValue1.setText(money);
    }

    private void printGroups() {
        Activity a = getActivity();
        // Does nothing while detached, which also keeps a parent's bets from being copied in.
        if (a == null) return;
        // With a parent, groups is replaced on every call by clones of the parent's bets, so
        // changes to groups do not survive a redraw.
        if (parentTpi != null) {
            groups = new ArrayList<>();
            for (BetString bs : parentTpi.Bets)
                groups.add(bs.clone());
        }

        String res = "";
        for (BetString bs : groups) {
            res += bs.getFormatted() + "\n";
        }
        // Three-amount types also list each nonzero amount, in the order Value3, Value2, Value.
        if (betType.Rules.Amounts == 3) {
            if (currentTpi.Value3 > 0)
                res += Globals.floatToCurrencyString(currentTpi.Value3);
            if (currentTpi.Value2 > 0)
                res += "  " + Globals.floatToCurrencyString(currentTpi.Value2);
            if (currentTpi.Value > 0)
                res += "  " + Globals.floatToCurrencyString(currentTpi.Value);
        }

        tvGroups.setText(res);
        // Scrolls to the bottom so the newest bet is in view.
        a.runOnUiThread(() -> scrollView.fullScroll(View.FOCUS_DOWN));

        tvQtty.setText("Qtde.: " + groups.size());
    }

    public void setBetType(BetInfo bt) {
        betType = bt;
        // currentTpi is created once and kept across later type changes.
        if (currentTpi == null)
            currentTpi = new TicketPartInfo();
        // Without a view only the type is stored. onCreateView calls this again once the view
        // exists.
        if (mView == null) return;

        setPhase(1);

        if (parentTpi == null)
            tvTitle.setText(betType.Name);
        else {
            // A derived part skips number entry and starts from clones of the parent's bets.
            setPhase(2);
            tvTitle.setText(betType.Name);
            currentTpi.Bets = new ArrayList<>();
            for (BetString bs : parentTpi.Bets)
                currentTpi.Bets.add(bs.clone());
            printGroups();
        }

        // Free types hide the amount input and both radio buttons.
        if (betType.Rules.IsFree) {
            mView.findViewById(R.id.llValueInput).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.INVISIBLE);

        } else {
            mView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.llValueInput).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.VISIBLE);
        }

        // The default "all" choice is posted to the current thread's looper. It therefore runs
        // after onCreateView has unchecked both buttons later in the same call, unless editing.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (editing) return;
            rbAll.setChecked(true);
            rbEach.setChecked(false);
        }, 1);

        lotteries = "";
        // Fixed prizes are joined with "e" and the trailing "e" is cut. For example, 1 and 2 give
        // "1e2". The draw picker is then disabled.
        if (betType.Rules.FixedPrizes != null && !betType.Rules.FixedPrizes.isEmpty()) {
            for (Integer prize : betType.Rules.FixedPrizes)
                lotteries += prize + "e";
            lotteries = lotteries.substring(0, lotteries.length() - 1);

            tvSorts.setOnClickListener(null);
        } else {
            tvSorts.setOnClickListener(sortClick);
        }

        setLotteries();
        llValueInput1.setVisibility(View.VISIBLE);
        // TFF and DFF show three labelled amounts and hide the draw selector. LGP shows two and
        // also hides llValueInput1. Every other type shows one amount.
        if ("TFF".equals(betType.Prefix) || "DFF".equals(betType.Prefix)) {
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("FUNDO");
            tvValueMessage2.setText("MEIO");
            tvValueMessage1.setText("FRENTE");
        }else if("LGP".equals(betType.Prefix)){
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("GANHA");
            tvValueMessage2.setText("PERDE");
            llValueInput1.setVisibility(View.GONE);

        }else {
            llExtraValues.setVisibility(View.GONE);
            tvSorts.setVisibility(View.VISIBLE);
            tvValueMessage3.setText("VALOR");
        }

        // Resets the displays to "0,00", the text phase 6 compares against to detect missing
        // amounts.
        tvValue1.setText("0,00");
        tvValue2.setText("0,00");
        tvValue3.setText("0,00");

    }

    private void setLotteries() {
        if (lotteries.isEmpty()) tvSorts.setText("SELECIONE\nOS SORTEIOS");
        else tvSorts.setText(lotteries);
    }

    private void setPhase(int no) {
        // phase is set before any check, so an early return in phase 5 or 6 still leaves that
        // phase in place.
        phase = no;
        if (no == 1) {
            groupsBg.setVisibility(View.VISIBLE);
            tvValue3.setBackgroundColor(0xFF000000);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            // Entering number entry always starts a fresh typed bet.
            resetBetString();
        } else if (no == 2) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue3.setBackgroundColor(0xFF202020);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            if (betType.Rules.Amounts == 3) {
                showMessage("Digite o valor FUNDO");
            } else if (betType.Rules.Amounts == 2) {
                showMessage("Digite o valor GANHA");
            } else showMessage("Digite o valor");
            curString = "";
            showValueString();
        } else if (no == 3) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue2.setBackgroundColor(0xFF202020);
            tvValue3.setBackgroundColor(0xFF000000);
            tvValue1.setBackgroundColor(0xFF000000);
            if("LGP".equals(betType.Prefix)) showMessage("Digite o valor PERDE");
            else showMessage("Digite o valor MEIO");
            curString = "";
            showValueString();
        } else if (no == 4) {
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue1.setBackgroundColor(0xFF202020);
            tvValue2.setBackgroundColor(0xFF000000);
            tvValue3.setBackgroundColor(0xFF000000);
            showMessage("Digite o valor FRENTE");
            curString = "";
            showValueString();
        } else if (no == 5) {
            // MB needs no all-or-each choice. The other types must have one to reach phase 6.
            if (!betType.Prefix.equals("MB") && !rbAll.isChecked() && !rbEach.isChecked()) {
                showMessage("Todos ou cada?");
                return;
            }
            setPhase(6);
        } else if (no == 6) {
            if (lotteries.isEmpty()) {
                showMessage("Selecione os sorteios!");
                return;
            }
            // Multi-amount types with every shown field at "0,00" are sent back to phase 2. Only
            // phase is rewound; the field backgrounds are left as they were.
            if (betType.Rules.Amounts == 3 && tvValue1.getText().equals("0,00") && tvValue2.getText().equals("0,00") && tvValue3.getText().equals("0,00") ) {
                showMessage("Digite o valor");
                phase = 2;
                return;
            }
            if (betType.Rules.Amounts == 2 && tvValue3.getText().equals("0,00") && tvValue2.getText().equals("0,00")) {
                showMessage("Digite o valor");
                phase = 2;
                return;
            }
            // The next confirm in phase 6 hands the part to the listener.
            showMessage("Confirme novamente para finalizar");
        }
    }

    /**
     * Returns true when it consumed the back press by leaving amount phase 2 for number entry,
     * which is never done while editing. Otherwise it returns false so the caller handles it.
     */
    public boolean onBackPressed() {
        if (phase == 2 && !editing) {
            setPhase(1);
            return true;
        }
        return false;
    }

    public void setListener(FragmentGameInputInterface listener) {
        this.listener = listener;
    }

    public void setTpiToEdit(TicketPartInfo tpi) {
        // Editing applies only to a part that already has Prizes. Without a view the part is only
        // stored, and onCreateView calls this again.
        editing = false;
        currentTpi = tpi;
        if (tpi != null && tpi.Prizes != null) {
            editing = true;
            if (mView != null) {
                lotteries = currentTpi.Prizes;
                // After a final confirm, the part's Bets can be this same list, so it is copied
                // only when the two differ. Clearing the shared list would wipe both.
                if (groups != currentTpi.Bets) {
                    groups.clear();
                    groups.addAll(currentTpi.Bets);
                }
                printGroups();
                // The radio choice is restored from the part, and input resumes at the first
                // amount phase.
                rbAll.setChecked(!currentTpi.IsPerBet);
                rbEach.setChecked(currentTpi.IsPerBet);
                setPhase(2);
            }
        }
    }

    /**
     * Confirming only closes the raffle picker. Cancelling also clears the betslip's raffles.
     */
    private void showRafflesDialog() {
        RafflesDialog4 rafflesDialog = RafflesDialog4.newInstance();
        rafflesDialog.setListener(new RafflesDialog4.Raffles4DialogInterface() {
            @Override
            public void onOk(RafflesDialog4 dialog, ArrayList<RaffleInfo> selectedRaffles) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(RafflesDialog4 dialog) {
                Betslip.getCurrent().clearRaffles();
                dialog.dismiss();
            }
        });
        // The host activity must provide getSupportFragmentManager. The total is hidden after the
        // dialog is shown.
        rafflesDialog.show(getActivity().getSupportFragmentManager(), "fragment_raffles");

        rafflesDialog.setShowTotal(false);
    }

    /**
     * onBackPressed asks the host to leave this screen. onPartPlaced delivers the finished part
     * together with its parent, which is null for a fresh part.
     */
    public interface FragmentGameInputInterface {
        void onBackPressed();

        void onPartPlaced(TicketPartInfo entryPart, TicketPartInfo newPart);
    }
}
