/*
 * Pairs encryption and decryption with the integer codes 0 and 1.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_CRYPT_e_Op implements IEnums {
    ENCRYPTION (0x0),

    DECRYPTION(0x1);

    private final int RET_VALUE;

    GEDI_CRYPT_e_Op(int value) {
        this.RET_VALUE = value;
    }

    @Override
    public int getValue() {
        return RET_VALUE;
    }

    /**
     * Scans both constants in declaration order. Any other code, such as 2, returns null.
     */
    public static GEDI_CRYPT_e_Op valueOf(int value){
        for(GEDI_CRYPT_e_Op op : values()){
            if(op.getValue() == value)
                return op;
        }
        return null;
    }
}
