package br.com.alvonia.gedi.structs;

public class GEDI_CL_st_ResetEMVInfo {
    /* Propriedades: */

    /**
     * Resposta do cartão à reinicialização
     */
    public byte[] abATR;
}
