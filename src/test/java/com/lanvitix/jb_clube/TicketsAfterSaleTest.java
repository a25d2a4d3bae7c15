/*
 * Follows a sold ticket after the sale: reading it by number and code or by QR code, seeing its
 * status per draw, paying it from the status screen, from the winners list with a collector
 * log-in, or by the rifa route, and finding it in the history. setUp logs the agent in, stores the
 * inner printer in preferences with printed output going to a temporary file, and places one
 * milhar ticket whose draw result makes it a winner. Helpers chain the screens: type() opens the
 * reader and submits, status() waits for the status screen, confirm() accepts the latest alert,
 * and printed() reads the paper file back.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.Scanner;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

import clubserver.ClubServer;
import clubserver.Place;

@RunWith(RobolectricTestRunner.class)
public class TicketsAfterSaleTest {
    private MainActivity a;
    /**
     * The server's record of the setUp ticket; tests read its id, code and status straight from
     * it.
     */
    private ClubServer.Ticket ticket;
    private File paper;

    /** The agent at the menu with a Sunmi printer set up, and a JB ticket of his (milhar 1234 on the 1st prize) that won. */
    @Before
    public void setUp() throws Exception {
        paper = File.createTempFile("paper", ".txt");
        // Set before App.start, so printed output is written to this file, which printed() reads
        // back.
        System.setProperty("sunmi.printer.file", paper.getPath());
        a = App.start();
        App.login(a, "agente", "1234");
        // Waits for the bet types to be loaded as well as for the menu, so later screens don't
        // start before that data exists.
        App.idleUntil(() -> screen() instanceof FragmentDynamicMenu && DataSource.BetTypes != null && !DataSource.BetTypes.isEmpty());
        // commit() writes synchronously, so the printer choice is stored before any test prints.
        a.getSharedPreferences("printer", Context.MODE_PRIVATE).edit().putString("type", "innerprinter").putString("connectionString", "inner").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Draw index 0 of tomorrow; its result is set below, so the ticket counts as drawn.
        int draw = ClubServer.drawId(LocalDate.now().plusDays(1), 0);
        // One milhar part, 1234 for 2 on prize 1; the result's first block is also 1234, which is
        // what makes it win.
        ticket = Place.ticket(App.server, "agente", 1, "{'raffle_id':'" + draw + "-','parts':[{'bet_type':'M','bets':'1234',"
                + "'amount':2,'amount2':0,'amount3':0,'is_per_bet':0,'prizes':'1'}]}");
        App.server.setResult(1, draw, "1234-5678-9012-3456-7890");
    }

    private Fragment screen() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private String printed() {
        try {
            return new String(Files.readAllBytes(paper.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the reader from the menu (it clears its fields just after it opens). */
    private View reader() {
        a.onFunction(R.id.funcTicketStatus);
        App.idleUntil(() -> screen() instanceof FragmentReadTicket);
        // Advancing the main looper by 5 ms runs that clearing before type() fills the fields,
        // which would otherwise be wiped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        return screen().getView();
    }

    private void type(String number, String code) {
        View v = reader();
        ((EditText) v.findViewById(R.id.editText1)).setText(number);
        ((EditText) v.findViewById(R.id.editText2)).setText(code);
        v.findViewById(R.id.button1).performClick();
    }

    private View status() {
        App.idleUntil(() -> screen() instanceof FragmentTicketStatus);
        return screen().getView();
    }

    /**
     * Accepts the most recent alert, the confirmation that each pay button raises in these tests.
     */
    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void shows(String message) {
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    @Test
    public void winningTicketReadByNumberAndCodeIsPaidOnceWithAReceipt() {
        type(String.valueOf(ticket.id), ticket.code);
        View s = status();
        assertTrue(App.text(s), App.text(s).contains("GANHO"));
        s.findViewById(R.id.button10).performClick();
        confirm();
        // Status 2 on the server's ticket is what these tests treat as paid; both it and the
        // screen text must change.
        App.idleUntil(() -> ticket.status == 2 && App.text(s).contains("PAGO"));
        App.idleUntil(() -> printed().contains("Id:      " + ticket.id));
        // Milhar pays R$4.000,00 per unit on the prize table, and the ticket bet 2, so the receipt
        // value is 2 × 4000 = 8000.
        assertTrue(printed(), printed().contains("Valor:   " + Globals.floatToCurrencyString(8000)));
        assertFalse(s.findViewById(R.id.button10).isEnabled());
        a.onBackPressed();
        // Reading the same ticket again checks that the paid state comes back from the server, not
        // just from the previous screen.
        type(String.valueOf(ticket.id), ticket.code);
        View again = status();
        assertTrue(App.text(again).contains("PAGO"));
        assertFalse(again.findViewById(R.id.button10).isEnabled());
    }

    @Test
    public void ticketOverTwoDrawsShowsEachDrawWithItsLostPartsAndPaysTheSecond() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Draw indexes 1 and 2 of tomorrow; the ticket's raffle_id lists both, each followed by a
        // dash.
        int first = ClubServer.drawId(tomorrow, 1), second = ClubServer.drawId(tomorrow, 2);
        ClubServer.Ticket t = Place.ticket(App.server, "agente", 1, "{'raffle_id':'" + first + "-" + second + "-','parts':["
                + "{'bet_type':'C','bets':'567|089','amount':2,'amount2':0,'amount3':0,'is_per_bet':0,'prizes':'1e2e3e4e5'},"
                + "{'bet_type':'G','bets':'18','amount':1,'amount2':0,'amount3':0,'is_per_bet':0,'prizes':'1'}]}");
        App.server.setResult(1, first, "1234-5678-9012-3456-7890");
        // Only the second result begins with 0567; the test expects the first draw to show lost
        // and the second to show a win.
        App.server.setResult(1, second, "0567-5678-9012-3456-7890");
        type(String.valueOf(t.id), t.code);
        View s = status();
        App.idle(); // the lost rows are drawn
        assertTrue(App.text(s), App.text(s).contains("PERDIDO") && App.text(s).contains("Prêmio: 0,00"));
        LinearLayout draws = s.findViewById(R.id.hScrollViewContent);
        // One entry per draw in the horizontal strip; clicking the second switches the status to
        // that draw.
        assertEquals(2, draws.getChildCount());
        draws.getChildAt(1).performClick();
        App.idle();
        assertTrue(App.text(s), App.text(s).contains("GANHO"));
        s.findViewById(R.id.button10).performClick();
        confirm();
        App.idleUntil(() -> App.text(s).contains("PAGO"));
    }

    @Test
    public void ticketIsReadFromItsQrCode() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 with the shadow so the scanner can open a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        View v = reader();
        v.findViewById(R.id.imageButton1).performClick();
        SurfaceView preview = (SurfaceView) ((ViewGroup) v.findViewById(R.id.frameLayout1)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The first holder callback is taken as the Scanner; the cast fails if it is not one.
        Scanner scanner = (Scanner) holder.getCallbacks().iterator().next();
        scanner.surfaceCreated(holder); // the platform's part: the preview surface is ready
        // Scanner keeps its camera in a private field, read by reflection to get the preview size
        // and fire frames.
        Field field = Scanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the ticket's QR code as PrinterAgent prints it, in an NV21 preview frame
        String qr = NetServices.SERVER_BASE + "|" + a.getPackageName() + "|" + Globals.VERSION_CODE + "|agente|" + ticket.code + "|" + ticket.id;
        // The QR side is the smaller preview dimension, so the code fits inside the frame.
        Bitmap bitmap = new QRCodeData(qr).encodeAsBitmap(Math.min(size.width, size.height), Math.min(size.width, size.height));
        // NV21 is a full luma plane followed by a half-size chroma plane: for a 640x480 preview,
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is filled white; the QR is then copied over its top-left corner.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) frame[y * size.width + x] = (byte) Color.red(bitmap.getPixel(x, y));
        // Delivers the frame as if the camera had captured it; the scanner is then expected to
        // decode the QR and open the status screen.
        shadowOf(camera).invokePreviewCallback(frame);
        View s = status();
        assertTrue(App.text(s), App.text(s).contains("JB #" + ticket.id) && App.text(s).contains("GANHO"));
    }

    @Test
    public void historyListsTheTicketUnderWinnersThenUnderPaid() {
        assertTrue(history("Ganhadores").contains("Bilhete " + ticket.id));
        a.onBackPressed();
        App.idleUntil(() -> screen() instanceof FragmentDynamicMenu);
        type(String.valueOf(ticket.id), ticket.code);
        View s = status();
        s.findViewById(R.id.button10).performClick();
        confirm();
        App.idleUntil(() -> App.text(s).contains("PAGO"));
        a.onBackPressed();
        App.idleUntil(() -> screen() instanceof FragmentDynamicMenu);
        String paid = history("Pagos");
        assertTrue(paid, paid.contains("Bilhete " + ticket.id) && paid.contains("PAGO"));
        // After payment the ticket must leave the winners filter, not appear under both.
        assertFalse(history("Ganhadores").contains("Bilhete " + ticket.id));
    }

    /** The history's JB tab filtered by a status; a tap on the first ticket opens its preview. */
    private String history(String choice) {
        // The history screen is opened and set to the JB tab only once; later calls just change
        // the status filter.
        if (!(screen() instanceof FragmentOnlineTicketsAll2)) {
            // Options item 3 is the one that opens FragmentOnlineTicketsAll2, as the wait below
            // confirms.
            a.onOptionsItemSelected(new RoboMenuItem(3));
            App.idleUntil(() -> screen() instanceof FragmentOnlineTicketsAll2);
            select(screen().getView().findViewById(R.id.spTypes), a.getString(R.string.jb));
        }
        Fragment all = screen();
        App.idleUntil(() -> all.getChildFragmentManager().findFragmentById(R.id.container) instanceof FragmentOnlineTickets);
        Fragment tab = all.getChildFragmentManager().findFragmentById(R.id.container);
        select(tab.getView().findViewById(R.id.spinner), choice);
        ListView list = tab.getView().findViewById(R.id.listView);
        // Done when the first row is a real item rather than a ProgressBar, or when the empty-list
        // view shows.
        App.idleUntil(() -> list.getChildCount() > 0 && !(list.getChildAt(0) instanceof android.widget.ProgressBar)
                || tab.getView().findViewById(R.id.tvNoItems).getVisibility() == View.VISIBLE);
        // The text is taken before the click, so it reflects the list and not the preview.
        String text = App.text(list);
        if (list.getChildCount() > 0) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            // The preview is a child fragment tagged fragment_post_registration.
            App.idleUntil(() -> tab.getChildFragmentManager().findFragmentByTag("fragment_post_registration") != null);
        }
        return text;
    }

    private static void select(Spinner spinner, String item) {
        // With no match the selection is unchanged; with several, the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        App.idle();
    }

    @Test
    public void winnerIsPaidThroughTheCollectorsLogIn() {
        a.onFunction(R.id.funcPremiadas);
        App.idleUntil(() -> screen() instanceof FragmentWinnersAll2);
        select(screen().getView().findViewById(R.id.spTypes), a.getString(R.string.jb));
        Fragment all = screen();
        App.idleUntil(() -> all.getChildFragmentManager().findFragmentById(R.id.container) instanceof FragmentWinnersJB);
        ListView list = all.getChildFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listView);
        App.idleUntil(() -> App.text(list).contains("Bilhete " + ticket.id));
        list.getChildAt(0).findViewById(R.id.button17).performClick();
        confirm();
        App.idle();
        // Paying here needs a second log-in: the collector's password dialog appears after the
        // confirmation.
        PickerLoginDialog login = (PickerLoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.editText2)).setText("1234");
        login.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ticket.status == 2);
        // The receipt names the collector who logged in.
        App.idleUntil(() -> printed().contains("Recolha: coletor"));
        assertTrue(printed().contains("Id:      " + ticket.id));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessageCanBeTypedAgainAndTheReaderCancels() {
        // Any code but the ticket's: 100000, or 100001 when the ticket's code happens to be
        // 100000.
        type(String.valueOf(ticket.id), "100000".equals(ticket.code) ? "100001" : "100000");
        shows("Bilhete não encontrado");
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) screen().getView().findViewById(R.id.editText2)).setText(ticket.code);
        // After the refusal the fields stay editable and submit stays enabled, so the code can be
        // typed again.
        assertTrue(screen().getView().findViewById(R.id.button1).isEnabled());
        screen().getView().findViewById(R.id.button6).performClick(); // cancelled: back to the menu
        App.idleUntil(() -> screen() instanceof FragmentDynamicMenu);
    }

    @Test
    public void ticketNotYetDrawnCannotBePaid() {
        // Draw index 1 of tomorrow, for which no result is set, so the ticket stays pending.
        int draw = ClubServer.drawId(LocalDate.now().plusDays(1), 1);
        ClubServer.Ticket t = Place.ticket(App.server, "agente", 1, "{'raffle_id':'" + draw + "-','parts':[{'bet_type':'G','bets':'05',"
                + "'amount':1,'amount2':0,'amount3':0,'is_per_bet':0,'prizes':'1e2e3e4e5'}]}");
        type(String.valueOf(t.id), t.code);
        View s = status();
        assertTrue(App.text(s).contains("PENDENTE"));
        assertFalse(s.findViewById(R.id.button10).isEnabled());
    }

    @Test
    public void winningRifaTicketIsPaidOnItsOwnRoute() {
        // Rifa draws use the day's draw id divided by ten.
        int rifa = ClubServer.drawId(LocalDate.now().plusDays(1), 0) / 10;
        ClubServer.Ticket t = Place.ticket(App.server, "agente", 7, "{'raffle_id':'" + rifa + "','bet_string':'07'}");
        App.server.setResult(7, rifa, "07-08-09");
        type(String.valueOf(t.id), t.code);
        // Rifa tickets open FragmentTicketStatusRifa instead of the usual status screen.
        App.idleUntil(() -> screen() instanceof FragmentTicketStatusRifa);
        screen().getView().findViewById(R.id.button10).performClick();
        confirm();
        App.idleUntil(() -> t.status == 2);
    }
}
