package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Represents the result of the GEDI INFO TEST method.
 */
public enum GEDI_INFO_e_Test implements IEnums
{
    /**
     * Color display exists
     */
    COLOR_DISPLAY (0x0),
    /**
     * Color display supports TTF fonts
     */
    TTF_SUPPORT (0x1),
    /**
     * Bluetooth exists
     */
    BLUETOOTH_EXISTS (0x2),
    /**
     * Contactless reader exists
     */
    CONTACTLESS_EXISTS (0x3),
    /**
     * RS232 port exists
     */
    RS232_EXISTS (0x4),
    /**
     * RS232 port is a cradle connection. This returns FALSE if Bluetooth is attached
     */
    CRADLE_ATTACHED (0x5),
    /**
     * This bit indicates that terminal supports the ability to read its battery information
     */
    BATTERY_SUPPORT (0x6),
    /**
     * Inform the caller if the terminal is a EPP-SRED device, using DUKPT with SRED capability <b>[NOT SUPPORT FOR i3]</b><br>
     * Running over i3 Return 0 = This device cannot operate as an EPP - SRED terminal
     */
    SRED_REQUIRED (0x7),
    /**
     * Printer exists
     */
    PRINTER_EXISTS (0x8),
    /**
     * Wifi exists
     */
    WIFI_EXISTS (0x9),
    /**
     * Ethernet exists
     */
    ETHERNET_EXISTS (0xA),
    /**
     * GSM capabilities
     */
    GSM_EXISTS (0xB),
    /**
     * Dial modem capabilities
     */
    DIAL_EXISTS (0xC),
    /**
     * IACP protocol
     */
    IACP_SUPPORT (0xD),
    /**
     * MSR capabilities
     */
    MSR_EXISTS (0xE),
    /**
     * KBD capabilities
     */
    KBD_EXISTS (0xF),
    /**
     * USB capabilities
     */
    USB_EXISTS (0x10),
    /**
     * Smart card capabilities
     */
    SMART_EXISTS (0x11),
    /**
     * Buzzer capabilities
     */
    BUZZER_EXISTS (0x12),
    /**
     * PCM capabilities
     */
    PCM_SUPPORT (0x13),
    /**
     * Back-light capabilities
     */
    BACKLIGHT_EXISTS(0x14),
    /**
     * LCD capabilities
     */
    LCD_EXISTS (0x15),
    /**
     * LED capabilities
     */
    CONTACTLESS_LED_EXISTS (0x16);

    private final int RET_VALUE;

    GEDI_INFO_e_Test(int value) {
        RET_VALUE = value;
    }

    @Override
    public int getValue() {
        return RET_VALUE;
    }
}
