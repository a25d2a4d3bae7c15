/*
 * Converts MIFARE key types to their integer codes and back: 0 for key A and 1 for key B. A map
 * built in the static block when the enum loads serves valueOf(int).
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the key type A or B inside a MIFARE card
 *
 */
public enum  GEDI_CL_e_MF_KeyType implements IEnums {

    /**
     * Key type A
     */
    KEY_A (0x0),

    /**
     * Key type B
     */
    KEY_B (0x1);

    private static final Map<Integer, GEDI_CL_e_MF_KeyType> gedi_e_enum_map = new HashMap<>();

    static {
        GEDI_CL_e_MF_KeyType[] values = GEDI_CL_e_MF_KeyType.values();
        for (GEDI_CL_e_MF_KeyType gedi_cl_e_mf_keyType : values) {
            gedi_e_enum_map.put(gedi_cl_e_mf_keyType.getValue(), gedi_cl_e_mf_keyType);
        }
    }

    private final int MF_KEYTYPE_VALUE;

    GEDI_CL_e_MF_KeyType(int value) {
        MF_KEYTYPE_VALUE = value;
    }

    /**
     * Overloads the built-in valueOf(String). Any code other than 0 or 1 returns null instead of
     * throwing an exception.
     */
    public static GEDI_CL_e_MF_KeyType valueOf(int value){
        return gedi_e_enum_map.get(value);
    }

    @Override
    public int getValue() {
        return MF_KEYTYPE_VALUE;
    }
}
