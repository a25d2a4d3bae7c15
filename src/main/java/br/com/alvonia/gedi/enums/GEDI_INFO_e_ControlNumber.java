/*
 * Maps terminal control numbers to the codes 1 to 3 and back, through a map filled once when the
 * class loads.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Different control numbers supported by GEDI
 */

public enum GEDI_INFO_e_ControlNumber implements IEnums {

    /**
     * Terminal Serial Number
     */
    SN (1),

    /**
     * Terminal Chassis Number
     */
    CHASSIS (2),

    /**
     * Terminal Seal Number
     */
    SEAL (3);

    /**
     * The map is a raw HashMap, so valueOf(int) must cast what it returns. Its keys are autoboxed
     * Integer codes.
     */
    private static Map map = new HashMap();
    static {
        for (GEDI_INFO_e_ControlNumber infoEControlNumber : GEDI_INFO_e_ControlNumber.values()) {
            map.put(infoEControlNumber.value, infoEControlNumber);
        }
    }

    private int value;

    GEDI_INFO_e_ControlNumber(int value)
    {
        this.value = value;
    }

    /**
     * An unmatched code returns null. This includes 0, because the numbering starts at 1.
     */
    public static GEDI_INFO_e_ControlNumber valueOf(int value) {
        return (GEDI_INFO_e_ControlNumber) map.get(value);
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
