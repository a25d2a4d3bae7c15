/*
 * Plain record describing a key block for loading a key: key type, purpose, the type of the KEK
 * that decrypts it, a KSN, and the key index, key length and KEK index, each as a byte array. It
 * also holds a random value, the key bytes and a reserved KCV.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;

/**
 * Only the default constructor exists, so every field starts null and callers fill them directly.
 * Per the field comments, the length of abKey must match the length given in abKeyLen.
 */
public class GEDI_KMS_st_KB {
    /* Propriedades: */

    /**
     * Diferentes tipos de chaves suportadas.
     */
    public GEDI_KMS_e_KEYTYPE bKeyType;

    /**
     * Um bit indicando o propósito da chave: criptografar, descriptografar, etc.
     */
    public GEDI_KMS_e_KEYPURPOSE bKeyPurpose;

    /**
     * Um bit indicando o tipo de KEK.
     */
    public GEDI_KMS_e_KEYTYPE bKEKType;

    /**
     * O valor de comprimento é uma lista dos cinco bytes mais à esquerda do valor DKTA.
     */
    public byte[] abKSN;

    /**
     * Um número diferente de zero de 16 a 144 bits que indica o índice da chave que precisa ser carregada.
     * Isto é simplesmente uma lista de 2 bytes.
     */
    public byte[] abKeyIndex;

    /**
     * Um número diferente de zero de 16 a 144 bits que indica o comprimento da chave a ser instalada.
     * Isto é simplesmente uma lista de 2 bytes.
     */
    public byte[] abKeyLen;

    /**
     * Um número diferente de zero de 16 a 144 bits que indica o índice do KEK para decifrar a chave que é instalada.
     * Esta é uma lista de 2 bytes.
     */
    public byte[] abKEKIndex;

    /**
     * Valor arbitrário que é preenchido no bloco de chaves cifrado antes da chamada de segurança para evitar a
     * repetição de criptograma. É uma lista de 8 bytes.
     */
    public byte[] abRND;

    /**
     * Chave que será usada pelo UMS para descriptografar o bloco de chave.
     * Seu comprimento deve ser igual ao comprimento da chave definido em AB-keyLen indicar.
     */
    public byte[] abKey;

    /**
     * Reservado.
     */
    public byte[] abKCV;
}
