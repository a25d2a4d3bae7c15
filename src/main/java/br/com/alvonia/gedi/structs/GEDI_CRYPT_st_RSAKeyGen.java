/*
 * Plain record of an RSA key pair: a version byte, a bit size, and the modulus, private key and
 * public key, each as a byte array with its own length field. The lengths are stored apart from
 * their arrays, so code filling the record sets both.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_CRYPT_st_RSAKeyGen {
    /* Propriedades: */

    /**
     * Estrutura de versão
     */
    public byte bVersion;

    /**
     * Comprimento do campo módulo.
     */
    public int uiBits;

    /**
     * Comprimento do campo módulo.
     */
    public int uiModulusLen;

    /**
     * Módulo calculado na forma de um buffer de caracteres.
     */
    public byte[] abModulus;

    /**
     * Comprimento da chave privada.
     */
    public int uiPrivateKeyLen;

    /**
     * Um ponteiro para a chave privada calculada na forma de um buffer de caracteres.
     */
    public byte[] abPrivateKey;

    /**
     * Comprimento da chave pública.
     */
    public int uiPublicKeyLen;

    /**
     * Um ponteiro para a chave pública calculada na forma de um buffer de caracteres.
     */
    public byte[] abPublicKey;
}
