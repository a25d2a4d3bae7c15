/*
 * Builds receipt-printer documents for every game and report the app shows, then routes them to
 * whichever printer driver the device provides. Most public print methods first call getDriver and
 * stop with a message when it returns null. They then start a PrintDocument with
 * getDocumentWithHeader and append lines sized by getSeparator or justify2Strings against
 * PrinterDriver.Columns. Finally they hand the document to print, which waits for Bluetooth,
 * stamps a version footer, crops marked lines and calls the driver. The ticket and status builders
 * instead return the document, and the caller prints it later through printDocument. Shared state
 * lives in static fields: btDialog for the Bluetooth wait, PrinterAvailable set by init, and the
 * PrinterDriver statics that set width and bitmap support.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.format.DateFormat;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;
import com.lanvitix.jb_clube.classes.BalanceInfo;
import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.DebtInfo;
import com.lanvitix.jb_clube.classes.FinHistoryItem;
import com.lanvitix.jb_clube.classes.GroupInfo;
import com.lanvitix.jb_clube.classes.GroupsHelper;
import com.lanvitix.jb_clube.classes.PickInfo;
import com.lanvitix.jb_clube.classes.PickerPicksInfo;
import com.lanvitix.jb_clube.classes.PicksToPickInfo;
import com.lanvitix.jb_clube.classes.RaffleGroupInfo;
import com.lanvitix.jb_clube.classes.RaffleInfo;
import com.lanvitix.jb_clube.classes.ResultsInfo;
import com.lanvitix.jb_clube.classes.TicketPartInfo;
import com.lanvitix.jb_clube.classes.UserInfo;
import com.lanvitix.quinabr.classes.DataSource;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.seninha.classes.TicketPart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PrinterAgent {
    /**
     * Progress dialog shown while print waits for Bluetooth to be turned on. It is static so that
     * every 5-second retry reuses the same dialog, and it is cleared once printing goes ahead.
     */
    private static ProgressDialog btDialog;
    /**
     * Set to true by init when getDriver returns a driver at start-up. No method in this class
     * sets it back to false.
     */
    public static boolean PrinterAvailable;

    /**
     * Probes the built-in terminal drivers at start-up. Each constructor runs in its own try
     * block, so a device without that hardware's library or service does not stop the next probe.
     * ExceptionInInitializerError is caught as well, because a failing static initializer throws
     * an Error, not an Exception. Although the parameter is named applicationContext, it is cast
     * to Activity below, so passing a plain application Context throws ClassCastException.
     */
    public static void init(Context applicationContext) {
        _4G_GC068.checkIfPresent();
        try {
            new IPosPrinter(applicationContext);
        } catch (Exception | ExceptionInInitializerError ex) {
        }

        try {
            new Telpo(applicationContext);
        } catch (Exception ex) {
        }

        GPOS800.getInstance((Activity) applicationContext);

        // PrinterAvailable becomes true only when the probes or the saved preferences yield a
        // driver; otherwise the flag keeps its previous value.
        if (getDriver(applicationContext) != null) {
            PrinterAvailable = true;
        }
    }

    /**
     * Sends a finished document to the current driver. Unless the device is the one flagged by
     * _4G_GC068.Present, Bluetooth must be on. With no adapter it shows a message and stops. With
     * the adapter off it shows btDialog and re-posts itself every 5000 ms, with no retry limit,
     * until Bluetooth is on or the Activity is finishing. Only then does it close the dialog, resolve the driver, append the
     * footer, crop marked lines and call the driver's printDocument.
     */
    private static void print(final Context context, final PrintDocument pData) {
        if (!_4G_GC068.Present) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Globals.showMessage(context, context.getString(R.string.bt_nao_suportado));
                return;
            }
            if (!bluetoothAdapter.isEnabled()) {
                // Only one dialog is created: if the dialog from a previous retry is still showing
                // it is kept, so the 5-second loop never stacks dialogs.
                if (btDialog == null || !btDialog.isShowing())
                {
                    btDialog = new ProgressDialog(context);
                    btDialog.setMessage(context.getString(R.string.ligue_bluetooth));
                    btDialog.show();
                }

                // Re-enters print with the same document. The Handler is bound to the context's
                // main looper, so the retry, and the dialog dismissal it may reach, run on the UI
                // thread.
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            btDialog = null;
                            return;
                        }
                        PrinterAgent.print(context, pData);
                    }
                }, 5000);
                return;
            }
        }

        // Reached only when printing can go ahead, so any dialog left by earlier retries is closed
        // and the field is reset for the next wait.
        if (btDialog != null) {
            btDialog.dismiss();
            btDialog = null;
        }

        // The driver is resolved again on every call, including each retry, so it reflects the
        // preferences and hardware flags at the moment of printing.
        PrinterDriver driver = getDriver(context);
        if (driver == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // The small right-aligned footer with the driver tag and app version is added to the
        // caller's document itself, so printing the same PrintDocument twice adds the footer
        // twice.
        pData.addLine(driver.getTag() + " " + Globals.VERSION_NAME, PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);

        // Only String contents marked CropToColumns are cut to PrinterDriver.Columns; bitmaps, QR
        // codes and unmarked lines pass through unchanged. With 32 columns, a marked 40-character
        // line keeps its first 32 characters, and a 20-character line stays whole thanks to
        // Math.min.
        for (int i = 0; i < pData.Lines.size(); i++) {
            PrintDocumentLine line = pData.Lines.get(i);
            if (line.Content instanceof String && line.CropToColumns) {
                String content = (String) line.Content;
                pData.Lines.get(i).Content = content.substring(0, Math.min(content.length(), PrinterDriver.Columns));
            }
        }

        driver.printDocument(pData);
    }

    /**
     * Returns the saved printer settings as a two-element array. Element 0 is the type, lowercased
     * and defaulting to "dpp". Element 1 is the connection string, or null when none was saved. It
     * reads the same "printer" preferences file that getDriver uses.
     */
    public static String[] getInstalledPrinter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        String[] res = new String[2];
        res[0] = preferences.getString("type", "dpp").toLowerCase();
        res[1] = preferences.getString("connectionString", null);
        return res;
    }

    /**
     * Chooses the driver. It first tries hardware built into the terminal, in a fixed order, and
     * only then the saved preferences, so built-in hardware wins even when the user saved another
     * printer. A null result means nothing is configured, and every public print method relies on
     * that to show the no-printer message.
     */
    public static PrinterDriver getDriver(Context context) {
        if (_4G_GC068.Present) {
            return new _4G_GC068(context);
        }

        if (IPosPrinter.INSTANCE != null && IPosPrinter.INSTANCE.isPresent()) {
            // Every lookup of this driver sets bitmap support and a 24-column width again before
            // returning the shared instance.
            IPosPrinter.BitmapSupport = true;
            IPosPrinter.Columns = 24;
            return IPosPrinter.INSTANCE;
        }

        if (GPOS800.isPresent()) {
            // The context is cast to Activity here, so any caller that reaches this branch must
            // pass an Activity.
            return GPOS800.getInstance((Activity) context);
        }

        if (Telpo.isPresent) {
            return Telpo.INSTANCE;
        }

        // Fallback for external printers. The type is lowercased and defaults to "dpp", but
        // without a saved connection string no driver is built, whatever the type.
        SharedPreferences preferences = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        String type = preferences.getString("type", "dpp").toLowerCase();
        String connectionString = preferences.getString("connectionString", null);

        if (connectionString == null) {
            return null;
        }
        // Branch order matters: the exact "innerprinter" is tested first, then "inner printer"
        // after trim, then any type containing "dpp", then the prefixes TH, MH and NP. Because
        // type was lowercased, the prefix tests uppercase it again: a saved "th-580" becomes
        // "TH-580" and takes the TH branch. Anything else falls to the presence-checked driver or,
        // failing that, the generic one.
        if ("innerprinter".equals(type)) {
            return new SunmiDriver(context);
        } else if ("inner printer".equals(type.trim())) {
            return new GPOS700(context, connectionString);
        } else if (type.contains("dpp")) {
            return new DPP250(context, connectionString);
        } else if (type.toUpperCase().startsWith("TH")) {
            return new TH03085(context, connectionString);
        } else if (type.toUpperCase().startsWith("MH")) {
            return new MH20935(context, connectionString);
        } else if (type.toUpperCase().startsWith("NP")) {
            return new MHT5800(context, connectionString);
        } else if (PagSeguro.isPresent()) {
            return new PagSeguro(context, connectionString);
        } else {
            return new GenericDriver(context, connectionString);
        }
    }

    /**
     * Builds, but does not print, a standard ticket. It holds the region header, date, Id, agent,
     * a reprint notice when PrintVia exceeds 1, each part's text in large font, the raffle list,
     * value, QR code, code text and the optional region footer. The caller prints the result
     * through printDocument.
     */
    public static PrintDocument printTicket(final Activity context, Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        // In the Android DateFormat pattern, kk is the hour on a 1–24 scale, so a time just after
        // midnight prints with hour 24.
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (TicketPartInfo part : betslip.Parts) {
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            // Each part's text is split on newlines so that every row becomes its own document
            // line with its own alignment and size.
            for (String line : part.toString(false).split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.LARGE);
            }
        }

        pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // Raffle labels count up from the slip's own Id: a slip with Id 500 and three raffles
        // prints (500), (501) and (502).
        int raffleId = betslip.Id;
        for (RaffleInfo raffle : betslip.Raffles) {
            pData.addLine(String.format("%s %s (%d)",
                    Globals.dateToString(raffle.Date, "dd/MM/yyyy"),
                    raffle.Name,
                    raffleId), PrintDocumentLine.TEXT_ALIGN.CENTER);
            raffleId++;
        }
        pData.addLine("");

        // For test users this adds a second warning block, on top of the one getDocumentWithHeader
        // already placed at the top.
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        pData.addLine(context.getString(R.string.valor_da_aposta) + ": " + Globals.floatToCurrencyString(betslip.getTotalValue(), false));
        pData.addLine("");
        pData.addLine("");
        // getQrCodeData recognises this Betslip type and returns the pipe-separated payload; the
        // same code is also printed as text under the QR code.
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");

        // The footer is optional. When it is present, each of its lines is centred on its own and
        // a blank line follows.
        if (Globals.userInfo.Region.TicketFooter != null) {
            for (String line : Globals.userInfo.Region.TicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Football-pool version of printTicket with the same layout. Any part whose bet type is free
     * is left out of the part list and printed once, on its own line, after the list.
     */
    public static PrintDocument printFutebolFacilTicket(final Activity context, com.lanvitix.ff.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(Globals.userInfo.Region.FutebolFacilTicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        com.lanvitix.ff.classes.TicketPartInfo mgbPart = null;
        // If several parts are free, mgbPart ends up holding the last one, so only that part's
        // first bet is printed below.
        for (com.lanvitix.ff.classes.TicketPartInfo part : betslip.Parts) {
            if (part.BetType.Rules.IsFree) {
                mgbPart = part;
                continue;
            }

            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (String line : part.toString(false).split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.LARGE);
            }
        }

        pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (mgbPart != null) {
            // Only the first bet's raw value is shown, passed through translateDigit before
            // printing.
            pData.addLine("Bola Ouro: " + com.lanvitix.ff.classes.TicketPartInfo.translateDigit(mgbPart.Bets.get(0).getRaw()));
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        int raffleId = betslip.Id;
        for (com.lanvitix.ff.classes.RaffleInfo raffle : betslip.Raffles) {
            // Unlike printTicket, raffle dates are converted from UTC before formatting. The
            // labels again count up from the slip Id.
            pData.addLine(String.format("%s %s (%d)",
                    Globals.dateToString(Globals.utcToLocal(raffle.Date), "dd/MM/yyyy"),
                    raffle.Name,
                    raffleId), PrintDocumentLine.TEXT_ALIGN.CENTER);
            raffleId++;
        }
        pData.addLine("");

        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        pData.addLine(context.getString(R.string.valor_da_aposta) + ": " + Globals.floatToCurrencyString(betslip.getTotalValue(), false));
        pData.addLine("");
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");

        if (Globals.userInfo.Region.FutebolFacilTicketFooter != null) {
            for (String line : Globals.userInfo.Region.FutebolFacilTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Entry point for the documents returned by the ticket builders. It shows the no-printer
     * message when getDriver finds nothing; otherwise it hands off to print, which does its own
     * Bluetooth and driver checks.
     */
    public static void printDocument(Activity context, PrintDocument pData) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        print(context, pData);
    }

    /**
     * Adds four centred lines marking the printout as having no value. Builders call it for test
     * users, sometimes several times in the same document.
     */
    private static void addTestUserWarning(PrintDocument pData) {
        pData.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("***** SEM VALOR *****", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("*** EM TREINAMENTO **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("*********************", PrintDocumentLine.TEXT_ALIGN.CENTER);
    }

    /**
     * Prints the bet-type table: one row per BetInfo, with the prefix padded on the right to 4,
     * the prize padded on the left to 4, then the name. The no-printer check runs before any
     * document is built.
     */
    public static void printBets(final Activity context, ArrayList<BetInfo> bets) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (BetInfo bet : bets) {
            pData.addLine(Globals.rightPadding(bet.Prefix, " ", 4)
                    + " " + Globals.leftPadding(String.valueOf(bet.Prize), " ", 4)
                    + " " + bet.Name);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Same prize table as printBets, for the football-pool BetInfo type.
     */
    public static void printFfBets(final Activity context, ArrayList<com.lanvitix.ff.classes.BetInfo> bets) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.premios), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.BetInfo bet : bets) {
            pData.addLine(Globals.rightPadding(bet.Prefix, " ", 4)
                    + " " + Globals.leftPadding(String.valueOf(bet.Prize), " ", 4)
                    + " " + bet.Name);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Prints a collection receipt when the value is zero or more, and a payment receipt when it is
     * negative.
     */
    public static void printPickReceipt(Activity context, PickInfo pickInfo) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        if (pickInfo.Value >= 0) {
            pData.addLine(context.getString(R.string.recibo_de_recolha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        } else {
            pData.addLine(context.getString(R.string.recibo_de_pagamento), PrintDocumentLine.TEXT_ALIGN.CENTER);
            // The sign is flipped on the caller's PickInfo itself. A Value of -25 prints as a
            // payment of 25 and stays 25 in the object after the call.
            pickInfo.Value *= -1;
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + pickInfo.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + pickInfo.Picker.Username);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(pickInfo.Date));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(pickInfo.Value));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        // Four blank lines come before the closing dashed rule, leaving empty paper between the
        // data and the rule.
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // Together with the earlier calls, a test user's receipt carries the warning three times:
        // under the title, after the data and after the closing rule.
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Payment receipt for a paid standard ticket. The agent line shows the logged-in user, the
     * date is DatePaid converted from UTC, and the value is the slip's Return.
     */
    public static void printPayTicketReceipt(Activity context, UserInfo agentInfo, Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_jb), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        // agentInfo may be null; the line then ends after its label instead of failing.
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same layout as printPayTicketReceipt, for the seninha Betslip type; only the title resource
     * differs.
     */
    public static void printSenaPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.seninha.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_sena), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the lotinha Betslip type, with its own title resource.
     */
    public static void printLotinhoPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.lotinha.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_lotinho), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the keno20 Betslip type, with its own title resource.
     */
    public static void printKeno20PayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.keno20.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_keno20), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the quininha Betslip type, with its own title resource.
     */
    public static void printQuinaPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.quininha.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_quina), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the quinabr Betslip type, with its own title resource.
     */
    public static void printQuinaBrPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.quinabr.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_quinabr), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the rifa Betslip type, with its own title resource.
     */
    public static void printRifaPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.rifa.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_rifa), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Same receipt layout for the football-pool Betslip type, with its own title resource.
     */
    public static void printFfPayTicketReceipt(Activity context, UserInfo agentInfo, com.lanvitix.ff.classes.Betslip betslip) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.recibo_de_pagamento_ff), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("Id:      " + betslip.Id);
        pData.addLine("Agente:  " + Globals.userInfo.Username);
        pData.addLine("Recolha: " + ((agentInfo != null) ? agentInfo.Username : ""));
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + Globals.dateTimeToString(Globals.utcToLocal(betslip.DatePaid)));
        pData.addLine("Valor:   " + Globals.floatToCurrencyString(betslip.Return));
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("");
        pData.addLine("--------------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Lists raffles grouped by local calendar day. Each raffle's date is converted from UTC and
     * cut to midnight, and a date heading is printed whenever that midnight is later than the last
     * heading. A raffle dated earlier than the current heading is listed under that heading, with
     * no new one.
     */
    public static void printRaffles(final Activity context, ArrayList<RaffleInfo> raffles) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        // lastDate starts at the epoch (0 ms). The first raffle therefore always gets a heading,
        // and the blank line that separates days is skipped before that first heading.
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(0);
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.loterias), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (RaffleInfo raffle : raffles) {
            Calendar raffleDate = Globals.utcToLocal(raffle.Date);
            raffleDate.set(Calendar.HOUR_OF_DAY, 0);
            raffleDate.set(Calendar.MINUTE, 0);
            raffleDate.set(Calendar.SECOND, 0);
            raffleDate.set(Calendar.MILLISECOND, 0);
            if (raffleDate.getTimeInMillis() > lastDate.getTimeInMillis()) {
                if (lastDate.getTimeInMillis() > 0) {
                    pData.addLine("");
                }
                lastDate.setTimeInMillis(raffleDate.getTimeInMillis());
                pData.addLine(Globals.dateToString(lastDate, "dd/MM/yyyy"));
            }
            // Each row pads the name on the right to 10 and the " 1/" plus MaxPrize text on the
            // left to 4; with MaxPrize 5 the text is " 1/5", already 4 characters.
            pData.addLine(Globals.rightPadding(raffle.Name, " ", 10)
                    + Globals.leftPadding(" 1/" + raffle.MaxPrize, " ", 4));
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Football-pool copy of printRaffles, with the same grouping by day and the same row layout.
     */
    public static void printFfRaffles(final Activity context, ArrayList<com.lanvitix.ff.classes.RaffleInfo> raffles) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTimeInMillis(0);
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.loterias), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (com.lanvitix.ff.classes.RaffleInfo raffle : raffles) {
            Calendar raffleDate = Globals.utcToLocal(raffle.Date);
            raffleDate.set(Calendar.HOUR_OF_DAY, 0);
            raffleDate.set(Calendar.MINUTE, 0);
            raffleDate.set(Calendar.SECOND, 0);
            raffleDate.set(Calendar.MILLISECOND, 0);
            if (raffleDate.getTimeInMillis() > lastDate.getTimeInMillis()) {
                if (lastDate.getTimeInMillis() > 0) {
                    pData.addLine("");
                }
                lastDate.setTimeInMillis(raffleDate.getTimeInMillis());
                pData.addLine(Globals.dateToString(lastDate, "dd/MM/yyyy"));
            }
            pData.addLine(Globals.rightPadding(raffle.Name, " ", 10)
                    + Globals.leftPadding(" 1/" + raffle.MaxPrize, " ", 4));
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Prints the daily balance from text that BalanceInfo formats itself: group 2 gets the agent
     * view and groups 14 and 16 the client view, as FragmentBalance shows them; other groups print
     * both blank. Both returned elements are split on newlines and printed left-aligned, [0]
     * first, then [1], followed by the balance timestamp converted from UTC.
     */
    public static void printDailyBalance(final Activity context, BalanceInfo info) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        String[] lines_tuple = {"", ""};
        if (Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT)
            lines_tuple = info.printAsAgent(context);
        else if (Globals.userInfo.GroupId == GroupInfo.GROUP_ONUSER || Globals.userInfo.GroupId == GroupInfo.GROUP_AGENT_ONLINE)
            lines_tuple = info.printAsClient(context);

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(getSeparator());
        for (String line : lines_tuple[0].split("\n")) {
            pData.addLine(line);
        }
        for (String line : lines_tuple[1].split("\n")) {
            pData.addLine(line);
        }

        pData.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(Globals.dateTimeToString(Globals.utcToLocal(info.date)));
        pData.addLine(getSeparator(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        print(context, pData);
    }

    /**
     * Prints every group from GroupsHelper as "[id] numbers name", with the Id zero-padded to two
     * digits, so Id 5 prints as [05]. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static void printGroups(final Context context) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("GRUPOS", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (GroupInfo group : GroupsHelper.getGroupsSet()) {
            pData.addLine(String.format(Locale.US, "[%02d] %s %s", group.Id, group.Numbers, group.Name), PrintDocumentLine.TEXT_ALIGN.LEFT);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Results by raffle group for one date. For each group, only the first entry of RaffleDates
     * (valueAt(0)) is printed, one large line per raffle from getResultsPrintable. The closing
     * timestamp is the device's current time.
     */
    public static void printResultsJB(final Context context, ArrayList<RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (RaffleGroupInfo rg : results) {
            for (RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.LARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same structure as the grouped printResultsJB, but each group's name is a centred heading and
     * the results use extra-large font.
     */
    public static void printResultsBola5(Context context, ArrayList<com.lanvitix.quininha.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.quininha.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.quininha.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Raffle results from a ResultsInfo. A blank line follows each result, except the last, which
     * is followed by a separator instead.
     */
    public static void printResultsRifa(final Context context, ResultsInfo results) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine("");
        pData.addLine("Rifas de " + Globals.dateToString(results.Date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        for (com.lanvitix.rifa.classes.RaffleInfo r : results.Rifa) {
            pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT);
            // The last result is found by identity with the list's final element; an empty list
            // prints no result lines.
            if (r == results.Rifa.get(results.Rifa.size() - 1)) {
                pData.addLine(getSeparator());
            } else {
                pData.addLine(""); // empty line between results
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same layout as printResultsBola5, for the seninha group and raffle types.
     */
    public static void printResultsBola6(Context context, ArrayList<com.lanvitix.seninha.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.seninha.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.seninha.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same layout as printResultsBola5, for the keno20 group and raffle types.
     */
    public static void printResultsKeno20(Context context, ArrayList<com.lanvitix.keno20.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.keno20.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.keno20.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same layout as printResultsBola5, for the quinabr group and raffle types.
     */
    public static void printResultsQuinaBr(Context context, ArrayList<com.lanvitix.quinabr.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.quinabr.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.quinabr.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same layout as printResultsBola5, for the lotinha group and raffle types.
     */
    public static void printResultsLotinho(Context context, ArrayList<com.lanvitix.lotinha.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.lotinha.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.lotinha.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Same layout as printResultsBola5, for the football-pool group and raffle types.
     */
    public static void printResultsFF(Context context, ArrayList<com.lanvitix.ff.classes.RaffleGroupInfo> results, Calendar date) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateToString(date, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        for (com.lanvitix.ff.classes.RaffleGroupInfo rg : results) {
            pData.addLine(rg.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (com.lanvitix.ff.classes.RaffleInfo r : rg.RaffleDates.valueAt(0)) {
                pData.addLine(r.getResultsPrintable(), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Prints results already laid out by ResultsInfo.getFormatted, one extra-large line per
     * newline-separated row, then the current device time.
     */
    public static void printResultsJB(Context context, ResultsInfo results) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        for (String line : results.getFormatted().split("\n")) {
            pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Prints the prizes of each JB raffle from position 1 upward, up to that raffle's MaxPrize.
     * The heading date comes from the first raffle only; an empty list prints a no-results line
     * instead.
     */
    public static void printResults(final Context context, ArrayList<RaffleInfo> results) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("RESULTADOS JB - " + (results.isEmpty() ? "" : Globals.dateToString(results.get(0).Date, "dd/MM/yyyy")), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (results.isEmpty()) {
            pData.addLine("-- SEM RESULTADOS --");
        } else {
            for (RaffleInfo raffle : results) {
                pData.addLine(raffle.Name);
                // The break test runs after a row is printed, so MaxPrize rows appear: MaxPrize 5
                // prints rows 01 to 05, while MaxPrize 0 or less still prints row 01. The loop
                // never goes past 10.
                for (int p = 1; p <= 10; p++) {
                    String hunch = raffle.Results.get(p);
                    // A missing or empty result still gets its row, showing only the position
                    // label, so the positions stay in sequence.
                    if (hunch == null || hunch.isEmpty()) {
                        pData.addLine(String.format(Locale.US, "%02d:", p));
                    } else {
                        // Only four-character results are looked up with GroupsHelper.getByHunch
                        // and get the group name appended; results of other lengths print as they
                        // are.
                        if (hunch.length() == 4) {
                            pData.addLine(String.format(Locale.US, "%02d: %s - %s", p, hunch, GroupsHelper.getByHunch(hunch).Name), PrintDocumentLine.TEXT_ALIGN.LEFT, true);
                        } else {
                            pData.addLine(String.format(Locale.US, "%02d: %s", p, hunch));
                        }
                    }
                    if (p >= raffle.MaxPrize) {
                        break;
                    }
                }
                pData.addLine("");
            }
        }
        pData.addLine("----------------");
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Seninha results: a centred name and result line per raffle, with the heading date taken from
     * the first raffle. An empty list prints the no-results line, and the document ends with both
     * a dotted and a dashed rule.
     */
    public static void printResultsSena(final Context context, ArrayList<com.lanvitix.seninha.classes.RaffleInfo> results) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("RESULTADOS SENINHA - " + (results.isEmpty() ? "" : Globals.dateToString(results.get(0).Date, "dd/MM/yyyy")), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (results.isEmpty()) {
            pData.addLine("-- SEM RESULTADOS --", PrintDocumentLine.TEXT_ALIGN.CENTER);
        } else {
            for (com.lanvitix.seninha.classes.RaffleInfo raffle : results) {
                pData.addLine(raffle.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
                pData.addLine(raffle.Result, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Quininha copy of printResultsSena, with the same layout and the same handling of an empty
     * list.
     */
    public static void printResultsQuina(final Context context, ArrayList<com.lanvitix.quininha.classes.RaffleInfo> results) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("RESULTADOS QUININHA - " + (results.isEmpty() ? "" : Globals.dateToString(results.get(0).Date, "dd/MM/yyyy")), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (results.isEmpty()) {
            pData.addLine("-- SEM RESULTADOS --", PrintDocumentLine.TEXT_ALIGN.CENTER);
        } else {
            for (com.lanvitix.quininha.classes.RaffleInfo raffle : results) {
                pData.addLine(raffle.Name, PrintDocumentLine.TEXT_ALIGN.CENTER);
                pData.addLine(raffle.Result, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
        }
        pData.addLine("");
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()));
        pData.addLine(getSeparator());
        pData.addLine("----------------", PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Sales report with one line per slip. Each line shows the local time, the Id zero-padded to 6
     * (1234 becomes 001234), the first raffle's name and the total value padded to 4. A null or
     * empty list prints a no-sales line instead of rows.
     */
    public static void printMyTickets(final Activity context, Calendar fromDate, Calendar toDate, ArrayList<Betslip> items) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.relatorio_de_vendas), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(Globals.dateToString(fromDate, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (items != null && !items.isEmpty()) {
            pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (Betslip betslip : items) {
                pData.addLine(Globals.dateToString(Globals.utcToLocal(betslip.mDate), "kk:mm:ss") + " " +
                        Globals.leftPadding(String.valueOf(betslip.Id), "0", 6) + " " + betslip.Raffles.get(0).Name + " " +
                        Globals.leftPadding(Globals.floatToCultureString(betslip.getTotalValue()), " ", 4));
            }
        } else {
            pData.addLine("** SEM VENDAS NO PERÍODO **");
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // The closing line shows toDate converted from UTC, not the current time.
        pData.addLine(Globals.dateTimeToString(Globals.utcToLocal(toDate)));

        print(context, pData);
    }

    /**
     * Financial history report: each item's time, description and amount on one line. For test
     * users the warning is placed both before and after the items. A null or empty list prints a
     * no-data line.
     */
    public static void printFinHistory(final Activity context, Calendar fromDate, Calendar toDate, ArrayList<FinHistoryItem> items) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(context.getString(R.string.relatorio_geral), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(Globals.dateToString(fromDate, "dd/MM/yyyy"), PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (items != null && !items.isEmpty()) {
            pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            for (FinHistoryItem finHistoryItem : items) {
                pData.addLine(DateFormat.format("kk:mm:ss", finHistoryItem.Date).toString()
                        + " " + finHistoryItem.Description + " " + Globals.floatToCultureString(finHistoryItem.Amount));
            }
        } else {
            pData.addLine("** SEM DADOS NO PERÍODO **");
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("--------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(Globals.dateTimeToString(Globals.utcToLocal(toDate)));

        print(context, pData);
    }

    /**
     * Daily statement built from DebtInfo. Every row uses justify2Strings, so the label sits at
     * the left margin and the value at the right margin.
     */
    public static void printDebtInfo(Context context, DebtInfo debtInfo) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("EXTRATO DIÁRIO", PrintDocumentLine.TEXT_ALIGN.CENTER);
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        pData.addLine(justify2Strings(context.getString(R.string.data) + ":", Globals.dateToString(debtInfo.read_date, "dd/MM/yyyy")));
        pData.addLine(justify2Strings(context.getString(R.string.id_revenda) + ":", String.valueOf(Globals.userInfo.Id)));
        pData.addLine(justify2Strings(context.getString(R.string.revenda) + ":", Globals.userInfo.Username));
        pData.addLine(justify2Strings(context.getString(R.string.supervisor) + ":", String.valueOf(Globals.userInfo.BranchId)));

        pData.addLine(getSeparator());

        // The previous balance takes its label from its sign and prints the absolute value.
        // pre_debt 50 prints under the anterior label, -50 prints as 50 under the haver-anterior
        // label, and exactly 0 also takes the second label.
        pData.addLine(justify2Strings(context.getString((debtInfo.pre_debt > 0) ? R.string.anterior : R.string.haver_anterior) + ":",
                Globals.floatToCultureString(Math.abs(debtInfo.pre_debt))));

        pData.addLine(justify2Strings(context.getString(R.string.total_dia) + ":",
                Globals.floatToCultureString(debtInfo.total_amount)));

        pData.addLine(justify2Strings(context.getString(R.string.venda_cr ) + ":",
                Globals.floatToCultureString(debtInfo.credit_sell )));

        pData.addLine(justify2Strings(context.getString(R.string.comiss_o ) + ":",
                Globals.floatToCultureString(debtInfo.v_comission )));

        pData.addLine(justify2Strings(context.getString(R.string.comissao_cr ) + ":",
                Globals.floatToCultureString(debtInfo.online_comission )));

        pData.addLine(justify2Strings(context.getString(R.string.premios ) + ":",
                Globals.floatToCultureString(debtInfo.total_prize )));

        pData.addLine(justify2Strings(context.getString(R.string.resgate_cr ) + ":",
                Globals.floatToCultureString(debtInfo.credit_withdraw )));

        pData.addLine(justify2Strings(context.getString(R.string.caixa ) + ":",
                Globals.floatToCultureString(debtInfo.provision )));

        pData.addLine(justify2Strings(context.getString(R.string.pagamento ) + ":",
                Globals.floatToCultureString(debtInfo.extra_provision )));

        pData.addLine(justify2Strings(context.getString(R.string.estorno ) + ":",
                Globals.floatToCultureString(debtInfo.chargeback )));

        pData.addLine(justify2Strings(context.getString(R.string.estorno_com ) + ":",
                Globals.floatToCultureString(debtInfo.comission_chargeback )));

        pData.addLine(justify2Strings(context.getString(R.string.estorno_com_online ) + ":",
                Globals.floatToCultureString(debtInfo.online_comission_chargeback )));

        // The closing balance splits the other way: debt of 0 or more, including 0, takes the deve
        // label, and a negative debt prints its absolute value under haver.
        pData.addLine(justify2Strings(context.getString((debtInfo.debt >= 0) ? R.string.deve : R.string.haver) + ":",
                Globals.floatToCultureString(Math.abs(debtInfo.debt))));

        pData.addLine(getSeparator());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(Globals.dateTimeToString(Calendar.getInstance()), PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Cash-tape report for one collector. Each pick gets a row with its Id zero-padded to 4 (7
     * becomes 0007), local time, agent name and value, then come the total and the visit count. A
     * null Picks counts as an empty list for both the total and the count.
     */
    public static void printPickerPicks(Context context, PickerPicksInfo pickerPicksInfo) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("FITA DE CAIXA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        pData.addLine(justify2Strings(context.getString(R.string.data) + ":", Globals.dateToString(pickerPicksInfo.BaseDate, "dd/MM/yyyy")));
        pData.addLine(justify2Strings(context.getString(R.string.id_recolha) + ":", String.valueOf(pickerPicksInfo.PickerId)));
        pData.addLine(justify2Strings(context.getString(R.string.recolha) + ":", pickerPicksInfo.PickerName));
        pData.addLine(getSeparator());

        if (pickerPicksInfo.Picks == null || pickerPicksInfo.Picks.isEmpty())
            pData.addLine(context.getString(R.string.sem_registros), PrintDocumentLine.TEXT_ALIGN.CENTER);

        // The total is a float sum of the same Value fields printed on each row, so the row
        // amounts and the total come from one source.
        float total = 0;
        if (pickerPicksInfo.Picks != null) {
            for (PickInfo p : pickerPicksInfo.Picks) {
                pData.addLine(justify2Strings(String.format(Locale.US, "%04d %s %s", p.Id, Globals.dateToString(Globals.utcToLocal(p.Date), "kk:mm"), p.AgentName), Globals.floatToCurrencyString(p.Value)));
                total += p.Value;
            }
        }
        pData.addLine(getSeparator());
        pData.addLine(justify2Strings(context.getString(R.string.total), Globals.floatToCurrencyString(total)));
        pData.addLine(justify2Strings(context.getString(R.string.visitas), String.valueOf(pickerPicksInfo.Picks == null ? 0 : pickerPicksInfo.Picks.size())));
        pData.addLine(getSeparator());
        // The footer time is the last server time NetServices recorded, converted from UTC, not
        // the device clock.
        pData.addLine(Globals.dateTimeToString(Globals.utcToLocal(NetServices.LastServerTime)), PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Pre-cash tape with the same layout and totals as printPickerPicks, but its rows show only
     * the agent name and the value.
     */
    public static void printPicksToPick(Context context, PicksToPickInfo picksToPickInfo) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine("FITA DE PRÉ-CAIXA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        pData.addLine(justify2Strings(context.getString(R.string.data) + ":", Globals.dateToString(picksToPickInfo.BaseDate, "dd/MM/yyyy")));
        pData.addLine(justify2Strings(context.getString(R.string.id_recolha) + ":", String.valueOf(picksToPickInfo.PickerId)));
        pData.addLine(justify2Strings(context.getString(R.string.recolha) + ":", picksToPickInfo.PickerName));
        pData.addLine(getSeparator());

        if (picksToPickInfo.Picks == null || picksToPickInfo.Picks.isEmpty())
            pData.addLine(context.getString(R.string.sem_registros), PrintDocumentLine.TEXT_ALIGN.CENTER);

        float total = 0;
        if (picksToPickInfo.Picks != null) {
            for (PickInfo p : picksToPickInfo.Picks) {
                pData.addLine(justify2Strings(p.AgentName, Globals.floatToCurrencyString(p.Value)));
                total += p.Value;
            }
        }
        pData.addLine(getSeparator());
        pData.addLine(justify2Strings(context.getString(R.string.total), Globals.floatToCurrencyString(total)));
        pData.addLine(justify2Strings(context.getString(R.string.visitas), String.valueOf(picksToPickInfo.Picks == null ? 0 : picksToPickInfo.Picks.size())));
        pData.addLine(getSeparator());
        pData.addLine(Globals.dateTimeToString(Globals.utcToLocal(NetServices.LastServerTime)), PrintDocumentLine.TEXT_ALIGN.CENTER);

        print(context, pData);
    }

    /**
     * Builds an instant ticket from tPrint.Instant: the ticket section, then the drawn numbers and
     * a win or loss message on the same paper. PrintVia is first copied from the outer slip, so
     * the reprint notice follows the outer slip's count.
     */
    public static PrintDocument printInstantTicket(final Activity context, Betslip tPrint) {
        tPrint.Instant.PrintVia = tPrint.PrintVia;
        Betslip betslip = tPrint.Instant;
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(Globals.userInfo.Region.TicketHeader, PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.jb), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (TicketPartInfo part : betslip.Parts) {
            pData.addLine(getSeparator());
            // Here each part's multi-line text is added as a single document line, unlike
            // printTicket, which splits it.
            pData.addLine(part.toString(false), PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.LARGE);
        }

        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.rapidinha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");

        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        pData.addLine(context.getString(R.string.valor_da_aposta) + ": " + Globals.floatToCurrencyString(betslip.getTotalValue(), false));
        pData.addLine("");
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine(context.getString(R.string.resultado), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");
        pData.addLine("Bilhete: " + betslip.Id);

        // Only the first raffle is used; its Results map is read for positions 1 to MaxPrize.
        RaffleInfo raffle = betslip.Raffles.get(0);
        GroupInfo g;
        pData.addLine("Sorteio: " + raffle.Id);
        pData.addLine("");
        pData.addLine("MILHARES", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (int prize = 1; prize <= raffle.MaxPrize; prize++) {
            // Each result is looked up by hunch to print its group Id, zero-padded to two digits,
            // and its name. A result 1234 whose group Id is 9 prints as "1: 1234 [09]" followed by
            // the name.
            g = GroupsHelper.getByHunch(raffle.Results.get(prize));
            pData.addLine(prize + ": " + Globals.leftPadding(raffle.Results.get(prize), " ", 4) + " [" + Globals.leftPadding(String.valueOf(g.Id), "0", 2) + "] " + g.Name);
        }

        pData.addLine(getSeparator());

        // WIN and PAID both count as won here, so a paid instant ticket still lists its winnings.
        // LOST prints one message, and every other status prints a question-mark variant.
        if (betslip.Status == Betslip.TicketStatus.WIN || betslip.Status == Betslip.TicketStatus.PAID) {
            pData.addLine("PARABÉNS!");
            pData.addLine("Total ganho: " + Globals.floatToCurrencyString(betslip.Return));

            pData.addLine("");
            String ac;
            float tot;
            // Only parts that are WON or PAID and have HunchResults are itemised. Each part's
            // Vales sub-parts then follow under the same rules.
            for (TicketPartInfo tPart : betslip.Parts) {
                if ((tPart.Status == TicketPartInfo.TicketPartStatus.WON || tPart.Status == TicketPartInfo.TicketPartStatus.PAID) &&
                        tPart.HunchResults != null) {
                    for (Map.Entry<String, HashMap<String, Float>> groupRes : tPart.HunchResults.entrySet()) {
                        HashMap<String,Float> prizes = groupRes.getValue();

                        // Each HunchResults entry maps a hunch to its prize table. "value" is the
                        // total won, and "SECO" and the keys "1" to "10" are per-position amounts.
                        // Entries whose value is 0 or less are skipped.
                        tot = prizes.get("value");
                        if (tot > 0) {
                            // ac lists the winning positions joined with "e": SECO, 1 and 3
                            // positive give "SECOe1e3", and only 2 positive gives "2".
                            ac = (prizes.get("SECO") > 0) ? "SECO" : "";
                            for (int p = 1; p <= 10; p++)
                                if (prizes.get(String.valueOf(p)) > 0) {
                                    if (!ac.isEmpty()) ac += "e";
                                    ac += String.valueOf(p);
                                }
                            // Row layout: prefix padded on the right to 5, hunch padded on the
                            // left to 4, the positions, then the amount, separated by two spaces.
                            pData.addLine(Globals.rightPadding(tPart.BetType.Prefix, " ", 5) +
                                    "  " + Globals.leftPadding(groupRes.getKey(), " ", 4) +
                                    "  " + ac +
                                    "  " + Globals.floatToCurrencyString(tot));
                        }
                    }

                    // Vales are itemised exactly like their parent part, but each uses its own
                    // status, results and bet-type prefix.
                    if (tPart.Vales != null) {
                        for (TicketPartInfo vPart : tPart.Vales) {
                            if ((vPart.Status == TicketPartInfo.TicketPartStatus.WON || vPart.Status == TicketPartInfo.TicketPartStatus.PAID) &&
                                    vPart.HunchResults != null) {
                                for (Map.Entry<String, HashMap<String, Float>> groupRes : vPart.HunchResults.entrySet()) {
                                    HashMap<String,Float> prizes = groupRes.getValue();

                                    tot = prizes.get("value");
                                    if (tot > 0) {
                                        ac = (prizes.get("SECO") > 0) ? "SECO" : "";
                                        for (int p = 1; p <= 10; p++)
                                            if (prizes.get(String.valueOf(p)) > 0) {
                                                if (!ac.isEmpty()) ac += "e";
                                                ac += String.valueOf(p);
                                            }
                                        pData.addLine(Globals.rightPadding(vPart.BetType.Prefix, " ", 5) +
                                                "  " + Globals.leftPadding(groupRes.getKey(), " ", 4) +
                                                "  " + ac +
                                                "  " + Globals.floatToCurrencyString(tot));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (betslip.Status == Betslip.TicketStatus.LOST) {
            pData.addLine("NÃO FOI DESSA VEZ!");
        } else {
            pData.addLine("NÃO FOI DESSA VEZ?");
        }

        pData.addLine("");
        if (Globals.userInfo.Region.TicketFooter != null) {
            for (String line : Globals.userInfo.Region.TicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Result-only document for an instant ticket: the drawn numbers and the outcome, without the
     * ticket section. Unlike printInstantTicket, it itemises only WIN slips and WON parts, and it
     * has no Vales section.
     */
    public static PrintDocument printInstantResult(final Activity context, Betslip tPrint) {
        Betslip betslip = tPrint.Instant;
        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(context.getString(R.string.resultado), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");
        pData.addLine("Bilhete: " + betslip.Id);

        RaffleInfo raffle = betslip.Raffles.get(0);
        GroupInfo g;
        pData.addLine("Sorteio: " + raffle.Id);
        pData.addLine("");
        pData.addLine("MILHARES", PrintDocumentLine.TEXT_ALIGN.CENTER);
        for (int prize = 1; prize <= raffle.MaxPrize; prize++) {
            g = GroupsHelper.getByHunch(raffle.Results.get(prize));
            pData.addLine(prize + ": " + Globals.leftPadding(raffle.Results.get(prize), " ", 4) + " [" + Globals.leftPadding(String.valueOf(g.Id), "0", 2) + "] " + g.Name);
        }

        pData.addLine(getSeparator());

        if (betslip.Status == Betslip.TicketStatus.WIN) {
            pData.addLine("PARABÉNS!");
            pData.addLine("Total ganho: " + Globals.floatToCurrencyString(betslip.Return));

            pData.addLine("");
            String ac;
            float tot;
            for (TicketPartInfo tPart : betslip.Parts) {
                if (tPart.Status == TicketPartInfo.TicketPartStatus.WON) {
                    // Entries are removed from a copy as they are printed, so the part's own
                    // HunchResults stay intact for later prints.
                    Iterator<Map.Entry<String, HashMap<String, Float>>> iterator = new HashMap<>(tPart.HunchResults).entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, HashMap<String, Float>> groupRes = iterator.next();
                        HashMap<String,Float> prizes = groupRes.getValue();

                        tot = prizes.get("value");
                        if (tot > 0) {
                            ac = (prizes.get("SECO") > 0) ? "SECO" : "";
                            for (int p = 1; p <= 10; p++)
                                if (prizes.get(String.valueOf(p)) > 0) {
                                    if (!ac.isEmpty()) ac += "e";
                                    ac += String.valueOf(p);
                                }
                            pData.addLine(Globals.rightPadding(tPart.BetType.Prefix, " ", 5) +
                                    "  " + Globals.leftPadding(groupRes.getKey(), " ", 4) +
                                    "  " + ac +
                                    "  " + Globals.floatToCurrencyString(tot));
                        }

                        // each processed result is dropped from the copy
                        iterator.remove();
                    }
                }
            }
        } else if (betslip.Status == Betslip.TicketStatus.LOST) {
            pData.addLine("NÃO FOI DESSA VEZ!");
        } else {
            pData.addLine("NÃO FOI DESSA VEZ?");
        }

        pData.addLine("");
        if (Globals.userInfo.Region.TicketFooter != null) {
            for (String line : Globals.userInfo.Region.TicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Prints a referral sheet: the site link ending in /r/ and the user Id as text, and a QR code
     * of the link from NetServices.getMyLink.
     */
    public static void printMyLink(final Activity context) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(context.getResources().getString(R.string.app_name), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());
        pData.addLine("CADASTRE-SE NO SITE E JOGUE DIRETO DO SEU CELULAR!", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(NetServices.getSiteFriendly() + "/r/" + Globals.userInfo.Id, PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("APONTE PARA O QR CODE E DIVIRTA-SE!", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");
        pData.addLine(new QRCodeData(NetServices.getMyLink()), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("");
        pData.addLine("BOA SORTE!", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Test page that prints the same text in all three alignments and a sample in each of the four
     * text sizes, so a newly configured printer's output can be checked.
     */
    public static void printTest(final Activity context) {
        if (getDriver(context) == null) {
            Globals.showMessage(context, context.getString(R.string.nenhuma_impressora_instalada));
            return;
        }

        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(context.getResources().getString(R.string.app_name), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());

        pData.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.LEFT);
        pData.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine("TESTE DE IMPRESSORA", PrintDocumentLine.TEXT_ALIGN.RIGHT);
        pData.addLine(getSeparator());

        pData.addLine("Font1", PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.SMALL);
        pData.addLine("Font2", PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.NORMAL);
        pData.addLine("Font3", PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.LARGE);
        pData.addLine("Font4", PrintDocumentLine.TEXT_ALIGN.LEFT, PrintDocumentLine.TEXT_SIZE.XLARGE);

        pData.addLine(getSeparator());

        print(context, pData);
    }

    /**
     * Pads s1 on the right so that s1 and s2 together fill PrinterDriver.Columns, which pushes s2
     * to the right edge. With 32 columns and a 6-character s2 such as "123,45", s1 is padded to 26
     * and the line is 32 wide. The width follows whatever the driver statics hold at the time of
     * the call.
     */
    private static String justify2Strings(String s1, String s2) {
        return Globals.rightPadding(s1, " ", PrinterDriver.Columns - s2.length()) + s2;
    }

    /**
     * A row of dots exactly PrinterDriver.Columns wide, so separators match the column count of
     * whichever driver set it.
     */
    private static String getSeparator() {
        return Globals.rightPadding("", ".", PrinterDriver.Columns);
    }

    /**
     * Builds the QR payload for the supported Betslip types as six pipe-separated fields: server
     * base, package name, version code, agent name, slip code and slip Id. The chain checks each
     * game's Betslip class in turn and formats every one the same way; any other object, or null,
     * returns null.
     */
    private static String getQrCodeData(final Context context, final Object t) {
        if (t instanceof Betslip) {
            Betslip _t = (Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.seninha.classes.Betslip) {
            com.lanvitix.seninha.classes.Betslip _t = (com.lanvitix.seninha.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.quininha.classes.Betslip) {
            com.lanvitix.quininha.classes.Betslip _t = (com.lanvitix.quininha.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.lotinha.classes.Betslip) {
            com.lanvitix.lotinha.classes.Betslip _t = (com.lanvitix.lotinha.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.keno20.classes.Betslip) {
            com.lanvitix.keno20.classes.Betslip _t = (com.lanvitix.keno20.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.quinabr.classes.Betslip) {
            com.lanvitix.quinabr.classes.Betslip _t = (com.lanvitix.quinabr.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.ff.classes.Betslip) {
            com.lanvitix.ff.classes.Betslip _t = (com.lanvitix.ff.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.super4.classes.Betslip) {
            com.lanvitix.super4.classes.Betslip _t = (com.lanvitix.super4.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        if (t instanceof com.lanvitix.rifa.classes.Betslip) {
            com.lanvitix.rifa.classes.Betslip _t = (com.lanvitix.rifa.classes.Betslip) t;
            return String.format("%s|%s|%d|%s|%s|%d",
                    NetServices.SERVER_BASE,
                    context.getPackageName(),
                    Globals.VERSION_CODE,
                    _t.AgentName,
                    _t.Code,
                    _t.Id);
        }

        return null;
    }

    /**
     * Starts every document. When the driver supports bitmaps and a logo is loaded, it adds the
     * logo scaled to the driver's pixel width; for test users it then adds the warning block.
     */
    private static PrintDocument getDocumentWithHeader(final Context context) {
        PrintDocument doc = new PrintDocument();
        if (PrinterDriver.BitmapSupport) {
            if (Globals.logo != null) {
                doc.addLine(resizeBitmap(Globals.logo, PrinterDriver.PixelsWidth), PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(doc);
        }
        return doc;
    }

    /**
     * Scales uniformly to newWidth, keeping the aspect ratio: a 576x300 logo resized to 384 uses a
     * scale of about 0.667 and comes out about 384x200. The final true turns on bitmap filtering
     * during scaling.
     */
    private static Bitmap resizeBitmap(Bitmap myBitmap, int newWidth) {
        float scale = ((float) newWidth) / (float) myBitmap.getWidth();

        Matrix m = new Matrix();
        m.postScale(scale, scale);

        return Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), m, true);
    }

    /**
     * Combined ticket with one header, QR code and code for the Super4 slip, followed by the line
     * lists of four sub-tickets in order: bola5, bola6, keno20 and lotinho. An addLine(context)
     * entry sits between each pair of sub-tickets.
     */
    public static PrintDocument printSuper4Ticket(Context context, com.lanvitix.super4.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(Globals.userInfo.Region.Super4TicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.super4_ticket_), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + Globals.userInfo.Username);
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(getSeparator());

        // Only the Lines are taken from each sub-document. Each sub-builder is called with
        // addHeader false, so no logo or region header is repeated.
        pData.Lines.addAll(printQuinaTicket(context, betslip.Bola5Betslip, false).Lines);
        pData.addLine(context);
        pData.Lines.addAll(printSenaTicket(context, betslip.Bola6Betslip, false).Lines);
        pData.addLine(context);
        pData.Lines.addAll(printKeno20Ticket(context, betslip.Keno20Betslip, false).Lines);
        pData.addLine(context);
        pData.Lines.addAll(printLotinhoTicket(context, betslip.LotBetslip, false).Lines);

        pData.addLine(Globals.userInfo.Region.Super4TicketFooter + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);

        return pData;
    }

    /**
     * Seninha ticket. With addHeader false it starts from a bare document, so printSuper4Ticket
     * can embed it. For each hunch it prints the stake, the 60-number board and a sorted list of
     * the chosen numbers.
     */
    public static PrintDocument printSenaTicket(Context context, com.lanvitix.seninha.classes.Betslip betslip, boolean addHeader) {
        PrintDocument pData;

        if (!addHeader) {
            pData = new PrintDocument();
        } else {
            pData = getDocumentWithHeader(context);
            pData.addLine(Globals.userInfo.Region.SenaTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        pData.addLine(context.getString(R.string.seninha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (TicketPart part : betslip.Hunches) {
            pData.addLine("");
            pData.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(part.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine(part.TenCount + " dezenas - " + Globals.floatToCurrencyString(part.PrizeValue * part.Amount), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            ArrayList<Integer> hunches = new ArrayList<>();
            // The numbers come from the hyphen-separated Hunch; tokens that fail to parse are
            // dropped without notice.
            for (String h : part.Hunch.split("-")) {
                try {
                    hunches.add(Integer.parseInt(h.trim()));
                } catch (Exception ignored) {
                }
            }

            // Draws the 1–60 board as six rows of ten: a chosen number prints as two digits and a
            // space, any other number as three spaces. The row's trailing space is replaced by
            // "|", so each row is 1 + 29 + 1 = 31 characters wide.
            String line = "|";
            for (int i = 0; i < 60; i++) {
                if (hunches.contains(i + 1)) {
                    line += String.format(Locale.US, "%02d ", i + 1);
                } else {
                    line += "   ";
                }
                if ((i + 1) % 10 == 0) {
                    pData.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER);
                    line = "|";
                }
            }
            pData.addLine(getSeparator());
            // The chosen numbers are then listed in ascending order, padded to two digits and
            // joined with hyphens, with a line break after every fifth number. k counts within the
            // row and is reset to -1, so the loop increment brings it back to 0.
            Collections.sort(hunches);
            int k;
            line = "";
            for (int i = k = 0; i < hunches.size(); i++, k++) {
                line += Globals.leftPadding(String.valueOf(hunches.get(i)), "0", 2) + "-";

                if (k == 4) {
                    line += "\n";
                    k = -1;
                }
            }

            // The last character is removed and the text trimmed before printing. For the numbers
            // 3, 7, 12, 25, 40 and 51 this gives "03-07-12-25-40-" and "51" on two lines.
            pData.addLine(line.substring(0, line.length() - 1).trim(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
            pData.addLine(getSeparator());
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        // ChildrenIds labels the raffles after the first: "901-902" with three raffles prints the
        // second raffle with (901) and the third with (902).
        String[] children = betslip.ChildrenIds != null ? betslip.ChildrenIds.split("-") : null;
        if (betslip.Raffles != null && !betslip.Raffles.isEmpty()) {
            for (int i = 0; i < betslip.Raffles.size(); i++) {
                if (i == 0) {
                    pData.addLine(betslip.Raffles.get(i).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
                } else {
                    pData.addLine(betslip.Raffles.get(i).getFormatted() + " (" + children[i - 1] + ")", PrintDocumentLine.TEXT_ALIGN.CENTER);
                }
            }
        } else {
            pData.addLine(betslip.Raffles.get(0).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        pData.addLine("");
        // The total is the slip Amount multiplied by the number of raffles.
        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Amount * betslip.Raffles.size(), false));
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.SenaTicketFooter != null) {
            for (String line : Globals.userInfo.Region.SenaTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Quininha ticket with the same structure as printSenaTicket, but with an 80-number board in
     * eight rows of ten and the Quina region header and footer.
     */
    public static PrintDocument printQuinaTicket(Context context, com.lanvitix.quininha.classes.Betslip betslip, boolean addHeader) {
        PrintDocument pData;

        if (!addHeader) {
            pData = new PrintDocument();
        } else {
            pData = getDocumentWithHeader(context);
            pData.addLine(Globals.userInfo.Region.QuinaTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        pData.addLine(context.getString(R.string.quininha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (com.lanvitix.quininha.classes.TicketPart part : betslip.Hunches) {
            pData.addLine("");
            pData.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(part.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine(part.TenCount + " dezenas - " + Globals.floatToCurrencyString(part.PrizeValue * part.Amount), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            ArrayList<Integer> hunches = new ArrayList<>();
            for (String h : part.Hunch.split("-")) {
                try {
                    hunches.add(Integer.parseInt(h.trim()));
                } catch (Exception ignored) {
                }
            }

            String line = "|";
            for (int i = 0; i < 80; i++) {
                if (hunches.contains(i + 1)) {
                    line += String.format(Locale.US, "%02d ", i + 1);
                } else {
                    line += "   ";
                }
                if ((i + 1) % 10 == 0) {
                    pData.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER);
                    line = "|";
                }
            }
            pData.addLine(getSeparator());
            Collections.sort(hunches);
            int k;
            line = "";
            for (int i = k = 0; i < hunches.size(); i++, k++) {
                line += Globals.leftPadding(String.valueOf(hunches.get(i)), "0", 2) + "-";

                if (k == 4) {
                    line += "\n";
                    k = -1;
                }
            }

            pData.addLine(line.substring(0, line.length() - 1).trim(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
            pData.addLine(getSeparator());
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        // Same labelling of follow-on raffles from ChildrenIds as the seninha ticket: the raffle
        // at index i uses ChildrenIds token i-1.
        String[] children = betslip.ChildrenIds != null ? betslip.ChildrenIds.split("-") : null;
        if (betslip.Raffles != null && !betslip.Raffles.isEmpty()) {
            for (int i = 0; i < betslip.Raffles.size(); i++) {
                if (i == 0) {
                    pData.addLine(betslip.Raffles.get(i).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
                } else {
                    pData.addLine(betslip.Raffles.get(i).getFormatted() + " (" + children[i - 1] + ")", PrintDocumentLine.TEXT_ALIGN.CENTER);
                }
            }
        } else {
            pData.addLine(betslip.Raffles.get(0).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        pData.addLine("");
        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Amount * betslip.Raffles.size(), false));
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.QuinaTicketFooter != null) {
            for (String line : Globals.userInfo.Region.QuinaTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Rifa ticket. It shows the player's name and phone when set, the raffle's name, draw date,
     * price and up to five prizes, then each chosen number on its own extra-large line, the total,
     * the QR code and the optional footer.
     */
    public static PrintDocument printRifaTicket(Context context, com.lanvitix.rifa.classes.Betslip betslip, boolean addHeader) {
        PrintDocument pData;

        if (!addHeader) {
            pData = new PrintDocument();
        } else {
            pData = getDocumentWithHeader(context);
            pData.addLine(Globals.userInfo.Region.BolaoTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        pData.addLine(context.getString(R.string.rifa), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.Date)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PlayerName != null && !betslip.PlayerName.isEmpty()) {
            pData.addLine(context.getString(R.string.nome_) + " " + betslip.PlayerName);
        }
        if (betslip.PlayerPhone != null && !betslip.PlayerPhone.isEmpty()) {
            pData.addLine(context.getString(R.string.telefone_) + " " + betslip.PlayerPhone);
        }
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }

        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteio) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(betslip.Raffle.Name, PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.LARGE);
        if (betslip.Raffle.SortDate != null) {
            pData.addLine("Data: " + Globals.dateToString(betslip.Raffle.SortDate));
        }
        pData.addLine("Preço: " + Globals.floatToCurrencyString(betslip.Raffle.Price));
        pData.addLine("");
        pData.addLine("** Premiação **", PrintDocumentLine.TEXT_ALIGN.CENTER);
        // Each prize place prints its name when one is set, otherwise its value when above 0,
        // otherwise nothing. The name fields are tested with isEmpty, so they must be non-null.
        if (!betslip.Raffle.Prize1Name.isEmpty()) {
            pData.addLine("1o: " + betslip.Raffle.Prize1Name);
        } else if (betslip.Raffle.Prize1Value > 0) {
            pData.addLine("1o: " + Globals.floatToCurrencyString(betslip.Raffle.Prize1Value));
        }
        if (!betslip.Raffle.Prize2Name.isEmpty()) {
            pData.addLine("2o: " + betslip.Raffle.Prize2Name);
        } else if (betslip.Raffle.Prize2Value > 0) {
            pData.addLine("2o: " + Globals.floatToCurrencyString(betslip.Raffle.Prize2Value));
        }
        if (!betslip.Raffle.Prize3Name.isEmpty()) {
            pData.addLine("3o: " + betslip.Raffle.Prize3Name);
        } else if (betslip.Raffle.Prize3Value > 0) {
            pData.addLine("3o: " + Globals.floatToCurrencyString(betslip.Raffle.Prize3Value));
        }
        if (!betslip.Raffle.Prize4Name.isEmpty()) {
            pData.addLine("4o: " + betslip.Raffle.Prize4Name);
        } else if (betslip.Raffle.Prize4Value > 0) {
            pData.addLine("4o: " + Globals.floatToCurrencyString(betslip.Raffle.Prize4Value));
        }
        if (!betslip.Raffle.Prize5Name.isEmpty()) {
            pData.addLine("5o: " + betslip.Raffle.Prize5Name);
        } else if (betslip.Raffle.Prize5Value > 0) {
            pData.addLine("5o: " + Globals.floatToCurrencyString(betslip.Raffle.Prize5Value));
        }

        pData.addLine("");
        if (betslip.Raffle.TicketNote != null)
            pData.addLine(betslip.Raffle.TicketNote, PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.numeros) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        // The numbers are hyphen-separated. Their count both fills the quantity line and
        // multiplies the price for the total: five numbers at a price of 2 give a total of 10.
        String[] nums = betslip.BetString.split("-");
        pData.addLine("Quantidade: " + nums.length);
        pData.addLine("");
        // The padding width is one less than the number of digits in NumbersTotal. With 1000
        // numbers (4 digits), each number is zero-padded to width 3, so 7 prints as 007.
        int zeroes = String.valueOf(betslip.Raffle.NumbersTotal).length() - 1;
        for (String n : nums) {
            pData.addLine(Globals.leftPadding(n.trim(), "0", zeroes), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
        }

        pData.addLine("");
        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Raffle.Price * nums.length, false));
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.BolaoTicketFooter != null) {
            for (String line : Globals.userInfo.Region.BolaoTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * QuinaBr ticket, always built with the header. Instead of one prize line per hunch, it lists
     * each hit count with a non-zero prize in DataSource, multiplied by the hunch's stake.
     */
    public static PrintDocument printQuinaBrTicket(Context context, com.lanvitix.quinabr.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);

        pData.addLine(Globals.userInfo.Region.QuinaBrTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.quinabr), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (com.lanvitix.quinabr.classes.TicketPart part : betslip.Hunches) {
            pData.addLine("");
            pData.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(part.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER);
            PrizeInfo prize;
            // i runs from 1 to 12. Hit counts with no PrizeInfo or a zero Prize are left out, so a
            // table that pays only 4 and 5 hits prints two lines.
            for (int i = 1; i < 13; i++) {
                prize = DataSource.getPrizeByHits(i);
                if (prize != null && prize.Prize != 0) {
                    pData.addLine(String.format(Locale.US, "%d acertos: %s", i, Globals.floatToCurrencyString(prize.Prize * part.Amount)));
                }
            }
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            ArrayList<Integer> hunches = new ArrayList<>();
            for (String h : part.Hunch.split("-")) {
                try {
                    hunches.add(Integer.parseInt(h.trim()));
                } catch (Exception ignored) {
                }
            }

            String line = "|";
            for (int i = 0; i < 80; i++) {
                if (hunches.contains(i + 1)) {
                    line += String.format(Locale.US, "%02d ", i + 1);
                } else {
                    line += "   ";
                }
                if ((i + 1) % 10 == 0) {
                    pData.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER);
                    line = "|";
                }
            }
            pData.addLine(getSeparator());
            Collections.sort(hunches);
            int k;
            line = "";
            for (int i = k = 0; i < hunches.size(); i++, k++) {
                line += Globals.leftPadding(String.valueOf(hunches.get(i)), "0", 2) + "-";

                if (k == 4) {
                    line += "\n";
                    k = -1;
                }
            }

            pData.addLine(line.substring(0, line.length() - 1).trim(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
            pData.addLine(getSeparator());
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        String[] children = betslip.ChildrenIds != null ? betslip.ChildrenIds.split("-") : null;
        if (betslip.Raffles != null && !betslip.Raffles.isEmpty()) {
            for (int i = 0; i < betslip.Raffles.size(); i++) {
                if (i == 0) {
                    pData.addLine(betslip.Raffles.get(i).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
                } else {
                    pData.addLine(betslip.Raffles.get(i).getFormatted() + " (" + children[i - 1] + ")", PrintDocumentLine.TEXT_ALIGN.CENTER);
                }
            }
        } else {
            pData.addLine(betslip.Raffles.get(0).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        pData.addLine("");

        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Amount * betslip.Raffles.size(), false));
        pData.addLine("");

        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.QuinaTicketFooter != null) {
            for (String line : Globals.userInfo.Region.QuinaTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Lotinho ticket: a 1–25 board in five extra-large rows of five, with no separate sorted list.
     * The total comes from getTotalValue multiplied by the raffle count.
     */
    public static PrintDocument printLotinhoTicket(Context context, com.lanvitix.lotinha.classes.Betslip betslip, boolean addHeader) {
        PrintDocument pData;

        if (!addHeader) {
            pData = new PrintDocument();
        } else {
            pData = getDocumentWithHeader(context);
            pData.addLine(Globals.userInfo.Region.LotinhoTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        pData.addLine(context.getString(R.string.lotinha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (com.lanvitix.lotinha.classes.TicketPart part : betslip.Hunches) {
            pData.addLine("");
            pData.addLine(context.getString(R.string.aposta) + ": " + Globals.floatToCurrencyString(part.Amount, false), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine(part.TenCount + " dezenas - " + Globals.floatToCurrencyString(part.PrizeValue * part.Amount), PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
            ArrayList<Integer> hunches = new ArrayList<>();
            for (String h : part.Hunch.split("-")) {
                try {
                    hunches.add(Integer.parseInt(h.trim()));
                } catch (Exception ignored) {
                }
            }

            String line = "|";
            for (int i = 0; i < 25; i++) {
                if (hunches.contains(i + 1)) {
                    line += String.format(Locale.US, "%02d ", i + 1);
                } else {
                    line += "   ";
                }
                // Rows break every five numbers here, so each row is 1 + 14 + 1 = 16 characters
                // wide.
                if ((i + 1) % 5 == 0) {
                    pData.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
                    line = "|";
                }
            }
            pData.addLine("------------------------", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        String[] children = betslip.ChildrenIds != null ? betslip.ChildrenIds.split("-") : null;
        if (betslip.Raffles != null && !betslip.Raffles.isEmpty()) {
            for (int i = 0; i < betslip.Raffles.size(); i++) {
                if (i == 0) {
                    pData.addLine(betslip.Raffles.get(i).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
                } else {
                    pData.addLine(betslip.Raffles.get(i).getFormatted() + " (" + children[i - 1] + ")", PrintDocumentLine.TEXT_ALIGN.CENTER);
                }
            }
        } else {
            pData.addLine(betslip.Raffles.get(0).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        pData.addLine("");
        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.getTotalValue() * betslip.Raffles.size(), false));
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.LotinhoTicketFooter != null) {
            for (String line : Globals.userInfo.Region.LotinhoTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Keno20 ticket. For each hunch it prints the 80-number board, the sorted numbers and a prize
     * table for 0 to 10 hits, scaled by the hunch's stake.
     */
    public static PrintDocument printKeno20Ticket(Context context, com.lanvitix.keno20.classes.Betslip betslip, boolean addHeader) {
        PrintDocument pData;

        if (!addHeader) {
            pData = new PrintDocument();
        } else {
            pData = getDocumentWithHeader(context);
            pData.addLine(Globals.userInfo.Region.KenoTicketHeader + "\n", PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        pData.addLine(context.getString(R.string.keno20), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id:" + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + betslip.AgentName);
        if (betslip.PrintVia > 1) {
            pData.addLine(context.getString(R.string.reimpress_o), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }

        for (com.lanvitix.keno20.classes.TicketPart part : betslip.Hunches) {
            pData.addLine("");
            pData.addLine(part.TenCount + " dezenas", PrintDocumentLine.TEXT_ALIGN.CENTER);
            pData.addLine(getSeparator());
            ArrayList<Integer> hunches = new ArrayList<>();
            for (String h : part.Hunch.split("-")) {
                try {
                    hunches.add(Integer.parseInt(h.trim()));
                } catch (Exception ignored) {
                }
            }

            String line = "|";
            for (int i = 0; i < 80; i++) {
                if (hunches.contains(i + 1)) {
                    line += String.format(Locale.US, "%02d ", i + 1);
                } else {
                    line += "   ";
                }
                if ((i + 1) % 10 == 0) {
                    pData.addLine(line.substring(0, line.length() - 1) + "|", PrintDocumentLine.TEXT_ALIGN.CENTER);
                    line = "|";
                }
            }
            pData.addLine(getSeparator());
            Collections.sort(hunches);
            int k;
            line = "";
            for (int i = k = 0; i < hunches.size(); i++, k++) {
                line += Globals.leftPadding(String.valueOf(hunches.get(i)), "0", 2) + "-";

                if (k == 4) {
                    line += "\n";
                    k = -1;
                }
            }

            pData.addLine(line.substring(0, line.length() - 1).trim(), PrintDocumentLine.TEXT_ALIGN.CENTER, PrintDocumentLine.TEXT_SIZE.XLARGE);
            pData.addLine(getSeparator());

            // The prize table for this hunch's TenCount is fetched into betslip.Prizes, and lookup
            // errors are ignored. If the result is null, the tables are loaded from the part's
            // PrizesString when DataSource has none, then looked up again. betslip.Prizes is
            // overwritten for each hunch, so afterwards it holds the last hunch's table.
            try {
                betslip.Prizes = com.lanvitix.keno20.classes.DataSource.getPrizesByQuantity(part.TenCount);
            } catch (Exception ignored) {
            }

            if (betslip.Prizes == null) {
                if (com.lanvitix.keno20.classes.DataSource.Prizes == null)
                    com.lanvitix.keno20.classes.DataSource.loadPrizesFromString(part.TenCount, part.PrizesString);

                betslip.Prizes = com.lanvitix.keno20.classes.DataSource.getPrizesByQuantity(part.TenCount);
            }

            // Two columns: hits 0 to 4 on the left, paired with 6 to 10 on the right, and a final
            // line for 5 hits alone. Each prize is multiplied by the hunch amount, so list indexes
            // 0 to 10 must all exist.
            pData.addLine(" 0: " + Globals.floatToCurrencyString(betslip.Prizes.get(0).Prize * part.Amount) +
                    "        6: " + Globals.floatToCurrencyString(betslip.Prizes.get(6).Prize * part.Amount));
            pData.addLine(" 1: " + Globals.floatToCurrencyString(betslip.Prizes.get(1).Prize * part.Amount) +
                    "        7: " + Globals.floatToCurrencyString(betslip.Prizes.get(7).Prize * part.Amount));
            pData.addLine(" 2: " + Globals.floatToCurrencyString(betslip.Prizes.get(2).Prize * part.Amount) +
                    "        8: " + Globals.floatToCurrencyString(betslip.Prizes.get(8).Prize * part.Amount));
            pData.addLine(" 3: " + Globals.floatToCurrencyString(betslip.Prizes.get(3).Prize * part.Amount) +
                    "        9: " + Globals.floatToCurrencyString(betslip.Prizes.get(9).Prize * part.Amount));
            pData.addLine(" 4: " + Globals.floatToCurrencyString(betslip.Prizes.get(4).Prize * part.Amount) +
                    "       10: " + Globals.floatToCurrencyString(betslip.Prizes.get(10).Prize * part.Amount));
            pData.addLine(" 5: " + Globals.floatToCurrencyString(betslip.Prizes.get(5).Prize * part.Amount));
            pData.addLine("");
        }
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine("");
        pData.addLine("---- " + context.getString(R.string.sorteios) + " ----", PrintDocumentLine.TEXT_ALIGN.CENTER);

        String[] children = betslip.ChildrenIds != null ? betslip.ChildrenIds.split("-") : null;
        if (betslip.Raffles != null && !betslip.Raffles.isEmpty()) {
            for (int i = 0; i < betslip.Raffles.size(); i++) {
                if (i == 0) {
                    pData.addLine(betslip.Raffles.get(i).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
                } else {
                    pData.addLine(betslip.Raffles.get(i).getFormatted() + " (" + children[i - 1] + ")", PrintDocumentLine.TEXT_ALIGN.CENTER);
                }
            }
        } else {
            pData.addLine(betslip.Raffles.get(0).getFormatted(), PrintDocumentLine.TEXT_ALIGN.CENTER);
        }
        pData.addLine("");
        // The per-bet value is read from the first hunch only, while the total multiplies the slip
        // Amount by the raffle count.
        pData.addLine(context.getString(R.string.valor_por_aposta) + ": " + Globals.floatToCurrencyString(betslip.Hunches.get(0).Amount, false));
        pData.addLine(context.getString(R.string.valor_total) + "     : " + Globals.floatToCurrencyString(betslip.Amount * betslip.Raffles.size(), false));
        pData.addLine("");
        pData.addLine(new QRCodeData(getQrCodeData(context, betslip)), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(String.format(context.getString(R.string.code_) + " %s", betslip.Code), PrintDocumentLine.TEXT_ALIGN.CENTER);

        pData.addLine("");
        if (Globals.userInfo.Region.KenoTicketFooter != null) {
            for (String line : Globals.userInfo.Region.KenoTicketFooter.split("\n")) {
                pData.addLine(line, PrintDocumentLine.TEXT_ALIGN.CENTER);
            }
            pData.addLine("");
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Short status slip: game name, date, Id, agent and the text from getStatusString, framed by
     * separators. It is returned so the caller can print it.
     */
    public static PrintDocument printTicketStatus(Activity context, Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.jb), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the quininha Betslip, with the same layout as printTicketStatus under the
     * bola5 title.
     */
    public static PrintDocument printBola5TicketStatus(Activity context, com.lanvitix.quininha.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.bola5), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());
        return pData;
    }

    /**
     * Status slip for the seninha Betslip, with the same layout under the bola6 title.
     */
    public static PrintDocument printBola6TicketStatus(Activity context, com.lanvitix.seninha.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.bola6), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the keno20 Betslip, with the same layout under the keno20 title.
     */
    public static PrintDocument printKeno20TicketStatus(Activity context, com.lanvitix.keno20.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.keno20), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the lotinha Betslip, with the same layout under the lotinha title.
     */
    public static PrintDocument printBola15TicketStatus(Activity context, com.lanvitix.lotinha.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.lotinha), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the quinabr Betslip, with the same layout under the quinabr title.
     */
    public static PrintDocument printQuinaBrTicketStatus(Activity context, com.lanvitix.quinabr.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.quinabr), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the rifa Betslip. It reads the slip's Date field rather than mDate and
     * converts it from UTC like the others.
     */
    public static PrintDocument printRifaTicketStatus(Activity context, com.lanvitix.rifa.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.rifa), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.Date)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }

    /**
     * Status slip for the football-pool Betslip, with the same layout under the futebolfacil
     * title.
     */
    public static PrintDocument printFFTicketStatus(Activity context, com.lanvitix.ff.classes.Betslip betslip) {
        PrintDocument pData = getDocumentWithHeader(context);
        pData.addLine(getSeparator());
        pData.addLine(context.getString(R.string.futebolfacil), PrintDocumentLine.TEXT_ALIGN.CENTER);
        pData.addLine(context.getString(R.string.data_e_hora_) + " " + DateFormat.format("dd/MM/yyyy kk:mm:ss", Globals.utcToLocal(betslip.mDate)));
        pData.addLine("Bilhete Id: " + betslip.Id);
        pData.addLine(context.getString(R.string.agente_) + " " + betslip.AgentName);
        pData.addLine(context.getString(R.string.situacao) + ": " + betslip.getStatusString());
        if (Globals.userInfo.IsTestUser) {
            addTestUserWarning(pData);
        }
        pData.addLine(getSeparator());

        return pData;
    }
}
