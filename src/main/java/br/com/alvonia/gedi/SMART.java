/*
 * Smart card base class whose object methods throw NOT_AVAILABLE until overridden. The
 * package-private int overloads convert slot and voltage codes with valueOf, call those methods
 * and copy status values, ATR bytes or APDU responses into caller arrays. A GediException becomes
 * its own error code; any other exception becomes SMART_ERROR, except in PowerOff.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.ISMART;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

import java.util.Arrays;

/**
 * Provides smart card services.
 */
public abstract class SMART implements ISMART {

    public GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot eSlot) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    
    public void PowerOff(GEDI_SMART_e_Slot eSlot) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    
    public GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot eSlot, GEDI_SMART_e_Voltage eVoltage) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    
    public GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot eSlot, GEDI_SMART_e_Voltage eVoltage) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    
    public byte[] SendAPDU(GEDI_SMART_e_Slot eSlot, byte[] bAPDU) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    
    /**
     * Only GediException is caught, so any other exception reaches the caller instead of becoming
     * SMART_ERROR.
     */
    int PowerOff(final int slot) {
    	try {
    		PowerOff(GEDI_SMART_e_Slot.valueOf(slot));
    	} catch (GediException e) {
			return e.getErrorCode().getValue();
		}

        return GEDI_RET.OK;        
    }
    
    int Status(final int slot, final int[] status) {

    	GEDI_SMART_e_Status eStatus;
    	try {
    		eStatus = Status(GEDI_SMART_e_Slot.valueOf(slot));
    		status[0] = eStatus.getValue();
    	} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.SMART_ERROR;
		}

        return GEDI_RET.OK;
    }
    
    /**
     * atrLength[0] is set to the full ATR size before copying, so atr must be at least that long
     * or SMART_ERROR is returned.
     */
    int ResetEMV(final int slot, final int voltage, final byte[] atr, final int[] atrLength, final int[] cardType) {

    	GEDI_SMART_st_ResetInfo teResetInfo;
    	try {
			teResetInfo = ResetEMV(GEDI_SMART_e_Slot.valueOf(slot), GEDI_SMART_e_Voltage.valueOf(voltage));
			

        	atrLength[0] = teResetInfo.abATR.length;
        	System.arraycopy(teResetInfo.abATR, 0, atr, 0, atrLength[0]);

        	// With no card type reported, cardType[0] keeps whatever value the caller put there.
        	if(teResetInfo.peCardType != null) {
        		cardType[0] = teResetInfo.peCardType.getValue();
        	}
        	
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.SMART_ERROR;
		}

        return GEDI_RET.OK;        
    }
    
    /**
     * Works like ResetEMV, but calls WarmResetEMV.
     */
    int WarmResetEMV(final int slot, final int voltage, final byte[] atr, final int[] atrLength, final int[] cardType) {

    	GEDI_SMART_st_ResetInfo teResetInfo;
    	try {
			teResetInfo = WarmResetEMV(GEDI_SMART_e_Slot.valueOf(slot), GEDI_SMART_e_Voltage.valueOf(voltage));

        	atrLength[0] = teResetInfo.abATR.length;
        	System.arraycopy(teResetInfo.abATR, 0, atr, 0, atrLength[0]);

        	if(teResetInfo.peCardType != null) {
        		cardType[0] = teResetInfo.peCardType.getValue();
        	}
			
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.SMART_ERROR;
		}

        return GEDI_RET.OK;        
    }
    
    /**
     * Arrays.copyOf sends only the first apduLength bytes; for example, a 20-byte buffer with
     * apduLength 5 sends 5 bytes. A length larger than the buffer pads with zeros, and a negative
     * length throws, which is reported as SMART_ERROR.
     */
    int SendAPDU(final int slot, final byte[] apdu, final int apduLength, final byte[] response, final int[] responseLength) {

    	byte[] puApduResponse;
    	try {
    		puApduResponse = SendAPDU(GEDI_SMART_e_Slot.valueOf(slot), Arrays.copyOf(apdu, apduLength));

    		responseLength[0] = puApduResponse.length;
    		System.arraycopy(puApduResponse, 0, response, 0, puApduResponse.length);
		} catch (GediException e) {
			return e.getErrorCode().getValue();
		} catch (Exception e) {
			return GEDI_RET.SMART_ERROR;
		}

        return GEDI_RET.OK;        
    }

}
