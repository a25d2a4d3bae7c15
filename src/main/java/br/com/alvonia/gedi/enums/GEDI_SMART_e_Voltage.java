/*
 * Maps three smart card supply voltages to the integer codes 1 to 3, and looks a code back up to
 * its constant.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_SMART_e_Voltage implements IEnums {

    VOLTAGE_5V(1), VOLTAGE_3V(2), VOLTAGE_1_8V(3);

    private int mValue;

    GEDI_SMART_e_Voltage(int value) {
        this.mValue = value;
    }

    public static GEDI_SMART_e_Voltage valueOf(int value) {
        for (GEDI_SMART_e_Voltage type : GEDI_SMART_e_Voltage.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // An unmatched code, such as 0 or 4, yields null rather than an exception.
        return null;
    }

    @Override
    public int getValue() {
        return mValue;
    }
}
