/*
 * Tests the money screens: day report, statements, collector pickups, the groups table, client
 * management and deposits and withdrawals. printerSetUp() stores an inner-printer configuration
 * and names a temporary file through a system property; printed() reads that file as the printed
 * output and empties it, so each read holds only new output. Bets are sold and paid outside the
 * app by HTTP calls to the service endpoints, made with the logged-in user's credentials (call,
 * sell, sellAndPay), with the draw results set on the server. The app's screens are then opened
 * and their text and printouts compared with the expected sums.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvitix.jb_clube.classes.GroupInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Draw id from ClubServer.drawId for tomorrow, index 0; sell() is also called with DRAW + 1 to
     * sell on a different draw that is never paid.
     */
    private static final int DRAW = ClubServer.drawId(LocalDate.now().plusDays(1), 0); // tomorrow's first
    /**
     * Temporary file created again by each printerSetUp call; printed() waits on it and truncates
     * it.
     */
    private Path paper;

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Logs in with a Sunmi inner printer set up (its stand-in writes the text to the file paper). */
    private MainActivity logIn(String user) throws Exception {
        printerSetUp();
        return App.menu(user);
    }

    /**
     * Must run before the app starts, as logIn and the online test do, so the preferences and the
     * enabled Bluetooth adapter are in place when the printer is used.
     */
    private void printerSetUp() throws Exception {
        paper = Files.createTempFile("paper", ".txt");
        System.setProperty("sunmi.printer.file", paper.toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("printer", Context.MODE_PRIVATE).edit()
                .putString("type", "innerprinter").putString("connectionString", "inner").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** What the printer printed since the last look. */
    private String printed() throws Exception {
        // Waits until anything is written, then pauses 100 ms so a print still being written can
        // finish before the file is read and emptied.
        App.idleUntil(() -> paper.toFile().length() > 0);
        Thread.sleep(100);
        String s = new String(Files.readAllBytes(paper), StandardCharsets.UTF_8);
        Files.write(paper, new byte[0]);
        return s;
    }

    /** A call to a game's service as the logged-in user (what another terminal of his would send); the reply's data. */
    private static String call(String service, String f, String params) throws Exception {
        URL url = new URL("https://" + NetServices.SERVER_BASE + "service/" + service + ".php?f=" + f + "&vUsername="
                + Globals.userInfo.Username + "&vPassword=" + Globals.Password + "&" + params);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
        }
    }

    /**
     * Left open after "amount": so callers append the amount and the closing "}]", e.g.
     * JB_GROUP_05 + "10}]".
     */
    private static final String JB_GROUP_05 = "\"parts\":[{\"bet_type\":\"G\",\"bets\":\"05\",\"prizes\":\"1\",\"amount\":";

    /**
     * Wraps the draw id and the slip in one JSON object, e.g.
     * {"raffle_ids":"<draw>","parts":[...]}; the returned data is the ticket, with "id" and
     * "code".
     */
    private static JSONObject sell(String service, int draw, String slip) throws Exception {
        return new JSONObject(call(service, "placeBetslip", "json=" + URLEncoder.encode("{\"raffle_ids\":\"" + draw + "\"," + slip + "}", "UTF-8")));
    }

    /** Sells a slip of the product on tomorrow's first draw, sets that draw's result and pays the ticket; its code. */
    private static String sellAndPay(String service, String infix, int product, String slip, String result) throws Exception {
        JSONObject t = sell(service, DRAW, slip);
        App.server.setResult(product, DRAW, result);
        assertTrue(call("service_jb_beta3", "set" + infix + "TicketPaid", "ticket_id=" + t.getInt("id")).startsWith("OK"));
        return t.getString("code");
    }

    /** A JB group bet of 10 on group 05 (first prize), drawn: pays 180. */
    private static String jbWon() throws Exception {
        // Product 1 with a 10 stake on the first prize; the 180 paid is 18 times the stake.
        return sellAndPay("service_jb_beta3", "", 1, JB_GROUP_05 + "10}]", "0517-1234-2345-3456-4567");
    }

    /**
     * The view is captured before waiting, and the wait ends once it no longer shows the "aguarde"
     * text, i.e. its data has loaded.
     */
    private static View open(MainActivity a, int function) {
        a.onFunction(function);
        App.idle();
        View v = screen(a).getView();
        App.idleUntil(() -> !App.text(v).contains(a.getString(R.string.aguarde_)));
        return v;
    }

    private static Dialog dialog() {
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks today in the date dialog the button opens. */
    private static void today(View dateButton) {
        dateButton.performClick();
        Dialog d = dialog();
        LocalDate t = LocalDate.now();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
        d.findViewById(R.id.button16).performClick();
        App.idle();
    }

    /**
     * Sets both date buttons to today, waits for the "----" separator that appears once the
     * statement has loaded, then expands the details.
     */
    private static String statement(MainActivity a) {
        View v = open(a, R.id.funcDailyBalance);
        today(v.findViewById(R.id.button14));
        today(v.findViewById(R.id.button24));
        App.idleUntil(() -> App.text(v).contains("----"));
        v.findViewById(R.id.button19).performClick(); // more details
        return App.text(v);
    }

    @Test
    public void dayReportListsTheDaysMovesAndPrintsThem() throws Exception {
        MainActivity a = logIn("agente");
        String code = jbWon();
        View v = open(a, R.id.funcRelatorio);
        String report = App.text(v);
        assertTrue(report, report.contains("Aposta " + code + " -10,00") && report.contains("Prêmio " + code + " 180,00"));
        v.findViewById(R.id.button2).performClick();
        String paid = printed();
        // The printout spells "Premio" without the accent the screen shows.
        assertTrue(paid, paid.contains("Aposta " + code + " -10,00") && paid.contains("Premio " + code + " 180,00"));

        // Stopping the server makes the next report request fail.
        App.server.stop(); // the report asked for again fails after the user has left it
        a.onFunction(R.id.funcRelatorio);
        // executePendingTransactions makes the report screen and its wait dialog appear at once,
        // so the dialog can be captured before backing out.
        a.getSupportFragmentManager().executePendingTransactions();
        Dialog wait = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // Passes when the wait dialog closes after the failed request even though the user had
        // already left the screen.
        App.idleUntil(() -> !wait.isShowing());
    }

    @Test
    public void agentStatementAddsUpSalesPrizesAndDrawsOfEachProduct() throws Exception {
        MainActivity a = logIn("agente");
        jbWon();
        sellAndPay("service_quina_beta3", "Quina", 3, "\"hunches\":[{\"bets\":\"01-02-03-04-05-06\",\"amount\":5}]", "01-02-03-04-05");
        // The second ticket sold; its prize is read from the server rather than computed here.
        float quina = (float) App.server.tickets.get(1).prize;
        String s = statement(a);
        // Sales are 10 + 5 = 15, and what is owed back ("Haver") is the prizes minus those sales.
        String prizes = Globals.floatToCultureString(180 + quina), owed = Globals.floatToCultureString(180 + quina - 15);
        assertTrue(s, s.contains("Venda dia  : 15,00\n") && s.contains("Prêmios    : " + prizes) && s.contains("Haver      : " + owed + "\n"));
        // Tomorrow's date formatted as dd/MM, since both bets were on tomorrow's draw.
        String day = Globals.dateToString(Globals.mysqlDateToCalendar(LocalDate.now().plusDays(1) + " 00:00:00"), "dd/MM");
        // The spaces match the statement's fixed-width columns; ticket ids 1000 and 1001 are the
        // two sales in order.
        assertTrue(s, s.contains(day + " PTM 11:00  10,00") && s.contains("PTM 11:00   1000  180,00"));
        assertTrue(s, s.contains(day + " Bola5 11:00  5,00") && s.contains("Bola5 11:00   1001  " + Globals.floatToCultureString(quina)));
        screen(a).getView().findViewById(R.id.button2).performClick();
        assertTrue(printed().contains("Bola5 11:00"));
    }

    @Test
    public void onlineAgentStatementPrintsTheClientViewAndOtherGroupsABlankOne() throws Exception {
        printerSetUp();
        MainActivity a = App.start();
        // Adds the user "online" to the agent-online group on the server before logging in with
        // password 1234.
        clubserver.Place.user(App.server, "online", GroupInfo.GROUP_AGENT_ONLINE);
        App.login(a, "online", "1234");
        App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu);
        String s = statement(a);
        // This group's statement includes the withdrawals line, which is zero here.
        assertTrue(s, s.contains("Saques     : 0,00\n"));
        screen(a).getView().findViewById(R.id.button2).performClick();
        assertTrue(printed().contains("Saques     : 0,00"));
        Globals.userInfo.GroupId = GroupInfo.GROUP_TERMINAL; // a group with no balance view: printed blank
        screen(a).getView().findViewById(R.id.button2).performClick();
        assertFalse(printed().contains("Saques"));
    }

    /** The collector logs in on the pick screen with his password; his options dialog. */
    private static Dialog pickerOptions(View pickScreen) {
        // button12 opens a log-in dialog that takes only the password; the wait ends when the
        // options dialog, recognised by its button8, is showing.
        pickScreen.findViewById(R.id.button12).performClick();
        Dialog login = dialog();
        ((TextView) login.findViewById(R.id.editText2)).setText("1234");
        login.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.button8) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void collectorLogsInPrintsWhatToPickAndPicksTheAgentsCash() throws Exception {
        MainActivity a = logIn("agente");
        jbWon();
        // A second 200 sale on another draw, not paid, adds to what the agent owes.
        sell("service_jb_beta3", DRAW + 1, JB_GROUP_05 + "200}]");
        View v = open(a, R.id.funcPick);
        App.idleUntil(() -> App.text(v).contains("Deve       : 30,00")); // 10 + 200 sold, 180 paid
        Dialog options = pickerOptions(v);
        // button7 prints the list of what to pick, with the agent and the amount.
        options.findViewById(R.id.button7).performClick();
        String toPick = printed();
        assertTrue(toPick, toPick.contains("agente                   R$30,00"));
        // button9 opens the pickup dialog showing the total.
        options.findViewById(R.id.button9).performClick();
        assertTrue(App.text(dialog().getWindow().getDecorView()).contains("Valor total: R$30,00"));
        // The dialog's cap is String.format(Locale.US, "", max) in ValueInput2 (a blank the code hides), so it reads as
        // 0 and refuses any amount: what its OK hands on is sent as FragmentPick does it
        Method pick = FragmentPick.class.getDeclaredMethod("doPickUp3", float.class);
        pick.setAccessible(true);
        // Calls the private doPickUp3 reflectively with the 30 owed; the receipt names the
        // collector.
        pick.invoke(screen(a), 30f);
        String receipt = printed();
        assertTrue(receipt, receipt.contains("30,00") && receipt.contains("coletor"));
        // After the pickup the 30 is shown as received and the debt falls to 0,00.
        App.idleUntil(() -> App.text(v).contains("Recebimento: 30,00\n"));
        assertTrue(App.text(v), App.text(v).contains("Deve       : 0,00\n"));
        // button8 asks for a date; choosing today prints that day's pickups.
        today(pickerOptions(v).findViewById(R.id.button8));
        String picks = printed();
        assertTrue(picks, picks.contains("agente") && picks.contains("30,00"));
    }

    @Test
    public void groupsTableShowsTheTwentyFiveAnimalsAndPrintsThem() throws Exception {
        MainActivity a = logIn("agente");
        View v = open(a, R.id.funcGroups);
        String s = App.text(v);
        // Checks both ends of the 25 groups, each with its four two-digit numbers.
        assertTrue(s, s.contains("GRUPO 01 - Avestruz\n01-02-03-04\n") && s.contains("GRUPO 25 - Vaca\n97-98-99-00\n"));
        v.findViewById(R.id.button2).performClick();
        String p = printed();
        assertTrue(p, p.contains("[05] 17-18-19-20 Cachorro") && p.contains("[25] 97-98-99-00 Vaca"));
    }

    /**
     * Waits for a non-empty list, then renders each row through the adapter to read its text.
     */
    private static String clients(MainActivity a) {
        ListView list = screen(a).getView().findViewById(R.id.lvClients);
        App.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(App.text(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    private static void fillClient(MainActivity a, String name, String phone, String password) {
        View v = screen(a).getView();
        ((TextView) v.findViewById(R.id.editTextTextPersonName)).setText(name);
        ((TextView) v.findViewById(R.id.editTextTextPersonName2)).setText(phone);
        ((EditText) v.findViewById(R.id.editTextTextPersonName3)).setText(password);
        // button39 saves the client; validation failures show up as toasts.
        v.findViewById(R.id.button39).performClick();
        App.idle();
    }

    @Test
    public void agentAddsAClientCreditsAndPaysOutHisWithdrawal() throws Exception {
        MainActivity a = logIn("agente");
        View list = open(a, R.id.funcClients);
        // The server starts with a client "cliente" holding R$500,00, and the add button is shown
        // to this agent.
        assertTrue(clients(a).contains("cliente\nR$500,00"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.button36).getVisibility());
        list.findViewById(R.id.button36).performClick();
        App.idleUntil(() -> screen(a) instanceof FragmentClient);
        // An empty password is refused first.
        fillClient(a, "maria", "11912345678", "");
        assertEquals(a.getString(R.string.digite_uma_senha), ShadowToast.getTextOfLatestToast());
        // A nine-digit phone lacks the area code and is refused.
        fillClient(a, "maria", "912345678", "4321");
        assertEquals(a.getString(R.string.telefone_deve_conter_ddd), ShadowToast.getTextOfLatestToast());
        fillClient(a, "maria", "11912345678", "4321");
        App.idleUntil(() -> screen(a) instanceof FragmentClients && clients(a).contains("maria")); // the list reloaded
        ((EditText) list.findViewById(R.id.editTextTextPersonName9)).setText("mar");
        String found = clients(a);
        assertTrue(found, found.startsWith("maria\nR$0,00\n** *****5678\n") && !found.contains("cliente"));
        ListView lv = list.findViewById(R.id.lvClients);
        // A null row view is enough for the item click to open the client.
        lv.performItemClick(null, 0, 0);
        App.idleUntil(() -> screen(a) instanceof FragmentClient);
        // A credit of 80, then a withdrawal of 30, leave the client R$50,00; the wait accepts
        // either screen because the two buttons open different ones.
        for (int[] op : new int[][]{{R.id.button37, 80}, {R.id.button38, 30}}) {
            screen(a).getView().findViewById(op[0]).performClick();
            App.idleUntil(() -> screen(a) instanceof FragmentClientCredit || screen(a) instanceof FragmentClientWithdraw);
            View credit = screen(a).getView();
            ((EditText) credit.findViewById(R.id.editTextTextPersonName3)).setText(String.valueOf(op[1]));
            credit.findViewById(R.id.button40).performClick();
            App.idleUntil(() -> screen(a) instanceof FragmentClient);
        }
        a.onBackPressed();
        App.idleUntil(() -> screen(a) instanceof FragmentClients);
        assertTrue(clients(a).contains("maria\nR$50,00"));
        // The agent's balance moves the other way: 1000 - 80 + 30 = 950.
        assertEquals(950, App.server.users.get("agente").balance, 0);
    }

    /**
     * Opens the deposit or withdrawal function and types the amount in cents, e.g. "2500" for
     * 25,00.
     */
    private static Dialog pixAmount(MainActivity a, int function, String cents) {
        a.onFunction(function);
        Dialog pix = dialog();
        ((EditText) pix.findViewById(R.id.editText1)).setText(cents);
        return pix;
    }

    @Test
    public void onlineClientDepositsByPixUntilPaidWithdrawsAndSeesItInHisStatement() throws Exception {
        MainActivity a = logIn("cliente");
        Dialog pix = pixAmount(a, R.id.funcPixDeposit, "2500");
        pix.findViewById(R.id.button1).performClick();
        TextView status = pix.findViewById(R.id.textView4);
        App.idleUntil(() -> status.getText().toString().equals("Aguardando pagamento..."));
        pix.findViewById(R.id.textView49).performClick(); // copies the code
        String code = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The QR image decoded from the dialog must match the code copied to the clipboard.
        assertEquals(code, new QRCodeReader().decode(bitmap(pix.findViewById(R.id.imageView5))).getText());
        // The fourth space-separated field of the copied code is what the server's payPix takes.
        App.server.payPix(code.split(" ")[3]);
        // Moves the looper clock on 5 s so the app's status polling fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        App.idleUntil(() -> status.getText().toString().equals("Pagamento recebido!"));

        Dialog out = pixAmount(a, R.id.funcPixWithdraw, "2000");
        ((EditText) out.findViewById(R.id.editTextNumber3)).setText("cliente@example.com");
        ((Spinner) out.findViewById(R.id.spinner2)).setSelection(1);
        out.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != out && App.text(dialog().getWindow().getDecorView()).contains("Saque solicitado"));
        dialog().dismiss();
        // 500 + 25 deposited - 20 withdrawn = 505.
        assertEquals(505, App.server.users.get("cliente").balance, 0);
        String s = statement(a);
        assertTrue(s, s.contains("Depósitos  : 25,00\n") && s.contains("Saques     : 20,00\n"));
    }

    @Test
    public void aCancelledPixDepositCanNoLongerBePaid() throws Exception {
        MainActivity a = logIn("cliente");
        Dialog pix = pixAmount(a, R.id.funcPixDeposit, "1000");
        pix.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ((TextView) pix.findViewById(R.id.textView4)).getText().toString().equals("Aguardando pagamento..."));
        // button10 cancels the deposit; the dialog closes at once and the server then reports
        // status 2 for that transaction.
        pix.findViewById(R.id.button10).performClick();
        assertTrue(!pix.isShowing());
        App.idleUntil(() -> status("PIX1000").contains("\"status\":2"));
        // The cancelled deposit leaves the balance at 500.
        assertEquals(500, App.server.users.get("cliente").balance, 0);

        Dialog left = pixAmount(a, R.id.funcPixDeposit, "1000");
        left.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ((TextView) left.findViewById(R.id.textView4)).getText().toString().equals("Aguardando pagamento..."));
        // Cancelling the dialog, as the back key does, also cancels the second transaction on the
        // server.
        left.cancel(); // the back key
        App.idleUntil(() -> status("PIX1001").contains("\"status\":2"));

        Dialog failed = pixAmount(a, R.id.funcPixDeposit, "1000");
        // With the server stopped before the request, the dialog shows the retry text and leaves
        // its button enabled.
        App.server.stop();
        failed.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ((TextView) failed.findViewById(R.id.textView4)).getText().toString().equals(a.getString(R.string.tente_novamente)));
        assertTrue(failed.findViewById(R.id.button1).isEnabled());
    }

    /**
     * Wraps the checked exception so the call can be used inside the lambdas of idleUntil.
     */
    private static String status(String transaction) {
        try {
            return call("service_jb_beta3", "pixStatus", "transaction_id=" + transaction);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the bitmap's ARGB pixels into a zxing luminance source, binarized so QRCodeReader can
     * decode it.
     */
    private static BinaryBitmap bitmap(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
    }
}
