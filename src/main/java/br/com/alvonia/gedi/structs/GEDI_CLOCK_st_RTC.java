/*
 * Plain mutable holder of one clock reading, one byte per field.
 */
package br.com.alvonia.gedi.structs;

public class GEDI_CLOCK_st_RTC {
    /* Propriedades: */

    public byte bYear;
    public byte bMonth;
    public byte bDay;
    public byte bHour;
    public byte bMinute;
    public byte bSecond;
    public byte bDoW;
}
