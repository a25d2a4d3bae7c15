/*
 * Runs a step-by-step bet entry screen on a numeric keypad. The phase field decides what input
 * means: in phase 1 digits build bet strings, in phases 2 to 4 they type up to three amounts, and
 * in phases 5 and 6 confirm checks the all/each choice and the draw selection. The click listeners
 * read and change shared state (phase, curBetString, groups, curString, lotteries, currentTpi),
 * then call setPhase, printGroups and showValueString to redraw. The listeners dereference
 * betType, so setBetType must run first; onCreateView calls it again once the view exists. The
 * final confirm fills currentTpi and passes it, with parentTpi, to the listener's onPartPlaced.
 */
package com.lanvitix.ff;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.ff.SortsDialog.SortsDialogInterface;
import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.ff.classes.BetString;
import com.lanvitix.ff.classes.BetString.BetStringException;
import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.ff.classes.DataSource;
import com.lanvitix.ff.classes.GlyphTextView;
import com.lanvitix.ff.classes.RaffleInfo;
import com.lanvitix.ff.classes.TicketPartInfo;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.MathHelper;
import com.lanvitix.jb_clube.classes.MyFragment;
import com.lanvitix.jb_clube.classes.QuotedHunch;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Fragment whose layout is built once and kept in mView across view re-creation. One instance can
 * serve a new part, an edited part (setTpiToEdit) or a part combined with parentTpi
 * (setParentTpi).
 */
