/*
 * Declares the keypad subsystem, reached through IGEDI.getKBD(). Set configures the subsystem from
 * a GEDI_KBD_st_Info record. Scan and Get both return a GEDI_KBD_e_Key; Get also takes a timeout
 * and a flag that chooses whether to wait for a key. SoundSet drives the buzzer with a boolean, a
 * frequency in hertz and a duration in milliseconds.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/**
 * PowerKeyModeGet and PowerKeyModeSet share one enum, so a mode read earlier can be restored by
 * passing it back.
 */
public interface IKBD {
    /**
     * Inicializa e reconfigura o subsistema
     *
     * @param polInfo Dados para configuração.
     * @throws GediException Uma exceção GEDI
     */
    void Set(GEDI_KBD_st_Info polInfo) throws GediException;

    /**
     * Executa um varrimento intrínseco
     *
     * @return siga a descrição.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_KBD_e_Key Scan() throws GediException;

    /**
     * Aguarda pela pressão de uma determinada tecla
     *
     * @param uiTimeout    Tempo de espera.
     * @param boWaitForKey True or False.
     * @return Tecla pressionada.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_KBD_e_Key Get(int uiTimeout, boolean boWaitForKey) throws GediException;

    /**
     * Controla a buzina
     *
     * @param polInfo      Dados para configuração.
     * @param uiFrequency_Hz Frequência.
     * @param uiDuration_ms  Duração do sinal.
     * @throws GediException Uma exceção GEDI
     */
    void SoundSet(boolean polInfo, int uiFrequency_Hz, int uiDuration_ms) throws GediException;

    /**
     * Recuperar o valor da configuração
     *
     * @return
     * siga a descrição
     * @throws GediException Uma exceção GEDI
     */
    GEDI_KBD_e_PowerKeyMode PowerKeyModeGet() throws GediException;

    /**
     * Configura o parâmetro de configuração
     *
     * @param polePowerKeyMode valor da configuração PWRCutMode.
     * @throws GediException Uma exceção GEDI
     */
    void PowerKeyModeSet(GEDI_KBD_e_PowerKeyMode polePowerKeyMode) throws GediException;
}
