/*
 * Maps the integer codes of the ISO14443 card types to enum constants and back. The static block
 * fills a lookup map from getValue() when the class loads, so valueOf(int) needs only one map
 * lookup.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 *  Represents the ISO14443A or ISO14443B card type
 */
public enum GEDI_CL_e_ISO_Type implements IEnums
{
    /**
     * Card type A 14443-3
     */
    A_3 (0x0),

    /**
     * Card type A 14443-4
     */
    A_4 (0x1),

    /**
     * Card type B
     */
    B (0x2),

    /**
     * ERROR
     */
    ERR (0xFF);

    private static final Map<Integer, GEDI_CL_e_ISO_Type> gedi_e_enum_map = new HashMap<Integer, GEDI_CL_e_ISO_Type>();

    static {
        GEDI_CL_e_ISO_Type[] enums = GEDI_CL_e_ISO_Type.values();
        for(GEDI_CL_e_ISO_Type gedi_iso : enums){
            gedi_e_enum_map.put(gedi_iso.getValue(), gedi_iso);
        }
    }

    private final int ISO_TYPE_VALUE;

    GEDI_CL_e_ISO_Type(int value) {
        ISO_TYPE_VALUE = value;
    }

    /**
     * Overloads the built-in valueOf(String). A code with no constant, such as 0x3, returns null,
     * while 0xFF returns ERR.
     */
    public static GEDI_CL_e_ISO_Type valueOf(int value){
        return gedi_e_enum_map.get(value);
    }

    @Override
    public int getValue() {
        return ISO_TYPE_VALUE;
    }

}
