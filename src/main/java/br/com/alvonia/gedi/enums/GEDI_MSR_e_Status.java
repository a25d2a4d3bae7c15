package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Represents the possible status for magnetic stripe reading operation
 */
public enum GEDI_MSR_e_Status implements IEnums {

    /**
     * Magnetic stripe were read successfully
     */
    SUCCESS (0x0),

    /**
     * The status code returned by the card is not starting with a valid STX character
     */
    STX_NOT_FOUND (0x1),

    /**
     * No data read from the magnetic stripe reading
     */
    NO_DATA (0x2),

    /**
     * The card returned more data than expected
     */
    BUF_OVERFLOW (0x3),

    /**
     * ETX char not found
     */
    ETX_NOT_FOUND (0x4),

    /**
     * LRC character not found in the card
     */
    LRC_NOT_FOUND (0x5),

    /**
     *  The LRC code returned by the card is invalid
     */
    LRC_ERR (0x6),

    /**
     *  STX, ETX or LRC is inconsistent with the three tracks stripe format
     */
    UNKNOWN_CHAR (0x7),

    /**
     * Absence of track
     */
    ABSENT_TRACK (0x8);

    private int mValue;

    GEDI_MSR_e_Status(int value){
        this.mValue = value;
    }

    public static GEDI_MSR_e_Status valueOf(int value){
        for(GEDI_MSR_e_Status status : GEDI_MSR_e_Status.values()){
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
