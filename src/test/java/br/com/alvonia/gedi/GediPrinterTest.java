/*
 * Robolectric tests of the printer that GEDI.getInstance gives; the tests read what it prints from
 * the file named by the gedi.printer.file property, which setUp points at a temporary file. The
 * tests compare that output with rows rendered here by ink on a 384-pixel line. A '#' marks each
 * pixel whose alpha is 128 or more. The paint is set to 20-pixel monospace, so both sides draw the
 * same glyphs.
 */
package br.com.alvonia.gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GediPrinterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GEDI_PRNTR_st_StringConfig config = new GEDI_PRNTR_st_StringConfig(new Paint());
    private IPRNTR printer;
    private File paper;

    @Before
    public void setUp() throws Exception {
        paper = tmp.newFile();
        System.setProperty("gedi.printer.file", paper.getPath());
        printer = GEDI.getInstance(Robolectric.buildActivity(Activity.class).get()).getPRNTR();
        // The file is deleted after getInstance, so what the tests read comes only from their own
        // print calls.
        paper.delete();
        // as GPOS800 sets it up
        config.paint.setTextSize(20);
        config.paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
    }

    @Test
    public void linesDrawnAsGpos800DoesReachThePaper() throws Exception {
        printer.Init();
        printer.DrawStringExt(config, "BILHETE 0042");
        printer.DrawStringExt(config, "TOTAL R$ 5,00");
        printer.DrawBlankLine(2);
        printer.Output();

        String printed = new String(Files.readAllBytes(paper.toPath()));
        // Three "bitmap 384x" header rows are expected. With those rows removed, what is left must
        // be "init", the ink of both strings, and two empty rows for DrawBlankLine(2).
        assertEquals(3, printed.split("\nbitmap 384x").length - 1);
        assertEquals("init\n" + ink("BILHETE 0042") + ink("TOTAL R$ 5,00") + "\n\n",
                printed.replaceAll("(?m)^bitmap .*\n", ""));
    }

    @Test
    public void aCentredLineIsPrintedInTheMiddle() throws Exception {
        config.paint.setTextAlign(Paint.Align.CENTER);
        printer.DrawStringExt(config, "JB CLUBE");
        printer.Output();

        // left starts at the paper width and right at 0, so the first ink row sets both. They end
        // as the leftmost '#' column and the length of the widest ink row.
        int left = 384, right = 0;
        for (String row : new String(Files.readAllBytes(paper.toPath())).split("\n")) {
            if (row.contains("#") && !row.startsWith("bitmap")) {
                left = Math.min(left, row.indexOf('#'));
                right = Math.max(right, row.length());
            }
        }
        // Centred means the left margin (left) and the right margin (384 - right) differ by under
        // 8 pixels. left > 100 rules out a line drawn from the edge. For example, left 150 and
        // right 236 give margins of 150 and 148.
        assertTrue(left + " / " + right, left > 100 && Math.abs(left - (384 - right)) < 8);
    }

    /** The line as the printer's rows: '#' for ink, each row cut after its last ink. */
    private String ink(String text) {
        Paint.FontMetricsInt fm = config.paint.getFontMetricsInt();
        // descent - ascent is one line of the font. Drawing at y = -ascent puts the baseline so
        // the tallest glyphs reach row 0.
        Bitmap bitmap = Bitmap.createBitmap(384, fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, config.paint);
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // getPixel returns ARGB, so >>> 24 takes the alpha; the bitmap starts transparent,
                // so only drawn pixels count.
                row.append(bitmap.getPixel(x, y) >>> 24 >= 128 ? '#' : ' ');
            }
            sb.append(row.toString().replaceAll(" +$", "")).append('\n');
        }
        return sb.toString();
    }
}
