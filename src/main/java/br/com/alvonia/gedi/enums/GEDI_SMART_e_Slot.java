package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

public enum GEDI_SMART_e_Slot implements IEnums {

	/**
	 * Slot for user cards
	 */
	USER (0),
	/**
	 * First Secure Access Module (SAM) slot
	 */
	SAM_1 (1),
	/**
	 * Second Secure Access Module (SAM) slot
	 */
	SAM_2 (2),
	/**
	 * Third Secure Access Module (SAM) slot
	 */
	SAM_3 (3),
	/**
	 * Fourth Secure Access Module (SAM) slot
	 */
	SAM_4 (4);

	private int mValue;

	GEDI_SMART_e_Slot(int value){
		this.mValue = value;
	}

	public static GEDI_SMART_e_Slot valueOf(int value){
		for(GEDI_SMART_e_Slot slot : GEDI_SMART_e_Slot.values()){
			if(slot.getValue() == value)
				return slot;
		}
		return null;
	}

	@Override
	public int getValue() {
		return this.mValue;
	}
}
