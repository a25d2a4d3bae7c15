/*
 * Configures a bitmap for IPRNTR.DrawPictureExt: alignment, offset, width and height. The two
 * shorter constructors set LEFT or the given alignment and zero the three numbers, so no
 * constructor leaves alignment null unless null is passed in.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Alignment;

public class GEDI_PRNTR_st_PictureConfig {


    /* Propriedades: */

    /**
     * Alinhamento da imagem
     */
    public GEDI_PRNTR_e_Alignment alignment;

    /**
     * Intervalo inicial no QUAL a imagem é retirado da ROP
     */
    public int offset;

    /**
     * Largura da imagem Em pixels
     */
    public int width;

    /**
     * Altura da imagem Em pixels
     */
    public int height;

    /* Inicializadores: */

    public GEDI_PRNTR_st_PictureConfig() {
        // LEFT alignment with zero offset and zero sizes is the layout used when nothing is
        // specified.
        this.alignment = GEDI_PRNTR_e_Alignment.LEFT;
        this.offset = 0;
        this.width = 0;
        this.height = 0;
    }

    public GEDI_PRNTR_st_PictureConfig(
            GEDI_PRNTR_e_Alignment eAlignment) {
        this.alignment = eAlignment;
        this.offset = 0;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Copies the four values as given with no range check, so negative offsets or sizes pass
     * through unchanged.
     */
    public GEDI_PRNTR_st_PictureConfig(
            GEDI_PRNTR_e_Alignment eAlignment,
            int uiPictureOffset,
            int uiPictureWidth,
            int uiPictureHeight) {
        this.alignment = eAlignment;
        this.offset = uiPictureOffset;
        this.width = uiPictureWidth;
        this.height = uiPictureHeight;
    }
}
