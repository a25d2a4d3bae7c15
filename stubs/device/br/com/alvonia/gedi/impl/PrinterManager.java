/* Stand-in for the terminal's printer service behind the gedi SDK: appends what it is asked to print to the file in -Dgedi.printer.file (default <java.io.tmpdir>/gedi-printer.txt), a bitmap as a header line and its rows of '#' (ink). */
package br.com.alvonia.gedi.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

public class PrinterManager {

    public interface PrinterManagerListener {
        void onServiceConnected();
    }

    private final PrinterManagerListener mListener;

    public PrinterManager(Activity activity, PrinterManagerListener listener) {
        mListener = listener;
    }

    public void onPrinterStart() {
        mListener.onServiceConnected();
    }

    public void printerInit() {
        write("init\n");
    }

    public void printText(String text) {
        write(text);
    }

    public void printQRCode(String data, int align, int height) {
        write("qrcode " + height + ": " + data + "\n");
    }

    public void printBitmap(Bitmap bitmap, Map<?, ?> attributes) {
        StringBuilder sb = new StringBuilder("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + attributes + "\n");
        for (int y = 0; y < bitmap.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                row.append(Color.alpha(c) >= 128 && Color.red(c) + Color.green(c) + Color.blue(c) < 384 ? '#' : ' ');
            }
            sb.append(row.toString().replaceAll(" +$", "")).append('\n');
        }
        write(sb.toString());
    }

    /** 1: normal temperature. */
    public int printerTemperature(Activity activity) {
        return 1;
    }

    public boolean printerPaper() {
        return true;
    }

    private static synchronized void write(String s) {
        String path = System.getProperty("gedi.printer.file", new File(System.getProperty("java.io.tmpdir"), "gedi-printer.txt").getPath());
        try (FileWriter w = new FileWriter(path, true)) {
            w.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
