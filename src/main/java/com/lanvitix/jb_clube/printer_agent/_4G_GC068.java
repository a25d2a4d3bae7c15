/*
 * Drives a printer over a serial port, turning a PrintDocument into a stream of raw command and
 * text bytes. The constructor opens the port at 115200 baud on the path from
 * HdxUtil.GetPrinterPort() and starts a ReadThread that keeps draining incoming bytes.
 * printDocument stores the document in pdata, creates a wake lock and starts a WriteThread. That
 * thread powers the printer, writes the lines through sendLines, sendLine, setAlignment,
 * print_qr_str and sendCommand, then closes the port. Every writer shares mOutputStream, so
 * nothing is sent unless the constructor managed to open the port.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import android_serialport_api2.SerialPort;

import hdx.HdxUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class _4G_GC068 extends PrinterDriver {
    private static final String TAG = "_4G_GC068";
    /**
     * Set only by checkIfPresent; it is static so callers can test for the printer before building
     * a driver.
     */
    public static boolean Present;
    Context context;
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private PowerManager.WakeLock lock;
    PrintDocument pdata;

    public _4G_GC068(Context context) {
        Columns = 32;
        this.context = context;
        HdxUtil.SwitchSerialFunction(0);

        try {
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
            /* Create a receiving thread */
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException | IOException | InvalidParameterException e) {
            Log.e(TAG, "Unable to open printer serial port", e);
        }
    }

    /**
     * GetPrinterPort is called only to probe it: an UnsatisfiedLinkError, which Java raises when a
     * native method cannot be bound, marks the printer absent.
     */
    public static void checkIfPresent() {
        try {
            HdxUtil.GetPrinterPort();
            Present = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Present = false;
        }
    }

    private void PrinterPowerOff() {
    }

    private void PrinterPowerOnAndWaitReady() {
        HdxUtil.SetPrinterPower(1);
    }

    private void Wait_Printer_Ready() {
    }

    /**
     * Opens the port lazily and caches it, so repeated calls return the same instance until
     * closeSerialPort clears the field.
     */
    private SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (mSerialPort == null) {
            /* Read serial port parameters */
            String path = HdxUtil.GetPrinterPort();
            int baudrate = 115200;

            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        }
        return mSerialPort;
    }

    private void closeSerialPort() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    /**
     * The reader is only interrupted, and its loop sees the flag just between reads; the port and
     * both streams are then closed, and close errors are ignored.
     */
    private void close() {
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        closeSerialPort();
        mSerialPort = null;

        try {
            mOutputStream.close();
            mInputStream.close();

        } catch (IOException ignored) {
        }
    }

    @Override
    public void printDocument(PrintDocument pdata) {
        if (mOutputStream == null || mInputStream == null) {
            Log.e(TAG, "Printer serial port is not open");
            return;
        }
        this.pdata = pdata;
        // A new wake lock is made for each print, acquired inside WriteThread and released in its
        // finally block.
        PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        lock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
        new WriteThread().start();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Sends a print-mode command and pauses 200 ms before the first line. Lines whose Content is
     * neither a String nor QRCodeData are skipped. Each QR code sits between blank lines with its
     * own alignment set first. Two trailing blank lines feed paper past the last content.
     */
    private void sendLines() {
        sendCommand(27, 33, 8);
        sleep(200);

        for (PrintDocumentLine line : pdata.Lines) {
            if (line.Content instanceof String)
                sendLine((String) line.Content, line.Alignment);
            else if (line.Content instanceof QRCodeData) {
                sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
                setAlignment(line.Alignment);
                print_qr_str(((QRCodeData) line.Content).Content);
                sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
            }
        }

        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
        sendLine("\n", PrintDocumentLine.TEXT_ALIGN.LEFT);
    }

    private void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alignment is resent before every line and the text is encoded in the platform default
     * charset. A line feed byte always follows, so passing "\n" yields two feeds.
     */
    private void sendLine(String str, PrintDocumentLine.TEXT_ALIGN alignment) {
        setAlignment(alignment);
        try {
            mOutputStream.write(str.getBytes());
            mOutputStream.write(0x0a);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 48 is the default, so LEFT and any unmatched value share it.
     */
    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        int alignmentDsn = 48;
        switch (alignment) {
            case LEFT:
                break;
            case CENTER:
                alignmentDsn = 49;
                break;
            case RIGHT:
                alignmentDsn = 50;
                break;
        }

        sendCommand(27, 97, alignmentDsn);
    }

    /**
     * OutputStream.write(int) sends only the low 8 bits of each value.
     */
    private void sendCommand(int... cmd) {
        try {
            for (int i : cmd) {
                mOutputStream.write(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The two length bytes hold data length + 3 as low byte then high byte. For example, "ABC"
     * gives qr_len 6 (pL 6, pH 0), and 300 bytes give 303 = 0x12F (pL 0x2F, pH 0x01). The data
     * follows the 8-byte header, and the second command is sent only afterwards.
     */
    private void print_qr_str(String content) {
        byte[] send;
        byte[] data = content.getBytes();
        int qr_len = data.length + 3;
        int pL = qr_len & 0x00ff;  //pH*256+pL=存储区数据的个数+3
        int pH = (qr_len & 0xff00) >> 8;
        send = new byte[]{0x1d, 0x28, 0x6b, 0x01, 0x00, 0x31, 0x50, 0x30};
        send[3] = (byte) pL;
        send[4] = (byte) pH;

        Log.e(TAG, "qr_len:" + Integer.toHexString(qr_len) + " ,h: " + Integer.toHexString(send[4]) + " ,L:" + Integer.toHexString(send[3]));
        try {
            mOutputStream.write(send);
            mOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        sendCommand(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /**
     * Each read fills a new 64-byte buffer that is then dropped. The loop ends on interrupt, on a
     * null stream or on the first IOException.
     */
    class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];
                    if (mInputStream == null)
                        return;
                    mInputStream.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Order matters here: power on, acquire the lock, send lines, feed, then the closing commands.
     * The finally block closes the port and releases the lock even if a runtime exception
     * interrupts sending.
     */
    private class WriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            PrinterPowerOnAndWaitReady();
            lock.acquire();
            try {
                sendCommand(27, 97, 1);
                sendLines();

                sendCommand(0x0a);
                sendCommand(29, 86, 66, 0x20);
                sendCommand(0x1d, 0x56, 0x30);
                Log.e("quck2", " print char test");
            } finally {
                Wait_Printer_Ready();
                close();
                lock.release();
                PrinterPowerOff();
            }
        }
    }
}
