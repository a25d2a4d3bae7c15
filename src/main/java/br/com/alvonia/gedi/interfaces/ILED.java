package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.exceptions.GediException;

public interface ILED {
    /**
     * Liga ou desliga um LED.
     *
     * @param eLedId LED desejado.
     * @param bOn    True para ligar.
     * @throws GediException Uma exceção GEDI
     */
    void Set(GEDI_LED_e_Id eLedId, boolean bOn) throws GediException;
}
