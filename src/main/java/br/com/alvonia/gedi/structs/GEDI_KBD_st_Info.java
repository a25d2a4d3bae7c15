/*
 * Empty type: holds no fields and defines no behaviour.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_KBD_st_Info {
}
