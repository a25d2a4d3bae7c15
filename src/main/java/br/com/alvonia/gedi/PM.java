/*
 * Application management base class where updating from a file, deleting an application and
 * setting the default one each throw NOT_AVAILABLE until a subclass overrides them.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_FS_e_Storage;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IPM;

public abstract class PM implements IPM {

	public void UpdateFromFile(final String fileName, final GEDI_FS_e_Storage eStorage) throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public void ApDelete(final String strIdentifier) throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}

	public void ApDefaultSet(final String strIdentifier) throws GediException {
		throw new GediException(GEDI_RET.NOT_AVAILABLE);
	}
}
