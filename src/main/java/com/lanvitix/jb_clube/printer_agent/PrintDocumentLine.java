/*
 * Describes one printed entry: content plus alignment, size and flags, with unset options
 * defaulting to LEFT, NORMAL, not bold and no cropping. Content is an untyped Object that drivers
 * dispatch on; PagSeguro prints String, QRCodeData and Bitmap and skips any other type after still
 * sending that line's size and alignment commands.
 */
package com.lanvitix.jb_clube.printer_agent;

/**
 * Objeto utilizado para definir as linhas de impressão
 */
public class PrintDocumentLine {
    public enum TEXT_ALIGN { LEFT, CENTER, RIGHT }
    public enum TEXT_SIZE { SMALL, NORMAL, LARGE, XLARGE }

    /**
     * May hold text, a QRCodeData or a Bitmap; nothing here checks the type, so the driver decides
     * what is printed.
     */
    public Object Content;
    public TEXT_ALIGN Alignment;
    public boolean Bold;
    public TEXT_SIZE Size;
    public boolean CropToColumns;

    public PrintDocumentLine(Object pContent) {
        CropToColumns = false;
        Content = pContent;
        Alignment = TEXT_ALIGN.LEFT;
        Bold = false;
        Size = TEXT_SIZE.NORMAL;
    }

    public PrintDocumentLine(Object pContent, TEXT_ALIGN pAlignment) {
        CropToColumns = false;
        Content = pContent;
        Alignment = pAlignment;
        Bold = false;
        Size = TEXT_SIZE.NORMAL;
    }

    public PrintDocumentLine(Object pContent, TEXT_SIZE pSize) {
        CropToColumns = false;
        Content = pContent;
        Alignment = TEXT_ALIGN.LEFT;
        Bold = false;
        Size = pSize;
    }

    public PrintDocumentLine(Object pContent, TEXT_ALIGN pAlignment, boolean pBold) {
        CropToColumns = false;
        Content = pContent;
        Alignment = pAlignment;
        Bold = pBold;
        Size = TEXT_SIZE.NORMAL;
    }

    public PrintDocumentLine(Object pContent, TEXT_ALIGN pAlignment, TEXT_SIZE pSize) {
        CropToColumns = false;
        Content = pContent;
        Alignment = pAlignment;
        Bold = false;
        Size = pSize;
    }

    public PrintDocumentLine(Object pContent, TEXT_ALIGN pAlignment, TEXT_SIZE pSize, boolean pBold) {
        CropToColumns = false;
        Content = pContent;
        Alignment = pAlignment;
        Bold = pBold;
        Size = pSize;
    }

    /**
     * The only constructor that lets callers set CropToColumns; every other one fixes it to false.
     */
    public PrintDocumentLine(Object pContent, TEXT_ALIGN pAlignment, TEXT_SIZE pSize, boolean pBold, boolean pCropColumns) {
        Content = pContent;
        Alignment = pAlignment;
        Bold = pBold;
        Size = pSize;
        CropToColumns = pCropColumns;
    }
}
