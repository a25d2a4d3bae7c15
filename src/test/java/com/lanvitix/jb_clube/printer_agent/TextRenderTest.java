/*
 * Builds a print document for 50 columns and checks that TextRender reflows it to 32 columns as
 * plain text.
 */
package com.lanvitix.jb_clube.printer_agent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRenderTest {

    @Test
    public void previewFitsDocumentToColumns() {
        // PrinterAgent builds separators and justified rows to the driver's width (50 with none).
        PrinterDriver.Columns = 50;
        PrintDocument doc = new PrintDocument();
        doc.addLine("BANCA", PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine(".".repeat(50));
        doc.addLine(String.format("%-44s%s", "Total:", "123,45"));
        doc.addLine(new QRCodeData("code"), PrintDocumentLine.TEXT_ALIGN.CENTER);
        doc.addLine("0123456789012345678901234567890123456789");
        doc.addLine("v1", PrintDocumentLine.TEXT_ALIGN.RIGHT, PrintDocumentLine.TEXT_SIZE.SMALL);

        // The centred BANCA gets (32 − 5) ÷ 2 = 13 spaces, and the separator is cut to 32. The
        // Total row is re-justified: 6 + 20 + 6 = 32. The QR line gives no text at all. The
        // 40-digit line wraps into 32 and 8 characters. The right-aligned v1 gets 30 spaces in
        // front.
        assertEquals(String.join("\n",
                "             BANCA",
                ".".repeat(32),
                "Total:" + " ".repeat(20) + "123,45",
                "01234567890123456789012345678901",
                "23456789",
                " ".repeat(30) + "v1"), TextRender.printDocument(doc, 32));
    }
}
