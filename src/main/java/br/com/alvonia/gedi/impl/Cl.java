/*
 * Implements the CL contactless card interface with methods that do nothing. Authentication and
 * block write return without effect. Block read, signature and APDU calls return a zero-length
 * array, and ResetEMV returns null.
 */
package br.com.alvonia.gedi.impl;

import br.com.alvonia.gedi.CL;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

public class Cl extends CL {

    @Override
    public void MF_Authentication(int u8Blk, GEDI_CL_st_MF_Key key, byte[] pau8UID) throws GediException {

    }

    @Override
    public byte[] MF_BlockRead(int u8Blk) throws GediException {
        // This is a zero-length array rather than null, so a caller can read its length directly.
        return new byte[0];
    }

    @Override
    public void MF_BlockWrite(int u8Blk, byte[] pBlock) throws GediException {

    }

    @Override
    public byte[] MF_SignatureGet(int u8PollMode) throws GediException {
        return new byte[0];
    }

    @Override
    public byte[] SendAPDU(byte[] pCmdAPDU) throws GediException {
        return new byte[0];
    }

    @Override
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
        return null;
    }
}
