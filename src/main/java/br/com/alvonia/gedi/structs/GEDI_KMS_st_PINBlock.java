/*
 * Describes one PIN block requested from IKMS.CapturePINBlock. The format, PAN, sequence number,
 * pad character and reserved byte go in, and abEncPINBlock receives the encrypted block on
 * success.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_BLOCKTYPE;

public class GEDI_KMS_st_PINBlock {
    /* Propriedades: */

    /**
     * Estrutura de versão
     */
    public byte bVersion;

    /**
     * Um dos formatos de bloco de PIN suportados
     */
    public GEDI_KMS_e_BLOCKTYPE eBlockType;

    /**
     * Número primário da conta. É uma lista ASCIIZ (serve para todos os blocokTypes)
     */
    public String szPan;

    /**
     * Número na seqüência. É uma lista de 10 bytes (suporte apenas para blockType = eKMS_PINFormat_ISO_0)
     */
    public byte[] abSeq;

    /**
     * Número Pad. Este é um código de caracter de 1 byte
     */
    public byte cPad;

    /**
     * Reservado.
     */
    public byte bCN;

    /**
     * Quando a função tem êxito, esta lista de bytes contém todos os bits do bloco de PIN encriptado.
     */
    public byte[] abEncPINBlock;

    /* Inicializadores */

    public GEDI_KMS_st_PINBlock() {
    }

    /**
     * Sets the input fields only, so abEncPINBlock stays null until it is filled as output. The
     * no-argument constructor leaves every field at its default.
     */
    public GEDI_KMS_st_PINBlock(byte bVersion,
                                GEDI_KMS_e_BLOCKTYPE eBlockType,
                                String szPan,
                                byte[] abSeq,
                                byte cPad,
                                byte bCN) {
        this.bVersion = bVersion;
        this.eBlockType = eBlockType;
        this.szPan = szPan;
        this.abSeq = abSeq;
        this.cPad = cPad;
        this.bCN = bCN;
    }
}
