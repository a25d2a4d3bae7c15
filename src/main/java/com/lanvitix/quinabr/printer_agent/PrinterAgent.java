/*
 * Builds print documents and sends them to whichever printer driver the jb_clube agent returns.
 * printRaffles and printPrizes only build a document with the shared header; the caller then
 * passes it to print. When the _4G_GC068 printer is not present, print first makes sure Bluetooth
 * is on, retrying itself every five seconds behind one shared progress dialog. init should run
 * first, since it creates the device printers and sets PrinterAvailable.
 */
package com.lanvitix.quinabr.printer_agent;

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
import com.lanvitix.quinabr.NetServices;
import com.lanvitix.quinabr.classes.Betslip;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {

    /**
     * Set to true by init when a driver is found; nothing shown here sets it back to false.
     */
    public static boolean PrinterAvailable = false;

    //region PRINT
    public static void print (final Context context, final PrintDocument pData) {
        // Bluetooth is checked only when the _4G_GC068 printer is not present.
        if (!_4G_GC068.Present) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }
            if (!bt.isEnabled()) {
                // btDialog is static, so repeated retries reuse one dialog instead of stacking new
                // ones.
                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage("Ligando bluetooth");
                    btDialog.show();
                }
                bt.enable();
                Handler handler = new Handler(context.getMainLooper());
                // Calls print again after five seconds, and keeps doing so while Bluetooth stays
                // off, unless the Activity is finishing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            btDialog = null;
                            return;
                        }
                        print(context, pData);
                    }
                }, 5000);
                return;
            }
        }
        // Bluetooth is on or not needed at this point, so any waiting dialog is closed.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }
        PrinterDriver printDriver = getDriver(context);
        if (printDriver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }
        // Adds a footer with the driver tag and app version to the caller's document, so printing
        // the same document twice adds the footer twice.
        pData.addLine(printDriver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);
        printDriver.printDocument(pData);
    }
    //endregion

    private static void addTestUserWarning(PrintDocument doc){
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    /**
     * The driver is looked up through the jb_clube agent on every call, not cached here.
     */
    private static PrinterDriver getDriver(Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    private static ProgressDialog btDialog;

    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> list) {
        PrintDocument doc = getDocumentWithHeader();

        String title = context.getString(R.string.keno);
        title += " - " + context.getString(R.string.proximos_sorteios);

        doc.addLine(title, PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (RaffleInfo info : list) {
            doc.addLine(info.getFormatted());
        }

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return doc;
    }

    public static PrintDocument printPrizes(FragmentActivity context, ArrayList<PrizeInfo> list) {
        PrintDocument doc = getDocumentWithHeader();

        String title = context.getString(R.string.quininha);
        title += " - " + context.getString(R.string.premios);

        doc.addLine(title, PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        for (PrizeInfo info : list) {
            doc.addLine(info.Hits + " acertos - " + Globals.floatToCurrencyString(info.Prize));
        }

        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return doc;
    }

    private static PrintDocument getDocumentWithHeader() {
        PrintDocument doc = new PrintDocument();
        // The logo is added only if the driver can print bitmaps and a logo is loaded.
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            doc.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        if (Globals.userInfo.IsTestUser){
            addTestUserWarning(doc);
        }
        return doc;
    }

    // Scales the image so its width matches the given size
    private static Bitmap resizeBitmap(Bitmap realImage, int maxImageSize) {
        // One factor scales both axes, so the aspect ratio is kept: a 768-pixel-wide logo printed
        // 384 pixels wide gets ratio 0.5 and half its height.
        float ratio = (float) maxImageSize / realImage.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(realImage, 0, 0,
                realImage.getWidth(), realImage.getHeight(),
                matrix, true);
    }

    private static String getSeparator() {
        String separator = "";
        // Builds the separator from '.' with the printer's column count.
        return Globals.rightPadding(separator, ".", PrinterDriver.Columns);
    }

    private static String getQrCodeData(Context context, Betslip pBetslip) {
        // Joins six pipe-separated fields: server base, package name, version code, agent name,
        // betslip code and betslip id; Locale.US keeps the numbers in plain ASCII digits.
        return String.format(Locale.US,
                "%s|%s|%d|%s|%s|%d",
                NetServices.SERVER_BASE,
                context.getPackageName(), Globals.VERSION_CODE,
                pBetslip.AgentName,
                pBetslip.Code,
                pBetslip.Id
        );
    }

    //region INIT
    public static void init(Context context) {
        // Each printer is created inside its own try, so a failure on a device without that
        // hardware is ignored and does not stop the next one.
        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ignored) {
        }
        try {
            new Telpo(context);
        } catch (Exception ignored) {}
        if (getDriver(context) != null) {
            PrinterAvailable = true;
        }
    }
    //endregion
}
