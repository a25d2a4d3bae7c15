package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_KMS_e_KEYPURPOSE implements IEnums {
	/**
	 * STORES PIN KEY ONLY
	 */
	PIN (0),
	/**STORES DATA CRYPTO KEY ONLY*/
	DATA	(1),
	/**STORES A KEY THAT IS AN EXCHANGE KEY*/
	KEK (2),
	/**	STORES SRED KEY*/
	SRED	(3),
	/**	STORES KEY USED FOR AUTHENTICATION ONLY*/
	AUTH	(4);

	
	private final int VALUE;

	GEDI_KMS_e_KEYPURPOSE(int value) {
		VALUE = value;
	}
	
	public static GEDI_KMS_e_KEYPURPOSE valueOf(int value){
		for(GEDI_KMS_e_KEYPURPOSE keypurpose : GEDI_KMS_e_KEYPURPOSE.values()){
			if(keypurpose.getValue() == value)
				return keypurpose;
		}
		return null;
	}

	@Override
	public int getValue() {
		return VALUE;
	}
}
