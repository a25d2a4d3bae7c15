/*
 * Prints a document's text lines on a Bluetooth printer, following the same enable-wait, dialog,
 * retry-thread and delayed cut-and-stop flow as GenericDriver. The difference is in
 * doPrintDocument: it collects all String lines into one DocumentLP buffer, padding centred lines
 * with spaces, and writes that buffer to the connector in a single sendCommand. Non-text content
 * is not printed. The constructor stores only the context and connection string, leaving the
 * inherited Columns and BitmapSupport untouched.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import welvatro.printer.DocumentLP;

import java.io.IOException;

public class MH20935 extends PrinterDriver {

    private final Context context;

    /**
     * Static, so every MH20935 instance connects to the address from the most recent constructor
     * call.
     */
    private static String connectionString = "connection_string";

    /**
     * Null without Bluetooth hardware; checkBt reports that as -1.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothConnectorGeneric mBthConnector;
    private ProgressDialog btDialog = null;
    /**
     * Set by the Cancel button and read by the 5-second re-check after enabling Bluetooth and by
     * onRetry.
     */
    private boolean cancelPrint = false;

    /**
     * Non-null while a connection attempt is recorded; printDocument starts a new one only when
     * both this and mBthConnector are null.
     */
    private Thread mConnectThread;
    private static final String TAG = "";

    public MH20935(Context context, String connectionString) {
        this.context = context;
        MH20935.connectionString = connectionString;
        this.mConnectThread = null;
    }

    /**
     * Disconnects and clears the connector so the next print reconnects; if disconnect throws, the
     * old connector is kept.
     */
    protected void stop() {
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
     * Returns an unstarted thread that calls connectBth once a second; it calls onConnected on
     * success, or stops when onRetry returns false, with retryNo starting at 0.
     */
    private Thread getConnectThread(final ConnectThreadInterface connectListener) {
        mConnectThread = new Thread() {
            @Override
            public void run() {
                // The address is read from character 6 onward, so a connectionString shorter than
                // 6 characters throws StringIndexOutOfBoundsException on this thread.
                if (connectionString.startsWith("")) {
                    // skip the 6-character connection type prefix
                    String bthAddr = connectionString.substring(6);
                    int retryNo = 0;
                    while (true) {
                        // Cleared before each attempt so that a non-null value afterwards means
                        // this attempt connected.
                        mBthConnector = null;
                        connectBth(bthAddr);
                        if (mBthConnector != null) {
                            if (connectListener != null) {
                                connectListener.onConnected();
                            }
                            break;
                        }

                        if (connectListener != null) {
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
     * Both callbacks are invoked on the connection thread.
     */
    public interface ConnectThreadInterface {
        boolean onRetry(int retryNo, int globalError, String statusString);
        void onConnected();
    }

    /**
     * On IOException the connector is reset to null, which the retry loop reads as a failed
     * attempt.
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
        }
        catch (IOException ex) {
            ex.printStackTrace();
            mBthConnector = null;
        }
    }

    /**
     * Returns -1 with no adapter, 1 when enabled, and 0 after requesting enable; the request
     * completes later, so printDocument checks again after 5 seconds.
     */
    private int checkBt() {
        if (adapter == null) {
            return -1;
        }
        else if (adapter.isEnabled()) {
            return 1;
        }
        else {
            adapter.enable();
            return 0;
        }
    }

    private void cut() {
        sendCommand(new byte[]{});
    }

    private void initPrinter() {
        sendCommand(new byte[] {});
    }

    /**
     * Failures, including writes after stop has cleared the connector, are logged and swallowed.
     */
    private void sendCommand(byte[] cmd) {

        String s = "";
        for(byte b : cmd)                 {
            s += String.format("", b);
        }
        Log.d(TAG, "" + s);

        try {
            mBthConnector.sendData(cmd);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends spaces until the text's midpoint sits at about column 21. For a 10-character string
     * col starts at 5 and the loop runs for col 5 through 20, adding 16 spaces. A 42-character
     * string gets none, and strings of 43 or more are returned unchanged.
     */
    private String padForCenterAlignment(String s) {
        if (s.length() >= 43) return s;
        int col = s.length()/2;
        while(col++ < 21) {
            s = " " + s;
        }
        return s;
    }

    /**
     * Same flow as GenericDriver.printDocument: wait for Bluetooth by re-posting itself every 5
     * seconds, show a cancellable dialog, then start a connection thread only if none is open or
     * running. The context must be an Activity for the callbacks' UI updates.
     */
    @Override
    public void printDocument(final PrintDocument pData) {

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
        }
        else if (r == -1) {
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

        btDialog.setMessage(context.getString(R.string.imprimindo_));

        if (mBthConnector == null && mConnectThread == null) {
            getConnectThread(new ConnectThreadInterface() {
                @Override
                public boolean onRetry(int retryNo, int globalError, String statusString) {

                    Log.d(TAG, "Retry - Error:" + globalError + "" + statusString + "" + retryNo + context.getString(R.string._tentativas));
                    // Runs on the connection thread, so the dialog update is posted to the UI
                    // thread.
                    if (cancelPrint) return false;
                    final String msg = context.getString(R.string.imprimindo_);

                    ((Activity)context).runOnUiThread(() -> btDialog.setMessage(msg));

                    return !cancelPrint;
                }

                @Override
                public void onConnected() {

                    try {
                        // Printing happens on the connection thread. The dialog is then dismissed
                        // on the UI thread, where the null check covers a dialog already cleared
                        // by Cancel, and mConnectThread is cleared so a later call can reconnect.
                        doPrintDocument(pData);
                        ((Activity)context).runOnUiThread(() -> {
                            if (btDialog!=null) btDialog.dismiss();
                            btDialog = null;
                        });
                        mConnectThread.interrupt();
                        mConnectThread = null;

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }).start();
        }

    }

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Builds one buffer of two newlines, every String line in order and two more newlines, then
     * sends it in a single write. Text here is not passed through accent replacement, and
     * alignment only matters for CENTER, which is done by padding.
     */
    private void doPrintDocument(final PrintDocument doc) {

        initPrinter();
        DocumentLP word1 = new DocumentLP("");
        word1.clear();

        word1.writeText("\n\n");

        for(PrintDocumentLine l : doc.Lines) {
            if (l.Content instanceof String) {
                // The padded text is written back into the line's Content, so the caller's
                // PrintDocument holds the padded string afterwards.
                if (l.Alignment == PrintDocumentLine.TEXT_ALIGN.CENTER) {
                    l.Content = padForCenterAlignment((String)l.Content);
                }
                word1.writeText((String)l.Content);
            }
        }


        word1.writeText("\n\n");
        sendCommand(word1.getDocumentData()); //output to printer


        sendCommand(new byte[] { });

        // cut and stop run on the main looper 5 seconds after the send, so the connector stays
        // open for that long after the data is written.
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(() -> {
            cut();
            stop();
        }, 5000);

    }
}
