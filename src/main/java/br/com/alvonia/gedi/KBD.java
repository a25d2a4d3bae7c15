/*
 * Defines numeric key codes and a keyboard base class whose operations all fail with NOT_AVAILABLE
 * until a subclass overrides them. Among the methods, only the int-array form of Get avoids
 * throwing: it calls the enum-returning Get and stores the key's numeric value in key[0], turning
 * a GediException into its error code and success into OK. GediNative.KBD_Get reaches the keyboard
 * through this form.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.interfaces.IKBD;

public abstract class KBD implements IKBD {

    /**
     * No initializer, so it holds 0, which is below every other listed code.
     */
    public static int KEY_INVALID;
    /**
     * These fields are static but not final, so any code can reassign them; their values match the
     * numeric codes listed on Get.
     */
    public static int KEY_NONE    = 0x01;
    public static int KEY_UNKNOWN = 0x02;
    public static int KEY_ASTERISK= 0x03;


    public static int KEY_F1 =   0x64;
    public static int KEY_F2 =   0x65;
    public static int KEY_F3 =   0x66;
    public static int KEY_F4 =   0x67;
    public static int KEY_UP     =  0x68;
    public static int KEY_DOWN   =  0x69;
    /**
     * Digit codes are consecutive from 0x6A (106) for 0 to 0x73 (115) for 9, so digit d has code
     * 0x6A + d, e.g. 5 gives 0x6F (111).
     */
    public static int KEY_NUM0   =  0x6A;
    public static int KEY_NUM1   =  0x6B;
    public static int KEY_NUM2   =  0x6C;
    public static int KEY_NUM3   =  0x6D;
    public static int KEY_NUM4   =  0x6E;
    public static int KEY_NUM5   =  0x6F;
    public static int KEY_NUM6   =  0x70;
    public static int KEY_NUM7   =  0x71;
    public static int KEY_NUM8   =  0x72;
    public static int KEY_NUM9   =  0x73;
    public static int KEY_DOT    =  0x75;
    /**
     * Shift (0x74, 116) sits numerically before Dot (0x75, 117) even though it is declared after
     * it.
     */
    public static int KEY_SHIFT  =  0x74;
    public static int KEY_CANCEL =  0x76;
    public static int KEY_CLEAR  =  0x77;
    public static int KEY_ENTER  =  0x78;
    public static int KEY_POWER  =  0x79;


    /**
     * @return GEDI_e_KBD_Key_None = 1  <br>
     * GEDI_e_KBD_Key_Unknown = 2  <br>
     * GEDI_e_KBD_Key_Asterisk = 3  <br>
     * GEDI_e_KBD_Key_0 = 106  <br>
     * GEDI_e_KBD_Key_1 = 107  <br>
     * GEDI_e_KBD_Key_2 = 108  <br>
     * GEDI_e_KBD_Key_3 = 109  <br>
     * GEDI_e_KBD_Key_4 = 110  <br>
     * GEDI_e_KBD_Key_5 = 111  <br>
     * GEDI_e_KBD_Key_6 = 112  <br>
     * GEDI_e_KBD_Key_7 = 113  <br>
     * GEDI_e_KBD_Key_8 = 114  <br>
     * GEDI_e_KBD_Key_9 = 115  <br>
     * GEDI_e_KBD_Key_F1 = 100   <br>
     * GEDI_e_KBD_Key_F2 = 101  <br>
     * GEDI_e_KBD_Key_F3 = 102  <br>
     * GEDI_e_KBD_Key_F4 = 103  <br>
     * GEDI_e_KBD_Key_Up = 104  <br>
     * GEDI_e_KBD_Key_Down = 105  <br>
     * GEDI_e_KBD_Key_Shift = 116  <br>
     * GEDI_e_KBD_Key_Dot = 117  <br>
     * GEDI_e_KBD_Key_Cancel = 118  <br>
     * GEDI_e_KBD_Key_Clear = 119  <br>
     * GEDI_e_KBD_Key_Enter = 120  <br>
     * GEDI_e_KBD_Key_Power = 121  <br>
     *
     */
    @Override
    public GEDI_KBD_e_Key Get(int timeout, boolean wait) throws GediException{

        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }


    public int Get(int[] key, int timeout, boolean wait) {
        try {
            // Only GediException is caught. Because key[0] is assigned only when Get returns a
            // key, the caller's previous value stays in place on failure; with the default Get
            // that failure is always NOT_AVAILABLE.
            key[0] = Get(timeout, wait).getValue();
        } catch (GediException e) {
            return e.getErrorCode().getValue();
        }
        return GEDI_e_Ret.OK.getValue();
    }


    @Override
    public GEDI_KBD_e_Key Scan() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    /**
     * Sound and power-key settings likewise have no default behavior and only work once a subclass
     * overrides them.
     */
    @Override
    public void SoundSet(boolean enabled, int _frequency, int _duration) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }

    @Override
    public void PowerKeyModeSet(GEDI_KBD_e_PowerKeyMode _mode) throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);

    }

    @Override
    public GEDI_KBD_e_PowerKeyMode PowerKeyModeGet() throws GediException {
        throw new GediException(GEDI_RET.NOT_AVAILABLE);
    }
}
