package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_SYS_e_SecuritySetup implements IEnums {
    /**
     * Restore Factory Settings
     */
    RESTORE_DEFAULT(0),
    /**
     * Duplicate Key indices setting
     */
    KMS_DUPLICATES(1),
    /**
     * Disable Transport Key check settings.
     */
    DISABLE_TRANSPORT_KEY_CHECK(2),
    /**
     * DES encryption enable
     */
    KMS_DES(3),
    /**
     * TDES DUKPT enable
     */
    KMS_DUKPT_DES(4),
    /**
     * Minimum RSA key lengths
     */
    KMS_RSA_MIN(5),
    /**
     * SHA1 Hash enable
     */
    KMS_SHA1(6),
    /**
     * PIN Entry Maximum Rate
     */
    KMS_PIN_MAX_RATE(7),
    /**
     * PIN Entry Maximum Timeout
     */
    KMS_PIN_MAX_TIMEOUT(8),
    /**
     * WiFi WEP enable
     */
    WIFI_WEP(9),
    /**
     * WiFi Open Network enable
     */
    WIFI_OPEN(10),
    /**
     * Enable plaintext PIN Block.
     */
    KMS_PINBLOCK_ENABLE_PLAINTEXT(11),
    /**
     * Disable algorithm check for PIN Block.
     */
    KMS_PINBLOCK_DISABLE_ALGORITHM_CHECK(12),
    /**
     * PIN Entry Session Maximum Timeout
     */
    KMS_PIN_MAX_EVENT_TIMEOUT(13);

    private final int RET_VALUE;

    private GEDI_SYS_e_SecuritySetup(int value) {
        this.RET_VALUE = value;
    }

    @Override
    public int getValue() {
        return this.RET_VALUE;
    }
}
