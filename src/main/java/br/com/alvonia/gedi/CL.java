/*
 * Base for the card reader in which PowerOn, PowerOff and ISO_Polling fail with NOT_AVAILABLE
 * until a subclass overrides them. Two package-private adapters turn the exception-based SendAPDU
 * and ResetEMV into status codes. They fill caller-supplied arrays and return OK on success, the
 * GediException's own code when one is thrown, and CL_ERROR for any other exception.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ICL;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

import java.util.Arrays;

/**
 * Contactless card reader
 */
public abstract class CL implements ICL {

    public void PowerOn() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public void PowerOff() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int iTimeoutMS) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    int SendAPDU(final byte[] apdu, final int apduLength, final byte[] response, final int[] responseLength) {
        try {
            // Only the first apduLength bytes are sent. responseLength[0] is written before the
            // copy, so a response array too small for the reply still gets the length, then fails
            // the copy and returns CL_ERROR.
            byte[] ret = SendAPDU(Arrays.copyOf(apdu, apduLength));
            responseLength[0] = ret.length;
            System.arraycopy(ret, 0, response, 0, ret.length);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        } catch (Exception e) {
            return GEDI_RET.CL_ERROR;
        }
        return GEDI_RET.OK;
    }

    int ResetEMV(final byte[] atr, final int[] atrLength) {
        try {
            GEDI_CL_st_ResetEMVInfo info = ResetEMV();
            atrLength[0] = info.abATR.length;
            // The ATR goes into atr from index 0, and its length goes into atrLength[0]. Both
            // arrays must already be large enough, or the method returns CL_ERROR.
            System.arraycopy(info.abATR, 0, atr, 0, atrLength[0]);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        } catch (Exception e) {
            return GEDI_RET.CL_ERROR;
        }
        return GEDI_RET.OK;
    }
}
