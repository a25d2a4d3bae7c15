// Stand-in for the IPosPrinter print service SDK (AIDL). Stub is also the service itself: a job's text is
// appended on printerPerformPrint to a plain text file (system property iposprinter.printer.file, default
// <java.io.tmpdir>/iposprinter.txt). asInterface finds a Stub bound in this process; there is no remote proxy.
package com.iposprinter.iposprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public interface IPosPrinterService extends IInterface {
    int getPrinterStatus() throws RemoteException;

    void printerInit(IPosPrinterCallback callback) throws RemoteException;

    void setPrinterPrintAlignment(int alignment, IPosPrinterCallback callback) throws RemoteException;

    void setPrinterPrintDepth(int depth, IPosPrinterCallback callback) throws RemoteException;

    void printSpecifiedTypeText(String text, String typeface, int fontSize, IPosPrinterCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, IPosPrinterCallback callback) throws RemoteException;

    void printBitmap(int alignment, int bitmapSize, Bitmap bitmap, IPosPrinterCallback callback) throws RemoteException;

    void printerPerformPrint(int feedLines, IPosPrinterCallback callback) throws RemoteException;

    class Stub extends Binder implements IPosPrinterService {
        private static final String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrinterService";
        private final StringBuilder job = new StringBuilder();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPosPrinterService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPosPrinterService ? (IPosPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // 0: ready; a file is always ready.
        @Override
        public int getPrinterStatus() {
            return 0;
        }

        @Override
        public void printerInit(IPosPrinterCallback callback) {
            job.setLength(0);
        }

        // Alignment and depth have no form in a plain text file.
        @Override
        public void setPrinterPrintAlignment(int alignment, IPosPrinterCallback callback) {
        }

        @Override
        public void setPrinterPrintDepth(int depth, IPosPrinterCallback callback) {
        }

        @Override
        public void printSpecifiedTypeText(String text, String typeface, int fontSize, IPosPrinterCallback callback) {
            job.append(text);
        }

        @Override
        public void printQRCode(String data, int moduleSize, int errorLevel, IPosPrinterCallback callback) {
            job.append("[QR ").append(data).append("]\n");
        }

        @Override
        public void printBitmap(int alignment, int bitmapSize, Bitmap bitmap, IPosPrinterCallback callback) {
            job.append("[bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
        }

        @Override
        public void printerPerformPrint(int feedLines, IPosPrinterCallback callback) throws RemoteException {
            String file = System.getProperty("iposprinter.printer.file", Paths.get(System.getProperty("java.io.tmpdir"), "iposprinter.txt").toString());
            boolean ok = true;
            try {
                Files.write(Paths.get(file), job.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                job.setLength(0);
            } catch (IOException e) {
                ok = false;
            }
            callback.onRunResult(ok);
        }
    }
}
