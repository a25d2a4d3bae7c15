/*
 * Empty type: holds no fields and defines no behaviour.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_CL_st_MF_Key {
}
