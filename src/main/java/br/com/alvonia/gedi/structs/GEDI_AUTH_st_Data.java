/*
 * Plain data holder for an operation on input bytes, with a key index, chaining vector, output and
 * hash fields, and no methods.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_AUTH_st_Data {
    /* Propriedades: */

    public int eOperation;
    public int eMode;
    public int uiKeyIndex;
    public byte[] abInput;
    public int uiInputLen;
    public byte[] abOutput;
    public byte[] abICV;
    public byte[] abHash;

}
