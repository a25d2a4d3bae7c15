package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;

/**
 * Driver slot for the Telpo terminal's built-in printer. The terminal's SDK is not part of this
 * app, so nothing here detects the device: isPresent stays false and getDriver never returns it.
 */
public class Telpo extends PrinterDriver {
    private static final String TAG = "Telpo";
    public static boolean isPresent;
    public static Telpo INSTANCE;
    Context context;

    public Telpo(Context context) {
        this.context = context;
        INSTANCE = this;
    }

    @Override
    public void printDocument(PrintDocument pDocument) {
        throw new IllegalStateException("Telpo printer not present");
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
