package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Represents the result of requesting that the ISO level is waited
 */
public enum  GEDI_CL_e_ISO_Level implements IEnums
{
    /**
     * The ISO level is not informed
     */
    LEVEL_INACTIVE (0x0),

    /**
     * 14443-3 level
     */
    LEVEL_14443_3 (0x1),

    /**
     * 14443-4 level
     */
    LEVEL_14443_4 (0x2);

    private final int ISO_LEVEL_VALUE;

    GEDI_CL_e_ISO_Level(int value) {
        ISO_LEVEL_VALUE = value;
    }

    @Override
    public int getValue() {
        return ISO_LEVEL_VALUE;
    }
}
