/*
 * Supplies default device-information behavior in which every String-based query or update fails
 * with NOT_AVAILABLE until a subclass overrides it. Each String method has an int-returning
 * companion that calls it and copies between Strings and caller byte arrays, so overriding the
 * String form also enables the array form. A companion returns OK on success, the GediException's
 * own code when the String method throws one, and INFO_ERROR after logging for any other
 * exception, such as a buffer too small for the copy.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_INFO_e_ControlNumber;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IINFO;

public abstract class INFO implements IINFO{

    private final static Logger logger = Logger.getLogger(INFO.class.getName());
    @Override
    public String ControlNumberGet(GEDI_INFO_e_ControlNumber controlNumber) throws GediException
    {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public int ControlNumberGet(int controlNumber, byte[] out_value)
    {
        try {
            // Copies only the UTF-8 bytes, with no terminator; when out_value is shorter than the
            // encoding, the copy throws and the method returns INFO_ERROR.
            String str = ControlNumberGet(GEDI_INFO_e_ControlNumber.valueOf(controlNumber));
            byte[] bytes = str.getBytes("UTF-8");
            System.arraycopy(bytes, 0, out_value, 0, bytes.length);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }catch (Exception e){
            logger.error("[ControlNumberGet]", e);
            return  GEDI_RET.INFO_ERROR;
        }


        return GEDI_RET.OK;
    }

    @Override
    public void ControlNumberSet(GEDI_INFO_e_ControlNumber controlNumber, String value) throws GediException
    {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    public int ControlNumberSet(int controlNumber, byte[] out_value)
    {
        try {
            // Decodes the whole array with the platform default charset, so any trailing bytes,
            // zeros included, become part of the value passed on.
            ControlNumberSet(GEDI_INFO_e_ControlNumber.valueOf(controlNumber), new String(out_value));
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }catch (Exception e){
            logger.error("[ControlNumberGet]", e);
            return GEDI_RET.INFO_ERROR;
        }
        return GEDI_RET.OK;
    }

    @Override
    public String FirmwareVersionGet() throws GediException
    {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    public int FirmwareVersionGet(byte[] firmwareVersion)
    {
        try {
            String str = FirmwareVersionGet();
            // Encodes with the platform default charset, unlike ControlNumberGet, which uses
            // UTF-8.
            byte[] bytes = str.getBytes();
            int len = bytes.length;
            // the version is truncated to at most 21 bytes
            int maxLen = (len > 21) ? 21 : len;
            System.arraycopy(bytes, 0, firmwareVersion, 0, maxLen);
            // Writing the terminator at index maxLen means the buffer needs maxLen + 1 bytes: a
            // 30-byte version copies 21 bytes and writes 0 at index 21, so it needs 22 bytes, and
            // a smaller buffer ends in INFO_ERROR.
            firmwareVersion[maxLen]= 0;

        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }catch (Exception e){
            logger.error("[FirmwareVersionGet]", e);
            return GEDI_RET.INFO_ERROR;
        }
        return GEDI_RET.OK;
    }


    @Override
    public String ProcessorIDGet() throws GediException {                    
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
    public int ProcessorIDGet(byte[] processorID)
    {
        try {
            String str = ProcessorIDGet();
            // Compares the character count with the buffer size and writes no terminator; an ID
            // that is too long returns INFO_ERROR before anything is copied.
            if (str.length()> processorID.length){
                return GEDI_RET.INFO_ERROR;
            }
            System.arraycopy(str.getBytes(), 0, processorID, 0, str.length());
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }catch (Exception e){
            logger.error("[ProcessorIDGet]", e);
            return GEDI_RET.INFO_ERROR;
        }
        return GEDI_RET.OK;
    }




}
