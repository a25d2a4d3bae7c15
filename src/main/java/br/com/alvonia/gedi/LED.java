/*
 * LED control whose Set throws NOT_AVAILABLE until a subclass overrides it. The int overload
 * converts the id and treats any nonzero byte as on.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ILED;

/**
 * Provides access to the device LEDs.
 */
public abstract class LED implements ILED {

	public void Set(final GEDI_LED_e_Id eLedId, final boolean bOn) throws GediException {
		throw new GediException(GEDI_e_Ret.NOT_AVAILABLE);
	}

	/**
	 * Returns OK's value, or the error code of a GediException; other exceptions propagate.
	 */
	int Set(final int id, final byte bOn) {
		try {
			Set(GEDI_LED_e_Id.valueOf(id), bOn != 0);
		} catch (final GediException e) {
			return e.getErrorCode().getValue();
		}

		return GEDI_e_Ret.OK.getValue();
	}
}
