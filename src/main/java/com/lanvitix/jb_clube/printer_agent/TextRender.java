package com.lanvitix.jb_clube.printer_agent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders a PrintDocument as the plain text of a ticket preview, columns wide. Text lines keep
 * their alignment and wrap at the width, one per "\n"; font sizes and bold don't change text.
 * Left-aligned lines that PrinterAgent built to the driver's width (getSeparator's dots,
 * justify2Strings' label and value) are rebuilt to the preview's width. QR codes and images have
 * no text form and are left out (the ticket's code is printed as text under its QR code).
 */
public class TextRender {
    private static final Pattern JUSTIFIED = Pattern.compile("(.*\\S) {2,}(\\S.*)");

    public static String printDocument(PrintDocument document, int columns) {
        StringBuilder sb = new StringBuilder();
        for (PrintDocumentLine line : document.Lines) {
            if (!(line.Content instanceof String)) continue;

            for (String s : ((String) line.Content).split("\n", -1)) {
                if (line.Alignment == PrintDocumentLine.TEXT_ALIGN.LEFT && s.length() == PrinterDriver.Columns) {
                    s = fitToColumns(s, columns);
                }
                do {
                    String part = s.substring(0, Math.min(columns, s.length()));
                    s = s.substring(part.length());
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(align(part, line.Alignment, columns));
                } while (!s.isEmpty());
            }
        }
        return sb.toString();
    }

    private static String fitToColumns(String s, int columns) {
        if (s.matches("\\.+")) return ".".repeat(columns);

        Matcher m = JUSTIFIED.matcher(s);
        if (!m.matches()) return s;
        String left = m.group(1), right = m.group(2);
        return left + " ".repeat(Math.max(1, columns - left.length() - right.length())) + right;
    }

    private static String align(String s, PrintDocumentLine.TEXT_ALIGN alignment, int columns) {
        switch (alignment) {
            case CENTER:
                return " ".repeat((columns - s.length()) / 2) + s;
            case RIGHT:
                return " ".repeat(columns - s.length()) + s;
            default:
                return s;
        }
    }
}
