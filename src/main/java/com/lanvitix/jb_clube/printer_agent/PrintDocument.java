/*
 * Holds an ordered, public, mutable list of lines that the printer drivers walk in order; each
 * addLine overload wraps its content in a PrintDocumentLine with the matching constructor's
 * defaults.
 */
package com.lanvitix.jb_clube.printer_agent;

import java.util.ArrayList;

/**
 * Objeto utilizado para definir o documento a ser impresso
 */
public class PrintDocument {
    public ArrayList<PrintDocumentLine> Lines;

    public PrintDocument() {
        Lines = new ArrayList<>();
    }

    public void addLine(Object pContent) {
        Lines.add(new PrintDocumentLine(pContent));
    }

    public void addLine(Object pContent, PrintDocumentLine.TEXT_ALIGN align) {
        Lines.add(new PrintDocumentLine(pContent, align));
    }

    void addLine(Object pContent, PrintDocumentLine.TEXT_ALIGN align, boolean mBold) {
        Lines.add(new PrintDocumentLine(pContent, align, mBold));
    }

    public void addLine(Object pContent, PrintDocumentLine.TEXT_ALIGN align, PrintDocumentLine.TEXT_SIZE size) {
        Lines.add(new PrintDocumentLine(pContent, align, size));
    }

    /**
     * Inserts at the given index and shifts later lines down; an index below 0 or above the
     * current size throws IndexOutOfBoundsException.
     */
    void addLine(int pLineIndex, Object pContent) {
        Lines.add(pLineIndex, new PrintDocumentLine(pContent));
    }

    void addLine(int pLineIndex, Object pContent, PrintDocumentLine.TEXT_ALIGN align, PrintDocumentLine.TEXT_SIZE size) {
        Lines.add(pLineIndex, new PrintDocumentLine(pContent, align, size));
    }
}
