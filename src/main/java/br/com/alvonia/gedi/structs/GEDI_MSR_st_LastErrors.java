/*
 * Holds one GEDI_MSR_e_Status for each magnetic track from 1 to 3, as returned by
 * IMSR.LastErrorGet.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_MSR_e_Status;

public class GEDI_MSR_st_LastErrors {
    /* Propriedades: */

    /**
     * Estado da trilha 1.
     */
    public GEDI_MSR_e_Status peTk1Err;

    /**
     * Estado da trilha 2.
     */
    public GEDI_MSR_e_Status peTk2Err;

    /**
     * Estado da trilha 3.
     */
    public GEDI_MSR_e_Status peTk3Err;
}
