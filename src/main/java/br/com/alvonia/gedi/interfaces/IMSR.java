/*
 * Declares magnetic stripe reading, reached through IGEDI.getMSR(): Read returns a tracks record,
 * and LastErrorGet returns one status for each of tracks 1 to 3.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

public interface IMSR {
    /**
     * Lê informações da superfície do cartão
     *
     * @return chave.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_MSR_st_Tracks Read() throws GediException;

    /**
     * Recuperar o código de erro de faixa
     *
     * @return Mensagem.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_MSR_st_LastErrors LastErrorGet() throws GediException;
}
