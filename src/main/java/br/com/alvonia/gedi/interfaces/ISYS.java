/*
 * Declares system setup, reached through IGEDI.getSYS(): one call sets lock-related security from
 * an int level and an int parameter value.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

public interface ISYS {
    /**
     * Configura os parâmetros de configuração relacionados ao bloqueio.
     *
     * @param uiSecurityLevel      Nível de segurança
     * @param uiSecurityParameters Parâmetros.
     * @throws GediException Uma exceção GEDI
     */
    void SecuritySetup(int uiSecurityLevel, int uiSecurityParameters) throws GediException;
}
