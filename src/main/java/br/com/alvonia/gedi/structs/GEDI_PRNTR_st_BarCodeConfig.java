/*
 * Configures a barcode for IPRNTR.DrawBarCode: the symbology plus height and width in pixels. The
 * no-argument constructor leaves barCodeType null and both sizes at 0.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_BarCodeType;

public class GEDI_PRNTR_st_BarCodeConfig {

    /* Propriedades: */

    /**
     * Tipo de código de barras
     */
    public GEDI_PRNTR_e_BarCodeType barCodeType;

    /**
     * Altura em pixels
     */
    public int height;

    /**
     * Largura em pixels
     */
    public int width;


    /* Inicializadores: */

    public GEDI_PRNTR_st_BarCodeConfig() {
    }

    /**
     * Leaves width at its int default of 0, so a caller that needs a set width uses the
     * three-argument form.
     */
    public GEDI_PRNTR_st_BarCodeConfig(
            GEDI_PRNTR_e_BarCodeType eBarCodeType,
            int height) {

        barCodeType = eBarCodeType;
        this.height = height;
    }

    public GEDI_PRNTR_st_BarCodeConfig(
            GEDI_PRNTR_e_BarCodeType eBarCodeType,
            int height,
            int width) {

        barCodeType = eBarCodeType;
        this.height = height;
        this.width = width;
    }
}
