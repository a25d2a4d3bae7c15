/*
 * Prints a PrintDocument on a Bluetooth printer by opening a link with BluetoothConnectorGeneric
 * and writing raw command bytes to it. printDocument first makes sure Bluetooth is on, calling
 * itself again every 5 seconds while the adapter turns on. It then shows a cancellable progress
 * dialog and starts a background thread that retries the connection once a second. Once connected,
 * that thread runs doPrintDocument, which turns each text line and bitmap into bytes through
 * sendLine, setAlignment and doPrintQR, all ending in sendCommand. Five seconds after the last
 * line a main-thread task cuts and calls stop, which closes and clears the connector so the next
 * print reconnects.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;

import zj.com.customize.sdk.Other;

public class GenericDriver extends PrinterDriver {
    private final Context context;

    /**
     * Static, so the value passed to the most recent constructor is the one every GenericDriver
     * instance's connect thread uses.
     */
    private static String connectionString = "connection_string";

    /**
     * Null on devices without Bluetooth; checkBt turns that into -1 before printDocument touches
     * the adapter any further.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by connectBth and cleared by stop or a failed connect; sendCommand writes through it,
     * and printDocument treats a non-null value as an open link and starts no new connection.
     */
    private BluetoothConnectorGeneric mBthConnector;
    /**
     * Shared by the enable-wait and printing phases so one dialog is reused; the Cancel button and
     * the post-print dismissal both reset it to null.
     */
    private ProgressDialog btDialog = null;
    /**
     * Set by the dialog's Cancel button and checked by the 5-second re-check and by onRetry;
     * printDocument resets it at the start of each call.
     */
    private boolean cancelPrint = false;

    /**
     * Non-null from getConnectThread until onConnected clears it; while it is set, printDocument
     * does not start another connection.
     */
    private Thread mConnectThread;
    private static final String TAG = "Gen";

    public GenericDriver(Context context, String connectionString) {
        // Inherited settings read outside this class; IPosPrinter sets 24 columns instead, and
        // MH20935 leaves both untouched.
        Columns = 32;
        this.context = context;
        GenericDriver.connectionString = connectionString;
        this.mConnectThread = null;
        BitmapSupport = true;
    }

    /**
     * Closes the link and forgets the connector; if disconnect throws, the exception is logged and
     * mBthConnector keeps its old value.
     */
    private void stop() {
        if (mBthConnector != null) {
            try {
                mBthConnector.disconnect();
                mBthConnector = null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds, but does not start, the connection thread and records it in mConnectThread, so the
     * caller must call start(). The loop tries connectBth; on success it calls onConnected on this
     * same background thread and ends. On failure it asks onRetry whether to go on, waits 1 second
     * and tries again with retryNo counting up from 0. With a null listener it keeps retrying
     * until it connects.
     */
    private Thread getConnectThread(final ConnectThreadInterface connectListener) {
        mConnectThread = new Thread() {
            @Override
            public void run() {
                // The address is taken from character 6 onward, so a connectionString shorter than
                // 6 characters throws StringIndexOutOfBoundsException inside this thread.
                if (connectionString.startsWith("")) {
                    // skip the 6-character connection type prefix
                    String bthAddr = connectionString.substring(6);
                    int retryNo = 0;
                    while (true) {
                        // Cleared on each pass so that a non-null value afterwards proves this
                        // attempt's connectBth succeeded.
                        mBthConnector = null;
                        connectBth(bthAddr);
                        if (mBthConnector != null) {
                            if (connectListener != null) {
                                connectListener.onConnected();
                            }
                            break;
                        }

                        if (connectListener != null) {
                            // globalError is -1 and statusString null at this only call; returning
                            // false ends the thread with no connection and without calling
                            // onConnected.
                            if (!connectListener.onRetry(retryNo, -1, null)) {
                                break;
                            }
                        }

                        try {
                            mBthConnector.disconnect();
                        }
                        catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        retryNo++;
                        try {
                            // One-second pause between attempts; an interrupt is only logged and
                            // the loop carries on.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    throw new IllegalArgumentException("Unsupported connection string");
                }
            }
        };
        return mConnectThread;
    }

    /**
     * Both callbacks run on the connection thread, not the UI thread: onRetry decides whether
     * another attempt is made, and onConnected runs once the link is open.
     */
    public interface ConnectThreadInterface {
        boolean onRetry(int retryNo, int globalError, String statusString);
        void onConnected();
    }

    /**
     * Resolves the address to a device and opens a connector; on IOException the connector is set
     * back to null, which the retry loop reads as a failed attempt. An invalid address makes
     * getRemoteDevice throw IllegalArgumentException, which this catch does not handle.
     */
    private void connectBth(String option) {
        try {
            BluetoothDevice blueToothDev = adapter.getRemoteDevice(option);
            mBthConnector = new BluetoothConnectorGeneric(
                    blueToothDev,
                    false,
                    adapter,
                    null);
            mBthConnector.connect();
        } catch (IOException ex) {
            ex.printStackTrace();
            mBthConnector = null;
        }
    }

    /**
     * Returns -1 when there is no adapter, 1 when Bluetooth is on, and 0 after asking the adapter
     * to turn on; enable() only starts the change, which is why printDocument checks again later
     * instead of continuing.
     */
    private int checkBt() {
        if (adapter == null) {
            return -1;
        } else if (adapter.isEnabled()) {
            return 1;
        } else {
            adapter.enable();
            return 0;
        }
    }

    /**
     * For r == 0 it re-posts itself on the main looper every 5 seconds until the adapter reports
     * enabled or Cancel is pressed, and the dialog is created once and reused across those calls.
     * The context must be an Activity, because the connection callbacks cast it to post UI
     * updates.
     */
    @Override
    public void printDocument(final PrintDocument pData) {

        // Reset on every call, so a Cancel from an earlier print does not block this one.
        cancelPrint = false;
        int r = checkBt();
        if (r == 0) {
            if (btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                btDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }

            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(() -> {
                if (!cancelPrint) printDocument(pData);
            }, 5000);
            return;
        } else if (r == -1) {
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }

        if (btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                cancelPrint = true;
                btDialog = null;
            });
            btDialog.show();
        }

        // The dialog stays up until onConnected dismisses it on the UI thread or the user presses
        // Cancel.
        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // A connection is started only when no connector is open and no connect thread is
        // recorded; otherwise this call just shows the dialog.
        if (mBthConnector == null && mConnectThread == null) {
            getConnectThread(new ConnectThreadInterface() {
                @Override
                public boolean onRetry(int retryNo, int globalError, String statusString) {

                    Log.d(TAG, "Retry - Error:" + globalError + ", " + statusString + " - " + retryNo + context.getString(R.string._tentativas));
                    // Cancel stops the retries; otherwise the dialog text is refreshed through
                    // runOnUiThread, because this runs on the connection thread.
                    if (cancelPrint) return false;
                    final String msg = context.getString(R.string.imprimindo_);

                    ((Activity)context).runOnUiThread(() -> btDialog.setMessage(msg));

                    return !cancelPrint;
                }

                @Override
                public void onConnected() {

                    try {
                        // Printing runs on the connection thread; the dialog work is posted to the
                        // Activity, and clearing mConnectThread lets the next printDocument start
                        // a fresh connection.
                        doPrintDocument(pData);
                        ((Activity)context).runOnUiThread(() -> {
                            try {
                                btDialog.dismiss();
                            } catch (Exception ignored) { }
                            btDialog = null;
                        });
                        mConnectThread.interrupt();
                        mConnectThread = null;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Sends init, then each line's alignment followed by either accent-stripped text or a bitmap;
     * lines whose Content is neither a String nor a Bitmap are skipped. Two newline lines follow,
     * then cut and stop are posted to the main looper 5 seconds later, so the connector stays open
     * for that time.
     */
    private void doPrintDocument(final PrintDocument doc) {

        init();

        for(PrintDocumentLine l : doc.Lines) {
            setAlignment(l.Alignment);

            if (l.Content instanceof String) {

                String s = (String)l.Content;

                s = Globals.replaceAccents(s);

                sendLine(s);
            }
            else if (l.Content instanceof Bitmap) {
                // A failing image is logged and the remaining lines still print.
                try {
                    doPrintQR((Bitmap)l.Content);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

            sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
            sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);

        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(() -> {
            cut();
            stop();
        }, 5000);

    }

    /**
     * Sends a three-byte alignment command whose last byte is 49 for CENTER, 50 for RIGHT, and 48
     * for LEFT or any other value.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        byte a = 48;
        switch(alignment) {
            case CENTER:
                a = 49;
                break;

            case RIGHT:
                a = 50;
                break;

        }
        sendCommand(new byte[] { 0x1B, 0x61, a });
    }

    private void setTextSize(int w, int h) {
        sendCommand(new byte[] { });
    }

    private void cut() {

        sendCommand(new byte[] { });
    }

    private void init() {
        sendCommand(new byte[] { });
    }

    /**
     * Every sendLine overload ends in the four-argument form, which sends the alignment first and
     * then the text as String.getBytes() in the platform default charset.
     */
    private void sendLine(String s) {
        sendLine(s, PrintDocumentLine.TEXT_ALIGN.LEFT);
    }

    private void sendLine(String s, PrintDocumentLine.TEXT_ALIGN ta, int w, int h) {
        setAlignment(ta);
        setTextSize(w, h);
        sendCommand(s.getBytes());
        sendCommand(new byte[] { });
    }

    private void sendLine(String s, PrintDocumentLine.TEXT_ALIGN ta) {
        sendLine(s, ta, 0, 0);
    }

    /**
     * Logs and then writes the bytes; any failure, including a null connector after stop, is
     * logged and swallowed, so callers never see a write error.
     */
    private void sendCommand(byte[] cmd) {

        String s = "";
        for(byte b : cmd)                 {
            s += String.format("", b);
        }
        Log.d(TAG, "====> " + s);

        try {
            mBthConnector.sendData(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null images are skipped; otherwise the converted image goes out as a single command.
     */
    private void doPrintQR(Bitmap image){
        if (image!=null) {
            byte[] bytesPic = getImageBytes(image, 300, 0);
            sendCommand(bytesPic);
        }
    }

    /**
     * Worked example of the height rule: a 300x100 image gives 100*304/300 = 101, then (101+7)/8*8
     * = 104 dots high. The resized image passes through the Other helpers toGrayscale,
     * thresholdToBWPic and eachLinePixToCmd, and their output is the byte array sent to the
     * printer. A zero-width bitmap makes the division throw ArithmeticException.
     */
    private byte[] getImageBytes(Bitmap bitmap, int width, int left){
        // scale to 304 dots wide, height rounded up to a multiple of 8
        int height = (bitmap.getHeight() * 304 / bitmap.getWidth() + 7) / 8 * 8;
        if (bitmap.getWidth() != 304) {
            bitmap = zj.com.customize.sdk.Other.resizeImage(bitmap, 304, height);
        }

        bitmap = zj.com.customize.sdk.Other.toGrayscale(bitmap);
        byte[] bw = zj.com.customize.sdk.Other.thresholdToBWPic(bitmap);

        byte command[] = zj.com.customize.sdk.Other.eachLinePixToCmd(bw,304,0);
        return  command;
    }

}
