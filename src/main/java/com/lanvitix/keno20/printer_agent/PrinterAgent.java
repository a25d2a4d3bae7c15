/*
 * Builds the Keno ticket, draw list, prize table and test page as PrintDocument line lists, and
 * sends documents to a printer driver. Each builder starts from getDocumentWithHeader, which adds
 * an optional scaled logo and a training warning for test users, then appends its own lines.
 * printTicket, printRaffles and printPrizes only return the document; printTest passes its own to
 * print. Unless _4G_GC068 is present, print first makes sure Bluetooth is on, calling itself again
 * every five seconds under one shared static progress dialog, then resolves a driver and appends a
 * tag line. init constructs the IPosPrinter and Telpo classes and sets PrinterAvailable when a
 * driver resolves.
 */
package com.lanvitix.keno20.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.printer_agent.IPosPrinter;
import com.lanvitix.jb_clube.printer_agent.PrintDocument;
import com.lanvitix.jb_clube.printer_agent.PrintDocumentLine;
import com.lanvitix.jb_clube.printer_agent.PrinterDriver;
import com.lanvitix.jb_clube.printer_agent.QRCodeData;
import com.lanvitix.jb_clube.printer_agent.Telpo;
import com.lanvitix.jb_clube.printer_agent._4G_GC068;
import com.lanvitix.keno20.NetServices;
import com.lanvitix.keno20.classes.Betslip;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.PrizeInfo;
import com.lanvitix.keno20.classes.RaffleInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PrinterAgent {
    /**
     * Only init assigns this, and only to true; nothing in this class resets it.
     */
    public static boolean PrinterAvailable;
    /**
     * Shared across calls so the delayed retries of print reuse one "Ligando bluetooth" dialog
     * instead of stacking new ones.
     */
    private static ProgressDialog btDialog;

    public static void print(Context context, PrintDocument pData) {

        // verifica o status do bluetooth e tenta ligar
        if (!_4G_GC068.Present) {
            // The Bluetooth check is skipped entirely when _4G_GC068.Present is set.
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Globals.showMessage(context, "Bluetooth não é suportado neste aparelho!");
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                // A new dialog is created only if none is showing, so a retry that finds Bluetooth
                // still off keeps the existing one.
                if (btDialog == null || !btDialog.isShowing()) {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage("Ligando bluetooth");
                    btDialog.show();
                }
                // enable() only requests the change, so the method returns and calls print again
                // after 5000 ms. It keeps retrying every five seconds for as long as Bluetooth
                // stays off and the activity is alive.
                mBluetoothAdapter.enable();
                final Handler handler = new Handler(context.getMainLooper());
                handler.postDelayed(() -> {
                    // Retrying stops once the activity is finishing; the dialog reference is
                    // dropped there without calling dismiss.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        btDialog = null;
                        return;
                    }
                    print(context, pData);
                }, 5000);
                return;
            }
        }

        // Reached once Bluetooth is on or not needed, so any dialog left from a retry is closed
        // before printing.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // The tag and version line is appended to the caller's document itself, so printing the
        // same document twice adds the line twice.
        pData.addLine(driver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);
        driver.printDocument(pData);
    }

    private static void addTestUserWarning(PrintDocument doc) {
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    private static PrinterDriver getDriver(Context context) {
        return com.lanvitix.jb_clube.printer_agent.PrinterAgent.getDriver(context);
    }

    public static PrintDocument printTicket(Context context, Betslip betslip) {

        PrintDocument doc = getDocumentWithHeader(context);

        // Converts the bet time from UTC to local time; the kk pattern prints hours as 1 to 24.
        doc.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);
        doc.addLine("Bilhete Id:" + betslip.Id, PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);
        doc.addLine(context.getString(R.string.agente_) + betslip.AgentName, PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);

        // A PrintVia above 1 marks this copy as a reprint.
        if (betslip.PrintVia > 1)
            doc.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);

        doc.addLine("");
        doc.addLine(betslip.Quantity + " dezenas", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        //gera o "grid" das dezenas
        ArrayList<Integer> hunches = new ArrayList<>();
        // BetString is split on "-" and tokens that don't parse as integers are skipped silently,
        // so "05- 12-x" yields 5 and 12.
        String[] sNumbers = betslip.BetString.split("-");
        for (String number : sNumbers) {
            try {
                int i = Integer.parseInt(number.trim());
                hunches.add(i);
            } catch (Exception ignore) {
            }
        }
        // The grid covers numbers 1 to 80 in rows of ten. Each cell is three characters: the
        // two-digit number and a space, or three spaces.
        String last = "|";
        for (int i = 1; i < 81; i++) {
            if (hunches.contains(i))
                last += String.format(Locale.US, "%02d ", i);
            else
                last += "   ";
            // At every tenth number the trailing space is cut and a closing bar added: ten cells
            // of three characters, minus one, plus two bars gives 31 characters per row.
            if (i % 10 == 0) {
                doc.addLine(last.substring(0, last.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
                last = "|";
            }
        }

        doc.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) addTestUserWarning(doc);
        doc.addLine("");
        // The table below reads entries 0 to 10 by position and labels each with its index. The
        // list must therefore hold at least 11 entries, ordered by hits.
        ArrayList<PrizeInfo> prizes = DataSource.getPrizesByQuantity(betslip.Quantity);

        doc.addLine(" 0: " + Globals.floatToCurrencyString(prizes.get(0).Prize) + "        6: " + Globals.floatToCurrencyString(prizes.get(6).Prize));
        doc.addLine(" 1: " + Globals.floatToCurrencyString(prizes.get(1).Prize) + "        7: " + Globals.floatToCurrencyString(prizes.get(7).Prize));
        doc.addLine(" 2: " + Globals.floatToCurrencyString(prizes.get(2).Prize) + "        8: " + Globals.floatToCurrencyString(prizes.get(8).Prize));
        doc.addLine(" 3: " + Globals.floatToCurrencyString(prizes.get(3).Prize) + "        9: " + Globals.floatToCurrencyString(prizes.get(9).Prize));
        doc.addLine(" 4: " + Globals.floatToCurrencyString(prizes.get(4).Prize) + "       10: " + Globals.floatToCurrencyString(prizes.get(10).Prize));
        doc.addLine(" 5: " + Globals.floatToCurrencyString(prizes.get(5).Prize));

        doc.addLine("");
        doc.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo rInfo : betslip.Raffles) {
            doc.addLine(rInfo.getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
        }
        doc.addLine("");
        // The per-bet value comes from the first hunch, so Hunches must not be empty.
        doc.addLine(context.getString(R.string.valor_por_aposta) + ": " + Globals.floatToCurrencyString(betslip.Hunches.get(0).Amount, false), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);
        // The total is the betslip amount times the number of draws; for example, 2.00 over 5
        // draws prints 10.00.
        doc.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Amount * betslip.Raffles.size(), false), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);

        doc.addLine("");

        doc.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);

        doc.addLine("");

        // The region footer is split on newlines, and each part becomes its own centered small
        // line.
        if (Globals.userInfo.Region.TicketFooter != null) {
            String ticketFooter = Globals.userInfo.Region.TicketFooter;
            String[] split = ticketFooter.split("\n");
            for (String s : split) {
                doc.addLine(s, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.SMALL);
            }
            doc.addLine("");

        }
        doc.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        return doc;
    }

    public static PrintDocument printRaffles(Activity context, ArrayList<RaffleInfo> raffles) {
        PrintDocument doc = getDocumentWithHeader(context);
        // The region header is added with an extra newline after the shared header.
        doc.addLine(Globals.userInfo.Region.TicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo r : raffles) {
            doc.addLine(r.getFormatted());
        }
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        return doc;
    }

    public static PrintDocument printPrizes(FragmentActivity context, ArrayList<PrizeInfo> prizes) {

        PrintDocument doc = getDocumentWithHeader(context);
        doc.addLine(context.getString(R.string.keno) + " - " + context.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // Walks quantities 1 to 10 and hit counts 0 to 10, printing only prizes above zero. Ten
        // hits get their own format so the amounts line up with the single-digit rows.
        for (int q = 1; q <= 10; q++) {
            doc.addLine(q + (q == 1 ? " dezena" : " dezenas"));
            for (int h = 0; h <= 10; h++) {
                PrizeInfo pInfo = getByQuantityHits(q, h);
                if (pInfo.Prize > 0) {
                    if (h < 10)
                        doc.addLine("  " + h + (h == 1 ? " acerto :  " : " acertos:  ") + Globals.floatToCurrencyString(pInfo.Prize));
                    else
                        doc.addLine(" 10 acertos: " + Globals.floatToCurrencyString(pInfo.Prize));
                }
            }
        }
        doc.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        return doc;
    }

    /**
     * Matches on the Hits field rather than the position, scanning the first 11 entries and
     * returning null when none match. The list is fetched again on every call, which is 110 calls
     * per printPrizes.
     */
    private static PrizeInfo getByQuantityHits(int q, int h) {
        ArrayList<PrizeInfo> prizes = DataSource.getPrizesByQuantity(q);
        for (int j = 0; j <= 10; j++) {
            if (prizes.get(j).Hits == h)
                return prizes.get(j);
        }
        return null;
    }

    public static void printTest(Activity context) {

        getDriver(context);

        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument doc = getDocumentWithHeader(context);

        doc.addLine(context.getResources().getString(R.string.app_name), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine(getSeparator());
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.LEFT);
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.RIGHT);
        doc.addLine(getSeparator());
        doc.addLine("");

        print(context, doc);
    }

    private static String getSeparator() {
        // A row of dots exactly PrinterDriver.Columns characters wide.
        return Globals.rightPadding("", ".", PrinterDriver.Columns);
    }

    private static String getQrCodeData(Context context, Betslip betslip) {
        String data;
        String packageName = context.getPackageName();
        Integer versionCode = Globals.VERSION_CODE;
        String agentName = betslip.AgentName;
        String betslipCode = betslip.Code;
        Integer betslipId = betslip.Id;
        // Packs server base, package name, version code, agent name, betslip code and betslip id
        // into one pipe-separated string for the QR code.
        data = String.format("%s|%s|%d|%s|%s|%d", NetServices.SERVER_BASE, packageName, versionCode, agentName, betslipCode, betslipId);
        return data;
    }

    private static PrintDocument getDocumentWithHeader(Context context) {
        PrintDocument doc = new PrintDocument();

        // The logo is added only when the driver reports bitmap support and a logo is loaded; it
        // is scaled to the printer's pixel width.
        if (PrinterDriver.BitmapSupport && Globals.logo != null) {
            doc.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        if (Globals.userInfo.IsTestUser) addTestUserWarning(doc);
        return doc;
    }

    private static Bitmap resizeBitmap(Bitmap bitmap, int pixelsWidth) {
        // The same ratio is applied to both axes to keep the aspect ratio. For example, a logo 192
        // pixels wide on a 384-pixel printer gets ratio 2.0, and 100 pixels of height become 200.
        // Passing true to createBitmap enables filtering while scaling.
        float ratio = (float) pixelsWidth / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static void installPrinter(Context context, String selected, String address) {
        // Stores the lowercased type and the address in the private "printer" preferences; apply()
        // writes them in the background.
        SharedPreferences sp = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("type", selected.toLowerCase());
        editor.putString("connectionString", address);
        editor.apply();
    }

    public static void init(Context context) {

        // The constructors run only for their side effects and any failure is swallowed. For
        // IPosPrinter, ExceptionInInitializerError is also caught, so a failed static
        // initialisation doesn't stop startup; Telpo catches only Exception.
        try {
            new IPosPrinter(context);
        } catch (Exception | ExceptionInInitializerError e) {
        }
        try {
            new Telpo(context);
        } catch (Exception e) {
        }

        // The flag becomes true only if a driver resolves after both constructors have run.
        if (getDriver(context) != null)
            PrinterAvailable = true;

    }
}
