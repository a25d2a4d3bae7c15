package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Represents different smart card status.
 */
public enum GEDI_SMART_e_Status implements IEnums {

    /**
     * The smart card is absent.
     */
    ABSENT (0x0),
    /**
     * The smart card is present, but wasn't powered up and activated
     */
    PRESENT (0x1),
    /**
     * The smart card is active and ready for use
     */
    ACTIVE (0x2);

    private int mValue;

    GEDI_SMART_e_Status(int value) {
        this.mValue = value;
    }

    public static GEDI_SMART_e_Status valueOf(int value){
        for(GEDI_SMART_e_Status status : GEDI_SMART_e_Status.values()){
            if(status.getValue() == value)
                return status;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.mValue;
    }
}
