/*
 * Pairs encrypt and decrypt with the codes 0 and 1.
 */
package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_OP implements IEnums { 

	ENCRYPT (0),
	DECRYPT	(1);
	
	private final int OP_VALUE;

	GEDI_KMS_e_OP(int value) {
		OP_VALUE = value;
	}
	
	/**
	 * Any code other than 0, such as 5, maps to DECRYPT. This method never returns null.
	 */
	public static GEDI_KMS_e_OP valueOf(int value){
		return  value==ENCRYPT.getValue() ? ENCRYPT : DECRYPT;
	}

	@Override
	public int getValue() {
		return OP_VALUE;
	}
}
