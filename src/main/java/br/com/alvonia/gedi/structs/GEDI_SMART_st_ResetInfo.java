package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Type;

public class GEDI_SMART_st_ResetInfo {
    /* Propriedades: */

    /**
     * Resposta do cartão à reinicialização
     */
    public byte[] abATR;

    /**
     * Tipo de cartão
     */
    public GEDI_SMART_e_Type peCardType;
}
