/*
 * Maps smart card types to the codes 0 to 3 and back. The static block fills a map with each
 * constant, keyed by getValue(), once the constants exist.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 *  Represents the type of the smart card.
 */

public enum GEDI_SMART_e_Type implements IEnums {

    /**
     * T=0
     */
    T0 (0x0),
    /**
     * T=1
     */
    T1 (0x1),
    /**
     * I2C memory card
     */
    MEM (0x2),
    /**
     * I2C smart card
     */
    I2C (0x3);

    private static final Map<Integer, GEDI_SMART_e_Type> map = new HashMap<>();
    static {
        GEDI_SMART_e_Type[] enums = GEDI_SMART_e_Type.values();
        for (GEDI_SMART_e_Type gedi_smart_e_type : enums) {
            map.put(gedi_smart_e_type.getValue(), gedi_smart_e_type);
        }
    }

    private final int RET_VALUE;

    GEDI_SMART_e_Type(int value) {
        this.RET_VALUE = value;
    }

    @Override
    public int getValue() {
        return RET_VALUE;
    }

    /**
     * Overloads valueOf(String). The argument is a type code, not an ordinal, although the two
     * match here. An unknown code such as 4 returns null.
     */
    public static GEDI_SMART_e_Type valueOf(int index) {
        return  map.get(index);
    }
}
