/*
 * Maps printer text alignments to the codes 0 to 2 and back.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_PRNTR_e_Alignment implements IEnums {
    /**
     * Text alignment: Left
     */
    LEFT (0x0),
    /**
     * Text alignment: Center
     */
    CENTER (0x1),
    /**
     * Text alignment: Right
     */
    RIGHT (0x2);

    private int mValue;

    GEDI_PRNTR_e_Alignment(int value){
        this.mValue = value;
    }

    /**
     * Walks values() and returns the constant whose code equals value. A code with no match, such
     * as 3, returns null instead of an exception.
     */
    public static GEDI_PRNTR_e_Alignment valueOf(int value){
        for(GEDI_PRNTR_e_Alignment alignment : GEDI_PRNTR_e_Alignment.values()){
            if(alignment.getValue() == value)
                return alignment;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.mValue;
    }
}
