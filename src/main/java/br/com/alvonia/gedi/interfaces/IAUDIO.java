/*
 * Declares the audio subsystem, whose one call sounds a beep and reports failure as GediException.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

public interface IAUDIO {
    /**
     * Emitir Beep
     *
     * @throws GediException Uma exceção GEDI
     */
    void Beep() throws GediException;
}
