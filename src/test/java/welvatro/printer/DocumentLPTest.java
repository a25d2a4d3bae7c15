/*
 * Tests the bytes of DocumentLP: an ESC "EZ{}{LP}" header, one ESC "w" line per writeText ending
 * in CRLF, and an ESC "@" footer.
 */
package welvatro.printer;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DocumentLPTest {
    private static final String ESC = "\u001b";

    private static String data(DocumentLP doc) {
        return new String(doc.getDocumentData(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void textLinesBecomeTheDocumentAsMH20935WritesThem() {
        DocumentLP doc = new DocumentLP("");
        doc.clear();
        doc.writeText("\n\n");
        doc.writeText("Prêmio: R$ 10,00");
        doc.writeText("\n\n");

        // Text made only of newlines still becomes its own ESC "w" line, and the empty default
        // font adds nothing after "w".
        assertEquals(ESC + "EZ{}{LP}" + ESC + "w\n\n\r\n" + ESC + "wPrêmio: R$ 10,00\r\n" + ESC + "w\n\n\r\n" + ESC + "@",
                data(doc));
    }

    @Test
    public void textWithoutItsOwnFontGetsTheDefaultFont() {
        DocumentLP doc = new DocumentLP("3");
        doc.writeText("a");
        ParametersLP parameters = new ParametersLP();
        parameters.setFont("5");
        doc.writeText("b", parameters);

        // The constructor's "3" is used for "a", while the font set in the parameters replaces it
        // for "b".
        assertEquals(ESC + "EZ{}{LP}" + ESC + "w3a\r\n" + ESC + "w5b\r\n" + ESC + "@", data(doc));
    }
}
