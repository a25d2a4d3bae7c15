/*
 * Names four storage locations by the codes 0 to 3, read through getValue(). This enum has no
 * reverse lookup.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_FS_e_Storage implements IEnums {

    PRIVATE (0),

    PUBLIC (1),

    USB_DISK (2),

    SD_CARD (3);

    private int mValue;
    GEDI_FS_e_Storage(int value) {
        mValue = value;
    }

    @Override
    public int getValue() {
        return this.mValue;
    }
}
