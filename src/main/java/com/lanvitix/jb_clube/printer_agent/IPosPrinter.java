/*
 * Drives a printer exposed as a bound Android service, sending each document line through the
 * service's AIDL interface. The constructor binds the service and registers a receiver for its
 * status broadcasts. The service interface arrives later in onServiceConnected, which also sets
 * PrinterAgent.PrinterAvailable. printDocument queues a ThreadPoolManager task that initialises
 * the printer, sets alignment and print depth per line, sends text, QR codes or bitmaps, and
 * finally triggers printing. destroy undoes the binding and the receiver registration.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;
import com.lanvitix.jb_clube.Globals;
import br.com.alvonia.gedi.impl.ThreadPoolManager;

public class IPosPrinter extends PrinterDriver {

    /**
     * Points at the most recently constructed instance; each constructor call overwrites it.
     */
    public static IPosPrinter INSTANCE;

    Context context;

    private static final String TAG = "IPosPrinter";

    private static final int FONT_SIZE_NORMAL = 24;
    private static final int FONT_SIZE_SMALL = 17;
    private static final int FONT_SIZE_LARGE = 32;
    private static final int FONT_SIZE_XLARGE = 46;

    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final String PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";

    /**
     * Cached result of the last successful getPrinterStatus query.
     */
    private int printerStatus = 0;//打印机开始为正常状态

    /**
     * Null until the binding completes and again after the service disconnects; isPresent reports
     * this, and the printing and status calls use it without a null check.
     */
    private IPosPrinterService mIPosPrinterService = null;

    /**
     * Only logs each broadcast action; no field is updated from these events.
     */
    private final BroadcastReceiver IPosPrinterStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Log.d(TAG,"IPosPrinterStatusListener onReceive action = null");
                return;
            }
            Log.d(TAG,"IPosPrinterStatusListener action = " + action);
        }
    };

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPosPrinterService = IPosPrinterService.Stub.asInterface(service);
            // Availability is announced only once the interface is in hand, the earliest point at
            // which printing can work.
            if (isPresent()) PrinterAgent.PrinterAvailable = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPosPrinterService = null;
        }
    };

    public boolean isPresent() {
        return mIPosPrinterService != null;
    }

    /**
     * Must get a context on which the constructor's bind and register took effect; unregistering
     * the same receiver twice throws IllegalArgumentException.
     */
    public void destroy(Context context)    {
        context.unbindService(connectService);
        context.unregisterReceiver(IPosPrinterStatusListener);
    }


    /**
     * Shared by all service calls; it only logs results, so a failed step does not stop the later
     * calls in printDocument.
     */
    private final IPosPrinterCallback callback = new IPosPrinterCallback.Stub() {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            Log.i(TAG, "result:" + isSuccess + "\n");
        }

        @Override
        public void onReturnString(String value) throws RemoteException {
            Log.i(TAG, "result:" + value + "\n");
        }
    };

    /**
     * bindService returns before the connection exists, so the instance cannot print until
     * onServiceConnected has run.
     */
    public IPosPrinter(Context context) {
        this.context = context;

        BitmapSupport = true;
        Columns = 24;

        // 连接打印服务
        Intent intent = new Intent();
        // The explicit package and action select the printer service, and BIND_AUTO_CREATE starts
        // it if it is not already running.
        intent.setPackage("com.iposprinter.iposprinterservice");
        intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
        context.bindService(intent, connectService, Context.BIND_AUTO_CREATE);

        // 注册持续监听打印机状态广播
        IntentFilter printerStatusFilter = new IntentFilter();
        printerStatusFilter.addAction(PRINTER_NORMAL_ACTION);
        printerStatusFilter.addAction(PRINTER_PAPERLESS_ACTION);
        printerStatusFilter.addAction(PRINTER_PAPEREXISTS_ACTION);
        printerStatusFilter.addAction(PRINTER_THP_HIGHTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_THP_NORMALTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_MOTOR_HIGHTEMP_ACTION);
        printerStatusFilter.addAction(PRINTER_BUSY_ACTION);
        context.registerReceiver(IPosPrinterStatusListener, printerStatusFilter);

        INSTANCE = this;
    }

    /**
     * Queries the service and caches the value; on RemoteException the previously cached value is
     * returned, and the first log line shows that value before the query.
     */
    public int getPrinterStatus(){
        Log.i(TAG, "***** printerStatus"+printerStatus);
        try {
            printerStatus = mIPosPrinterService.getPrinterStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "#### printerStatus"+printerStatus);
        return printerStatus;
    }

    @Override
    public void printDocument(final PrintDocument pData) {

        // Runs off the caller's thread; only RemoteException is caught, so the service must
        // already be bound when this task runs.
        ThreadPoolManager.getInstance().executeTask(() -> {
            try {
                mIPosPrinterService.printerInit(callback);

                PrintDocumentLine l;
                for(PrintDocumentLine line : pData.Lines) {

                    // Alignment is sent as the enum ordinal, so the order of the TEXT_ALIGN
                    // constants must match the service's alignment codes; reordering the enum
                    // changes what gets printed.
                    l = line;

                    //Align
                    mIPosPrinterService.setPrinterPrintAlignment(l.Alignment.ordinal(), callback);

                    if (l.Content instanceof String) {

                        String s = (String)l.Content;

                        // Empty text becomes one space, so the service always receives at least
                        // one character before the newline.
                        if (s.length() == 0) {
                            s = " ";
                        }

                        // Text and QR codes use depth 4 and bitmaps depth 1; the depth is set
                        // again before every item, so each line gets its own setting.
                        mIPosPrinterService.setPrinterPrintDepth(4, callback);
                        // The font size comes from getTextSizeInt, for example TEXT_SIZE.LARGE
                        // gives 32.
                        mIPosPrinterService.printSpecifiedTypeText(Globals.replaceAccents(s) + "\n", "", getTextSizeInt(l.Size), callback);
                    }
                    else if (l.Content instanceof QRCodeData) {
                        mIPosPrinterService.setPrinterPrintDepth(4, callback);
                        mIPosPrinterService.printQRCode(((QRCodeData)l.Content).Content, 10, 1, callback);
                    }
                    else if (l.Content instanceof Bitmap) {
                        mIPosPrinterService.setPrinterPrintDepth(1, callback);
                        mIPosPrinterService.printBitmap(l.Alignment.ordinal(), 10, (Bitmap)l.Content, callback);
                    }
                }

                // Called once, after every line has been queued.
                mIPosPrinterService.printerPerformPrint(160,  callback);



            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * SMALL maps to 17, LARGE to 32, XLARGE to 46, and NORMAL or any other value to 24.
     */
    private static int getTextSizeInt(PrintDocumentLine.TEXT_SIZE ts) {
        switch(ts) {
            case SMALL:
                return FONT_SIZE_SMALL;

            case LARGE:
                return FONT_SIZE_LARGE;

            case XLARGE:
                return FONT_SIZE_XLARGE;

            default:
                return FONT_SIZE_NORMAL;
        }
    }

}
