/*
 * Declares contactless card operations, reached through IGEDI.getCL(): powering the antenna field,
 * detecting a card, resetting it, exchanging ISO APDUs and reading or writing MIFARE blocks.
 * ISO_Polling waits up to the given number of milliseconds and returns a polling record with the
 * card type and UID. That UID is a byte array, which is the type MF_Authentication takes beside a
 * block index and a key record. Every method declares the checked GediException as its way of
 * reporting failure.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

/**
 * Power, detection and data exchange are separate calls, so the caller controls their order. Block
 * methods take the block index as a plain int and return or accept raw byte arrays whose length
 * this interface does not fix.
 */
public interface ICL {
    /**
     * Liga o slot de contato
     *
     * @throws GediException Uma exceção GEDI
     */
    void PowerOn() throws GediException;

    /**
     * Desliga o clacl de contato
     *
     * @throws GediException Uma exceção GEDI
     */
    void PowerOff() throws GediException;

    /**
     * Envia uma APDU ISO para o cartão
     *
     * @param abSendAPDU Dados a serem enviados.
     * @return Dados recebidos.
     * @throws GediException Uma exceção GEDI
     */
    byte[] SendAPDU(byte[] abSendAPDU) throws GediException;

    /**
     * Reinicia o cartão e retorna suas informações
     *
     * @return Informações sobre a reinicialização do cartão
     * @throws GediException Uma exceção GEDI
     */
    GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException;

    /**
     * Descobre a existência de um PICC na área de um antena.
     *
     * @param iTimeoutMS Timeout em Ms.
     * @return Informacoes sobre o PICC encontrado.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_CL_st_ISO_PollingInfo ISO_Polling(int iTimeoutMS) throws GediException;

    /**
     * Carrega a chave em uma localização específica RAM
     *
     * @param iBlockIndex
     * @param polMFKey
     * @param aiUID
     * @throws GediException Uma exceção GEDI
     */
    void MF_Authentication(int iBlockIndex, GEDI_CL_st_MF_Key polMFKey, byte[] aiUID) throws GediException;

    /**
     * Realizar a leitura do cartão com um determinado índice
     *
     * @param iBlockIndex
     * @return Dados lidos.
     * @throws GediException Uma exceção GEDI
     */
    byte[] MF_BlockRead(int iBlockIndex) throws GediException;

    /**
     * Escrever dados em um bloco de arquitetura
     *
     * @param iBlockIndex
     * @param abBlockData
     * @throws GediException Uma exceção GEDI
     */
    void MF_BlockWrite(int iBlockIndex, byte[] abBlockData) throws GediException;

    /**
     * Lê a assinatura para o cartão
     *
     * @param iBlockIndex
     * @return Dados lidos.
     * @throws GediException Uma exceção GEDI
     */
    byte[] MF_SignatureGet(int iBlockIndex) throws GediException;
}
