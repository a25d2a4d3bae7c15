/*
 * Holds the result of a contactless poll as returned by ICL.ISO_Polling: the card type and UID. It
 * also has fields that the comments limit to ISO 14443 type A (SAK, ATQA, ATS) or type B (ATQB,
 * PUPI, ATTRIB response). A reader of the record should use the group that matches peType, since
 * the other group applies only to the other card type.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_CL_e_ISO_Type;

public class GEDI_CL_st_ISO_PollingInfo {
    /* Propriedades: */

    /**
     * Tipo de cartão encontrado
     */
    public GEDI_CL_e_ISO_Type peType;

    /**
     * Identificador exclusivo do cartão
     */
    public byte[] abUID;

    /**
     * Somente ISO 14443 tipo A: Padrão de bits do cartão RTS
     * selecionado uma vez que a anticolisão foi feita.
     */
    public byte bSAK;

    /**
     * Somente ISO 14443 Tipo A: resposta informando todos
     * candidatos para cartões Tipo A da área de operação das antenas.
     */
    public byte[] abATQA;

    /**
     * Somente ISO 14443 Tipo A: AqTs informadas pelo cartão Tipo A, após processamento RATS
     */
    public byte[] abATS;

    /**
     * Somente ISO 14443 Tipo B: resposta informando todos
     * candidatos para cartões Tipo B da área de operação das antenas.
     */
    public byte[] abATQB;

    /**
     * Somente ISO 14443 Tipo B: Passivo não identificador de identificador
     */
    public byte[] abPUPI;

    /**
     * Somente ISO 14443 Tipo B: ATTRIB resposta
     */
    public byte[] abATTRIBResp;

}
