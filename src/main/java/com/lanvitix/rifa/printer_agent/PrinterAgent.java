/*
 * Builds and prints receipt documents for the raffle game. print first makes sure Bluetooth is on,
 * unless _4G_GC068.Present is set. It then appends a footer with the driver tag and app version
 * and hands the document to the driver returned by the shared jb_clube agent. printRaffles and
 * printPrizes build documents on top of getDocumentWithHeader, which adds the logo and a training
 * banner. init probes the printer classes and sets PrinterAvailable.
 */
package com.lanvitix.rifa.printer_agent;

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
     * Set by init when a driver is found after probing; nothing here clears it again.
     */
    public static boolean PrinterAvailable = false;

    /**
     * Progress dialog shared across Bluetooth retries, so only one is shown at a time; the first
     * print call that gets past the Bluetooth check dismisses it.
     */
    private static ProgressDialog btDialog = null;

    public static void print(final Context context, final PrintDocument pData) {
        // The Bluetooth checks apply only when _4G_GC068.Present is false; otherwise the code goes
        // straight to the driver lookup.
        if (!_4G_GC068.Present) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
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
                // Asks the adapter to power on, then re-enters print after 5000 ms. If the adapter
                // is still off, the dialog is reused and another retry is scheduled, so this
                // repeats until the adapter reports enabled.
                mBluetoothAdapter.enable();
                // retry once the adapter has had time to power on
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        print(context, pData);
                    }
                }, 5000);
                return;
            }
        }
        
        // Reaching this point means Bluetooth is on or not needed, so any power-on dialog left
        // from a retry is closed.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }
        
        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // The footer is appended to the caller's own document, so each call that reaches this line
        // adds one more right-aligned line to it.
        pData.addLine(driver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);

        driver.printDocument(pData);
    }

    private static void addTestUserWarning(PrintDocument pData) {
        pData.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    /**
     * Delegates to the jb_clube agent, so this game and that one share one driver lookup.
     */
    private static PrinterDriver getDriver(Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    /**
     * Builds the document but does not print it; it reaches a printer only when passed to print.
     */
    public static PrintDocument printRaffles(Activity activity, ArrayList<RaffleInfo> raffleInfos) {
        PrintDocument pData = getDocumentWithHeader();

        pData.addLine(activity.getString(R.string.keno) + " - " + activity.getString(R.string.proximos_sorteios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raffleInfo : raffleInfos) {
            pData.addLine(raffleInfo.getFormatted());
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        
        return pData;
    }

    public static PrintDocument printPrizes(FragmentActivity activity, ArrayList<PrizeInfo> prizeInfos) {
        PrintDocument pData = getDocumentWithHeader();

        pData.addLine(activity.getString(R.string.quininha) + " - " + activity.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (PrizeInfo prizeInfo : prizeInfos) {
            pData.addLine(prizeInfo.Quantity + " dezenas - " + Globals.floatToCurrencyString(prizeInfo.Prize));
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        
        return pData;
    }
    
    /**
     * The logo is added only when the driver supports bitmaps and a logo is loaded, scaled to the
     * printer width. Test users also get the four-line no-value banner.
     */
    private static PrintDocument getDocumentWithHeader() {
        PrintDocument pData = new PrintDocument();
        
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            pData.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        return pData;
    }

    private static Bitmap resizeBitmap(Bitmap bitmap, int finalWidth) {
        // Scales both axes by the same factor to keep the aspect ratio. A 768-pixel-wide logo on a
        // 384-pixel printer gives 0.5, so a height of 200 pixels becomes 100.
        float multiplier = (float) finalWidth / bitmap.getWidth();
        Matrix mat = new Matrix();
        mat.postScale(multiplier, multiplier);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
    }

    /**
     * A row of dots exactly PrinterDriver.Columns characters wide.
     */
    private static String getSeparator() {
        return Globals.rightPadding("", ".", PrinterDriver.Columns);
    }

    private static String getQrCodeData(Context context, Betslip betslip) {
        // Joins six fields with '|' in fixed order: server base, package name, version code, agent
        // name, code and id. Locale.US keeps the numbers in plain ASCII digits.
        return String.format(Locale.US, "%s|%s|%d|%s|%s|%d", NetServices.SERVER_BASE, context.getPackageName(), Globals.VERSION_CODE, betslip.AgentName, betslip.Code, betslip.Id);
    }

    /**
     * Constructs each known printer class and ignores any failure, so a missing device does not
     * stop startup; for IPosPrinter an ExceptionInInitializerError is swallowed too.
     * PrinterAvailable is then set if the lookup returns a driver.
     */
    public static void init(Context context) {

        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError e) {
        }
        try {
            new Telpo(context);
        } catch (Exception e1) {
        }
        if (getDriver(context) != null) {
            PrinterAvailable = true;
        }
    }
}
