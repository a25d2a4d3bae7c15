/*
 * Connects the native gedi library to the Java Gedi implementation through one shared instance.
 * Construction stores the Gedi, loads the library and then calls the native init with this object,
 * so the native side holds a reference before any request arrives. Each package-private method
 * takes and returns only primitives and arrays, forwards to the matching Gedi module and returns
 * an integer status, with results written into arrays supplied by the caller. Where a module
 * method signals failure by throwing GediException rather than returning a code, the adapter
 * catches it and returns the exception's error code, or OK on success.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.impl.Gedi;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;

/**
 * The object also serves as the key-management callback handed to PIN capture: it reports key
 * presses to native code and never asks for cancellation.
 */
public class GediNative implements  GEDI_KMS_st_Control.Callbacks{
    private final static Logger logger = Logger.getLogger(GediNative.class.getName());

    /**
     * These native methods are implemented by the gedi library and can only run after the
     * constructor's System.loadLibrary call has succeeded.
     */
    native public int init(Object obj);
    native public void onKeyPress(int key);
    native public int VersionGet(int[] major, int[] minor, int[] build, int[] buildDoubleWord);
    native public void setPrivateDir(String path);

    /**
     * Process-wide instance; it stays null when construction fails, so a later getInstance call
     * tries again.
     */
    private static GediNative mGediNative = null;

    /**
     * Every adapter below forwards to this object, which is set once by the constructor.
     */
    Gedi mGedi;

    GediNative(Gedi gedi)
    {
        mGedi = gedi;
        // Loading has to come before init, because calling a native method whose library is not
        // loaded throws UnsatisfiedLinkError, and getInstance catches that Error.
        System.loadLibrary("gedi");
        init(this);
    }

