/*
 * Declares device information queries, reached through IGEDI.getINFO(): the processor ID and
 * firmware version as strings, and a get/set pair for a string field chosen by a
 * GEDI_INFO_e_ControlNumber value. ControlNumberGet and ControlNumberSet address fields by the
 * same enum type.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.exceptions.GediException;

/**
 * All four calls return or take String values, and each declares GediException on failure.
 */
public interface IINFO {
    /**
     * Recupera a ID da CPU.
     *
     * @return String Id do processador
     * @throws GediException Uma exceção GEDI
     */
    String ProcessorIDGet()throws GediException;

    /**
     * Recupera o número da versão Firmware.
     * @return String versão Firmware
     * @throws GediException Uma exceção GEDI
     */
    String FirmwareVersionGet()throws GediException;

    /**
     * Obtenha o conteúdo de um campo de string
     *
     * @param enum_ControlNumber String para conteúdo
     * @return String Id do processador.
     * @throws GediException Uma exceção GEDI
     */
    String ControlNumberGet(GEDI_INFO_e_ControlNumber enum_ControlNumber)throws GediException;


    /**
     * Guarda o conteúdo de um campo de string
     *
     * @param enum_ControlNumber String para conteúdo em,
     * @param szContent      String para conteúdo em.
     * @throws GediException Uma exceção GEDI
     */
    void ControlNumberSet(GEDI_INFO_e_ControlNumber enum_ControlNumber, String szContent) throws  GediException;

}
