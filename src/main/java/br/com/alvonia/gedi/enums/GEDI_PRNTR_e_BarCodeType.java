package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_PRNTR_e_BarCodeType implements IEnums{
    /**
     * Aztec code (2D)
     */
    AZTEC (0x0),
    /**
     * Codabar (1D)
     */
    CODABAR (0x1),
    /**
     * Code39 (1D)
     */
    CODE_39 (0x2),
    /**
     * Code93 (1D)
     */
    CODE_93 (0x3),
    /**
     * Code128 (1D)
     */
    CODE_128 (0x4),
    /**
     * Data Matrix (2D)
     */
    DATA_MATRIX (0x5),
    /**
     * EAN8 (1D)
     */
    EAN_8 (0x6),
    /**
     * EAN13 (1D)
     */
    EAN_13 (0x7),
    /**
     * ITF (1D)
     */
    ITF (0x8),
    /**
     * Maxicode (2D)
     */
    MAXICODE (0x9),
    /**
     * PDF417 (1D and 2D)
     */
    PDF_417 (0xA),
    /**
     * QRCode (2D)
     */
    QR_CODE (0xB),
    /**
     * RSS14 (1D)
     */
    RSS_14 (0xC),
    /**
     * RSS Expanded (1D)
     */
    RSS_EXPANDED (0xD),
    /**
     * UPCA (1D)
     */
    UPC_A (0xE),
    /**
     * UPCE (1D)
     */
    UPC_E (0xF),
    /**
     * UPC/EAN Extension (1D)
     */
    UPC_EAN_EXTENSION (0x10);

    private int mValue;

    GEDI_PRNTR_e_BarCodeType(int value){
        this.mValue = value;
    }

    public static GEDI_PRNTR_e_BarCodeType valueOf(int value){
        for(GEDI_PRNTR_e_BarCodeType type : GEDI_PRNTR_e_BarCodeType.values()){
            if(type.getValue() == value)
                return type;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.mValue;
    }
}
