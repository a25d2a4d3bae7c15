package com.lanvitix.jb_clube.printer_agent;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Contents of a document line to be printed as a QR code. Drivers with their own QR command send
 * Content as it is; the others print the bitmap from encodeAsBitmap.
 */
public class QRCodeData {
    public String Content;

    public QRCodeData(String content) {
        Content = content;
    }

    /** The code as a black on white bitmap of the given size, or null if it cannot be encoded. */
    public Bitmap encodeAsBitmap(int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(Content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
