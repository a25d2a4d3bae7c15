/*
 * Prints a PrintDocument on a Bluetooth printer through the Datecs printer API, doing the
 * connection work on a background thread. printDocument shows a progress dialog and, if no
 * connection or connect thread exists, starts a thread that retries connectBth once per second
 * until a Printer is built or the listener says stop. Once connected, doPrintDocument sends each
 * line's size, alignment and content, then feeds paper, beeps, flushes and calls stop, so each
 * document opens and closes its own connection. The printer handle and connection string are
 * static and so shared by every instance, and the context must be an Activity because callbacks
 * cast it to post dialog updates to the UI thread.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.datecs.android.bluetooth.BluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zj.com.customize.sdk.Other;

public class PagSeguro extends PrinterDriver {
    private static final String TAG = "";

    /**
     * Static, so each new instance overwrites the connection string for all instances; the connect
     * thread reads it when it runs, not when it is created.
     */
    private static String connectionString = "connection_string";
    private BluetoothConnector mBthConnector;
    private Thread mConnectThread;
    /**
     * Static and reset to null by every constructor call, so creating a second driver drops the
     * handle held by the first.
     */
    private static Printer mPrinter;
    /**
     * Filled only after a successful connect; isOnline reports connected from this alone, and stop
     * does not clear it.
     */
    private PrinterInformation mPrinterInfo;
    /**
     * Must be an Activity at runtime, because the connect callbacks cast it to call runOnUiThread.
     */
    Context context;
    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;

    private static final int FONT_SIZE_NORMAL = 0;
    private static final int FONT_SIZE_SMALL = 0;
    private static final int FONT_SIZE_LARGE = 17;
    private static final int FONT_SIZE_XLARGE = 34;

    public static boolean isPresent() {
        // The non-short-circuit & means both sides are evaluated; the result is true only when the
        // manufacturer matches and the model matches one of the two compared values.
        return ("".equals(Build.MANUFACTURER) & ("".equals(Build.MODEL) || "".equals(Build.MODEL)));
    }

    /**
     * Writes the static PrinterDriver fields Columns, PixelsWidth and BitmapSupport, so building
     * this driver changes them for every driver in the process.
     */
    PagSeguro(Context pContext, String pConnString) {
        context = pContext;
        connectionString = pConnString;
        mPrinter = null;
        mConnectThread = null;
        Printer.setDebug(true);
        Columns = 32;
        PixelsWidth = 100;
        BitmapSupport = true;
    }

    /**
     * Closes the printer before the Bluetooth link under it, and nulls both so the next
     * printDocument call sees no connector and can connect again.
     */
    protected void stop() {
        if (mPrinter != null) {
            mPrinter.close();
            mPrinter = null;
        }

        if (mBthConnector != null) {
            try {
                mBthConnector.close();
                mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isOnline() {
        return (mPrinterInfo != null);
    }

    /**
     * Takes the listener type declared in DPP250, not the nested interface below; the thread is
     * stored in mConnectThread and returned unstarted, and the caller must start it.
     */
    private Thread getConnectThread(final DPP250.ConnectThreadInterface connectListener) {
        Printer.setDebug(true);
        mConnectThread = new java.lang.Thread() {
            public void run() {
                if (connectionString.startsWith("")) {
                    // The first six characters are skipped as a prefix and the rest is passed on
                    // as the MAC address.
                    String bthMacAddress = connectionString.substring(6);
                    for (int retry = 0; ; retry++) {
                        mBthConnector = null;
                        connectBth(bthMacAddress);

                        // Success is judged by mPrinter, which connectBth sets only after the
                        // socket connects and the streams are wrapped.
                        if (mPrinter != null)
                            break;

                        // With no listener the loop never gives up and keeps retrying until a
                        // connection succeeds.
                        if (connectListener != null) {
                            if (!connectListener.onRetry(retry, -1, null)) {
                                // On cancel the partial connection is closed and the thread
                                // reference cleared, so a later printDocument call can start a new
                                // attempt.
                                stop();
                                mConnectThread = null;
                                return;
                            }
                        }

                        try {
                            mBthConnector.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            mPrinter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A one-second pause between attempts; with the callback's count
                            // starting at 0, the third failed attempt reports count 2.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (connectListener != null)
                        connectListener.onConnected();

                } else
                    throw new IllegalArgumentException("Unsupported connection string");
            }
        };

        return mConnectThread;
    }


    //Connect to printer
    private void connectBth(String mac) {
        try {
            mBthConnector = BluetoothConnector.getConnector(context);
            // Closing first drops any link the shared connector may still hold before dialing the
            // new address.
            mBthConnector.close();
            mBthConnector.connect(mac);
            if (mBthConnector != null)
                mPrinter = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after the streams were wrapped without an IOException; if getInformation
        // fails the printer stays usable but isOnline reports false.
        mPrinterInfo = getPrinterInfo();
    }

    //Get printer
    private Printer getPrinter(InputStream in, OutputStream out) throws IOException {
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);
        // When the device speaks the framed protocol, printing goes through channel 1 of that
        // protocol; otherwise the raw socket streams are used directly.
        if (protocolAdapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
            InputStream in2 = channel.getInputStream();
            OutputStream out2 = channel.getOutputStream();
            return new Printer(in2, out2);
        } else {
            return new Printer(in, out);
        }
    }

    //Get printer information
    private PrinterInformation getPrinterInfo() {
        try {
            return mPrinter.getInformation();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only reports the adapter state (-1 no adapter, 1 on, 0 off) and does not try to turn
     * Bluetooth on.
     */
    private int checkBt() {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bAdapter == null)
            return -1;

        if (bAdapter.isEnabled())
            return 1;
        else
            return 0;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void printDocument(final PrintDocument pData) {
        cancelPrint = false;

        // The dialog is created once and reused across calls; the Cancel button sets cancelPrint,
        // which the retry callback checks to stop the connect loop.
        if (btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelPrint = true;
                    btDialog = null;
                }
            });

            btDialog.show();
        }
        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // While a connection or connect thread already exists, a second call only refreshes the
        // dialog and starts nothing.
        if (mBthConnector == null && mConnectThread == null) {
            Thread t = getConnectThread(
                    new DPP250.ConnectThreadInterface() {
                        @Override
                        public boolean onRetry(int count, int errorCode, String errorString) {
                            // Runs on the connect thread, so the dialog message is posted to the
                            // UI thread rather than set directly.
                            Log.d("", "Retry - Error:" + errorCode + ", " + errorString + " - " + count + " tentativas");

                            if (cancelPrint)
                                return false;

                            final String text = context.getString(R.string.imprimindo_);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btDialog.setMessage(text);
                                }
                            });

                            return (!cancelPrint);
                        }

                        @Override
                        public void onConnected() {
                            try {
                                // Runs on the connect thread, so the whole document is sent off
                                // the UI thread; doPrintDocument itself calls stop, leaving
                                // mBthConnector null for the next call.
                                doPrintDocument(pData);

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            if (btDialog != null)
                                                btDialog.dismiss();
                                        } catch (Exception ignored) {

                                        }
                                        btDialog = null;
                                    }
                                });

                                mConnectThread.interrupt();
                                // Clearing the reference, together with the null connector left by
                                // stop, is what lets the next printDocument start a fresh
                                // connection.
                                mConnectThread = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                stop();
                                mConnectThread = null;
                            }
                        }
                    });
            t.start();
        }
    }

    /**
     * Returns the byte sent after 0x1D 0x21 for each line; SMALL and NORMAL both map to 0, so they
     * print at the same size.
     */
    private static int getTextSizeInt(PrintDocumentLine.TEXT_SIZE size) {
        switch (size) {
            case NORMAL:
                return FONT_SIZE_NORMAL;
            case SMALL:
                return FONT_SIZE_SMALL;
            case LARGE:
                return FONT_SIZE_LARGE;
            case XLARGE:
                return FONT_SIZE_XLARGE;
        }

        return FONT_SIZE_NORMAL;
    }

    private void doPrintDocument(PrintDocument pDocument) throws IOException {
        for (PrintDocumentLine line : pDocument.Lines) {
            byte[] command = new byte[3];
            command[0] = 0x1D;
            command[1] = 0x21;
            // The size command is sent before every line, so each line's size is set anew instead
            // of carrying over from the previous line.
            command[2] = (byte) getTextSizeInt(line.Size);
            mPrinter.printText(command);

            switch (line.Alignment) {
                case LEFT:
                    mPrinter.printText(new byte[]{});
                    break;
                case CENTER:
                    mPrinter.printText(new byte[]{});
                    break;
                case RIGHT:
                    mPrinter.printText(new byte[]{});
                    break;
            }

            if (line.Content instanceof String) {
                // Accents are replaced before sending and a newline is appended, so each String
                // entry prints as exactly one printed line of its own.
                mPrinter.printText(Globals.replaceAccents(line.Content + "\n"));
            } else if (line.Content instanceof QRCodeData) {
                QRCodeData qr = (QRCodeData) line.Content;
                // QR content is rendered to a 200x200 bitmap and then follows the same image path
                // as plain Bitmap content; any other content type prints nothing.
                Bitmap qrBmp = qr.encodeAsBitmap(200, 200);
                doPrintQR(qrBmp);
            } else if (line.Content instanceof Bitmap) {
                Bitmap bmp = (Bitmap) line.Content;
                doPrintQR(bmp);
            }
        }

        // Three blank lines feed the printed text past the tear-off edge.
        mPrinter.printText("\n");
        mPrinter.printText("\n");
        mPrinter.printText("\n");

        try {

            mPrinter.beep();
            mPrinter.flush();
            // stop runs on both success and failure, so the connection is always closed after one
            // document.
            stop();
        } catch (Exception e) {
            Log.d("", "doPrint - " + e.getMessage());
            e.printStackTrace();
            stop();
        }
    }

    private void print_qr_str(String linha) throws IOException {
        byte[] qrStr = linha.getBytes();
        int qr_len = qrStr.length + 3;

        byte[] SelectQr1 = {};

        SelectQr1[4] = (byte) ((qr_len & 0xFF00) >> 8);
        SelectQr1[3] = (byte) (qr_len & 0x00FF);
        Log.e("", "qr_len:" + Integer.toHexString(qr_len) + "" + Integer.toHexString(SelectQr1[4]) + "" + Integer.toHexString(SelectQr1[3]));

        mPrinter.write(SelectQr1);
        mPrinter.write(qrStr);
    }

    private void doPrintQR(Bitmap bmp) throws IOException {
        // A null bitmap is skipped without sending anything.
        if (bmp != null) {
            byte[] command = getImageBytes(bmp, 300, 0);
            mPrinter.write(command);
        }
    }

    private byte[] getImageBytes(Bitmap bmp, int nWidth, int nMode) {
        // The image is always scaled to 352 pixels wide; a bitmap of width 0 makes the division
        // below throw ArithmeticException.
        int mWidthPriate = 352;
        // Altura proporcional arredondada para múltiplo de 8
        int m = mWidthPriate * bmp.getHeight() / bmp.getWidth();
        int mWidthPriate_3 = 0;
        if (m % 8 == 0) {
            mWidthPriate_3 = m;
        } else {
            // Integer division truncates, then the height rounds up to a multiple of 8; for a
            // 300x200 bitmap, 352*200/300 = 234, and 234 % 8 = 2, so the height becomes (29+1)*8 =
            // 240.
            mWidthPriate_3 = (m / 8 + 1) * 8;
        }

        Bitmap rszBitmap = bmp;
        // A bitmap already 352 wide is kept as it is, so its height is not rounded to a multiple
        // of 8.
        if (bmp.getWidth() != mWidthPriate) {
            rszBitmap = Other.resizeImage(bmp, mWidthPriate, mWidthPriate_3);
        }

        Bitmap grayBitmap = Other.toGrayscale(rszBitmap);
        byte[] bitmapData1 = Other.thresholdToBWPic(grayBitmap);
        return Other.eachLinePixToCmd(bitmapData1, mWidthPriate, 0);
    }

    /**
     * Callback contract for the connect loop: onRetry gets the zero-based attempt count and
     * returns false to stop retrying, and onConnected runs once the printer handle exists.
     */
    public interface ConnectThreadInterface {
        boolean onRetry(int count, int errorCode, String errorString);

        void onConnected();
    }
}
