// Stand-in for the Zjiang printer SDK's image helpers: resize, grayscale, threshold to black/white pixels and
// pack pixel rows into ESC/POS raster commands (GS v 0).
package zj.com.customize.sdk;

import android.graphics.Bitmap;

public class Other {
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // Transparent pixels count as white paper.
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], a = p >>> 24;
            int y = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
            y = 255 - a * (255 - y) / 255;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap gray = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        gray.setPixels(pixels, 0, w, 0, 0, w, h);
        return gray;
    }

    // One byte per pixel, row by row: 1 black, 0 white.
    public static byte[] thresholdToBWPic(Bitmap gray) {
        int w = gray.getWidth(), h = gray.getHeight();
        int[] pixels = new int[w * h];
        gray.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] dots = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            dots[i] = (byte) ((pixels[i] & 0xFF) < 128 ? 1 : 0);
        }
        return dots;
    }

    // One GS v 0 command (mode m) per pixel row, eight dots a byte, leftmost dot in the high bit.
    public static byte[] eachLinePixToCmd(byte[] dots, int width, int mode) {
        int rowBytes = (width + 7) / 8, rows = dots.length / width, lineLength = 8 + rowBytes;
        byte[] cmd = new byte[rows * lineLength];
        for (int y = 0; y < rows; y++) {
            int o = y * lineLength;
            cmd[o] = 0x1D;
            cmd[o + 1] = 0x76;
            cmd[o + 2] = 0x30;
            cmd[o + 3] = (byte) mode;
            cmd[o + 4] = (byte) rowBytes;
            cmd[o + 5] = (byte) (rowBytes >> 8);
            cmd[o + 6] = 1;
            for (int x = 0; x < width; x++) {
                if (dots[y * width + x] != 0) {
                    cmd[o + 8 + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return cmd;
    }
}
