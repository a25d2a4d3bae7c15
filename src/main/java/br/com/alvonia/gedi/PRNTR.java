/*
 * Printer base class whose methods throw NOT_AVAILABLE unless a subclass overrides them.
 * DrawBlankLine is the exception: its default does nothing. Strings, pictures and bar codes are
 * drawn with their config structs, and Output is a separate call.
 */
package br.com.alvonia.gedi;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IPRNTR;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

/**
 * Printer
 */
public abstract class PRNTR implements IPRNTR {

    public GEDI_PRNTR_e_Status Status() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public int GetPaperUsage() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void ResetPaperUsage() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void Init() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    /**
     * The default body is empty, so calls succeed without throwing and without printing anything,
     * unlike every other method here.
     */
    public void DrawBlankLine(int iLinesQty) throws GediException {

    }

    public void DrawStringExt(final GEDI_PRNTR_st_StringConfig pstConfig, final String pszText) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void DrawPictureExt(final GEDI_PRNTR_st_PictureConfig pstConfig, final Bitmap pic) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void DrawBarCode(final GEDI_PRNTR_st_BarCodeConfig pstConfig, final String pszText) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void Output() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
}
