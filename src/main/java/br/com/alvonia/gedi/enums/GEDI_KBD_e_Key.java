package br.com.alvonia.gedi.enums;

import br.com.alvonia.gedi.interfaces.IEnums;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a key that can be pressed in the KBD subsystem.
 */

public enum GEDI_KBD_e_Key implements IEnums {
    /**
     * The waited keystroke was invalid
     */
    INVALID (0x0),
    /**
     * No key pressed
     */
    NONE (0x1),
    /**
     * An unknown key was detected
     */
    UNKNOWN (0x2),
    /**
     * Asterisk/Graph (<b>&#42;</b>)
     */
    ASTERISK (0x3),
    /**
     * Yellow/F1 Key
     */
    F1 (0x64),
    /**
     * Yellow/F2 Key
     */
    F2 (0x65),
    /**
     * Yellow/F3 Key
     */
    F3 (0x66),
    /**
     * Yellow/F4 Key
     */
    F4 (0x67),
    /**
     * <b>UP</b> Arrow
     */
    UP (0x68),
    /**
     * <b>DOWN</b> Arrow
     */
    DOWN (0x69),
    /**
     * Num Key 0
     */
    NUM0 (0x6A),
    /**
     * Num Key 1
     */
    NUM1 (0x6B),
    /**
     * Num Key 2
     */
    NUM2 (0x6C),
    /**
     * Num Key 3
     */
    NUM3 (0x6D),
    /**
     * Num Key 4
     */
    NUM4 (0x6E),
    /**
     * Num Key 5
     */
    NUM5 (0x6F),
    /**
     * Num Key 6
     */
    NUM6 (0x70),
    /**
     * Num Key 7
     */
    NUM7 (0x71),
    /**
     * Num Key 8
     */
    NUM8 (0x72),
    /**
     * Num Key 9
     */
    NUM9 (0x73),
    /**
     * Shift key
     */
    SHIFT (0x74),
    /**
     * Dot (<b>.</b>) Key
     */
    DOT (0x75),
    /**
     * Red Key
     */
    CANCEL (0x76),
    /**
     * Orange Key
     */
    CLEAR (0x77),
    /**
     * Green Key
     */
    ENTER (0x78),
    /**
     * Power Key
     */
    POWER (0x79);

    private static final Map<Integer, GEDI_KBD_e_Key> gedi_e_key_map = new HashMap<Integer, GEDI_KBD_e_Key>();
    static {
        GEDI_KBD_e_Key[] gediKbdEKeyArr = GEDI_KBD_e_Key.values();
        for(GEDI_KBD_e_Key gediKbdEKey : gediKbdEKeyArr){
            gedi_e_key_map.put(gediKbdEKey.getValue(), gediKbdEKey);
        }
    }

    private int RET_VALUE;

    GEDI_KBD_e_Key(int value) {
        this.RET_VALUE = value;
    }

    public static GEDI_KBD_e_Key valueOf(int value){
        return gedi_e_key_map.get(value);
    }

    @Override
    public int getValue() {
        return this.RET_VALUE;
    }

    public void setValue(int value) {
        this.RET_VALUE = value;
    }
}
