package br.com.alvonia.gedi;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CRYPT_e_Op;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.impl.Gedi;
import br.com.alvonia.gedi.structs.GEDI_KMS_st_Control;

public class GediNative implements  GEDI_KMS_st_Control.Callbacks{
    private final static Logger logger = Logger.getLogger(GediNative.class.getName());

    native public int init(Object obj);
    native public void onKeyPress(int key);
    native public int VersionGet(int[] major, int[] minor, int[] build, int[] buildDoubleWord);
    native public void setPrivateDir(String path);

    private static GediNative mGediNative = null;

    Gedi mGedi;

    GediNative(Gedi gedi)
    {
        mGedi = gedi;
        System.loadLibrary("gedi");
        init(this);
    }

    @Override
    public boolean testCancel() {
        return false;
    }
    @Override
    public void onKeyPress(GEDI_KBD_e_Key key)
    {
        onKeyPress(key.getValue());
    }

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

    int MSR_Read(byte[] bytes, int[] param1, byte[] bytes1, int[] param3, byte[] bytes2, int[] param5){
        return mGedi.getMSR().Read(bytes, param1,bytes1,param3, bytes2, param5);
    }

    int MSR_LastErrorGet(int[] param1, int[] param3, int[] param5){
        return mGedi.getMSR().LastErrorGet(param1,param3,param5);
    }

    int SMART_PowerOff(int i){
        return mGedi.getSMART().PowerOff(i);
    }
    int SMART_Status(int i, int[] out_status){
        return mGedi.getSMART().Status(i, out_status);
    }

    int SMART_ResetEMV(int i, int i1, byte[] out_atr, int[] out_atr_len, int[] out_protocol){
        return mGedi.getSMART().ResetEMV(i,i1,out_atr,out_atr_len,out_protocol);
    }

    int SMART_WarmResetEMV(int i, int i1, byte[] out_atr, int[] out_atr_len, int[] out_protocol){
        return mGedi.getSMART().WarmResetEMV(i,i1,out_atr,out_atr_len,out_protocol);
    }

    int SMART_SendAPDU(int i, byte[] apdu_in, int apdu_in_size, byte[] apdu_out, int[] apdu_out_size){
        return mGedi.getSMART().SendAPDU(i,apdu_in,apdu_in_size,apdu_out,apdu_out_size);
    }

    int CLOCK_RTCGet(byte[] b, byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5, byte[] b6){
        return mGedi.getCLOCK().RTCGet(b,b1,b2,b3,b4,b5,b6);
    }

    int CLOCK_RTCSet(byte b, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6){
        return mGedi.getCLOCK().RTCSet(b,b1,b2,b3,b4,b5,b6);
    }

    int CL_PowerOn(){
        try {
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

    int CL_SendAPDU(byte[] bytes, int i, byte[] bytes1, int[] param3)
    {
        return mGedi.getCL().SendAPDU(bytes, i, bytes1, param3);
    }

    int CL_ISOPolling(int i)
    {
        try {
            mGedi.getCL().ISO_Polling(i);
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }


    int CL_ResetEMV(byte[] bytes, int[] param1)
    {
        return mGedi.getCL().ResetEMV(bytes,param1);
    }

    int KMS_Reset(){
        try {
            mGedi.getKMS().Reset();
            return GEDI_e_Ret.OK.getValue();
        } catch (GediException e) {
            e.printStackTrace();
            return e.getErrorCode().getValue();
        }
    }


    int KMS_SavePlainKey(int i, int i1, int i2, byte[] b, byte[] b1){
        return mGedi.getKMS().SavePlainKey(i,i1,i2,b,b1);
    }

    int KMS_KeyPresenceTest(int i, int i1, int i2){
        return mGedi.getKMS().KeyPresenceTest(i,i1,i2);
    }

    int KMS_DUKPTKSNGet(int i, int i1, int i2, byte[] ksn){
        return mGedi.getKMS().DUKPTKSNGet(i,i1,i2, ksn);
    }

    int KMS_CapturePIN(int keyType, int keyIndex, int minLen, int maxLen, boolean dukpt, boolean fullLen, byte[] pPin_out, int[] pPinLen_out){
        return mGedi.getKMS().CapturePIN(keyType , keyIndex, minLen ,maxLen, dukpt, this, fullLen, pPin_out,pPinLen_out);
    }

    int KMS_GetPINBlock(int i, int i1, byte[] b, int i2, String s, byte[] b1, byte[] ksn){
        return mGedi.getKMS().GetPINBlock(i, i1, b, i2, s, b1, ksn);
    }

    int KMS_EncryptData(int i, int i1, int i2, int i3, byte[] b, byte[] b1, byte[] b2, byte[] b3, int[] param5, byte[] b4){
        return mGedi.getKMS().EncryptData(i,i1,i2,i3,b,b1,b2,b3,param5,b4);
    }

    int KBD_Get(int[] key, int i, boolean b){
        return mGedi.getKBD().Get(key, i,b);
    }


    int CRYPT_RNG(byte[] bytes)
    {
        return mGedi.getCRYPT().RNG(bytes);
    }

    int CRYPT_RSA(byte[] bytes, byte[] bytes1, byte[] bytes2, byte[] bytes3)
    {
        return mGedi.getCRYPT().RSA(bytes, bytes1, bytes2, bytes3);
    }

    int CRYPT_DES(int i, byte[] bytes, byte[] bytes1, byte[] bytes2)
    {
        return mGedi.getCRYPT().DES(GEDI_CRYPT_e_Op.valueOf(i), bytes, 0, bytes.length, bytes1, 0, bytes1.length, bytes2 );
    }

    int CRYPT_SHA1(byte[] bytes, byte[] bytes1)
    {
        return mGedi.getCRYPT().SHA1(bytes,bytes1);
    }

    int LED_Set(int i, byte b)
    {
        return mGedi.getLED().Set(i,b);
    }
}
