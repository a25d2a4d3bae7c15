/*
 * Encodes a pipe-separated ticket text as a QR bitmap, turns the bitmap into a camera-style NV21
 * frame, decodes it with Scanner.decode and compares the result with the original field by field.
 */
package com.lanvitix.jb_clube.printer_agent;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanvitix.jb_clube.classes.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDataTest {

    @Test
    public void ticketQrCodeScansBackToItsFields() {
        String text = "http://203.0.113.7/agente2/|com.lanvitix.jb_clube|356|Agente|E006EAC3|123";
        Bitmap bitmap = new QRCodeData(text).encodeAsBitmap(300, 300);

        // As a camera preview frame (NV21): the luminance plane, then the chroma.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // NV21 needs w × h luminance bytes plus half as many for chroma. The chroma bytes stay
        // zero, and each pixel's red channel is used as its luminance.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) frame[i] = (byte) Color.red(pixels[i]);

        String[] codes = Scanner.decode(frame, w, h);
        // Only the first decoded code is compared, split on "|".
        assertArrayEquals(text.split("\\|"), codes[0].split("\\|"));
    }
}
