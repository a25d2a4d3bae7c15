/*
 * Builds the GEDI entry point on an Android Activity. The constructor keeps the activity in a
 * static field and keeps its application context. It then creates a PrinterManager with this
 * object as its listener, calls onPrinterStart, and builds one instance of each module class,
 * giving Prntr the shared PrinterManager. Getters return the keyboard, info, LED and printer
 * instances, and the other module getters return null. Printer set-up through printerInit runs
 * only when onServiceConnected is called back, not in the constructor.
 */
package br.com.alvonia.gedi.impl;

import android.app.Activity;
import android.content.Context;

import br.com.alvonia.gedi.CL;
import br.com.alvonia.gedi.CLOCK;
import br.com.alvonia.gedi.CRYPT;
import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.INFO;
import br.com.alvonia.gedi.KBD;
import br.com.alvonia.gedi.KMS;
import br.com.alvonia.gedi.LED;
import br.com.alvonia.gedi.MSR;
import br.com.alvonia.gedi.PM;
import br.com.alvonia.gedi.PRNTR;
import br.com.alvonia.gedi.SMART;
import br.com.alvonia.gedi.SYS;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IAUDIO;

public class Gedi extends GEDI implements PrinterManager.PrinterManagerListener {

    private Context mContext;

    private PrinterManager mPrinterManager;

    private Cl mCl;
    private Clock mClock;
    private Info mInfo;
    private Kbd mKbd;
    private Pm mPm;
    private Prntr mPrntr;
    private Led mLed;

    public Gedi(Activity activity) {
        // The field is static, so each new Gedi overwrites the same Activity reference, and the
        // last one constructed wins.
        activityPrinter = activity;
        mContext = activity.getApplicationContext();
        // Passing this registers the listener before onPrinterStart runs, so a connection callback
        // can reach onServiceConnected below.
        mPrinterManager = new PrinterManager(activity, this);
        mPrinterManager.onPrinterStart();

        mCl = new Cl();
        mClock = new Clock();
        mInfo = new Info();
        mKbd = new Kbd();
        mPm = new Pm();
        mPrntr = new Prntr(mPrinterManager);
        mLed = new Led();
    }

    static Activity activityPrinter;

    @Override
    public KBD getKBD() {
        return mKbd;
    }

    @Override
    public CL getCL() {
        return null;
    }

    @Override
    public INFO getINFO() {
        return mInfo;
    }

    @Override
    public LED getLED() {
        return mLed;
    }

    @Override
    public PM getPM() {
        return null;
    }

    @Override
    public PRNTR getPRNTR() {
        return mPrntr;
    }

    @Override
    public CLOCK getCLOCK() {
        return null;
    }

    @Override
    public IAUDIO getAUDIO() {
        return null;
    }

    @Override
    public CRYPT getCRYPT() {
        return null;
    }

    @Override
    public KMS getKMS() {
        return null;
    }

    @Override
    public MSR getMSR() {
        return null;
    }

    @Override
    public SMART getSMART() {
        return null;
    }

    @Override
    public SYS getSYS() {
        return null;
    }

    @Override
    public void EnterEng(String PassWd) throws GediException {

    }

    @Override
    public String VersionGet() {
        return null;
    }

    @Override
    public void onServiceConnected() {
        mPrinterManager.printerInit();
    }
}
