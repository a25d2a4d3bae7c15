/*
 * Prints a PrintDocument on the terminal's built-in printer through the GEDI library. The
 * constructor starts a background thread that obtains the GEDI instance and its printer interface;
 * doPrintDocument fetches the printer itself if that thread has not set iPrint yet. printDocument
 * shows a progress dialog and posts the job to a Handler. The job initialises the printer, draws
 * each string line with a monospace paint aligned per line, adds two blank lines and outputs. A
 * GediException dismisses the dialog and shows an error message.
 */
package com.lanvitix.jb_clube.printer_agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.impl.Gedi;
import br.com.alvonia.gedi.interfaces.IGEDI;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;

import java.util.Iterator;

public class GPOS800 extends PrinterDriver {

    private static final String TAG = "GPOS800";

    private boolean isPrintInit = false;

    /**
     * getInstance binds the instance to the first Activity it receives; later calls return that
     * same instance whatever Activity they pass.
     */
    private static GPOS800 INSTANCE;
    Activity context;

    private IGEDI iGedi  = null;
    private IPRNTR iPrint = null;
    private GEDI_PRNTR_st_PictureConfig pictureConfig;
    /**
     * One paint is shared by every line, so each line's alignment must be set on it before that
     * line is drawn.
     */
    private GEDI_PRNTR_st_StringConfig stringConfig = new GEDI_PRNTR_st_StringConfig(new Paint());
    private GEDI_PRNTR_e_Status status = GEDI_PRNTR_e_Status.UNKNOWN_ERROR;
    private Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

    private ProgressDialog btDialog = null;
    private boolean cancelPrint = false;


    public GPOS800(Activity context) {
        this.context = context;
        this.Columns = 32;
        startIGEDI();
    }


    public static GPOS800 getInstance(Activity context) {
        if (INSTANCE == null)
            INSTANCE = new GPOS800(context);
        return INSTANCE;
    }


    /**
     * True only when Build.DEVICE matches the given model name.
     */
    public static boolean isPresent() {
        return Build.DEVICE.equals("SmartG800");
    }


    /**
     * iGedi and iPrint are set asynchronously, so they may still be null right after the
     * constructor returns.
     */
    private void startIGEDI() {
        (new Thread(() -> {
            GPOS800.this.iGedi = new Gedi(GPOS800.this.context);
            GPOS800.this.iGedi = GEDI.getInstance(GPOS800.this.context);
            GPOS800.this.iPrint = GPOS800.this.iGedi.getPRNTR();

            try {
                new Thread();
                Thread.sleep(250L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        })).start();
    }


    @Override
    public String getTag() {
        return TAG;
    }


    @Override
    public void printDocument(PrintDocument document) {

        this.cancelPrint = false;
        this.btDialog = new ProgressDialog(this.context);
        this.btDialog.setTitle(this.context.getString(R.string.aguarde_));
        this.btDialog.show();

        this.btDialog.setMessage(this.context.getString(R.string.imprimindo_));

        // new Handler() binds to the calling thread's looper, so printDocument must be called from
        // a thread with a Looper, and the print job runs on that same thread.
        new Handler().post(() -> {
            try {
                GPOS800.this.doPrintDocument(document);

                GPOS800.this.context.runOnUiThread(() -> {
                    if (GPOS800.this.btDialog != null)
                        GPOS800.this.btDialog.dismiss();

                    GPOS800.this.btDialog = null;
                });

            } catch (GediException e) {
                e.printStackTrace();
                if (GPOS800.this.btDialog != null)
                    GPOS800.this.btDialog.dismiss();

                GPOS800.this.btDialog = null;
                Globals.showMessage(GPOS800.this.context, GPOS800.this.context.getString(R.string.houve_um_erro));
            }
        });
    }


    private void doPrintDocument(PrintDocument document) throws GediException {

        if (iPrint == null)
            iPrint = GEDI.getInstance(this.context).getPRNTR();
        // Init runs on every job, and text size and typeface are set again each time, so each
        // print starts from the same settings.
        iPrint.Init();

        stringConfig.paint.setTextSize(20);
        stringConfig.paint.setTypeface(this.typeface);

        for (Iterator<PrintDocumentLine> it = document.Lines.iterator(); it.hasNext(); ) {
            PrintDocumentLine lin = it.next();

            this.setAlignment(lin.Alignment);

            if (lin.Content instanceof String) {
                this.sendLine(Globals.replaceAccents((String) lin.Content));
            }
        }

        // Two blank lines are appended before Output sends the buffered content to the printer.
        iPrint.DrawBlankLine(2);
        iPrint.Output();
    }


    private void setAlignment(PrintDocumentLine.TEXT_ALIGN alignment) {
        switch (alignment) {
            case CENTER: stringConfig.paint.setTextAlign(Paint.Align.CENTER); break;
            case RIGHT:  stringConfig.paint.setTextAlign(Paint.Align.RIGHT);  break;
            default:     stringConfig.paint.setTextAlign(Paint.Align.LEFT);   break;
        }
    }


    private void setTextSize(int height) {
        stringConfig.paint.setTextSize(height);
    }


    /**
     * Draws with whatever alignment and size the shared stringConfig holds at that moment.
     */
    private void sendLine(String msg) throws GediException {
        iPrint.DrawStringExt(stringConfig, msg);
    }
}
