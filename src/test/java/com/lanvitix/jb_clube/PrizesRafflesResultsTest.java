/*
 * Checks the agent menu's prize-table, draw-schedule and results hubs: what each game's tab shows
 * and what is written to a temporary printer port file. tab() opens a hub and selects a game,
 * results() fills a results tab for today, and print() presses print and waits until the file
 * holds the expected text followed by the paper cut. Results are seeded into App.server with
 * setResult before a tab is opened.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.printer_agent.PrinterAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import clubserver.ClubServer;

/** The prize tables, draw schedules and results hubs: each game's tab filled, printed and closed. */
@RunWith(RobolectricTestRunner.class)
public class PrizesRafflesResultsTest {
    /**
     * Read once when the class loads, so the seeded draw ids, the expected schedule line and the
     * date picked in results() all refer to the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private MainActivity a;
    private File printer; // the terminal's printer port (hdx stand-in): what is printed lands here

    @Before
    public void startWithAPrinter() throws Exception {
        // A new empty temp file for each test, so text that print() finds can only come from this
        // test.
        printer = File.createTempFile("printer", ".bin");
        System.setProperty("hdx.printer.port", printer.getPath());
        a = App.menu("agente");
    }

    @After
    public void removePrinter() {
        System.clearProperty("hdx.printer.port");
        // PrinterAgent.PrinterAvailable is a static flag; resetting it here keeps the next test
        // from starting with it already true.
        PrinterAgent.PrinterAvailable = false;
    }

    @Test
    public void prizeTablesOfJbAndANumberGame() throws Exception {
        View jb = tab(R.id.funcPremiacao, R.string.jb);
        // The screen shows the prize formatted as currency, while print() below looks for the raw
        // value: R$4.000,00 on screen, 4000.0 on paper.
        assertTrue(App.text(jb).contains("M    R$4.000,00 Milhar"));
        print(jb, "4000.0 Milhar");

        View quinaBr = tab(R.id.funcPremiacao, R.string.quinabr); // a row for each hit count
        assertTrue(App.text(quinaBr), App.text(quinaBr).contains("3 acertos - R$") && App.text(quinaBr).contains("5 acertos - R$"));
        print(quinaBr, "5 acertos - R$");

        View quina = tab(R.id.funcPremiacao, R.string.quininha);
        assertTrue(App.text(quina).contains("PRÊMIOS BOLA5") && App.text(quina).contains("15 dezenas - R$"));
        print(quina, "15 dezenas - R$");
        closesToTheMenu(quina);
    }

    @Test
    public void drawScheduleOfANumberGame() throws Exception {
        View sena = tab(R.id.funcLoterias, R.string.seninha);
        // Expected last line: tomorrow's date as dd/MM/yyyy, then the 21:00 draw time and the
        // game's own 21:00 entry, so the schedule must reach at least one day ahead.
        String lastDraw = TODAY.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 21:00 - Bola6 21:00";
        assertTrue(App.text(sena), App.text(sena).contains(lastDraw));
        print(sena, lastDraw);
        closesToTheMenu(sena);
    }

    @Test
    public void resultsOfADateForJbAndANumberGamePrinted() throws Exception {
        // Games 1 and 2 both get a result for today's draw index 0, the draw that results() asks
        // for by picking today.
        App.server.setResult(1, ClubServer.drawId(TODAY, 0), "1234-5678-9012-3456-7890");
        App.server.setResult(2, ClubServer.drawId(TODAY, 0), "01-02-03-04-05-06");

        View jb = results(tab(R.id.funcResultados, R.string.jb));
        // The results text lists the draw header, then one row per prize, each with its position
        // and the matching four-digit block of the seeded string.
        assertTrue(App.text(jb), App.text(jb).contains("PTM 11:00\n1 1234 09 Cobra\n2 5678 20 Peru"));
        print(jb, "1234");

        View sena = results(tab(R.id.funcResultados, R.string.seninha));
        assertTrue(App.text(sena), App.text(sena).contains("Bola6 11:00\n01-02-03-04-05-06"));
        print(sena, "01-02-03-04-05-06");
    }

    @Test
    public void resultsThatFailToArriveShowTheErrorNotTheDateBefore() throws Exception {
        App.server.setResult(1, ClubServer.drawId(TODAY, 0), "1234-5678-9012-3456-7890");
        View jb = results(tab(R.id.funcResultados, R.string.jb));
        // Stopping the server after a successful fill makes the second results() request fail, so
        // the assertion checks that the earlier result rows are replaced rather than left on
        // screen.
        App.server.stop();
        results(jb);
        assertEquals(a.getString(R.string.houve_um_erro) + "\n", App.text(jb.findViewById(R.id.llViewRoot)));
        assertFalse(jb.findViewById(R.id.button2).isEnabled());
    }

    /** Every game's tab of the three hubs fills from the server and prints what it shows. */
    @Test
    public void everyTabOfEveryHubFillsAndPrints() throws Exception {
        // Games 1 and 9 take five four-digit blocks; the other numbered games below share one
        // 22-ball string.
        for (int p : new int[]{1, 9}) App.server.setResult(p, ClubServer.drawId(TODAY, 0), "1234-5678-9012-3456-7890");
        for (int p : new int[]{2, 3, 4, 6, 8}) App.server.setResult(p, ClubServer.drawId(TODAY, 0), "01-02-03-04-05-06-07-08-09-10-11-12-13-14-15-16-17-18-19-20-03-07"); // keno: and its x2, x3 balls
        App.server.setResult(7, ClubServer.drawId(TODAY, 0) / 10, "07-42-99");
        for (int hub : new int[]{R.id.funcPremiacao, R.id.funcLoterias, R.id.funcResultados}) {
            a.onFunction(hub);
            App.idle();
            Spinner games = screen().getView().findViewById(R.id.spTypes);
            for (int i = 0; i < games.getCount(); i++) {
                String game = (String) games.getItemAtPosition(i);
                View v = tab(hub, game);
                if (hub == R.id.funcResultados) results(v);
                String shown = App.text(v);
                // Expected marker per tab: prize and schedule tabs only need their dashed
                // separator; on results, rifa must show 07-42-99, jb and futebolfacil the block
                // 1234, and every other game its first balls 01-02.
                String filled = hub != R.id.funcResultados ? "----------------" : game.equals(a.getString(R.string.rifa)) ? "07-42-99"
                        : game.equals(a.getString(R.string.jb)) || game.equals(a.getString(R.string.futebolfacil)) ? "1234" : "01-02";
                assertTrue(game + ": " + shown, shown.contains(filled));
                // An empty expected string matches any output, so this only waits for the paper
                // cut.
                print(v, "");
                // Emptying the port file is needed because print() checks that the file ends with
                // the cut; without it the previous tab's cut would satisfy the wait at once.
                Files.write(printer.toPath(), new byte[0]);
            }
            a.onBackPressed();
            App.idleUntil(() -> screen() instanceof FragmentDynamicMenu);
        }
    }

