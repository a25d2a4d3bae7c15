/*
 * Robolectric tests of the hub's account flows against App.server. They cover a collector logging
 * in for an agent, client registration with its CPF, phone and password checks, password recovery,
 * log-in with the server stopped, the balance bar's timed updates and session end, the referral QR
 * code, the update check and the sports shortcut. The helpers open dialogs by tag through
 * App.dialogView, fill EditTexts, and wait with App.idleUntil, because the app acts on server
 * replies only when the looper runs. The tests start with App.start and use the server's "agente"
 * and "cliente" users.
 */
package com.lanvitix.jb_clube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import clubserver.ClubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * A CPF the app accepts. The register tests change its last digit to 4 to get an invalid one,
     * and the server stores it as digits only.
     */
    private static final String CPF = "529.982.247-25";

    private static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** The log-in dialog behind the licence check. */
    private static View loginDialog(MainActivity a) {
        // onResult(true) moves the activity past the licence check. After idling, the dialog
        // tagged "login" is looked up.
        a.onResult(true);
        App.idle();
        return App.dialogView(a, "login");
    }

    private static View open(MainActivity a, View from, int button, String tag) {
        from.findViewById(button).performClick();
        App.idle();
        return App.dialogView(a, tag);
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private static void logIn(MainActivity a, View login, String user, String password) {
        type(login, R.id.editText1, user);
        type(login, R.id.editText2, password);
        login.findViewById(R.id.button1).performClick();
        // Log-in finishes only after the server replies; the wait ends when the content container
        // holds the dynamic menu.
        App.idleUntil(() -> screen(a) instanceof FragmentDynamicMenu);
    }

    /** Waits for the app's message and taps its OK. */
    private static void message(String text) {
        App.idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog must be showing and carry exactly this message, so an earlier dialog
            // doesn't end the wait.
            return d != null && d.isShowing() && text.equals(shadowOf(d).getMessage().toString());
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String menu(MainActivity a) {
        return App.text(screen(a).getView());
    }

    @Test
    public void collectorLogsInForAnAgentToTheCollectorsMenu() throws Exception {
        MainActivity a = App.start();
        // imageButton3 opens the admin log-in. There editText3 takes the agent's name, and the
        // collector's own name and password go in the usual fields.
        View admin = open(a, loginDialog(a), R.id.imageButton3, "admin_login");
        type(admin, R.id.editText3, "agente");
        logIn(a, admin, "coletor", "1234");
        assertEquals("coletor", Globals.adminInfo.Username);
        assertEquals("agente", Globals.userInfo.Username);
        // The collector's menu holds only the collection entry.
        assertEquals(a.getString(R.string.recolha) + "\n", menu(a));

        MainActivity again = App.start(); // launched again, the agent logs in himself
        logIn(again, loginDialog(again), "agente", "1234");
        // A fresh start with the agent's own log-in must not give the collector's menu, and the
        // bar then shows the agent's 1.000,00.
        assertFalse(menu(again).equals(a.getString(R.string.recolha) + "\n"));
        App.idleUntil(() -> App.text(Globals.loginStatus).contains("R$1.000,00"));
    }

    private static View register(MainActivity a, String name, String email, String phone, String cpf) {
        View r = open(a, loginDialog(a), R.id.button33, "register");
        type(r, R.id.etName, name);
        type(r, R.id.etEmail, email);
        type(r, R.id.etPhone, phone);
        type(r, R.id.etCPF, cpf);
        type(r, R.id.etPass, "segredo");
        type(r, R.id.etPassConf, "segredo");
        type(r, R.id.etReferalCode, "101");
        return r;
    }

    @Test
    public void onlineClientRegistersThenLogsIn() throws Exception {
        MainActivity a = App.start();
        View r = register(a, "Maria da Silva", "maria+jb@exemplo.com", "11912345678", CPF); // '+' reaches the server as it is
        // The CPF field is checked with the server while the form is filled; the wait ends when
        // its label reads OK.
        App.idleUntil(() -> text(r, R.id.tvErrorCPF).equals(a.getString(R.string.ok)));
        r.findViewById(R.id.button33).performClick();
        message(a.getString(R.string.cadastro_realizado_com_sucesso));

        ClubServer.User maria = App.server.users.get("maria+jb@exemplo.com");
        // The CPF is stored without punctuation, and referral code 101 made agente her parent.
        assertEquals("52998224725", maria.cpf);
        assertEquals("agente", maria.parent.username);
        logIn(a, App.dialogView(a, "login"), "maria+jb@exemplo.com", "segredo");
        // A self-registered client is in group 14, whose menu offers a PIX deposit.
        assertEquals(14, Globals.userInfo.GroupId);
        assertTrue(menu(a).contains(a.getString(R.string.pix_deposit)));
        maria.balance = 35; // the balance bar's next tick is signed with her name too
        // Advancing the main looper five seconds fires the bar's next update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        App.idleUntil(() -> App.text(Globals.loginStatus).contains("35,00"));
    }

    @Test
    public void logInWhileTheServerIsDownSaysSo() throws Exception {
        MainActivity a = App.start();
        View login = loginDialog(a);
        // The server stops after the dialog is already open, so only the log-in request fails. The
        // app must show an error and no progress dialog may be left showing.
        App.server.stop();
        type(login, R.id.editText1, "agente");
        type(login, R.id.editText2, "1234");
        login.findViewById(R.id.button1).performClick();
        App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(a.getString(R.string.erro)));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void registrationRefusesAnInvalidCpfAShortPhoneAndAnUnconfirmedPassword() throws Exception {
        MainActivity a = App.start();
        // Check digit 4 in place of 5 makes the CPF invalid, and seven digits are too few for a
        // phone. The server gets no user from this.
        View r = register(a, "Maria da Silva", "maria@exemplo.com", "1191234", "529.982.247-24");
        r.findViewById(R.id.button33).performClick();
        App.idle();
        assertEquals(a.getString(R.string.cpf_invalido), text(r, R.id.tvErrorCPF));
        assertEquals(a.getString(R.string.telefone_invalido), text(r, R.id.tvErrorPhone));
        assertNull(App.server.users.get("maria@exemplo.com"));

        type(r, R.id.etPhone, "11912345678");
        type(r, R.id.etCPF, CPF);
        // With phone and CPF corrected, a confirmation one letter off is the only error left.
        type(r, R.id.etPassConf, "segredx");
        r.findViewById(R.id.button33).performClick();
        App.idle();
        assertEquals(a.getString(R.string.confirmacao_senha_invalida), text(r, R.id.tvErrorPassConf));
        assertNull(App.server.users.get("maria@exemplo.com"));
    }

    @Test
    public void registrationShowsACpfAlreadyRegistered() throws Exception {
        MainActivity a = App.start();
        // Giving "cliente" this CPF makes it taken, which shows while the form is filled, with no
        // tap on register.
        App.server.users.get("cliente").cpf = "52998224725";
        View r = register(a, "Maria da Silva", "maria@exemplo.com", "11912345678", CPF);
        App.idleUntil(() -> text(r, R.id.tvErrorCPF).equals("CPF já cadastrado"));
    }

    @Test
    public void recoveredPasswordLogsIn() throws Exception {
        MainActivity a = App.start();
        App.server.users.get("cliente").email = "cliente@exemplo.com";
        View login = loginDialog(a);
        View r = open(a, login, R.id.button35, "recovery");
        type(r, R.id.etEmail, "cliente@exemplo.com");
        r.findViewById(R.id.button34).performClick();
        // ll3 becoming visible marks the server's reply to the e-mail.
        App.idleUntil(() -> r.findViewById(R.id.ll3).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.email_enviado), text(r, R.id.tvErrorEmail));

        // The code is taken from the server's recoveryCodes map, as the e-mail would carry it.
        type(r, R.id.etCode, App.server.recoveryCodes.get("cliente@exemplo.com"));
        type(r, R.id.etPass, "nova123");
        type(r, R.id.etPassConf, "nova123");
        r.findViewById(R.id.button33).performClick();
        message(a.getString(R.string.senha_alterada));
        // The same log-in dialog is used again with the new password.
        logIn(a, login, "cliente", "nova123");
        assertEquals("cliente", Globals.userInfo.Username);
    }

    @Test
    public void balanceBarTicksAndClosesTheAppOnNok() throws Exception {
        MainActivity a = App.start();
        App.login(a, "agente", "1234");
        LoginStatus bar = Globals.loginStatus;
        // The bar's text begins with the username and "Limite: " once the first reply has arrived.
        App.idleUntil(() -> App.text(bar).startsWith("agente\nLimite: "));
        assertTrue(App.text(bar), App.text(bar).contains("1.000,00"));

        App.server.users.get("agente").balance = 750;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        App.idleUntil(() -> App.text(bar).contains("750,00"));

        bar.update(); // a tick on its way when a sale shows the new balance: the ticks go on
        // blindUpdateLayout(700) writes 700 into the bar while that tick is pending; the next tick
        // must still bring 600.
        bar.blindUpdateLayout(700);
        App.server.users.get("agente").balance = 600;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        App.idleUntil(() -> App.text(bar).contains("600,00"));

        bar.update(); // a tick on its way when the app goes to the background: no ticks until it's back
        App.hub.pause();
        App.server.users.get("agente").balance = 550;
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // In each of three five-second rounds the test waits until the bar holds no pending
            // request. So while paused, no tick writes 550.
            App.idleUntil(() -> bar.userInfoUpdateRequest == null);
        }
        assertFalse(App.text(bar), App.text(bar).contains("550,00"));
        App.hub.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After resume, one period is enough for 550 to appear.
        App.idleUntil(() -> App.text(bar).contains("550,00"));

        // With the user made inactive, tapping the bar makes a request at once; its reply brings
        // the session-ended message, and OK finishes the activity.
        App.server.users.get("agente").active = false;
        bar.performClick();
        message("Sessão encerrada, entre novamente");
        assertTrue(a.isFinishing());
    }

    @Test
    public void referralLinkShowsItsQrCode() throws Exception {
        MainActivity a = App.start();
        App.login(a, "agente", "1234");
        // Menu item 1 opens the "my_link" dialog.
        shadowOf(a).clickMenuItem(1);
        App.idle();
        View v = App.dialogView(a, "my_link");
        assertEquals("Código de indicação: 101", text(v, R.id.textView51));
        assertEquals(NetServices.getSiteFriendly(), text(v, R.id.textView48));

        // The QR bitmap is decoded with ZXing, so the test checks the encoded link itself. The
        // link must begin with the friendly site address and end with "/r/101".
        Bitmap qr = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.ivQr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(link, link.startsWith(NetServices.getSiteFriendly()) && link.endsWith("/r/101"));
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedByTheSignatureCheck() throws Exception {
        MainActivity a = App.start();
        // Menu item 2 runs the update check; the offer names the server's version 1.0.357.
        shadowOf(a).clickMenuItem(2);
        App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0.357"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting leads to the generic error. No FileDownloader log is written and no activity
        // is started, so nothing is installed.
        message(a.getString(R.string.houve_um_erro_));
        assertTrue(ShadowLog.getLogsForTag("FileDownloader").isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sameVersionSaysTheLatestIsInstalled() throws Exception {
        MainActivity a = App.start();
        // Giving the server the app's own code and name makes it report the same version.
        App.server.version = Globals.VERSION_CODE + "," + Globals.VERSION_NAME;
        shadowOf(a).clickMenuItem(2);
        message(a.getString(R.string.a_vers_o_mais_recente_j_est_instalada_));
    }

    @Test
    public void sportsOpensTheInstalledAppElseOffersItsDownload() throws Exception {
        MainActivity a = App.start();
        App.login(a, "agente", "1234");
        a.onFunction(R.id.funcEsportes);
        App.idle();
        // With no sports app installed, a dialog with the link textView95 is shown. Tapping the
        // link opens the APK path and closes the dialog.
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textView95) != null).findFirst().get();
        TextView link = offer.findViewById(R.id.textView95);
        assertEquals(NetServices.SPORTS_APK_PATH, link.getText().toString());
        link.performClick();
        assertEquals(NetServices.SPORTS_APK_PATH, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(offer.isShowing());

        // Once a package with a launcher activity is in the shadow package manager, the same
        // function starts that activity instead.
        PackageInfo sports = new PackageInfo();
        sports.packageName = "com.betbet.better";
        shadowOf(a.getPackageManager()).installPackage(sports);
        ComponentName main = new ComponentName("com.betbet.better", "com.betbet.better.Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        a.onFunction(R.id.funcEsportes);
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
    }
}
