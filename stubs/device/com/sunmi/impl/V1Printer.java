// Stand-in for the Sunmi built-in printer SDK: a transaction's text is appended to a plain text file
// (system property sunmi.printer.file, default <java.io.tmpdir>/sunmi-v1printer.txt) on commit.
package com.sunmi.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.controller.ICallback;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class V1Printer {
    private final StringBuilder job = new StringBuilder();
    private ICallback callback;

    public V1Printer(Context context) {
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void beginTransaction() {
        job.setLength(0);
    }

    public void commitTransaction() {
        String file = System.getProperty("sunmi.printer.file", Paths.get(System.getProperty("java.io.tmpdir"), "sunmi-v1printer.txt").toString());
        try {
            Files.write(Paths.get(file), job.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            job.setLength(0);
            if (callback != null) callback.onRunResult(true);
        } catch (IOException e) {
            if (callback != null) callback.onRaiseException(-1, e.getMessage());
        }
    }

    // Alignment and font size have no form in a plain text file.
    public void setAlignment(int alignment) {
    }

    public void setFontSize(float size) {
    }

    public void printText(String text) {
        job.append(text);
    }

    public void printQRCode(String data, int size) {
        job.append("[QR ").append(data).append("]");
    }

    public void printBitmap(Bitmap bitmap) {
        job.append("[bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]");
    }
}
