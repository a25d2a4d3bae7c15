package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_BLOCKTYPE implements IEnums {

    /**
     * Block type ANSI_0
     */
    ANSI_0 (0x0),

    /**
     * Block type ANSI_1
     */
    ANSI_1 (0x1),

    /**
     * Block type ISO_0
     */
    ISO_0  (0x10),

    /**
     * Block type ISO_1
     */
    ISO_1  (0x11),

    /**
     * Block type ISO_2
     */
    ISO_2  (0x12),

    /**
     * Block type ISO_3
     */
    ISO_3  (0x13),

    /**
     * Block type ISO_4
     */
    ISO_4  (0x14),

    /**
     * Block type VISA_1
     */
    VISA_1  (0x21),

    /**
     * Block type VISA_2
     */
    VISA_2  (0x22),

    /**
     * Block type VISA_3
     */
    VISA_3  (0x23),

    /**
     * Block type VISA_4
     */
    VISA_4  (0x24),

    /**
     * Block type ECI_1
     */
    ECI_1  (0x31),

    /**
     * Block type ECI_2
     */
    ECI_2  (0x32),

    /**
     * Block type ECI_3
     */
    ECI_3  (0x33),

    /**
     * Block type ECI_4
     */
    ECI_4  (0x34),

    /**
     * Block type BBB_16
     */
    BBB_16  (0x40),

    /**
     * Block type IBM_3621
     */
    IBM_3621  (0x41),

    /**
     * Block type IBM_3624
     */
    IBM_3624  (0x42),

    /**
     * Block type IBM_5906
     */
    IBM_5906  (0x43),

    /**
     * Block type IBM_4704
     */
    IBM_4704  (0x44),

    /**
     * Block type BANKSYS
     */
    BANKSYS  (0x50),

    /**
     * Block type DIEBOLD
     */
    DIEBOLD  (0x51),

    /**
     * Block type DIEBOLD_CN
     */
    DIEBOLD_CN  (0x52),

    /**
     * Block type NCR
     */
    NCR (0x54),

    /**
     * Block type OEM_1
     */
    OEM_1 (0x55),

    /**
     * Block type AS2805_1
     */
    AS2805_1  (0xA1),

    /**
     * Block type AS2805_8
     */
    AS2805_8  (0xA8),

    /**
     * Block type CEF_0
     */
    CEF_0  (0xC0),

    /**
     * Block type CEF_1
     */
    CEF_1  (0xC1),

    /**
     * Block type CEF_PWR
     */
    CEF_PWR  (0xCA),

    /**
     * Block type CEF_CID
     */
    CEF_CID  (0xCC),

    /**
     * Block type DOCUTEL
     */
    DOCUTEL  (0xD1),

    /**
     * Block type DOCUTEL_2
     */
    DOCUTEL_2(0xD2),

    /**
     * Block type ALVONIA_0
     */
    ALVONIA_0 (0xE0),

    /**
     * Block type ALVONIA_1
     */
    ALVONIA_1 (0xE1);


    private final int BLOCKTYPE_VALUE;

    GEDI_KMS_e_BLOCKTYPE(int value) {
        BLOCKTYPE_VALUE = value;
    }

    public static GEDI_KMS_e_BLOCKTYPE valueOf(int value){
        for(GEDI_KMS_e_BLOCKTYPE keyblock : GEDI_KMS_e_BLOCKTYPE.values()){
            if(keyblock.getValue() == value)
                return keyblock;
        }
        return null;
    }

    @Override
    public int getValue() {
        return BLOCKTYPE_VALUE;
    }
}
