/*
 * Declares the cryptographic subsystem, reached through IGEDI.getCRYPT(): random bytes, SHA-1
 * hashing, AES, AES with an initial chaining vector, DES and raw RSA. Keys, chaining vectors and
 * data are passed as plain byte arrays on every call, and no call here loads a key for later use.
 * A GEDI_CRYPT_e_Op value picks the direction for AES, AESN and DES.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.exceptions.GediException;

/**
 * SHA1 declares the general Exception instead of GediException, so a try block around it must
 * catch Exception to compile. RSA takes the key and the modulus as separate arrays and has no
 * operation selector, unlike the symmetric ciphers.
 */
public interface ICRYPT {
    /**
     * Gera bytes aleatórios.
     *
     * @param uiDataSize Tamanho.
     * @return Dados.
     * @throws GediException Uma exceção GEDI
     */
    byte[] RNG(int uiDataSize) throws GediException;

    /**
     * Hashes dos dados fornecidos com o SHA-1
     *
     * @param abWorkingData Dados a ser hasheado
     * @return Dados hasheados.
     * @throws Exception Uma exceção GEDI
     */
    byte[] SHA1(byte[] abWorkingData) throws Exception;

    /**
     * Encripta o testo plano com uma chave específica
     *
     * @param eOperation Encriptar ou desencriptar.
     * @param abSK       Chave final.
     * @param abInput    Dados de entrada.
     * @return Dados de saida.
     * @throws GediException Uma exceção GEDI
     */
    byte[] AES(GEDI_CRYPT_e_Op eOperation,
               byte[] abSK,
               byte[] abInput) throws GediException;

    /**
     * Encripta o testo plano com uma chave específica no modo CBC
     *
     * @param eOperation Encriptar ou desencriptar.
     * @param abSK       Chave final.
     * @param abICV      Initial Chaining Vector.
     * @param abInput    Dados de entrada.
     * @return Dados de saida.
     * @throws GediException Uma exceção GEDI
     */
    byte[] AESN(GEDI_CRYPT_e_Op eOperation,
                byte[] abSK,
                byte[] abICV,
                byte[] abInput) throws GediException;

    /**
     * Encripta o testo plano com uma chave específica
     *
     * @param eOperation Encriptar ou desencriptar.
     * @param abSK       Chave final.
     * @param abInput    Dados de entrada.
     * @return Dados de saida.
     * @throws GediException Uma exceção GEDI
     */
    byte[] DES(GEDI_CRYPT_e_Op eOperation,
               byte[] abSK,
               byte[] abInput) throws GediException;

    /**
     * Criptografa/descriptografa o texto plano com uma determinada chave do usuário de acordo com o padrão RSA
     *
     * @param abSK        Chave final.
     * @param abModulus   Módulo da chave RSA.
     * @param abOperation Dados de entrada.
     * @return Dados de saida.
     * @throws GediException Uma exceção GEDI
     */
    byte[] RSA(byte[] abSK,
               byte[] abModulus,
               byte[] abOperation) throws GediException;
}