    @Override
    public boolean testCancel() {
        // Always false, so a PIN capture started through KMS_CapturePIN is never cancelled by this
        // callback.
        return false;
    }
    @Override
    public void onKeyPress(GEDI_KBD_e_Key key)
    {
        // Reduces the enum to its numeric value so that the native overload receives a plain int.
        onKeyPress(key.getValue());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the gedi argument is
     * used only by the call that creates it and is ignored afterwards. Any Error during
     * construction, including a failed library load, is logged and null is returned.
     */
    public synchronized static GediNative getInstance(Gedi gedi)
    {
        if (mGediNative==null){
            try {
                mGediNative = new GediNative(gedi);
            }catch (Error error){
                logger.error("Error loading gedi lib: {}",error.toString());
            }
        }
        return mGediNative;
    }

    int VersionGet(int[] major, int[] minor, int[] build, long[] buildDoubleWord){
        // Unlike the native VersionGet, this overload takes the build double word as a long[] and
        // requires mGedi to implement GEDI as well; if it does not, the cast throws
        // ClassCastException.
        return ((GEDI)mGedi).VersionGet(major, minor, build, buildDoubleWord);
    }

    int INFO_ControlNumberGet(int controlNumber, byte[] out_value)
    {
        return mGedi.getINFO().ControlNumberGet(controlNumber, out_value);
    }

    int INFO_ControlNumberSet(int controlNumber, byte[] out_value)
    {
        return mGedi.getINFO().ControlNumberSet(controlNumber, out_value);
    }


    int INFO_FirmwareVersionGet(byte[] out_value)
    {
        return mGedi.getINFO().FirmwareVersionGet(out_value);
    }

    int MSR_Read(byte[] track1, int[] track1Length, byte[] track2, int[] track2Length, byte[] track3, int[] track3Length){
        return mGedi.getMSR().Read(track1, track1Length,track2,track2Length, track3, track3Length);
    }

    int MSR_LastErrorGet(int[] ptk1Err, int[] ptk2Err, int[] ptk3Err){
        return mGedi.getMSR().LastErrorGet(ptk1Err,ptk2Err,ptk3Err);
    }

    int SMART_PowerOff(int slot){
        return mGedi.getSMART().PowerOff(slot);
    }
    int SMART_Status(int slot, int[] out_status){
        return mGedi.getSMART().Status(slot, out_status);
    }

    int SMART_ResetEMV(int slot, int voltage, byte[] out_atr, int[] out_atr_len, int[] out_protocol){
        return mGedi.getSMART().ResetEMV(slot,voltage,out_atr,out_atr_len,out_protocol);
    }

    int SMART_WarmResetEMV(int slot, int voltage, byte[] out_atr, int[] out_atr_len, int[] out_protocol){
        return mGedi.getSMART().WarmResetEMV(slot,voltage,out_atr,out_atr_len,out_protocol);
    }

    int SMART_SendAPDU(int slot, byte[] apdu_in, int apdu_in_size, byte[] apdu_out, int[] apdu_out_size){
        return mGedi.getSMART().SendAPDU(slot,apdu_in,apdu_in_size,apdu_out,apdu_out_size);
    }

    int CLOCK_RTCGet(byte[] year, byte[] month, byte[] day, byte[] hour, byte[] minute, byte[] second, byte[] dow){
        return mGedi.getCLOCK().RTCGet(year,month,day,hour,minute,second,dow);
    }

    int CLOCK_RTCSet(byte year, byte month, byte day, byte hour, byte minute, byte second, byte dow){
        return mGedi.getCLOCK().RTCSet(year,month,day,hour,minute,second,dow);
    }

    int CL_PowerOn(){
        try {
            // PowerOn reports failure by throwing, so reaching the next line means OK, while a
            // GediException becomes its numeric code.
            mGedi.getCL().PowerOn();
            return GEDI_e_Ret.OK.getValue();
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    int CL_PowerOff(){
        try {
            mGedi.getCL().PowerOff();
            return GEDI_e_Ret.OK.getValue();
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
    }

    int CL_SendAPDU(byte[] apdu, int apduLength, byte[] response, int[] responseLength)
    {
        return mGedi.getCL().SendAPDU(apdu, apduLength, response, responseLength);
    }

    int CL_ISOPolling(int timeoutMS)
    {
        try {
            // Same mapping as the power calls: OK is returned only when polling completes without
            // throwing.
            mGedi.getCL().ISO_Polling(timeoutMS);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }


    int CL_ResetEMV(byte[] atr, int[] atrLength)
    {
        return mGedi.getCL().ResetEMV(atr,atrLength);
    }

    int KMS_Reset(){
        try {
            mGedi.getKMS().Reset();
            return GEDI_e_Ret.OK.getValue();
        } catch (GediException e) {
            // Besides returning the code, the failure's stack trace is printed.
            e.printStackTrace();
            return e.getErrorCode().getValue();
        }
    }


    int KMS_SavePlainKey(int keyType, int keyPurpose, int keyIndex, byte[] key, byte[] ksn){
        return mGedi.getKMS().SavePlainKey(keyType,keyPurpose,keyIndex,key,ksn);
    }

    int KMS_KeyPresenceTest(int keyType, int keyPurpose, int keyIndex){
        return mGedi.getKMS().KeyPresenceTest(keyType,keyPurpose,keyIndex);
    }

    int KMS_DUKPTKSNGet(int keyType, int keyPurpose, int keyIndex, byte[] ksn){
        return mGedi.getKMS().DUKPTKSNGet(keyType,keyPurpose,keyIndex, ksn);
    }

    int KMS_CapturePIN(int keyType, int keyIndex, int minLen, int maxLen, boolean dukpt, boolean fullLen, byte[] pPin_out, int[] pPinLen_out){
        // Passes this object as the callbacks, so key presses during capture reach the native
        // onKeyPress and testCancel decides cancellation.
        return mGedi.getKMS().CapturePIN(keyType , keyIndex, minLen ,maxLen, dukpt, this, fullLen, pPin_out,pPinLen_out);
    }

    int KMS_GetPINBlock(int format, int keyType, byte[] pan, int keyIndex, String keyData, byte[] ipEK, byte[] pinBlock){
        return mGedi.getKMS().GetPINBlock(format, keyType, pan, keyIndex, keyData, ipEK, pinBlock);
    }

    int KMS_EncryptData(int opCode, int keyType, int keyIndex, int encryptMode, byte[] inputData, byte[] extKey, byte[] IV, byte[] outputData, int[] outputLen, byte[] ksn){
        return mGedi.getKMS().EncryptData(opCode,keyType,keyIndex,encryptMode,inputData,extKey,IV,outputData,outputLen,ksn);
    }

    int KBD_Get(int[] key, int timeout, boolean wait){
        return mGedi.getKBD().Get(key, timeout,wait);
    }


    int CRYPT_RNG(byte[] out)
    {
        return mGedi.getCRYPT().RNG(out);
    }

    int CRYPT_RSA(byte[] key, byte[] modulus, byte[] data, byte[] out)
    {
        return mGedi.getCRYPT().RSA(key, modulus, data, out);
    }

    int CRYPT_DES(int op, byte[] key, byte[] data, byte[] out)
    {
        // The raw op is mapped through GEDI_CRYPT_e_Op.valueOf, and the whole key and data arrays
        // are used from offset 0 to their full length; a null key or data throws
        // NullPointerException here instead of producing a status code.
        return mGedi.getCRYPT().DES(GEDI_CRYPT_e_Op.valueOf(op), key, 0, key.length, data, 0, data.length, out );
    }

    int CRYPT_SHA1(byte[] data, byte[] out)
    {
        return mGedi.getCRYPT().SHA1(data,out);
    }

    int LED_Set(int id, byte bOn)
    {
        return mGedi.getLED().Set(id,bOn);
    }
}
