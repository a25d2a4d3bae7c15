/*
 * Drives the betting flow under Robolectric against the ClubServer set up by App, always logged in
 * as "agente". slip() clears the shared current Betslip and opens the game function. addBet()
 * carries one bet from the type dialog through the keypad and the prize dialog back to the slip.
 * placeTwoBets() adds two bets, picks draws and confirms, then returns the post-registration
 * fragment whose preview text is read. Assertions check both what the screens show and what the
 * server recorded: its tickets, their status and the users' balances.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class BetslipTest {

    /**
     * The fragment in the main content container; screens swap asynchronously, so every wait in
     * these tests polls this.
     */
    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly
     * (contentEquals, not contains); returns null when none matches, so callers that click the
     * result rely on that text being on screen.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /**
     * Maps each char to button0..button9 through c - '0', so "05" clicks button0 then button5; a
     * non-digit char would index outside the array. The looper is idled once, after all the
     * clicks.
     */
    private static void keys(View input, String digits) {
        int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) input.findViewById(ids[c - '0']).performClick();
        App.idle();
    }

    /** From the slip: a bet type by the BetsDialog, its numbers, its amount, its prizes (SortsDialog2), confirmed. */
    private static void addBet(MainActivity a, String prefix, String numbers, String cents, String prizes) {
        // The slip's add button opens the bet-type dialog, whose options are found by label (e.g.
        // "M").
        screen(a).getView().findViewById(R.id.button).performClick();
        App.idle();
        Dialog bets = ShadowDialog.getLatestDialog();
        find(bets.getWindow().getDecorView(), prefix).performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentBetInput);
        View input = screen(a).getView();
        keys(input, numbers);
        // The same imageView is pressed after the numbers, after the amount and again after the
        // prizes, moving the input screen on each time; after the last press the slip comes back.
        input.findViewById(R.id.imageView).performClick();
        // Amounts are keyed in cents: "200" becomes R$2,00 in the preview.
        keys(input, cents);
        input.findViewById(R.id.imageView).performClick();
        input.findViewById(R.id.textView18).performClick();
        App.idle();
        Dialog sorts = ShadowDialog.getLatestDialog();
        // The prize options are filled in after the dialog opens, so the label is awaited before
        // it is clicked.
        App.idleUntil(() -> find(sorts.getWindow().getDecorView(), prizes) != null);
        find(sorts.getWindow().getDecorView(), prizes).performClick();
        sorts.findViewById(R.id.button11).performClick();
        input.findViewById(R.id.imageView).performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentBetslip);
    }

    private static void pick(ListView lv, int position) {
        // A fresh row view from the adapter is passed, with the position used as both position and
        // id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        App.idle();
    }

    private static MainActivity slip() throws Exception {
        MainActivity a = App.menu("agente");
        Betslip.getCurrent().clear();
        a.onFunction(R.id.funcJogo);
        App.idleUntil(() -> DataSource.BetTypes != null && screen(a) instanceof FragmentBetslip);
        return a;
    }

    /** Places a milhar (R$ 2,00 on the 1st to 5th prizes) and a grupo (R$ 1,00 on the 1st) on tomorrow's first draw. */
    private static Fragment placeTwoBets(MainActivity a) {
        addBet(a, "M", "1234", "200", "1º ao 5º");
        addBet(a, "G", "05", "100", "1º prêmio");
        screen(a).getView().findViewById(R.id.button10).performClick();
        App.idle();
        Fragment raffles = a.getSupportFragmentManager().findFragmentByTag("fragment_raffles");
        ListView lv = raffles.getView().findViewById(R.id.lv);
        // Taps the first row, the last row, then the first row again before confirming; the
        // preview check later expects the draw shown as "PTM 11:00".
        pick(lv, 0);
        pick(lv, lv.getAdapter().getCount() - 1);
        pick(lv, 0);
        raffles.getView().findViewById(R.id.button26).performClick();
        App.idle();
        // Confirming opens an alert, and only its positive button sends the slip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The post-registration fragment is a child of the slip screen, so it is looked up in the
        // child fragment manager, not the activity's.
        App.idleUntil(() -> screen(a).getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        return screen(a).getChildFragmentManager().findFragmentByTag("fragment_post_registration");
    }

    private static String preview(Fragment post) {
        return ((TextView) post.getView().findViewById(R.id.textView24)).getText().toString();
    }

    /**
     * Returns "" while no alert has been shown yet, so idleUntil can poll it before the first
     * alert appears.
     */
    private static String message() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Fills the ticket screen with the server ticket's id and code and submits; callers wait for
     * the outcome themselves.
     */
    private static void readTicket(MainActivity a, int function, ClubServer.Ticket t) {
        a.onFunction(function);
        App.idleUntil(() -> screen(a) instanceof FragmentReadTicket && screen(a).getView() != null);
        View read = screen(a).getView();
        ((EditText) read.findViewById(R.id.editText1)).setText(String.valueOf(t.id));
        ((EditText) read.findViewById(R.id.editText2)).setText(t.code);
        read.findViewById(R.id.button1).performClick();
    }

    @Test
    public void twoBetSlipIsPlacedAndPreviewed() throws Exception {
        MainActivity a = slip();
        // Registering an icon for that package makes the package manager report the app as
        // present, so the share button takes its path.
        shadowOf(a.getPackageManager()).setApplicationIcon("com.whatsapp", new ColorDrawable()); // WhatsApp installed
        Fragment post = placeTwoBets(a);
        ClubServer.Ticket t = App.server.tickets.get(0);
        String preview = preview(post);
        // The total R$3,00 is the milhar's R$2,00 plus the grupo's R$1,00; "1e2e3e4e5" is how the
        // 1st to 5th prizes are printed.
        for (String s : new String[]{"M - Milhar", "1234", "1e2e3e4e5", "R$2,00(T)", "G - Grupo", "05", "R$1,00(T)",
                "PTM 11:00", "Valor da aposta: R$3,00", "Código: " + t.code})
            assertTrue(s + " in\n" + preview, preview.contains(s));
        assertTrue(t.code.startsWith("1"));
        // The agent's balance drops by the R$3,00 of the slip (997 = 1000 - 3).
        assertTrue(App.text(Globals.loginStatus).contains("R$997,00"));
        assertEquals(t.id, a.getSharedPreferences("last_ticket", 0).getInt("ticket_id", 0));

        // sharing asks the player's name and phone; the PDF after it needs PdfDocument's native side, absent on the host
        post.getView().findViewById(R.id.buttonWhatsapp).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editText2));
    }

    @Test
    public void lastTicketIsReprintedCancelledAndRepeated() throws Exception {
        MainActivity a = slip();
        placeTwoBets(a).getView().findViewById(R.id.button23).performClick();
        App.idle();
        a.onBackPressed();
        App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu);
        ClubServer.Ticket t = App.server.tickets.get(0);

        a.onFunction(R.id.funcLastTicket);
        App.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        String reprint = preview(a.getSupportFragmentManager().findFragmentByTag("fragment_post_registration"));
        // A reprint of the last ticket is marked "Reimpressão" and repeats its code and numbers.
        assertTrue(reprint, reprint.contains("Reimpressão") && reprint.contains(t.code) && reprint.contains("1234"));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_post_registration")).dismiss();

        readTicket(a, R.id.funcCancelTicket, t);
        App.idleUntil(() -> message().equals(a.getString(R.string.bilhete_cancelado)));
        // Cancelling sets the server ticket's status to -2 and refunds the R$3,00 (997 + 3 =
        // 1000).
        assertEquals(-2, t.status);
        assertEquals(1000, App.server.users.get("agente").balance, 0.001);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu);

        Betslip.getCurrent().Placement = null; // as on a fresh start: no prizes chosen yet
        readTicket(a, R.id.funcRepeat, t);
        App.idleUntil(() -> screen(a) instanceof FragmentBetslip && screen(a).getView() != null);
        // Repeating the ticket rebuilds the slip with one part per bet, in the order they were
        // placed.
        assertEquals("1234 05", Betslip.getCurrent().Parts.get(0).Bets.get(0).getRaw() + " " + Betslip.getCurrent().Parts.get(1).Bets.get(0).getRaw());
        assertTrue(App.text(screen(a).getView()).contains("R$3,00"));
    }

    @Test
    public void betOverTheMaximumAndUnsoldMilharAreRefused() throws Exception {
        MainActivity a = slip();
        screen(a).getView().findViewById(R.id.button).performClick();
        App.idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "M").performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentBetInput);
        View input = screen(a).getView();
        // "0000" is refused as soon as its fourth digit is keyed.
        keys(input, "0000");
        assertEquals("ATENÇÃO!!!\nMilhar não permitida", message());
        // "7777" is accepted, but only after a warning naming its quoted value.
        keys(input, "7777");
        assertTrue(message(), message().startsWith("ATENÇÃO!!!\nMilhar cotada R$2.000,00"));
        input.findViewById(R.id.imageView).performClick();
        // 100001 cents is R$1.000,01, one cent over the R$1.000,00 maximum, so the amount step
        // refuses it.
        keys(input, "100001");
        input.findViewById(R.id.imageView).performClick();
        App.idle();
        assertEquals("Aposta máxima R$1.000,00", message());
    }
}
