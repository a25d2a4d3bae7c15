/*
 * Carries one request and its results for IKMS.EncryptData and for the data argument of
 * CapturePINBlock. The operation, key type, key index, mode, chaining vector, session key and
 * input go in, while abOutput and abKSN come back out. The field comments allow abSK and abInput
 * to be null for DUKPT keys.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_EncMode;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_OP;

public class GEDI_KMS_st_Data {
    /* Propriedades: */

    /**
     * Estrutura de versão.
     */
    public byte bVersion;

    /**
     * Operação que você está solicitando.
     */
    public GEDI_KMS_e_OP eOperation;

    /**
     * Tipo de chave de sessão.
     */
    public GEDI_KMS_e_KEYTYPE eKeyType;

    /**
     * Índice da chave de sessão para carregar.
     */
    public int uiKeyIndex;

    /**
     * Modo operacional.
     */
    public GEDI_KMS_e_EncMode eMode;

    /**
     * Vetor de Chaining Iniciante.
     */
    public byte[] abICV;

    /**
     * Chave de sessão. Pode ser NULL para chaves DUKPT.
     */
    public byte[] abSK;

    /**
     * Dados para criptografar/descriptografar. Pode ser NULL somente para chaves DUKPT.
     */
    public byte[] abInput;

    /**
     * Saída descriptografada/criptografada.
     */
    public byte[] abOutput;

    /**
     * O valor de comprimento é uma lista dos primeiros cinco bytes do valor do Registro de Deslocamento de
     * Chave Seed Transaction (KSTR). Irá retornar NULO para outras chaves.
     */
    public byte[] abKSN;

    /* Inicializadores: */

    public GEDI_KMS_st_Data() {
    }

    /**
     * Sets the eight input fields and leaves abOutput and abKSN null, because those are filled as
     * results. The no-argument constructor leaves every field at its default.
     */
    public GEDI_KMS_st_Data(byte bVersion,
                            GEDI_KMS_e_OP eOperation,
                            GEDI_KMS_e_KEYTYPE eKeyType,
                            int uiKeyIndex,
                            GEDI_KMS_e_EncMode eMode,
                            byte[] abICV,
                            byte[] abSK,
                            byte[] abInput) {
        this.bVersion = bVersion;
        this.eOperation = eOperation;
        this.eKeyType = eKeyType;
        this.uiKeyIndex = uiKeyIndex;
        this.eMode = eMode;
        this.abICV = abICV;
        this.abSK = abSK;
        this.abInput = abInput;
    }
}
