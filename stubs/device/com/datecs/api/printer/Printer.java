// Stand-in for the Datecs printer SDK: writes text and ESC/POS command bytes to the OutputStream it was given.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
    private final InputStream in;
    private final OutputStream out;

    public Printer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    // The stand-in has no debug log.
    public static void setDebug(boolean on) {
    }

    public PrinterInformation getInformation() throws IOException {
        out.flush();
        return new PrinterInformation();
    }

    public void printText(String text) throws IOException {
        out.write(text.getBytes());
    }

    public void printText(byte[] data) throws IOException {
        out.write(data);
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    // ESC @
    public void reset() throws IOException {
        out.write(new byte[]{0x1B, 0x40});
    }

    // ESC J n: feed n dots.
    public void feedPaper(int dots) throws IOException {
        out.write(new byte[]{0x1B, 0x4A, (byte) dots});
    }

    // BEL
    public void beep() throws IOException {
        out.write(0x07);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
