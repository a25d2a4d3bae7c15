package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a printer status.
 */
public enum GEDI_PRNTR_e_Status implements IEnums {
	/**
	 * The status of the printer is ok.
	 */
	OK (0x0),
	/**
	 * The printer is overheated.
	 */
	OVERHEAT (0x1),
	/**
	 * There isn't any paper in the printer.
	 */
	OUT_OF_PAPER (0x2),
	/**
	 * The printer has an unknown error
	 */
	UNKNOWN_ERROR(0x3);

	private static final Map<Integer, GEDI_PRNTR_e_Status> gedi_smart_e_statusMap = new HashMap<>();
	static {
		GEDI_PRNTR_e_Status[] values = GEDI_PRNTR_e_Status.values();
		for (GEDI_PRNTR_e_Status gedi_prntr_e_status : values) {
			gedi_smart_e_statusMap.put(gedi_prntr_e_status.getValue(), gedi_prntr_e_status);
		}
	}

	private final int RET_VALUE;

	GEDI_PRNTR_e_Status(int value) {
		this.RET_VALUE = value;
	}

	@Override
	public int getValue() {
		return this.RET_VALUE;
	}

	public static GEDI_PRNTR_e_Status valueOf(int value){
		return gedi_smart_e_statusMap.get(value);
	}
}
