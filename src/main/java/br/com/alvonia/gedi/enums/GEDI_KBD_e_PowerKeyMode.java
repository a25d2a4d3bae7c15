package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KBD_e_PowerKeyMode implements IEnums {

    /**
     * Performs a terminal reboot
     */
    RESET (0x0),

    /**
     * Performs a terminal shutdown and power off
     */
    POWEROFF (0x1);

    private final int RET_VALUE;

    GEDI_KBD_e_PowerKeyMode(int value) {
        this.RET_VALUE = value;
    }

    @Override
    public int getValue() {
        return RET_VALUE;
    }
}
