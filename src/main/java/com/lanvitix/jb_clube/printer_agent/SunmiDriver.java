package com.lanvitix.jb_clube.printer_agent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanvitix.jb_clube.Globals;
import com.sunmi.controller.ICallback;
import com.sunmi.impl.V1Printer;
import br.com.alvonia.gedi.impl.ThreadPoolManager;

/**
 * Prints a PrintDocument on a Sunmi built-in printer through V1Printer. printDocument hands the
 * work to the shared thread pool and returns at once. Each job opens a transaction, then sets
 * alignment and content line by line. It adds trailing blank lines and commits, so a document goes
 * out as one unit. Printer callbacks are only logged.
 */
public class SunmiDriver extends PrinterDriver {
    private static final String TAG = "Sunmi";
    private static final int FONT_SIZE_LARGE = 32;
    private static final int FONT_SIZE_NORMAL = 24;
    private static final int FONT_SIZE_SMALL = 17;
    private static final int FONT_SIZE_XLARGE = 46;

    private final V1Printer printer;
    Context context;

    public SunmiDriver(Context context) {
        super();
        // Capabilities exposed through PrinterDriver: 32 text columns, bitmap support, and an
        // image width of 200 pixels.
        Columns = 32;
        BitmapSupport = true;
        PixelsWidth = 200;

        printer = new V1Printer(context);
        this.context = context;
        printer.setCallback(
                new ICallback() {
                    @Override
                    public void onRunResult(boolean result) {
                        Log.i(TAG, "onRunResult:" + result);
                    }

                    @Override
                    public void onReturnString(String result) {
                        Log.i(TAG, "onReturnString:" + result);
                    }

                    @Override
                    public void onRaiseException(int code, String msg) {
                        Log.i(TAG, "onRaiseException:" + code + ":" + msg);
                    }
                }
        );
    }

    @Override
    public void printDocument(PrintDocument document) {
        ThreadPoolManager.getInstance().executeTask(
                () -> {
                    printer.beginTransaction();

                    for (final PrintDocumentLine line : document.Lines) {
                        // Codes 0, 1 and 2 map to LEFT, CENTER and RIGHT. If no case matches, the
                        // line keeps the alignment set for the previous line.
                        switch (line.Alignment) {
                            case LEFT:
                                printer.setAlignment(0);
                                break;
                            case CENTER:
                                printer.setAlignment(1);
                                break;
                            case RIGHT:
                                printer.setAlignment(2);
                                break;
                        }

                        if (line.Content instanceof String) {
                            // Any size other than SMALL, LARGE or XLARGE prints at 24.
                            float fontSize = switch (line.Size) {
                                case SMALL -> FONT_SIZE_SMALL;
                                case LARGE -> FONT_SIZE_LARGE;
                                case XLARGE -> FONT_SIZE_XLARGE;
                                default -> FONT_SIZE_NORMAL;
                            };

                            printer.setFontSize(fontSize);

                            String text = (String) line.Content;
                            // Accents are replaced before printing, and each text line carries its
                            // own newline.
                            text = Globals.replaceAccents(text);
                            printer.printText(text + "\n");
                        } else if (line.Content instanceof QRCodeData) {
                            // QR codes print at size 200. Like bitmaps, they are followed by a
                            // newline so the next line starts below them. Content of any other
                            // type is skipped silently.
                            printer.printQRCode(((QRCodeData) line.Content).Content, 200);
                            printer.printText("\n");
                        } else if (line.Content instanceof Bitmap) {

                            printer.printBitmap((Bitmap) line.Content);
                            printer.printText("\n");
                        }
                    }
                    // Four blank lines advance the paper after the last document line, before the
                    // commit.
                    printer.printText("\n");
                    printer.printText("\n");
                    printer.printText("\n");
                    printer.printText("\n");

                    printer.commitTransaction();
                }
        );
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
