/*
 * Gives the key length in bytes for each key type. Codes repeat, so a code alone cannot identify a
 * constant: DES and DUKPTDES8 both hold 8. There is no reverse lookup.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_KEYTYPE_LENGTH implements IEnums {

	/**_keylength_desX1*/
	DES (8),
	/**_keylength_3deX2*/
	TRIDES16 (16),
	/** _keylength_3deX3*/
	TRIDES24(24),
	/** _keylength_dukpt_desX1 */
	DUKPTDES8(8),
	/** _keylength_dukpt_3deX2	*/
	DUKPT3DES16 (16),
	/** _keylength_dukpt_3deX3*/
	DUKPT3DES24 (24),
	/** _keylength_aesX1*/
	AES16(16),
	/** _keylength_aesX2*/
	AES32(32);

	private final int KEYTYPE_LENGTH_VALUE;

	GEDI_KMS_e_KEYTYPE_LENGTH(int value) {
		KEYTYPE_LENGTH_VALUE = value;
	}

	@Override
	public int getValue() {
		return KEYTYPE_LENGTH_VALUE;
	}
}
