/*
 * System setup base class whose SecuritySetup throws SYS_ERROR, not NOT_AVAILABLE, until a
 * subclass overrides it.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ISYS;

/**
 * Provides general system information.
 */
public abstract class SYS implements ISYS {

	public void SecuritySetup(final int iRequest, final int iData) throws GediException {
		throw new GediException(GEDI_e_Ret.SYS_ERROR);
	}
}
