/*
 * Prints a PrintDocument on a Bluetooth printer. printDocument checks the adapter and shows a
 * progress dialog. If Bluetooth was only just switched on, it re-posts itself on the main looper
 * every 5 s until the adapter reports enabled or the user cancels. Once Bluetooth is enabled, it
 * starts a worker thread that retries a BluetoothConnectorGeneric connection once per second,
 * consulting a ConnectThreadInterface between attempts. On connection, doPrintDocument sends every
 * string line and two line feeds, then 5 s later sends the cut command and disconnects;
 * mBthConnector and mConnectThread are shared by the UI and worker threads and also act as the
 * "busy" markers.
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

import java.io.IOException;
import java.util.Iterator;

public class GPOS700 extends PrinterDriver {

    private static final String TAG = "GPOS700";

    /**
     * Static, so each constructor call overwrites it and every instance's connect thread uses the
     * string given to the most recently built instance.
     */
    private static String connectionString = "connection_string";

    Context context;

    /**
     * Null on devices without Bluetooth, which checkBt reports as -1.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private ProgressDialog btDialog = null;
    /**
     * Set by the dialog's cancel button and read by the delayed re-call of printDocument and by
     * onRetry, which is how a pending wait or retry loop is stopped.
     */
    private boolean cancelPrint = false;

    private Thread mConnectThread;
    private BluetoothConnectorGeneric mBthConnector;


    public GPOS700(Context context, String connectionString) {
        this.Columns = 32;

        this.context = context;
        GPOS700.connectionString = connectionString;
        mConnectThread = null;
    }


    /**
     * Clearing mBthConnector is what lets a later printDocument pass the busy check; if disconnect
     * throws, the field stays set and later prints return early.
     */
    private void stop() {
        if (this.mBthConnector != null) {
            try {
                this.mBthConnector.disconnect();
                this.mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the thread without starting it, but stores it in mConnectThread first, so the busy
     * check in printDocument already sees it.
     */
    private Thread getConnectThread(final ConnectThreadInterface lstn) {
        mConnectThread = new Thread() {
            @Override
            public void run() {
                if (connectionString.startsWith("")) {
                    // The Bluetooth address is everything after the first six characters of the
                    // connection string.
                    String address = connectionString.substring(6);
                    int i = 0;
                    // Each pass clears the connector, tries once, and exits on success; i counts
                    // failed attempts from 0, so the first onRetry gets 0. With a null listener
                    // the loop only ends on a successful connection.
                    do {
                        mBthConnector = null;

                        connectBth(address);

                        if (mBthConnector != null) {
                            if (lstn != null) lstn.onConnected();
                            break;
                        }

                        if (lstn != null) {
                            // No error detail is available here, so errorCode is always -1 and the
                            // description null.
                            if (!lstn.onRetry(i, -1, null)) break;
                        }

                        try {
                            mBthConnector.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        i++;

                        try {
                            // One-second pause between attempts; an interrupt is only logged and
                            // the loop carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } while (true);

                } else {
                    throw new IllegalArgumentException("Unsupported connection string");
                }
            }
        };

        return mConnectThread;
    }


    /**
     * On IOException the connector is reset to null, which is the only failure signal the retry
     * loop checks.
     */
    private void connectBth(String mac) {

        try {
            BluetoothDevice mDevice = adapter.getRemoteDevice(mac);

            mBthConnector = new BluetoothConnectorGeneric(mDevice, false, adapter, null);

            mBthConnector.connect();

        } catch (IOException e) {

            e.printStackTrace();
            mBthConnector = null;

        }
    }


    /**
     * Returns 1 if enabled, -1 with no adapter, and 0 after asking the adapter to turn on, which
     * completes asynchronously.
     */
    private int checkBt() {
        if (adapter != null) {
            if (adapter.isEnabled()) return 1;
            adapter.enable();
            return 0;
        } else {
            return -1;
        }
    }


    @Override
    public String getTag() {
        return TAG;
    }


    public interface ConnectThreadInterface {
        void onConnected();

        boolean onRetry(int quantidade, int errorCode, String errorDescription);
    }


    @Override
    public void printDocument(final PrintDocument document) {
        this.cancelPrint = false;

        int i = checkBt();
        // While Bluetooth is starting, the dialog is created only once and this method is re-run
        // every 5 s; e.g. if enabling takes 7 s, the call at 5 s still gets 0 and the one at 10 s
        // gets 1 and proceeds.
        if (i == 0) {

            if (this.btDialog == null) {
                this.btDialog = new ProgressDialog(context);
                this.btDialog.setTitle(context.getString(R.string.aguarde_));
                this.btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));

                this.btDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    GPOS700.this.cancelPrint = true;
                    GPOS700.this.btDialog = null;
                });
                this.btDialog.show();
            }

            Handler handler = new Handler(context.getMainLooper());
            Runnable runnable = () -> {
                if (!GPOS700.this.cancelPrint) GPOS700.this.printDocument(document);
            };
            handler.postDelayed(runnable, 5000);

            return;

        } else if (i == -1) {

            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;

        } else if (this.btDialog == null) {

            // Reached when Bluetooth was already on; otherwise the dialog from the waiting phase
            // is reused and just gets the printing message below.
            this.btDialog = new ProgressDialog(context);
            this.btDialog.setTitle(context.getString(R.string.aguarde_));

            this.btDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                GPOS700.this.cancelPrint = true;
                GPOS700.this.btDialog = null;
            });
            this.btDialog.show();
        }

        this.btDialog.setMessage(context.getString(R.string.imprimindo_));


        if (mBthConnector != null || mConnectThread != null) {
            // se já estiver conectando, abandona a tarefa
            return;
        }

        // context is cast to Activity here, so this driver must be built with an Activity for
        // retries and completion to update the UI.
        getConnectThread(new ConnectThreadInterface() {

            @Override
            public boolean onRetry(int tries, int errorCode, String errorDescription) {

                Log.d(TAG, "Retry" + " - Error:" + errorCode + ", " + errorDescription + " - " + tries + context.getString(R.string._tentativas));

                if (cancelPrint) return false;

                final String newMsg = context.getString(R.string.imprimindo_);
                ((Activity) context).runOnUiThread(() ->
                    GPOS700.this.btDialog.setMessage(newMsg));

                // cancelPrint is read again, so a cancel arriving after the check above still ends
                // the loop.
                return !cancelPrint;
            }


            @Override
            public void onConnected() {
                try {
                    // Printing runs on the connect thread, not the UI thread; only the dialog
                    // update is posted to the UI.
                    GPOS700.this.doPrintDocument(document);

                    ((Activity) context).runOnUiThread(() -> {
                        if (GPOS700.this.btDialog != null)
                            GPOS700.this.btDialog.dismiss();

                        GPOS700.this.btDialog = null;
                    });

                    // Clearing mConnectThread lets a later print start a new thread; mBthConnector
                    // is cleared separately by the delayed stop.
                    GPOS700.this.mConnectThread.interrupt();
                    GPOS700.this.mConnectThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }


    /**
     * Only String contents are printed, with accents replaced; other content types are skipped.
     */
    private void doPrintDocument(PrintDocument document) {
        for (Iterator<PrintDocumentLine> it = document.Lines.iterator(); it.hasNext(); ) {
            PrintDocumentLine lin = it.next();

            if (lin.Content instanceof String)
                sendLine(Globals.replaceAccents((String) lin.Content), lin.Alignment);
        }

        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);

        Handler handler = new Handler(context.getMainLooper());
        Runnable runnable = () -> {
            cut();
            stop();
        };
        // Cut and disconnect run 5 s later on the main looper; until then mBthConnector stays set,
        // so a new print in that window returns at the busy check.
        handler.postDelayed(runnable, 5000);
    }


    /**
     * ESC a n is the ESC/POS justification command; 48, 49 and 50 are the ASCII digits '0', '1',
     * '2' for left, center and right.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        int i;
        switch(alignment) {
            case CENTER: i = 49; break;
            case RIGHT:  i = 50; break;
            default:     i = 48; break;
        }

        sendCommand(new byte[] {0x1b, 0x61, (byte)i});
    }


    private void setTextSize(int w, int h)
    {
        sendCommand(new byte[] {});
    }


    private void cut() {
        sendCommand(new byte[] {});
    }


    private void sendLine(String msg, PrintDocumentLine.TEXT_ALIGN align, int size, int emphasis) {
        setAlignment(align);
        setTextSize(size, emphasis);

        // getBytes uses the platform default charset.
        sendCommand(msg.getBytes());
        sendCommand(new byte[] {});
    }


    private void sendLine(String msg, PrintDocumentLine.TEXT_ALIGN align) {
        sendLine(msg, align, 0, 0);
    }


    /**
     * Any send failure, including a null connector, is printed and swallowed, so the remaining
     * lines are still attempted.
     */
    private void sendCommand(byte[] data) {
        String b = "";
        for (byte aData : data) {
            b += String.format("", aData);
        }

        Log.d(TAG, "====> " + b);

        try {
            this.mBthConnector.sendData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
