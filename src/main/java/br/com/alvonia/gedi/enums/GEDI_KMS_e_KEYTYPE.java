/*
 * Lists key algorithms with the codes 0 to 5. valueOf(int) finds a constant from its code by a
 * linear scan.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_KEYTYPE implements IEnums {
	DES	(	0),
	TDES	(1),
	DUKPT_DES	(2),
	DUKPT_TDES (3),
	AES	(	4),
	RSA	(	5);
	
	private final int KEYVALUE;

	GEDI_KMS_e_KEYTYPE(int value) {
		KEYVALUE = value;
	}
	
	public static GEDI_KMS_e_KEYTYPE valueOf(int value){
		for(GEDI_KMS_e_KEYTYPE keytype : GEDI_KMS_e_KEYTYPE.values()){
			if(keytype.getValue() == value)
				return keytype;
		}
		// Reached when no code matches, for example 6.
		return null;
	}

	@Override
	public int getValue() {
		return KEYVALUE;
	}
}
