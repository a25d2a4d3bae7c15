/*
 * End-to-end Robolectric tests for five number games launched from the hub's menu. open() starts
 * the game activity from the intent the function fires, pauses the hub and waits for the game's
 * prize table. input() and stake() drive the number grid and the stake dialog. plays() places a
 * two-part ticket on two draws, checks the preview, prints it to a gedi file and looks it up again
 * in the hub. prizeArithmetic checks the slip totals and how a stake compares with the region's
 * prize limit. Each game's static DataSource and Globals.userInfo.Region are shared with the app
 * under test.
 */
package com.lanvitix.keno20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.MainActivity;
import com.lanvitix.jb_clube.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;

import clubserver.ClubServer;

/** Keno 20, Lotinha, Quininha, Seninha and Quina Brasil: each from the hub's menu to a placed ticket's preview, and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberGamesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Most steps rely on the dialog just opened being the latest one shown.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static MainActivity menu() throws Exception {
        MainActivity a = App.menu("agente");
        return a;
    }

    /** The game the menu function starts, with the hub paused behind it, once its prizes have arrived. */
    private static AppCompatActivity open(MainActivity a, int function, Supplier<Object> prizes) throws Exception {
        a.onFunction(function);
        // The game is built by hand from the intent the hub fired. The hub is paused first so its
        // lifecycle matches a hub that sits behind the game.
        Intent intent = shadowOf(a).getNextStartedActivity();
        App.hub.pause();
        AppCompatActivity game = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
        App.idleUntil(() -> prizes.get() != null);
        return game;
    }

    private static Fragment slip(AppCompatActivity game) {
        return game.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** "+" with the first picks numbers of the grid tapped; stake typed in cents (null: left as it is). */
    private static View input(AppCompatActivity game, int picks, String cents) {
        // The button on the slip opens "fragment_new_hunch". Picks fill the grid row by row, using
        // the first row's width: with 5 per row, the sixth pick is row 1, column 0.
        slip(game).getView().findViewById(R.id.button).performClick();
        App.idle();
        View input = game.getSupportFragmentManager().findFragmentByTag("fragment_new_hunch").getView();
        ViewGroup grid = input.findViewById(R.id.bts_root);
        int cols = ((ViewGroup) grid.getChildAt(0)).getChildCount();
        for (int i = 0; i < picks; i++) ((ViewGroup) grid.getChildAt(i / cols)).getChildAt(i % cols).performClick();
        if (cents != null) stake(input, cents);
        return input;
    }

    private static void stake(View input, String cents) {
        // Opens the value dialog. cents is typed as digits, so "200" means R$ 2,00, and button1
        // confirms.
        input.findViewById(R.id.button).performClick();
        ((EditText) dialog().findViewById(R.id.editText1)).setText(cents);
        dialog().findViewById(R.id.button1).performClick();
    }

    /** From the menu: a random part (R$ 1,00) and a picked one (R$ 2,00) placed on two draws, previewed and printed, then read back in the hub. */
    private void plays(int function, int digit, int picks, String status, Supplier<Object> prizes) throws Exception {
        File paper = tmp.newFile();
        System.setProperty("gedi.printer.file", paper.getPath());
        // Bluetooth is turned on as well, and the ticket is still expected in the gedi file.
        ShadowBuild.setDevice("SmartG800"); // a terminal with the gedi printer, Bluetooth on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity a = menu();
        AppCompatActivity game = open(a, function, prizes);
        View slip = slip(game).getView();
        // button27 opens the random-bet dialog, whose button4 adds the R$ 1,00 random part.
        slip.findViewById(R.id.button27).performClick();
        dialog().findViewById(R.id.button4).performClick();
        input(game, picks, "200").findViewById(R.id.button5).performClick();
        App.idle();

        slip.findViewById(R.id.button10).performClick();
        Dialog raffles = dialog();
        ExpandableListView list = raffles.findViewById(R.id.listView1);
        App.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // Picks the first two draws of the first group. button11 confirms them, and the alert's
        // positive button sends the ticket.
        for (int i = 0; i < 2; i++) list.getExpandableListAdapter().getChildView(0, i, false, null, list).performClick();
        raffles.findViewById(R.id.button11).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fragment betslip = slip(game);
        App.idleUntil(() -> betslip.getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        App.idle();
        View post = betslip.getChildFragmentManager().findFragmentByTag("fragment_post_registration").getView();
        String preview = App.text(post);
        ClubServer.Ticket t = App.server.tickets.get(App.server.tickets.size() - 1);
        // Each game's ticket codes are expected to start with its own digit, passed in as digit.
        assertTrue(t.code, t.code.startsWith(String.valueOf(digit)) && preview.contains(t.code));
        // (R$ 1,00 + R$ 2,00) × 2 draws = R$ 6,00, which the preview must also show.
        assertEquals(6, t.total, 0.001);
        // The picked numbers start at the grid's first buttons, so 01, 02 and 03 appear, with up
        // to three non-digits between them.
        assertTrue(preview, preview.matches("(?s).*01\\D{1,3}02\\D{1,3}03.*") && preview.matches("(?s).*total *: *R\\$6,00.*"));
        assertEquals(t.id, game.getSharedPreferences("last_ticket", Context.MODE_PRIVATE).getInt("ticket_id", 0));

        post.findViewById(R.id.buttonPrint).performClick();
        App.idleUntil(() -> paper.length() > 0);
        // button23 closes the placed-ticket view, and button11 on the slip ends the game activity.
        post.findViewById(R.id.button23).performClick();
        slip.findViewById(R.id.button11).performClick();
        assertTrue(game.isFinishing());
        App.hub.resume();
        a.onFunction(R.id.funcTicketStatus); // then the id and code as the read screen hands them on
        App.idle();
        a.onFinish(String.valueOf(t.id), t.code);
        // Each game has its own status fragment, identified here only by its simple class name.
        App.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_container).getClass().getSimpleName().equals(status));
    }

    @Test
    public void keno() throws Exception {
        plays(R.id.funcKeno, 4, 3, "FragmentTicketStatusKeno20", () -> com.lanvitix.keno20.classes.DataSource.Prizes);
    }

    @Test
    public void lotinha() throws Exception {
        plays(R.id.funcLotinha, 6, 16, "FragmentTicketStatusLotinho", () -> com.lanvitix.lotinha.classes.DataSource.Prizes);
    }

    @Test
    public void quininha() throws Exception {
        plays(R.id.funcQuina, 3, 6, "FragmentTicketStatusQuina", () -> com.lanvitix.quininha.classes.DataSource.Prizes);
    }

    @Test
    public void seninha() throws Exception {
        plays(R.id.funcSeninha, 2, 7, "FragmentTicketStatusSena", () -> com.lanvitix.seninha.classes.DataSource.Prizes);
    }

    @Test
    public void quinaBrasil() throws Exception {
        plays(R.id.funcQuinaBr, 8, 13, "FragmentTicketStatusQuinaBr", () -> com.lanvitix.quinabr.classes.DataSource.Prizes);
    }

    /** Back from the game to the hub, which takes its log-in bar back. */
    private static void back(AppCompatActivity game) {
        game.onBackPressed();
        assertTrue(game.isFinishing());
        App.hub.resume();
        // The shared log-in bar must be back inside the hub's container once the hub resumes.
        assertEquals(App.hub.get().findViewById(R.id.login_container), Globals.loginStatus.getParent());
    }

    /** Three random bets of R$ 2,00 make R$ 6,00, R$ 4,00 with one deleted; a stake's gain is the prize times it, over the region's limit in red. */
    private static void prizeArithmetic(MainActivity a, int function, int picks, Supplier<Object> prizes,
                                        Supplier<Float> prize, Consumer<Float> maxPrize, boolean gain) throws Exception {
        AppCompatActivity game = open(a, function, prizes);
        View slip = slip(game).getView();
        slip.findViewById(R.id.button27).performClick();
        Dialog random = dialog();
        random.findViewById(R.id.button29).performClick();
        random.findViewById(R.id.button29).performClick();
        ((EditText) random.findViewById(R.id.llBet).findViewById(R.id.editText1)).setText("200");
        random.findViewById(R.id.button4).performClick();
        TextView total = slip.findViewById(R.id.textView4);
        assertEquals(Globals.floatToCurrencyString(6), total.getText().toString());
        ListView parts = slip.findViewById(R.id.listView);
        // The first part's delete button, once confirmed, takes one R$ 2,00 bet off the total.
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.imageButton).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(Globals.floatToCurrencyString(4), total.getText().toString());

        // The limit is 1.5 × the prize. With a prize of 100, a R$ 2,00 stake gains 200, over the
        // limit of 150, so the button turns red; R$ 1,00 gains 100 and turns it back to black.
        maxPrize.accept(prize.get() * 1.5f);
        View input = input(game, picks, "200");
        Button bet = input.findViewById(R.id.button);
        assertEquals(Color.RED, bet.getCurrentTextColor());
        if (gain) assertTrue(App.text(input).contains("Ganho: " + Globals.floatToCurrencyString(prize.get() * 2)));
        stake(input, "100");
        assertEquals(Color.BLACK, bet.getCurrentTextColor());
        // The limit goes back to 0 before the next game reuses the same Region.
        maxPrize.accept(0f);
        back(game);
    }

    @Test
    public void prizesFollowTheStakeAndTheRegionsLimit() throws Exception {
        MainActivity a = menu();
        prizeArithmetic(a, R.id.funcLotinha, 16, () -> com.lanvitix.lotinha.classes.DataSource.Prizes,
                () -> com.lanvitix.lotinha.classes.DataSource.getPrizeByQuantity(16).Prize, m -> Globals.userInfo.Region.LotinhoMaxPrize = m, true);
        prizeArithmetic(a, R.id.funcQuina, 6, () -> com.lanvitix.quininha.classes.DataSource.Prizes,
                () -> com.lanvitix.quininha.classes.DataSource.getPrizeByQuantity(6).Prize, m -> Globals.userInfo.Region.QuinaMaxPrize = m, true);
        prizeArithmetic(a, R.id.funcSeninha, 7, () -> com.lanvitix.seninha.classes.DataSource.Prizes,
                () -> com.lanvitix.seninha.classes.DataSource.getPrizeByQuantity(7).Prize, m -> Globals.userInfo.Region.SenaMaxPrize = m, true);
        // Quina Brasil checks its limit against the prize for 5 hits and shows no "Ganho" text.
        prizeArithmetic(a, R.id.funcQuinaBr, 13, () -> com.lanvitix.quinabr.classes.DataSource.Prizes,
                () -> com.lanvitix.quinabr.classes.DataSource.getPrizeByHits(5).Prize, m -> Globals.userInfo.Region.QuinaBrMaxPrize = m, false);
    }

    @Test
    public void quinaBrasilTakesExactlyThirteenNumbers() throws Exception {
        AppCompatActivity game = open(menu(), R.id.funcQuinaBr, () -> com.lanvitix.quinabr.classes.DataSource.Prizes);
        // Twelve picks are one short. The two taps below add a thirteenth and then a fourteenth
        // number.
        View input = input(game, 12, null);
        View finish = input.findViewById(R.id.button5);
        ViewGroup row = (ViewGroup) ((ViewGroup) input.findViewById(R.id.bts_root)).getChildAt(1);
        assertFalse(finish.isEnabled());
        row.getChildAt(2).performClick();
        assertTrue(finish.isEnabled());
        row.getChildAt(3).performClick();
        assertFalse(finish.isEnabled());
    }

    @Test
    public void stakeUnderTheMinimumIsRefusedAndKenoPrizesFollowTheStake() throws Exception {
        AppCompatActivity game = open(menu(), R.id.funcKeno, () -> com.lanvitix.keno20.classes.DataSource.Prizes);
        View input = input(game, 3, null);
        Dialog value = dialog();
        // 50 cents is under the R$ 1,00 minimum, so the value dialog stays open and an error
        // dialog appears on top of it; both are then dismissed.
        stake(input, "50");
        assertTrue(value.isShowing());
        assertTrue(App.text(dialog().getWindow().getDecorView()).contains("Valor mínimo de " + Globals.floatToCurrencyString(1, false)));
        dialog().dismiss();
        value.dismiss();
        stake(input, "300");
        float prize = com.lanvitix.keno20.classes.DataSource.getPrizesByQuantity(3).get(3).Prize;
        // The prize for 3 hits is scaled by the R$ 3,00 stake. Non-breaking spaces from the
        // currency format are replaced so a plain string can match.
        assertTrue(App.text(input).replace('\u00a0', ' ').contains("3 : " + Globals.floatToCurrencyString(prize * 3)));
    }
}