    private Fragment screen() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private View tab(int hub, int game) {
        return tab(hub, a.getString(game));
    }

    /** Opens the hub from the menu (unless it is open) and chooses the game's tab; returns the game's screen once filled. */
    private View tab(int hub, String game) {
        if (screen() instanceof FragmentDynamicMenu) {
            a.onFunction(hub);
            App.idle();
        }
        Fragment h = screen();
        Spinner games = h.getView().findViewById(R.id.spTypes);
        // If several items match, the last one is selected; with no match the selection is left as
        // it was.
        for (int i = 0; i < games.getCount(); i++) if (games.getItemAtPosition(i).equals(game)) games.setSelection(i);
        App.idle();
        Fragment[] shown = new Fragment[1];
        // Waits for the child fragment, then its view, then the end of the loading text, so the
        // returned view is already filled.
        App.idleUntil(() -> (shown[0] = h.getChildFragmentManager().findFragmentById(R.id.container)) != null
                && shown[0].getView() != null && !App.text(shown[0].getView()).contains(a.getString(R.string.aguarde_)));
        return shown[0].getView();
    }

    /** A results screen: picks today in its date dialog and opens every group of draws. */
    private View results(View v) {
        v.findViewById(R.id.button14).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(TODAY.getYear(), TODAY.getMonthValue() - 1, TODAY.getDayOfMonth());
        picker.findViewById(R.id.button16).performClick();
        App.idleUntil(() -> v.findViewById(R.id.button14).isEnabled() && !App.text(v).contains(a.getString(R.string.aguarde_)));
        ViewGroup root = v.findViewById(R.id.llViewRoot);
        // Only direct Button children of the root are clicked; other views there are left alone.
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof Button) root.getChildAt(i).performClick();
        return v;
    }

    /** Clicks the screen's print button (results: the first group's first draw in the draw dialog) and waits for the paper to be cut. */
    private void print(View v, String expected) {
        // Kept so that a dialog opened by the click below can be told apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.button2).performClick();
        App.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != before && d.findViewById(R.id.lv) != null) {
            ListView draws = d.findViewById(R.id.lv);
            draws.performItemClick(draws.getAdapter().getView(0, null, draws), 0, 0);
            App.idle();
            // The idle between the two clicks at position 0 lets the list change its items before
            // the second click.
            draws.performItemClick(draws.getAdapter().getView(0, null, draws), 0, 0);
            d.findViewById(R.id.button26).performClick();
        }
        App.idleUntil(() -> printed().contains(expected) && printed().endsWith("\u001dV0")); // the paper cut
    }

    private String printed() {
        try {
            return new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Wrapped unchecked so that printed() can be called inside the idleUntil lambda.
            throw new RuntimeException(e);
        }
    }

    private void closesToTheMenu(View v) {
        v.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> screen() instanceof FragmentDynamicMenu);
    }
}
