/*
 * Holds one printer instruction: a command string plus whichever payload its constructor sets.
 * That payload is text, a bitmap with a map, or text with alignment and height. Fields a
 * constructor leaves unset keep Java defaults, null for references and 0 for align and height, so
 * the getters return those values.
 */
package br.com.alvonia.gedi.impl;

import android.graphics.Bitmap;

import java.util.Map;

public class PrinterList {

    String command, data;
    Bitmap bitmap;
    Map map;
    int align;
    int height;

    public PrinterList(String command) {
        this.command = command;
    }

    public PrinterList(String command, Bitmap bitmap, Map map) {
        this.command = command;
        this.bitmap = bitmap;
        this.map = map;
    }

    public PrinterList(String command, String data, int align, int height) {
        this.command = command;
        this.data = data;
        this.align = align;
        this.height = height;
    }

    public PrinterList(String command, String data) {
        this.command = command;
        this.data = data;
    }

    public String getCommand() {
        return command;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getData() {
        return data;
    }

    public Map getMap() {
        return map;
    }

    public int getAlign() {
        return align;
    }

    public int getHeight() {
        return height;
    }
}
