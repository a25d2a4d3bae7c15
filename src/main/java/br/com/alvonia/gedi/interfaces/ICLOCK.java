/*
 * Declares the real-time clock subsystem, reached through IGEDI.getCLOCK(). Both getters return
 * the same GEDI_CLOCK_st_RTC record type that both setters take, so a value read by RTCGet can be
 * edited and passed back to RTCSet.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CLOCK_st_RTC;

/**
 * The RTCF pair and the RTC pair are separate calls on one record type, and each call declares
 * GediException.
 */
public interface ICLOCK {
    /**
     * Retorna o formato do Relógio em Tempo Real.
     *
     * @return enum GEDI_CLOCK_st_RTC
     * @throws GediException Uma exceção GEDI
     */
    GEDI_CLOCK_st_RTC RTCFGet() throws GediException;

    /**
     * Configura o formato do Relógio em Tempo Real.
     *
     * @throws GediException Uma exceção GEDI
     */
    void RTCFSet(GEDI_CLOCK_st_RTC enum_RTC) throws GediException;

    /**
     * Retorna o tempo do Relógio em Tempo Real.
     *
     * @return enum GEDI_CLOCK_st_RTC
     * @throws GediException Uma exceção GEDI
     */
    GEDI_CLOCK_st_RTC RTCGet() throws GediException;

    /**
     * Configura o tempo do Relógio em Tempo Real.
     *
     * @throws GediException Uma exceção GEDI
     */
    void RTCSet(GEDI_CLOCK_st_RTC enum_RTC) throws GediException;

}