public class FragmentBetInput extends MyFragment {
    private LinearLayout llExtraValues, tvGroups, tvMessage, llValueInput1;
    private FragmentGameInputInterface listener;
    private GlyphTextView gtvMessage, gtvGroups;
    private ImageButton btNum[];
    private Button[] btNum_1;
    private TextView tvTitle, tvValueMessage3, tvValueMessage2, tvValueMessage1, tvValue3,
            tvValue1, tvValue2, tvQtty, tvSorts;
    private RadioButton rbAll, rbEach;
    private ScrollView scrollView;
    private FrameLayout groupsBg;
    private BetInfo betType;
    private BetString curBetString;
    private TicketPartInfo currentTpi, parentTpi;
    /**
     * Current step. 1 is bet strings, 2 is the amount in tvValue3 (stored in Value), 3 is tvValue2
     * (Value2), 4 is tvValue1 (Value3), 5 is the all/each check, and 6 is draws and the final
     * confirm.
     */
    private int phase = 0;
    /**
     * lotteries holds draw numbers joined by e, such as 1e2e3e4e5, or SECO from the sorts dialog.
     * curString holds the raw digits of the amount being typed, read as cents.
     */
    private String lotteries = "", curString = "";
    /**
     * Finished bet strings of this part. When parentTpi is set, printGroups replaces this list
     * with clones of the parent's bets.
     */
    private ArrayList<BetString> groups = new ArrayList<BetString>();
    /**
     * Becomes true only after setTpiToEdit receives a part with Prizes. It changes how back
     * behaves in phase 2 and stops the delayed default on the all radio.
     */
    private boolean editing = false;
    /**
     * Keeps at most one of the two radio buttons checked by clearing the other one on each click.
     */
    private final OnClickListener rbClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rbAll) {
                rbEach.setChecked(false);
            } else {
                rbAll.setChecked(false);
            }
        }
    };
    private final OnClickListener surpClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // milhar brilhante
            if (betType.Prefix.equals("MB") && !groups.isEmpty())
                return;
            // A combined part copies the parent's bets, so no random string is added to it.
            if (parentTpi != null)
                return;

            // GroupSize sets how many digits are taken from the random value.
            genRandom(betType.Rules.GroupSize);
        }
    };
    private final OnClickListener confClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In phase 1 a press either closes the typed string and stores it, or, when nothing is
            // typed, moves on to the first amount step.
            if (phase == 1) {
                // The checks run in order and the first failure stops the press. MinBetStrings
                // counts the typed string as one more bet when it has data.
                if (groups.isEmpty() && !curBetString.hasData()) {
                    showMessage("Digite o jogo!");
                } else if (curBetString.hasData()
                        && curBetString.getGroupCount() < betType.Rules.MinGroups) {
                    showMessage("Digite o jogo!");
                } else if (groups.size() + (curBetString.hasData() ? 1 : 0) < betType.Rules.MinBetStrings) {
                    // soma um quando o curBetString tem dados, pois ele é considerado
                    showMessage("Digite o jogo!");
                } else if (!curBetString.isLastGroupComplete()) {
                    showMessage("Digite o jogo!");
                } else if (("TDZCZ".equals(betType.Prefix) || "TGZCZ".equals(betType.Prefix))
                        && groups.size() < 3) {
                    // These prefixes need at least three finished strings in groups; a typed
                    // string that is not yet closed does not count.
                    showMessage("Mínimo de 3 grupos!");
                } else if (("MM".equals(betType.Prefix) ||
                        "MC".equals(betType.Prefix)) &&
                        MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 4) {
                    // The highest per-digit count in the typed raw string may be at most 4 for MM
                    // and MC. CC is held to 3 by the next check.
                    showMessage("Máximo de 4 repetições!");
                } else if ("CC".equals(betType.Prefix) &&
                        MathHelper.getHigherCount(MathHelper.countGroups(curBetString.getRaw())) > 3) {
                    showMessage("Máximo de 3 repetições!");
                } else {
                    // A typed string is closed and stored, and the user stays in phase 1 to enter
                    // more strings.
                    if (curBetString.hasData()) {
                        curBetString.close();
                        gtvMessage.setGlyphMode(false);
                        gtvMessage.setText("");
                        groups.add(curBetString);
                        printGroups();
                        resetBetString();
                    } else {
                        // With nothing typed, amounts are entered from the highest step down:
                        // three amounts start at phase 4, two at phase 3 and one at phase 2. Free
                        // bets go straight to draws.
                        if (betType.Rules.IsFree)
                            setPhase(6);
                        else if (betType.Rules.Amounts == 3)
                            setPhase(4);
                        else if (betType.Rules.Amounts == 2)
                            setPhase(3);
                        else
                            setPhase(2);
                    }
                }
            } else if (phase == 2) {
                // tvValue3 shows curString as formatted by showValueString, for example 12,34,
                // which parses as 12.34 after the comma is swapped for a dot.
                if (!betType.Rules.IsFree) {
                    float value = Float.parseFloat(tvValue3.getText().toString()
                            .replace(',', '.'));
                    if (betType.Rules.Amounts == 1) {
                        // A zero amount is refused only for single-amount bets; with two or three
                        // amounts another field can carry the value.
                        if (value == 0) {
                            showMessage("Digite o valor");
                            return;
                        }
                    }

                    value = Float.parseFloat(tvValue3.getText().toString().replace(
                            ',', '.'));
                    // The amount is stored before the MaxBet check, so a refused value stays in
                    // currentTpi until it is overwritten.
                    currentTpi.Value = value;
                    curString = "";
                    printGroups();
                    if (value > Globals.userInfo.Region.MaxBet) {
                        Globals.showMessage(getActivity(),
                                "Aposta máxima " +
                                        Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                        return;
                    }
                }

                // setPhase(5) moves on to phase 6 by itself when the all/each choice is already
                // made.
                setPhase(5);
            } else if (phase == 3) {
                // Phase 3 stores the second amount from tvValue2 into Value2. On success it moves
                // to phase 2, and showValueString then repaints tvValue3 from the curString that
                // setPhase cleared.
                float value = Float.parseFloat(tvValue2.getText().toString()
                        .replace(',', '.'));
                currentTpi.Value2 = value;
                curString = "";
                printGroups();
                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(),
                            "Aposta máxima " +
                                    Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }
                setPhase(2);
                showValueString();
            } else if (phase == 4) {
                // Phase 4 stores the first amount from tvValue1 into Value3, then moves down to
                // phase 3 in the same way.
                float value = Float.parseFloat(tvValue1.getText().toString()
                        .replace(',', '.'));
                currentTpi.Value3 = value;
                curString = "";
                printGroups();
                curString = "";
                if (value > Globals.userInfo.Region.MaxBet) {
                    Globals.showMessage(getActivity(),
                            "Aposta máxima "+
                                    Globals.floatToCurrencyString(Globals.userInfo.Region.MaxBet));
                    return;
                }
                setPhase(3);
                showValueString();
            } else if (phase == 5) {
                // Phase 5 stays current only when setPhase(5) stopped on a missing all/each
                // choice, so this press checks again.
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                } else if (betType.Prefix.equals("MB"))
                    ; // no need to ask for each game
                else if (!rbAll.isChecked() && !rbEach.isChecked()) {
                    showMessage("Todos ou cada?");
                } else {
                    setPhase(6);
                }
            } else if (phase == 6) {
                if (lotteries.isEmpty()) {
                    showMessage("Selecione os sorteios!");
                } else {
                    // The groups list itself becomes Bets, not a copy. Each string gets the bet
                    // type's rules before the listener receives the parent and the finished part.
                    currentTpi.Bets = groups;
                    currentTpi.BetType = betType;
                    currentTpi.IsPerBet = rbEach.isChecked();
                    currentTpi.Prizes = lotteries;

                    for (BetString tmpString : currentTpi.Bets)
                        tmpString.setRules(currentTpi.BetType.Rules);

                    if (listener != null)
                        listener.onPartPlaced(parentTpi, currentTpi);
                }
            }
        }
    };
    private final OnClickListener clearClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In phase 1 only the string being typed is emptied; finished strings in groups stay.
            // In the amount phases the typed digits are dropped and the active field is redrawn.
            if (phase == 1) {
                curBetString.setString("");
                gtvMessage.setGlyphMode(true);
                gtvMessage.setText(curString);
            } else if (phase >= 2 && phase <= 4) {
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
            // Back retraces the forward order. From draws it returns to the last amount step
            // (phase 2), or to string entry for free bets.
            if (phase == 6) {
                setPhase(betType.Rules.IsFree ? 1 : 2);
            } else if (phase == 5) {
                setPhase(4);
            } else if (phase == 4) {
                setPhase(1);
            } else if (phase == 3) {
                if (betType.Rules.Amounts == 3)
                    setPhase(4);
                else if (betType.Rules.Amounts == 2)
                    setPhase(1);
                else
                    setPhase(1);
            } else if (phase == 2) {
                // From phase 2, bets with two or three amounts return to phase 3. Single-amount
                // bets leave the screen when editing, go back to phase 1 for a plain part, and
                // stay where they are for a combined part.
                if (betType.Rules.Amounts == 3)
                    setPhase(3);
                else if (betType.Rules.Amounts == 2)
                    setPhase(3);
                else
                    if (editing)
                        listener.onBackPressed();
                    else
                        if (parentTpi == null)
                            setPhase(1);
            } else {
                // In phase 1, back first removes the last finished string. It leaves through the
                // listener only once groups is empty.
                if (!groups.isEmpty()) {
                    groups.remove(groups.size() - 1);
                    printGroups();
                } else
                if (listener != null)
                    listener.onBackPressed();
            }
        }
    };
    private final OnClickListener digitClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in onCreateView is the digit 0 to 9 as an Integer, so toString gives the
            // pressed digit.
            String digit = v.getTag().toString();
            // For MB, once one string exists, every further digit press is ignored.
            if (betType.Prefix.equals("MB") && !groups.isEmpty())
                ; // nao atualiza dezena pois ja houve um sorteio
            else {

                if (phase == 1) {
                    // verifica se a quantidade de grupos é permitida
                    if (groups.size() >= betType.Rules.MaxBetStrings) {
                        showMessage(String.format(Locale.US, "Máximo de %d palpites",
                                betType.Rules.MaxBetStrings));
                        return;
                    }
                    // countGroups is indexed by the pressed digit. For example, with MM and a raw
                    // input already holding four 7s, a fifth 7 is refused.
                    if ("MM".equals(betType.Prefix) || "MC".equals(betType.Prefix)) {
                        // milhar multiplica
                        if (MathHelper.countGroups(curBetString.getRaw())[Integer
                                .parseInt(digit)] >= 4) {
                            showMessage("Máximo de 4 repetições!");
                            return;
                        }
                    } else if ("MCC".equals(betType.Prefix) || "CC".equals(betType.Prefix)) {
                        // grupo comb
                        if (MathHelper.countGroups(curBetString.getRaw())[Integer
                                .parseInt(digit)] >= 3) {
                            showMessage("Máximo de 3 repetições!");
                            return;
                        }
                    }

                    try {
                        // A false result from addDigit is treated as a finished string. It is then
                        // checked for duplicates and against the quoted-hunch rules before being
                        // stored.
                        if (!curBetString.addDigit(digit)) {
                            for (BetString tmpString : groups) {
                                // Duplicates are found by comparing formatted text; on a match the
                                // typed string is thrown away.
                                if (tmpString.getFormatted().equals(
                                        curBetString.getFormatted())) {
                                    showMessage("Jogo já existe!");
                                    resetBetString();
                                    return;
                                }
                            }

                            // A quoted hunch with a positive Value only warns, showing Prize
                            // scaled by Value percent (Prize 4000 with Value 50 shows 2000). Any
                            // other Value rejects the string and clears the display.
                            QuotedHunch qh = DataSource.getQuotedHunch(
                                    curBetString.getRaw(), betType.Prefix);
                            if (qh != null) {
                                if (qh.Value > 0) {
                                    Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar cotada " +
                                            Globals.floatToCurrencyString(betType.Prize * (qh.Value /100f)));
                                } else {
                                    resetBetString();
                                    curString = "";
                                    gtvMessage.setGlyphMode(false);
                                    gtvMessage.setText("");
                                    printGroups();
                                    Globals.showMessage(getActivity(), "ATENÇÃO!!!\nMilhar não permitida");
                                    return;
                                }
                            }

                            // adiciona o grupo criado
                            groups.add(curBetString);

                            printGroups();
                            resetBetString();
                        }
                    } catch (BetStringException e) {
                        // A rule violation from BetString is shown to the user and the digit is
                        // dropped; the display below still refreshes.
                        e.printStackTrace();
                        showMessage(e.getMessage());
                    }
                    gtvMessage.setGlyphMode(true);
                    gtvMessage.setText(curBetString.getFormatted());
                } else if (phase == 2) {
                    // remove valor (0)
                    if (curString.isEmpty() && digit.equals("0"))
                        ;
                    else {
                        // Leading zeros are skipped, so curString never starts with 0 and reads as
                        // whole cents. For example, pressing 5, 0, 0 gives 500, shown as 5,00.
                        curString += digit;
                        showValueString();
                    }
                } else if (phase == 3) {
                    // remove valor (0)
                    if (curString.isEmpty() && digit.equals("0"))
                        ;
                    else {
                        curString += digit;
                        showValueString();
                    }
                } else if (phase == 4) {
                    // remove valor (0)
                    if (curString.isEmpty() && digit.equals("0"))
                        ;
                    else {
                        curString += digit;
                        showValueString();
                    }
                }
            }
        }
    };
    private final OnClickListener sortClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sorts dialog opens on the current lotteries and returns a new selection string.
            SortsDialog dialog = new SortsDialog(getActivity(), betType, new SortsDialogInterface() {
                @Override
                public void onOk(SortsDialog dialog, String sorts) {
                    dialog.dismiss();

                    // With raffles already on the betslip, the last number in the selection (5
                    // from 1e2e3e4e5) must not exceed the first raffle's MaxPrize. Otherwise the
                    // selection is not applied and the user may open the raffles dialog.
                    if (!Betslip.getCurrent().Raffles.isEmpty() &&
                    !"SECO".equals(sorts)) {
                        // valida se a primeira loteria selecionada aceita o numero de sorteios
                        String[] ss = sorts.split("e");
                        int sortCount = Integer.parseInt(ss[ss.length-1]);
                        int betsmax = Betslip.getCurrent().Raffles.get(0).MaxPrize;
                        if (sortCount > betsmax) {
                            Globals.showDialog(FragmentBetInput.this.getContext(),
                                    "A loteria selecionada não permite sorteio maior que "+
                                            betsmax+". Deseja trocar a loteria?",
                                    () -> showRafflesDialog(),
                                    () -> {});
                            return;
                        }
                    }

                    lotteries = sorts;
                    setLotteries();
                }

                @Override
                public void onCancel(SortsDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.setBetString(lotteries);
            dialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up and listeners attached only when mView is not yet cached. The state
        // setup after this block runs on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_ff_game_input,
                    container, false);
            scrollView = (ScrollView) mView.findViewById(R.id.scrollView1);
            tvTitle = (TextView) mView.findViewById(R.id.textView6);
            tvValueMessage3 = (TextView) mView.findViewById(R.id.textView9);
            tvValueMessage2 = (TextView) mView
                    .findViewById(R.id.tvValueMessage2);
            tvValueMessage1 = (TextView) mView
                    .findViewById(R.id.tvValueMessage1);
            tvValue3 = (TextView) mView.findViewById(R.id.textView10);
            tvValue2 = (TextView) mView.findViewById(R.id.tvValue2);
            tvValue1 = (TextView) mView.findViewById(R.id.tvValue1);
            tvGroups = (LinearLayout) mView.findViewById(R.id.textView12);
            tvQtty = (TextView) mView.findViewById(R.id.textView7);
            tvMessage = (LinearLayout) mView.findViewById(R.id.textView11);
            groupsBg = (FrameLayout) mView.findViewById(R.id.frameLayout1);
            rbAll = (RadioButton) mView.findViewById(R.id.radioButton1);
            rbEach = (RadioButton) mView.findViewById(R.id.radioButton2);
            tvSorts = (TextView) mView.findViewById(R.id.textView18);
            llExtraValues = (LinearLayout) mView
                    .findViewById(R.id.llExtraValues);
            llValueInput1 = (LinearLayout) mView
                    .findViewById(R.id.llValueInput1);

            rbAll.setOnClickListener(rbClick);
            rbEach.setOnClickListener(rbClick);

            btNum = new ImageButton[10];
            btNum[0] = (ImageButton) mView.findViewById(R.id.button0);
            btNum[1] = (ImageButton) mView.findViewById(R.id.button1);
            btNum[2] = (ImageButton) mView.findViewById(R.id.button2);
            btNum[3] = (ImageButton) mView.findViewById(R.id.button3);
            btNum[4] = (ImageButton) mView.findViewById(R.id.button4);
            btNum[5] = (ImageButton) mView.findViewById(R.id.button5);
            btNum[6] = (ImageButton) mView.findViewById(R.id.button6);
            btNum[7] = (ImageButton) mView.findViewById(R.id.button7);
            btNum[8] = (ImageButton) mView.findViewById(R.id.button8);
            btNum[9] = (ImageButton) mView.findViewById(R.id.button9);

            btNum_1 = new Button[10];
            btNum_1[0] = (Button) mView.findViewById(R.id.button0_1);
            btNum_1[1] = (Button) mView.findViewById(R.id.button1_1);
            btNum_1[2] = (Button) mView.findViewById(R.id.button2_1);
            btNum_1[3] = (Button) mView.findViewById(R.id.button3_1);
            btNum_1[4] = (Button) mView.findViewById(R.id.button4_1);
            btNum_1[5] = (Button) mView.findViewById(R.id.button5_1);
            btNum_1[6] = (Button) mView.findViewById(R.id.button6_1);
            btNum_1[7] = (Button) mView.findViewById(R.id.button7_1);
            btNum_1[8] = (Button) mView.findViewById(R.id.button8_1);
            btNum_1[9] = (Button) mView.findViewById(R.id.button9_1);

            // GlyphTextView instances are created in code and placed inside the message and groups
            // layouts.
            gtvMessage = new GlyphTextView(this.getContext());
            tvMessage.addView(gtvMessage);
            gtvMessage.setText("");

            gtvGroups = new GlyphTextView(getContext());
            tvGroups.addView(gtvGroups);

            // Both keypads share digitClick, and each button's tag is its digit index.
            for (int i = 0; i < btNum.length; i++) {
                btNum[i].setTag(i);
                btNum[i].setOnClickListener(digitClick);

                btNum_1[i].setTag(i);
                btNum_1[i].setOnClickListener(digitClick);
            }

            mView.findViewById(R.id.imageView2).setOnClickListener(backClick);
            mView.findViewById(R.id.imageView3).setOnClickListener(clearClick);
            mView.findViewById(R.id.imageView).setOnClickListener(confClick);
            mView.findViewById(R.id.buttonSurp).setOnClickListener(surpClick);
        }

        // Runs again now that the view exists, because a call made before creation returned before
        // touching any views.
        setBetType(betType);

        // A new part starts clean. A combined part keeps groups, because printGroups rebuilds it
        // from the parent. The default 1e2e3e4e5 is written after setBetType has run, so it
        // replaces the value setBetType set.
        if (!editing) {
            resetBetString();
            curString = "";
            if (parentTpi == null)
                groups = new ArrayList<BetString>();
            rbAll.setChecked(false);
            rbEach.setChecked(false);
            lotteries = "1e2e3e4e5";
            setLotteries();
        } else
            setTpiToEdit(currentTpi);

        setLotteries();
        printGroups();
        showValueString();

        return mView;
    }

    /**
     * Phase 1 uses the glyph keypad; the amount phases switch to the plain text buttons below.
     */
    private void switchToGlyphButtons() {
        for (int i = 0; i < 10; i++) {
            btNum[i].setVisibility(View.VISIBLE);
            btNum_1[i].setVisibility(View.GONE);
        }
    }

    private void switchToButtons() {
        for (int i = 0; i < 10; i++) {
            btNum_1[i].setVisibility(View.VISIBLE);
            btNum[i].setVisibility(View.GONE);
        }
    }

    /**
     * Makes a fresh BetString with the current rules. It is called after each stored string and on
     * every setPhase(1), which drops any digits typed so far.
     */
    private void resetBetString() {
        curBetString = new BetString();
        curBetString.setRules(betType.Rules);
    }

    /**
     * Does nothing when the fragment has no context. Otherwise it shows a toast and puts the
     * upper-cased text in the message area, with glyph mode turned off.
     */
    private void showMessage(String msg) {
        if (getContext() == null)
            return;

        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        gtvMessage.setGlyphMode(false);
        gtvMessage.setText(msg.toUpperCase());
    }

    /**
     * Takes the last len characters of a random long's decimal form, then closes and stores the
     * result like a confirmed string. For example, len 4 on 1234567890123 gives 0123.
     */
    private void genRandom(int len) {
        if (groups.size() >= betType.Rules.MaxBetStrings) {
            showMessage(String.format(Locale.US, "Máximo de %d palpites",
                    betType.Rules.MaxBetStrings));
            return;
        }
        String s = String.valueOf(new Random().nextLong());
        s = s.substring(s.length() - len);
        curBetString.setString(s);
        curBetString.close();
        gtvMessage.setGlyphMode(true);
        gtvMessage.setText("");
        groups.add(curBetString);
        printGroups();
        resetBetString();
    }

    /**
     * Shows curString as cents with a comma: 1234 becomes 12,34. Input shorter than three
     * characters first goes through leftPadding with 0 and 3, so a digit stands before the comma.
     * The field written follows the phase; other phases change nothing.
     */
    private void showValueString() {
        String padded = Globals.leftPadding(curString, "0", 3);
        String s = padded.substring(0, padded.length() - 2)+","+
                padded.substring(padded.length() - 2);

        if (phase == 2)
            tvValue3.setText(s);
        else if (phase == 3)
            tvValue2.setText(s);
        else if (phase == 4)
            tvValue1.setText(s);
    }

    /**
     * Redraws the finished strings and, for three-amount bets, the non-zero amounts in the order
     * Value3, Value2, Value. The scroll is posted to the UI thread so the view ends at the bottom.
     * Nothing happens when the fragment is not attached.
     */
    private void printGroups() {
        Activity a = getActivity();
        if (a == null)
            return;

        if (parentTpi != null) {
            groups = new ArrayList<BetString>();
            for (BetString tmpString : parentTpi.Bets) {
                BetString newString = tmpString.clone();
                groups.add(newString);
            }
        }

        String g = "";
        for (BetString tmpString : groups)
            g += tmpString.getFormatted() + "\n";

        if (betType.Rules.Amounts == 3) {
            if (currentTpi.Value3 > 0)
                g += Globals.floatToCurrencyString(currentTpi.Value3);

            if (currentTpi.Value2 > 0)
                g += "  " + Globals.floatToCurrencyString(currentTpi.Value2);

            if (currentTpi.Value > 0)
                g += "  " + Globals.floatToCurrencyString(currentTpi.Value);
        }

        gtvGroups.setGlyphMode(true);
        gtvGroups.setText(g);

        a.runOnUiThread(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));

        tvQtty.setText("Qtde.: " + groups.size());
    }

    /**
     * Must be set before setBetType for a combined part, since setBetType reads it to choose the
     * starting phase and to copy the bets.
     */
    public void setParentTpi(TicketPartInfo parentTpi) {
        this.parentTpi = parentTpi;
    }

    /**
     * Creates currentTpi if needed. Once the view exists, it sets the starting phase, title,
     * value-field visibility and labels, the default all/each choice and the draw selection. A
     * combined part starts in phase 2 with a copy of the parent's bets.
     */
    public void setBetType(BetInfo betType) {
        this.betType = betType;

        if (currentTpi == null)
            currentTpi = new TicketPartInfo();
        if (mView == null)
            return;
        setPhase(1);

        if (parentTpi == null)
            tvTitle.setText(this.betType.Name);
        else { // its combined
            setPhase(2);

            tvTitle.setText(this.betType.Name);

            currentTpi.Bets = new ArrayList<BetString>();
            for (BetString tmpString : parentTpi.Bets) {
                BetString newString = tmpString.clone();

                currentTpi.Bets.add(newString);
            }
            printGroups();
        }

        if (this.betType.Rules.IsFree) {
            mView.findViewById(R.id.llValueInput).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.INVISIBLE);
        } else {
            mView.findViewById(R.id.linearLayout2)
                    .setVisibility(View.VISIBLE);
            mView.findViewById(R.id.llValueInput).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.textView8).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.radioButton2).setVisibility(View.VISIBLE);
        }

        /**
         * must perform later
         */
        new Handler().postDelayed(() -> {
            // Skipped when editing, so the radios keep the values that setTpiToEdit set.
            if (editing)
                return;
            rbAll.setChecked(true);
            rbEach.setChecked(false);
        }, 1);

        lotteries = "";
        // FixedPrizes [1, 2] produce 1e2 once the trailing e is cut, and the draw selector then
        // ignores taps. Otherwise the selector opens the sorts dialog and lotteries starts empty.
        if (betType.Rules.FixedPrizes != null && !betType.Rules.FixedPrizes.isEmpty()) {
            for (Integer i : betType.Rules.FixedPrizes) {
                lotteries += i + "e";
            }
            lotteries = lotteries.substring(0, lotteries.length() - 1);

            tvSorts.setOnClickListener(null);
        } else
            tvSorts.setOnClickListener(sortClick);

        setLotteries();

        llValueInput1.setVisibility(View.VISIBLE);

        // TFF and DFF use all three amount fields, and LGP uses two with win/lose labels. Other
        // types show a single amount field and the draw selector.
        if ("TFF".equals(betType.Prefix) || "DFF".equals(betType.Prefix)) {
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("FUNDO");
            tvValueMessage2.setText("MEIO");
            tvValueMessage1.setText("FRENTE");
        } else if ("LGP".equals(betType.Prefix)) {
            llExtraValues.setVisibility(View.VISIBLE);
            tvSorts.setVisibility(View.GONE);
            tvValueMessage3.setText("GANHA");
            tvValueMessage2.setText("PERDE");
            llValueInput1.setVisibility(View.GONE);
        } else {
            llExtraValues.setVisibility(View.GONE);
            tvSorts.setVisibility(View.VISIBLE);
            tvValueMessage3.setText("VALOR");
        }

        // Every amount field starts at 0,00, the text that setPhase(6) checks to detect a missing
        // value.
        tvValue1.setText("0,00");
        tvValue2.setText("0,00");
        tvValue3.setText("0,00");
    }

    /**
     * An empty selection shows a prompt in place of the draw numbers.
     */
    private void setLotteries() {
        if (lotteries.isEmpty())
            tvSorts.setText("SELECIONE" + "\n" + "OS SORTEIOS");
        else
            tvSorts.setText(lotteries);
    }

    /**
     * Sets phase, then sets up the keypad, the highlighted field and the prompt. Phases 5 and 6
     * only validate and may stop early.
     */
    private void setPhase(int p) {
        phase = p;
        if (phase == 1) {
            // jogos
            groupsBg.setVisibility(View.VISIBLE);
            tvValue3.setBackgroundColor(Color.BLACK);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(Color.BLACK);
            resetBetString();
            switchToGlyphButtons();
        } else if (phase == 2) {
            // fundo
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            // The darker background marks the active amount field.
            tvValue3.setBackgroundColor(0xFF202020);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(Color.BLACK);

            if (betType.Rules.Amounts == 3)
                showMessage("Digite o valor FUNDO");
            else if (betType.Rules.Amounts == 2)
                showMessage("Digite o valor GANHA");
            else
                showMessage("Digite o valor");
            // Each amount phase starts with an empty curString, so a value is always retyped in
            // full.
            curString = "";
            showValueString();
        } else if (phase == 3) {
            // meio
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue3.setBackgroundColor(Color.BLACK);
            tvValue2.setBackgroundColor(0xFF202020);
            tvValue1.setBackgroundColor(Color.BLACK);
            if ("LGP".equals(betType.Prefix))
                showMessage("Digite o valor PERDE");
            else
                showMessage("Digite o valor MEIO");
            curString = "";
            showValueString();
        } else if (phase == 4) {
            // frente
            switchToButtons();
            groupsBg.setVisibility(View.INVISIBLE);
            tvValue3.setBackgroundColor(Color.BLACK);
            tvValue2.setBackgroundColor(Color.BLACK);
            tvValue1.setBackgroundColor(0xFF202020);
            showMessage("Digite o valor FRENTE");
            curString = "";
            showValueString();
        } else if (phase == 5) {
            // loteria
            switchToButtons();
            // Phase 5 passes straight on to phase 6 once the all/each choice is made, or at once
            // for MB.
            if (betType.Prefix.equals("MB")) {
                // milhar brilhante, no need to ask for each game
            } else {
                if (!rbAll.isChecked() && !rbEach.isChecked()) {
                    showMessage("Todos ou cada?");
                    return;
                }
            }
            setPhase(6);
        } else if (phase == 6) {
            // sorteios
            switchToButtons();
            if (lotteries.isEmpty()) {
                showMessage("Selecione os sorteios!");
                return;
            }

            // When every field still reads 0,00, only the phase field is set back to 2; the keypad
            // and highlight set above stay as they are.
            if (betType.Rules.Amounts == 3) {
                switchToButtons();
                if (tvValue1.getText().equals("0,00")
                        && tvValue2.getText().equals("0,00")
                        && tvValue3.getText().equals("0,00")) {
                    showMessage("Digite o valor");
                    phase = 2;
                    return;
                }
            }

            if (betType.Rules.Amounts == 2) {
                switchToButtons();
                if (tvValue3.getText().equals("0,00") && tvValue2.getText().equals("0,00")) {
                    showMessage("Digite o valor");
                    phase = 2;
                    return;
                }
            }

            // Phase 6 stays current, so the next confirm press places the part.
            showMessage("Confirme novamente para finalizar");
        }
    }

    /**
     * Returns true when it handled back by going from the first amount step to string entry. When
     * editing, or in any other phase, back is left to the caller.
     */
    public boolean onBackPressed() {
        if (phase == 2 && !editing) {
            setPhase(1);
            return true;
        } else
            return false;
    }

    public void setListener(FragmentGameInputInterface listener) {
        this.listener = listener;
    }

    /**
     * onPartPlaced receives the parent part (null when not combined) and the filled part;
     * onBackPressed asks the host to leave.
     */
    public interface FragmentGameInputInterface {
        void onPartPlaced(TicketPartInfo parent, TicketPartInfo tpi);

        void onBackPressed();
    }

    /**
     * Cancelling clears the betslip's raffles, while OK only closes the dialog.
     */
    private void showRafflesDialog() {
        RafflesDialog4 dialog = RafflesDialog4.newInstance();
        dialog.setListener(new RafflesDialog4.Raffles4DialogInterface() {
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
        dialog.show(getActivity().getSupportFragmentManager(), "fragment_raffles");
        dialog.setShowTotal(false);
    }

    /**
     * editing is cleared first and set again only for a part with Prizes; a null part, or one
     * without Prizes, leaves editing false.
     */
    public void setTpiToEdit(TicketPartInfo tpi) {
        editing = false;
        currentTpi = tpi;
        if (currentTpi == null || currentTpi.Prizes == null)
            return;

        editing = true;
        // Before the view exists only currentTpi and editing are stored, and onCreateView calls
        // this method again to load the view.
        if (mView != null) {
            lotteries = currentTpi.Prizes;

            // groups is refilled in place unless it is already the Bets list, since clearing that
            // same list would empty both.
            if (groups != currentTpi.Bets) {
                groups.clear();
                groups.addAll(currentTpi.Bets);
            }

            printGroups();

            rbAll.setChecked(!currentTpi.IsPerBet);
            rbEach.setChecked(currentTpi.IsPerBet);

            // Editing resumes at the first amount step.
            setPhase(2);
        }
    }
}
