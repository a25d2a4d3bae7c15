/*
 * Plain record of a MIFARE card that was found, holding its MIFARE type and UID bytes.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_Type;

public class GEDI_CL_st_MF_ActivateInfo {
    /* Propriedades: */

    /**
     * Tipo de cartão MIFARE encontrado
     */
    public GEDI_CL_e_MF_Type type;

    /**
     * Identificador exclusivo do cartão MIFARE
     */
    public byte[] abUID;
}
