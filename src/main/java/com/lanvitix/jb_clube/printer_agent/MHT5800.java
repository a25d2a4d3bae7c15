package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.io.IOException;

import zj.com.customize.sdk.Other;

/**
 * Classe utilizada para conexão com a impressora MHT5800
 */

public class MHT5800 extends PrinterDriver {
    private static final String TAG = "";
    private final BluetoothAdapter adapter;
    private final Context context;
    private BluetoothConnectorGeneric mBthConnector;
    private Thread mConnectThread;
    private static String connectionString = "connection_string";
    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;

    /**
     * Construtor da classe
     *
     * @param pContext Contexto
     * @param pConnString Endereço bluetooth
     */
    public MHT5800(Context pContext, String pConnString) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        context = pContext;
        connectionString = pConnString;
        mConnectThread = null;
    }

    /**
     * Finaliza a conexão com a impressora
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

    /**
     * Thread pra conexão com a impressora
     * @param connectListener Interface de listener pra receber o retorno da conexão se conectou ou não
     * @return A thread criada
     */
    private Thread getConnectThread(final ConnectThreadInterface connectListener) {
        mConnectThread = new java.lang.Thread() {
            public void run() {
                if (connectionString.startsWith("")) {
                    String bthMacAddress = connectionString.substring(6);
                    for (int retry = 0; ; retry++) {
                        mBthConnector = null;
                        connectBth(bthMacAddress);
                        if (mBthConnector != null)
                            break;

                        if (connectListener != null) {
                            if (!connectListener.onRetry(retry, -1, null))
                                return;
                        }

                        try {
                            mBthConnector.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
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

    /**
     * Cria a conexão com a impressora bluetooth
     * @param mac Endereço mac
     */
    private void connectBth(String mac) {
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            mBthConnector = new BluetoothConnectorGeneric(device, false, adapter, null);
            mBthConnector.connect();
        } catch (IOException e) {
            e.printStackTrace();
            mBthConnector = null;
        }
    }

    /**
     * Verifica se o bluetooth está ativado e tenta ativá-lo se estiver desativado
     * @return 1 - Ativado, 0 - Desativado, -1 - Não disponível
     */
    private int checkBt() {
        if (adapter == null) {
            return -1;
        }
        if (adapter.isEnabled())
            return 1;
        else {
            adapter.enable();
            return 0;
        }
    }

    private void setAlignment(PrintDocumentLine.TEXT_ALIGN align) {
        byte _alignment = 0;
        switch (align) {
            case LEFT:
                _alignment = 0x30;
                break;
            case CENTER:
                _alignment = 0x31;
                break;
            case RIGHT:
                _alignment = 0x32;
                break;
        }

        sendCommand(new byte[]{27, 97, _alignment});
    }

    private void setTextSize(int width, int height) {
        sendCommand(new byte[]{});
    }

    private void cut() {
        sendCommand(new byte[]{});
    }

    /**
     * Envia a linha para a impressora
     * @param line Texto a ser impresso
     * @param align Alinhamento do texto
     * @param textWidth Largura do texto
     * @param textHeight Altura do texto
     */
    private void sendLine(String line, PrintDocumentLine.TEXT_ALIGN align, int textWidth, int textHeight) {
        setAlignment(align);
        setTextSize(textWidth, textHeight);
        sendCommand(line.getBytes());
        sendCommand(new byte[]{});
    }

    /**
     * Envia a linha para a impressora
     * @param line Texto a ser impresso
     * @param align Alinhamento do texto
     */
    private void sendLine(String line, PrintDocumentLine.TEXT_ALIGN align) {
        sendLine(line, align, 0, 0);
    }

    /**
     * Envia o Comando/Texto para a impressora
     * @param data Array de bytes do comando/texto a ser enviado
     */
    private void sendCommand(byte[] data) {
        String command = "";
        for (byte c : data) {
            command += String.format("", c);
        }
        Log.d("", "====> " + command);

        try {
            mBthConnector.sendData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imprime o documento
     * @param document Documento a ser impresso
     */
     @Override
     public void printDocument(final PrintDocument document) {
         cancelPrint = false;

        switch (checkBt()) {
            case 0:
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
            case -1:
                Globals.showMessage(context, context.getString(R.string.bluetooth_n_o_dispon_vel_neste_aparelho_));
                return;
            default:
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
        }

        if (mBthConnector == null && mConnectThread == null) {
            Thread t = getConnectThread(
                    new ConnectThreadInterface() {
                        @Override
                        public boolean onRetry(int count, int errorCode, String errorString) {
                            Log.d("", "Retry - Error:" + errorCode + ", " + errorString + " - " + count + context.getString(R.string._tentativas));
                            if (cancelPrint)
                                return false;

                            final String text = context.getString(R.string.imprimindo_);
                            ((Activity) context).runOnUiThread(() -> btDialog.setMessage(text));

                            return (!cancelPrint);
                        }

                        @Override
                        public void onConnected() {
                            try {
                                doPrintDocument(document);

                                ((Activity) context).runOnUiThread(() -> {
                                    if (btDialog != null)
                                        btDialog.dismiss();

                                    btDialog = null;
                                });

                                mConnectThread.interrupt();
                                mConnectThread = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            t.start();
        }
    }


    @Override
    public String getTag() { return TAG; }

    /**
     * Faz o processamento do documento para enviar pra impressão
     * @param document Documento a ser processado
     */
    private void doPrintDocument(PrintDocument document) {

        for (PrintDocumentLine line : document.Lines) {
            setAlignment(line.Alignment);
            if (line.Content instanceof String)
                sendLine((String)line.Content, line.Alignment);
            else if (line.Content instanceof Bitmap)
                doPrintQR((Bitmap)line.Content);
        }

        sendLine("",PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("",PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendCommand(new byte[]{});

        new Handler(context.getMainLooper()).postDelayed(() -> {
                cut();
                stop();
            }, 5000);
    }

    /**
     * Imprime o Bitmap do QR Code
     * @param bmp Bitmap do qr code
     */
    private void doPrintQR(Bitmap bmp) {
        if (bmp != null) {
            byte[] command = getImageBytes(bmp, 300, 0);
            sendCommand(command);
        }
    }

    /**
     * Monta o array de bytes do comando/image pra poder enviar para a impressora
     * @param bmp Bitmap a ser transformado
     * @param nWidth Largura da imagem
     * @param nMode Modo de imagem
     * @return Array de bytes do comando de impressão da imagem
     */
    private byte[] getImageBytes(Bitmap bmp, int nWidth, int nMode) {
        int mWidthPriate = 304;
        // Altura proporcional arredondada para múltiplo de 8
        int m = mWidthPriate * bmp.getHeight() / bmp.getWidth();
        int mWidthPriate_3 = 0;
        if (m % 8 == 0) {
            mWidthPriate_3 = m;
        } else {
            mWidthPriate_3 = (m / 8 + 1) * 8;
        }

        Bitmap rszBitmap = bmp;
        if (bmp.getWidth() != mWidthPriate) {
            rszBitmap = Other.resizeImage(bmp, mWidthPriate, mWidthPriate_3);
        }

        Bitmap grayBitmap = Other.toGrayscale(rszBitmap);
        byte[] bitmapData1 = Other.thresholdToBWPic(grayBitmap);
        return Other.eachLinePixToCmd(bitmapData1, mWidthPriate, 0);
    }

    /** Interface utilizada para listener de retorno da conexão com a impressora */
    public interface ConnectThreadInterface {
        boolean onRetry(int count, int errorCode, String errorString);

        void onConnected();
    }
}
