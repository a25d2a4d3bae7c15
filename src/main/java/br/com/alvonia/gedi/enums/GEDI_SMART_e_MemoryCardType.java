package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

/**
 * Enumeration indicating the memory card type.
 * This values are valid for a GEDI_SMART_SelectMemoryCard call.
 */
public enum GEDI_SMART_e_MemoryCardType implements IEnums
{
	/**
	 * Card type 4442, 2 security code tries
	 */
	TYPE_44x2 (0x0),
	/**
	 * Card type 4442, 6 security code tries
	 */
	TYPE_44x6 (0x1),
	/**
	 * Card type 4428
	 */
	TYPE_44x8 (0x2);

	private final int RET_VALUE;

	GEDI_SMART_e_MemoryCardType(int value) {
		this.RET_VALUE = value;
	}

	@Override
	public int getValue() {
		return RET_VALUE;
	}
}
