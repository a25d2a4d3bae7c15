/*
 * Configures text for IPRNTR.DrawStringExt: an Android Paint that supplies the font, line spacing
 * in pixels and a starting offset.
 */
package br.com.alvonia.gedi.structs;

import android.graphics.Paint;

public class GEDI_PRNTR_st_StringConfig {


    /* Propriedades: */

    /**
     * Objeto fonte usado para exibição de caracteres
     */
    public Paint paint;

    /**
     * Número de pixels entre linhas consecutivas da tabela de jogos
     */
    public int lineSpace;

    /**
     * Intervalo inicial no QUAL a imagem é retirado da ROP
     */
    public int offset;

    /* Inicializadores: */

    public GEDI_PRNTR_st_StringConfig() {
        // paint is not set here and stays null until assigned; spacing and offset start at 0.
        this.lineSpace = 0;
        this.offset = 0;
    }

    public GEDI_PRNTR_st_StringConfig(
            Paint paint) {
        this.paint = paint;
        this.lineSpace = 0;
        this.offset = 0;
    }

    public GEDI_PRNTR_st_StringConfig(
            Paint paint,
            int lineSpace,
            int offset) {
        // Copies all three values as given with no range check.
        this.paint = paint;
        this.lineSpace = lineSpace;
        this.offset = offset;
    }
}
