package com.lanvitix.jb_clube.printer_agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.iposprinter.iposprinterservice.IPosPrinterService;
import com.lanvitix.jb_clube.App;
import com.lanvitix.jb_clube.FragmentBetslip;
import com.lanvitix.jb_clube.FragmentDynamicMenu;
import com.lanvitix.jb_clube.FragmentTicketStatus;
import com.lanvitix.jb_clube.MainActivity;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.BetString;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.PlacementInfo;
import com.lanvitix.jb_clube.classes.DataSource;
import com.lanvitix.jb_clube.classes.TicketPartInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Supplier;

import clubserver.ClubServer;

/** Printing from the app into the printers' stand-ins: Bluetooth through Robolectric's shadows, the others through stubs/device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrintingTest.ShadowPrinterDevice.class)
public class PrintingTest {
    /** Robolectric shadows only the secure RFCOMM socket; the insecure one that the drivers ask for is that same socket. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinterDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Written by the sink thread and read by the test thread, so both sides synchronize on this
     * stream.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterAgent.PrinterAvailable = false; // as in a fresh process
    }

    @After
    public void noDevices() {
        System.clearProperty("hdx.printer.port");
        // PrinterAvailable is static, so a value set by one test would otherwise carry into the
        // next test in the same JVM.
        PrinterAgent.PrinterAvailable = false;
    }

    /** The Bluetooth printer of that name; what its socket is sent collects in received. */
    private BluetoothDevice printer(String name) throws IOException {
        // The name set here is what discovery lists and what savePrinter's type has to match.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(d).setName(name);
        // The sink is taken before the app connects. Bytes go into received one at a time under
        // the lock until the stream ends or throws, so received() always sees a consistent
        // snapshot.
        InputStream sink = shadowOf(d.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        new Thread(() -> {
            try {
                for (int c; (c = sink.read()) >= 0; ) synchronized (received) { received.write(c); }
            } catch (IOException ignored) { // the driver's thread has ended
            }
        }).start();
        return d;
    }

    private String received() {
        synchronized (received) { return received.toString(); }
    }

    private static String read(File f) {
        try {
            // A missing file reads as an empty string, so polling can start before the printer has
            // written anything.
            return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A left-aligned line as GPOS800 draws it for the gedi printer: its rows, '#' for ink, each cut after its last ink. */
    private static String ink(String text) {
        // The expected result is compared with the printed file pattern by pattern, so the size of
        // 20, the monospace face and the 384-pixel width must match what is printed. The text is
        // drawn at y = -ascent, which puts its top on row 0. A pixel counts as ink when its alpha
        // is 128 or more, and trailing spaces are cut from each row.
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Bitmap line = Bitmap.createBitmap(384, fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
        new Canvas(line).drawText(text, 0, -fm.ascent, paint);
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < line.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < line.getWidth(); x++) row.append(line.getPixel(x, y) >>> 24 >= 128 ? '#' : ' ');
            sb.append(row.toString().replaceAll(" +$", "")).append('\n');
        }
        return sb.toString();
    }

    /**
     * commit() writes synchronously, so the saved printer is already on disk when the app starts
     * and reads it.
     */
    private static void savePrinter(String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("printer", Context.MODE_PRIVATE).edit()
                .putString("type", type).putString("connectionString", "bth://" + ADDRESS).commit();
    }

    private static MainActivity startAsAgent() throws Exception {
        MainActivity a = App.start();
        App.login(a, "agente", "1234");
        return a;
    }

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** A Grupo bet on 01 for one draw, placed from the bet slip; returns the dialog that shows the placed ticket. */
    private static View placeTicket(MainActivity a) {
        // Waits for the menu screen and for both draw and bet-type lists, because the next steps
        // look up prefix G.
        App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu && DataSource.Raffles != null && DataSource.BetTypes != null);
        a.onFunction(R.id.funcJogo);
        App.idle();
        a.onBetTypeSelected(null, DataSource.getBetInfoByPrefix("G"));
        App.idle();
        TicketPartInfo part = new TicketPartInfo(); // as the bet input hands it on
        part.BetType = DataSource.getBetInfoByPrefix("G");
        BetString bet = new BetString();
        bet.setRules(part.BetType.Rules);
        bet.setString("01");
        bet.close();
        part.Bets = new ArrayList<>();
        part.Bets.add(bet);
        part.Value = 2;
        part.Prizes = "1e2e3e4e5";
        PlacementInfo placement = new PlacementInfo(); // as the draws' choice sets it
        // The divisor of 5 matches the five prizes in "1e2e3e4e5", and Extended carries that same
        // prize string.
        placement.Id = 2;
        placement.Divisor = 5;
        placement.Extended = part.Prizes;
        Betslip.getCurrent().Placement = placement;
        a.onPartPlaced(null, part);
        FragmentBetslip slip = (FragmentBetslip) screen(a);
        // button10 opens the "fragment_raffles" dialog, whose list is filled level by level as
        // items are chosen.
        slip.getView().findViewById(R.id.button10).performClick();
        App.idle();
        View raffles = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_raffles")).getView();
        ListView lv = raffles.findViewById(R.id.lv);
        // Three levels, each waited for until its adapter has rows, and each answered with the
        // first row.
        for (int level = 0; level < 3; level++) {
            App.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        }
        raffles.findViewById(R.id.button26).performClick();
        App.idle();
        // The positive button of the confirmation alert sends the ticket. The post-registration
        // child fragment then appears under the slip once the server replies.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        Supplier<Fragment> placed = () -> slip.getChildFragmentManager().findFragmentByTag("fragment_post_registration");
        App.idleUntil(() -> placed.get() != null && placed.get().getView() != null);
        return placed.get().getView();
    }

    private static ClubServer.Ticket lastTicket() {
        // Returns the newest ticket the test server recorded; it throws if none has been placed
        // yet.
        return App.server.tickets.get(App.server.tickets.size() - 1);
    }

    @Test
    public void printerSetUpFromTheMenuSavesTheChosenPrinterAndPrintsTheTestPage() throws Exception {
        BluetoothDevice d = printer("TH-58");
        MainActivity a = startAsAgent();
        // Menu item 4 starts ScanActivity for a result, and the test builds that activity itself
        // from the captured intent.
        a.onOptionsItemSelected(new RoboMenuItem(4));
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Robolectric does not report discovery by itself, so the test sends the started, found
        // and finished broadcasts the radio would send.
        s.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED)); // what the radio reports
        s.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        s.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        App.idle();
        ListView list = s.findViewById(R.id.devices);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TH-58\n" + ADDRESS + "\n", App.text(row));

        // Tapping the row prints the test page over the socket. The expected saved type is the
        // device name in lower case.
        list.performItemClick(row, 0, 0);
        App.idleUntil(() -> received().contains("TESTE DE IMPRESSORA\n"));
        assertArrayEquals(new String[]{"th-58", "bth://" + ADDRESS}, PrinterAgent.getInstalledPrinter(s));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(s.isFinishing());
        // Hands ScanActivity's result code back to MainActivity, which is what sets
        // PrinterAvailable.
        shadowOf(a).receiveResult(scan, shadowOf(s).getResultCode(), null);
        assertTrue(PrinterAgent.PrinterAvailable);
    }

    @Test
    public void printerSetUpAsksForBluetoothScanWhenOnlyLocationIsGranted() {
        // Location is still granted from the setup method, yet no scan starts. The activity asks
        // for scan, connect and location in that order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(s).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void printerSetUpClosedWhileBluetoothTurnsOnStartsNoScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The activity is torn down while the adapter is off. Six seconds of main-looper time then
        // pass, so any delayed scan would already have run.
        Robolectric.buildActivity(ScanActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void ticketPrintsOnTheSavedBluetoothPrinter() throws Exception {
        // The device must exist and be saved before the app starts, so the app finds the saved
        // printer at launch.
        printer("TH-58");
        savePrinter("TH-58");
        MainActivity a = startAsAgent();
        placeTicket(a).findViewById(R.id.buttonPrint).performClick();
        String code = lastTicket().code;
        // Waits for the code first, because the bytes arrive on another thread; only then is the
        // id line checked.
        App.idleUntil(() -> received().contains(code));
        assertTrue(received(), received().contains("Bilhete Id: " + lastTicket().id + "\n"));
    }

    @Test
    public void ticketPrintsOnTheSunmiInnerPrinter() throws Exception {
        File paper = tmp.newFile();
        System.setProperty("sunmi.printer.file", paper.getPath());
        // The device named InnerPrinter is still created and saved, but the ticket is expected in
        // the file named by sunmi.printer.file, not on the socket.
        printer("InnerPrinter");
        savePrinter("InnerPrinter");
        MainActivity a = startAsAgent();
        placeTicket(a).findViewById(R.id.buttonPrint).performClick();
        App.idleUntil(() -> read(paper).contains(lastTicket().code));
        assertTrue(read(paper).contains("Bilhete Id: " + lastTicket().id + "\n"));
    }

    @Test
    public void ticketPrintsOnTheSerialTerminalWithBluetoothOff() throws Exception {
        File port = tmp.newFile();
        // No printer is saved and Bluetooth is off; the ticket is expected to reach the file named
        // as the serial port.
        System.setProperty("hdx.printer.port", port.getPath());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity a = startAsAgent();
        placeTicket(a).findViewById(R.id.buttonPrint).performClick();
        App.idleUntil(() -> read(port).contains(lastTicket().code));
        assertTrue(read(port).contains("Bilhete Id: " + lastTicket().id + "\n"));
    }

    @Test
    public void ticketPrintsOnTheIPosTerminalOnceItsServiceConnects() throws Exception {
        File paper = tmp.newFile();
        System.setProperty("iposprinter.printer.file", paper.getPath());
        String service = "com.iposprinter.iposprinterservice";
        // Registers the stub service for the binding intent. The Print button is expected to be
        // visible once that service connects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(service + ".IPosPrintService").setPackage(service), new ComponentName(service, service + ".IPosPrintService"),
                new IPosPrinterService.Stub());
        MainActivity a = startAsAgent();
        View print = placeTicket(a).findViewById(R.id.buttonPrint);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        App.idleUntil(() -> read(paper).contains("Bilhete Id: " + lastTicket().id));
    }

    @Test
    public void ticketPrintsOnTheGpos800() throws Exception {
        File paper = tmp.newFile();
        // This file only has to exist for the printer's service to start with the app.
        System.setProperty("gedi.printer.file", tmp.newFile().getPath()); // where the printer's service starts
        ShadowBuild.setDevice("SmartG800");
        MainActivity a = startAsAgent();
        // A folder in place of the file makes the test page fail.
        System.setProperty("gedi.printer.file", tmp.newFolder().getPath()); // the printer fails the test page
        PrinterAgent.printTest(a);
        App.idle();
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog(); // the failure is told, the wait closed
        assertEquals(a.getString(R.string.houve_um_erro), shadowOf(told).getMessage().toString());
        // After the failure, no progress dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.setProperty("gedi.printer.file", paper.getPath());
        placeTicket(a).findViewById(R.id.buttonPrint).performClick();
        App.idleUntil(() -> read(paper).contains(ink("Bilhete Id: " + lastTicket().id)));
        // Splitting with -1 keeps empty pieces, so the piece count minus one is the number of
        // "init" lines. Exactly one means the failed test page left nothing behind.
        assertEquals(1, read(paper).split("init\n", -1).length - 1); // the failed page isn't printed with it
    }

    @Test
    public void withNoPrinterTheAppSaysSo() throws Exception {
        MainActivity a = startAsAgent();
        View placed = placeTicket(a);
        // With no printer found, the Print button on the placed ticket is expected to be
        // invisible.
        assertEquals(View.INVISIBLE, placed.findViewById(R.id.buttonPrint).getVisibility());
        a.onFunction(R.id.funcTicketStatus);
        App.idleUntil(() -> screen(a) != null && screen(a).getView() != null && screen(a).getView().findViewById(R.id.editText1) != null);
        ((android.widget.EditText) screen(a).getView().findViewById(R.id.editText1)).setText(String.valueOf(lastTicket().id));
        ((android.widget.EditText) screen(a).getView().findViewById(R.id.editText2)).setText(lastTicket().code);
        // button1 looks up the ticket by the id and code typed above. button30 on the status
        // screen tries to print it and gets the no-printer alert.
        screen(a).getView().findViewById(R.id.button1).performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentTicketStatus && screen(a).getView() != null);
        screen(a).getView().findViewById(R.id.button30).performClick();
        App.idle();
        assertEquals(a.getString(R.string.nenhuma_impressora_instalada), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
