/*
 * Prints documents and builds the raffle and prize listings to be printed. print makes sure
 * Bluetooth is on unless _4G_GC068.Present is set, calling itself again after 5 seconds while a
 * progress dialog is shown, and then gets a driver from the jb_clube PrinterAgent, adds a version
 * line and sends the document. printRaffles and printPrizes only build documents, starting from a
 * shared header with an optional logo scaled to the printer width and a training warning for test
 * users. init tries to construct the two printer classes and records whether a driver can then be
 * found.
 */
package com.lanvitix.quininha.printer_agent;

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
import com.lanvitix.quininha.NetServices;
import com.lanvitix.quininha.classes.Betslip;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {
    /**
     * Set to true only by init when a driver is found; nothing here sets it back to false.
     */
    public static boolean PrinterAvailable = false;
    /**
     * Static, so repeated retries reuse one progress dialog instead of opening a new one each
     * time.
     */
    private static ProgressDialog btDialog;

    public static void print(final Context context, final PrintDocument pData) {

        if (!_4G_GC068.Present) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Phone does not support Bluetooth so let the user know and exit.
            if (mBluetoothAdapter == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }

            if (!mBluetoothAdapter.isEnabled()) {

                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage("Ligando bluetooth");
                    btDialog.show();
                }
                // enable() only starts turning Bluetooth on, so print schedules itself again on
                // the main looper after 5000 ms. If Bluetooth is still off then, the same cycle
                // repeats and the dialog is kept.
                mBluetoothAdapter.enable();
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops retrying once the hosting Activity is finishing, clearing the
                        // dialog reference without dismissing it.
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

        // Reached once Bluetooth is on or not needed, so any retry dialog is closed before
        // printing.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        final PrinterDriver oDriver = getDriver(context);

        if (oDriver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // Adds the driver tag and app version to pData as a small right-aligned line just before
        // it is sent.
        pData.addLine(oDriver.getTag() + " " + Globals.VERSION_NAME,
                PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);

        oDriver.printDocument(pData);
    }

    /**
     * Four centred lines of the same width marking the print as having no value and being a
     * training copy.
     */
    private static void addTestUserWarning(PrintDocument pDocument) {
        pDocument.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pDocument.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pDocument.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pDocument.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    /**
     * Driver selection is delegated to the jb_clube PrinterAgent, so both packages use the same
     * printer.
     */
    private static PrinterDriver getDriver(final Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    /**
     * Returns a document without printing it; the caller passes it to print. An empty list gives
     * only the header, title and two separators.
     */
    public static PrintDocument printRaffles(Activity activity, ArrayList<RaffleInfo> raffles) {
        PrintDocument document = getDocumentWithHeader();

        document.addLine(activity.getString(R.string.keno) + " - " + activity.getString(R.string.proximos_sorteios),
                PrintDocumentLine.TEXT_ALIGN.CENTER);

        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raff : raffles) {
            document.addLine(raff.getFormatted());
        }
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return document;
    }

    /**
     * Each prize becomes one line of the form "<Quantity> dezenas - <formatted prize>" between
     * dashed separators.
     */
    public static PrintDocument printPrizes(FragmentActivity activity, ArrayList<PrizeInfo> prizes) {
        PrintDocument document = getDocumentWithHeader();

        document.addLine(activity.getString(R.string.quininha) + " - " + activity.getString(R.string.premios),
                PrintDocumentLine.TEXT_ALIGN.CENTER);
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (PrizeInfo prize : prizes) {
            document.addLine(prize.Quantity + " dezenas - " +
                    Globals.floatToCurrencyString(prize.Prize));
        }
        document.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return document;
    }

    private static PrintDocument getDocumentWithHeader() {
        PrintDocument document = new PrintDocument();

        // The logo is added only when the driver reports bitmap support and a logo has been
        // loaded.
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            document.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(document);
        }

        return document;
    }

    /**
     * Scales the width and height by the same factor so that the width equals desiredSize: with
     * desiredSize 384, a 768×200 logo scales by 0.5 to 384×100, with filtering on.
     */
    private static Bitmap resizeBitmap(Bitmap input, int desiredSize) {
        // Get the current width and height of the input bitmap
        int currentWidth = input.getWidth();
        int currentHeight = input.getHeight();

        // Calculate the scaling factor
        float scaleFactor = (float) desiredSize / currentWidth;

        // Apply the scaling factor to the input bitmap
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(input, 0, 0, currentWidth, currentHeight, matrix, true);
    }


    /**
     * A row of dots as long as the printer's column count, made by right-padding an empty string.
     */
    private static String getSeparator() {
        return Globals.rightPadding("", ".", PrinterDriver.Columns);
    }

    /**
     * Six pipe-separated fields: server base, package name, version code, agent name, betslip code
     * and betslip id. Locale.US keeps the %d numbers in ASCII digits.
     */
    private static String getQrCodeData(Context context, Betslip betslip) {
        return String.format(Locale.US, "%s|%s|%d|%s|%s|%d",
                NetServices.SERVER_BASE,
                context.getPackageName(),
                Globals.VERSION_CODE,
                betslip.AgentName,
                betslip.Code,
                betslip.Id);
    }

    /**
     * Each printer class is constructed in its own try, so a failure in one, including an
     * ExceptionInInitializerError from IPosPrinter, does not stop the other. The instances are not
     * kept, and availability depends only on getDriver afterwards.
     */
    public static void init(Context context) {
        try {
            IPosPrinter iPosPrinter = new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError ex) {
        }

        try {
            Telpo oTelpo = new Telpo(context);
        } catch (Exception ex) {
        }

        if (getDriver(context) != null) {
            PrinterAvailable = true;
        }
    }
}
