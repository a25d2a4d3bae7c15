package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_LED_e_Id implements IEnums {

    /**
     * LED 1
     */
    GEDI_LED_ID_1 (0x1),

    /**
     * LED 2
     */
    GEDI_LED_ID_2 (0x2),

    /**
     * LED 3
     */
    GEDI_LED_ID_3 (0x3),

    /**
     * Green LED on contactless reader
     */
    GEDI_LED_ID_CONTACTLESS_1 (0x3E8),

    /**
     * Blue LED on contactless reader
     */
    GEDI_LED_ID_CONTACTLESS_2 (0x3E9),

    /**
     * Yellow LED on contactless reader
     */
    GEDI_LED_ID_CONTACTLESS_3 (0x3EA),

    /*GEDI_LED_ID_CONTACTLESS_4*/
    GEDI_LED_ID_CONTACTLESS_4 (0x3EB),

    /**
     * LCD back-light value
     */
    GEDI_LED_ID_BACKLIGHT_1 (0x2710),

    /**
     * Keyboard back-light value
     */
    GEDI_LED_ID_BACKLIGHT_2 (0x2711),

    /**
     * Red LED
     */
    GEDI_LED_ID_RED (0x186A0),

    /**
     * Orange LED
     */
    GEDI_LED_ID_ORANGE (0x186A1),

    /**
     * Green LED
     */
    GEDI_LED_ID_GREEN (0x186A2),

    /**
     * Blue LED
     */
    GEDI_LED_ID_BLUE (0x186A3),

    /**
     * Contactless reader
     */
    GEDI_LED_ID_CONTACTLESS_RED (0x18A88),

  /**
   * Contactless reader
   */
  GEDI_LED_ID_CONTACTLESS_GREEN (0x18A89),

  /**
   * Contactless reader
   */
  GEDI_LED_ID_CONTACTLESS_ORANGE (0x18A8A),

  /**
   * Contactless reader
   */
  GEDI_LED_ID_CONTACTLESS_BLUE (0x18A8B),

  /**
   * LCD back-light value
   */
  GEDI_LED_ID_BACKLIGHT_DISPLAY (0x1ADB0),

  /**
   * Keyboard back-light value
   */
  GEDI_LED_ID_BACKLIGHT_KEYBOARD (0x1ADB1),

  /**
   * Main LED
   */
  GEDI_LED_ID_MAIN (0xF4240);

  GEDI_LED_e_Id(int value) {
        this.mValue = value;
    }

    private int mValue;

    public static GEDI_LED_e_Id valueOf(int value){
        for(GEDI_LED_e_Id id : GEDI_LED_e_Id.values()){
            if(id.getValue() == value)
                return  id;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.mValue;
    }
}
