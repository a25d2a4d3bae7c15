/*
 * Declares key management, reached through IGEDI.getKMS(): capturing an encrypted PIN block,
 * encrypting data with a stored key, querying keys, and loading or wiping keys. A stored key is
 * addressed by three values: a GEDI_KMS_e_KEYTYPE, a GEDI_KMS_e_KEYPURPOSE and an int index.
 * DUKPTKSNGet, KCVGet and KeyPresenceTest all take these in the same order. CapturePINBlock takes
 * a GEDI_KMS_st_Control with PIN length limits, timeouts and callbacks, plus a list of
 * GEDI_KMS_st_PINBlock records whose abEncPINBlock fields receive the encrypted blocks.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_CapturePINBlockInfo;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Data;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_PINBlock;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_SaveKey;

import java.util.List;

/**
 * KeyPresenceTest gives a boolean check that a caller can run before KCVGet or DUKPTKSNGet on the
 * same key triple. Reset takes no arguments, so it is not scoped to one key triple. SavePlainKey
 * takes a GEDI_KMS_st_SaveKey record. EncryptData takes and returns GEDI_KMS_st_Data, whose
 * abOutput and abKSN fields hold the results.
 */
public interface IKMS {
    /**
     * Captura um PINBlock
     *
     * @param polInfo            Captura.
     * @param boTestCancelOnly   Captura.
     * @param polENCData         Captura.
     * @param polPINBlocksOutput Captura.
     * @return Dados.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_KMS_st_CapturePINBlockInfo CapturePINBlock(
            GEDI_KMS_st_Control polInfo,
            boolean boTestCancelOnly,
            GEDI_KMS_st_Data polENCData,
            List<GEDI_KMS_st_PINBlock> polPINBlocksOutput)throws GediException;


    /**
     * Obtenha a Chave Serial de Nincialização associada a uma chave
     *
     * @param ekeyType    Tipodo Chave Corrente.
     * @param ekeyPurpose Propose da Chave.
     * @param uiKeyIndex  Indice.
     * @return Dados.
     * @throws GediException
     */
    byte[] DUKPTKSNGet(
            GEDI_KMS_e_KEYTYPE ekeyType,
            GEDI_KMS_e_KEYPURPOSE ekeyPurpose,
            int uiKeyIndex)throws GediException;

    /**
     * Registre dados de criptografia de ponta a ponta (e2ee)
     *
     * @param polInfo Push de memória não criptografada.
     * @return Dados.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_KMS_st_Data EncryptData(
            GEDI_KMS_st_Data polInfo)throws GediException;

    /**
     * Obtenha a Chave Check Value associada a uma chave
     *
     * @param ekeyType    Tipodo Chave Corrente.
     * @param ekeyPurpose Propose da Chave.
     * @param uiKeyIndex  Indice.
     * @return Dados.
     * @throws GediException Uma exceção GEDI
     */
    byte[] KCVGet(
            GEDI_KMS_e_KEYTYPE ekeyType,
            GEDI_KMS_e_KEYPURPOSE ekeyPurpose,
            int uiKeyIndex)throws GediException;

    /**
     * Teste Chave Presence
     *
     * @param ekeyType    Tipodo Chave Corrente.
     * @param ekeyPurpose Propose da Chave.
     * @param uiKeyIndex  Indice.
     * @return True or False.
     * @throws GediException Uma exceção GEDI
     */
    boolean KeyPresenceTest(
            GEDI_KMS_e_KEYTYPE ekeyType,
            GEDI_KMS_e_KEYPURPOSE ekeyPurpose,
            int uiKeyIndex)throws GediException;

    /**
     * Agarre o armazenamento seguro e redefina seu conteúdo
     *
     * @throws GediException Uma exceção GEDI
     */
    void Reset()throws GediException;

    /**
     * Salve um Binário Simples Key.
     *
     * @param polInfo key em plaintext.
     * @throws GediException Uma exceção GEDI
     */
    void SavePlainKey(
            GEDI_KMS_st_SaveKey polInfo)throws GediException;

}
