/*
 * Declares contact smart card operations, reached through IGEDI.getSMART(). Each call is addressed
 * by a GEDI_SMART_e_Slot, so several card slots are handled through one object. ResetEMV and
 * WarmResetEMV take a slot and a GEDI_SMART_e_Voltage and return the reset data as a
 * GEDI_SMART_st_ResetInfo. SendAPDU exchanges raw bytes with the card in a slot, Status reports
 * the slot state, and PowerOff ends it.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

/**
 * No session object appears in these signatures, so the caller links the reset, APDU and power-off
 * calls by passing the same slot value to each.
 */
public interface ISMART {
    /**
     * Reinicie o cartão inteligente
     *
     * @param egediSlot Escolha a tomada
     * @return GEDI_SMART_st_ResetInfo - Dados retornados durante a inicialização
     * @throws GediException Uma exceção GEDI
     */
    GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot egediSlot,
                                         GEDI_SMART_e_Voltage egediVoltage) throws GediException;

    /**
     * Pesquisa o estado SLOT
     *
     * @param egediSlot Escolha a tomada
     * @return GEDI_SMART_e_Status - Estado SLOT.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot egediSlot) throws GediException;

    /**
     * Reinicie o cartão Smart no modo EMV.
     *
     * @param egediSlot Escolha a tomada.
     * @return GEDI_SMART_st_ResetInfo - Dados retornados durante a inicialização.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot egediSlot, GEDI_SMART_e_Voltage egediVoltage) throws GediException;

    /**
     * Envia uma APDU para o cartão.
     *
     * @param egediSlot      Escolha a tomada.
     * @param abSendApduData dados a serem enviados.
     * @return dados de resposta.
     * @throws GediException Uma exceção GEDI
     */
    byte[] SendAPDU(GEDI_SMART_e_Slot egediSlot, byte[] abSendApduData) throws GediException;

    /**
     * Encerre o cartão inteligente.
     *
     * @param egediSlot Escolha a tomada.
     * @throws GediException Uma exceção GEDI
     */
    void PowerOff(GEDI_SMART_e_Slot egediSlot) throws GediException;

}
