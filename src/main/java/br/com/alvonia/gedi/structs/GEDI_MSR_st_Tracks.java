package br.com.alvonia.gedi.structs;

public class GEDI_MSR_st_Tracks {
    /* Propriedades: */

    /**
     * Dados da trilha 1.
     */
    public byte[] abTk1Buf;

    /**
     * Dados da trilha 2.
     */
    public byte[] abTk2Buf;

    /**
     * Dados da trilha 3.
     */
    public byte[] abTk3Buf;
}
