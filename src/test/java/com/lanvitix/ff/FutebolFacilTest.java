/*
 * Robolectric tests that drive the Futebol Fácil game through its screens against App.server.
 * openFf starts the hub, logs in and opens the game; chooseType picks a bet type; key enters
 * digits and then OK; send goes through the draws dialog to the confirmation. One test places a
 * 5,00 milhar and checks the ticket the server keeps, the preview and the new balance. The other
 * checks that the input refuses a milhar the server lists as quoted and a value over the maximum.
 */
package com.lanvitix.ff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanvitix.ff.classes.Betslip;
import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.FragmentDynamicMenu;
import com.lanvitix.jb_clube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class FutebolFacilTest {
    /**
     * Index i of each array holds the button for digit i, so key finds a digit's button with c -
     * '0'. GLYPHS is the keypad for the bet number, KEYS the plain one for values.
     */
    private static final int[] GLYPHS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    private static final int[] KEYS = {R.id.button0_1, R.id.button1_1, R.id.button2_1, R.id.button3_1, R.id.button4_1,
            R.id.button5_1, R.id.button6_1, R.id.button7_1, R.id.button8_1, R.id.button9_1};

    private MainActivity openFf() throws Exception {
        com.lanvitix.jb_clube.MainActivity hub = App.start();
        // Set before login, so the entry is already in the server when the game opens.
        App.server.quoted.put("M 9999", 0); // a milhar the club does not take
        App.login(hub, "agente", "1234");
        App.idleUntil(() -> hub.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof FragmentDynamicMenu);
        MainActivity ff = App.openGame(hub, R.id.funcFutebolFacil, MainActivity.class);
        // The test doesn't touch the game until the Jogos button (R.id.button) is enabled.
        App.idleUntil(() -> ff.findViewById(R.id.button).isEnabled());
        return ff;
    }

    /** Picks the bet type in the Jogos dialog; returns the bet input. */
    private View chooseType(MainActivity ff, String type) {
        ff.findViewById(R.id.button).performClick();
        // The Jogos dialog lays its buttons out in rows under R.id.root. Each child of each row is
        // cast to Button and clicked when its text equals type, e.g. "M".
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.root);
        for (int i = 0; i < rows.getChildCount(); i++)
            for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) {
                Button b = (Button) ((ViewGroup) rows.getChildAt(i)).getChildAt(j);
                if (b.getText().toString().equals(type)) b.performClick();
            }
        App.idle();
        // The fragment now in the content container is the one the caller keys into.
        return ff.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
    }

    /** Keys the digits on the glyph keypad (the number) or the plain one (values), then OK. */
    private static void key(View input, int[] keypad, String digits) {
        for (char c : digits.toCharArray()) input.findViewById(keypad[c - '0']).performClick();
        // R.id.imageView is the input's OK key.
        input.findViewById(R.id.imageView).performClick();
        App.idle();
    }

    /** Taps send, picks the first draw in the draws dialog; returns the confirmation. */
    private static AlertDialog send(MainActivity ff) {
        ff.findViewById(R.id.button10).performClick();
        App.idle();
        DialogFragment raffles = (DialogFragment) ff.getSupportFragmentManager().findFragmentByTag("fragment_raffles");
        ListView lv = raffles.getView().findViewById(R.id.lv);
        App.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // The first item is clicked three times, once per level of the draws list. The looper
        // idles after each click, so the next click sees the list as the app left it.
        for (int level = 0; level < 3; level++) {
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            App.idle();
        }
        raffles.getView().findViewById(R.id.button26).performClick();
        App.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void slipIsPlaced() throws Exception {
        MainActivity ff = openFf();
        View input = chooseType(ff, "M");
        key(input, GLYPHS, "1234");
        key(input, KEYS, "500");
        // textView18 opens the sorts dialog, and its button11 picks one; imageView (OK) is then
        // tapped again.
        input.findViewById(R.id.textView18).performClick();
        Dialog sorts = ShadowDialog.getLatestDialog();
        sorts.findViewById(R.id.button11).performClick();
        input.findViewById(R.id.imageView).performClick();
        App.idle();
        AlertDialog confirm = send(ff);
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // declined, the slip can still be sent
        App.idle();
        // After a declined confirmation the send button is still enabled, so send can run a second
        // time.
        assertTrue(ff.findViewById(R.id.button10).isEnabled());
        send(ff).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count is taken before the looper runs, so the ticket from the tap shows up as one
        // more.
        int before = App.server.tickets.size();
        App.idleUntil(() -> App.server.tickets.size() > before);
        ClubServer.Ticket ticket = App.server.tickets.get(App.server.tickets.size() - 1);
        // Product 9 and a total of 5 match the value keyed as "500", which is read as 5,00.
        assertEquals(9, ticket.product);
        assertEquals(5, ticket.total, 0.001);
        App.idleUntil(() -> ff.getSupportFragmentManager().findFragmentById(R.id.content_container)
                .getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        DialogFragment preview = (DialogFragment) ff.getSupportFragmentManager().findFragmentById(R.id.content_container)
                .getChildFragmentManager().findFragmentByTag("fragment_post_registration");
        String text = App.text(preview.getView());
        assertTrue(text, text.contains("M - Milhar") && text.contains(ticket.code));
        // 995,00 is the 1.000,00 agente shows in the bar at login, less the 5,00 bet.
        assertTrue(App.text(ff.findViewById(R.id.login_container)).contains("995,00"));
        preview.getView().findViewById(R.id.button23).performClick();
        // After the preview's button23 is tapped, the current betslip has no parts left.
        assertTrue(Betslip.getCurrent().Parts.isEmpty());
    }

    @Test
    public void betInputRefusesQuotedNumberAndValueOverMaximum() throws Exception {
        MainActivity ff = openFf();
        View input = chooseType(ff, "M");
        // The number is keyed without OK: the refusal appears while typing, and the quantity stays
        // 0.
        for (char c : "9999".toCharArray()) input.findViewById(GLYPHS[c - '0']).performClick();
        assertEquals("ATENÇÃO!!!\nMilhar não permitida", message());
        assertEquals("Qtde.: 0", ((TextView) input.findViewById(R.id.textView7)).getText().toString());
        key(input, GLYPHS, "1234");
        // "100001" on the value keypad is 1.000,01, one cent over the 1.000,00 maximum the message
        // names.
        key(input, KEYS, "100001");
        assertEquals("Aposta máxima R$1.000,00", message());
        input.findViewById(R.id.imageView).performClick();
        // OK after both refusals adds nothing to the betslip.
        assertTrue(Betslip.getCurrent().Parts.isEmpty());
    }
}
