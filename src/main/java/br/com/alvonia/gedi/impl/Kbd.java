/*
 * Extends KBD, overriding Set with a method that takes a GEDI_KBD_st_Info and returns without
 * effect.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.KBD;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

public class Kbd extends KBD {

    @Override
    public void Set(GEDI_KBD_st_Info stKbdInfo) throws GediException {

    }
}
