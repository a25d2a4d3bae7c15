package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;

public class TH03085 extends PrinterDriver {
    private static final String TAG = "TH03085";
    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Static, so every instance connects to the address given to the most recent constructor call.
     */
    private static String connectionString = "connection_string";
    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;
    private BluetoothConnectorGeneric mBthConnector;
    /**
     * Non-null while a connect-and-print thread is in flight; it is cleared on success or cancel.
     */
    private Thread mConnectThread;

    public TH03085(Context context, String conn) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        connectionString = conn;
        mConnectThread = null;
    }

    /**
     * Closes the link and clears mBthConnector so the next print reconnects; if disconnect throws,
     * the field stays set.
     */
    protected void stop() {
        if (mBthConnector != null) {
            try {
                mBthConnector.disconnect();
                mBthConnector = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Thread getConnectThread(final TH03085.ConnectThreadInterface connectListener) {
        return mConnectThread = new Thread() {
            public void run() {
                if (!connectionString.startsWith("bth://")) {
                    throw new IllegalArgumentException("Unsupported connection string");
                }

                String bthAddress = connectionString.substring(6);
                int retries = 0;

                while (true) {
                    mBthConnector = null;
                    connectBth(bthAddress);
                    // A non-null connector after connectBth counts as connected, and the listener
                    // runs on this worker thread.
                    if (mBthConnector != null) {
                        if (connectListener != null) {
                            connectListener.onConnected();
                        }

                        return;
                    }

                    // The listener decides whether to keep trying. Here error is always -1 and
                    // message null, and retries counts failed attempts from 0, one second apart.
                    if (connectListener != null && !connectListener.onRetry(retries, -1, null)) {
                        return;
                    }

                    try {
                        mBthConnector.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ++retries;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void connectBth(String bluetoothAddress) {
        try {
            BluetoothDevice dev = this.adapter.getRemoteDevice(bluetoothAddress);
            this.mBthConnector = new BluetoothConnectorGeneric(dev, false, this.adapter, null);
            this.mBthConnector.connect();
        } catch (IOException e) {
            e.printStackTrace();
            this.mBthConnector = null;
        }
    }

    /**
     * Returns -1 when the device has no Bluetooth, 1 when it is on, and 0 after asking the radio
     * to turn on. Only 1 lets printDocument go on to connect.
     */
    private int checkBt() {

        if (this.adapter == null) {
            return -1;
        } else {
            if (this.adapter.isEnabled()) {
                return 1;
            } else {
                this.adapter.enable();
                return 0;
            }
        }
    }

    public interface ConnectThreadInterface {
        void onConnected();

        boolean onRetry(int retries, int error, String message);
    }

    private void initPrinter() {
        byte[] toSend = new byte[]{0x1b, 0x40};
        sendCommand(toSend);
    }

    /**
     * Sends the text in chunks of 37 characters, each followed by byte 10; j reaches 36 only after
     * the 37th character is added. An 80-character line goes out as 37, 37 and 6 characters. Bytes
     * come from String.getBytes() with the platform default charset. An empty string sends
     * only byte 10, feeding a blank line.
     */
    private void sendLine(String line, PrintDocumentLine.TEXT_ALIGN align, int text_size, int style) {
        String toSend = "";

        for (int i = 0, j = 0; i < line.length(); i++) {
            toSend += line.charAt(i);

            if (j > 35) {
                sendCommand(toSend.getBytes());
                sendCommand(new byte[]{10});
                toSend = "";
                j = 0;
            } else {
                j++;
            }
        }

        if (toSend.length() > 0 || line.isEmpty()) {
            sendCommand(toSend.getBytes());
            sendCommand(new byte[]{10});
        }
    }

    private void sendLine(String line, PrintDocumentLine.TEXT_ALIGN align) {
        sendLine(line, align, 0, 0);
    }


    /**
     * Logs each byte in hex before sending. A send failure, including a null connector, is only
     * printed, and the print carries on.
     */
    private void sendCommand(byte[] command) {
        String log = "";
        for (byte b : command) {
            log += String.format("%X ", b);
        }
        Log.d(TAG, "====> " + log);

        try {
            this.mBthConnector.sendData(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printDocument(PrintDocument document) {
        // Each call starts uncancelled; the dialog's cancel button sets cancelPrint, which the
        // connect thread checks in onRetry.
        cancelPrint = false;
        int enabled = checkBt();

        if (enabled == 0) {
            // Interrompe por 5 segundos até que o bluetooth entre em atividade
            if (btDialog == null) {
                // The dialog is built only once, and the delayed call re-enters printDocument from
                // the top, so checkBt runs again.
                btDialog = new ProgressDialog(context);
                btDialog.setTitle(context.getString(R.string.aguarde_));
                btDialog.setMessage(context.getString(R.string.ligando_bluetooth_));

                btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar), (dialog, which) -> {
                    cancelPrint = true;
                    btDialog = null;
                });

                btDialog.show();
            }

            (new Handler(context.getMainLooper())).postDelayed(
                    () -> {
                        if (!cancelPrint) {
                            printDocument(document);
                        }
                    }, 5000
            );

            return;
        }

        if (enabled == -1) { // Sistema não possui bluetooth
            Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
            return;
        }

        if (btDialog == null) {
            btDialog = new ProgressDialog(context);
            btDialog.setTitle(context.getString(R.string.aguarde_));
            btDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancelar),
                    (dialog, which) -> {
                        cancelPrint = true;
                        btDialog = null;
                    });

            btDialog.show();
        }

        btDialog.setMessage(context.getString(R.string.imprimindo_));

        // A connect thread starts only when no connector is open and none is running. A call made
        // meanwhile only updates the dialog message.
        if (mBthConnector == null && mConnectThread == null) {
            getConnectThread(new ConnectThreadInterface() {
                @Override
                public boolean onRetry(int retries, int error, String message) {
                    Log.d(TAG, "Retry - Error:" + error + ", " + message + " - " + retries + context.getString(R.string._tentativas));

                    if (cancelPrint) { // Usuário cancelou a impressão
                        // Libera a thread para que uma nova impressão possa conectar
                        mConnectThread = null;
                        return false;
                    }

                    String msg = context.getString(R.string.imprimindo_);

                    ((Activity) context).runOnUiThread(
                            () -> btDialog.setMessage(msg)
                    );

                    return (!cancelPrint);
                }

                @Override
                public void onConnected() {
                    try {
                        // Printing runs on the connect thread. The dialog is then dismissed on the
                        // UI thread and the thread reference is cleared, so the next printDocument
                        // can connect again.
                        doPrintDocument(document);
                        ((Activity) context).runOnUiThread(
                                () -> {
                                    if (btDialog != null) {
                                        btDialog.dismiss();
                                    }
                                    btDialog = null;
                                }
                        );

                        mConnectThread.interrupt();
                        mConnectThread = null;
                    } catch (Exception e) {
                        e.printStackTrace();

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
     * Send data to BT printer.
     */
    private void doPrintDocument(PrintDocument document) {
        initPrinter();

        // Only String lines are sent; QR code and bitmap lines are skipped.
        for (final PrintDocumentLine line : document.Lines) {
            if (line.Content instanceof String) {
                sendLine((String) line.Content, line.Alignment);
            }
        }

        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("", PrintDocumentLine.TEXT_ALIGN.LEFT);
        // A fixed two-byte command ends the job, then stop() drops the connection.
        byte[] feedLine = new byte[]{0x1b, 0x1e};
        sendCommand(feedLine);

        stop();
    }
}
