package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the the MIFARE CARD type
 */

public enum  GEDI_CL_e_MF_Type implements IEnums
{
    /**
     * MIFARE CLASSIC 1K
     */
    CLASSIC_1K (0x0),

    /**
     * MIFARE CLASSIC 4K
     */
    CLASSIC_4K (0x1),

    /**
     * MIFARE ULTRALIGHT
     */
    ULTRALIGHT (0x2),

    /**
     * MIFARE ULTRALIGHT C
     */
    ULTRALIGHT_C (0x3),

    /**
     * MIFARE ULTRALIGHT EV1
     */
    ULTRALIGHT_EV1 (0x4),

    /**
     * MIFARE MINI
     */
    MINI (0x5),

    /**
     * MIFARE DESFIRE
     */
    DESFIRE (0x6),

    /**
     * MIFARE PLUS
     */
    PLUS(0x7),

    /**
     * Unknown MIFARE type
     */
    UNKNOWN (0xFF);

    private static final Map<Integer, GEDI_CL_e_MF_Type> gedi_e_enum_map = new HashMap<>();

    static {
        GEDI_CL_e_MF_Type[] values = GEDI_CL_e_MF_Type.values();
        for (GEDI_CL_e_MF_Type gedi_cl_e_mf_type : values) {
            gedi_e_enum_map.put(gedi_cl_e_mf_type.getValue(), gedi_cl_e_mf_type);
        }
    }

    private final int MF_TYPE_VALUE;

    GEDI_CL_e_MF_Type(int value) {
        MF_TYPE_VALUE = value;
    }

    public static GEDI_CL_e_MF_Type valueOf(int value){
        return gedi_e_enum_map.get(value);
    }

    @Override
    public int getValue() {
        return MF_TYPE_VALUE;
    }
}
