/*
 * Root entry point that exposes the version string, an engineering-mode call gated by a password,
 * and a getter for each subsystem interface.
 */
package br.com.alvonia.gedi.interfaces;

import br.com.alvonia.gedi.exceptions.GediException;

public interface IGEDI {

    String VersionGet();

    void EnterEng(String password) throws GediException;

    ISYS getSYS();

    IPM getPM();

    ILED getLED();

    IINFO getINFO();

    IAUDIO getAUDIO();

    IKBD getKBD();

    IKMS getKMS();

    ICRYPT getCRYPT();

    ICLOCK getCLOCK();

    IMSR getMSR();

    ICL getCL();

    ISMART getSMART();

    IPRNTR getPRNTR();


}
