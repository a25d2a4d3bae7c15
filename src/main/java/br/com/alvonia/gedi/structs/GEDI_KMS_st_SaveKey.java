/*
 * Bundles the parameters for storing one key: version byte, type, purpose, slot index, key bytes
 * and KSN bytes. All are public and mutable.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYPURPOSE;
import br.com.alvonia.gedi.enums.GEDI_KMS_e_KEYTYPE;

public class GEDI_KMS_st_SaveKey {
    /* Propriedades: */

    public byte bVersion;
    public GEDI_KMS_e_KEYTYPE eKeyType;
    public GEDI_KMS_e_KEYPURPOSE eKeyPurpose;
    public int uiKeyIndex;
    public byte[] abKey;
    public byte[] abKSN;

    /* Inicializadores: */

    public GEDI_KMS_st_SaveKey(byte bVersion,
                               GEDI_KMS_e_KEYTYPE eKeyType,
                               GEDI_KMS_e_KEYPURPOSE eKeyPurpose,
                               int uiKeyIndex,
                               byte[] abKey,
                               byte[] abKSN) {
        this.bVersion = bVersion;
        this.eKeyType = eKeyType;
        this.eKeyPurpose = eKeyPurpose;
        this.uiKeyIndex = uiKeyIndex;
        // The arrays are stored by reference, not copied, so later changes the caller makes to
        // abKey or abKSN show through this object.
        this.abKey = abKey;
        this.abKSN = abKSN;
    }
}
