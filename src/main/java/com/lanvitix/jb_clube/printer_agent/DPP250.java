/*
 * A Bluetooth receipt-printer driver built on the Datecs printer library. printDocument checks the
 * adapter, asks to enable it and re-calls itself every 5 seconds while it is off, and shows a
 * progress dialog with a cancel button. It then starts a worker thread that tries to connect to
 * the address in the connection string once per second until it connects or the retry callback
 * declines. Once connected, the thread prints the document lines, feeds paper, beeps and closes
 * the connection. The printer object and the connection string are static, so every instance
 * shares them.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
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

public class DPP250 extends PrinterDriver {
    Context context;
    /**
     * Shared by all instances; each constructor resets it to null.
     */
    private static Printer mPrinter;
    /**
     * Static, so each new instance overwrites the address used by the others.
     */
    private static String connectionString = "connection_string";
    private Thread mConnectThread;
    private BluetoothConnector mBthConnector;
    private PrinterInformation mPrinterInfo;
    private ProgressDialog btDialog = null;
    /**
     * Set by the dialog's cancel button; read by the delayed re-call and by onRetry to end the
     * retry loop.
     */
    private boolean cancelPrint = false;
    private static final String TAG = "";

    public DPP250(Context context, String connectionString){
        this.context = context;
        DPP250.connectionString = connectionString;
        mPrinter = null;
        mConnectThread = null;

        Printer.setDebug(true);
    }

    /**
     * Closes and clears the printer and the connector. The connector is cleared only if its close
     * succeeds.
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
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once printer information was read after a connection; stop does not clear it.
     */
    public boolean isOnline() {
        return (mPrinterInfo != null);
    }

    private Thread getConnectThread(final ConnectThreadInterface connectListener) {
        // Enable debug mode of the printer library.
        Printer.setDebug(true);

        mConnectThread = new Thread() {
            @Override
            public void run() {
                int i = 0;
                // Connect printer via BT interface; the address follows the 6-character prefix of the connection string.
                if (connectionString.startsWith("")) {
                    String cs = connectionString.substring(6);
                    // Each pass clears the connector and tries again, and a non-null mPrinter
                    // counts as success. onRetry receives the attempt number from 0, error code -1
                    // and no message, and returning false ends the loop.
                    for(;;){
                        mBthConnector = null;
                        connectBth(cs);
                        if (mPrinter != null) {
                            if(connectListener!=null)
                                connectListener.onConnected();
                            break;
                        }
                        if (connectListener!=null && !connectListener.onRetry(i, -1, null))
                            break;
                        try {
                            mBthConnector.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try{
                            mPrinter.close();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        i++;

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after success too, once onConnected has printed on this thread.
                    // Clearing mConnectThread lets a later printDocument start a new thread.
                    stop();
                    mConnectThread = null;
                } else {
                    throw new IllegalArgumentException("Unsupported connection string");
                }

            }
        };
        return mConnectThread;
    }

    /**
     * Try to connect printer via bluetooth interface.
     *
     * @param address
     *            The MAC address of bluetooth device;
     */
    private void connectBth(String address) {
        // Gets the connector, closes it, then connects to the address and wraps its streams in a
        // Printer. On IOException the method returns before reading printer information, leaving
        // mPrinter unchanged.
        try {
            // Instantiate a BluetoothConnector and create connect to target
            // device.
            mBthConnector = BluetoothConnector.getConnector(context);
            mBthConnector.close();
            mBthConnector.connect(address);
            if (mBthConnector != null) {
                mPrinter = getPrinter(
                        mBthConnector.getInputStream(),
                        mBthConnector.getOutputStream()
                );
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        mPrinterInfo = getPrinterInfo();
    }

    private Printer getPrinter(InputStream in, OutputStream out)
            throws IOException {

        // When the protocol adapter reports its protocol enabled, the printer talks through the
        // unchecked streams of channel 1; otherwise it uses the raw socket streams.
        Printer printer;
        ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);

        if (protocolAdapter.isProtocolEnabled()) {
            // Get the printer channel.
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);

            // Get unchecked input and output streams.
            InputStream uncheckedIn = channel.getInputStream();
            OutputStream uncheckedOut = channel.getOutputStream();

            printer = new Printer(uncheckedIn, uncheckedOut);
        } else {
            printer = new Printer(in, out);
        }

        return printer;
    }

    /**
     * Returns null when the query fails, which leaves isOnline false.
     */
    private PrinterInformation getPrinterInfo() {
        try {

            return mPrinter.getInformation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return -1 N/A; 0 Not Enabled; 1 Enabled
     */
    private int checkBt() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
            return -1;
        if (mBluetoothAdapter.isEnabled())
            return 1;
        else {
            // Enabling is asynchronous, so the caller polls again later instead of waiting here.
            mBluetoothAdapter.enable();
            return 0;
        }
    }

    @Override
    public void printDocument(final PrintDocument document) {
        // Cleared on every call, including the delayed re-calls made while waiting for Bluetooth.
        cancelPrint = false;

        int enabled = checkBt();
        // Adapter turning on: the dialog is created once, and this method re-runs after 5 s until
        // checkBt returns 1 or the user cancels.
        if (enabled == 0) {
            if (btDialog == null) {
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));
                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });
                btDialog.show();
            }
            new Handler(context.getMainLooper()).postDelayed(() -> {
                if (!cancelPrint) printDocument(document);
            }, 5000);
            return;
        } else if(enabled==-1){
            Globals.showMessage(context,context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }
        // Reuses the dialog from the wait phase if it is still open, and only switches its
        // message.
        if (btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                cancelPrint = true;
                btDialog = null;
            });
            btDialog.show();
        }
        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // An existing connector or thread means a job is already running; no second one starts,
        // though the dialog is shown.
        if (mBthConnector != null || mConnectThread != null) {
            return;
        }
        // The callbacks run on the worker thread and reach the UI through runOnUiThread, so
        // context must be an Activity.
        getConnectThread(new ConnectThreadInterface() {
            @Override
            public boolean onRetry(int i, int errCode, String e) {
                Log.d("",  "Retry - Error:"+ errCode +", " + e + " - " + i + " tentativas");
                if (cancelPrint)
                    return false;
                String tx = context.getString(R.string.imprimindo_);
                ((Activity) context).runOnUiThread(() ->
                        btDialog.setMessage(tx));
                return !cancelPrint;

            }
            // Prints on the worker thread and then dismisses the dialog on the UI thread. An
            // IOException while printing is only logged, and the dialog stays open.
            @Override
            public void onConnected() {
                try {
                    doPrintDocument(document);
                    ((Activity) context).runOnUiThread(() -> {
                        if(btDialog!=null)
                            btDialog.dismiss();
                        btDialog =null;
                        });
                    mConnectThread.interrupt();
                    mConnectThread = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * Each line sends a byte command chosen by its Alignment, then its text followed by a newline
     * if Content is a String; other content is skipped. Failures during the final reset, feed,
     * beep, flush and stop are only logged.
     */
    private void doPrintDocument(PrintDocument document) throws IOException {
        mPrinter.printText(new byte[]{});
        for(PrintDocumentLine line : document.Lines){
            switch (line.Alignment) {
                case LEFT -> mPrinter.printText(new byte[]{});
                case CENTER -> mPrinter.printText(new byte[]{});
                case RIGHT -> mPrinter.printText(new byte[]{});
            }
            if (line.Content instanceof String)
                mPrinter.printText(line.Content + "\n");
        }
        try {

            mPrinter.reset();
            mPrinter.feedPaper(100);
            mPrinter.beep();
            mPrinter.flush();
            stop();
         } catch (Exception ex) {
            Log.d(TAG, "doPrint - " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * onRetry returns whether to keep trying; onConnected is called once the printer object
     * exists.
     */
    public interface ConnectThreadInterface{
        void onConnected();
        boolean onRetry(int attempt, int errCode, String exception);
    }

}
