/*
 * Builds receipt-style print documents for the Seninha game (upcoming raffles, prize table) and
 * sends any document to the printer driver that the shared agent resolves. print first makes sure
 * Bluetooth is on, unless the built-in _4G_GC068 printer is present. While the adapter is off, it
 * shows a progress dialog and calls itself again after five seconds; once ready, it appends a
 * driver-tag and version footer and hands the document to the driver. The document builders only
 * return documents; callers pass them to print. init constructs the driver classes and then sets
 * PrinterAvailable when a driver can be resolved.
 */
package com.lanvitix.seninha.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.seninha.NetServices;
import com.lanvitix.seninha.classes.Betslip;
import com.lanvitix.seninha.classes.PrizeInfo;
import com.lanvitix.seninha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {

    private static final String TEST_USER_NO_VALUE = "***** SEM VALOR *****";
    private static final String TEST_USER_IN_TRAINING = "*** EM TREINAMENTO **";
    private static final String TEST_USER_LINE = "*********************";

    /**
     * Set to true only by init, once a driver resolves; nothing here resets it.
     */
    public static boolean PrinterAvailable = false;

    /**
     * Static so the delayed retries of print reuse one dialog instead of opening a new one on
     * every pass.
     */
    private static ProgressDialog btDialog;

    public static void print(Context context, PrintDocument printDocument) {
        // Checa se tem bluetooth ligado
        if (!_4G_GC068.Present) {
            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
            if (blueAdapter == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }
            if (!blueAdapter.isEnabled()) {
                // The delayed retry re-enters here while the first dialog is still showing, so a
                // new dialog is created only when none is visible.
                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage("Ligando bluetooth");
                    btDialog.show();
                }
                blueAdapter.enable();

                // Each pass that still finds the adapter off schedules another check five seconds
                // later. If the activity is finishing, the dialog reference is dropped and
                // printing is abandoned.
                new Handler(context.getMainLooper()).postDelayed(() -> {
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        btDialog = null;
                        return;
                    }
                    print(context, printDocument);
                }, 5000);
                return;
            }
        }
        // Reached once Bluetooth is on or the built-in printer is present, so any dialog left by
        // earlier retries is closed here.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        // imprime o comprovante
        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }
        // Appends the footer to the caller's own document before printing, e.g. the driver tag, a
        // space, then the version name, right-aligned in small text.
        printDocument.addLine(driver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);
        driver.printDocument(printDocument);
    }

    /**
     * Prints a block of four centred lines, with asterisk rows framing the two warning texts.
     */
    private static void addTestUserWarning(PrintDocument printDocument) {
        printDocument.addLine(TEST_USER_LINE, PrintDocumentLine.TEXT_ALIGN.CENTER);
        printDocument.addLine(TEST_USER_NO_VALUE, PrintDocumentLine.TEXT_ALIGN.CENTER);
        printDocument.addLine(TEST_USER_IN_TRAINING, PrintDocumentLine.TEXT_ALIGN.CENTER);
        printDocument.addLine(TEST_USER_LINE, PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    private static PrinterDriver getDriver(Context context) {
        // Delegates to the agent in the other package; a null result means no printer is
        // installed, which print reports to the user.
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    /**
     * Returns the header, a centred title, then one formatted line per raffle between dashed
     * rules; an empty list yields only the title and the two rules.
     */
    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> currentRaffles) {
        PrintDocument pd = getDocumentWithHeader();

        // título
        pd.addLine(context.getString(R.string.seninha) + " - " + context.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raffle : currentRaffles) {
            pd.addLine(raffle.getFormatted());
        }
        pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return pd;
    }

    public static PrintDocument printPrizes(FragmentActivity context, ArrayList<PrizeInfo> Prizes) {
        PrintDocument pd = getDocumentWithHeader();

        // título
        pd.addLine(context.getString(R.string.seninha) + " - " + context.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (PrizeInfo prize : Prizes) {
            // For example, Quantity 6 gives "6 dezenas - " followed by the prize formatted as
            // currency.
            pd.addLine(prize.Quantity + " dezenas - " + Globals.floatToCurrencyString(prize.Prize));
        }
        pd.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return pd;
    }

    private static PrintDocument getDocumentWithHeader() {
        PrintDocument pd = new PrintDocument();
        //imprime o logo
        if (PrinterDriver.BitmapSupport && (Globals.logo != null)) {
            pd.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        // Se for usuário de teste
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pd);
        }
        return pd;
    }

    private static Bitmap resizeBitmap(Bitmap bmp, int newWidth) {
        // Applies one factor to both axes to keep the aspect ratio, e.g. a 576x200 logo for a
        // 384-pixel printer scales by 0.667 to about 384x133.
        float scalePercent = ((float) newWidth) / bmp.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scalePercent, scalePercent);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    private static String getSeparator() {
        // A row of dots exactly as wide as the printer's column count.
        return Globals.rightPadding("", ".", PrinterDriver.Columns);
    }

    private static String getQrCodeData(Context context, Betslip betslip) {
        // envia os dados necessários para validar o bilhete
        String baseUrl = NetServices.SERVER_BASE;
        String package_id = context.getPackageName();
        Integer versionCode = Globals.VERSION_CODE;
        String agent_name = betslip.AgentName;
        String betslip_hash = betslip.Code;
        Integer betslip_id = betslip.Id;
        // Pipe-separated fields in fixed order: base URL, package, version code, agent name,
        // betslip code, betslip id. Locale.US keeps the numbers in ASCII digits.
        String qrCodeData = String.format(Locale.US, "%s|%s|%d|%s|%s|%d",
                baseUrl, package_id, versionCode, agent_name, betslip_hash, betslip_id);
        return qrCodeData;
    }

    /**
     * Each driver constructor sits in its own try, so a failure in one does not stop the other.
     * The first also catches ExceptionInInitializerError, which is raised when static
     * initialisation fails.
     */
    public static void init(Context context) {
        // Ativa IPos
        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {
        }
        // Ativa Telpo
        try {
            new Telpo(context);
        } catch (Exception ignored) {
        }
        if (getDriver(context) != null) {
            PrinterAgent.PrinterAvailable = true;
        }
    }
}
