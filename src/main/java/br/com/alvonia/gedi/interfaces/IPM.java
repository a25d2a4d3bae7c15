/*
 * Declares application management, reached through IGEDI.getPM(): setting the default application
 * by name, deleting an application by name, and installing from a file located by a file name plus
 * a GEDI_FS_e_Storage value.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_FS_e_Storage;
import br.com.alvonia.gedi.exceptions.GediException;

public interface IPM {

    /**
     * Configura o aplicativo padrão.
     *
     * @param szAppName Nome aplicação.
     * @throws GediException Uma exceção GEDI
     */
    void ApDefaultSet(String szAppName) throws GediException;

    /**
     * Apaga o aplicativo padrão.
     *
     * @param szAppName Nome aplicação.
     * @throws GediException Uma exceção GEDI
     */
    void ApDelete(String szAppName) throws GediException;

    /**
     * Instalacao de aplicativo Silent no POS.
     *
     * @param szAppFileName Localizacao no sistema de arquivos.
     * @param ePath         Caminho.
     * @throws GediException Uma exceção GEDI
     */
    void UpdateFromFile(String szAppFileName, GEDI_FS_e_Storage ePath) throws GediException;
}
